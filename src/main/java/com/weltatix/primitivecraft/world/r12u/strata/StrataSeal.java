package com.weltatix.primitivecraft.world.r12u.strata;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.DensityFunction;

/**
 * Holds solid stone in a band of {@code half} blocks around each seal's wobbling middle, blends
 * from that stone to the argument over {@code ramp} blocks, and leaves the argument alone further
 * away. With a noise holder, openings are additionally cut through the bands.
 */
public final class StrataSeal implements DensityFunction {

    /** One seal: where its middle sits and how far it wanders across the run. */
    public record Seal(double base, double blend, int cell, long salt) {
        public static final Codec<Seal> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.DOUBLE.fieldOf("base").forGetter(Seal::base),
            Codec.DOUBLE.fieldOf("blend").forGetter(Seal::blend),
            Codec.intRange(1, 64).fieldOf("cell").forGetter(Seal::cell),
            Codec.LONG.fieldOf("salt").forGetter(Seal::salt)
        ).apply(i, Seal::new));

        /** The seal's middle at {@code (x, z)}: base plus a quad-voxel 2D wobble, at the seal's own cell size. */
        public double middle(double x, double z) {
            // The wobble is sampled on quarter coordinates, so one wobble step spans four blocks.
            return base + blend * StrataNoise.wobbleAt(x / 4.0, z / 4.0, salt, cell);
        }
    }

    public static final MapCodec<StrataSeal> DATA_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
        DensityFunction.HOLDER_HELPER_CODEC.fieldOf("argument").forGetter(StrataSeal::argument),
        Codec.DOUBLE.fieldOf("solid").forGetter(StrataSeal::solid),
        Codec.doubleRange(0.0, 64.0).fieldOf("half").forGetter(StrataSeal::half),
        Codec.doubleRange(0.5, 64.0).fieldOf("ramp").forGetter(StrataSeal::ramp),
        Seal.CODEC.listOf().fieldOf("seals").forGetter(StrataSeal::seals),
        NoiseHolder.CODEC.optionalFieldOf("noise").forGetter(StrataSeal::noise)
    ).apply(i, StrataSeal::new));

    public static final KeyDispatchDataCodec<StrataSeal> CODEC = KeyDispatchDataCodec.of(DATA_CODEC);

    private final DensityFunction argument;
    private final double solid;
    private final double half;
    private final double ramp;
    private final List<Seal> seals;
    private final Optional<NoiseHolder> noise;
    private final StrataOpenings openings;
    private final double low;
    private final double high;

    /** Cached column state: each seal's middle, the opening shapes nearby and their vertical span. */
    private record Column(long key, double[] middles, List<StrataOpenings.Shape> shapes,
                          double lo, double hi) {}

    private final Column[] cache = new Column[16 * 16];

    public StrataSeal(DensityFunction argument, double solid, double half, double ramp,
                      List<Seal> seals, Optional<NoiseHolder> noise) {
        this.argument = argument;
        this.solid = solid;
        this.half = half;
        this.ramp = ramp;
        this.seals = List.copyOf(seals);
        this.noise = noise;
        // Built once from the copied seal list, so the openings and the middles cached by column
        // always agree.
        this.openings = noise.map(n -> openings(n, this.seals, half)).orElse(null);
        double lo = Double.MAX_VALUE;
        double hi = -Double.MAX_VALUE;
        for (Seal s : this.seals) {
            // Each middle stays within base plus or minus the absolute blend, assuming the wobble
            // stays within -1 to 1; half and ramp then widen that to the full affected band.
            lo = Math.min(lo, s.base() - Math.abs(s.blend()) - half - ramp);
            hi = Math.max(hi, s.base() + Math.abs(s.blend()) + half + ramp);
        }
        this.low = lo;
        this.high = hi;
    }

    /** Builds the opening geometry from the noise sampled at y = 0 and the seals' middles. */
    public static StrataOpenings openings(NoiseHolder noise, List<Seal> seals, double half) {
        return new StrataOpenings((a, b) -> noise.getValue(a, 0.0, b), new StrataOpenings.Seals() {
            @Override
            public double middle(int seal, double x, double z) {
                return seals.get(seal).middle(x, z);
            }
            @Override
            public double half() {
                return half;
            }
        });
    }

    public DensityFunction argument() {
        return argument;
    }

    public double solid() {
        return solid;
    }

    public double half() {
        return half;
    }

    public double ramp() {
        return ramp;
    }

    public List<Seal> seals() {
        return seals;
    }

    public Optional<NoiseHolder> noise() {
        return noise;
    }

    /** The opening geometry, exactly as the cut sees it (null without a noise holder). */
    public StrataOpenings openings() {
        return openings;
    }

    /** One column's seal middles and opening shapes, cached in a 16x16 direct-mapped table
     * keyed by the column's coordinates. */
    private Column column(int x, int z) {
        // Packs x into the high 32 bits and z into the low 32; z is masked so a negative z cannot
        // sign-extend over x. Distinct columns always get distinct keys.
        long key = (((long) x) << 32) ^ (z & 0xFFFFFFFFL);
        // Slot is the low four bits of x and z, so the 16x16 columns of one aligned block share
        // the table without clashing; a column outside it evicts the entry in its slot.
        int slot = (x & 15) | ((z & 15) << 4);
        Column c = cache[slot];
        // A slot hit with a different key is a stale column, so it is rebuilt rather than reused.
        if (c == null || c.key() != key) {
            double[] m = new double[seals.size()];
            for (int i = 0; i < m.length; i++) {
                m[i] = seals.get(i).middle(x, z);
            }
            List<StrataOpenings.Shape> shapes = openings == null
                ? List.of() : openings.shapesOver(x, z, 2.0);
            double lo = Double.MAX_VALUE;
            double hi = -Double.MAX_VALUE;
            for (StrataOpenings.Shape sh : shapes) {
                double[] sp = sh.span(x + 0.5, z + 0.5, 3.0);
                lo = Math.min(lo, sp[0]);
                hi = Math.max(hi, sp[1]);
            }
            c = new Column(key, m, shapes, lo, hi);
            cache[slot] = c;
        }
        return c;
    }

    /** How open (0 = solid, 1 = the argument alone) a position is, from its distance to the nearest seal middle. */
    public double open(int x, int y, int z) {
        // Low and high bound every seal's middle plus half and ramp, so outside them every
        // distance is at least half + ramp and the result is 1 without sampling any middle.
        if (y < low || y > high) {
            return 1.0;
        }
        double d = Double.MAX_VALUE;
        for (double m : column(x, z).middles()) {
            d = Math.min(d, Math.abs(y - m));
        }
        // Zero inside the band, rising linearly to 1 over ramp blocks. With half 2 and ramp 4, a
        // block 4 from the nearest middle gives (4 - 2) / 4 = 0.5. Ramp is at least 0.5, so the
        // division is never by zero; with no seals d stays huge and the result is 1.
        return Math.clamp((d - half) / ramp, 0.0, 1.0);
    }

    @Override
    public double compute(FunctionContext context) {
        int x = context.blockX();
        int y = context.blockY();
        int z = context.blockZ();
        double t = open(x, y, z);
        double v;
        // A fully solid position skips computing the argument.
        if (t <= 0.0) {
            v = solid;
        } else {
            double a = argument.compute(context);
            // blend from the solid value toward the argument across the ramp
            v = t >= 1.0 ? a : solid + t * (a - solid);
        }
        if (openings != null) {
            Column col = column(x, z);
            // The shapes' vertical span is precomputed per column, so distance is only measured
            // where an opening can reach. With no shapes, lo stays above hi and the test always
            // fails.
            if (y >= col.lo() && y <= col.hi()) {
                double d = StrataOpenings.distance(col.shapes(),
                    x + 0.5, y, z + 0.5);
                if (d < 3.0) {
                    // carve near the opening shapes; the jittered distance gives ragged edges
                    d += 0.7 * StrataNoise.wobbleAt(x * 0.6 + y * 0.31, z * 0.6 - y * 0.27, 48657L, 1);
                    // The cut only ever lowers the value. A jittered distance of 1 caps it at 0.2,
                    // and a negative distance makes it negative.
                    v = Math.min(v, d * 0.2);
                }
            }
        }
        return v;
    }

    @Override
    public void fillArray(double[] output, ContextProvider contextProvider) {
        contextProvider.fillAllDirectly(output, this);
    }

    @Override
    public DensityFunction mapAll(Visitor visitor) {
        // Rebuilds with the visited argument and noise; the new instance recomputes openings,
        // bounds and an empty cache.
        return visitor.apply(new StrataSeal(argument.mapAll(visitor), solid, half, ramp, seals,
            noise.map(visitor::visitNoise)));
    }

    @Override
    public double minValue() {
        // Includes -1 because the carve can push the value below both solid and the argument.
        return Math.min(-1.0, Math.min(solid, argument.minValue()));
    }

    @Override
    public double maxValue() {
        // openings only lower the value and the blend stays between solid and the argument
        return Math.max(solid, argument.maxValue());
    }

    @Override
    public KeyDispatchDataCodec<? extends DensityFunction> codec() {
        return CODEC;
    }
}
