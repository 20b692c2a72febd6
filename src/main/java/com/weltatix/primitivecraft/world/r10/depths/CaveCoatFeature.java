package com.weltatix.primitivecraft.world.r10.depths;

import com.weltatix.primitivecraft.registry.ModWorld;
import com.weltatix.primitivecraft.world.cave.CaveWorldGen;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/** The cave coat: skins the exposed rock of a chunk, one or two blocks deep, in a layer's own
 *  minerals. Only {@code #r10_coatable} rock is coated, and only where it lies within two steps
 *  of open space (air or water) through rock; ores, the dripstone itself and the rock behind
 *  the skin stay. Rock touching lava is baked to obsidian.
 *
 *  <ul>
 *    <li>{@link Style#DEPTHS}: travertine floors, scoria and iron flowstone walls and vaults,
 *        fossil bonebed in thin seams (switch "depthsWalls").</li>
 *    <li>{@link Style#GALLERY}: cream flowstone banded with amber (switch "galleryWalls").</li>
 *  </ul> */
public class CaveCoatFeature extends Feature<CaveCoatFeature.Config> {

    /**
     * The serialised name picks the style in data; the toggle names its config switch.
     */
    public enum Style implements StringRepresentable {
        DEPTHS("depths", "depthsWalls"),
        GALLERY("gallery", "galleryWalls");

        public static final Codec<Style> CODEC = StringRepresentable.fromEnum(Style::values);

        private final String name;
        /** The {@link R10DepthsConfig} switch that turns this coat on. */
        public final String toggle;

        Style(String name, String toggle) {
            this.name = name;
            this.toggle = toggle;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }

