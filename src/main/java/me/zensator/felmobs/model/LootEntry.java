/*
 * Describes one custom loot item: its weight for random picking, an inclusive amount range and an
 * item template.
 */
package me.zensator.felmobs.model;

import org.bukkit.inventory.ItemStack;

public final class LootEntry {
    private final String id;
    private final double weight;
    private final int minimum;
    private final int maximum;
    /**
     * RewardManager clones this template before setting a random amount from minimum to maximum
     * inclusive, so that code leaves the stored stack unchanged.
     */
    private final ItemStack template;

    public LootEntry(String id, double weight, int minimum, int maximum, ItemStack template) {
        this.id = id;
        this.weight = weight;
        this.minimum = minimum;
        this.maximum = maximum;
        this.template = template;
    }

    public String id() {
        return id;
    }

    public double weight() {
        return weight;
    }

    public int minimum() {
        return minimum;
    }

    public int maximum() {
        return maximum;
    }

    public ItemStack template() {
        return template;
    }
}
