/*
 * Stand-in for the Bukkit API's Attribute: the one attribute FelMobs scales by reflection.
 */
package org.bukkit.attribute;

public enum Attribute {
    GENERIC_KNOCKBACK_RESISTANCE
}
