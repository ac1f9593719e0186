/*
 * Stand-in for the Bukkit API's Enchantment: the one enchantment FelMobs reads.
 */
package org.bukkit.enchantments;

public final class Enchantment {
    public static final Enchantment LOOT_BONUS_MOBS = new Enchantment();

    private Enchantment() {
    }
}
