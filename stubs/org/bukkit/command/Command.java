// Stand-in for the Bukkit API.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

public class Command {

	private final String name;
	private JavaPlugin executor;
	private String permission;
	private String permissionMessage;

	public Command(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setExecutor(JavaPlugin executor) {
		this.executor = executor;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	public void setPermissionMessage(String permissionMessage) {
		this.permissionMessage = permissionMessage;
	}

	public void execute(CommandSender sender, String label, String[] args) {
		if (permission != null && !sender.hasPermission(permission)) {
			sender.sendMessage(permissionMessage);
		}else {
			// The result is dropped; Bukkit shows the usage message when onCommand returns false.
			executor.onCommand(sender, this, label, args);
		}
	}
}
