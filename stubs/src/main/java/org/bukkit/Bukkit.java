// Bukkit API stand-in.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;

public class Bukkit {
	private static Server server;

	/**
	 * Overwrites; Bukkit refuses a second server.
	 */
	public static void setServer(Server running) {
		server = running;
	}

	public static Collection<? extends Player> getOnlinePlayers() {
		return server.getOnlinePlayers();
	}

	public static void shutdown() {
		server.shutdown();
	}
}
