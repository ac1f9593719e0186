/*
 * Stand-in for the Bukkit API's Tameable: an animal a player can tame.
 */
package org.bukkit.entity;

public interface Tameable extends LivingEntity {
    boolean isTamed();

    AnimalTamer getOwner();
}
