package com.weltatix.primitivecraft.world.r10.tundra;

import com.weltatix.primitivecraft.registry.ModWorld;
import com.mojang.serialization.Codec;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

/**
 * Lays wind-shaped snow cover over snow-styled biomes, one chunk at a time: drifts collect
 * in hollows and lees, while exposed rises and bare ground are scoured clear.
 */
public class TundraSnowFeature extends Feature<TundraGen.Styles> {

    /** How far above the ring mean a spot must stand to be scoured bare. */
    static final double EXPOSED_RING = 1.2;

    /** How far above the upwind mean a spot must stand to be scoured bare. */
    static final double EXPOSED_UPWIND = 1.6;

    public TundraSnowFeature(Codec<TundraGen.Styles> codec) {
        super(codec);
    }

    /** Mean terrain height of the three blocks upwind (west) of (x, z). */
    static double upwind(WorldGenLevel level, int x, int z) {
        // Integer sum divided by 3.0 keeps the fractional mean; west is the fixed upwind side.
        return (TundraGen.ground(level, x - 1, z)
                + TundraGen.ground(level, x - 2, z)
                + TundraGen.ground(level, x - 3, z)) / 3.0;
    }

    /** Mean terrain height in a ring around (x, z). */
    static double ring(WorldGenLevel level, int x, int z) {
        // Four samples at distance 3 along the axes; diagonals are not sampled.
        return (TundraGen.ground(level, x + 3, z)
                + TundraGen.ground(level, x - 3, z)
                + TundraGen.ground(level, x, z + 3)
                + TundraGen.ground(level, x, z - 3)) / 4.0;
    }

    /** A spot is scoured when it stands clearly above its ring or its upwind ground. */
    static boolean scoured(WorldGenLevel level, TundraGen.Noises noises, int x, int z, int ground) {
        return ground - ring(level, x, z) >= EXPOSED_RING
                || ground - upwind(level, x, z) >= EXPOSED_UPWIND;
    }

    /** Whether a surface block is wind-scoured bare ground regardless of height. */
    static boolean bare(BlockState s) {
        return s.is(Blocks.GRAVEL)
                || s.is(Blocks.COARSE_DIRT)
                || s.is(ModR10Tundra.LICHEN_TURF.get())
                || s.is(Blocks.PACKED_ICE)
                || s.is(ModWorld.PERMAFROST.get());
    }

