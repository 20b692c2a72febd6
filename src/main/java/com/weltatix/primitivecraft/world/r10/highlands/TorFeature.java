package com.weltatix.primitivecraft.world.r10.highlands;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/**
 * Tor: a stack of rock tiers that shrinks toward the top, built on a footprint
 * filled down to the ground, with loose clitter scattered around the foot.
 *
 * Plain variant: moss carpet on some of the rocks around the base.
 * Frosted variant: west faces mostly rimed stone, the odd tuff block, and
 * part of the clitter replaced by gravel patches.
 */
public class TorFeature extends Feature<TorFeature.Config> {

    public record Config(boolean frost) implements FeatureConfiguration {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.BOOL.optionalFieldOf("frost", false).forGetter(Config::frost)
        ).apply(i, Config::new));
    }

    public TorFeature(Codec<Config> codec) {
        super(codec);
    }

    private static boolean open(BlockState s) {
        return s.isAir() || s.is(Blocks.SNOW) || s.canBeReplaced();
    }

    private static boolean footing(BlockState s) {
        return HighlandsGen.rock(s) || HighlandsGen.soil(s) || s.is(Blocks.SNOW_BLOCK)
                || s.is(ModR10Highlands.RIMED_STONE.get());
    }

    @Override
    public boolean place(FeaturePlaceContext<Config> context) {
        if (!ModR10Highlands.TORS.getAsBoolean()) return false;
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        boolean frost = context.config().frost();
        BlockPos origin = context.origin();
        int ox0 = origin.getX(), oz0 = origin.getZ();
        int g = HighlandsGen.ground(level, ox0, oz0);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();

        // needs solid footing on fairly level ground
        if (!footing(level.getBlockState(p.set(ox0, g, oz0)))) return false;
        if (HighlandsGen.slope(level, ox0, oz0, g) > 3) return false;

        // The tier loop also stops once the footprint is under 2 on either side, but shrinking
        // never takes it below 2, so all tiers are built.
        int tiers = 3 + random.nextInt(2);       // 3-4 tiers
        int len0 = 5 + random.nextInt(3);   // 5-7 along x
        int wid0 = 4 + random.nextInt(3);   // 4-6 along z
        // Integer division centres the footprint on the origin, a block west/north for even sizes:
        // len0 7 gives -3..3, len0 6 gives -3..2.
        int lenOff = -len0 / 2;
        int widOff = -wid0 / 2;
        int y = g + 1;

        // fill the footprint down to the local ground so the base doesn't overhang
        for (int dx = 0; dx < len0; dx++) {
            for (int dz = 0; dz < wid0; dz++) {
                int cx = ox0 + lenOff + dx, cz = oz0 + widOff + dz;
                int ground = HighlandsGen.ground(level, cx, cz);
                // The fill covers only layers below g + 1. Columns whose ground is at or above g
                // get nothing, and lower columns are raised to g.
                for (int fy = ground + 1; fy < y; fy++) {
                    if (open(level.getBlockState(p.set(cx, fy, cz))))
                        level.setBlock(p, rock(random, frost, dx == 0, fy), Block.UPDATE_CLIENTS);
                }
            }
        }

        int topY = y;
        for (int t = 0; t < tiers && len0 >= 2 && wid0 >= 2; t++) {
            int height = 2 + random.nextInt(2);  // 2-3 tall
            for (int h = 0; h < height; h++) {
                for (int dx = 0; dx < len0; dx++) {
                    for (int dz = 0; dz < wid0; dz++) {
                        boolean corner = (dx == 0 || dx == len0 - 1) && (dz == 0 || dz == wid0 - 1);
                        // corners are always cut on the top layer of a tier, mostly cut below it
                        if (corner && (h == height - 1 || random.nextFloat() < 0.7f)) continue;
                        p.set(ox0 + lenOff + dx, y, oz0 + widOff + dz);
                        if (open(level.getBlockState(p)))
                            level.setBlock(p, rock(random, frost, dx == 0, y), Block.UPDATE_CLIENTS);
                    }
                }
                topY = y;
                y++;
            }
            // shrink the next tier and shift it randomly within the current one
            int nextLen = Math.max(2, len0 - 1 - random.nextInt(2));
            int nextWid = Math.max(2, wid0 - random.nextInt(2));
            // The offset stays within the previous tier, so each tier sits entirely on the one
            // below. Example: 7 to 5 adds 0, 1 or 2.
            lenOff += random.nextInt(len0 - nextLen + 1);
            widOff += random.nextInt(wid0 - nextWid + 1);
            len0 = nextLen;
            wid0 = nextWid;
        }

        // plain tors: moss carpet on some raised rocks near the base
        if (!frost) {
            for (int i = 0; i < 6; i++) {
                int mx = ox0 + random.nextInt(7) - 3, mz = oz0 + random.nextInt(7) - 3;
                int mg = HighlandsGen.ground(level, mx, mz);
                // Moss goes only on columns whose ground is above the tor's base height g and
                // which have air just above.
                if (mg <= g || !level.getBlockState(p.set(mx, mg + 1, mz)).isAir()) continue;
                if (HighlandsGen.rock(level.getBlockState(p.set(mx, mg, mz))))
                    level.setBlock(p.set(mx, mg + 1, mz), Blocks.MOSS_CARPET.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }

        // clitter: small stone/andesite blocks scattered in a ring around the tor;
        // frosted tors turn about half of them into gravel patches instead
        int clitter = 6 + random.nextInt(9);
        for (int i = 0; i < clitter; i++) {
            double ang = random.nextDouble() * Math.PI * 2;
            // Rubble lands between 3.5 and 9.5 blocks from the origin, so it mostly lies outside
            // the base, which reaches at most 4 from the centre.
            double dist = 3.5 + random.nextDouble() * 6.0;
            int jx = ox0 + (int) Math.round(Math.cos(ang) * dist);
            int jz = oz0 + (int) Math.round(Math.sin(ang) * dist);
            int ground = HighlandsGen.ground(level, jx, jz);
            // Spots more than 6 blocks above or below the base are skipped, so rubble stays on
            // nearby ground.
            if (Math.abs(ground - g) > 6 || !footing(level.getBlockState(p.set(jx, ground, jz)))) continue;
            if (frost && random.nextFloat() < 0.5f) {
                // Gravel replaces the footing block itself: p still points at the ground block
                // read just above.
                level.setBlock(p, Blocks.GRAVEL.defaultBlockState(), Block.UPDATE_CLIENTS);
            } else {
                int size = random.nextFloat() < 0.3f ? 2 : 1;
                for (int ax = 0; ax < size; ax++) {
                    for (int az = 0; az < size; az++) {
                        BlockPos.MutableBlockPos q = new BlockPos.MutableBlockPos(jx + ax, ground + 1, jz + az);
                        // The 2x2 pile can spread onto neighbouring columns that sit at a
                        // different height, so each cell checks its own support below.
                        if (!open(level.getBlockState(q)) || level.getBlockState(q.below()).isAir()) continue;
                        BlockState rubble = random.nextFloat() < 0.3f
                                ? Blocks.ANDESITE.defaultBlockState() : Blocks.STONE.defaultBlockState();
                        level.setBlock(q, rubble, Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
        // topY starts at y, which is g + 1, so this is true whenever the tier loop runs.
        return topY > g;
    }

    // stone with an andesite band every 5th layer; the frosted variant mostly
    // uses rimed stone on west faces and mixes in the odd tuff block
    private BlockState rock(RandomSource random, boolean frost, boolean west, int y) {
        if (frost && west && random.nextFloat() < 0.75f)
            return ModR10Highlands.RIMED_STONE.get().defaultBlockState();
        if (frost && random.nextFloat() < 0.18f)
            return Blocks.TUFF.defaultBlockState();
        // floorMod keeps the andesite band every fifth layer even at negative heights, where %
        // would give negative remainders.
        return Math.floorMod(y, 5) == 0 ? Blocks.ANDESITE.defaultBlockState() : Blocks.STONE.defaultBlockState();
    }
}
