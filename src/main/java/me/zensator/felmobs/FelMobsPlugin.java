/*
 * Serves as the plugin entry point: it builds every manager, wires up the listener and the felmobs
 * command, and starts two repeating tasks. The config is loaded right after ConfigManager is built
 * and before any other manager exists. Managers receive the plugin and reach one another only
 * through its accessors. A reload restores nameplates, reloads the config and preferences,
 * reschedules both tasks, then reapplies enhancement and nameplates across all worlds. Shutdown
 * restores nameplates and saves the three persistent stores.
 */
package me.zensator.felmobs;

import java.util.Objects;

import me.zensator.felmobs.combat.CombatTracker;
import me.zensator.felmobs.command.FelMobsCommand;
import me.zensator.felmobs.compat.EntityDataStore;
import me.zensator.felmobs.config.ConfigManager;
import me.zensator.felmobs.integration.IntegrationManager;
import me.zensator.felmobs.mob.AbilityManager;
import me.zensator.felmobs.mob.AnnouncementManager;
import me.zensator.felmobs.mob.EnhancementManager;
import me.zensator.felmobs.mob.NameplateManager;
import me.zensator.felmobs.player.PreferenceStore;
import me.zensator.felmobs.reward.PendingRewardStore;
import me.zensator.felmobs.reward.RewardManager;
import me.zensator.felmobs.text.TextFormatter;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public final class FelMobsPlugin extends JavaPlugin {
    private ConfigManager configs;
    private IntegrationManager integrations;
    private TextFormatter text;
    private PreferenceStore preferences;
    private PendingRewardStore pendingRewards;
    private EnhancementManager enhancements;
    private NameplateManager nameplates;
    private CombatTracker combat;
    private AbilityManager abilities;
    private RewardManager rewards;
    private AnnouncementManager announcements;
    private EntityDataStore entityData;
    /**
     * Task handles are kept so that scheduleTasks can cancel the previous timers; without them
     * every reload would add another pair of running timers.
     */
    private BukkitTask nameplateTask;
    private BukkitTask abilityTask;

    @Override
    public void onEnable() {
        this.configs = new ConfigManager(this);
        // The config must be loaded before scheduleTasks, which reads configs.main() for the
        // refresh interval.
        configs.load();
        this.integrations = new IntegrationManager(this);
        this.text = new TextFormatter(this);
        this.preferences = new PreferenceStore(this);
        this.pendingRewards = new PendingRewardStore(this);
        this.entityData = new EntityDataStore(this);
        this.enhancements = new EnhancementManager(this);
        this.nameplates = new NameplateManager(this);
        this.combat = new CombatTracker(this);
        this.abilities = new AbilityManager(this);
        this.rewards = new RewardManager(this);
        this.announcements = new AnnouncementManager(this);

        // The listener is registered only after every manager exists, because its handlers call
        // all of the accessors.
        getServer().getPluginManager().registerEvents(new FelMobsListener(this), this);
        FelMobsCommand command = new FelMobsCommand(this);
        // If the plugin description declares no felmobs command, getCommand returns null and
        // enabling fails here with a NullPointerException.
        PluginCommand pluginCommand = Objects.requireNonNull(getCommand("felmobs"));
        pluginCommand.setExecutor(command);
        pluginCommand.setTabCompleter(command);
        scheduleTasks();
        getLogger().info("FelMobs " + getDescription().getVersion() + " compatibility build enabled.");
    }

    @Override
    public void onDisable() {
        // The null checks cover a disable that follows an onEnable which threw partway through and
        // left later fields unassigned.
        if (nameplates != null) nameplates.restoreLoaded();
        if (preferences != null) preferences.save();
        if (pendingRewards != null) pendingRewards.save();
        if (entityData != null) entityData.save();
    }

    public void reloadFelMobs() {
        // Nameplates on loaded entities are restored before the config changes; the loop below
        // reapplies them after the new config is in place.
        nameplates.restoreLoaded();
        configs.load();
        preferences.reload();
        scheduleTasks();
        // Every living entity in every loaded world is revisited: enhanced ones get their
        // enhancement reapplied, and all of them get nameplates.
        getServer().getWorlds().forEach(world -> world.getLivingEntities().forEach(entity -> {
            if (enhancements.isEnhanced(entity)) enhancements.reapply(entity);
            nameplates.apply(entity);
        }));
    }

    private void scheduleTasks() {
        if (nameplateTask != null) nameplateTask.cancel();
        if (abilityTask != null) abilityTask.cancel();
        // The refresh interval is clamped to at least one tick, so a configured 0 or -5 becomes 1;
        // the default is 20. The nameplate timer first fires after 1 tick, and abilities tick
        // every 20 ticks.
        long refresh = Math.max(1L, configs.main().getLong("nameplates.refresh-ticks", 20L));
        nameplateTask = getServer().getScheduler().runTaskTimer(this, nameplates::refreshLoaded, 1L, refresh);
        abilityTask = getServer().getScheduler().runTaskTimer(this, abilities::tick, 20L, 20L);
    }

    public ConfigManager configs() { return configs; }
    public IntegrationManager integrations() { return integrations; }
    public TextFormatter text() { return text; }
    public PreferenceStore preferences() { return preferences; }
    public PendingRewardStore pendingRewards() { return pendingRewards; }
    public EnhancementManager enhancements() { return enhancements; }
    public NameplateManager nameplates() { return nameplates; }
    public CombatTracker combat() { return combat; }
    public AbilityManager abilities() { return abilities; }
    public RewardManager rewards() { return rewards; }
    public AnnouncementManager announcements() { return announcements; }
    public EntityDataStore entityData() { return entityData; }
}
