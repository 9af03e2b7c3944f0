// Stand-in for the Bukkit API.
package org.bukkit.plugin;

import org.bukkit.configuration.file.FileConfiguration;

public class PluginDescriptionFile extends FileConfiguration {

	public PluginDescriptionFile() {
		// Reads plugin.yml itself; Bukkit's constructors take the stream.
		super(PluginDescriptionFile.class.getClassLoader().getResourceAsStream("plugin.yml"));
	}

	public String getName() {
		return getString("name");
	}

	public String getVersion() {
		return getString("version");
	}

	public String getMain() {
		return getString("main");
	}
}
