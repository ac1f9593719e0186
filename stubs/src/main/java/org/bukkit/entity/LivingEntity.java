/*
 * Stand-in for the Bukkit API's LivingEntity: the members FelMobs calls; standin.StandinMob
 * implements it.
 */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.potion.PotionEffect;
import org.bukkit.projectiles.ProjectileSource;

public interface LivingEntity extends Entity, ProjectileSource {
    double getHealth();

    void setHealth(double health);

    double getMaxHealth();

    void setMaxHealth(double health);

    String getCustomName();

    void setCustomName(String name);

    boolean isCustomNameVisible();

    void setCustomNameVisible(boolean visible);

    void setFireTicks(int ticks);

    boolean addPotionEffect(PotionEffect effect, boolean force);

    Location getEyeLocation();

    /** The player who dealt the killing blow, or null. */
    Player getKiller();
}
