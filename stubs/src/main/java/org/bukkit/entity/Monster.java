/*
 * Stand-in for the Bukkit API's Monster: a hostile mob.
 */
package org.bukkit.entity;

public interface Monster extends LivingEntity {
}
