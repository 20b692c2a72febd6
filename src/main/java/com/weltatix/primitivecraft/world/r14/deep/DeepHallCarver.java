package com.weltatix.primitivecraft.world.r14.deep;

import com.weltatix.primitivecraft.registry.ModWorld;
import com.weltatix.primitivecraft.world.r12u.strata.Strata;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.CarvingMask;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Aquifer;
import net.minecraft.world.level.levelgen.carver.CarverConfiguration;
import net.minecraft.world.level.levelgen.carver.CarvingContext;
import net.minecraft.world.level.levelgen.carver.WorldCarver;

/**
 * Carves the great halls of the deep layers (see {@link DeepHalls}) into sealed worlds: den
 * halls where the noise biome is a den-warrens one, great halls where it is an ancestral-depths
 * one other than the deep dark. Only the chunk being generated is carved; the halls come from
 * the world seed, so neighbouring chunks carve matching pieces. Switched by
 * {@code R14DeepConfig} "deepHalls".
 */
public class DeepHallCarver extends WorldCarver<CarverConfiguration> {

    /**
     * Only the six face neighbours are listed, never diagonals.
     */
    private static final int[][] NEIGHBOURS = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};

    public DeepHallCarver(Codec<CarverConfiguration> codec) {
        super(codec);
    }

    /** A layer-3 biome a great hall may open in: the ancestral depths, but never the deep dark. */
    public static boolean depthsBiome(Holder<Biome> biome) {
        return biome.is(ModWorld.IS_ANCESTRAL_DEPTHS) && !biome.is(Biomes.DEEP_DARK);
    }

    @Override
    public boolean isStartChunk(CarverConfiguration configuration, RandomSource random) {
        // Every chunk counts as a start chunk. carve() itself limits the work to the chunk's own
        // call.
        return true;
    }

    @Override
    public boolean carve(CarvingContext context, CarverConfiguration configuration, ChunkAccess chunk,
                         Function<BlockPos, Holder<Biome>> biomeGetter, RandomSource random,
                         Aquifer aquifer, ChunkPos sourceChunkPos, CarvingMask mask) {
        // The carver is also called with neighbouring source chunks. Carving only when the source
        // is this chunk means each chunk is carved once, and the seed-planned halls still line up
        // across chunk edges.
        if (!sourceChunkPos.equals(chunk.getPos()) || !R14DeepConfig.on(R14DeepConfig.HALLS)) return false;
        Strata strata = Strata.forBottom(chunk.getMinY(), chunk.getMaxY());
        // The halls are a deep-world feature: old worlds have no sealed layers to put them in.
        if (!strata.sealed()) return false;
        long start = System.nanoTime();
        // A section counts as wet when its palette might hold fluid; only then is the slower
        // per-block neighbour test run.
        LevelChunkSection[] sections = chunk.getSections();
        // Computed once before any carving. Carving only ever sets air, so the flags stay valid
        // throughout.
        boolean[] wet = new boolean[sections.length];
        for (int i = 0; i < sections.length; i++) {
            wet[i] = !sections[i].hasOnlyAir()
                    && sections[i].getStates().maybeHas(s -> !s.getFluidState().isEmpty());
        }
        long seed = DeepHalls.seed(context.randomState());
        int x0 = chunk.getPos().getMinBlockX(), z0 = chunk.getPos().getMinBlockZ();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int carved = 0;
        for (DeepHalls.Kind kind : DeepHalls.Kind.values()) {
            List<DeepHalls.Hall> halls = new ArrayList<>();
            List<DeepHalls.Tunnel> tunnels = new ArrayList<>();
            // The box is the chunk's 16 x 16 columns, with both bounds inclusive.
            DeepHalls.near(seed, kind, x0, z0, x0 + 15, z0 + 15, halls, tunnels);
            if (halls.isEmpty() && tunnels.isEmpty()) continue;
            // A new Access is built per kind because layer() tests a different biome tag for each
            // kind.
            Access access = new Access() {
                // One shared mutable position; nothing keeps it past a call.
                @Override public BlockState get(int x, int y, int z) { return chunk.getBlockState(p.set(x, y, z)); }
                @Override public void carve(int x, int y, int z) {
                    chunk.setBlockState(p.set(x, y, z), Blocks.AIR.defaultBlockState());
                    // The mask takes chunk-local x and z. The & 15 maps world coordinates to
                    // 0..15, negative ones too: -1 & 15 = 15.
                    mask.set(x & 15, y, z & 15);
                }
                @Override public boolean layer(int x, int y, int z) {
                    // Noise biomes are stored per 4-block quart, so the block coordinates are
                    // converted first.
                    Holder<Biome> biome = chunk.getNoiseBiome(QuartPos.fromBlock(x), QuartPos.fromBlock(y), QuartPos.fromBlock(z));
                    return kind == DeepHalls.Kind.WARRENS ? biome.is(ModWorld.IS_DEN_WARRENS) : depthsBiome(biome);
                }
                @Override public boolean fluidNear(int y) {
                    int s = chunk.getSectionIndex(y);
                    // This covers y's own section and the one directly above and below it, clamped
                    // to the chunk's sections.
                    for (int i = Math.max(0, s - 1); i <= Math.min(wet.length - 1, s + 1); i++) if (wet[i]) return true;
                    return false;
                }
            };
            carved += carve(strata, x0, z0, 16, halls, tunnels, access, s -> s.is(configuration.replaceable));
        }
        R14DeepStats.time("halls", start);
        // Reports true only when at least one block was removed.
        return carved > 0;
    }

    /**
     * The world queries the carve needs, so it can run against something other than a real
     * chunk.
     */
    public interface Access {
        BlockState get(int x, int y, int z);
        /** Carve to air and put the block on the carver mask. */
        void carve(int x, int y, int z);
        /** True when the biome at (x, y, z) belongs to the halls' layer. */
        boolean layer(int x, int y, int z);
        /** Whether any section within one of {@code y}'s may hold fluid. */
        boolean fluidNear(int y);
    }

    /**
     * Carves the halls and tunnels (all of one kind) over a {@code size} x {@code size} window
     * through an {@link Access}. Only {@code carvable} blocks inside the layer are removed, never
     * fluid and never next to it. Returns the number of blocks carved.
     */
    public static int carve(Strata strata, int x0, int z0, int size, List<DeepHalls.Hall> halls,
                            List<DeepHalls.Tunnel> tunnels, Access a, Predicate<BlockState> carvable) {
        // The kind is read from the first hall, or else the first tunnel. Every hall and tunnel
        // passed in must share it.
        DeepHalls.Kind kind = !halls.isEmpty() ? halls.get(0).kind()
                : !tunnels.isEmpty() ? tunnels.get(0).a().kind() : null;
        if (kind == null) return 0;
        // Room for 16 (floor, ceiling) pairs. add() drops any span beyond that.
        int[] spans = new int[32];
        int carved = 0;
        for (int x = x0; x < x0 + size; x++) {
            for (int z = z0; z < z0 + size; z++) {
                int[] band = DeepHalls.band(strata, kind, x + 0.5, z + 0.5);
                int n = DeepHalls.column(strata, x, z, halls, tunnels, spans, band);
                if (n == 0) continue;
                // lo..hi bounds all the spans together. inside() skips the gaps between them.
                int lo = Integer.MAX_VALUE, hi = Integer.MIN_VALUE;
                for (int i = 0; i < n; i++) {
                    lo = Math.min(lo, spans[i * 2]);
                    hi = Math.max(hi, spans[i * 2 + 1]);
                }
                // MIN_VALUE forces a layer query on the first block. y >> 2 floors negative y too,
                // so -4..-1 share quart -1.
                int quart = Integer.MIN_VALUE;
                boolean inLayer = false;
                for (int y = lo; y <= hi; y++) {
                    if (!DeepHalls.inside(y, spans, n)) continue;
                    // One layer query per quart, not per block.
                    if (y >> 2 != quart) {
                        quart = y >> 2;
                        inLayer = a.layer(x, y, z);
                    }
                    if (!inLayer) continue;
                    BlockState s = a.get(x, y, z);
                    // Air, fluid and anything the predicate rejects are left alone, so no liquid
                    // is ever exposed.
                    if (s.isAir() || !s.getFluidState().isEmpty() || !carvable.test(s)) continue;
                    // The cheap section test comes first. The six neighbour reads run only where
                    // fluid may be near.
                    if (a.fluidNear(y) && wetNeighbour(a, x, y, z, x0, z0, size)) continue;
                    a.carve(x, y, z);
                    carved++;
                }
            }
        }
        return carved;
    }

    private static boolean wetNeighbour(Access a, int x, int y, int z, int x0, int z0, int size) {
        for (int[] d : NEIGHBOURS) {
            int nx = x + d[0], nz = z + d[2];
            // Neighbours outside the window are not read.
            if (nx < x0 || nx >= x0 + size || nz < z0 || nz >= z0 + size) continue;
            if (!a.get(nx, y + d[1], nz).getFluidState().isEmpty()) return true;
        }
        return false;
    }
}
