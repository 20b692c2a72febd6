package com.weltatix.primitivecraft.world.cave;

import com.weltatix.primitivecraft.block.cave.FrozenFleshBlock;
import com.weltatix.primitivecraft.registry.ModCaveWorld;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A mammoth or woolly rhino frozen into a glacier-cave wall, placed block by
 * block. The carcass stands upright in the wall: the top rows are the back,
 * the bottom row the legs, with the shape running along the wall and its body
 * reaching into it.
 */
public class FrozenCarcassFeature extends Feature<NoneFeatureConfiguration> {

    public enum Kind { MAMMOTH, RHINO }

    // rows top→bottom, columns along the wall. B=body, H=horn, L=leg, T=tusk, .=open.
    private static final String[] MAMMOTH = {
            "....BBB...",
            "...BBBBBB.",
            "..BBBBBBBB",
            "TLBBBBBBBB",
            "TL.L...LL."};
    private static final String[] RHINO = {
            "...BBB.",
            "HBBBBBB",
            ".BBBBBB",
            "..L..L."};

    public FrozenCarcassFeature(Codec<NoneFeatureConfiguration> codec) { super(codec); }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        BlockPos origin = ctx.origin();
        RandomSource rnd = ctx.random();
        Predicate<BlockPos> allowed = CaveWorldGen.inGlacierCaves(level);

