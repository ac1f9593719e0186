/*
 * Stand-in for the Bukkit API's World: the members FelMobs calls; standin.StandinWorld implements it.
 */
package org.bukkit;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface World {
    String getName();

    Environment getEnvironment();

    List<LivingEntity> getLivingEntities();

    List<Player> getPlayers();

    Block getBlockAt(Location location);

    /** Fires a CreatureSpawnEvent (reason CUSTOM) for a living entity before it returns. */
    Entity spawnEntity(Location location, EntityType type);

    void dropItemNaturally(Location location, ItemStack item);

    enum Environment {
        NORMAL, NETHER, THE_END
    }
}
