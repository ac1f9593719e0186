/*
 * Loads the plugin's eight YAML files and turns tiers, modifiers and loot into cached typed
 * objects, which callers then read through accessors. load() must run first: it fills the files
 * map, and every other method reads from it, so before load the raw-file accessors return null.
 * Spawn chances are not cached. chances() rebuilds them on each call by layering worlds.yml and
 * mobs.yml overrides over the tier defaults. Values read from YAML are clamped on the way in, so a
 * bad number never fails the load.
 */
package me.zensator.felmobs.config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import me.zensator.felmobs.FelMobsPlugin;
import me.zensator.felmobs.model.ChancePair;
import me.zensator.felmobs.model.LootEntry;
import me.zensator.felmobs.model.MobTier;
import me.zensator.felmobs.model.ModifierDefinition;
import me.zensator.felmobs.model.TierSettings;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.inventory.ItemStack;

public final class ConfigManager {
    private final FelMobsPlugin plugin;
    /**
     * Parsed files keyed by file name; load() rebuilds this map, so a second call re-reads every
     * file from disk.
     */
    private final Map<String, YamlConfiguration> files = new HashMap<>();
    /**
     * Derived caches below are rebuilt by load() and hold whatever the last load produced.
     */
    private final EnumMap<MobTier, TierSettings> tiers = new EnumMap<>(MobTier.class);
    private final Map<String, ModifierDefinition> modifiers = new LinkedHashMap<>();
    private final EnumMap<MobTier, List<LootEntry>> loot = new EnumMap<>(MobTier.class);

    private static final List<String> FILES = Arrays.asList(
            "config.yml", "tiers.yml", "modifiers.yml", "loot.yml", "mobs.yml",
            "worlds.yml", "integrations.yml", "messages.yml");

