/*
 * Two placement filters for the drylands features. Switch lets a feature place only while
 * R10Config reports its string key as enabled. Sheltered finds the ground height in the origin's
 * column, then has DrylandsGen.walls count walls around it within the radius and depth. It passes
 * when that count reaches the required number of walls. Each filter reports its type through a
 * ModR10Drylands registry holder.
 */
package com.weltatix.primitivecraft.world.r10.drylands;

import com.weltatix.primitivecraft.world.r10.core.R10Config;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementFilter;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;

/** Placement filters for the drylands rungs. */
public final class DrylandsFilters {

    /**
     * Place only while a named R10Config switch is on.
     */
    public static class Switch extends PlacementFilter {

        /**
         * One "switch" string field becomes the key and is written back from it, so {"switch":
         * "x"} decodes to Switch("x").
         */
        public static final MapCodec<Switch> CODEC =
                Codec.STRING.fieldOf("switch").xmap(Switch::new, f -> f.key);

        private final String key;

        public Switch(String key) {
            this.key = key;
        }

        @Override
        protected boolean shouldPlace(PlacementContext context, RandomSource random, BlockPos origin) {
            // The switch is looked up on every placement attempt rather than stored in the filter.
            return R10Config.enabled(key);
        }

        @Override
        public PlacementModifierType<?> type() {
            return ModR10Drylands.SWITCH_FILTER.get();
        }
    }

    /**
     * Place only in a shelter of the relief: at least {@code walls} walls, looked for within
     * {@code radius} of the ground at the origin, rising at least {@code depth} above it.
     */
    public static class Sheltered extends PlacementFilter {

        /**
         * Decoding rejects values outside these inclusive ranges: radius 4 to 14, depth 2 to 32,
         * walls 1 to 8.
         */
        public static final MapCodec<Sheltered> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                        Codec.intRange(4, 14).fieldOf("radius").forGetter(f -> f.radius),
                        Codec.intRange(2, 32).fieldOf("depth").forGetter(f -> f.depth),
                        Codec.intRange(1, 8).fieldOf("walls").forGetter(f -> f.walls))
                .apply(i, Sheltered::new));

        private final int radius;
        private final int depth;
        private final int walls;

        public Sheltered(int radius, int depth, int walls) {
            this.radius = radius;
            this.depth = depth;
            this.walls = walls;
        }

        @Override
        protected boolean shouldPlace(PlacementContext context, RandomSource random, BlockPos origin) {
            WorldGenLevel level = context.getLevel();
            // The origin's own y is ignored; the ground height is taken from its column.
            int top = DrylandsGen.ground(level, origin.getX(), origin.getZ());
            // With walls = 3, a count of 2 rejects the origin and a count of 3 or more accepts it.
            return DrylandsGen.walls(level, origin.getX(), origin.getZ(), top, radius, depth) >= walls;
        }

        @Override
        public PlacementModifierType<?> type() {
            return ModR10Drylands.SHELTERED_FILTER.get();
        }
    }

    /**
     * Holds only the nested filters, so it is never built.
     */
    private DrylandsFilters() {}
}
