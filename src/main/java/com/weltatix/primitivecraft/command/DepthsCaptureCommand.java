/*
 * Adds a gamemaster-only command tree for placing and recalling camera views in the Ancestral
 * Depths, plus two scanning helpers. The spot command searches a fixed depth band around the
 * player for the feature named by its kind and works out an eye position with yaw and pitch as a
 * View. It writes that View under a name into a shared JSON file, then teleports the player into
 * it; goto reads the same file back and teleports. torches places up to three torches ahead of the
 * player, and census logs feature counts over the same search square and band.
 */
package com.weltatix.primitivecraft.command;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.registry.ModDepths;
import com.weltatix.primitivecraft.registry.ModWorld;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderSet;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jspecify.annotations.Nullable;

/**
 * {@code /primitivecraft depths ...} — a development camera for the
 * Ancestral Depths. {@code spot <name> <kind>} finds a steam vent, hot
 * spring, vent with open air above, lava river over obsidian, calcite
 * wall, open cave or the painted hall in generated terrain, teleports
 * a line-of-sight camera there and saves it in {@code depths_spots.json}
 * in the server directory. {@code goto <name>} returns to a saved spot.
 */
public final class DepthsCaptureCommand {

    /** The depth band searched. */
    private static final int TOP = -32;
    /**
     * Loops run from TOP down to BOTTOM inclusive, which is 31 layers; census goes one layer
     * further, to 32.
     */
    private static final int BOTTOM = -62;
    /** The search square around the player, in blocks. */
    private static final int REACH = 56;

    /**
     * Shared by save and goTo, so the spots file is always written indented and parsed back with
     * the same settings.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Names and kinds are parsed as single words, so they cannot hold spaces. Each executor
     * returns 1 on success and 0 on failure, except torches, which returns how many torches it
     * placed.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("primitivecraft")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("depths")
                        .then(Commands.literal("spot")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .then(Commands.argument("kind", StringArgumentType.word())
                                                .executes(ctx -> spot(
                                                        ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "name"),
                                                        StringArgumentType.getString(ctx, "kind"))))))
                        .then(Commands.literal("goto")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .executes(ctx -> goTo(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "name")))))
                        .then(Commands.literal("torches")
                                .executes(ctx -> torches(ctx.getSource())))
                        .then(Commands.literal("census")
                                .executes(ctx -> census(ctx.getSource())))));
    }

    /** True when the block at {@code p} is air. */
    private static boolean air(ServerLevel level, BlockPos p) {
        // Air is tested through the block state, so water or lava never counts as open space for
        // any of the checks below.
        return level.getBlockState(p).isAir();
    }

    // ---- spot ----------------------------------------------------------

    private static int spot(CommandSourceStack source, String name, String kind)
            throws CommandSyntaxException {
        // Throws a CommandSyntaxException when the command comes from something other than a
        // player, so console use fails before any search runs.
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        BlockPos from = player.blockPosition();

        // An unknown kind gives null and is reported exactly like a feature that was not found.
        // Both vent and spring match the same steam vent block and differ only by what sits
        // directly above it: air for vent, water for spring.
        View view = switch (kind) {
            case "vent" -> target(level, from, s -> s.is(ModDepths.STEAM_VENT.get()),
                    p -> air(level, p.above()));
            case "spring" -> target(level, from, s -> s.is(ModDepths.STEAM_VENT.get()),
                    p -> level.getFluidState(p.above()).is(FluidTags.WATER));
            // A river spot is any lava, source or flowing, with obsidian directly below and air
            // directly above.
            case "river" -> target(level, from, s -> s.getFluidState().is(FluidTags.LAVA),
                    p -> level.getBlockState(p.below()).is(Blocks.OBSIDIAN) && air(level, p.above()));
            case "cave" -> cave(level, from);
            case "flowstone" -> target(level, from, s -> s.is(Blocks.CALCITE),
                    // Calcite open above, with dripstone to the east and
                    // calcite to the west.
                    p -> air(level, p.above())
                            && level.getBlockState(p.east()).is(Blocks.DRIPSTONE_BLOCK)
                            && level.getBlockState(p.west()).is(Blocks.CALCITE));
            case "hall" -> hall(level, from);
            default -> null;
        };
        // On failure nothing is saved and the player is not moved.
        if (view == null) {
            PrimitiveCraft.LOGGER.info(
                    "depths spot {}: no {} within {} blocks of {}", name, kind, REACH, from);
            source.sendFailure(Component.literal("no " + kind + " within " + REACH + " blocks"));
            return 0;
        }
        PrimitiveCraft.LOGGER.info("depths spot {}: {} at {}", name, kind, view);
        // Saving comes before teleporting, and save logs and swallows write errors, so the player
        // is still moved when the file cannot be written.
        save(source, name, view);
        view.apply(player, level);
        source.sendSuccess(() -> Component.literal(kind + " " + name + " at " + view), false);
        return 1;
    }

