package com.weltatix.primitivecraft.command.cave;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.registry.ModCaveWorld;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jspecify.annotations.Nullable;

/**
 * Dev tooling: teleports the caller to a framed view of a cave habitat near them, or counts
 * this mod's blocks around them. Gated by op level.
 */
public final class CaveWorldCaptureCommand {

    /** Horizontal search radius around the player, in blocks. */
    private static final int REACH = 56;

    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("primitivecraft")
                        .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.literal("caves")
                                .then(Commands.literal("spot")
                                        .then(Commands.argument("kind", StringArgumentType.word())
                                                .executes(ctx ->
                                                        spot(ctx.getSource(), StringArgumentType.getString(ctx, "kind")))))
                                .then(Commands.literal("census")
                                        .executes(ctx -> census(ctx.getSource())))));
    }

    private static TagKey<Biome> tag(String name) { return TagKey.create(Registries.BIOME, PrimitiveCraft.id(name)); }
    private static boolean air(ServerLevel level, BlockPos p) { return level.getBlockState(p).isAir(); }

    private static int spot(CommandSourceStack source, String kind) throws CommandSyntaxException {
        var player = source.getPlayerOrException();
        var level = source.getLevel();
        var from = player.blockPosition();
        // OCEAN_FLOOR ignores water, so the glacier searches start below any lake or sea surface.
        int surface = level.getHeight(Heightmap.Types.OCEAN_FLOOR, from.getX(), from.getZ());

        // The biome layers the searches are restricted to.
        var warrens = tag("is_den_warrens");
        var glacier = ModCaveWorld.IS_GLACIER_CAVES;

        View view = switch (kind) {
            case "hollows" -> cave(level, from, 40, 2, tag("is_root_hollows"));
            case "warrens" -> cave(level, from, 4, -34, warrens);
            case "depths" -> cave(level, from, -36, -60, tag("is_ancestral_depths"));
            // glacier caves are searched from a little below the surface downward
            case "glacier" -> cave(level, from, surface - 20, -4, glacier);
            case "den" -> target(level, from, 4, -36, warrens, REACH,
                    s -> s.is(ModCaveWorld.DEN_EARTH.get()),
                    p -> level.getBlockState(p.above()).is(ModCaveWorld.GNAWED_BONES.get()));
            case "breccia" -> target(level, from, 4, -36, warrens, REACH,
                    s -> s.is(ModCaveWorld.BONE_BRECCIA.get()),
                    // only spots with a roof over them
                    p -> level.getBlockState(p.above()).is(ModCaveWorld.GNAWED_BONES.get())
                            && !level.canSeeSky(p.above()));
            case "guano" -> target(level, from, 4, -36, warrens, REACH,
                    s -> s.is(ModCaveWorld.GUANO_BLOCK.get()),
                    p -> air(level, p.above()));
            // a narrow two-high passage, viewed from inside
            case "crawl" -> inside(level, target(level, from, 4, -36, warrens, REACH,
                    s -> s.is(ModCaveWorld.DEN_EARTH.get()),
                    p -> air(level, p.above()) && air(level, p.above(2))
                            && !air(level, p.above(3)) && narrow(level, p.above()), true));
            // at the bottom of the trap, looking up the shaft
            case "trap" -> trapBottom(level, from);
            // at the mouth of the trap, looking down into it
            case "trap_top" -> trapTop(level, from);
            // the carcass, viewed through an opening in the ice beside it
            case "carcass" -> throughWindow(level, target(level, from, surface - 10, -4, glacier, REACH,
                    s -> s.is(ModCaveWorld.FROZEN_TUSK.get()) || s.is(ModCaveWorld.FROZEN_HORN.get()),
                    // needs an open side to look through
                    p -> windowSide(level, p) != null, true));
            case "icicle" -> target(level, from, surface - 10, -4, glacier, REACH,
                    s -> s.is(ModCaveWorld.ICICLE.get()),
                    // a hanging tip: air below, another icicle above
                    p -> air(level, p.below())
                            && level.getBlockState(p.above()).is(ModCaveWorld.ICICLE.get()));
            case "frost" -> target(level, from, surface - 10, -4, glacier, REACH,
                    s -> s.is(ModCaveWorld.HOARFROST.get()),
                    p -> true);
            // water lying on packed ice with open air above it
            case "pool" -> target(level, from, surface - 10, -4, glacier, REACH,
                    s -> s.getFluidState().is(FluidTags.WATER),
                    p -> level.getBlockState(p.below()).is(Blocks.PACKED_ICE)
                            && air(level, p.above()));
            case "fall" -> target(level, from, surface - 10, -4, glacier, REACH,
                    s -> s.is(Blocks.ICE),
                    // more ice three blocks above
                    p -> level.getBlockState(p.above(3)).is(Blocks.ICE)
                            || level.getBlockState(p.above(3)).is(Blocks.BLUE_ICE));
            // An unknown kind falls through to the same "no ... near" failure as a search that
            // found nothing.
            default -> null;
        };
        if (view == null) {
            PrimitiveCraft.LOGGER.info("caves spot: no {} near {}", kind, from);
            source.sendFailure(Component.literal("no " + kind + " near " + from));
            // Returning 0 reports the command as failed. A success returns 1.
            return 0;
        }
        PrimitiveCraft.LOGGER.info("caves spot {} at {}", kind, view);
        view.apply(player, level);
        source.sendSuccess(() -> Component.literal(kind + " at " + view), false);
        return 1;
    }

    /** Walled in on both sides along at least one horizontal axis. */
    private static boolean narrow(ServerLevel level, BlockPos p) {
        return (!air(level, p.east()) && !air(level, p.west()))
                || (!air(level, p.north()) && !air(level, p.south()));
    }

    private static @Nullable View cave(ServerLevel level, BlockPos from, int top, int bottom, TagKey<Biome> layer) {
        BlockPos best = null;
        int bestScore = 0;
        // Samples every fourth column: -56..56 in steps of 4 is 29 values per axis, 841 columns in
        // all.
        for (int dx = -REACH; dx <= REACH; dx += 4) {
            for (int dz = -REACH; dz <= REACH; dz += 4) {
                // take only the first covered floor in this column, nearest the top
                for (int y = top; y >= bottom; y--) {
                    var p = new BlockPos(from.getX() + dx, y, from.getZ() + dz);
                    if (air(level, p) && air(level, p.above()) && !air(level, p.below())
                            && !level.canSeeSky(p)) {
                        if (level.getBiome(p).is(layer)) {
                            // count the open air around the spot
                            int score = 0;
                            // Samples every other block in a 13-wide, 7-high box above the spot: 7
                            // × 4 × 7 = 196 probes, so the score is at most 196.
                            for (int ox = -6; ox <= 6; ox += 2)
                                for (int oy = 0; oy <= 6; oy += 2)
                                    for (int oz = -6; oz <= 6; oz += 2)
                                        if (air(level, p.offset(ox, oy, oz))) score++;
                            // Strictly greater, so the first spot found keeps a tie, and a spot
                            // scoring 0 is never chosen.
                            if (score > bestScore) { bestScore = score; best = p; }
                        }
                        // The column ends at its first covered floor even when that floor is
                        // outside the layer, so a deeper floor in the right biome is never tried.
                        break;
                    }
                }
            }
        }
        if (best == null) return null;
        var eye = Vec3.atBottomCenterOf(best).add(0, 1.6, 0);
        // longest clear sight line wins
        float bestYaw = 0;
        double far = 0;
        // 24 steps of 15 degrees cover the full circle. Each ray is 40 blocks long and dips 4
        // degrees, so d never exceeds 40.
        for (int i = 0; i < 24; i++) {
            float yaw = i * 15.0F;
            var to = eye.add(Vec3.directionFromRotation(4.0F, yaw).scale(40));
            var hit = level.clip(new net.minecraft.world.level.ClipContext(eye, to,
                    net.minecraft.world.level.ClipContext.Block.COLLIDER,
                    net.minecraft.world.level.ClipContext.Fluid.NONE,
                    net.minecraft.world.phys.shapes.CollisionContext.empty()));
            double d = hit.getLocation().distanceTo(eye);
            if (d > far) { far = d; bestYaw = yaw; }
        }
        // A fixed 6-degree downward pitch, whatever sight line won.
        return new View(eye, bestYaw, 6.0F);
    }

    /**
     * The matching block nearest the player by horizontal distance, framed from a spot
     * with a clear view of it.
     */
    private static @Nullable View target(ServerLevel level, BlockPos from, int top, int bottom,
                                         TagKey<Biome> layer, int reach,
                                         Predicate<BlockState> what, Predicate<BlockPos> also) {
        // The trailing boolean picks the overload that returns the matched position rather than a
        // View.
        BlockPos found = target(level, from, top, bottom, layer, reach, what, also, true);
        return found == null ? null : frame(level, found);
    }

    /**
     * The first horizontal side whose neighbour is ice or air with air two blocks out,
     * or null if there is none.
     */
    private static @Nullable Direction windowSide(ServerLevel level, BlockPos p) {
        for (var d : Direction.Plane.HORIZONTAL) {
            var s = level.getBlockState(p.relative(d));
            if ((s.is(Blocks.ICE) || s.isAir()) && air(level, p.relative(d, 2))) return d;
        }
        return null;
    }

    /** Stands out past the opening and looks back through it at the focus. */
    private static @Nullable View throughWindow(ServerLevel level, @Nullable BlockPos focus) {
        if (focus == null) return null;
        // Never null here, because the carcass predicate already required windowSide to find a
        // side for this block.
        var out = windowSide(level, focus);
        // back off up to six blocks while there is room to stand
        int k = 2;
        while (k < 6 && air(level, focus.relative(out, k + 1)) && air(level, focus.relative(out, k + 1).above())) k++;
        var eye = Vec3.atCenterOf(focus.relative(out, k)).add(0, 0.6, 0);
        // aim a little below the block's centre
        return View.looking(eye, Vec3.atCenterOf(focus).add(0, -0.4, 0));
    }

    /** Stands inside the passage above the floor and looks along its longest open direction. */
    private static @Nullable View inside(ServerLevel level, @Nullable BlockPos floor) {
        if (floor == null) return null;
        var head = floor.above(2);
        // the direction with the longest gallery ahead is the gallery
        var best = Direction.NORTH;
        int longest = -1;
        for (var d : Direction.Plane.HORIZONTAL) {
            int n = 0;
            while (n < 12 && air(level, head.relative(d, n + 1))) n++;
            if (n > longest) { longest = n; best = d; }
        }
        // step back up to three blocks while there is room behind
        var stand = floor.above();
        int back = 0;
        // Backing up needs both the feet and the head block free. It stops at three blocks or at
        // the first wall.
        while (back < 3 && air(level, stand.relative(best.getOpposite(), back + 1))
                && air(level, head.relative(best.getOpposite(), back + 1))) back++;
        // Eye 1.45 above the standing block. The look target dips 0.6 over 10 blocks, a slight
        // downward tilt.
        var eye = Vec3.atBottomCenterOf(stand.relative(best.getOpposite(), back)).add(0, 1.45, 0);
        return View.looking(eye, eye.add(best.getStepX() * 10.0, -0.6, best.getStepZ() * 10.0));
    }

    private static @Nullable BlockPos target(ServerLevel level, BlockPos from, int top, int bottom,
                                             TagKey<Biome> layer, int reach,
                                             Predicate<BlockState> what, Predicate<BlockPos> also,
                                             boolean block) {
        BlockPos found = null;
        double nearest = Double.MAX_VALUE;
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                double d = dx * dx + dz * dz;
                // Columns are visited as squared horizontal distances, so no square root is
                // needed. A column no closer than the current best is skipped before its vertical
                // scan. On a tie the first column found is kept.
                if (d >= nearest) continue;
                for (int y = top; y >= bottom; y--) {
                    var p = new BlockPos(from.getX() + dx, y, from.getZ() + dz);
                    if (what.test(level.getBlockState(p)) && also.test(p)
                            && level.getBiome(p).is(layer)) {
                        nearest = d;
                        found = p;
                        // Only the highest match in a column counts, because the scan runs from
                        // top down to bottom inclusive.
                        break;
                    }
                }
            }
        }
        return found;
    }

    /** A standing spot around the focus with a clear sight line to it, or null if there is none. */
    private static @Nullable View frame(ServerLevel level, BlockPos focus) {
        var aim = Vec3.atCenterOf(focus);
        View best = null;
        double bestScore = -1;
        for (int r = 3; r <= 7; r++) {
            for (int i = 0; i < 16; i++) {
                for (int dy = 0; dy <= 3; dy++) {
                    // 16 steps of 22.5 degrees around the focus, at radii 3 to 7 and 0 to 3 blocks
                    // up.
                    double a = i * (float) (Math.PI * 2) / 16;
                    var eye = aim.add(Math.cos(a) * r, dy + 0.6, Math.sin(a) * r);
                    var at = BlockPos.containing(eye);
                    // Both the eye block and the block below it must be air, so a player fits
                    // there.
                    if (!air(level, at) || !air(level, at.below())) continue;
                    var hit = level.clip(new net.minecraft.world.level.ClipContext(eye, aim,
                            net.minecraft.world.level.ClipContext.Block.COLLIDER,
                            net.minecraft.world.level.ClipContext.Fluid.NONE,
                            net.minecraft.world.phys.shapes.CollisionContext.empty()));
                    // The view counts if the ray reaches the focus without a block hit, or stops
                    // within 1.5 blocks of it, for instance on the focus block itself.
                    if (hit.getType() != net.minecraft.world.phys.HitResult.Type.BLOCK
                            || BlockPos.containing(hit.getLocation()).closerThan(focus, 1.5)) {
                        // prefer open ground and a distance near five blocks
                        int open = 0;
                        for (int ox = -2; ox <= 2; ox++)
                            for (int oz = -2; oz <= 2; oz++)
                                if (air(level, at.offset(ox, 0, oz))) open++;
                        // Open floor blocks number up to 25, minus 2 per block of distance from 5.
                        // For example, 20 open at radius 7 scores 16, the same as 16 open at
                        // radius 5.
                        double score = open - Math.abs(r - 5) * 2;
                        if (score > bestScore) { bestScore = score; best = View.looking(eye, aim); }
                    }
                }
            }
        }
        if (best == null) {
            PrimitiveCraft.LOGGER.info("caves spot: found {} at {} but no clear view of it",
                    level.getBlockState(focus), focus);
        }
        return best;
    }

    /**
     * The nearest den warrens column whose topmost block lies between y -40 and 8 and
     * looks like a trap floor.
     */
    private static @Nullable BlockPos trap(ServerLevel level, BlockPos from) {
        // Twice the spot reach, so up to 225 × 225 columns, each read through a heightmap.
        int reach = 112;
        BlockPos found = null;
        double nearest = Double.MAX_VALUE;
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                double d = dx * dx + dz * dz;
                // Same pruning as the block search: only strictly nearer columns are scanned, and
                // ties keep the earlier column.
                if (d >= nearest) continue;
                int x = from.getX() + dx, z = from.getZ() + dz;
                // The heightmap gives the first free block above the column, so minus one is the
                // topmost block itself.
                int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
                // Columns whose top lies outside -40..8 are skipped before any block state or
                // biome is read.
                if (top < -40 || top > 8) continue;
                var floor = new BlockPos(x, top, z);
                var s = level.getBlockState(floor);
                var under = level.getBlockState(floor.below());
                if ((s.is(ModCaveWorld.BONE_BRECCIA.get()) || s.is(ModCaveWorld.DEN_EARTH.get())
                        || s.is(Blocks.GRAVEL) || s.is(Blocks.BONE_BLOCK)
                        || under.is(ModCaveWorld.BONE_BRECCIA.get()))
                        && level.getBiome(floor).is(tag("is_den_warrens"))) {
                    nearest = d;
                    found = floor;
                }
            }
        }
        return found;
    }

    private static @Nullable View trapBottom(ServerLevel level, BlockPos from) {
        var floor = trap(level, from);
        if (floor == null) return null;
        // stand three blocks off to the side where there is room, looking up the shaft
        for (var d : Direction.Plane.HORIZONTAL) {
            // Three blocks out at the first horizontal side with two free blocks. The look target
            // is six blocks above the floor.
            var at = floor.above().relative(d, 3);
            if (air(level, at) && air(level, at.above()))
                return View.looking(Vec3.atBottomCenterOf(at).add(0, 1.5, 0),
                        Vec3.atCenterOf(floor.above(6)));
        }
        // With no room to the side, the view stands on the floor itself and aims 20 blocks
        // straight up.
        return View.looking(Vec3.atBottomCenterOf(floor.above()).add(0, 1.5, 0),
                Vec3.atCenterOf(floor.above(20)));
    }

    private static @Nullable View trapTop(ServerLevel level, BlockPos from) {
        var floor = trap(level, from);
        if (floor == null) return null;
        // stand beside the mouth, looking down into the shaft
        int mouth = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, floor.getX() + 4, floor.getZ() + 1);
        var eye = new Vec3(floor.getX() + 4.5, mouth + 1.7, floor.getZ() + 1.5);
        // Aims six blocks below the mouth surface, above the floor column.
        return View.looking(eye, new Vec3(floor.getX() + 0.5, mouth - 6, floor.getZ() + 0.5));
    }

    /** Counts this mod's blocks within {@link #REACH} of the player, from y -40 up to the surface. */
    private static int census(CommandSourceStack source) throws CommandSyntaxException {
        var level = source.getLevel();
        var from = source.getPlayerOrException().blockPosition();
        // A TreeMap, so the reported counts are ordered by block path.
        java.util.Map<String, Integer> counts = new java.util.TreeMap<>();
        for (int dx = -REACH; dx <= REACH; dx++)
            for (int dz = -REACH; dz <= REACH; dz++) {
                int top = level.getHeight(Heightmap.Types.OCEAN_FLOOR, from.getX() + dx, from.getZ() + dz);
                // Always starts at y -40, even when the surface is lower, so such columns
                // contribute nothing. The top is inclusive.
                for (int y = -40; y <= top; y++) {
                    var s = level.getBlockState(new BlockPos(from.getX() + dx, y, from.getZ() + dz));
                    var id = s.getBlock().builtInRegistryHolder().key().identifier();
                    if (id.getNamespace().equals("primitivecraft"))
                        counts.merge(id.getPath(), 1, Integer::sum);
                }
            }
        PrimitiveCraft.LOGGER.info("caves census at {} (+-{}): {}", from, REACH, counts);
        source.sendSuccess(() -> Component.literal("census " + counts), false);
        return 1;
    }

    private record View(Vec3 eye, float yaw, float pitch) {
        static View looking(Vec3 eye, Vec3 at) {
            var d = at.subtract(eye);
            // Minecraft yaw 0 faces +Z and grows toward -X, hence atan2(z, x) minus 90. Looking
            // along +Z, d = (0,0,1) gives 90 - 90 = 0; looking along -X gives 180 - 90 = 90.
            float yaw = (float) (Mth.atan2(d.z, d.x) * (180.0F / (float) Math.PI)) - 90;
            // Positive pitch looks down, so the sign is flipped. A target one block up and one
            // block across gives -45.
            float pitch = (float) -(Mth.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)) * (180.0F / (float) Math.PI));
            return new View(eye, yaw, pitch);
        }

        void apply(ServerPlayer player, ServerLevel level) {
            // teleportTo takes the feet position, so the eye height is subtracted to put the eye
            // exactly at the eye point. The empty set makes every coordinate and angle absolute.
            player.teleportTo(level, eye.x, eye.y - player.getEyeHeight(), eye.z,
                    java.util.Set.of(), yaw, pitch, true);
            // The head yaw is set separately so the head faces the same way as the body right
            // after the teleport.
            player.setYHeadRot(yaw);
        }

        @Override
        public String toString() {
            return String.format("%.1f %.1f %.1f yaw %.0f pitch %.0f", eye.x, eye.y, eye.z, yaw, pitch);
        }
    }

    private CaveWorldCaptureCommand() {}
}
