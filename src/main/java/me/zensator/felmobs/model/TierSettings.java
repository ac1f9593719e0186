/*
 * Holds the per-tier values read from config. In the code here, alias fills the {alias} nameplate
 * placeholder. RewardManager reads vanillaDropMultiplier, experienceMultiplier, customLootRolls
 * and vaultMoney to size each player's personal reward.
 */
package me.zensator.felmobs.model;

public final class TierSettings {
    private final MobTier tier;
    private final boolean enabled;
    private final String alias;
    private final double chance;
    private final double healthMultiplier;
    private final double damageMultiplier;
    private final double speedMultiplier;
    private final double knockbackResistanceMultiplier;
    private final int minimumModifiers;
    private final int maximumModifiers;
    /**
     * Only the part above 1 becomes bonus experience: base times (multiplier minus 1). A
     * multiplier of 2.5 on a base of 10 adds 15, and 1 or below adds nothing.
     */
    private final double experienceMultiplier;
    /**
     * Likewise, only the part above 1 counts. A value of 1.5 yields extra copies worth half of
     * each vanilla drop's amount.
     */
    private final double vanillaDropMultiplier;
    /**
     * The base number of weighted picks from the tier's loot table for each qualified player,
     * before any Looting bonus.
     */
    private final int customLootRolls;
    /**
     * Deposited through the plugin's integrations on immediate delivery, and stored with the entry
     * when a reward is queued for an offline player.
     */
    private final double vaultMoney;

    public TierSettings(MobTier tier, boolean enabled, String alias, double chance,
            double healthMultiplier, double damageMultiplier, double speedMultiplier,
            double knockbackResistanceMultiplier, int minimumModifiers, int maximumModifiers,
            double experienceMultiplier, double vanillaDropMultiplier, int customLootRolls,
            double vaultMoney) {
        this.tier = tier;
        this.enabled = enabled;
        this.alias = alias;
        this.chance = chance;
        this.healthMultiplier = healthMultiplier;
        this.damageMultiplier = damageMultiplier;
        this.speedMultiplier = speedMultiplier;
        this.knockbackResistanceMultiplier = knockbackResistanceMultiplier;
        this.minimumModifiers = minimumModifiers;
        this.maximumModifiers = maximumModifiers;
        this.experienceMultiplier = experienceMultiplier;
        this.vanillaDropMultiplier = vanillaDropMultiplier;
        this.customLootRolls = customLootRolls;
        this.vaultMoney = vaultMoney;
    }

    public MobTier tier() {
        return tier;
    }

    public boolean enabled() {
        return enabled;
    }

    public String alias() {
        return alias;
    }

    public double chance() {
        return chance;
    }

    public double healthMultiplier() {
        return healthMultiplier;
    }

    public double damageMultiplier() {
        return damageMultiplier;
    }

    public double speedMultiplier() {
        return speedMultiplier;
    }

    public double knockbackResistanceMultiplier() {
        return knockbackResistanceMultiplier;
    }

    public int minimumModifiers() {
        return minimumModifiers;
    }

    public int maximumModifiers() {
        return maximumModifiers;
    }

    public double experienceMultiplier() {
        return experienceMultiplier;
    }

    public double vanillaDropMultiplier() {
        return vanillaDropMultiplier;
    }

    public int customLootRolls() {
        return customLootRolls;
    }

    public double vaultMoney() {
        return vaultMoney;
    }
}
