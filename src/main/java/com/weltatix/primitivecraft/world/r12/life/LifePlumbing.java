package com.weltatix.primitivecraft.world.r12.life;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.WildsConfig;
import com.weltatix.primitivecraft.entity.wild.Hornet;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;

/**
 * The spawn plumbing's two mechanisms.
 *
 * <ul>
 *   <li><b>widerGround</b>: the Ice Age ground kinds may spawn naturally on
 *       the wider ground tag, where their own placement rules refuse it, as
 *       long as the spot is at the surface.
 *   <li><b>nestHornetsOffCap</b>: hornets that keep a nest are made
 *       persistent, so they do not despawn.
 * </ul>
 */
public final class LifePlumbing {
    private LifePlumbing() {}

    /** Blocks the ground kinds may spawn on. */
    public static final TagKey<Block> WIDER_GROUND =
            TagKey.create(Registries.BLOCK, PrimitiveCraft.id("r12_life_ground"));

    /** Blocks tagged as not ground. */
    public static final TagKey<Block> NOT_GROUND =
            TagKey.create(Registries.BLOCK, PrimitiveCraft.id("r12_life_not_ground"));

    /**
     * The Ice Age ground kinds, named by path: only these are ever widened.
     */
    public static final List<String> GROUND_RULE_ONLY = List.of(
            "mammoth",
            "smilodon",
            "ground_sloth",
            "cave_lion",
            "cave_hyena",
            "woolly_rhino",
            "aurochs",
            "musk_ox",
            "wild_boar",
            "snow_grouse",
            "giant_elk",
            "glyptodon",
            "giant_beaver",
            "steppe_bison",
            "lemming",
            "wolverine",
            "red_squirrel",
            "barbary_macaque");

    /**
     * Built lazily because the mod's entity types are only in the registry after registration;
     * volatile so that other threads see the whole set once published.
     */
    private static volatile Set<EntityType<?>> groundRuleTypes;

    static Set<EntityType<?>> groundRuleTypes() {
        Set<EntityType<?>> set = groundRuleTypes;
        // Two threads may both build the set at once; that is harmless, since both build it from
        // the same list and the last write wins.
        if (set == null) {
            set = new HashSet<>();
            for (String id : GROUND_RULE_ONLY) {
                Identifier key = PrimitiveCraft.id(id);
                // Names without a registered type are skipped, so a kind missing from the registry
                // is never widened and throws nothing.
                if (BuiltInRegistries.ENTITY_TYPE.containsKey(key)) {
                    set.add(BuiltInRegistries.ENTITY_TYPE.getValue(key));
                }
            }
            groundRuleTypes = set;
        }
        return set;
    }

    /**
     * Whether a spawn of this kind may go on this ground: a natural or chunk
     * spawn of one of the ground kinds, allowed by the wilds config, on wider
     * ground (or a thin, dry, non-solid cover over it), at the surface.
     */
    public static boolean widens(EntityType<?> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos) {
        // Natural and chunk spawns only.
        if (reason != EntitySpawnReason.NATURAL && reason != EntitySpawnReason.CHUNK_GENERATION) {
            return false;
        }
        // Only the ground kinds are asked anything at all.
        if (!groundRuleTypes().contains(type)) {
            return false;
        }
        Identifier key = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        // The wild-animal config answers first, as it would for any other
        // natural spawn.
        if (WildsConfig.ANIMALS.contains(key.getPath()) && !WildsConfig.allowsSpawn(key.getPath(), reason)) {
            return false;
        }
        BlockState below = level.getBlockState(pos.below());
        // Wider ground below, or a non-solid, dry cover with wider ground under it.
        if (!below.is(WIDER_GROUND) && (!below.getCollisionShape(level, pos.below()).isEmpty()
                || !below.getFluidState().isEmpty() || !level.getBlockState(pos.below(2)).is(WIDER_GROUND))) {
            return false;
        }
        // At the surface, never under a roof.
        return pos.getY() >= level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ()) - 1;
    }

    /**
     * When vanilla refused a placement and no one else has answered, lets a
     * ground kind through on wider ground.
     */
    public static void onPlacementCheck(MobSpawnEvent.SpawnPlacementCheck event) {
        // Only acts where vanilla said no and no other listener has set a result; a vanilla yes or
        // another handler's answer is left as it is.
        if (event.getDefaultResult() || event.getResult() != MobSpawnEvent.SpawnPlacementCheck.Result.DEFAULT) {
            return;
        }
        // Off unless the config turns it on.
        if (!LifeConfig.widerGround()) {
            return;
        }
        if (widens(event.getEntityType(), event.getLevel(), event.getSpawnType(), event.getPos())) {
            // Only ever changes a refusal into a success; it never refuses a spawn.
            event.setResult(MobSpawnEvent.SpawnPlacementCheck.Result.SUCCEED);
        }
    }

    /** The vanilla despawn radius and a slack beyond it. */
    private static final double NEST_LEASH = 128.0;

    /**
     * The hornet search box reaches NEST_LEASH + NEST_SLACK = 144 blocks sideways and 96 up and
     * down from each player.
     */
    private static final double NEST_SLACK = 16.0;

    public static void tick(MinecraftServer server) {
        // Off unless the config turns it on.
        if (!LifeConfig.nestHornetsOffCap()) {
            return;
        }
        // Only the overworld is scanned; hornets in other dimensions are left alone.
        ServerLevel level = server.overworld();
        // Boxes around players standing close together overlap, and a hornet in both is found
        // twice; setting persistence twice has no extra effect.
        for (ServerPlayer player : level.players()) {
            // One box per player.
            for (Hornet hornet : level.getEntitiesOfClass(
                    Hornet.class,
                    player.getBoundingBox().inflate(NEST_LEASH + NEST_SLACK, 96, NEST_LEASH + NEST_SLACK),
                    h -> h.getNestPos() != null && !h.isPersistenceRequired())) {
                // Persistence is never undone here, so a nesting hornet stays in the world even
                // after it loses its nest.
                hornet.setPersistenceRequired();
            }
        }
    }
}