    public ConfigManager(FelMobsPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * The file loop must finish before the loaders run, because each loader reads through file().
     * validateChances reads the tiers, so it must come after loadTiers.
     */
    public void load() {
        files.clear();
        for (String name : FILES) {
            File file = new File(plugin.getDataFolder(), name);
            // Passing false means a file that already exists on disk is never overwritten, so user
            // edits survive a reload.
            if (!file.exists()) plugin.saveResource(name, false);
            files.put(name, YamlConfiguration.loadConfiguration(file));
        }
        loadTiers();
        loadModifiers();
        loadLoot();
        validateChances();
    }

    private void loadTiers() {
        tiers.clear();
        YamlConfiguration cfg = file("tiers.yml");
        for (MobTier tier : MobTier.values()) {
            String p = tier.key();
            // The defaults differ by tier: RARE falls back to 1..1 modifiers and every other tier
            // to 2..3. The maximum is raised to at least the minimum, so minimum 3 with maximum 2
            // becomes 3..3.
            int min = Math.max(0, cfg.getInt(p + ".modifiers.minimum", tier == MobTier.RARE ? 1 : 2));
            int max = Math.max(min, cfg.getInt(p + ".modifiers.maximum", tier == MobTier.RARE ? 1 : 3));
            tiers.put(tier, new TierSettings(tier,
                    cfg.getBoolean(p + ".enabled", true),
                    cfg.getString(p + ".alias", tier.name()),
                    percent(cfg.getDouble(p + ".chance", tier == MobTier.RARE ? 5.0D : 1.0D)),
                    positive(cfg.getDouble(p + ".attributes.health", 1.0D)),
                    positive(cfg.getDouble(p + ".attributes.damage", 1.0D)),
                    positive(cfg.getDouble(p + ".attributes.movement-speed", 1.0D)),
                    positive(cfg.getDouble(p + ".attributes.knockback-resistance", 1.0D)),
                    min, max,
                    positive(cfg.getDouble(p + ".rewards.experience-multiplier", 1.0D)),
                    positive(cfg.getDouble(p + ".rewards.vanilla-drop-multiplier", 1.0D)),
                    Math.max(0, cfg.getInt(p + ".rewards.custom-loot-rolls", 0)),
                    Math.max(0.0D, cfg.getDouble(p + ".rewards.vault-money", 0.0D))));
        }
    }

    private void loadModifiers() {
        modifiers.clear();
        YamlConfiguration cfg = file("modifiers.yml");
        for (String key : cfg.getKeys(false)) {
            ConfigurationSection s = cfg.getConfigurationSection(key);
            // Top-level entries that are plain values rather than sections are skipped silently.
            if (s == null) continue;
            Map<String, Object> settings = new HashMap<>();
            ConfigurationSection settingsSection = s.getConfigurationSection("settings");
            // Setting names are stored lower-cased while their values are kept as read, so a
            // lookup must use lower-case names.
            if (settingsSection != null) settingsSection.getKeys(false).forEach(k -> settings.put(k.toLowerCase(Locale.ROOT), settingsSection.get(k)));
            // Keys are lower-cased, so two sections differing only by case collide. The later one
            // replaces the earlier, but LinkedHashMap keeps the first one's position in iteration
            // order. The alias default still uses the original casing.
            modifiers.put(key.toLowerCase(Locale.ROOT), new ModifierDefinition(key.toLowerCase(Locale.ROOT),
                    s.getBoolean("enabled", true), s.getString("alias", key), Math.max(0D, s.getDouble("weight", 1D)),
                    upperSet(s.getStringList("allowed-mobs"), Collections.singleton("ALL")),
                    upperSet(s.getStringList("blocked-mobs"), Collections.emptySet()),
                    lowerSet(s.getStringList("conflicts")), settings));
        }
    }

    private void loadLoot() {
        loot.clear();
        YamlConfiguration cfg = file("loot.yml");
        for (MobTier tier : MobTier.values()) {
            List<LootEntry> list = new ArrayList<>();
            ConfigurationSection items = cfg.getConfigurationSection(tier.key() + ".items");
            if (items != null) {
                for (String key : items.getKeys(false)) {
                    String p = tier.key() + ".items." + key;
                    // A missing material key defaults to "AIR", which the next check rejects, so
                    // such an entry is logged and dropped.
                    Material material = Material.matchMaterial(cfg.getString(p + ".material", "AIR"));
                    if (material == null || material == Material.AIR) {
                        plugin.getLogger().warning("Ignoring invalid loot material at " + p);
                        continue;
                    }
                    // Amounts are forced to at least 1, and a missing maximum equals the minimum.
                    // Minimum 0 with no maximum gives 1..1, and minimum 4 with maximum 2 gives
                    // 4..4.
                    int min = Math.max(1, cfg.getInt(p + ".amount.minimum", 1));
                    int max = Math.max(min, cfg.getInt(p + ".amount.maximum", min));
                    list.add(new LootEntry(key, Math.max(0D, cfg.getDouble(p + ".weight", 1D)), min, max, new ItemStack(material)));
                }
            }
            // Every tier gets an entry, possibly an empty list, and the list is read-only for
            // callers.
            loot.put(tier, Collections.unmodifiableList(list));
        }
    }

    /**
     * Only warns and leaves the stored chances untouched. Each chance is already within 0–100, so
     * their sum can reach at most 200.
     */
    private void validateChances() {
        TierSettings rare = tier(MobTier.RARE);
        TierSettings elite = tier(MobTier.ELITE);
        if (rare.chance() + elite.chance() > 100.0D) {
            plugin.getLogger().warning("Rare and Elite chances total more than 100%; Rare will be reduced at runtime.");
        }
    }

    /**
     * Starts from the tier chances, and each later layer replaces only the rare or elite value it
     * names. With tiers at rare 5 and elite 1, dimensions.NETHER.rare: 10 gives (10, 1). Then
     * mobs.yml overrides.ZOMBIE.elite: 3 gives (10, 3).
     */
    public ChancePair chances(LivingEntity entity, CreatureSpawnEvent.SpawnReason reason) {
        ChancePair chances = new ChancePair(tier(MobTier.RARE).chance(), tier(MobTier.ELITE).chance());
        YamlConfiguration worlds = file("worlds.yml");
        // Each layer overrides the previous one: dimension, world, biome, spawn reason, mob type.
        String env = entity.getWorld().getEnvironment().name();
        chances = override(worlds, "dimensions." + env, chances);
        String world = entity.getWorld().getName();
        chances = override(worlds, "worlds." + world, chances);
        // The biome name is upper-cased so it matches upper-case keys under biomes.
        String biome = entity.getLocation().getBlock().getBiome().name().toUpperCase(Locale.ROOT);
        chances = override(worlds, "worlds." + world + ".biomes." + biome, chances);
        chances = override(worlds, "worlds." + world + ".spawn-reasons." + reason.name(), chances);
        // The mob-type layer reads mobs.yml and runs last, so it wins over every world-based
        // layer.
        chances = override(file("mobs.yml"), "overrides." + entity.getType().name(), chances);
        return chances.clamped();
    }

    private ChancePair override(YamlConfiguration cfg, String path, ChancePair current) {
        // Presence is tested rather than the value, so an explicit 0 still overrides. Present
        // values are clamped the same way as the tier chances.
        double rare = cfg.contains(path + ".rare") ? percent(cfg.getDouble(path + ".rare")) : current.rare();
        double elite = cfg.contains(path + ".elite") ? percent(cfg.getDouble(path + ".elite")) : current.elite();
        return new ChancePair(rare, elite);
    }

    public boolean mobOverrideEnabled(EntityType type, boolean defaultValue) {
        String path = "overrides." + type.name() + ".enabled";
        // Presence is tested first, so an explicit false in mobs.yml beats a true default.
        return file("mobs.yml").contains(path) ? file("mobs.yml").getBoolean(path) : defaultValue;
    }

    public Set<String> blockedModifiers(EntityType type) {
        return lowerSet(file("mobs.yml").getStringList("overrides." + type.name() + ".blocked-modifiers"));
    }

    public TierSettings tier(MobTier tier) { return tiers.get(tier); }
    public Collection<ModifierDefinition> modifiers() { return modifiers.values(); }
    /**
     * Lookup is case-insensitive because the keys were stored lower-cased.
     */
    public ModifierDefinition modifier(String key) { return modifiers.get(key.toLowerCase(Locale.ROOT)); }
    public List<LootEntry> loot(MobTier tier) { return loot.getOrDefault(tier, Collections.emptyList()); }
    /**
     * Reward commands and the looting flag are read from the loaded YAML on each call rather than
     * cached.
     */
    public List<String> rewardCommands(MobTier tier) { return file("loot.yml").getStringList(tier.key() + ".commands"); }
    public boolean lootingAffectsCustomRolls() { return file("loot.yml").getBoolean("looting-affects-custom-rolls", false); }
    public YamlConfiguration main() { return file("config.yml"); }
    public YamlConfiguration messages() { return file("messages.yml"); }
    public YamlConfiguration integrations() { return file("integrations.yml"); }
    public YamlConfiguration mobs() { return file("mobs.yml"); }

    private YamlConfiguration file(String name) { return files.get(name); }
    private static double percent(double value) { return Math.max(0D, Math.min(100D, value)); }
    private static double positive(double value) { return Math.max(0D, value); }
    /**
     * An empty list returns the fallback set itself; otherwise duplicates that differ only by case
     * merge into one upper-case entry.
     */
    private static Set<String> upperSet(List<String> values, Set<String> fallback) {
        if (values.isEmpty()) return fallback;
        Set<String> out = new HashSet<>();
        values.forEach(v -> out.add(v.toUpperCase(Locale.ROOT)));
        return Collections.unmodifiableSet(out);
    }
    private static Set<String> lowerSet(List<String> values) {
        Set<String> out = new HashSet<>();
        values.forEach(v -> out.add(v.toLowerCase(Locale.ROOT)));
        return Collections.unmodifiableSet(out);
    }
}
