/*
 * Names the two enhanced tiers. key() is the lower-case name that tiers.yml, loot.yml and the
 * nameplate and announcement settings use as their section names. parse ignores case and is empty
 * for null or an unknown word.
 */
package me.zensator.felmobs.model;

import java.util.Locale;
import java.util.Optional;

public enum MobTier {
    RARE,
    ELITE;

    public String key() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static Optional<MobTier> parse(String value) {
        for (MobTier tier : values()) {
            if (tier.name().equalsIgnoreCase(value)) {
                return Optional.of(tier);
            }
        }
        return Optional.empty();
    }
}
