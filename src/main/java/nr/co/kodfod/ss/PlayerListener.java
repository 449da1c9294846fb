/*
 * Holds back players until they log in. On join it prompts /ss login when Main.passwords has their
 * name, and /ss set otherwise. While Main.login lacks them, moves are cancelled and any command
 * other than /ss is blocked. Quitting removes them from Main.login, so every rejoin needs a fresh
 * login.
 */
package nr.co.kodfod.ss;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.*;

public class PlayerListener implements Listener {

	public PlayerListener(Main plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
	}

	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		String command = Main.passwords.containsKey(e.getPlayer().getName()) ? "login" : "set";
		e.getPlayer().sendMessage(ChatColor.RED + "[Server Security]: Please type /ss " + command + " <password>!");
	}

	@EventHandler
	public void onMove(PlayerMoveEvent e) {
		e.setCancelled(!Main.login.containsKey(e.getPlayer().getName()));
	}

	@EventHandler
	public void onCommand(PlayerCommandPreprocessEvent e) {
		// Only the first word counts, compared case-insensitively, so "/SS login x" passes and
		// "/ssx" is blocked.
		if (!Main.login.containsKey(e.getPlayer().getName()) && !e.getMessage().split(" ")[0].equalsIgnoreCase("/ss")) {
			e.setCancelled(true);
			e.getPlayer().sendMessage(ChatColor.RED + "[Server Security]: You must be logged in to use commands!");
		}
	}

	@EventHandler
	public void onQuit(PlayerQuitEvent e) {
		Main.login.remove(e.getPlayer().getName());
	}
}
