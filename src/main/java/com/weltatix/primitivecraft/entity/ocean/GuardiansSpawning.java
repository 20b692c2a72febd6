package com.weltatix.primitivecraft.entity.ocean;

import com.weltatix.primitivecraft.config.GuardiansConfig;
import com.weltatix.primitivecraft.registry.ModGuardians;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

import org.jspecify.annotations.Nullable;

/**
 * Replaces ocean-monument guardians with the mod's own hunters when enabled in the config:
 * <ul>
 *   <li>{@link EntityType#GUARDIAN} natural spawns inside an ocean monument become Dunkleosteus.</li>
 *   <li>{@link EntityType#ELDER_GUARDIAN} structure spawns in a monument chunk become Cameroceras.</li>
 * </ul>
 */
public final class GuardiansSpawning {

    private GuardiansSpawning() {
    }

    /** When non-null, forces the result of {@link #inMonument}. */
    public static volatile @Nullable Boolean inMonumentOverride = null;

    /** Swaps guardian and elder guardian spawns for their replacements. */
    public static void onFinalizeSpawn(FinalizeSpawnEvent event) {
        Mob mob = event.getEntity();
        // A spawn already cancelled by another listener is left alone, so the replacement is never
        // added on top of a blocked spawn.
        if (event.isSpawnCancelled() || !GuardiansConfig.replaceGuardians()) return;
        LevelAccessor level = event.getLevel();

        // Guardians are checked with the exact monument bounds because natural spawns can land
        // anywhere in a referencing chunk; elder guardians only need the chunk test since
        // structure spawns come from the monument itself.
        if (mob.getType() == EntityType.GUARDIAN
                && event.getSpawnType() == EntitySpawnReason.NATURAL
                && inMonument(level, mob.blockPosition(), true)) {
            swap(event, ModGuardians.DUNKLEOSTEUS.get());
        } else if (mob.getType() == EntityType.ELDER_GUARDIAN
                && event.getSpawnType() == EntitySpawnReason.STRUCTURE
                && inMonument(level, mob.blockPosition(), false)) {
            swap(event, ModGuardians.CAMEROCERAS.get());
        }
    }

    /** Cancels the vanilla spawn and places {@code type} in the same slot. */
    private static <T extends Mob> @Nullable T swap(FinalizeSpawnEvent event, EntityType<T> type) {
        Mob old = event.getEntity();
        ServerLevelAccessor level = event.getLevel();
        // The replacement is created before anything is cancelled: if creation fails, the vanilla
        // guardian still spawns instead of leaving the slot empty.
        T mob = type.create(level.getLevel(), event.getSpawnType());
        if (mob == null) return null;
        // Both flags are set: the spawn-cancel flag stops the original mob from being added, and
        // the event cancel stops the usual finalize step from running on it.
        event.setSpawnCancelled(true);
        event.setCanceled(true);

        // Position and rotation are copied so the replacement appears exactly where and how the
        // guardian would have, including head and body yaw, which snapTo leaves alone.
        mob.snapTo(old.getX(), old.getY(), old.getZ(), old.getYRot(), old.getXRot());
        mob.yHeadRot = old.getYRot();
        mob.yBodyRot = old.getYRot();
        if (old.hasCustomName()) mob.setCustomName(old.getCustomName());
        // The replacement gets its own finalize pass with the same difficulty and reason; its type
        // differs, so onFinalizeSpawn does not swap it again.
        EventHooks.finalizeMobSpawn(mob, level, event.getDifficulty(), event.getSpawnType(), null);
        level.addFreshEntityWithPassengers(mob);
        return mob;
    }

    /**
     * True when the chunk at {@code pos} references an ocean monument; with {@code exact} on a
     * {@link ServerLevel}, the monument must also actually contain {@code pos}.
     */
    public static boolean inMonument(LevelAccessor level, BlockPos pos, boolean exact) {
        // The field is read once into a local so a concurrent change between the null check and
        // the return cannot be seen.
        Boolean forced = inMonumentOverride;
        if (forced != null) return forced;
        // The chunk is fetched without loading or generating it; an unavailable chunk counts as
        // outside a monument.
        ChunkAccess chunk = level.getChunk(pos.getX() >> 4, pos.getZ() >> 4,
                ChunkStatus.STRUCTURE_REFERENCES, false);
        if (chunk == null) return false;
        for (Map.Entry<Structure, LongSet> e : chunk.getAllReferences().entrySet()) {
            if (e.getKey().type() != StructureType.OCEAN_MONUMENT) continue;
            // An empty reference set means no monument start is reachable from this chunk, so the
            // entry is skipped.
            if (e.getValue().isEmpty()) continue;
            if (exact) {
                // The exact check only applies on a ServerLevel; on any other accessor the chunk
                // reference alone is accepted.
                if (level instanceof ServerLevel server
                        && !server.structureManager().getStructureAt(pos, e.getKey()).isValid()) continue;
                return true;
            }
            return true;
        }
        return false;
    }

    /**
     * Awards the vanilla kill criterion {@code vanillaType} in {@code adventure/kill_a_mob} and
     * {@code adventure/kill_all_mobs} to the killing player, where those advancements have it.
     */
    public static void awardVanillaKill(LivingEntity killed, DamageSource source, String vanillaType) {
        Entity killer = source.getEntity();
        // Direct player damage is preferred; otherwise kill credit counts, so indirect kills by a
        // player still award the criterion.
        ServerPlayer player = killer instanceof ServerPlayer p
                ? p
                : killed.getKillCredit() instanceof ServerPlayer credited ? credited : null;
        if (player == null || !(player.level() instanceof ServerLevel level)) return;
        for (String id : new String[]{"adventure/kill_a_mob", "adventure/kill_all_mobs"}) {
            AdvancementHolder holder = level.getServer().getAdvancements()
                    .get(Identifier.withDefaultNamespace(id));
            // A missing advancement or one without this criterion is skipped, so unknown type
            // names do nothing.
            if (holder == null || !holder.value().criteria().containsKey(vanillaType)) continue;
            player.getAdvancements().award(holder, vanillaType);
        }
    }
}
