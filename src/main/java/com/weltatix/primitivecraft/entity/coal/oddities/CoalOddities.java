package com.weltatix.primitivecraft.entity.coal.oddities;

import com.weltatix.primitivecraft.PrimitiveCraft;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;

/**
 * Shared tags and helpers for the coal forest oddities: the threat
 * rule and the water lookups used by their spawn rules.
 */
public final class CoalOddities {
    /** Entity types counted as the coal forest's insects. */
    public static final TagKey<EntityType<?>> INSECTS =
            entityTag("coal_forest_insects");

    /** Small animals the oddities may prey on. */
    public static final TagKey<EntityType<?>> SMALL_PREY =
            entityTag("coal_forest_small_prey");

    /** Small predators; a threat only when clearly bigger than the oddity. */
    public static final TagKey<EntityType<?>> SMALL_HUNTERS =
            entityTag("coal_forest_small_hunters");

    /** Entity types the oddities always treat as a threat. */
    public static final TagKey<EntityType<?>> FEAR =
            entityTag("coal_oddities_fear");

    private CoalOddities() { }

    /**
     * Ids live in the mod's namespace through PrimitiveCraft.id.
     */
    public static TagKey<EntityType<?>> entityTag(String name) {
        return TagKey.create(Registries.ENTITY_TYPE,
                PrimitiveCraft.id(name));
    }

    /** Blocks the oddities may spawn on. */
    public static final TagKey<Block> FLOOR =
            blockTag("coal_oddities_spawnable_on");

    /** Trunk blocks of the coal forest. */
    public static final TagKey<Block> TRUNKS =
            blockTag("coal_oddities_trunks");

    public static TagKey<Block> blockTag(String name) {
        return TagKey.create(Registries.BLOCK,
                PrimitiveCraft.id(name));
    }

    /** How many times bigger a small hunter must be to count as a threat. */
    public static final float BIGGER = 1.5f;

    /**
     * Cross-section area, not volume; depth is ignored.
     */
    private static float size(LivingEntity entity) {
        return entity.getBbWidth() * entity.getBbHeight();
    }

    /**
     * Anything on the fear tag, or a small hunter more than
     * {@link #BIGGER} times the size of {@code self}. Dead or spectating
     * entities, the same species and players never count.
     */
    public static boolean isThreat(LivingEntity self, LivingEntity other) {
        // Same-species and player checks come first, so a player or a kin on the fear tag is still
        // never a threat.
        if (other == self || !other.isAlive() || other.isSpectator()
                || other.getType() == self.getType()
                // players are never treated as threats here
                || other instanceof Player) {
            return false;
        }
        if (other.typeHolder().is(FEAR)) {
            return true;
        }
        // Size is bounding-box width times height, so a hunter 0.6 by 0.6 (0.36) threatens an
        // oddity 0.4 by 0.5 (0.2) because 0.36 exceeds 1.5 times 0.2, which is 0.3.
        return other.typeHolder().is(SMALL_HUNTERS)
                && size(other) > BIGGER * size(self);
    }

    /**
     * A living, non-spectator player outside creative who is not
     * sneaking and is within {@code dist} blocks.
     */
    public static boolean isLoudPlayer(LivingEntity self, LivingEntity other,
                                       double dist) {
        // Distances compare squared, so dist = 4 accepts players under 16 squared blocks away; a
        // sneaking player never counts.
        return other instanceof Player player
                && player.isAlive() && !player.isSpectator()
                && !player.isCreative() && !player.isShiftKeyDown()
                && player.distanceToSqr(self) < dist * dist;
    }

    /**
     * Water right beside the spot on a horizontal side, or on the block
     * diagonally next to it, at the same level or one below.
     */
    public static boolean waterNear(LevelReader level, BlockPos pos) {
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            // Counts down from 0 to -1: the spot's own level, then one below.
            for (int below = 0; below >= -1; below--) {
                BlockPos side = pos.relative(dir).above(below);
                // The clockwise neighbour of each side block adds the four diagonals; with four
                // directions and two heights this checks sixteen blocks, never the spot itself.
                if (level.getFluidState(side).is(FluidTags.WATER)
                        || level.getFluidState(side.relative(
                                dir.getClockWise()))
                                .is(FluidTags.WATER)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Water anywhere within {@code r} blocks horizontally, at the spot's
     * level or one below.
     */
    public static boolean waterWithin(LevelReader level, BlockPos pos, int r) {
        // The box spans (2r+1) by 2 by (2r+1) blocks, so r = 2 checks 50 blocks; r = 0 checks only
        // the spot and the block below.
        for (BlockPos near : BlockPos.betweenClosed(
                pos.offset(-r, -1, -r), pos.offset(r, 0, r))) {
            if (level.getFluidState(near).is(FluidTags.WATER)) {
                return true;
            }
        }
        return false;
    }
}
