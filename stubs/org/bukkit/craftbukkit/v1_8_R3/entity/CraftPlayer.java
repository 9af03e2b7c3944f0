// Stand-in for the CraftBukkit 1.8 player: a name and a set of permissions.
package org.bukkit.craftbukkit.v1_8_R3.entity;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.server.v1_8_R3.EntityPlayer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class CraftPlayer implements Player {

	private final String name;
	private final Set<String> permissions;
	private final EntityPlayer handle = new EntityPlayer(this);

	public CraftPlayer(String name, Collection<String> permissions) {
		this.name = name;
		this.permissions = new HashSet<>(permissions);
	}

	public String getName() {
		return name;
	}

	public boolean hasPermission(String permission) {
		return permissions.contains(permission) || permissions.contains("*");
	}

	public void sendMessage(String message) {
		// Prints to the console with the name in brackets instead of reaching a client.
		Bukkit.getConsoleSender().sendMessage("[" + name + "] " + message);
	}

	public EntityPlayer getHandle() {
		return handle;
	}
}