    /** A camera that can see as much open cave as possible. */
    @Nullable
    private static View cave(ServerLevel level, BlockPos from) {
        // Densest stand point: the spot with the most air in a small
        // neighbourhood, so the view is the cavern and not a tunnel.
        BlockPos best = null;
        // Every valid stand point counts itself as air, so it scores at least 1; best is therefore
        // set whenever any column has a floor in the band.
        int bestScore = 0;
        // Columns are sampled every 4 blocks, giving 29 by 29 = 841 columns across the square.
        for (int dx = -REACH; dx <= REACH; dx += 4) {
            for (int dz = -REACH; dz <= REACH; dz += 4) {
                // Scanning from the top down, the first air block with air above and a non-air
                // block below is the highest floor in the band for this column.
                for (int y = TOP; y >= BOTTOM; y--) {
                    BlockPos p = new BlockPos(from.getX() + dx, y, from.getZ() + dz);
                    if (!air(level, p) || !air(level, p.above()) || air(level, p.below())) {
                        continue;
                    }
                    int score = 0;
                    // Samples every second block: 7 values for x, 4 for y and 7 for z, so 196
                    // probes and a score from 1 to 196.
                    for (int ox = -6; ox <= 6; ox += 2) {
                        for (int oy = 0; oy <= 6; oy += 2) {
                            for (int oz = -6; oz <= 6; oz += 2) {
                                if (air(level, p.offset(ox, oy, oz))) {
                                    score++;
                                }
                            }
                        }
                    }
                    // Strict comparison keeps the earliest column on ties, meaning the lowest dx,
                    // then the lowest dz.
                    if (score > bestScore) {
                        bestScore = score;
                        best = p;
                    }
                    break; // one stand point per column
                }
            }
        }
        if (best == null) {
            return null;
        }
        // Look around the compass and keep the longest sight.
        Vec3 eye = Vec3.atBottomCenterOf(best).add(0, 1.6, 0);
        float bestYaw = 0;
        double far = 0;
        // Casts 24 rays 15 degrees apart, each 40 blocks long and pitched 4 degrees down, ignoring
        // fluids. A ray that hits nothing ends at its end point and measures 40. Ties keep the
        // earlier yaw, and if every ray is blocked at the eye, yaw 0 is used.
        for (int i = 0; i < 24; i++) {
            float yaw = i * 15;
            Vec3 to = eye.add(Vec3.directionFromRotation(4, yaw).scale(40));
            HitResult hit = level.clip(new ClipContext(
                    eye, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
            double d = hit.getLocation().distanceTo(eye);
            if (d > far) {
                far = d;
                bestYaw = yaw;
            }
        }
        // Pitched slightly down.
        return new View(eye, bestYaw, 6);
    }

    /**
     * Search for the nearest block matching {@code what}, accepted only
     * when {@code also} passes too, then a camera placed in the open
     * where it has clear sight of it.
     */
    @Nullable
    private static View target(ServerLevel level, BlockPos from, Predicate<BlockState> what,
                               Predicate<BlockPos> also) {
        // Try the home cell, then its eight neighbours, and stop at the
        // first cell that yields a view.
        int step = 113;
        // The cell step is 2 × REACH + 1 = 113, so the eight neighbouring squares tile around the
        // home square with no overlap or gap. The order is home first, then the four sides, then
        // the four corners. A match in an earlier cell wins even when a later cell holds something
        // closer to the player.
        int[][] grid = {{0,0},{1,0},{0,1},{-1,0},{0,-1},{1,1},{-1,1},{-1,-1},{1,-1}};
        for (int[] c : grid) {
            View view = targetNear(level, from.offset(c[0] * step, 0, c[1] * step), what, also);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /**
     * Finds the nearest matching feature in one 113-block square, logs its surroundings, then
     * picks the best camera ring position that can see it, or returns null.
     */
    @Nullable
    private static View targetNear(ServerLevel level, BlockPos from, Predicate<BlockState> what,
                                   Predicate<BlockPos> also) {
        BlockPos found = null;
        // Holds squared horizontal distance only; height is ignored.
        double nearest = Double.MAX_VALUE;
        for (int dx = -REACH; dx <= REACH; dx++) {
            for (int dz = -REACH; dz <= REACH; dz++) {
                for (int y = TOP; y >= BOTTOM; y--) {
                    BlockPos p = new BlockPos(from.getX() + dx, y, from.getZ() + dz);
                    // For example, dx = 3 and dz = 4 give d = 25. Since y is scanned downward and
                    // the test is strict, the highest of several equally near matches is kept.
                    double d = dx * dx + dz * dz;
                    // Only things inside the Depths count.
                    if (d < nearest && what.test(level.getBlockState(p)) && also.test(p)
                            && level.getBiome(p).is(ModWorld.IS_ANCESTRAL_DEPTHS)) {
                        // The cheap distance test comes first in the condition, so farther blocks
                        // never reach the predicates or the biome lookup.
                        nearest = d;
                        found = p;
                    }
                }
            }
        }
        if (found == null) {
            return null;
        }

        // Aim at where the water is, not the block that made it.
        BlockPos surface = found;
        // Climbs while the block above holds water, ending on the topmost water block; the aim
        // then sits 0.9 above that block's floor. Without water above, surface stays equal to
        // found and the aim is the block's centre.
        while (level.getFluidState(surface.above()).is(FluidTags.WATER)) {
            surface = surface.above();
        }
        Vec3 aim = surface == found
                ? Vec3.atCenterOf(found)
                : Vec3.atBottomCenterOf(surface).add(0, 0.9, 0);

        // One log line with the column above the feature and its
        // horizontal neighbours.
        StringBuilder column = new StringBuilder();
        // Logs six blocks, from one below the feature to four above it, then the four horizontal
        // neighbours of the block just above the feature.
        for (int dy = -1; dy <= 4; dy++) {
            column.append(dy).append('=')
                    .append(level.getBlockState(found.above(dy)).getBlock().getDescriptionId())
                    .append(' ');
        }
        for (Direction d : Direction.Plane.HORIZONTAL) {
            column.append(d).append('=')
                    .append(level.getBlockState(found.above().relative(d)).getBlock().getDescriptionId())
                    .append(' ');
        }
        PrimitiveCraft.LOGGER.info("depths spot target {}: {}", found, column);

        // Score every stand point in a little ring around the feature by
        // how much air is close to it, so the camera comes in from where
        // there is room instead of pressing against the first wall found.
        View best = null;
        double bestScore = -1;
        // Tries radii 3 to 7, 16 angles 22.5 degrees apart and heights 1 to 3 above the aim, for
        // 240 candidate eyes in all.
        for (int r = 3; r <= 7; r++) {
            for (int i = 0; i < 16; i++) {
                for (int dy = 1; dy <= 3; dy++) {
                    double a = i * 2 * (float) Math.PI / 16;
                    Vec3 eye = aim.add(Math.cos(a) * r, dy + 0.1, Math.sin(a) * r);
                    BlockPos at = BlockPos.containing(eye);
                    // The eye's own block must be air, so open below is always at least 1.
                    if (!air(level, at)) {
                        continue;
                    }
                    // Accept a ray that is clear or stops at the feature itself.
                    HitResult hit = level.clip(new ClipContext(
                            eye, aim, ClipContext.Block.COLLIDER,
                            ClipContext.Fluid.NONE, CollisionContext.empty()));
                    // A ray that misses is accepted. A block hit is accepted only when its block
                    // lies within 1.5 of the surface position, which counts as hitting the feature
                    // itself.
                    if (hit.getType() == HitResult.Type.BLOCK
                            && !BlockPos.containing(hit.getLocation()).closerThan(surface, 1.5)) {
                        continue;
                    }
                    // Counts air in the 5 by 5 layer at the eye's level, giving 1 to 25.
                    int open = 0;
                    for (int ox = -2; ox <= 2; ox++) {
                        for (int oz = -2; oz <= 2; oz++) {
                            open += air(level, at.offset(ox, 0, oz)) ? 1 : 0;
                        }
                    }
                    // Prefer room to turn in, at a comfortable distance.
                    double score = open - Math.abs(r - 5) * 2;
                    if (score > bestScore) {
                        bestScore = score;
                        best = View.looking(eye, aim);
                    }
                }
            }
        }
        // A null here sends target on to the next cell.
        if (best == null) {
            PrimitiveCraft.LOGGER.info("depths spot: found {} at {} but no clear view of it",
                    level.getBlockState(found), found);
        }
        return best;
    }

    /** The painted hall, seen from behind the campfire towards the enchanting table. */
    @Nullable
    private static View hall(ServerLevel level, BlockPos from) {
        // Throws if the level has no structure registry, while an unknown painted_hall key returns
        // null just below.
        var structures = level.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        var holder = structures.get(ResourceKey.create(
                Registries.STRUCTURE, PrimitiveCraft.id("painted_hall")));
        if (holder.isEmpty()) {
            return null;
        }
        // Searches outward from the player's position without skipping structures already found
        // before; the first element of the result is the structure's position.
        var located = level.getChunkSource().getGenerator().findNearestMapStructure(
                level, HolderSet.direct(holder.get()), from, 20, false);
        if (located == null) {
            return null;
        }
        BlockPos chunk = located.getFirst();
        // Fetching the chunk at that position lets its stored structure start be read. A missing
        // or invalid start ends the search with null.
        StructureStart start = level.structureManager().getStartForStructure(
                SectionPos.of(chunk), holder.get().value(), level.getChunk(chunk));
        if (start == null || !start.isValid()) {
            return null;
        }
        BoundingBox box = start.getBoundingBox();
        BlockPos table = null, hearth = null;
        Map<String, Integer> census = new TreeMap<>();
        // Scans every block of the structure's bounding box. Positions from betweenClosed are
        // copied with immutable() before being kept, and when there are several tables or
        // campfires, the last one in scan order wins.
        for (BlockPos p : BlockPos.betweenClosed(box.minX(), box.minY(), box.minZ(),
                box.maxX(), box.maxY(), box.maxZ())) {
            BlockState s = level.getBlockState(p);
            // Tallies blocks by registry id; the TreeMap keeps the logged census in id order.
            census.merge(s.getBlock().builtInRegistryHolder().key().identifier().toString(), 1, Integer::sum);
            if (s.is(Blocks.ENCHANTING_TABLE)) {
                table = p.immutable();
            } else if (s.is(Blocks.CAMPFIRE)) {
                hearth = p.immutable();
            }
        }
        PrimitiveCraft.LOGGER.info("depths hall {}: {}", box, census);
        if (table == null || hearth == null) {
            return null;
        }
        // back is the unit vector from table to hearth. The eye goes 3 blocks past the hearth on
        // the side away from the table and 2.2 above the hearth's floor, looking at a point 0.6
        // above the table's centre.
        Vec3 back = Vec3.atCenterOf(hearth).subtract(Vec3.atCenterOf(table)).normalize();
        Vec3 eye = Vec3.atBottomCenterOf(hearth).add(back.scale(3)).add(0, 2.2, 0);
        return View.looking(eye, Vec3.atCenterOf(table).add(0, 0.6, 0));
    }

    // ---- torches ---------------------------------------------------------

    /**
     * Places up to three torches ahead of the player, one per direction:
     * on the first air block with a sturdy floor, searching 3 to 7 blocks
     * out and from one block above down to six below the eye.
     */
    private static int torches(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        Vec3 eye = player.getEyePosition();
        int placed = 0;
        // Three directions across the view.
        for (float turn : new float[]{-35, 0, 35}) {
            // Zero pitch gives a level direction, 35 degrees either side of where the player
            // faces.
            Vec3 ahead = Vec3.directionFromRotation(0, player.getYRot() + turn);
            ring:
            for (double r = 3; r <= 7; r++) {
                // Rounds each point along the ray, at 3, 4, 5, 6 and 7 blocks out, down to the
                // block column it falls in.
                BlockPos column = BlockPos.containing(eye.add(ahead.scale(r)));
                // Within a column, candidates run from one above the eye block down to six below
                // it, so the highest block with a sturdy floor under it is used.
                for (int dy = 1; dy >= -6; dy--) {
                    BlockPos p = column.above(dy);
                    if (air(level, p) && level.getBlockState(p.below())
                            .isFaceSturdy(level, p.below(), Direction.UP)) {
                        level.setBlockAndUpdate(p, Blocks.TORCH.defaultBlockState());
                        placed++;
                        // Leaves only the distance loop; the next direction is still tried, so at
                        // most three torches are placed.
                        break ring; // one torch per direction
                    }
                }
            }
        }
        // Copied into a final local because the message lambda cannot capture the changing
        // counter.
        final int count = placed;
        source.sendSuccess(() -> Component.literal(count + " torches"), false);
        return placed;
    }

    // ---- census --------------------------------------------------------

    /**
     * Logs what the region around the player actually contains.
     */
    private static int census(CommandSourceStack source) throws CommandSyntaxException {
        ServerLevel level = source.getLevel();
        BlockPos from = source.getPlayerOrException().blockPosition();
        // The else-if chain counts each block once. A vent with water above is a spring, any other
        // vent is dry, and river lava is counted without the air-above check used by spot.
        int springs = 0, vents = 0, river = 0, calcite = 0, open = 0;
        for (int dx = -REACH; dx <= REACH; dx++) {
            for (int dz = -REACH; dz <= REACH; dz++) {
                for (int y = TOP; y >= BOTTOM - 1; y--) {
                    BlockPos p = new BlockPos(from.getX() + dx, y, from.getZ() + dz);
                    BlockState s = level.getBlockState(p);
                    if (s.is(ModDepths.STEAM_VENT.get())) {
                        if (level.getFluidState(p.above()).is(FluidTags.WATER)) {
                            springs++;
                        } else {
                            vents++;
                        }
                    } else if (s.getFluidState().is(FluidTags.LAVA)
                            && level.getBlockState(p.below()).is(Blocks.OBSIDIAN)) {
                        river++;
                    } else if (s.is(Blocks.CALCITE)) {
                        calcite++;
                    } else if (s.isAir()) {
                        open++;
                    }
                }
            }
        }
        // Results go only to the server log; the player gets no chat message.
        PrimitiveCraft.LOGGER.info(
                "depths census at {} (+-{}): spring vents {}, dry vents {}, river lava {}, calcite {}, cave air {}",
                from, REACH, springs, vents, river, calcite, open);
        return 1;
    }

    // ---- placement ----------------------------------------------------

    private record View(Vec3 eye, float yaw, float pitch) {
        /**
         * Yaw is the horizontal bearing minus 90, so a target due +z gives atan2(1, 0) = 90, then
         * 0, and one due +x gives -90. Pitch is the negated elevation, so a target offset by (0,
         * 1, 1) gives -45, looking up.
         */
        static View looking(Vec3 eye, Vec3 at) {
            Vec3 d = at.subtract(eye);
            float yaw = (float) (Mth.atan2(d.z, d.x) * Mth.RAD_TO_DEG) - 90;
            float pitch = (float) -(Mth.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z))
                    * Mth.RAD_TO_DEG);
            return new View(eye, yaw, pitch);
        }

        /**
         * The empty relative set makes position and angles absolute. Subtracting the eye height
         * puts the player's eyes, not feet, at the stored eye point.
         */
        void apply(ServerPlayer player, ServerLevel level) {
            // Position and rotation are all absolute.
            player.teleportTo(level, eye.x, eye.y - player.getEyeHeight(), eye.z,
                    Set.of(), yaw, pitch, true);
            // Sets the head yaw too, so the head turns to the same angle as the body rotation.
            player.setYHeadRot(yaw);
        }

        @Override
        public String toString() {
            // Used in logs and chat replies: position to one decimal place, angles in whole
            // degrees.
            return String.format("%.1f %.1f %.1f yaw %.0f pitch %.0f",
                    eye.x, eye.y, eye.z, yaw, pitch);
        }
    }

    /**
     * The single file that save writes and goTo reads.
     */
    private static Path file(CommandSourceStack source) {
        return source.getServer().getServerDirectory().resolve("depths_spots.json");
    }

    /**
     * Reads the whole file, replaces or adds the entry for this name, and rewrites the file. A
     * name used again overwrites the earlier spot. The stored y is the eye height, not the feet.
     */
    private static void save(CommandSourceStack source, String name, View view) {
        try {
            Path path = file(source);
            JsonObject all = Files.exists(path)
                    ? GSON.fromJson(Files.readString(path), JsonObject.class)
                    : new JsonObject();
            JsonObject v = new JsonObject();
            v.addProperty("x", view.eye.x);
            v.addProperty("y", view.eye.y);
            v.addProperty("z", view.eye.z);
            v.addProperty("yaw", view.yaw);
            v.addProperty("pitch", view.pitch);
            all.add(name, v);
            Files.writeString(path, GSON.toJson(all));
        } catch (IOException e) {
            PrimitiveCraft.LOGGER.warn("could not save depths spot {}", name, e);
        }
    }

    /**
     * Any failure reports the spot as missing and returns 0. That covers a missing file, which
     * gives an IOException, and a missing name, where getAsJsonObject gives null and v.get throws.
     */
    private static int goTo(CommandSourceStack source, String name) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        try {
            JsonObject v = GSON.fromJson(Files.readString(file(source)), JsonObject.class)
                    .getAsJsonObject(name);
            View view = new View(new Vec3(v.get("x").getAsDouble(), v.get("y").getAsDouble(),
                    v.get("z").getAsDouble()), v.get("yaw").getAsFloat(), v.get("pitch").getAsFloat());
            view.apply(player, source.getLevel());
            source.sendSuccess(() -> Component.literal("at " + name), false);
            return 1;
        } catch (IOException | RuntimeException e) {
            source.sendFailure(Component.literal("no saved spot " + name));
            return 0;
        }
    }

    /**
     * Only static members are used, so no instance is ever created.
     */
    private DepthsCaptureCommand() {
    }
}
