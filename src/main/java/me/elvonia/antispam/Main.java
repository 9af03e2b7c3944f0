/*
 * Sets up the plugin. On enable it copies a default config file if none exists, registers the chat
 * listener and routes the antispam command to this class. It then prints startup info and, if
 * update checking is enabled, checks for a new version; if that check throws, the plugin disables
 * itself. The command handler shows a help page, reloads the config, or reports the chat delay,
 * depending on the argument.
 */
package me.elvonia.antispam;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

	/**
	 * Turns '&' colour codes into Minecraft's section-sign codes, so "&7[" becomes a grey "[".
	 */
	public String format(String msg) {
		return ChatColor.translateAlternateColorCodes('&', msg);
	}

	/**
	 * Built when the instance is constructed, before onEnable runs; format reads no other fields.
	 */
	public String prefix = format("&7[&eAntiSpam&7]");

	@Override
	public void onEnable() {

		// Must run before any getConfig read, so that on first start the permission message below
		// comes from the freshly copied default file.
		registerConfig();

		Bukkit.getPluginManager().registerEvents(new MainListener(this), this);

		getCommand("antispam").setExecutor(this);
		getCommand("antispam").setPermission("antispam.basic");
		// Read only once, at enable, so a later reload does not change this message.
		getCommand("antispam").setPermissionMessage(format(getConfig().getString("noperm-message")));

		Bukkit.getConsoleSender().sendMessage(prefix + ChatColor.WHITE + "Plugin enabled");
		Bukkit.getConsoleSender().sendMessage(prefix + ChatColor.WHITE + "Version: " + getDescription().getVersion());
		Bukkit.getConsoleSender().sendMessage(prefix + ChatColor.WHITE + "Developer: ExampleDev");

		if (getConfig().getBoolean("update-check")) {

			Bukkit.getConsoleSender().sendMessage(prefix + ChatColor.WHITE + "Checking for updates...");
			try {

				// Runs on the main thread during enable, so startup waits for the network reply.
				UpdateChecker updater = new UpdateChecker(this, 54821);
				// True whenever the fetched version string differs from the plugin's own version,
				// not only when it is newer.
				if (updater.checkForUpdates()) {
					Bukkit.getConsoleSender().sendMessage(prefix + ChatColor.YELLOW + "===================================");
					Bukkit.getConsoleSender().sendMessage(prefix + ChatColor.YELLOW + "Update Available for AntiSpam!");
					Bukkit.getConsoleSender().sendMessage(prefix + ChatColor.YELLOW + "Its recommended to download the new version!");
					Bukkit.getConsoleSender().sendMessage(prefix + ChatColor.YELLOW + "You can download it here: " + updater.getResourceURL());
					Bukkit.getConsoleSender().sendMessage(prefix + ChatColor.YELLOW + "===================================");
				}else {
					Bukkit.getConsoleSender().sendMessage(prefix + ChatColor.GREEN + "Plugin is up to date! v" + getDescription().getVersion());
				}

			}catch (Exception e) {
				Bukkit.getLogger().warning(prefix + ChatColor.RED + "Could not check for updates, plugin disabled!");
				// Any failure, including a network error, turns the whole plugin off, not just the
				// update check.
				Bukkit.getPluginManager().disablePlugin(this);
			}
		}
	}

	@Override
	public void onDisable() {
		Bukkit.getConsoleSender().sendMessage(prefix + ChatColor.WHITE + "Plugin disabled");
		Bukkit.getConsoleSender().sendMessage(prefix + ChatColor.WHITE + "Version: " + getDescription().getVersion());
		Bukkit.getConsoleSender().sendMessage(prefix + ChatColor.WHITE + "Developer: ExampleDev");
	}

	private void registerConfig() {

		File f = new File(getDataFolder(), File.separator + "config.yml");

		if (!f.exists()) {
			// The false flag means an existing file is never overwritten; this branch only runs
			// when the file is missing anyway.
			saveResource("config.yml", false);
			Bukkit.getConsoleSender().sendMessage(prefix + ChatColor.WHITE + "Creating default configuration");
		}else {
			Bukkit.getConsoleSender().sendMessage(prefix + ChatColor.WHITE + "Configuration found, loading it");
		}
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

		if (cmd.getName().equalsIgnoreCase("antispam")) {

			// Senders without antispam.basic get no help text and fall through to the checks
			// below.
			if (args.length == 0) {

				if (sender.hasPermission("antispam.basic")) {
					sender.sendMessage(format("&eWelcome to help page of &e&lAntiSpam v" + getDescription().getVersion()));
					sender.sendMessage(format("&eDeveloper: &e&lExampleDev"));
					sender.sendMessage(format("&eList of commands:"));
					sender.sendMessage(format("&a/antispam reload &e- Reloads the plugin"));
					sender.sendMessage(format("&a/antispam delay &e- Shows the message delay"));
					sender.sendMessage(format("&eThanks for using &e&lAntiSpam"));
					sender.sendMessage(format("&eIf you find bugs, write me on discord: ExampleDev#0000"));
					return true;
				}
			}
			if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {

				if (sender.hasPermission("antispam.reload")) {
					// Rereads config.yml, and the listener looks up its settings on every event,
					// so new values apply at once.
					reloadConfig();
					sender.sendMessage(format("&2&lPlugin reloaded successfully!"));
				}
			}
			if (args.length == 1 && args[0].equalsIgnoreCase("delay")) {
				// No extra check here; only the command's own antispam.basic permission, set at
				// enable, guards this.
				sender.sendMessage(format("&eChat is slowed within: &c" + getConfig().getInt("message-cooldown.delay") + " &eseconds"));
				return true;
			}
		}
		// Returns true on every path, so Bukkit never prints a usage message.
		return true;
	}
}