    /** The style, the biomes it coats in, and the band of heights it works in. */
    public record Config(Style style, HolderSet<Biome> biomes, int minY, int maxY) implements FeatureConfiguration {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Style.CODEC.fieldOf("style").forGetter(Config::style),
                RegistryCodecs.homogeneousList(Registries.BIOME).fieldOf("biomes").forGetter(Config::biomes),
                Codec.INT.fieldOf("min_y").forGetter(Config::minY),
                Codec.INT.fieldOf("max_y").forGetter(Config::maxY)
        ).apply(instance, Config::new));
    }

    /** The noise salts of one world, drawn from its seed. */
    public record Noises(long seams, long patches) {
        public static Noises of(long seed) {
            // Two salts from one seed, so seams and patches draw independently of each other.
            return new Noises(mix(seed, 0x5EA75L), mix(seed, 0xBA7C4L));
        }
    }

    /** Coat calls and the nanoseconds spent in them, for the capture bench. */
    public static final AtomicLong CALLS = new AtomicLong();
    public static final AtomicLong NANOS = new AtomicLong();

    /** Blocks read round the 16x16 core, enough to tell the first skin layer in the margin. */
    private static final int M = 2;
    /**
     * The read box is 20 blocks a side: the 16-block chunk plus two on each side.
     */
    private static final int W = 16 + 2 * M;

    public CaveCoatFeature(Codec<Config> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<Config> context) {
        Config c = context.config();
        // With the style's switch off, nothing is read or placed.
        if (!R10DepthsConfig.enabled(c.style().toggle)) return false;
        WorldGenLevel level = context.level();
        int done = coat(level, ChunkPos.containing(context.origin()), c, Noises.of(level.getSeed()),
                pos -> c.biomes().contains(level.getBiome(pos)));
        // True only when at least one block was changed.
        return done > 0;
    }

    /** A stable value in [0, 1) per block and salt; every block is an independent draw. */
    public static double hash(int x, int y, int z, long salt) {
        // Each coordinate is multiplied by its own constant before mixing, so swapping x and z
        // gives a different value.
        long h = mix(salt, (long) x * -7046029254386353131L ^ (long) y * -3335678366873096957L
                ^ (long) z * -4417276706812531889L);
        // The top 53 bits fill a double's mantissa, so 1.0 itself is never reached.
        return (h >>> 11) * 0x1.0p-53;
    }

    private static long mix(long a, long b) {
        long h = a * 7146057691288625177L ^ b;
        h ^= h >>> 31;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 29;
        h *= 0x94D049BB133111EBL;
        return h ^ (h >>> 32);
    }

    /** Open space the skin faces. */
    private static boolean open(BlockState s) {
        return s.isAir() || s.getFluidState().is(FluidTags.WATER);
    }

    /** Rock the skin spreads through: coatable rock, or rock a neighbouring chunk already coated. */
    private static boolean rock(BlockState s) {
        return s.is(ModR10Depths.COATABLE) || s.is(ModR10Depths.OUR_ROCK) || s.is(Blocks.OBSIDIAN);
    }

    private static int ci(int dx, int iy, int dz) {
        return (iy * W + dz) * W + dx;
    }

    /** Coats the chunk's exposed rock between the config's heights where {@code allowed} holds.
     *  Returns the number of blocks coated. */
    public static int coat(WorldGenLevel level, ChunkPos chunk, Config config, Noises noises,
                           Predicate<BlockPos> allowed) {
        long t0 = System.nanoTime();
        // The band is pulled in by M at both ends so the margin reads stay inside the world; with
        // a world floor of -64, yMin is at least -62.
        int yMin = Math.max(config.minY(), level.getMinY() + M);
        int yMax = Math.min(config.maxY(), level.getMaxY() - M - 1);
        int done = 0;
        // An empty band reads nothing but is still counted and timed.
        if (yMax >= yMin) {
            done = skin(level, chunk.getMinBlockX(), chunk.getMinBlockZ(), yMin, yMax, config.style(), noises, allowed);
        }
        CALLS.incrementAndGet();
        NANOS.addAndGet(System.nanoTime() - t0);
        return done;
    }

    private static int skin(WorldGenLevel level, int x0, int z0, int yMin, int yMax, Style style, Noises noises,
                            Predicate<BlockPos> allowed) {
        // For example, a band from 0 to 9 is 10 layers, read as 14 with the margin.
        int h = yMax - yMin + 1 + 2 * M;
        // Per cell of the box plus margin: 1 open, 2 rock, 4 lava, 0 anything else.
        byte[] kind = new byte[W * W * h];
        BlockState[] core = new BlockState[16 * 16 * (yMax - yMin + 1)];
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = 0; dx < W; dx++) {
            for (int dz = 0; dz < W; dz++) {
                for (int iy = 0; iy < h; iy++) {
                    BlockState s = level.getBlockState(pos.set(x0 + dx - M, yMin - M + iy, z0 + dz - M));
                    // The kinds are codes compared with ==, not bit flags; open is tested before
                    // rock and lava last.
                    kind[ci(dx, iy, dz)] = (byte) (open(s) ? 1 : rock(s) ? 2 : s.getFluidState().is(FluidTags.LAVA) ? 4 : 0);
                    // The core's states are kept so the placing pass need not read them again.
                    if (dx >= M && dx < W - M && dz >= M && dz < W - M && iy >= M && iy < h - M) {
                        core[((iy - M) * 16 + (dz - M)) * 16 + (dx - M)] = s;
                    }
                }
            }
        }
        // The first layer: rock with a face on open space. Worked out for the core and the
        // one-block ring round it, so the second layer can be told at the chunk's edge too.
        boolean[] first = new boolean[W * W * h];
        // Bounds stay one in from every face so touches' plus or minus one never leaves the box;
        // cells on the outer face stay false.
        for (int dx = 1; dx < W - 1; dx++) {
            for (int dz = 1; dz < W - 1; dz++) {
                for (int iy = 1; iy < h - 1; iy++) {
                    first[ci(dx, iy, dz)] = kind[ci(dx, iy, dz)] == 2 && touches(kind, dx, iy, dz, 1);
                }
            }
        }
        int done = 0;
        for (int y = yMin; y <= yMax; y++) {
            int iy = y - yMin + M;
            for (int dz = 0; dz < 16; dz++) {
                for (int dx = 0; dx < 16; dx++) {
                    BlockState state = core[((y - yMin) * 16 + dz) * 16 + dx];
                    // Only coatable rock takes the skin; what is already coated stays as it is.
                    if (!state.is(ModR10Depths.COATABLE)) continue;
                    int ix = dx + M;
                    int iz = dz + M;
                    boolean layer1 = first[ci(ix, iy, iz)];
                    // The second layer lies one step further in, behind first-layer rock.
                    boolean layer2 = !layer1 && (first[ci(ix + 1, iy, iz)] || first[ci(ix - 1, iy, iz)]
                            || first[ci(ix, iy + 1, iz)] || first[ci(ix, iy - 1, iz)]
                            || first[ci(ix, iy, iz + 1)] || first[ci(ix, iy, iz - 1)]);
                    // Touching lava wins over both layers and makes obsidian even away from open
                    // space.
                    boolean lava = touches(kind, ix, iy, iz, 4);
                    if (!layer1 && !layer2 && !lava) continue;
                    int x = x0 + dx;
                    int z = z0 + dz;
                    // The biome test is costly, so it runs only for blocks that would change.
                    if (!allowed.test(pos.set(x, y, z))) continue;
                    BlockState mat = lava ? Blocks.OBSIDIAN.defaultBlockState()
                            : material(style, noises, x, y, z, layer1 && kind[ci(ix, iy + 1, iz)] == 1);
                    // Clients are told but neighbours get no shape update, so nearby blocks and
                    // fluids are not woken.
                    level.setBlock(pos, mat, Block.UPDATE_CLIENTS);
                    done++;
                }
            }
        }
        return done;
    }

    /** Whether any face neighbour of the cell is of the given kind. */
    private static boolean touches(byte[] kind, int dx, int iy, int dz, int k) {
        return kind[ci(dx + 1, iy, dz)] == k || kind[ci(dx - 1, iy, dz)] == k
                || kind[ci(dx, iy + 1, dz)] == k || kind[ci(dx, iy - 1, dz)] == k
                || kind[ci(dx, iy, dz + 1)] == k || kind[ci(dx, iy, dz - 1)] == k;
    }

    /** The coat material of one block; {@code floor} is rock with open space right above it. */
    private static BlockState material(Style style, Noises noises, int x, int y, int z, boolean floor) {
        // The patch salt drives the per-block pick; the seam salt drives the noise, so the two do
        // not line up.
        double pick = hash(x, y, z, noises.patches());
        return switch (style) {
            case DEPTHS -> {
                // Thin seams of fossil bonebed run level through the rock, a block or two thick.
                if (CaveWorldGen.noise(x, y * 6, z, 24, noises.seams()) > 0.78F) {
                    yield ModR10Depths.FOSSIL_BONEBED.get().defaultBlockState();
                }
                if (floor) yield ModWorld.TRAVERTINE.get().defaultBlockState();
                // About a quarter iron flowstone, the rest scoria, as in the depths' halls.
                yield pick < 0.25 ? ModR10Depths.IRON_FLOWSTONE.get().defaultBlockState()
                        : ModR10Depths.SCORIA.get().defaultBlockState();
            }
            case GALLERY -> {
                // Amber bands through the cream, following the height with a slow wobble.
                boolean amber = CaveWorldGen.noise(x, y * 4, z, 16, noises.seams()) > 0.68F;
                yield amber ? ModR10Depths.IRON_FLOWSTONE.get().defaultBlockState()
                        : ModR10Depths.FLOWSTONE.get().defaultBlockState();
            }
        };
    }
}
