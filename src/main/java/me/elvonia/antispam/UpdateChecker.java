/*
 * Gets the latest version string from a URL and compares it with the plugin's own version. The URL
 * is a base, which the antispam.update-url system property can override, with the project id
 * appended. newVersion starts as the current version and is replaced by the first line of each
 * response.
 */
package me.elvonia.antispam;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.plugin.java.JavaPlugin;

public class UpdateChecker {

    private JavaPlugin plugin;
    private String newVersion;
    private int resourceId;
    private URL checkURL;

	public String prefix = "&7[&eAntiSpam&7]".replaceAll("&","\u00A7");
	
    public UpdateChecker(JavaPlugin plugin, int projectId) {
        this.plugin = plugin;
        this.resourceId = projectId;
        this.newVersion = plugin.getDescription().getVersion();
        try {
            // The id is appended directly, so an overriding base must end where the id belongs.
            this.checkURL = new URL(System.getProperty("antispam.update-url", "https://api.spigotmc.org/legacy/update.php?resource=") + projectId);
        }catch (MalformedURLException e) {
            // Reached only if the URL is malformed; checkURL then stays null.
            Bukkit.getLogger().warning(prefix + ChatColor.RED + "ERROR: Could not connect to Spigot, plugin disabled!");
			Bukkit.getPluginManager().disablePlugin(plugin);
		}
    }

    public String getResourceURL() {
        return "https://www.spigotmc.org/resources/" + resourceId;
    }

    public boolean checkForUpdates() throws Exception {
        URLConnection con = checkURL.openConnection();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
            // Only the first line is read; an empty response gives null, which then counts as
            // different below.
            this.newVersion = reader.readLine();
        }
        // Plain string inequality, so any difference, even an older version, is reported as an
        // update.
        return !plugin.getDescription().getVersion().equals(newVersion);
    }
}
