// Stand-in for the Bukkit API.
package org.bukkit.configuration.file;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

	private final Map<?, ?> root;

	public FileConfiguration(InputStream in) {
		// Loads the stream at once; Bukkit's class is abstract and loaded through
		// YamlConfiguration.
		Map<?, ?> map = in == null ? null : new Yaml().load(in);
		root = map == null ? Collections.emptyMap() : map;
	}

	public Object get(String path) {
		Object value = root;
		for (String key : path.split("\\.")) {
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		}
		return value;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}
}
