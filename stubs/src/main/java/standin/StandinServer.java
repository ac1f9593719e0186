/*
 * Stand-in for a Minecraft server (Spigot or Paper) for FelMobs: not a game. It loads the plug-in
 * through plugin.yml, from its jar or (in tests) from the class path, keeps three flat worlds with
 * players and mobs, fires the events a server fires, and runs the scheduler as `tick` lines let time
 * pass. It reports the four plug-ins FelMobs hooks as enabled; their stand-ins are in this jar, and
 * the economy's provider is registered. A person plays the server's part by typed lines, which
 * README lists.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import com.sk89q.worldguard.WorldGuard;

import io.lumine.mythic.bukkit.MythicBukkit;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Every typed line passes through type, which hands it to helpers for spawning, hits, ticks, chunk
 * loads or command dispatch; they share the three worlds, the player map, the sorted handler list
 * and the task list, and report on out. enable must run before stop, command lines or plug-in
 * lookups, since those read plugin, and tick is the only thing that advances the scheduler.
 */
public final class StandinServer implements Server, PluginManager, BukkitScheduler, ServicesManager {
    private static final List<String> HOOKS = List.of("PlaceholderAPI", "Vault", "WorldGuard", "MythicMobs");
    final PrintStream out;
    int nextId = 1;
    private final File root;
    private final List<StandinWorld> worlds;
    private final Map<String, StandinPlayer> players = new LinkedHashMap<>();
    private final List<HandlerMethod> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final StandinEconomy economy = new StandinEconomy();
    private final Map<Class<?>, Object> services = Map.of(Economy.class, economy);
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            out.println("[console] " + message);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };
    private JavaPlugin plugin;
    private long currentTick;
    private boolean stopped;

    /** A server whose plugins/ folder lies under root, printing to out. */
    public StandinServer(File root, PrintStream out) {
        this.root = root;
        this.out = out;
        this.worlds = List.of(new StandinWorld(this, "world", World.Environment.NORMAL, Biome.PLAINS),
                new StandinWorld(this, "world_nether", World.Environment.NETHER, Biome.NETHER_WASTES),
                new StandinWorld(this, "world_the_end", World.Environment.THE_END, Biome.THE_END));
        Bukkit.setServer(this);
    }

    /** Starts a server in the working directory with the plug-in jar named, and reads typed lines. */
    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java -jar standin-server.jar PLUGIN.jar");
            System.exit(2);
        }
        StandinServer server = new StandinServer(new File("."), System.out);
        server.enable(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()},
                StandinServer.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !server.stopped; line = in.readLine()) {
            server.type(line);
        }
        server.stop();
    }

    /** Reads plugin.yml through the loader, creates its main class, sets its data folder, enables it. */
    public void enable(ClassLoader loader) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = Objects.requireNonNull(loader.getResourceAsStream("plugin.yml"), "no plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(root, "plugins/" + description.getName()), logger(description.getName()));
        out.println("Stand-in plug-ins enabled: " + String.join(", ", HOOKS));
        plugin.getLogger().info("Enabling " + description.getName() + " v" + description.getVersion());
        plugin.onEnable();
    }

    /** Disables the plug-in, once. */
    public void stop() {
        if (!stopped) {
            stopped = true;
            plugin.getLogger().info("Disabling " + plugin.getDescription().getName());
            plugin.onDisable();
        }
    }

    /** Does what one typed line says; a line it cannot do is answered with an error line. */
    public void type(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> { }
                case "join" -> join(words[1]);
                case "quit" -> {
                    StandinPlayer player = online(words[1]);
                    player.online = false;
                    player.remove();
                    out.println(player.getName() + " left the game");
                }
                case "op" -> {
                    player(words[1]).op = true;
                    out.println("Made " + words[1] + " a server operator");
                }
                case "as" -> dispatchCommand(online(words[1]), rest(line, 2));
                case "complete" -> complete(words[1], rest(line, 2));
                case "spawn" -> spawn(world(words.length > 5 ? words[5] : "world"), words[1], words[2], words[3],
                        words.length > 4 ? SpawnReason.valueOf(words[4].toUpperCase(Locale.ROOT)) : SpawnReason.NATURAL,
                        spawned -> { });
                case "attack", "shoot" -> hit(entity(words[1]), mob(words[2]), words[0].equals("shoot"),
                        words.length > 3 ? Double.parseDouble(words[3]) : 5D);
                case "tame" -> {
                    if (!(entity(words[1]) instanceof StandinMob.Pet pet)) {
                        throw new IllegalArgumentException(words[1] + " cannot be tamed");
                    }
                    pet.owner = player(words[2]);
                    out.println(describe(pet));
                }
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                case "chunk" -> {
                    StandinEntity entity = entity(words[1]);
                    callEvent(new ChunkLoadEvent(((StandinWorld) entity.getWorld()).chunkAt(entity.getLocation())));
                    out.println("chunk of " + entity.id + " loaded");
                }
                case "list" -> worlds.forEach(world -> new ArrayList<>(world.entities).stream()
                        .filter(entity -> !(entity instanceof Player)).forEach(entity -> out.println(describe(entity))));
                case "inv" -> {
                    StandinPlayer player = players.get(words[1].toLowerCase(Locale.ROOT));
                    if (player == null) {
                        throw new IllegalArgumentException("no player " + words[1]);
                    }
                    out.println(player.getName() + (player.online ? " (online)" : " (offline)") + ": items ["
                            + player.items.stream().map(item -> item.getAmount() + " x " + item.getType())
                                    .collect(Collectors.joining(", "))
                            + "], experience " + player.experience + ", balance " + num(economy.getBalance(player)));
                }
                case "region" -> {
                    WorldGuard.getInstance().addRegion(words[1], world("world"), Integer.parseInt(words[2]),
                            Integer.parseInt(words[3]), Integer.parseInt(words[4]), Integer.parseInt(words[5]));
                    out.println("region " + words[1] + " protects " + String.join(" ", Arrays.copyOfRange(words, 2, 6)));
                }
                case "mythic" -> spawn(world("world"), words[2], words[3], words[4], SpawnReason.CUSTOM,
                        mob -> MythicBukkit.inst().getMobManager().register(mob.getUniqueId(), words[1]));
                case "stop" -> stop();
                default -> dispatchCommand(console, line.trim());
            }
        } catch (RuntimeException exception) {
            out.println("error: " + exception.getMessage());
            if (!(exception instanceof IllegalArgumentException || exception instanceof IndexOutOfBoundsException)) {
                exception.printStackTrace(out);
            }
        }
    }

    /** The `spawn` and `mythic` lines: TYPE spawns at (X, 64, Z) and is listed, or the cancel is told. */
    private void spawn(StandinWorld world, String type, String x, String z, SpawnReason reason,
            Consumer<StandinEntity> prepare) {
        StandinEntity entity = world.spawn(EntityType.valueOf(type.toUpperCase(Locale.ROOT)),
                new Location(world, Double.parseDouble(x), 64D, Double.parseDouble(z)), reason, prepare);
        out.println(entity == null ? "the spawn was cancelled" : describe(entity));
    }

    private void join(String name) {
        StandinPlayer player = player(name);
        if (player.online) {
            throw new IllegalArgumentException(name + " is already online");
        }
        player.location = new Location(world("world"), 0D, 64D, 0D);
        player.online = true;
        player.removed = false;
        world("world").entities.add(player);
        out.println(player.getName() + " joined the game");
        callEvent(new PlayerJoinEvent(player));
    }

    /**
     * A hit, directly or through an arrow the attacker shot: the damage event, then the final damage
     * taken from health; at 0 a mob dies (its death event, then its drops fall and it is removed),
     * and a player respawns.
     */
    private void hit(StandinEntity attacker, StandinMob victim, boolean shoot, double damage) {
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(shoot ? new StandinEntity.Arrow(this, attacker)
                : attacker, victim, shoot ? DamageCause.PROJECTILE : DamageCause.ENTITY_ATTACK, damage);
        callEvent(event);
        if (event.isCancelled()) {
            out.println("the hit was cancelled");
            return;
        }
        victim.health = Math.max(0D, victim.health - event.getFinalDamage());
        out.println(victim.id + " " + victim.getType() + " took " + num(event.getFinalDamage()) + " damage, health "
                + num(victim.health) + "/" + num(victim.getMaxHealth()));
        if (victim.health > 0D) {
            return;
        }
        if (victim instanceof StandinPlayer player) {
            player.health = player.getMaxHealth();
            out.println(player.getName() + " died and respawned");
            return;
        }
        victim.killer = attacker instanceof Player player ? player : null;
        EntityDeathEvent death = new EntityDeathEvent(victim, victim.vanillaDrops(), victim.experience());
        callEvent(death);
        out.println(victim.id + " " + victim.getType() + " died" + (victim.killer == null ? "" : ", killed by "
                + victim.killer.getName()) + ", dropping " + death.getDroppedExp() + " experience");
        death.getDrops().forEach(drop -> victim.getWorld().dropItemNaturally(victim.getLocation(), drop));
        victim.remove();
    }

    private void complete(String name, String line) {
        CommandSender sender = name.equalsIgnoreCase("console") ? console : online(name);
        String[] words = line.split(" ", -1);
        PluginCommand command = command(words[0]);
        List<String> completions = command == null ? List.of()
                : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        out.println("completions: " + String.join(", ", completions));
    }

    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            currentTick++;
            for (Task task : new ArrayList<>(tasks)) {
                if (!task.cancelled && task.next <= currentTick) {
                    task.cancelled = task.period <= 0;
                    task.next += task.period;
                    task.runnable.run();
                }
            }
            tasks.removeIf(task -> task.cancelled);
        }
        out.println("tick " + currentTick);
    }

    /** The words of a line after the first count, with its trailing spaces kept. */
    private static String rest(String line, int count) {
        return line.stripLeading().split("\\s+", count + 1)[count];
    }

    /** A known player, online or not, made on first use. */
    private StandinPlayer player(String name) {
        return players.computeIfAbsent(name.toLowerCase(Locale.ROOT),
                key -> new StandinPlayer(this, name, new Location(world("world"), 0D, 64D, 0D)));
    }

    private StandinPlayer online(String name) {
        StandinPlayer player = players.get(name.toLowerCase(Locale.ROOT));
        if (player == null || !player.online) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    /** An online player by name, or any entity by the id that spawn and list print. */
    private StandinEntity entity(String who) {
        if (!who.chars().allMatch(Character::isDigit)) {
            return online(who);
        }
        for (StandinWorld world : worlds) {
            for (StandinEntity entity : world.entities) {
                if (entity.id == Integer.parseInt(who)) {
                    return entity;
                }
            }
        }
        throw new IllegalArgumentException("no entity " + who);
    }

    private StandinMob mob(String who) {
        if (entity(who) instanceof StandinMob mob) {
            return mob;
        }
        throw new IllegalArgumentException(who + " is not living");
    }

    private StandinWorld world(String name) {
        return worlds.stream().filter(world -> world.getName().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no world " + name));
    }

    /** What `list` prints of an entity. */
    static String describe(StandinEntity entity) {
        StringBuilder line = new StringBuilder(entity.id + " " + entity.getType() + " " + entity.getWorld().getName()
                + " " + place(entity.getLocation()));
        if (entity instanceof StandinMob mob) {
            line.append(" health ").append(num(mob.health)).append('/').append(num(mob.getMaxHealth()));
            if (mob.getCustomName() != null) {
                line.append(" name \"").append(mob.getCustomName()).append(mob.isCustomNameVisible() ? "\" shown" : "\" hidden");
            }
            mob.effects.values().forEach(effect -> line.append(" effect ").append(effect.getType().getName())
                    .append(' ').append(effect.getAmplifier()));
            if (mob.fireTicks > 0) {
                line.append(" fire ").append(mob.fireTicks);
            }
            if (mob.knockbackResistance.getBaseValue() != mob.knockbackResistance.initial) {
                line.append(" knockback-resistance ").append(num(mob.knockbackResistance.initial)).append(" -> ")
                        .append(num(mob.knockbackResistance.getBaseValue()));
            }
            if (mob instanceof StandinMob.Pet pet && pet.isTamed()) {
                line.append(" owner ").append(((Player) pet.getOwner()).getName());
            }
        }
        return line.toString();
    }

    static String place(Location location) {
        return num(location.getX()) + " " + num(location.getY()) + " " + num(location.getZ());
    }

    static String num(double value) {
        return value == Math.rint(value) ? Long.toString((long) value) : String.format(Locale.ROOT, "%.2f", value);
    }

    /** Whether plugin.yml gives this permission to every player (default: true). */
    boolean isDefaultPermission(String permission) {
        Map<String, Object> settings = plugin.getDescription().getPermissions().get(permission);
        return settings != null && Boolean.TRUE.equals(settings.get("default"));
    }

    private PluginCommand command(String label) {
        for (String name : plugin.getDescription().getCommands().keySet()) {
            PluginCommand command = plugin.getCommand(name);
            if (name.equalsIgnoreCase(label) || command.getAliases().stream().anyMatch(label::equalsIgnoreCase)) {
                return command;
            }
        }
        return null;
    }

    /** Prints the plug-in's log as "[LEVEL] [name] message". */
    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.println("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        logger.setLevel(Level.INFO);
        return logger;
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = command(words[0]);
        if (command != null) {
            return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
        if (sender == console) {
            out.println("console ran: " + commandLine);
        } else {
            sender.sendMessage("Unknown command.");
        }
        // An unknown command from the console is only echoed and counts as run, returning true,
        // unlike Bukkit, which returns false for a command it cannot find.
        return sender == console;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // The plugin argument is ignored and only public methods are scanned, unlike Bukkit, which
        // refuses a plug-in that is not enabled and also registers handlers the listener class
        // declares as non-public.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler settings = method.getAnnotation(EventHandler.class);
            if (settings != null && method.getParameterCount() == 1) {
                handlers.add(new HandlerMethod(listener, method, settings));
            }
        }
        handlers.sort(Comparator.comparing(handler -> handler.settings().priority()));
    }

    /** Hands the event to each handler whose parameter takes it, in priority order. */
    @Override
    public void callEvent(Event event) {
        for (HandlerMethod handler : new ArrayList<>(handlers)) {
            if (!handler.method().getParameterTypes()[0].isInstance(event) || handler.settings().ignoreCancelled()
                    && event instanceof Cancellable cancellable && cancellable.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException exception) {
                out.println("Could not pass " + event.getClass().getSimpleName() + " to " + handler.method().getName());
                exception.getCause().printStackTrace(out);
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException(exception);
            }
        }
    }

    @Override
    public boolean isPluginEnabled(String name) {
        return HOOKS.contains(name) || !stopped && plugin.getDescription().getName().equals(name);
    }

    @Override
    public Plugin getPlugin(String name) {
        // Only the loaded plug-in is found here; the four hooks that isPluginEnabled reports as
        // enabled give null, unlike Bukkit, which returns any loaded plug-in by its name.
        return plugin.getDescription().getName().equals(name) ? plugin : null;
    }

    @Override
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        Object provider = services.get(service);
        return provider == null ? null : new RegisteredServiceProvider<>(service.cast(provider));
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(task, 1L, 0L);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(task, Math.max(1L, delay), Math.max(1L, period));
    }

    private BukkitTask schedule(Runnable runnable, long delay, long period) {
        Task task = new Task(runnable, currentTick + delay, period);
        tasks.add(task);
        return task;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public ServicesManager getServicesManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public List<World> getWorlds() {
        return new ArrayList<>(worlds);
    }

    @Override
    public List<StandinPlayer> getOnlinePlayers() {
        return players.values().stream().filter(player -> player.online).collect(Collectors.toList());
    }

    @Override
    public Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public CommandSender getConsoleSender() {
        return console;
    }

    private record HandlerMethod(Listener listener, Method method, EventHandler settings) {
    }

    /** A scheduled task: it runs when the tick reaches next, then every period ticks (once if 0). */
    private static final class Task implements BukkitTask {
        private final Runnable runnable;
        private final long period;
        private long next;
        private boolean cancelled;

        Task(Runnable runnable, long next, long period) {
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
}
