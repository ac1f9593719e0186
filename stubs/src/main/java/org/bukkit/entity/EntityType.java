/*
 * Stand-in for the Bukkit API's EntityType: the types the stand-in server knows (its game values are
 * in standin.StandinMob).
 */
package org.bukkit.entity;

public enum EntityType {
    ZOMBIE, SKELETON, CREEPER, SPIDER, ENDERMAN, RAVAGER, COW, PIG, WOLF, CAT, ENDER_DRAGON, WITHER,
    ARMOR_STAND, ARROW, PLAYER(false);

    private final boolean spawnable;

    EntityType() {
        this(true);
    }

    EntityType(boolean spawnable) {
        this.spawnable = spawnable;
    }

    public boolean isSpawnable() {
        return spawnable;
    }
}
