// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.effect;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class MobEffectUtil {
    private MobEffectUtil() {
    }

    /**
     * Gives the effect (a copy each) to the survival players within the radius who lack it, have it weaker,
     * or have it about to run out (within displayDuration ticks); returns those players.
     */
    public static List<ServerPlayer> addEffectToPlayersAround(ServerLevel level, Entity source, Vec3 pos, double radius,
            MobEffectInstance effect, int displayDuration) {
        List<ServerPlayer> hit = new ArrayList<>();
        for (ServerPlayer player : level.players()) {
            // Unlike the host, this stub does not skip players allied with the source.
            if (player.isCreative() || player.isSpectator() || player.position().distanceToSqr(pos) >= radius * radius) {
                continue;
            }
            MobEffectInstance current = player.getEffect(effect.getEffect());
            if (current == null || current.getAmplifier() < effect.getAmplifier() || current.endsWithin(displayDuration - 1)) {
                player.addEffect(new MobEffectInstance(effect), source);
                hit.add(player);
            }
        }
        return hit;
    }
}
