/*
 * Stand-in for the Bukkit API's Biome: one biome for each of the stand-in's three worlds.
 */
package org.bukkit.block;

public enum Biome {
    PLAINS, NETHER_WASTES, THE_END
}
