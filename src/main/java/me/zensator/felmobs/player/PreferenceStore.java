/*
 * Keeps each player's on/off preferences (particles, sounds, messages, announcements) in a YAML file
 * in the plugin's data folder, under players.<uuid>.<key>. A preference never set reads as on. set
 * saves at once, so reload, which reads the file again, keeps every value set.
 */
package me.zensator.felmobs.player;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import me.zensator.felmobs.FelMobsPlugin;

import org.bukkit.configuration.file.YamlConfiguration;

public final class PreferenceStore {
    private final FelMobsPlugin plugin;
    private final File file;
    private YamlConfiguration data;

    public PreferenceStore(FelMobsPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "preferences.yml");
        this.data = YamlConfiguration.loadConfiguration(file);
    }

    public boolean get(UUID player, String key) {
        return data.getBoolean("players." + player + "." + key, true);
    }

    public void set(UUID player, String key, boolean value) {
        data.set("players." + player + "." + key, value);
        save();
    }

    public void reload() {
        data = YamlConfiguration.loadConfiguration(file);
    }

    public void save() {
        try {
            data.save(file);
        } catch (IOException exception) {
            // As in the other stores, a failed write is only logged and the values stay in memory.
            plugin.getLogger().severe("Could not save preferences.yml: " + exception.getMessage());
        }
    }
}
