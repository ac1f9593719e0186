/*
 * Stand-in for the Bukkit API's Effect: the one effect FelMobs plays.
 */
package org.bukkit;

public enum Effect {
    MOBSPAWNER_FLAMES
}
