/*
 * Stand-in for the Bukkit API's PluginDescriptionFile: plugin.yml read with SnakeYAML.
 */
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private final Map<String, Object> yaml;

    public PluginDescriptionFile(InputStream stream) {
        this.yaml = new Yaml().load(stream);
    }

    public String getName() {
        return String.valueOf(yaml.get("name"));
    }

    public String getVersion() {
        return String.valueOf(yaml.get("version"));
    }

    public String getMain() {
        return String.valueOf(yaml.get("main"));
    }

    /** Each command's name with its settings (such as aliases). */
    public Map<String, Map<String, Object>> getCommands() {
        return section("commands");
    }

    /** Each permission node with its settings (such as default). */
    public Map<String, Map<String, Object>> getPermissions() {
        return section("permissions");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Map<String, Object>> section(String key) {
        Object value = yaml.get(key);
        return value instanceof Map ? (Map<String, Map<String, Object>>) value : Collections.emptyMap();
    }
}
