/*
 * Stores per-entity values in a YAML file in the plugin's data folder, under
 * entities.<uuid>.<key>. The file is read once at construction, and set and remove change only the
 * in-memory configuration until save() writes it back.
 */
package me.zensator.felmobs.compat;

import java.io.File;
import java.io.IOException;

import me.zensator.felmobs.FelMobsPlugin;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.LivingEntity;

public final class EntityDataStore {
    private final FelMobsPlugin plugin;
    private final File file;
    private final YamlConfiguration data;

    public EntityDataStore(FelMobsPlugin plugin) {
        this.plugin = plugin;
        // loadConfiguration returns an empty configuration when the file does not exist yet.
        this.file = new File(plugin.getDataFolder(), "legacy-entity-data.yml");
        this.data = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * A key that contains dots nests deeper, because '.' is the path separator.
     */
    private String path(LivingEntity entity, String key) {
        return "entities." + entity.getUniqueId() + "." + key;
    }

    public String get(LivingEntity entity, String key) {
        return data.getString(path(entity, key));
    }

    public boolean has(LivingEntity entity, String key) {
        return data.contains(path(entity, key));
    }

    public void set(LivingEntity entity, String key, Object value) {
        // Setting null deletes the path, which is how remove works.
        data.set(path(entity, key), value);
    }

    public void remove(LivingEntity entity, String key) {
        data.set(path(entity, key), null);
    }

    public void removeEntity(LivingEntity entity) {
        // Drops the whole section for this entity's UUID at once.
        data.set("entities." + entity.getUniqueId(), null);
    }

    public void save() {
        try {
            data.save(file);
        } catch (IOException exception) {
            // A failed write is only logged, so the changes stay in memory for a later save.
            plugin.getLogger().severe("Could not save legacy entity data: " + exception.getMessage());
        }
    }
}
