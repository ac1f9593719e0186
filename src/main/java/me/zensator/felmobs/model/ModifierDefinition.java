/*
 * Carries one modifier's configuration: enabled flag, display alias, selection weight, mob
 * filters, conflicting ids and a free-form settings map. supports filters by entity type. number,
 * integer and bool read typed values from the settings map and fall back to the given default when
 * a key is absent or holds the wrong type.
 */
package me.zensator.felmobs.model;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.entity.EntityType;

public final class ModifierDefinition {
    private final String id;
    private final boolean enabled;
    private final String alias;
    private final double weight;
    private final Set<String> allowedMobs;
    private final Set<String> blockedMobs;
    private final Set<String> conflicts;
    private final Map<String, Object> settings;

    public ModifierDefinition(String id, boolean enabled, String alias, double weight,
            Set<String> allowedMobs, Set<String> blockedMobs, Set<String> conflicts,
            Map<String, Object> settings) {
        this.id = id;
        this.enabled = enabled;
        this.alias = alias;
        this.weight = weight;
        this.allowedMobs = allowedMobs;
        this.blockedMobs = blockedMobs;
        this.conflicts = conflicts;
        this.settings = settings;
    }

    public String id() {
        return id;
    }

    public boolean enabled() {
        return enabled;
    }

    public String alias() {
        return alias;
    }

    public double weight() {
        return weight;
    }

    public Set<String> allowedMobs() {
        return allowedMobs;
    }

    public Set<String> blockedMobs() {
        return blockedMobs;
    }

    public Set<String> conflicts() {
        return conflicts;
    }

    public Map<String, Object> settings() {
        return settings;
    }

    /**
     * A blocked entry always wins over an allowed one, and "ALL" in allowedMobs admits every type
     * that is not blocked. Matching uses the enum name unchanged, so set entries must be
     * uppercase, such as "ZOMBIE".
     */
    public boolean supports(EntityType type) {
        String name = type.name();
        return !blockedMobs.contains(name) && (allowedMobs.contains("ALL") || allowedMobs.contains(name));
    }

    /**
     * The key is lowercased before lookup, so a match needs the map's keys stored in lowercase.
     * Any value that is not a Number, such as a quoted string, returns the fallback.
     */
    public double number(String key, double fallback) {
        Object value = settings.get(key.toLowerCase(Locale.ROOT));
        return value instanceof Number number ? number.doubleValue() : fallback;
    }

    /**
     * Rounds the double, so 2.5 becomes 3, and a missing key returns the fallback unchanged.
     */
    public int integer(String key, int fallback) {
        return (int) Math.round(number(key, fallback));
    }

    public boolean bool(String key, boolean fallback) {
        Object value = settings.get(key.toLowerCase(Locale.ROOT));
        return value instanceof Boolean flag ? flag : fallback;
    }
}
