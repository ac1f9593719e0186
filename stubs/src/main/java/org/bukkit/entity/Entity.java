/*
 * Stand-in for the Bukkit API's Entity: the members FelMobs calls; standin.StandinEntity implements it.
 */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {
    int getEntityId();

    UUID getUniqueId();

    EntityType getType();

    Location getLocation();

    World getWorld();

    boolean isValid();

    boolean isDead();

    void remove();

    boolean teleport(Location location);
}
