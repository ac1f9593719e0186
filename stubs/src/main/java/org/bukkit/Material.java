/*
 * Stand-in for the Bukkit API's Material: the blocks of the stand-in's flat worlds and the items
 * its mobs drop or FelMobs' loot.yml names, with whether a block is solid and an item's stack size.
 */
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR(false, 64), STONE(true, 64), ROTTEN_FLESH, BONE, ARROW, GUNPOWDER, STRING, ENDER_PEARL(false, 16),
    SADDLE(false, 1), BEEF, LEATHER, PORKCHOP, NETHER_STAR, EMERALD, GOLD_INGOT, DIAMOND,
    DIAMOND_SWORD(false, 1);

    private final boolean solid;
    private final int maxStackSize;

    Material() {
        this(false, 64);
    }

    Material(boolean solid, int maxStackSize) {
        this.solid = solid;
        this.maxStackSize = maxStackSize;
    }

    public boolean isSolid() {
        return solid;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    /** Matches a name in any case, with spaces for underscores and an optional minecraft: prefix. */
    public static Material matchMaterial(String name) {
        String key = name.trim().toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replaceAll("\\s+", "_");
        for (Material material : values()) {
            if (material.name().equals(key)) {
                return material;
            }
        }
        return null;
    }
}
