package com.weltatix.primitivecraft.world.r14.forest;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.BlockPos.MutableBlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Direction.Axis;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.util.Util;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/**
 * Orb-weaver webs. A web goes up as one whole hub (3 wide, 3 tall, along an axis)
 * strung between two opposite trunks, sometimes with a spider settled in via
 * {@link OrbWeaver#settleIn}. Two attempts: the trunk-to-trunk span first, then a single web
 * pinned to the face of one anchor.
 */
public class OrbWebFeature extends Feature<OrbWebFeature.Config> {

    /** Whatever a web can anchor to. */
    public static final TagKey<Block> ANCHORS = TagKey.create(Registries.BLOCK,
            PrimitiveCraft.id("r14f_web_anchors"));

    public record Config(float spiderChance, int tries) implements FeatureConfiguration {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.floatRange(0.0F, 1.0F).fieldOf("spider_chance").forGetter(Config::spiderChance),
                Codec.intRange(1, 128).fieldOf("tries").forGetter(Config::tries))
                .apply(i, Config::new));
    }

    public OrbWebFeature(Codec<Config> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<Config> ctx) {
        WorldGenLevel level = ctx.level();
        RandomSource random = ctx.random();
        BlockPos origin = ctx.origin();
        Config config = ctx.config();

        // every anchor within reach: anchor blocks 2 to 5 above the origin
        List<BlockPos> anchors = new java.util.ArrayList<>();
        MutableBlockPos p = new MutableBlockPos();
        for (int dx = -6; dx <= 6; dx++)
            for (int dz = -6; dz <= 6; dz++)
                for (int dy = 2; dy <= 5; dy++) {
                    p.set(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
                    if (level.getBlockState(p).is(ANCHORS)) anchors.add(p.immutable());
                }
        // Shuffling first means the first tries anchors are a random pick, not the ones nearest
        // the scan's corner.
        Util.shuffle(anchors, random);
        // Caps the attempts at the anchors found, so get(t) below stays in range. With no anchors
        // both loops are skipped and nothing is placed.
        int tries = Math.min(config.tries(), anchors.size());
        // first the span: a hub strung flat between two opposite trunks with a gap between them,
        // trying all four directions from a random start
        for (int t = 0; t < tries; t++) {
            BlockPos anchor = anchors.get(t);
            // The start side is random, and the four clockwise turns still cover every horizontal
            // side once.
            Direction first = Direction.Plane.HORIZONTAL.getRandomDirection(random);
            for (int turn = 0; turn < 4; turn++) {
                Direction d = first;
                first = first.getClockWise();
                BlockPos hub = anchor.relative(d, 2);
                Axis axis = d.getAxis();
                if (!fits(level, hub, axis)) continue;
                // The hub sits two out from the anchor, so a second anchor four out lies just past
                // the far edge of the 3-wide hub. It is the opposite trunk of the span.
                if (!level.getBlockState(anchor.relative(d, 4)).is(ANCHORS)) continue;
                // a span needs a floor below it, not a drop
                if (!overFloor(level, hub)) continue;
                place(level, hub, axis, random.nextInt(3));
                if (random.nextFloat() < config.spiderChance()) spawnSpider(level, hub, axis);
                return true;
            }
        }
        // then a lone web: a free face of one anchor, checked before anything is placed
        for (int t = 0; t < tries; t++) {
            BlockPos anchor = anchors.get(t);
            Direction first = Direction.Plane.HORIZONTAL.getRandomDirection(random);
            for (int turn = 0; turn < 4; turn++) {
                Direction d = first;
                first = first.getClockWise();
                BlockPos pos = anchor.relative(d);
                if (!fitsSmall(level, pos, d)) continue;
                // a face web also needs a floor below it
                if (!overFloor(level, pos.above())) continue;
                BlockState state = ModR14Forest.ORB_WEB.get().defaultBlockState()
                        .setValue(OrbWebBlock.AXIS, d.getAxis()).setValue(OrbWebBlock.STYLE, 3 + random.nextInt(2));
                level.setBlock(pos, state, Block.UPDATE_CLIENTS);
                return true;
            }
        }
        return false;
    }

    /** A single face web: one free cell, next to an anchor to guy to. */
    private static boolean fitsSmall(WorldGenLevel level, BlockPos pos, Direction out) {
        if (!level.getBlockState(pos).isAir()) return false;
        return level.getBlockState(pos.relative(out)).is(ANCHORS)
                || level.getBlockState(pos.above()).is(ANCHORS);
    }

    /** true when the first non-air block below sits 3 to 7 blocks under the hub */
    private static boolean overFloor(WorldGenLevel level, BlockPos hub) {
        // Starts two below the hub, under the hub's bottom row, and looks down six cells. The
        // hub's bottom cell must be air, so a first solid block at i=0 means no gap, and that is
        // refused. Only i=1..5 pass, a floor 3 to 7 below the hub.
        MutableBlockPos p = hub.below(2).mutable();
        for (int i = 0; i < 6; i++) {
            if (!level.getBlockState(p).isAir()) return i >= 1;
            p.move(Direction.DOWN);
        }
        return false;
    }

    /** The stringing direction of an axis. */
    private static Direction along(Axis axis) {
        return axis == Axis.X ? Direction.EAST : Direction.SOUTH;
    }

    /** room for a place() hub: all 9 cells free, something outside to anchor on. */
    public static boolean fits(WorldGenLevel level, BlockPos hub, Axis axis) {
        Direction a = along(axis);
        for (int k = -1; k <= 1; k++) for (int dy = -1; dy <= 1; dy++) {
            // The hub's whole 3x3 face, along the axis and up, must be air before anything is set,
            // so a web never overwrites a block.
            if (!level.getBlockState(hub.relative(a, k).above(dy)).isAir()) return false;
        }
        return level.getBlockState(hub.relative(a, -2)).is(ANCHORS)
                || level.getBlockState(hub.relative(a, 2)).is(ANCHORS);
    }

    /** Places a 3x3 hub web in style 0. */
    public static void place(WorldGenLevel level, BlockPos hub, Axis axis) {
        place(level, hub, axis, 0);
    }

    public static void place(WorldGenLevel level, BlockPos hub, Axis axis, int style) {
        Direction a = along(axis);
        BlockState base = ModR14Forest.ORB_WEB.get().defaultBlockState()
                .setValue(OrbWebBlock.AXIS, axis).setValue(OrbWebBlock.STYLE, style);
        for (int k = -1; k <= 1; k++)
            for (int dy = 1; dy >= -1; dy--) {
                // Numbers the nine cells 0..8 row by row from the top. Top row dy=1 gives 0..2 and
                // bottom row dy=-1 gives 6..8. The hub itself (k=0, dy=0) is 4, which is the part
                // the census counts.
                int part = (1 - dy) * 3 + (k + 1);
                level.setBlock(hub.relative(a, k).above(dy), base.setValue(OrbWebBlock.PART, part),
                        Block.UPDATE_CLIENTS);
            }
    }

    private static void spawnSpider(WorldGenLevel level, BlockPos hub, Axis axis) {
        // The entity type's create can give null, and then the web stays without a spider.
        OrbWeaver spider = ModR14Forest.ORB_WEAVER.get().create(level.getLevel(), EntitySpawnReason.CHUNK_GENERATION);
        if (spider == null) return;
        // Keeps the spider from despawning, so it stays at a web placed during world generation.
        spider.setPersistenceRequired();
        spider.finalizeSpawn(level, level.getCurrentDifficultyAt(hub), EntitySpawnReason.CHUNK_GENERATION, null);
        spider.settleIn(hub, axis, false);
        level.addFreshEntityWithPassengers(spider);
    }
}
