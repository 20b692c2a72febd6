package com.weltatix.primitivecraft.world.r12u.strata;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.world.IceAgeBiomeSource;
import com.mojang.serialization.Codec;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.QuartPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

import org.jspecify.annotations.Nullable;

/**
 * The cave geometry of a dimension: three layers (Root Hollows, Den Warrens, Ancestral Depths)
 * split by two drifting boundaries.
 *
 * <p><b>Legacy</b> worlds (bottom above -128) have one continuous band with no seals.
 *
 * <p><b>Deep</b> worlds (bottom at or below -128, {@link #DEEP_BOTTOM}) separate the layers with
 * solid seals of rock; only the {@linkplain StrataOpenings openings} cross them.
 */
public final class Strata {
    /** Salt of the upper (warrens) boundary's drift. */
    public static final long WARRENS_SALT = 54253L;
    /** Salt of the lower (depths) boundary's drift. */
    public static final long DEPTHS_SALT = 24301L;

    /** The deep dimension's world bottom. */
    public static final int DEEP_BOTTOM = -192;

    /**
     * Deep layer tops in blocks: the warrens start below Y -8 and the depths below Y -72, each
     * boundary drifting up to DEEP_BLEND blocks either way.
     */
    public static final int DEEP_WARRENS_TOP = -8;
    public static final int DEEP_DEPTHS_TOP = -72;
    public static final int DEEP_BLEND = 6;
    /**
     * Lattice spacing of the drift noise in quarts, so 8 quarts are 32 blocks.
     */
    public static final int DEEP_CELL = 8;
    /**
     * Each seal is 13 blocks of solid rock (6 either side of its centre), ramps open over 5 more
     * blocks, and sits 2 blocks above its boundary.
     */
    public static final Seal DEEP_SEAL = new Seal(6, 5, 2);

    private final int bottom;
    private final int top;
    private final int warrensTop;
    private final int depthsTop;
    private final int blend;
    private final int cell;
    /**
     * Null marks a legacy world; every seal query then answers open or absent.
     */
    private final @Nullable Seal seal;

    /** A seal's shape: half its thickness, the ramp beyond it, and its offset from the boundary. */
    public record Seal(int half, int ramp, int offset) {}

    public Strata(int bottom, int top, int warrensTop, int depthsTop, int blend, int cell,
                  @Nullable Seal seal) {
        this.bottom = bottom;
        this.top = top;
        this.warrensTop = warrensTop;
        this.depthsTop = depthsTop;
        this.blend = blend;
        this.cell = cell;
        this.seal = seal;
    }

    /** The legacy model: one continuous band, no seals. */
    public static Strata legacy(int minY, int maxY) {
        // Legacy boundaries sit at Y 0 and Y -32, drift 8 blocks on 4-quart (16-block) cells, with
        // no seal.
        return new Strata(minY, maxY, 0, -32, 8, 4, null);
    }

    /** The deep model: the three layers separated by seals. */
    public static Strata deep(int minY, int maxY) {
        return new Strata(minY, maxY, DEEP_WARRENS_TOP, DEEP_DEPTHS_TOP, DEEP_BLEND, DEEP_CELL, DEEP_SEAL);
    }

    /** Legacy anywhere above -128, deep at and below. */
    public static Strata forBottom(int minY, int maxY) {
        // The -128 cut means a bottom of exactly -128 counts as deep, so it gets the deep heights
        // even though DEEP_BOTTOM is -192.
        return minY <= -128 ? deep(minY, maxY) : legacy(minY, maxY);
    }

    /** Reads the geometry a generator carries; without a layered Ice Age biome source, goes by the world bottom. */
    public static Strata of(ChunkGenerator generator, LevelHeightAccessor level) {
        // A layered Ice Age source supplies its own geometry; any other source falls back to
        // choosing by world bottom.
        if (generator.getBiomeSource() instanceof IceAgeBiomeSource source && source.layers().isPresent()) {
            return source.strata(level.getMinY(), level.getMaxY());
        }
        return forBottom(level.getMinY(), level.getMaxY());
    }

