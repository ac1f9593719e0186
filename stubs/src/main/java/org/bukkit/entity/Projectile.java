/*
 * Stand-in for the Bukkit API's Projectile: something shot, such as an arrow.
 */
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public interface Projectile extends Entity {
    ProjectileSource getShooter();
}
