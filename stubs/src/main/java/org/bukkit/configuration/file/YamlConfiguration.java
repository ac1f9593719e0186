/*
 * Stand-in for the Bukkit API's YamlConfiguration: a MemorySection read from and saved to a YAML file
 * with SnakeYAML. ItemStacks are saved as maps tagged "==" (material and amount), as Bukkit
 * serializes them, and read back as ItemStacks.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.MemorySection;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends MemorySection {
    private static final String ITEM = "org.bukkit.inventory.ItemStack";

    public YamlConfiguration() {
        super(new LinkedHashMap<>(), "");
    }

    /** An absent file gives an empty configuration; an unreadable one is reported and gives one too. */
    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try (Reader reader = Files.newBufferedReader(file.toPath())) {
                if (read(new Yaml().load(reader)) instanceof Map<?, ?> loaded) {
                    config.map.putAll((Map<String, Object>) loaded);
                }
            } catch (IOException | YAMLException exception) {
                System.err.println("Cannot load " + file + ": " + exception.getMessage());
            }
        }
        return config;
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), new Yaml(options).dump(write(map)));
    }

    private static Object read(Object value) {
        if (value instanceof Map<?, ?> source) {
            // Only maps tagged as ItemStack are rebuilt; any other "==" map stays a plain map,
            // while Bukkit rebuilds every registered serializable class.
            if (ITEM.equals(source.get("=="))) {
                return new ItemStack(Material.matchMaterial(String.valueOf(source.get("type"))),
                        ((Number) source.get("amount")).intValue());
            }
            Map<String, Object> out = new LinkedHashMap<>();
            source.forEach((key, child) -> out.put(String.valueOf(key), read(child)));
            return out;
        }
        if (value instanceof List<?> source) {
            List<Object> out = new ArrayList<>();
            source.forEach(child -> out.add(read(child)));
            return out;
        }
        return value;
    }

    private static Object write(Object value) {
        // Only ItemStack is saved as a tagged map, holding just material and amount; Bukkit does
        // this for any ConfigurationSerializable and keeps item meta too.
        if (value instanceof ItemStack item) {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("==", ITEM);
            out.put("type", item.getType().name());
            out.put("amount", item.getAmount());
            return out;
        }
        if (value instanceof Map<?, ?> source) {
            Map<Object, Object> out = new LinkedHashMap<>();
            source.forEach((key, child) -> out.put(key, write(child)));
            return out;
        }
        if (value instanceof List<?> source) {
            List<Object> out = new ArrayList<>();
            source.forEach(child -> out.add(write(child)));
            return out;
        }
        return value;
    }
}
