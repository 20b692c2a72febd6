/*
 * Grows one kind of trap colony for world generation around a feature origin. place samples the
 * try budget from the config and passes it to grow. grow rejects an origin that has an avoided
 * block directly above or below, then dispatches to a per-kind placer, which returns how many
 * cells it set. The placers share small probes: rock, openAir, sturdyUnder, avoided, the block and
 * fluid near scans, and wallCell, which picks a seed cell on a cave wall. When the captureRun
 * property is set, place also adds timing, call counts and successful origins to static concurrent
 * maps that calls on several threads may update.
 */
package com.weltatix.primitivecraft.world.r12u.traps3;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.registry.ModDepths;
import com.weltatix.primitivecraft.registry.ModWorld;
import com.weltatix.primitivecraft.world.r10.depths.ModR10Depths;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.util.valueproviders.IntProviders;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Grows a colony of one trap kind around the origin. Footholds are the depth's own ground cover
 * ({@link #VENTABLE}), and nothing grows next to what {@link Traps3Rules} avoids.
 */
public class Traps3ColonyFeature extends Feature<Traps3ColonyFeature.Config> {

    /**
     * Each constant serializes as its lowercase name, so a config reads e.g. "kind": "hot_spring".
     * grow switches on it with no default, so a new constant needs its own case there.
     */
    public enum Kind implements StringRepresentable {
        SNOTTITE("snottite"), STEAM_BLISTER("steam_blister"), RUST_FLOC("rust_floc"), FIREDAMP("firedamp"),
        GEYSER("geyser"), HOT_SPRING("hot_spring"), FOSSIL_SLAB("fossil_slab"), PYRITE("pyrite"),
        GOLD_SINTER("gold_sinter"), SELENITE("selenite");

        private final String name;

        Kind(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }

        /**
         * fromEnum matches config text against getSerializedName, not the Java constant name.
         */
        public static final Codec<Kind> CODEC = StringRepresentable.fromEnum(Kind::values);
    }

    /**
     * tries is sampled once per placement and may range from 1 to 64. radius ranges from 0 to 8.
     * With radius 0, every random horizontal offset in the placers is nextInt(1) - 0 = 0, so only
     * the origin column is used.
     */
    public record Config(Kind kind, IntProvider tries, int radius) implements FeatureConfiguration {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
                Kind.CODEC.fieldOf("kind").forGetter(Config::kind),
                IntProviders.codec(1, 64).fieldOf("tries").forGetter(Config::tries),
                Codec.intRange(0, 8).fieldOf("radius").forGetter(Config::radius)
        ).apply(i, Config::new));
    }

    /** Rock a colony may grow on. */
    public static final TagKey<Block> VENTABLE = TagKey.create(Registries.BLOCK, PrimitiveCraft.id("traps3_ventable"));

    /** Origins where a colony grew, per kind; filled only while recording. */
    static final Map<Kind, Queue<BlockPos>> GROWN = new ConcurrentHashMap<>();
    /** Set {@code -Dprimitivecraft.captureRun} to record placement time and call counts per kind. */
    static final boolean RECORD = Boolean.getBoolean("primitivecraft.captureRun");
    /**
     * Total nanoseconds spent in grow for each kind, accumulated only while RECORD is set.
     */
    static final Map<Kind, AtomicLong> NANOS = new ConcurrentHashMap<>();
    /**
     * Counts every place call for a kind, including calls that placed nothing.
     */
    static final Map<Kind, AtomicLong> CALLS = new ConcurrentHashMap<>();

    public Traps3ColonyFeature(Codec<Config> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<Config> context) {
        Config config = context.config();
        // t0 is read only under the same RECORD check, so the clock is never sampled when
        // recording is off.
        long t0 = RECORD ? System.nanoTime() : 0L;
        // The budget is drawn from the same random source that the placers go on to use.
        int placed = grow(context.level(), context.origin(), context.random(), config.kind(), config.tries().sample(context.random()), config.radius());
        if (RECORD) {
            NANOS.computeIfAbsent(config.kind(), k -> new AtomicLong()).addAndGet(System.nanoTime() - t0);
            CALLS.computeIfAbsent(config.kind(), k -> new AtomicLong()).incrementAndGet();
            if (placed > 0) {
                // The origin is stored as an immutable position, so later moves of a mutable
                // origin cannot change the recorded entry.
                GROWN.computeIfAbsent(config.kind(), k -> new ConcurrentLinkedQueue<>()).add(context.origin().immutable());
            }
        }
        // The feature counts as placed only when at least one cell was set.
        return placed > 0;
    }

    /**
     * Returns the number of cells set. Zero means nothing changed, except that a geyser may stop
     * after no writes, and some placers' side blocks (travertine, sulphur) are not counted.
     */
    public static int grow(WorldGenLevel level, BlockPos origin, RandomSource random, Kind kind, int tries, int radius) {
        // No colony directly above or below a block the rules avoid.
        if (avoided(level, origin.below()) || avoided(level, origin.above())) {
            return 0;
        }
        return switch (kind) {
            case SNOTTITE -> snottites(level, origin, random, tries, radius);
            case STEAM_BLISTER -> blisters(level, origin, random, tries, radius);
            // Rust floc only grows with water nearby.
            case RUST_FLOC -> near(level, origin, 6, 1, true, false) ? mats(level, origin, random, tries, radius, true) : 0;
            // Firedamp needs lava within 7 blocks horizontally and 2 vertically, or water within 5
            // and 1. The false flag passed to mats selects ooze rather than floc.
            case FIREDAMP -> near(level, origin, 7, 2, false, true) || near(level, origin, 5, 1, true, false)
                    ? mats(level, origin, random, tries, radius, false) : 0;
            // A geyser ignores tries and radius and sets at most one geyser block.
            case GEYSER -> geyser(level, origin, random);
            case HOT_SPRING -> hotSpring(level, origin, random, tries, radius);
            case FOSSIL_SLAB -> fossils(level, origin, random, tries, radius);
            // Pyrite has no water condition, so its seed cell only needs air beside it.
            case PYRITE -> wallBloom(level, origin, random, tries, radius, ModTraps3.PYRITE_BLOOM.get().defaultBlockState(), false);
            // Gold sinter needs water nearby and a wall cell with water beside it.
            case GOLD_SINTER -> near(level, origin, 4, 1, true, false)
                    ? wallBloom(level, origin, random, tries, radius, ModTraps3.GOLD_SINTER.get().defaultBlockState(), true) : 0;
            case SELENITE -> selenite(level, origin, random, tries, radius);
        };
    }

    /** Ventable rock that the rules don't avoid and that holds no block entity. */
    static boolean rock(WorldGenLevel level, BlockPos pos) {
        // Ground cover must also carry no block entity, so a placer never writes over a block that
        // holds one.
        BlockState s = level.getBlockState(pos);
        return s.is(VENTABLE) && !s.is(Traps3Rules.AVOID) && !s.hasBlockEntity();
    }

    /** Air only. */
    static boolean openAir(WorldGenLevel level, BlockPos pos) {
        return level.getBlockState(pos).isAir();
    }

    private static int geyser(WorldGenLevel level, BlockPos origin, RandomSource random) {
        // The floor must be ventable and also pass sturdyUnder: a sturdy top face, no fluid and
        // not avoided.
        if (!sturdyUnder(level, origin) || !level.getBlockState(origin.below()).is(VENTABLE)) {
            return 0;
        }
        // Only one geyser in the surrounding area.
        for (BlockPos p : BlockPos.betweenClosed(origin.offset(-4, -1, -4), origin.offset(4, 2, 4))) {
            if (level.getBlockState(p).is(ModTraps3.GEYSER.get())) {
                return 0;
            }
        }
        // Ring the vent with travertine wherever the ground rock is open above.
        BlockState travertine = ModWorld.TRAVERTINE.get().defaultBlockState();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                BlockPos ground = origin.offset(dx, -1, dz);
                // dx²+dz² ≤ 5 keeps the 5×5 square minus its four corners (2²+2² = 8), which
                // leaves 21 ground cells. This runs before the geyser is set, so the cell under
                // the origin turns to travertine only if the origin is still air.
                if (dx * dx + dz * dz <= 5 && rock(level, ground) && openAir(level, ground.above())) {
                    level.setBlock(ground, travertine, Block.UPDATE_CLIENTS);
                }
            }
        }
        level.setBlock(origin, ModTraps3.GEYSER.get().defaultBlockState(), Block.UPDATE_CLIENTS);
        // Stagger the first eruption.
        level.scheduleTick(origin, ModTraps3.GEYSER.get(), 20 + random.nextInt(160));
        return 1;
    }

    private static int hotSpring(WorldGenLevel level, BlockPos origin, RandomSource random, int tries, int radius) {
        // Collect the candidate water-source beds before placing anything.
        int placed = 0;
        java.util.List<BlockPos> beds = new java.util.ArrayList<>();
        // The candidate box spans radius horizontally and runs from three below the origin to one
        // above.
        for (BlockPos p : BlockPos.betweenClosed(origin.offset(-radius, -3, -radius), origin.offset(radius, 1, radius))) {
            BlockState here = level.getBlockState(p);
            if (here.is(Blocks.WATER) && here.getFluidState().isSource() && sturdyUnder(level, p) && !avoided(level, p.below())) {
                beds.add(p.immutable());
            }
        }
        // Each pass removes one candidate, so the loop ends when candidates run out, tries eyes
        // are placed, or 3×tries draws are made. With tries 2, there are at most 6 draws and at
        // most 2 eyes.
        for (int i = 0; i < tries * 3 && placed < tries && !beds.isEmpty(); i++) {
            // An eye needs enough water around it and no other eye close by.
            BlockPos at = beds.remove(random.nextInt(beds.size()));
            // waterAround must count at least 6 watery cells out of its 75. The eye scan covers
            // 7×3×7, and eyes placed earlier in this loop count too.
            if (waterAround(level, at) < 6 || near(level, at, 3, 1, ModTraps3.HOT_SPRING_EYE.get())) {
                continue;
            }
            // The checks short-circuit, so the one-in-four random draw is made only when no lava,
            // steam vent or magma block is within 5 horizontally and 2 vertically.
            boolean boiling = near(level, at, 5, 2, false, true) || near(level, at, 5, 2, ModDepths.STEAM_VENT.get())
                    || near(level, at, 5, 2, Blocks.MAGMA_BLOCK) || random.nextInt(4) == 0;
            // The eye replaces a water source, so it is placed waterlogged.
            level.setBlock(at, ModTraps3.HOT_SPRING_EYE.get().defaultBlockState()
                    .setValue(HotSpringEyeBlock.BOILING, boiling)
                    .setValue(BlockStateProperties.WATERLOGGED, true), Block.UPDATE_CLIENTS);
            placed++;
        }
        return placed;
    }

    static int waterAround(WorldGenLevel level, BlockPos at) {
        int n = 0;
        // Counts water-tagged fluid in a 5×3×5 box from the cell's level up two, the cell itself
        // included.
        for (BlockPos p : BlockPos.betweenClosed(at.offset(-2, 0, -2), at.offset(2, 2, 2))) {
            if (level.getFluidState(p).is(FluidTags.WATER)) {
                n++;
            }
        }
        return n;
    }

    static boolean near(WorldGenLevel level, BlockPos at, int r, int dy, Block block) {
        // Scans (2r+1)² columns × (2dy+1) levels and returns at the first match. With r 3 and dy
        // 1, that is at most 147 reads.
        for (BlockPos p : BlockPos.betweenClosed(at.offset(-r, -dy, -r), at.offset(r, dy, r))) {
            if (level.getBlockState(p).is(block)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A random rock cell with air beside it (not below), and water beside it when asked;
     * null if 24 tries find none.
     */
    private static BlockPos wallCell(WorldGenLevel level, BlockPos origin, RandomSource random, int radius, boolean needWaterNext) {
        // A single mutable cursor is reused for every sample. Only the chosen cell is returned, as
        // an immutable copy.
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int i = 0; i < 24; i++) {
            // x and z fall in [-radius, radius] around the origin, and y falls from one below the
            // origin to two above.
            at.set(origin.getX() + random.nextInt(radius * 2 + 1) - radius,
                    origin.getY() + random.nextInt(4) - 1,
                    origin.getZ() + random.nextInt(radius * 2 + 1) - radius);
            if (!rock(level, at)) {
                continue;
            }
            boolean open = false;
            boolean wet = false;
            for (Direction d : Direction.values()) {
                BlockState side = level.getBlockState(at.relative(d));
                // Air on any side but below counts as open. Water on any side, below included,
                // counts as wet.
                open |= side.isAir() && d != Direction.DOWN;
                wet |= side.getFluidState().is(FluidTags.WATER);
            }
            if (open && (!needWaterNext || wet)) {
                return at.immutable();
            }
        }
        return null;
    }

    /**
     * A deposit grown from one seed cell, so each pocket is a blob rather than scattered ore.
     * {@code radius} bounds the search for the seed; the rest of the deposit lands on rock cells
     * right around the seed.
     */
    private static int wallBloom(WorldGenLevel level, BlockPos origin, RandomSource random, int tries, int radius, BlockState ore, boolean wet) {
        BlockPos seed = wallCell(level, origin, random, radius, wet);
        if (seed == null) {
            return 0;
        }
        int placed = 0;
        BlockPos at = seed;
        // The first pass tests the seed itself. Later passes pick from the 27-cell cube around the
        // seed, each rechecked with rock. With tries 4, there are at most 12 picks and at most 4
        // ores.
        for (int i = 0; i < tries * 3 && placed < tries; i++) {
            if (rock(level, at)) {
                level.setBlock(at, ore, Block.UPDATE_CLIENTS);
                placed++;
            }
            at = seed.offset(random.nextInt(3) - 1, random.nextInt(3) - 1, random.nextInt(3) - 1);
        }
        return placed;
    }

    private static int fossils(WorldGenLevel level, BlockPos origin, RandomSource random, int tries, int radius) {
        int placed = 0;
        // Every attempt calls wallCell, which samples up to 24 cells. With tries 3, that is up to
        // 12 calls and 288 samples.
        for (int i = 0; i < tries * 4 && placed < tries; i++) {
            BlockPos at = wallCell(level, origin, random, radius, false);
            if (at == null) {
                continue;
            }
            // The slab must rest on a sturdy floor.
            if (!level.getBlockState(at.below()).isFaceSturdy(level, at.below(), Direction.UP)) {
                continue;
            }
            // The slab replaces the wall rock cell that was found.
            level.setBlock(at, ModTraps3.FOSSIL_SLAB.get().defaultBlockState(), Block.UPDATE_CLIENTS);
            // The loot seed is the cell's packed position, so the same cell always gives the same
            // seed. If the placed block has no brushable entity, this does nothing.
            level.getBlockEntity(at, BlockEntityType.BRUSHABLE_BLOCK).ifPresent(be -> be.setLootTable(FOSSIL_LOOT, at.asLong()));
            placed++;
        }
        return placed;
    }

    /** Loot for a brushed fossil slab. */
    public static final ResourceKey<LootTable> FOSSIL_LOOT = ResourceKey.create(Registries.LOOT_TABLE,
            PrimitiveCraft.id("archaeology/fossil_slab"));

    private static int selenite(WorldGenLevel level, BlockPos origin, RandomSource random, int tries, int radius) {
        int placed = 0;
        // tries counts beams, while placed counts blocks, so the result can exceed tries.
        for (int beam = 0; beam < tries; beam++) {
            BlockPos start = wallCell(level, origin, random, radius, false);
            if (start == null) {
                continue;
            }
            // Pick a random open side (not down), then grow the beam out into the air that way.
            Direction dir = null;
            // The first open side is taken, and each later open side replaces it on a coin flip.
            // With UP and EAST both open, EAST wins half the time.
            for (Direction d : Direction.values()) {
                if (d != Direction.DOWN && openAir(level, start.relative(d))
                        && (dir == null || random.nextBoolean())) {
                    dir = d;
                }
            }
            if (dir == null) {
                continue;
            }
            // The axis follows the beam direction, so each crystal lines up along the beam.
            BlockState block = ModTraps3.SELENITE.get().defaultBlockState()
                    .setValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.AXIS, dir.getAxis());
            // Beams run 4 to 9 blocks.
            int length = 4 + random.nextInt(6);
            BlockPos.MutableBlockPos at = start.mutable();
            for (int i = 1; i <= length; i++) {
                at.move(dir);
                // A beam stops at the first non-air cell, such as a wall or an earlier beam.
                if (!openAir(level, at)) {
                    break;
                }
                level.setBlock(at, block, Block.UPDATE_CLIENTS);
                placed++;
            }
        }
        return placed;
    }

    /** Blocks the rules keep colonies away from. */
    static boolean avoided(WorldGenLevel level, BlockPos pos) {
        // Checks only the block at pos itself.
        return level.getBlockState(pos).is(Traps3Rules.AVOID);
    }

    private static boolean sturdyUnder(WorldGenLevel level, BlockPos cell) {
        BlockPos below = cell.below();
        BlockState ground = level.getBlockState(below);
        // A waterlogged floor fails, because its fluid state is not empty.
        return ground.isFaceSturdy(level, below, Direction.UP) && ground.getFluidState().isEmpty()
                && !ground.is(Traps3Rules.AVOID);
    }

    static boolean near(WorldGenLevel level, BlockPos at, int r, int dy, boolean water, boolean lava) {
        // Same box as the block scan. It matches water, lava or both depending on the flags.
        for (BlockPos p : BlockPos.betweenClosed(at.offset(-r, -dy, -r), at.offset(r, dy, r))) {
            FluidState fluid = level.getFluidState(p);
            if ((water && fluid.is(FluidTags.WATER)) || (lava && fluid.is(FluidTags.LAVA))) {
                return true;
            }
        }
        return false;
    }

    private static int snottites(WorldGenLevel level, BlockPos origin, RandomSource random, int tries, int radius) {
        BlockState strand = ModTraps3.SNOTTITE.get().defaultBlockState();
        int placed = 0;
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        // Each try picks one random column and places at most one strand, so placed never exceeds
        // tries.
        for (int i = 0; i < tries; i++) {
            int x = origin.getX() + random.nextInt(radius * 2 + 1) - radius;
            int z = origin.getZ() + random.nextInt(radius * 2 + 1) - radius;
            // Scans from three below the origin upward and takes the lowest cell that fits.
            for (int dy = -3; dy <= 3; dy++) {
                at.set(x, origin.getY() + dy, z);
                // A strand hangs from a sturdy, dry roof with air in its cell and the two below.
                BlockPos roof = at.above();
                BlockState roofState = level.getBlockState(roof);
                // The roof must present a sturdy downward face and hold no fluid.
                if (level.getBlockState(at).isAir() && level.getBlockState(at.below()).isAir()
                        && level.getBlockState(at.below(2)).isAir()
                        && roofState.isFaceSturdy(level, roof, Direction.DOWN)
                        && !roofState.is(Traps3Rules.AVOID) && roofState.getFluidState().isEmpty()) {
                    level.setBlock(at, strand, Block.UPDATE_CLIENTS);
                    placed++;
                    break;
                }
            }
        }
        return placed;
    }

    /**
     * Whether a motion-blocking block lies within {@code r} blocks along any of the eight horizontal
     * directions, at the column's height or one above.
     */
    static boolean nearWall(WorldGenLevel level, BlockPos at, int r) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Casts eight rays of r steps each. With r 4, that is 32 columns and up to 64 reads.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) continue;
                for (int i = 1; i <= r; i++) {
                    p.set(at.getX() + dx * i, at.getY(), at.getZ() + dz * i);
                    // p.move shifts the cursor up one, but the next step calls set again, so the
                    // raise never carries over.
                    if (level.getBlockState(p).blocksMotion() || level.getBlockState(p.move(0, 1, 0)).blocksMotion()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static int blisters(WorldGenLevel level, BlockPos origin, RandomSource random, int tries, int radius) {
        // Blisters only grow near a wall.
        if (!nearWall(level, origin, 4)) {
            return 0;
        }
        BlockState blister = ModTraps3.STEAM_BLISTER.get().defaultBlockState();
        BlockState vent = ModDepths.STEAM_VENT.get().defaultBlockState();
        BlockState sulphur = ModR10Depths.SULPHUR_CRUST.get().defaultBlockState();
        int placed = 0;
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int i = 0; i < tries; i++) {
            // The first try always uses the origin column, and later tries pick random columns in
            // the radius.
            int x = origin.getX() + (i == 0 ? 0 : random.nextInt(radius * 2 + 1) - radius);
            int z = origin.getZ() + (i == 0 ? 0 : random.nextInt(radius * 2 + 1) - radius);
            // Scans from two below the origin upward and uses the lowest fitting cell in the
            // column.
            for (int dy = -2; dy <= 2; dy++) {
                at.set(x, origin.getY() + dy, z);
                BlockPos ground = at.below();
                // The blister sits on a vent in ventable ground, with two more air cells above it.
                if (level.getBlockState(at).isAir() && level.getBlockState(at.above()).isAir()
                        && level.getBlockState(at.above(2)).isAir()
                        && level.getBlockState(ground).is(VENTABLE)
                        && sturdyUnder(level, at) && !nextToBlister(level, at)) {
                    // The vent replaces the ventable ground before the blister goes on top.
                    level.setBlock(ground, vent, Block.UPDATE_CLIENTS);
                    level.setBlock(at, blister, Block.UPDATE_CLIENTS);
                    placed++;
                    // The ground around a vent is encrusted with sulphur.
                    for (Direction d : Direction.Plane.HORIZONTAL) {
                        BlockPos side = ground.relative(d);
                        // Each of the four horizontal neighbours has a two-in-three chance of
                        // becoming sulphur, and only if it is ventable with air above.
                        if (random.nextInt(3) != 0 && level.getBlockState(side).is(VENTABLE) && level.getBlockState(side.above()).isAir()) {
                            level.setBlock(side, sulphur, Block.UPDATE_CLIENTS);
                        }
                    }
                    break;
                }
            }
        }
        return placed;
    }

    // No blister right beside another one.
    private static boolean nextToBlister(WorldGenLevel level, BlockPos at) {
        // Checks only the four horizontal neighbours, so diagonal blisters are allowed. Blisters
        // placed earlier in the same call count too.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            if (level.getBlockState(at.relative(d)).is(ModTraps3.STEAM_BLISTER.get())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A round mat of rust floc or firedamp ooze on sturdy ground. Its size grows with {@code tries}
     * and is capped by {@code radius}; floc may also fill a still water source.
     */
    private static int mats(WorldGenLevel level, BlockPos origin, RandomSource random, int tries, int radius, boolean floc) {
        Block block = floc ? ModTraps3.RUST_FLOC.get() : ModTraps3.FIREDAMP_OOZE.get();
        int placed = 0;
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();

        // One round patch sized by the budget rather than blocks scattered at random; the rim is ragged.
        int r = Math.max(1, Math.min(radius, 1 + tries / 4));
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                // Cells farther than r+0.4 are skipped, and cells beyond r-0.6 are kept on a coin
                // flip. With r 3, (3,2) at 3.61 is skipped, while (3,0) at 3 and (2,2) at 2.83 are
                // kept half the time.
                if (d > r + 0.4 || (d > r - 0.6 && random.nextInt(2) == 0)) {
                    continue;
                }
                // Scans from two below the origin upward and places at most one block per column,
                // at the lowest fitting cell.
                for (int dy = -2; dy <= 2; dy++) {
                at.set(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
                BlockState here = level.getBlockState(at);
                // A firedamp call never places on water, because floc is false in the test below.
                boolean water = here.is(Blocks.WATER) && here.getFluidState().isSource();
                // Firedamp needs air; floc may also take a still water source with air above it.
                if ((here.isAir() || (floc && water)) && sturdyUnder(level, at)) {
                    // A water source with anything but air above ends this column's scan without
                    // placing.
                    if (water && !level.getBlockState(at.above()).isAir()) {
                        break;
                    }
                    BlockState mat = block.defaultBlockState();
                    if (floc) {
                        // Floc is waterlogged exactly when it replaced a water source.
                        mat = mat.setValue(BlockStateProperties.WATERLOGGED, water);
                    }
                    level.setBlock(at, mat, Block.UPDATE_CLIENTS);
                    placed++;
                    break;
                }
                }
            }
        }
        return placed;
    }
}
