// Game server stand-in: runs the plug-in that plugin.yml names from console lines.
package stubs;

import java.io.*;
import java.util.*;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.player.*;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class ConsoleServer implements Server {
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final Properties properties = new Properties();
	private boolean stopped;

	public static void main(String[] args) throws Exception {
		new ConsoleServer().run(new BufferedReader(new InputStreamReader(System.in)));
	}

	public void run(BufferedReader console) throws Exception {
		if (new File("server.properties").isFile()) {
			try (FileReader reader = new FileReader("server.properties")) {
				properties.load(reader);
			}
		}
		// plugin.yml's "key: value" lines, nesting ignored; a command is a key with no value
		Properties yml = new Properties();
		yml.load(getClass().getResourceAsStream("/plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) Class.forName(yml.getProperty("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File("plugins", yml.getProperty("name")));
		Bukkit.setServer(this);
		plugin.onEnable();
		for (String line; !stopped && (line = console.readLine()) != null;) {
			String[] words = line.trim().split(" +");
			boolean typed = words.length > 1 && words[1].startsWith("/");
			Player player = players.get(typed ? words[0] : words.length == 2 ? words[1] : "");
			if (words[0].equals("stop")) {
				shutdown();
			} else if (words[0].equals("join") && words.length == 2) {
				final String name = words[1];
				player = new Player() {
					public String getName() {
						return name;
					}

					public void sendMessage(String message) {
						System.out.println("[" + name + "] " + message.replaceAll("\u00A7.", ""));
					}
				};
				players.put(name, player);
				pluginManager.callEvent(new PlayerJoinEvent(player));
			} else if (player != null && typed) {
				PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, line.trim().substring(words[0].length()).trim());
				pluginManager.callEvent(event);
				String label = words[1].substring(1);
				if (event.isCancelled()) {
					continue;
				} else if (!"".equals(yml.getProperty(label))) {
					player.sendMessage("Unknown command.");
				} else if (!plugin.onCommand(player, new Command(label), label, Arrays.copyOfRange(words, 2, words.length))) {
					// The usage line is sent as read, without the <command> replacement a real
					// server applies.
					player.sendMessage(yml.getProperty("usage"));
				}
			} else if (player != null && words[0].equals("quit")) {
				pluginManager.callEvent(new PlayerQuitEvent(player));
				players.remove(words[1]);
			} else if (player != null && words[0].equals("move")) {
				PlayerMoveEvent move = new PlayerMoveEvent(player);
				pluginManager.callEvent(move);
				System.out.println(words[1] + (move.isCancelled() ? " was held in place" : " moved"));
			}
		}
		plugin.onDisable();
	}

	public boolean getOnlineMode() {
		return !"false".equals(properties.getProperty("online-mode"));
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public Collection<? extends Player> getOnlinePlayers() {
		return players.values();
	}

	/**
	 * Only ends the console loop after the current line; no player is disconnected, unlike a real
	 * shutdown.
	 */
	public void shutdown() {
		stopped = true;
	}
}
