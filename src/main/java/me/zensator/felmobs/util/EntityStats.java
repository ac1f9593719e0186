/*
 * Reads an entity's maximum health, clamped so the result is never below 1.0.
 */
package me.zensator.felmobs.util;

import org.bukkit.entity.LivingEntity;

public final class EntityStats {

    private EntityStats() {
    }

    public static double maxHealth(LivingEntity entity) {
        return Math.max(1.0D, entity.getMaxHealth());
    }
}