    public static Strata of(WorldGenLevel level) {
        return of(level.getLevel().getChunkSource().getGenerator(), level);
    }

    public static Strata ofLevel(Level level) {
        // Client levels have no generator to ask, so they always use the bottom-based choice.
        return level instanceof ServerLevel server
                ? of(server.getChunkSource().getGenerator(), server)
                : forBottom(level.getMinY(), level.getMaxY());
    }

    public static final ResourceKey<NormalNoise.NoiseParameters> OPENINGS_NOISE = ResourceKey.create(Registries.NOISE,
            PrimitiveCraft.id("strata/openings"));
    /** One openings field per random state, dropped with it. */
    private static final Map<RandomState, StrataOpenings> OPENINGS = Collections.synchronizedMap(new WeakHashMap<>());

    /** The openings through the seals, or null where the world has no seals. */
    public static @Nullable StrataOpenings openings(WorldGenLevel level) {
        Strata strata = of(level);
        return strata.sealed() ? strata.openings(level.getLevel().getChunkSource().randomState()) : null;
    }

    /** The openings through the seals, or null where the world has no seals. */
    public static @Nullable StrataOpenings openings(ServerLevel level) {
        Strata strata = ofLevel(level);
        return strata.sealed() ? strata.openings(level.getChunkSource().randomState()) : null;
    }

    /**
     * The cache is keyed by RandomState alone, so the first Strata to ask for a given state fixes
     * which seal heights that field uses.
     */
    public StrataOpenings openings(RandomState random) {
        // Locking the map itself makes check and insert atomic, so two threads never build two
        // fields for one state.
        synchronized (OPENINGS) {
            StrataOpenings openings = OPENINGS.get(random);
            if (openings == null) {
                NormalNoise noise = random.getOrCreateNoise(OPENINGS_NOISE);
                // The noise is sampled on the y = 0 plane, so the openings form a 2D field over x
                // and z.
                openings = new StrataOpenings((x, z) -> noise.getValue(x, 0.0, z), new StrataOpenings.Seals() {
                    @Override
                    public double middle(int seal, double x, double z) {
                        // Seal index 1 is the lower (depths) seal; any other index is read as the
                        // upper one.
                        return sealCentre(seal == 1, x, z);
                    }

                    @Override
                    public double half() {
                        return Strata.this.seal == null ? 0.0 : Strata.this.seal.half();
                    }
                });
                OPENINGS.put(random, openings);
            }
            return openings;
        }
    }

    public int bottom() {
        return bottom;
    }

    public int top() {
        return top;
    }

    public int warrensTop() {
        return warrensTop;
    }

    public int depthsTop() {
        return depthsTop;
    }

    public int blend() {
        return blend;
    }

    public int cell() {
        return cell;
    }

    public @Nullable Seal seal() {
        return seal;
    }

    public boolean sealed() {
        return seal != null;
    }

    /** The lowest Y a layer can reach. */
    public int minY(Layer layer) {
        return switch (layer) {
            case ROOT_HOLLOWS -> warrensTop - blend;
            case DEN_WARRENS -> depthsTop - blend;
            case ANCESTRAL_DEPTHS -> bottom;
        };
    }

    /** The highest Y a layer can reach. Sealed worlds extend the lower layers' tops by three blocks. */
    public int maxY(Layer layer) {
        // The three extra blocks apply only to sealed worlds, letting the lower layers reach a
        // little above their boundary's blend band.
        int reach = sealed() ? 3 : 0;
        return switch (layer) {
            case ROOT_HOLLOWS -> top;
            case DEN_WARRENS -> warrensTop + blend + reach;
            case ANCESTRAL_DEPTHS -> depthsTop + blend + reach;
        };
    }