    @Override
    public boolean place(FeaturePlaceContext<TundraGen.Styles> context) {
        if (!ModR10Tundra.SNOW.getAsBoolean()) return false;
        var level = context.level();
        var noises = TundraGen.noises(level.getSeed());
        // Works on the whole 16x16 chunk containing the origin regardless of where in it the
        // origin falls.
        int x0 = context.origin().getX() & ~15;
        int z0 = context.origin().getZ() & ~15;
        // Caches the style per biome holder by identity, so styleOf runs once per distinct biome
        // in the chunk.
        var styles = new IdentityHashMap<Holder<Biome>, TundraGen.Style>();
        var p = new BlockPos.MutableBlockPos();
        var below = new BlockPos.MutableBlockPos();
        boolean changed = false;
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int x = x0 + dx, z = z0 + dz;
                int g = TundraGen.ground(level, x, z);
                if (g <= level.getMinY() + 8) continue;                      // void guard
                p.set(x, g + 1, z);
                Holder<Biome> biome = level.getBiome(p);
                // computeIfAbsent does not store a null result, so biomes without a style are
                // looked up again each column.
                TundraGen.Style style = styles.computeIfAbsent(biome, ((TundraGen.Styles) context.config())::styleOf);
                if (style == null) continue;                                  // biome without a snow style
                BlockState above = level.getBlockState(p);
                if (!above.isAir() && !above.is(Blocks.SNOW)) continue;       // something else already occupies the spot
                if (!level.getFluidState(p).isEmpty()) continue;              // no snow on fluids

                below.set(x, g, z);
                BlockState ground = level.getBlockState(below);
                // Existing snow is read so the spot is rewritten only when the computed depth
                // differs.
                int existing = above.is(Blocks.SNOW) ? above.getValue(SnowLayerBlock.LAYERS) : 0;
                double ring = ring(level, x, z);
                double upwindH = upwind(level, x, z);
                double hollow = ring - g;
                double lee = upwindH - g;
                // Same test as scoured(), computed inline to reuse the ring and upwind means
                // needed for hollow and lee.
                boolean exposed = g - ring >= EXPOSED_RING || g - upwindH >= EXPOSED_UPWIND;
                int layers;
                if (style == TundraGen.Style.LICHEN) {
                    if (hollow < 1.2 && lee < 1.5) {
                        // Outside hollows and lees lichen keeps whatever snow it has, unless exposed.
                        if (!exposed) continue;
                        layers = 0;
                    } else {
                        // Lichen drift depth is capped at 5 layers. Example: hollow 2, lee 1 gives
                        // 1 + 1.6 + 0.6 = 3.2, so 3 layers.
                        layers = (int) Math.round(Math.min(5,
                                1 + Math.max(0, hollow) * 0.8 + Math.max(0, lee) * 0.6));
                    }
                } else if (exposed || bare(ground)) {
                    layers = 0;                                               // wind-scoured or bare ground
                } else {
                    // Ordinary cover: terrain-following everywhere, with drift bulking into hollows.
                    double sastrugi = noises.sastrugi(x, z);
                    // Sastrugi noise adds 0..2 base layers: above 0.78 gives 3, above 0.56 gives
                    // 2, otherwise 1.
                    int base = 1 + (sastrugi > 0.78 ? 2 : sastrugi > 0.56 ? 1 : 0);
                    int extra = (int) Math.round(Math.max(0, lee) * 1.5 + Math.max(0, hollow));
                    // Capped at 11 layers: a full block plus at most 3 layers on top.
                    layers = Math.min(base + extra, 11);
                }
                if (layers == existing) continue;
                if (layers == 0) {
                    level.setBlock(p, Blocks.AIR.defaultBlockState(), 2);
                    if (ground.hasProperty(BlockStateProperties.SNOWY)) {
                        // Ground no longer lies under snow.
                        level.setBlock(below, ground.setValue(BlockStateProperties.SNOWY, false), 2);
                    }
                    changed = true;
                } else if (Blocks.SNOW.defaultBlockState().canSurvive(level, p)) {
                    // Eight or more layers become a snow block with the rest layered on top;
                    // a deep drift occasionally becomes a powder snow pocket instead.
                    if (layers >= 8) {
                        // Powder snow needs at least 10 layers and a seeded hash hitting 1 in 6,
                        // so the same column always chooses the same.
                        boolean powder = layers >= 10 && Math.floorMod(TundraGen.hash(x, z, noises.seed() + 3), 6) == 0;
                        level.setBlock(p, powder
                                        ? Blocks.POWDER_SNOW.defaultBlockState()
                                        : Blocks.SNOW_BLOCK.defaultBlockState(),
                                2);
                        // Powder snow never gets layers on top; the leftover depth above 8 is
                        // dropped.
                        if (layers > 8 && !powder) {
                            // p.move shifts the shared cursor up by one; p is reset by set() on
                            // the next column.
                            level.setBlock(p.move(0, 1, 0), Blocks.SNOW.defaultBlockState()
                                    .setValue(SnowLayerBlock.LAYERS, layers - 8), 2);
                        }
                    } else {
                        level.setBlock(p, Blocks.SNOW.defaultBlockState().setValue(SnowLayerBlock.LAYERS, layers), 2);
                    }
                    if (ground.hasProperty(BlockStateProperties.SNOWY)) {
                        // Ground under snow shows as snowy.
                        level.setBlock(below, ground.setValue(BlockStateProperties.SNOWY, true), 2);
                    }
                    changed = true;
                }
            }
        }
        return changed;
    }
}
