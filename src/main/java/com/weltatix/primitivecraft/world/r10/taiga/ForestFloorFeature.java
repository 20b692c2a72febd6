package com.weltatix.primitivecraft.world.r10.taiga;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

/**
 * Painted forest floor: makes taiga ground read as a forest floor instead of plain grass.
 *
 * <p>Runs over the whole 16x16 chunk column containing the origin. A column is painted
 * only when its surface block is grass, dirt or coarse dirt, the block above is empty and
 * the biome there has a rule. Layers are evaluated in list order; the first layer whose
 * seeded SimplexNoise value falls within its bounds is painted and the rest are skipped.
 * The noise fields depend only on the level seed and the position, so the result does not
 * depend on generation order.
 */
public class ForestFloorFeature extends Feature<ForestFloorFeature.Config> {

    /** One painted layer: {@code state} goes down where the {@code noise} field lands within [{@code min}, {@code max}]. noise: 0 = small 5-block patches, 1 and 3 = broad 14-block stands, 2 = long 40-block stripes; inclusive bounds. */
    public record Layer(BlockState state, int noise, float min, float max) {

        public static final Codec<Layer> CODEC = RecordCodecBuilder.create(i -> i.group(
                BlockState.CODEC.fieldOf("state").forGetter(Layer::state),
                Codec.intRange(0, 3).fieldOf("noise").forGetter(Layer::noise),
                Codec.floatRange(0F, 1F).fieldOf("min").forGetter(Layer::min),
                Codec.floatRange(0F, 1F).fieldOf("max").forGetter(Layer::max)
        ).apply(i, Layer::new));
    }

    /** Layers painted onto one biome's floor. */
    public record Rule(HolderSet<Biome> biomes, List<Layer> layers) {

        public static final Codec<Rule> CODEC = RecordCodecBuilder.create(i -> i.group(
                Biome.LIST_CODEC.fieldOf("biomes").forGetter(Rule::biomes),
                Layer.CODEC.listOf().fieldOf("layers").forGetter(Rule::layers)
        ).apply(i, Rule::new));
    }

    public record Config(List<Rule> rules) implements FeatureConfiguration {

        public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
                Rule.CODEC.listOf().fieldOf("rules").forGetter(Config::rules)
        ).apply(i, Config::new));

        /** The first rule listing this biome, or null if none does. */
        Rule ruleOf(Holder<Biome> biome) {
            // Rules are searched in list order, so a biome listed in two rules only ever gets the
            // first.
            for (Rule rule : rules) {
                if (rule.biomes().contains(biome)) {
                    return rule;
                }
            }
            return null;
        }
    }

    /** Four seeded simplex fields, cached per level seed. */
    private record Noises(SimplexNoise[] noises){

        static Noises of(long seed) {
            // All four fields draw from one generator in order, so adding, removing or reordering
            // a SimplexNoise here shifts every later field for existing seeds.
            RandomSource rng = RandomSource.create(seed ^ 0x7A16A5L); // arbitrary domain-separation salt
            return new Noises(new SimplexNoise[] {
                    new SimplexNoise(rng), new SimplexNoise(rng), new SimplexNoise(rng), new SimplexNoise(rng)
            });
        }

        /** Values in [0,1]; the per-noise periods (5/14/40 blocks) set the patch sizes of the layers. */
        double get(int which, int x, int z) {
            // Noise 1 and 3 share the 14-block period but come from different generator draws, so
            // their patches do not line up.
            double scale = which == 0 ? 5.0D : which == 2 ? 40.0D : 14.0D;
            // SimplexNoise returns roughly [-1, 1]; this maps it to about [0, 1] to match the
            // Layer bounds. Example: a raw value of -0.4 gives 0.3.
            return 0.5D + 0.5D * noises[which].getValue(x / scale, z / scale);
        }
    }

    private static final Map<Long, Noises> NOISES = new ConcurrentHashMap<>();

    public ForestFloorFeature(Codec<Config> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<Config> context) {
        WorldGenLevel level = context.level();
        // Keyed by seed rather than by level, so every level sharing a seed reuses the same four
        // fields and paints identical patterns.
        Noises n = NOISES.computeIfAbsent(level.getSeed(), Noises::of);
        // The cache grows by one entry per distinct seed; past 8 entries every seed but the
        // current one is dropped, so switching worlds in one session cannot grow it without bound.
        if (NOISES.size() > 8) {
            NOISES.keySet().removeIf(k -> k != level.getSeed());
        }

        // During chunk generation only the _WG heightmaps are available.
        Heightmap.Types floorMap = level instanceof WorldGenRegion
                ? Heightmap.Types.OCEAN_FLOOR_WG : Heightmap.Types.OCEAN_FLOOR;
        Heightmap.Types surfaceMap = level instanceof WorldGenRegion
                ? Heightmap.Types.WORLD_SURFACE_WG : Heightmap.Types.WORLD_SURFACE;

        // Clearing the low four bits rounds toward negative infinity, so origin x = -3 gives chunk
        // start -16, not 0.
        int chunkX = context.origin().getX() & ~15;
        int chunkZ = context.origin().getZ() & ~15;
        // Holders are compared by identity, which is enough because each biome has a single holder
        // per level; a null result is cached too, so unmatched biomes are not searched again.
        Map<Holder<Biome>, Rule> ruleByBiome = new IdentityHashMap<>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        boolean placed = false;
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int x = chunkX + dx;
                int z = chunkZ + dz;
                // Heightmaps return the first free Y above the column, so one below is the top
                // block itself.
                int floorY = level.getHeight(floorMap, x, z) - 1;
                // Columns within four blocks of the world bottom are never painted.
                if (floorY <= level.getMinY() + 4) {
                    continue; // too close to the bottom of the world
                }
                // Both heightmaps store the first free Y, hence the -1; the column is skipped
                // unless the topmost block is also the solid floor, which rules out water and
                // anything else on top.
                if (level.getHeight(surfaceMap, x, z) - 1 != floorY) {
                    continue; // not exposed surface (water column, lake floor, cave mouth)
                }
                Rule rule = ruleByBiome.computeIfAbsent(
                        level.getBiome(pos.set(x, floorY, z)), context.config()::ruleOf);
                if (rule == null) {
                    continue;
                }
                // The biome is sampled at the floor block, so a column is painted by the rule of
                // the biome at its surface, not at the origin.
                BlockState base = level.getBlockState(pos.set(x, floorY, z));
                if ((!base.is(Blocks.GRASS_BLOCK) && !base.is(Blocks.DIRT) && !base.is(Blocks.COARSE_DIRT))
                        || !level.isEmptyBlock(pos.set(x, floorY + 1, z))) {
                    continue;
                }
                // Order matters: an earlier layer whose range overlaps a later one hides it, so
                // put narrow or rare layers before broad ones.
                for (Layer layer : rule.layers()) {
                    double v = n.get(layer.noise(), x, z);
                    if (v >= layer.min() && v <= layer.max()) {
                        // Flag 2 sends the change to clients without updating neighbors, so
                        // painting a block does not trigger block updates on the surrounding
                        // ground.
                        level.setBlock(pos.set(x, floorY, z), layer.state(), 2);
                        placed = true;
                        break; // the first matching layer wins
                    }
                }
            }
        }
        return placed;
    }
}