    /** A layer boundary's height at the quart column (quartX, quartZ). */
    public int boundary(boolean bottomBoundary, int quartX, int quartZ) {
        // The drift is scaled by blend and rounded to whole blocks, so a boundary stays within
        // blend blocks of its nominal top.
        return bottomBoundary
                ? depthsTop + Math.round(blend * wobble(quartX, quartZ, DEPTHS_SALT, cell))
                : warrensTop + Math.round(blend * wobble(quartX, quartZ, WARRENS_SALT, cell));
    }

    /** Which layer is (x, y, z)? */
    public Layer layerAt(int x, int y, int z) {
        int qx = QuartPos.fromBlock(x);
        int qz = QuartPos.fromBlock(z);
        // Snapping y to the bottom of its 4-block quart cell matches the resolution at which the
        // density decides layers; y -5 becomes -8.
        int qy = QuartPos.toBlock(QuartPos.fromBlock(y)); // to the quart cell: the density's boundary
        if (qy < boundary(true, qx, qz)) {
            return Layer.ANCESTRAL_DEPTHS;
        }
        return qy < boundary(false, qx, qz) ? Layer.DEN_WARRENS : Layer.ROOT_HOLLOWS;
    }

    /** The centre height of a seal at block column (x, z); the drift is sampled in quart coordinates. */
    public double sealCentre(boolean bottomBoundary, double x, double z) {
        Seal s = seal;
        double depth = bottomBoundary ? depthsTop : warrensTop;
        // Block coordinates are divided by 4 to reach the quart lattice the drift uses; unlike
        // boundary, the result is left unrounded.
        return depth + blend * wobbleAt(x / 4.0, z / 4.0,
                bottomBoundary ? DEPTHS_SALT : WARRENS_SALT, cell)
                + (s == null ? 0 : s.offset());
    }

    /** Whether block (x, y, z) lies inside either seal. */
    public boolean inSeal(int x, int y, int z) {
        Seal s = seal;
        if (s == null) {
            return false;
        }
        return Math.abs(y - sealCentre(false, x, z)) <= s.half()
                || Math.abs(y - sealCentre(true, x, z)) <= s.half();
    }

    /**
     * How open block (x, y, z) is, 0..1: 1 in the open, 0 inside a seal's rock, ramping over the
     * seal's {@link Seal#ramp() ramp} in between. Worlds without seals are open everywhere.
     */
    public double open(int x, int y, int z) {
        Seal s = seal;
        if (s == null) {
            return 1;
        }
        double dist = Math.min(Math.abs(y - sealCentre(false, x, z)),
                Math.abs(y - sealCentre(true, x, z)));
        // Worked example for the deep seal: distance 6 or less gives 0, distance 8.5 gives 0.5,
        // and 11 or more gives 1.
        return Math.clamp((dist - s.half()) / s.ramp(), 0, 1);
    }

    /** The boundary drift at a quart column, see {@link StrataNoise#wobble}. */
    public static float wobble(int quartX, int quartZ, long salt, int cell) {
        return StrataNoise.wobble(quartX, quartZ, salt, cell);
    }

    /** Continuous-coordinate {@link #wobble}. */
    public static double wobbleAt(double quartX, double quartZ, long salt, int cell) {
        return StrataNoise.wobbleAt(quartX, quartZ, salt, cell);
    }

    @Override
    public String toString() {
        // The cell is multiplied by 4 to print it in blocks.
        return String.format(
                "Strata[bottom %d, layer 2 below %d, layer 3 below %d, +-%d on %d-block cells, %s]",
                bottom, warrensTop, depthsTop, blend, cell * 4,
                seal == null ? "no seals" : "seals " + seal);
    }

    /** A layer of the cave model. */
    public enum Layer implements StringRepresentable {
        ROOT_HOLLOWS,
        DEN_WARRENS,
        ANCESTRAL_DEPTHS;

        public static final Codec<Layer> CODEC = StringRepresentable.fromEnum(Layer::values);

        @Override
        public String getSerializedName() {
            // Serialized names are lower-case constant names, such as den_warrens, and the codec
            // depends on them.
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
