/*
 * Stand-in for the Bukkit API's Player: the members FelMobs calls; standin.StandinPlayer implements it.
 */
package org.bukkit.entity;

import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends LivingEntity, OfflinePlayer, CommandSender, AnimalTamer {
    PlayerInventory getInventory();

    ItemStack getItemInHand();

    void giveExp(int amount);

    void playEffect(Location location, Effect effect, int data);
}
