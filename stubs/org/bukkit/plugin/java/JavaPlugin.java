// Stand-in for the Bukkit API.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {

	private final PluginDescriptionFile description = new PluginDescriptionFile();
	private final Map<String, Command> commands = new HashMap<>();
	private FileConfiguration config;

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		return false;
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public File getDataFolder() {
		return new File("plugins", description.getName());
	}

	public void saveResource(String name, boolean replace) {
		File f = new File(getDataFolder(), name);
		// An existing file is skipped silently; Bukkit logs a warning.
		if (replace || !f.exists()) {
			f.getParentFile().mkdirs();
			try (InputStream in = getClass().getClassLoader().getResourceAsStream(name)) {
				Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			// Unlike Bukkit, the jar's config.yml is not set as defaults, so keys missing from the
			// file read as null, 0 or false.
			reloadConfig();
		}
		return config;
	}

	public void reloadConfig() {
		try (InputStream in = new FileInputStream(new File(getDataFolder(), "config.yml"))) {
			config = new FileConfiguration(in);
		}catch (IOException e) {
			config = new FileConfiguration(null);
		}
	}

	public Command getCommand(String name) {
		return description.get("commands." + name) == null ? null : commands.computeIfAbsent(name, Command::new);
	}
}
