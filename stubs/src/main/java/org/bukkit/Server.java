// Bukkit API stand-in.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

/**
 * Bukkit's Server has many more methods.
 */
public interface Server {
	boolean getOnlineMode();

	PluginManager getPluginManager();

	Collection<? extends Player> getOnlinePlayers();

	void shutdown();
}
