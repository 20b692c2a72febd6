/*
 * Builds pingo mounds during world generation. place checks the toggle that matches the config's
 * ice flag, moves the origin to the centre of its chunk, picks a radius and hands off to pingo.
 * pingo rejects wet or uneven sites, then raises a lobed dome column by column, with a collapse
 * crater, a rubble collar and radial cracks. Ice pingos also get one to three spires, built by
 * spire on the crater floor.
 */
package com.weltatix.primitivecraft.world.r10.tundra;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/** Hydraulic pingo mounds: a lens of permafrost (or packed ice) pushed up around a crater. */
public class TundraPingoFeature extends Feature<TundraPingoFeature.Config> {

    /**
     * ice selects the packed-ice variant, which has a smaller radius, a snow top, a packed-ice
     * crater floor and spires.
     */
    public record Config(boolean ice) implements FeatureConfiguration {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(Codec.BOOL.fieldOf("ice").forGetter(Config::ice)).apply(i, Config::new));
    }

    public TundraPingoFeature(Codec<Config> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<Config> c) {
        boolean ice = c.config().ice();
        // The ice variant and the plain variant are switched on and off separately.
        if (!(ice ? ModR10Tundra.PINGO_ICE : ModR10Tundra.PINGOS).getAsBoolean()) return false;
        RandomSource rng = c.random();
        // Clearing the low four bits and adding 8 centres the mound in its chunk, so x=37 becomes
        // 32+8=40.
        BlockPos at = new BlockPos((c.origin().getX() & ~15) + 8, c.origin().getY(), (c.origin().getZ() & ~15) + 8);
        // The ice variant gets a radius of 6 to 11, the plain one 8 to 14.
        int radius = ice ? 6 + rng.nextInt(6) : 8 + rng.nextInt(7);
        return pingo(c.level(), at, radius, ice, rng);
    }

    /** A broad lens-shaped mound a few blocks tall with a shallow crater. */
    public static boolean pingo(WorldGenLevel lvl, BlockPos at, int radius, boolean ice, RandomSource rng) {
        // All mound heights are measured up from this centre ground height.
        int base = TundraGen.ground(lvl, at.getX(), at.getZ());
        // A pingo never grows inside a lake or river — skip wet spots rather than bulge up under water.
        if (!lvl.getFluidState(new BlockPos(at.getX(), base + 1, at.getZ())).isEmpty()) return false;
        // Require reasonably flat, dry ground under the footprint.
        for (int k = 0; k < 8; k++) {
            // Eight directions 45° apart are sampled at 0.85 of the radius, and the site fails if
            // any sample differs from base by more than 5 or has fluid above it.
            double ang = k * Math.PI / 4;
            int d = TundraGen.ground(lvl, at.getX() + (int) (Math.cos(ang) * radius * 0.85), at.getZ() + (int) (Math.sin(ang) * radius * 0.85));
            if (Math.abs(d - base) > 5 || !lvl.getFluidState(new BlockPos(at.getX() + (int) (Math.cos(ang) * radius * 0.85), d + 1, at.getZ() + (int) (Math.sin(ang) * radius * 0.85))).isEmpty()) return false;
        }
        // Surface form: an irregular dome (randomized lobes) so no two pingos share a silhouette.
        double height = radius * (0.42 + rng.nextFloat() * 0.16);
        // lobeA and lobeB are random phases that shape the outline, and crack sets where the
        // radial fractures start.
        double lobeA = rng.nextDouble() * Math.PI * 2, lobeB = rng.nextDouble() * Math.PI * 2, crack = rng.nextDouble() * Math.PI * 2;
        int blades = 4 + rng.nextInt(3);
        int peak = base + (int) Math.round(height);
        BlockState core = Blocks.PACKED_ICE.defaultBlockState();
        BlockState perm = TundraGen.permafrost();
        BlockState dirt = Blocks.DIRT.defaultBlockState();
        BlockState top = ice ? Blocks.SNOW_BLOCK.defaultBlockState() : Blocks.GRASS_BLOCK.defaultBlockState();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // The scan covers a square of half-width ceil(1.45·radius) around the centre.
        int r = (int) Math.ceil(radius * 1.45);
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                double ang = Math.atan2(dz, dx);
                // rr is the lobed radius in this direction, between about 0.76 and 1.24 of the
                // radius, and rn is the distance from the centre divided by rr.
                double rr = radius * (1 + 0.16 * Math.sin(3 * ang + lobeA) + 0.08 * Math.sin(5 * ang + lobeB));
                double rn = Math.hypot(dx, dz) / rr;
                if (rn >= 1.3) continue;
                int x = at.getX() + dx, z = at.getZ() + dz;
                int g = TundraGen.ground(lvl, x, z);
                // dome is 1 at the centre and falls to 0 at rn=1, so rn=0.5 gives 0.75^1.4 ≈ 0.67
                // of height.
                double dome = rn < 1 ? Math.pow(1 - rn * rn, 1.4) : 0;
                // A ring of raised rubble at the pingo's foot + a few radial cracks (not one clean bulge).
                double collar = rn >= 0.85 ? Math.max(0, (1.3 - rn) / 0.45) * 0.12 * height : 0;
                // The collar adds up to 0.12·height from rn=0.85 outward, and at rn=1.0 it adds
                // (0.3/0.45)·0.12 = 0.08·height.
                int surf = base + (int) Math.round(height * dome + collar);
                // Every crater column is levelled to peak-2, so the crater floor lies two blocks
                // below the top of the dome.
                boolean cratered = rn < (ice ? 0.32 : 0.27);
                if (cratered) surf = peak - 2;                                     // shallow collapse crater

                // Radial cracks: narrow sectors running across the flanks between crater and foot.
                double strut = ((ang - crack) % (2 * Math.PI / blades) + 2 * Math.PI) % (2 * Math.PI / blades);
                // strut is the angle within one of blades equal sectors, and a crack runs where
                // that angle is within 0.11 rad after or 0.05 rad before a sector edge, between rn
                // 0.30 and 0.85.
                boolean gap = !cratered && rn > 0.30 && rn < 0.85 && (strut < 0.11 || strut > 2 * Math.PI / blades - 0.05);
                // Blocks are only added above the existing ground, so columns where the terrain
                // already reaches surf are left alone.
                if (surf <= g) continue;
                for (int y = g + 1; y <= surf; y++) {
                    BlockState s;
                    if (y == surf) {
                        if (cratered) s = ice ? core : Blocks.ICE.defaultBlockState();              // crater floor shows the dome core
                        else if (gap) s = rn < 0.60 ? perm : Blocks.COARSE_DIRT.defaultBlockState(); // radial fracture
                        else if (rn > 0.75 || !ice) s = top;
                        else if (steep(rn)) s = perm;                                                // exposed permafrost on the flanks
                        else s = top;
                    } else if (cratered || rn < 0.62 && y < surf - 2) s = core;
                    else s = y >= surf - 2 ? dirt : perm;
                    // Flag 2 sends the change to clients without neighbour updates.
                    lvl.setBlock(p.set(x, y, z), s, 2);
                }
                // Needs two blocks of fill so that the lowered crack floor still sits above the
                // original ground.
                if (gap && surf - 1 > g) { // crack the surface along the fracture line
                    lvl.setBlock(p.set(x, surf, z), Blocks.AIR.defaultBlockState(), 2);
                    lvl.setBlock(p.set(x, surf - 1, z), rn < 0.6 ? perm : Blocks.COARSE_DIRT.defaultBlockState(), 2);
                }
                // Grass buried under the new fill becomes dirt, and crater columns are skipped
                // here.
                if (!cratered && lvl.getBlockState(p.set(x, g, z)).is(Blocks.GRASS_BLOCK)) lvl.setBlock(p, dirt, 2);
            }
        }
        // Ice-shard spires rising from an ice pingo's crater.
        if (ice) {
            // The spires stand within 0.2·radius of the centre, on the crater floor at peak-2.
            int spires = 1 + rng.nextInt(3);
            for (int i = 0; i < spires; i++) {
                double sa = rng.nextDouble() * Math.PI * 2, sr = rng.nextDouble() * radius * 0.2;
                int sx = at.getX() + (int) Math.round(Math.cos(sa) * sr), sz = at.getZ() + (int) Math.round(Math.sin(sa) * sr);
                // One spire in six is tall, at 16 to 29 blocks, and the rest are 6 to 14 blocks.
                int h = rng.nextInt(6) == 0 ? 16 + rng.nextInt(14) : 6 + rng.nextInt(9);   // some spires tower 16-29 blocks
                // Tall spires get a base width of 1.2 to 2.8, the others 1.2 to 2.1.
                spire(lvl, new BlockPos(sx, peak - 2, sz), h, 1.2 + rng.nextFloat() * (h > 15 ? 1.6 : 0.9), rng);
            }
        }
        return true;
    }

    /**
     * This band uncovers permafrost on the ice variant's upper flanks, and outside it the top is
     * snow again until rn passes 0.75.
     */
    private static boolean steep(double rn) { return rn > 0.50 && rn < 0.75; }

    /** A tapering, slightly leaning ice spire of packed ice, with a blue-ice core in tall ones. */
    static void spire(WorldGenLevel lvl, BlockPos base, int h, double w, RandomSource rng) {
        // lean and strafe move the spire's axis by up to ±0.125 blocks for each layer of height.
        double lean = (rng.nextDouble() - 0.5) * 0.25;
        double strafe = (rng.nextDouble() - 0.5) * 0.25;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int r = (int) Math.ceil(w) + 1;
        for (int y = 0; y < h; y++) {
            // The radius shrinks linearly from w+0.35 at the base toward 0.35 at the top.
            double rr = w * (1 - (double) y / h) + 0.35;
            double cx = base.getX() + 0.5 + lean * y, cz = base.getZ() + 0.5 + strafe * y;
            for (int dx = -r - 4; dx <= r + 4; dx++) {
                for (int dz = -r - 4; dz <= r + 4; dz++) {
                    int x = (int) Math.floor(cx) + dx, z = (int) Math.floor(cz) + dz;
                    double d = Math.hypot(x + 0.5 - cx, z + 0.5 - cz);
                    if (d > rr) continue;
                    p.set(x, base.getY() + y, z);
                    BlockState cur = lvl.getBlockState(p);
                    // Only air, replaceable blocks and existing ice are overwritten, so terrain
                    // the spire passes through stays.
                    if (cur.isAir() || cur.canBeReplaced() || cur.is(Blocks.PACKED_ICE) || cur.is(Blocks.ICE)) {
                        // Spires taller than 15 get a blue-ice core within 0.6 of the axis in
                        // their lower 60%.
                        BlockState s = h > 15 && d < 0.6 && y < h * 0.6 ? Blocks.BLUE_ICE.defaultBlockState() : Blocks.PACKED_ICE.defaultBlockState();
                        lvl.setBlock(p, s, 2);
                    }
                }
            }
        }
    }
}
