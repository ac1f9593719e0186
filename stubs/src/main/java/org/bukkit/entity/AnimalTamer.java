/*
 * Stand-in for the Bukkit API's AnimalTamer: who can own a tamed animal.
 */
package org.bukkit.entity;

public interface AnimalTamer {
}
