/*
 * Base class for reptile mobs that records how each one spawned and lets that decide whether it
 * persists or despawns, and sizes up nearby entities as prey or threats. finalizeSpawn sets two
 * flags from the spawn reason. The save methods write and read those flags, and
 * requiresCustomPersistence and removeWhenFarAway act on them. spawnRule gates world spawns by
 * config, spawn reason, ground and biome. isPrey and isHunterThreat classify others by entity tags
 * and bounding-box size, and nearestThreat runs both threat checks over one area scan.
 */
package com.weltatix.primitivecraft.entity.coal.reptiles;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.registry.ModWorld;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.jspecify.annotations.Nullable;

/** Shared core for the coal forest reptiles: tags, spawn rules, persistence and prey targeting. */
public abstract class CoalReptile extends Animal {
    /**
     * Each key is only a reference built from a path; an entity matches it only if that tag lists
     * its type.
     */
    public static final TagKey<EntityType<?>> INSECTS =
            tag("coal_forest_insects");
    public static final TagKey<EntityType<?>> SMALL_PREY =
            tag("coal_forest_small_prey");
    public static final TagKey<EntityType<?>> SMALL_HUNTERS =
            tag("coal_forest_small_hunters");
    public static final TagKey<EntityType<?>> BIG_HUNTERS =
            tag("coal_forest_big_hunters");
    public static final TagKey<EntityType<?>> JUNGLE_RIVALS =
            tag("jungle_rivals");

    /**
     * Distance in blocks within which a wider Enemy counts as a threat; it is squared before being
     * compared with squared distances.
     */
    public static final double MONSTER_RANGE = 4.0d;

    /**
     * True only for mobs placed during chunk generation; such mobs are kept by
     * requiresCustomPersistence.
     */
    private boolean forestNative;
    /**
     * True only for natural spawns; removeWhenFarAway uses it as the despawn answer.
     */
    private boolean wild;

    protected CoalReptile(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    private static TagKey<EntityType<?>> tag(String path) {
        return TagKey.create(Registries.ENTITY_TYPE,
                PrimitiveCraft.id(path));
    }

    /**
     * Looks the id up in the vanilla namespace and returns GENERIC_HURT when no sound is
     * registered under it, so callers never get null.
     */
    public static SoundEvent sound(String id) {
        return BuiltInRegistries.SOUND_EVENT.getOptional(Identifier.withDefaultNamespace(id))
                .orElse(SoundEvents.GENERIC_HURT);
    }

    // -- world spawning --

    public static boolean spawnRule(ModConfigSpec.BooleanValue species, ServerLevelAccessor level,
                                    EntitySpawnReason reason, BlockPos pos) {
        // The config check comes first, so a false result rejects the spawn before any
        // reason-based bypass below.
        if (!CoalReptilesConfig.allows(species, reason)) {
            return false;
        }
        // Spawners, spawn items and commands skip the ground and biome checks.
        if (EntitySpawnReason.isSpawner(reason)
                || reason == EntitySpawnReason.SPAWN_ITEM_USE
                || reason == EntitySpawnReason.COMMAND) {
            return true;
        }
        // Natural placement needs a block below with a sturdy top face and a biome in the
        // IS_ROOT_HOLLOWS tag.
        BlockPos ground = pos.below();
        return level.getBlockState(ground).isFaceSturdy(level, ground, Direction.UP)
                && level.getBiome(pos).is(ModWorld.IS_ROOT_HOLLOWS);
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                                  EntitySpawnReason reason, @Nullable SpawnGroupData groupData) {
        // Chunk-generation spawns become forest natives and natural spawns become wild; every
        // other reason leaves both flags false.
        this.forestNative = reason == EntitySpawnReason.CHUNK_GENERATION;
        this.wild = reason == EntitySpawnReason.NATURAL;
        // When no group data is passed, a fresh AgeableMobGroupData built with false is supplied
        // instead.
        return super.finalizeSpawn(level, difficulty, reason,
                groupData == null ? new AgeableMobGroupData(false) : groupData);
    }

    public boolean isForestNative() {
        return forestNative;
    }

    // -- persistence --

    @Override
    public boolean requiresCustomPersistence() {
        // Forest natives always persist; other mobs fall back to the parent's rule.
        return forestNative || super.requiresCustomPersistence();
    }

    /**
     * The distance is ignored: only wild mobs may be removed when far away, however far the player
     * is.
     */
    public boolean removeWhenFarAway(double distSqr) {
        return wild;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Both flags are saved so the spawn-reason decisions survive reloads.
        output.putBoolean("CoalForestNative", forestNative);
        output.putBoolean("CoalForestWild", wild);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Data without these keys loads with both flags false, so such a mob is neither kept as
        // native nor despawned as wild.
        forestNative = input.getBooleanOr("CoalForestNative", false);
        wild = input.getBooleanOr("CoalForestWild", false);
    }

    @Override
    public boolean isFood(ItemStack stack) {
        // No item counts as food and no offspring is produced, so these mobs don't take part in
        // breeding.
        return false;
    }

    @Override
    public @Nullable AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return null;
    }

