// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/** Which advancement criteria a player has done (kept in memory). */
public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Map<Identifier, Set<String>> done = new HashMap<>();

    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }

    /** Records the criterion; true when it was not done before. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        // Unlike the host, nothing is saved and no rewards are given.
        if (!advancement.value().criteria().containsKey(criterion)) return false;
        return done.computeIfAbsent(advancement.id(), k -> new HashSet<>()).add(criterion);
    }

    public boolean isDone(AdvancementHolder advancement, String criterion) {
        return done.getOrDefault(advancement.id(), Set.of()).contains(criterion);
    }
}
