/*
 * Stand-in for the Bukkit API's PlayerInventory: adding items.
 */
package org.bukkit.inventory;

import java.util.HashMap;

public interface PlayerInventory {
    /** Returns what did not fit, keyed by the index of the argument it came from. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
}