    // -- prey and threats --

    public boolean isPrey(LivingEntity other, TagKey<EntityType<?>> firstTag,
                          @Nullable TagKey<EntityType<?>> secondTag) {
        // Prey may be at most 0.05 wider and 0.35 taller than this mob. For a 0.6 by 1.0 mob, an
        // entity 0.64 wide and 1.3 tall qualifies, and one 0.7 wide does not. Players, dead
        // entities and its own type are never prey.
        return other != this && other.isAlive() && other.getType() != this.getType()
                && !(other instanceof Player)
                && (other.is(firstTag) || (secondTag != null && other.is(secondTag)))
                && other.getBbWidth() <= this.getBbWidth() + 0.05f
                && other.getBbHeight() <= this.getBbHeight() + 0.35f;
    }

    public boolean isHunterThreat(LivingEntity other) {
        // Itself, dead entities and its own type are never threats, even if they carry a hunter
        // tag.
        if (other == this || !other.isAlive() || other.getType() == this.getType()) {
            return false;
        }
        // Big hunters and jungle rivals count at any size and any distance inside the caller's
        // scan.
        if (other.is(BIG_HUNTERS) || other.is(JUNGLE_RIVALS)) {
            return true;
        }
        // A monster counts only within MONSTER_RANGE (squared distance under 16) and only when it
        // is more than 0.05 wider.
        if (other instanceof Enemy && other.distanceToSqr(this) < MONSTER_RANGE * MONSTER_RANGE
                && other.getBbWidth() > this.getBbWidth() + 0.05f) {
            return true;
        }
        // Small hunters must also be wider, but with no distance limit here.
        return other.is(SMALL_HUNTERS) && other.getBbWidth() > this.getBbWidth() + 0.05f;
    }

    /**
     * Creative and spectator players are ignored.
     */
    public static boolean isPlayerThreat(LivingEntity entity) {
        return entity instanceof Player player
                && player.isAlive() && !player.isCreative() && !player.isSpectator();
    }

    /** The nearest player or hunter within its range, or {@code null} when the coast is clear. */
    public @Nullable LivingEntity nearestThreat(double playerRange, double hunterRange) {
        // The scan covers the larger of the two ranges, then each candidate is held to its own
        // range. With playerRange 8 and hunterRange 12, a player 10 blocks away fails (100 is not
        // under 64), and a hunter at 10 passes (100 is under 144).
        double radius = Math.max(playerRange, hunterRange);
        LivingEntity nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        // The box reaches only 4 blocks up and down, whatever the ranges are.
        for (LivingEntity candidate : this.level().getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(radius, 4.0, radius),
                entity -> isPlayerThreat(entity) || isHunterThreat(entity))) {
            double distance = this.distanceToSqr(candidate);
            double range = candidate instanceof Player ? playerRange : hunterRange;
            // Strict comparisons mean the first candidate found wins a distance tie, and null is
            // returned when nothing passes.
            if (distance < range * range && distance < nearestDistance) {
                nearestDistance = distance;
                nearest = candidate;
            }
        }
        return nearest;
    }
}
