/*
 * Stand-in for the MythicMobs plug-in's API, as FelMobs reaches it by reflection
 * (inst().getMobManager().getActiveMob(uuid), whose getType().getInternalName() names the custom
 * mob). The stand-in server's `mythic` line registers a mob before its spawn event; the classes are
 * public because reflection calls them.
 */
package io.lumine.mythic.bukkit;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public final class MythicBukkit {
    private static final MythicBukkit INSTANCE = new MythicBukkit();
    private final MobManager mobs = new MobManager();

    public static MythicBukkit inst() {
        return INSTANCE;
    }

    public MobManager getMobManager() {
        return mobs;
    }

    public static final class MobManager {
        private final Map<UUID, ActiveMob> active = new HashMap<>();

        public Optional<ActiveMob> getActiveMob(UUID entity) {
            return Optional.ofNullable(active.get(entity));
        }

        public void register(UUID entity, String internalName) {
            active.put(entity, new ActiveMob(new MythicMob(internalName)));
        }
    }

    public static final class ActiveMob {
        private final MythicMob type;

        ActiveMob(MythicMob type) {
            this.type = type;
        }

        public MythicMob getType() {
            return type;
        }
    }

    public static final class MythicMob {
        private final String internalName;

        MythicMob(String internalName) {
            this.internalName = internalName;
        }

        public String getInternalName() {
            return internalName;
        }
    }
}