        // Sixty percent of placements prefer a mammoth. A mammoth preference still falls back to a
        // rhino, but a rhino preference never tries a mammoth.
        Kind preferred = rnd.nextFloat() < 0.6F ? Kind.MAMMOTH : Kind.RHINO;
        // Six column tries: the first at the origin itself, the rest jittered by -2..2 on x and z.
        for (int t = 0; t < 6; t++) {
            int x = origin.getX() + (t == 0 ? 0 : rnd.nextInt(5) - 2);
            int z = origin.getZ() + (t == 0 ? 0 : rnd.nextInt(5) - 2);
            BlockPos air = CaveWorldGen.floor(level, x, z, -14, CaveWorldGen.glacierTop(level, x, z), 3,
                    rnd, allowed, CaveWorldGen::frozenGround);
            if (air == null) continue;
            // Each kind starts from a random facing and turns clockwise, so all four walls are
            // tried before the next kind or column.
            for (Kind kind : (preferred == Kind.MAMMOTH ? List.of(Kind.MAMMOTH, Kind.RHINO) : List.of(Kind.RHINO))) {
                Direction start = Direction.Plane.HORIZONTAL.getRandomDirection(rnd);
                for (int d = 0; d < 4; d++) {
                    BlockPos face = wallFace(level, air, start);
                    // The wall found in direction start faces back toward the room, so the
                    // carcass's "out" is the opposite direction.
                    if (face != null && fits(level, face, start.getOpposite(), kind, allowed)) {
                        // The first fitting wall ends the search. The result is true only if at
                        // least one part was placed.
                        return !carcass(level, face, start.getOpposite(), kind, rnd).isEmpty();
                    }
                    start = start.getClockWise();
                }
            }
        }
        return false;
    }

    /** A frozen wall face within a few blocks of the room air, or null. */
    static BlockPos wallFace(WorldGenLevel level, BlockPos air, Direction d) {
        BlockPos at = air;
        for (int i = 0; i < 3; i++) {
            BlockPos next = at.relative(d);
            // The first non-air block within three steps is taken as the wall; if all three are
            // air there is no wall.
            if (!level.getBlockState(next).isAir()) {
                // needs four frozen blocks up the wall face
                for (int y = 0; y < 4; y++) {
                    if (!CaveWorldGen.frozenGround(level.getBlockState(next.above(y)))) return null;
                }
                return next;
            }
            at = next;
        }
        return null;
    }

    private static String[] shape(Kind kind) { return kind == Kind.MAMMOTH ? MAMMOTH : RHINO; }

    /**
     * Maps shape grid (u = along the wall, w = into the wall, v = 0 at the bottom
     * row) to a world position against the wall.
     */
    private static BlockPos at(BlockPos face, Direction out, int u, int v, int w) {
        // u runs to the right of out (out turned clockwise), v goes up, and w runs against out,
        // into the wall. With w = 0 the cell is on the face itself.
        return face.relative(out.getClockWise(), u).above(v).relative(out, -w);
    }

    /**
     * Fit check: the body box must lie in the allowed area without fluid, and
     * the part inside the wall must be mostly frozen ground.
     */
    static boolean fits(WorldGenLevel level, BlockPos face, Direction out, Kind kind, Predicate<BlockPos> allowed) {
        String[] rows = shape(kind);
        int len = rows[0].length();
        int behind = 0;
        int backed = 0;
        // The box spans u -1..len, v 0..rows.length (one row above the shape) and w 0..3. This is
        // the same box the ice bed covers in carcass.
        for (int u = -1; u <= len; u++) { // pad one column right/left as clearance
            for (int v = 0; v <= rows.length; v++) {
                for (int w = 0; w <= 3; w++) {
                    BlockPos p = at(face, out, u, v, w);
                    // Any cell outside the allowed area or holding fluid rejects the whole fit,
                    // including the face layer w = 0.
                    if (!allowed.test(p) || !level.getFluidState(p).isEmpty()) return false;
                    if (w > 0) {
                        behind++;
                        if (CaveWorldGen.frozenGround(level.getBlockState(p))) backed++;
                    }
                }
            }
        }
        // behind counts only cells with w > 0. For the rhino that is 9 columns x 5 rows x 3 = 135
        // cells, so 95 must be frozen ground.
        return backed >= behind * 0.7; // at least 70% frozen ground inside the wall
    }

    /** One body part: a grid cell (u, v, w) and the block to put there. */
    public record Part(int u, int v, int w, BlockState state) {}

    /**
     * The whole carcass as grid-coordinate parts (u/v/w as defined by {@link #at}),
     * planned without level access.
     */
    public static List<Part> plan(Kind kind, RandomSource rnd) {
        String[] rows = shape(kind);
        int len = rows[0].length();
        int height = rows.length;
        Map<Long, Part> body = new LinkedHashMap<>();
        List<Long> front = new ArrayList<>(); // wall-side body cells, for the meat
        BlockState fur = ModCaveWorld.FROZEN_CARCASS.get().defaultBlockState();
        // A mammoth gets one or two tusks, drawn from the shape's two T cells in top-to-bottom
        // order. A rhino gets none.
        int tusks = kind == Kind.MAMMOTH ? 1 + rnd.nextInt(2) : 0;
        int tuskSeen = 0;

        for (int row = 0; row < height; row++) {
            // v is 0 at the bottom shape row, so the legs sit on v = 0 and the back is highest.
            int v = height - 1 - row; // top shape row = highest
            for (int u = 0; u < len; u++) {
                switch (rows[row].charAt(u)) {
                    case 'B' -> { // body: two cells deep into the wall
                        put(body, u, v, 1, fur);
                        put(body, u, v, 2, fur);
                        // Only the w = 1 layer of body cells can become hide or flesh; w = 2
                        // always stays fur.
                        front.add(key(u, v, 1));
                    }
                    case 'H' -> put(body, u, v, 1, ModCaveWorld.FROZEN_HORN.get().defaultBlockState());
                    case 'L' -> put(body, u, v, 1, fur);
                    // tuskSeen counts every T cell, so with one tusk only the upper T is placed.
                    case 'T' -> { if (tuskSeen++ < tusks) put(body, u, v, 1, ModCaveWorld.FROZEN_TUSK.get().defaultBlockState()); }
                    default -> { /* open */ }
                }
            }
        }
        // Turn random wall-side body cells into frozen hide and flesh.
        FrozenFleshBlock.Kind fleshKind = kind == Kind.MAMMOTH ? FrozenFleshBlock.Kind.MAMMOTH : FrozenFleshBlock.Kind.RHINO;
        // A mammoth gets 3-6 hides and 2-4 flesh blocks, a rhino 2-4 hides and 3-5 flesh. All come
        // from B cells, which number well over the most that can be drawn.
        int hides = kind == Kind.MAMMOTH ? 3 + rnd.nextInt(4) : 2 + rnd.nextInt(3);
        int flesh = kind == Kind.MAMMOTH ? 2 + rnd.nextInt(3) : 3 + rnd.nextInt(3);
        BlockState hide = ModCaveWorld.FROZEN_HIDE.get().defaultBlockState();
        BlockState meat = ModCaveWorld.FROZEN_FLESH.get().defaultBlockState().setValue(FrozenFleshBlock.KIND, fleshKind);
        for (int i = 0; i < hides + flesh; i++) {
            // Removing the chosen key from front means no cell is converted twice. Hides are
            // handed out first, then meat.
            Part p = body.get(front.remove(rnd.nextInt(front.size())));
            body.put(key(p.u(), p.v(), p.w()),
                    new Part(p.u(), p.v(), p.w(), i < hides ? hide : meat));
        }
        return List.copyOf(body.values());
    }

    private static long key(int u, int v, int w) {
        // u fills the high 32 bits, v and w 16 bits each. v and w are masked, so they only need to
        // fit in 16 bits; shape indices always do.
        return ((long) u << 32) | (((long) (v & 0xFFFF)) << 16) | (w & 0xFFFF);
    }

    private static void put(Map<Long, Part> body, int u, int v, int w, BlockState state) {
        body.put(key(u, v, w), new Part(u, v, w, state));
    }

    /**
     * Places the carcass; returns the world positions of the body parts.
     */
    public static Map<BlockPos, BlockState> carcass(WorldGenLevel level, BlockPos face, Direction out, Kind kind, RandomSource rnd) {
        String[] rows = shape(kind);
        int len = rows[0].length();
        int height = rows.length;
        Map<BlockPos, BlockState> body = new LinkedHashMap<>();
        // These are world positions. Body parts overwrite whatever is there, including the w = 0
        // face cells of legs, horn and tusks.
        for (Part part : plan(kind, rnd)) body.put(at(face, out, part.u(), part.v(), part.w()), part.state());

        // ice bed: turn the frozen ground around the body into ice
        for (int u = -1; u <= len; u++) {
            for (int v = 0; v <= height; v++) {
                for (int w = 0; w <= 3; w++) {
                    BlockPos p = at(face, out, u, v, w);
                    // Only frozen ground is iced. Air and other blocks in the box stay, and body
                    // cells are skipped here and placed last.
                    if (body.containsKey(p) || !CaveWorldGen.frozenGround(level.getBlockState(p))) continue;
                    // clear ice on the wall face over the shape, packed ice elsewhere
                    boolean onRib = w == 0 && u >= 0 && u < len && v < height;
                    level.setBlock(p, onRib ? Blocks.ICE.defaultBlockState() : Blocks.PACKED_ICE.defaultBlockState(), 2);
                }
            }
        }
        body.forEach((p, state) -> level.setBlock(p, state, 2));
        return body;
    }
}
