// Stand-in for the Bukkit API.
package org.bukkit;

public enum ChatColor {
	GREEN('a'), RED('c'), YELLOW('e'), WHITE('f');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00A7" + code;
	}

	public static String translateAlternateColorCodes(char altChar, String text) {
		// Keeps the code letter's case; Bukkit lowercases it.
		return text.replaceAll(java.util.regex.Pattern.quote(String.valueOf(altChar)) + "(?=[0-9a-fk-orA-FK-OR])", "\u00A7");
	}
}
