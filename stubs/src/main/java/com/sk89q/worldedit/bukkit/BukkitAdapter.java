/*
 * Stand-in for WorldEdit's BukkitAdapter, as FelMobs reaches it by reflection; the WorldGuard
 * stand-in's queries take the Bukkit location itself, so adapt hands it on unchanged.
 */
package com.sk89q.worldedit.bukkit;

import org.bukkit.Location;

public final class BukkitAdapter {
    private BukkitAdapter() {
    }

    public static Location adapt(Location location) {
        return location;
    }
}
