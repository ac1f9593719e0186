/*
 * Stand-in for the Bukkit API's Chunk: a 16 by 16 column of a world and the entities in it.
 */
package org.bukkit;

import org.bukkit.entity.Entity;

public interface Chunk {
    Entity[] getEntities();
}
