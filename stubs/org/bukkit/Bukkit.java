// Stand-in for the Bukkit API.
package org.bukkit;

import java.util.Collection;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import server.Console;

public final class Bukkit {

	public static Console server;

	/**
	 * Returns the Console itself rather than a separate PluginManager.
	 */
	public static Console getPluginManager() {
		return server;
	}

	public static CommandSender getConsoleSender() {
		return server;
	}

	public static Logger getLogger() {
		return Logger.getLogger("Minecraft");
	}

	public static Collection<Player> getOnlinePlayers() {
		return server.players.values();
	}
}
