/*
 * Stand-in for the Bukkit API's Block: its material and biome.
 */
package org.bukkit.block;

import org.bukkit.Material;

public interface Block {
    Material getType();

    Biome getBiome();
}
