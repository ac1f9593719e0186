/*
 * Stand-in for the Vault plug-in's Economy service, as FelMobs reaches it by reflection; the stand-in
 * server registers standin.StandinEconomy as its provider.
 */
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {
    EconomyResponse depositPlayer(OfflinePlayer player, double amount);

    double getBalance(OfflinePlayer player);
}
