// Stand-in for the game server: runs the plug-in that plugin.yml names from console lines.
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
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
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
		// plugin.yml: top-level "key: value" lines, and each command's usage under "/command"
		Map<String, String> yml = new HashMap<String, String>();
		String command = null;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/plugin.yml")))) {
			for (String line; (line = reader.readLine()) != null;) {
				String[] pair = line.trim().split(":\\s*", 2);
				if (!line.startsWith(" ")) {
					yml.put(pair[0], pair.length > 1 ? pair[1] : "");
				} else if (!line.startsWith("    ")) {
					command = "/" + pair[0];
				} else if (pair[0].equals("usage")) {
					yml.put(command, pair[1]);
				}
			}
		}
		JavaPlugin plugin = (JavaPlugin) Class.forName(yml.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File("plugins", yml.get("name")));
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
				String label = words[1].substring(1), usage = yml.get(words[1]);
				if (event.isCancelled()) {
					continue;
				} else if (usage == null) {
					player.sendMessage("Unknown command.");
				} else if (!plugin.onCommand(player, new Command(label), label, Arrays.copyOfRange(words, 2, words.length))) {
					player.sendMessage(usage);
				}
			} else if (player != null && words[0].equals("quit")) {
				pluginManager.callEvent(new PlayerQuitEvent(player));
				players.remove(words[1]);
			} else if (player != null && words[0].equals("move")) {
				PlayerMoveEvent move = new PlayerMoveEvent(player);
				pluginManager.callEvent(move);
				System.out.println(words[1] + (move.isCancelled() ? " was held in place" : " moved"));
			} else {
				System.out.println("Unknown console line.");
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

	public void shutdown() {
		stopped = true;
	}
}
