/*
 * Registers a command tree for server operators whose subcommands inspect the level's
 * stratigraphy, read block states around the source or player, and report through chat and the
 * log. Each handler is a static method that asks Strata or StrataOpenings for layout data, checks
 * the real blocks against it, and often teleports the player to the best spot found. descent
 * relies on nearest to choose its target opening. The one piece of shared state is benchRuns,
 * which moves each benchmark run to chunks that are not yet generated. Each handler's return value
 * becomes the command result, which is often a count of matches.
 */
package com.weltatix.primitivecraft.world.r12u.strata;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.datafixers.util.Pair;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jspecify.annotations.Nullable;

/**
 * {@code /primitivecraft strata}: in-game diagnostics for the stratigraphy.
 * Results are sent in chat and, for most commands, also written to the log.
 */
public final class StrataCommand {

    /**
     * The class holds only static members, so the private constructor stops anyone from creating
     * an instance.
     */
    private StrataCommand() {
    }

    /**
     * Called with the command registration event. The requires check sits on the root literal, so
     * every subcommand needs gamemaster permission. Brigadier enforces the integer ranges before
     * any handler runs, so seal and which are always 1 or 2, chunks is 1 to 24, and radius, spread
     * and max stay within their declared bounds.
     */
    public static void register(RegisterCommandsEvent event) {
        // For descent, the view and kind arguments are optional: with only a seal it uses view
        // "mouth" and no kind filter. For boundary, which == 2 becomes lower = true, and 1 becomes
        // false.
        event.getDispatcher().register(Commands.literal("primitivecraft")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("strata")
                        .then(Commands.literal("info").executes(ctx -> info(ctx.getSource())))
                        .then(Commands.literal("descent")
                                .then(Commands.argument("seal", IntegerArgumentType.integer(1, 2))
                                        .executes(ctx -> descent(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "seal"), "mouth", null))
                                        .then(Commands.argument("view", StringArgumentType.word())
                                                .executes(ctx -> descent(ctx.getSource(),
                                                        IntegerArgumentType.getInteger(ctx, "seal"),
                                                        StringArgumentType.getString(ctx, "view"), null))
                                                .then(Commands.argument("kind", StringArgumentType.word())
                                                        .executes(ctx -> descent(ctx.getSource(),
                                                                IntegerArgumentType.getInteger(ctx, "seal"),
                                                                StringArgumentType.getString(ctx, "view"),
                                                                StringArgumentType.getString(ctx, "kind")))))))
                        .then(Commands.literal("bench")
                                .then(Commands.argument("chunks", IntegerArgumentType.integer(1, 24))
                                        .executes(ctx -> bench(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "chunks")))))
                        .then(Commands.literal("boundary")
                                .then(Commands.argument("which", IntegerArgumentType.integer(1, 2))
                                        .then(Commands.argument("radius", IntegerArgumentType.integer(16, 256))
                                                .executes(ctx -> boundary(ctx.getSource(),
                                                        IntegerArgumentType.getInteger(ctx, "which") == 2,
                                                        IntegerArgumentType.getInteger(ctx, "radius"))))))
                        .then(Commands.literal("view")
                                .then(Commands.argument("layer", StringArgumentType.word())
                                        .executes(ctx -> view(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "layer")))))
                        .then(Commands.literal("city").executes(ctx -> city(ctx.getSource())))
                        .then(Commands.literal("audit")
                                .then(Commands.argument("radius", IntegerArgumentType.integer(16, 512))
                                        .executes(ctx -> audit(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "radius")))))
                        .then(Commands.literal("walk")
                                .then(Commands.argument("samples", IntegerArgumentType.integer(1, 200))
                                        .then(Commands.argument("spread", IntegerArgumentType.integer(16, 256))
                                                .then(Commands.argument("max", IntegerArgumentType.integer(16, 400))
                                                        .executes(ctx -> walk(ctx.getSource(),
                                                                IntegerArgumentType.getInteger(ctx, "samples"),
                                                                IntegerArgumentType.getInteger(ctx, "spread"),
                                                                IntegerArgumentType.getInteger(ctx, "max")))))))));
    }

    /**
     * Builds one line from the Strata summary, the layer at the source's block, both seal centre
     * heights at that column (false first, then true) and the openness value there, then sends it
     * and returns 1.
     */
    private static int info(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        Strata s = Strata.ofLevel(level);
        // containing floors the source position, so this also works for non-player sources such as
        // the console, which sits at a fixed position.
        BlockPos p = BlockPos.containing(source.getPosition());
        String text = String.format("%s | here Y %d: %s, seal middles %.1f / %.1f, open %.2f",
                s, p.getY(), s.layerAt(p.getX(), p.getY(), p.getZ()).getSerializedName(),
                s.sealCentre(false, p.getX(), p.getZ()), s.sealCentre(true, p.getX(), p.getZ()),
                s.open(p.getX(), p.getY(), p.getZ()));
        PrimitiveCraft.LOGGER.info("strata info: {}", text);
        source.sendSuccess(() -> Component.literal(text), false);
        return 1;
    }

    /**
     * The nearest opening through one seal, optionally of one kind, searched
     * over the 9 x 9 grid cells around {@code from}; null if the world has no seals.
     */
    static StrataOpenings.@Nullable Opening nearest(ServerLevel level, BlockPos from, int seal,
            @Nullable String kind) {
        // No openings object means no seal data exists for this level, so there is nothing to
        // search.
        StrataOpenings ops = Strata.openings(level);
        if (ops == null) {
            return null;
        }
        StrataOpenings.Opening best = null;
        double bestD = Double.MAX_VALUE;
        // Cells are 64 blocks wide. floorDiv rounds toward negative infinity, so x = -1 falls in
        // cell -1 while x = 130 falls in cell 2 (blocks 128 to 191); plain division would put -1
        // in cell 0.
        int ci = Math.floorDiv(from.getX(), 64);
        int cj = Math.floorDiv(from.getZ(), 64);
        // di and dj each run from -4 to 4, so 81 cells are examined and each gives one opening for
        // the chosen seal. If none of them matches kind, the result stays null.
        for (int di = -4; di <= 4; di++) {
            for (int dj = -4; dj <= 4; dj++) {
                StrataOpenings.Opening o = ops.cell(seal, ci + di, cj + dj);
                // Distance is horizontal only: the opening's depth plays no part in the choice.
                double d = Math.hypot(o.x() - from.getX(), o.z() - from.getZ());
                // The kind is compared case-insensitively with the enum name, so "Rift" and "RIFT"
                // both match. The strict < keeps the first opening found in di-then-dj order when
                // two are equally close.
                if ((kind == null || o.kind().name().equalsIgnoreCase(kind)) && d < bestD) {
                    bestD = d;
                    best = o;
                }
            }
        }
        return best;
    }

    /**
     * Teleports the player to the nearest opening through {@code seal}
     * (optionally of one kind: shaft, sinkhole, rift). Views: down, up,
     * gallery, far, and the default mouth.
     */
    private static int descent(CommandSourceStack source, int seal, String view,
            @Nullable String kind) throws CommandSyntaxException {
        // Throws CommandSyntaxException when the source is not a player, so descent cannot be run
        // from the console.
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        // The command takes seals as 1 or 2, but openings are indexed from 0, hence seal - 1.
        StrataOpenings.Opening o = nearest(level, player.blockPosition(), seal - 1, kind);
        if (o == null) {
            source.sendFailure(Component.literal("this world has no seals (made before round 12)"));
            return 0;
        }
        // A rift is stretched between two ends, while other kinds sit at one point. The views
        // below pair the true end with the top and the false end with the bottom.
        boolean rift = o.kind() == StrataOpenings.Kind.RIFT;
        double ux = rift ? o.endX(true) : o.x();
        double uz = rift ? o.endZ(true) : o.z();
        double lx = rift ? o.endX(false) : o.x();
        double lz = rift ? o.endZ(false) : o.z();
        // Loads the chunk that holds the upper point (>> 4 turns a block coordinate into a chunk
        // coordinate), generating it if needed, before the player is moved there.
        level.getChunk(Mth.floor(ux) >> 4, Mth.floor(uz) >> 4);
        Vec3 eye;
        float yaw;
        float pitch;
        switch (view) {
            case "down" -> { // above the opening, looking down into it
                // Adding 0.5 centres the eye on the block column, four blocks above the top. A
                // pitch of 89 looks almost straight down a shaft or sinkhole; a rift gets a
                // shallower 35 so that its length stays in view.
                eye = new Vec3(o.x() + 0.5, o.top() + 4, o.z() + 0.5);
                yaw = (float) Math.toDegrees(o.angle());
                pitch = rift ? 35 : 89;
            }
            case "up" -> { // near the bottom, looking up
                // The eye sits 3 blocks toward +X from the lower end and faces yaw 90, which in
                // Minecraft faces -X, so the player looks back over the bottom and upward at pitch
                // -60.
                eye = new Vec3(lx + 0.5 + 3, o.bottom() + 2.6, lz + 0.5);
                yaw = 90;
                pitch = -60;
            }
            case "gallery" -> { // at the start of the last gallery, or the first tunnel, looking along it
                // Takes the last gallery tunnel if there is one, otherwise the first tunnel.
                StrataOpenings.Tunnel t = o.gallery().isEmpty() ? o.tunnels().get(0)
                        : o.gallery().get(o.gallery().size() - 1);
                eye = new Vec3(t.x0(), t.y0() - 0.6, t.z0());
                // Minecraft yaw 0 faces +Z and -90 faces +X, hence atan2(-dx, dz). A tunnel
                // running toward +X (dx 1, dz 0) gives atan2(-1, 0) = -90 degrees, so the player
                // faces along it.
                yaw = (float) Math.toDegrees(Math.atan2(-(t.x1() - t.x0()), t.z1() - t.z0()));
                pitch = 18;
            }
            case "far" -> { // at the far end of the first tunnel, looking back
                StrataOpenings.Tunnel t = o.tunnels().get(0);
                eye = new Vec3(t.x1(), t.y1() + 0.6, t.z1());
                // Same formula with the ends swapped, so the player stands at x1/z1 and faces back
                // toward x0/z0.
                yaw = (float) Math.toDegrees(Math.atan2(-(t.x0() - t.x1()), t.z0() - t.z1()));
                pitch = 5;
            }
            default -> { // "mouth": stood at the lip, looking down in
                // The opening's angle is measured from +X toward +Z (cos for x, sin for z). Adding
                // pi puts the eye on the opposite side at distance r. Sinkholes get 9, rifts 5,
                // and any other kind 6.
                double a = o.angle() + Math.PI;
                double r = rift ? 5 : (o.kind() == StrataOpenings.Kind.SINKHOLE ? 9 : 6);
                // Worked case: angle 0 and r 6 put the eye at ux + 0.5 - 6. Then dx = 6 and dz =
                // 0, so the yaw is atan2(-6, 0) = -90, facing +X back into the mouth.
                eye = new Vec3(ux + 0.5 + Math.cos(a) * r, o.top() + 3.2, uz + 0.5 + Math.sin(a) * r);
                double dx = ux + 0.5 - eye.x;
                double dz = uz + 0.5 - eye.z;
                yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
                pitch = 35;
            }
        }
        // teleportTo takes the feet position, so the eye height is subtracted to put the eyes
        // exactly at eye.y. The empty set makes all coordinates and angles absolute.
        player.teleportTo(level, eye.x, eye.y - player.getEyeHeight(), eye.z, Set.of(), yaw, pitch, true);
        // Head rotation is stored apart from body yaw, so it is set too, to make the view face the
        // chosen direction right away.
        player.setYHeadRot(yaw);
        // Locale.ROOT keeps the output free of locale-specific formatting. %.0f rounds the top and
        // bottom heights to whole numbers, and the seal is shown as the 1-based number the user
        // typed.
        String text = String.format(Locale.ROOT,
                "opening through seal %d: %s at %d %d, from Y %.0f down to Y %.0f, view %s", seal,
                o.kind().name().toLowerCase(Locale.ROOT), o.x(), o.z(), o.top(), o.bottom(), view);
        PrimitiveCraft.LOGGER.info("strata descent: {}", text);
        source.sendSuccess(() -> Component.literal(text), false);
        return 1;
    }

    /**
     * Checks every seal opening anchored within {@code radius}, logs one line per
     * opening and writes them all to {@code strata_openings.json} in the world folder.
     * Built means: a shaft has an open core and at least 15 treads, a sinkhole an
     * open core and at least 6 water blocks, a rift at most one closed core level.
     */
    private static int audit(CommandSourceStack source, int radius) {
        // Returns the number of openings judged built, so a command block or another command can
        // read that count.
        ServerLevel level = source.getLevel();
        StrataOpenings ops = Strata.openings(level);
        if (ops == null) {
            source.sendFailure(Component.literal("this world has no seals"));
            return 0;
        }
        BlockPos me = BlockPos.containing(source.getPosition());
        // The search area is a square of side 2 * radius centred on the source, given as min x,
        // min z, max x, max z.
        List<StrataOpenings.Opening> all = ops.anchoredIn(me.getX() - radius, me.getZ() - radius,
                me.getX() + radius, me.getZ() + radius);
        int ok = 0;
        JsonArray out = new JsonArray();
        // A TreeMap keeps the summary keys in alphabetical order, for example rift_seal1 before
        // shaft_seal1 before shaft_seal2.
        Map<String, int[]> byKind = new TreeMap<>();
        // One mutable position is reused for every core read, so no BlockPos is allocated per
        // block.
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (StrataOpenings.Opening o : all) {
            // Loads the 5 x 5 chunks around the opening's chunk, which covers the 11-block reach
            // of the block scan below from any position within the centre chunk.
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    level.getChunk((o.x() >> 4) + dx, (o.z() >> 4) + dz);
                }
            }
            boolean built;
            String kind = o.kind().name().toLowerCase(Locale.ROOT);
            // a core level counts as open if any block of the 3 x 3 around the centre is passable
            int coreOpen = 0;
            int core = 0;
            // Only whole block levels inside the core range count: coreBottom -40.5 and coreTop
            // -10.2 give levels -40 to -11, so 30 levels. If the range holds no whole level, core
            // stays 0. A shaft or sinkhole then passes the core test (0 == 0), and a rift always
            // passes (0 >= -1).
            for (int y = (int) Math.ceil(o.coreBottom()); y <= (int) Math.floor(o.coreTop()); y++) {
                core++;
                boolean open = false;
                // The && !open conditions end the 3 x 3 scan as soon as one passable block is
                // found.
                for (int dx = -1; dx <= 1 && !open; dx++) {
                    for (int dz = -1; dz <= 1 && !open; dz++) {
                        BlockState s = level.getBlockState(at.set(o.x() + dx, y, o.z() + dz));
                        // Rooted dirt and bone blocks block motion, but they serve as treads, so
                        // they count as open here.
                        open = !s.blocksMotion() || s.is(Blocks.ROOTED_DIRT) || s.is(Blocks.BONE_BLOCK);
                    }
                }
                coreOpen += open ? 1 : 0;
            }
            // treads (rooted dirt or bone blocks), water and draught blocks in a
            // 23-block-wide box around the opening
            int treads = 0;
            int water = 0;
            int draught = 0;
            // The box spans 23 x 23 columns and runs from 2 below the bottom to 8 above the top.
            // Each block can add to all three counters, and treads anywhere in the box count, not
            // only those in the core.
            for (BlockPos p : BlockPos.betweenClosed(o.x() - 11, (int) o.bottom() - 2, o.z() - 11,
                    o.x() + 11, (int) o.top() + 8, o.z() + 11)) {
                BlockState s = level.getBlockState(p);
                treads += (s.is(Blocks.ROOTED_DIRT) || s.is(Blocks.BONE_BLOCK)) ? 1 : 0;
                water += s.getFluidState().is(FluidTags.WATER) ? 1 : 0;
                draught += s.is(ModR12uStrata.DRAUGHT.get()) ? 1 : 0;
            }
            // The switch expression must cover every Kind constant, so a new kind will not compile
            // until it gets a rule here.
            built = switch (o.kind()) {
                case SHAFT -> coreOpen == core && treads >= 15;
                case SINKHOLE -> coreOpen == core && water >= 6;
                // A rift passes with at most one closed core level, and it has no tread or water
                // test.
                case RIFT -> coreOpen >= core - 1;
            };
            ok += built ? 1 : 0;
            // The key is kind plus 1-based seal, such as shaft_seal1. Slot 0 counts built openings
            // and slot 1 the rest, so the summary prints built/total, as in shaft_seal1 3/4.
            byKind.computeIfAbsent(kind + "_seal" + (o.seal() + 1), k -> new int[2])[built ? 0 : 1]++;
            PrimitiveCraft.LOGGER.info(
                    "strata audit: seal {} {} at {} {}: core open {}/{}, treads {}, water {}, draught {} -> {}",
                    o.seal() + 1, kind, o.x(), o.z(), coreOpen, core, treads, water, draught,
                    built ? "built" : "NOT BUILT");
            JsonObject j = new JsonObject();
            j.addProperty("seal", o.seal() + 1);
            j.addProperty("kind", kind);
            j.addProperty("x", o.x());
            j.addProperty("z", o.z());
            // For a rift, x0/z0 and x1/z1 are its two ends. For the other kinds, all four carry
            // the single anchor x and z.
            j.addProperty("x0", o.kind() == StrataOpenings.Kind.RIFT ? o.endX(true) : o.x());
            j.addProperty("z0", o.kind() == StrataOpenings.Kind.RIFT ? o.endZ(true) : o.z());
            j.addProperty("x1", o.kind() == StrataOpenings.Kind.RIFT ? o.endX(false) : o.x());
            j.addProperty("z1", o.kind() == StrataOpenings.Kind.RIFT ? o.endZ(false) : o.z());
            j.addProperty("top", o.top());
            j.addProperty("bottom", o.bottom());
            j.addProperty("built", built);
            out.add(j);
        }
        StringBuilder kinds = new StringBuilder();
        // Each entry ends with two spaces, and trim removes the trailing pair after the last one.
        byKind.forEach((k, v) -> kinds.append(k).append(' ').append(v[0]).append('/')
                .append(v[0] + v[1]).append("  "));
        String text = String.format(Locale.ROOT,
                "strata audit: %d of %d openings within %d built and open (%s)", ok, all.size(),
                radius, kinds.toString().trim());
        PrimitiveCraft.LOGGER.info(text);
        try {
            // The file goes in the world's root folder. Files.writeString creates or truncates it,
            // so each audit replaces the previous list.
            Path file = level.getServer().getWorldPath(LevelResource.ROOT)
                    .resolve("strata_openings.json");
            Files.writeString(file,
                    new GsonBuilder().setPrettyPrinting().create().toJson(out));
        } catch (IOException e) {
            // A write failure is only logged. Chat still gets the summary and the command still
            // returns ok.
            PrimitiveCraft.LOGGER.warn("strata audit: could not write the openings file", e);
        }
        source.sendSuccess(() -> Component.literal(text), false);
        return ok;
    }

    /**
     * Counts the loaded columns (every second block) within {@code radius} where a
     * cave crosses the chosen boundary, i.e. the 13 blocks around it are air or
     * fluid, and teleports the player to the crossing with the tallest empty run.
     */
    private static int boundary(CommandSourceStack source, boolean lower, int radius)
            throws CommandSyntaxException {
        // Uses the player's block position, so a non-player source fails here with
        // CommandSyntaxException.
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        Strata s = Strata.ofLevel(level);
        BlockPos me = player.blockPosition();
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        int columns = 0;
        int crossing = 0;
        BlockPos best = null;
        int bestRun = 0;
        // Columns are sampled every two blocks on both axes: radius 16 gives 17 x 17 = 289
        // possible columns.
        for (int x = me.getX() - radius; x <= me.getX() + radius; x += 2) {
            for (int z = me.getZ() - radius; z <= me.getZ() + radius; z += 2) {
                // Unloaded chunks are skipped rather than loaded, so columns counts only loaded
                // sample columns and the scan never triggers generation.
                if (!level.hasChunk(x >> 4, z >> 4)) {
                    continue;
                }
                columns++;
                // The boundary height is asked for at four-block resolution (x >> 2, z >> 2) and
                // then tested at the exact block column.
                int b = s.boundary(lower, x >> 2, z >> 2);
                boolean through = true;
                // A column counts as crossing only if all 13 blocks from b - 6 to b + 6 are air or
                // hold a fluid. The loop stops at the first block that is neither.
                for (int y = b - 6; y <= b + 6 && through; y++) {
                    BlockState st = level.getBlockState(at.set(x, y, z));
                    through = st.isAir() || !st.getFluidState().isEmpty();
                }
                if (!through) {
                    continue;
                }
                crossing++;
                // measure the empty run straddling the boundary
                int up = b + 6;
                while (up < b + 40 && level.getBlockState(at.set(x, up + 1, z)).isAir()) {
                    up++;
                }
                int down = b - 6;
                while (down > b - 40 && level.getBlockState(at.set(x, down - 1, z)).isAir()) {
                    down--;
                }
                // Any crossing has a run of at least 12, so it beats the starting bestRun of 0.
                // The strict > keeps the first column found on ties.
                if (up - down > bestRun) {
                    bestRun = up - down;
                    best = new BlockPos(x, b, z);
                }
            }
        }
        // Math.max(1, columns) stops a division by zero when no sampled column is loaded. For
        // example, 45 of 289 prints 15.57%.
        String text = String.format(
                "strata boundary %d (%s world): %d of %d columns within %d have a cave crossing it (%.2f%%)%s",
                lower ? 2 : 1, s.sealed() ? "deep" : "old", crossing, columns, radius,
                100.0 * crossing / Math.max(1, columns),
                best == null ? "" : ", tallest at " + best.toShortString() + " (" + bestRun + " high)");
        PrimitiveCraft.LOGGER.info(text);
        if (best != null) {
            // Puts the player's feet one block below the boundary height in the tallest crossing.
            // The player keeps the current yaw and looks slightly up at pitch -10.
            player.teleportTo(level, best.getX() + 0.5, best.getY() - 1, best.getZ() + 0.5,
                    Set.of(), player.getYRot(), -10, true);
        }
        source.sendSuccess(() -> Component.literal(text), false);
        return crossing;
    }

    /**
     * Stands the player in the best {@code layer} cave within 64 blocks: a floor
     * spot scored by the longest open line in eight directions and the headroom
     * above it, facing along the best line.
     */
    private static int view(CommandSourceStack source, String layerName)
            throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        Strata s = Strata.ofLevel(level);
        // Enum.valueOf throws IllegalArgumentException when the upper-cased name matches no layer.
        Strata.Layer layer = Strata.Layer.valueOf(layerName.toUpperCase(Locale.ROOT));
        BlockPos me = player.blockPosition();
        // The floor at lo - 1 and the headroom reads stay inside the world because of the 6-block
        // margin at the bottom and the 8-block margin at the top.
        int lo = Math.max(level.getMinY() + 6, s.minY(layer));
        // the root hollows are searched no higher than Y 50
        int hi = Math.min(layer == Strata.Layer.ROOT_HOLLOWS ? 50 : s.maxY(layer), level.getMaxY() - 8);
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        BlockPos best = null;
        int bestScore = 0;
        float bestYaw = 0;
        // A 4-block grid over a 129-block square gives at most 33 x 33 = 1089 columns. Unloaded
        // ones are skipped without loading.
        for (int x = me.getX() - 64; x <= me.getX() + 64; x += 4) {
            for (int z = me.getZ() - 64; z <= me.getZ() + 64; z += 4) {
                if (!level.hasChunk(x >> 4, z >> 4)) {
                    continue;
                }
                for (int y = lo; y <= hi; y++) {
                    // A candidate needs air at y, a solid block under it and air at head height y
                    // + 1, and the exact block must lie in the requested layer.
                    if (!level.getBlockState(at.set(x, y, z)).isAir()
                            || !level.getBlockState(at.set(x, y - 1, z)).isSolid()
                            || !level.getBlockState(at.set(x, y + 1, z)).isAir()
                            || s.layerAt(x, y, z) != layer) {
                        continue;
                    }
                    // score: twice the open run in this direction plus the headroom
                    for (int k = 0; k < 8; k++) {
                        double a = Math.toRadians(k * 45);
                        int run = 0;
                        // The ray is traced at head height. Along a diagonal, step r lands at
                        // rounded offsets r * 0.707 on each axis, so for example step 3 moves 2
                        // blocks on each axis.
                        while (run < 40 && level.getBlockState(at.set(x + (int) Math.round(Math.cos(a) * run),
                                y + 1, z + (int) Math.round(Math.sin(a) * run))).isAir()) {
                            run++;
                        }
                        int room = 0;
                        // Headroom starts counting at y itself, which the candidate test made air,
                        // and is capped at 24. Together with the run cap of 40, the score can be
                        // at most 104.
                        while (room < 24 && level.getBlockState(at.set(x, y + room, z)).isAir()) {
                            room++;
                        }
                        // Example: a run of 10 with 6 blocks of headroom scores 26.
                        int score = run * 2 + room;
                        if (score > bestScore) {
                            bestScore = score;
                            best = new BlockPos(x, y, z);
                            // Direction k uses cos for x and sin for z, so k = 0 points to +X and
                            // maps to yaw -90, and k = 2 points to +Z and maps to yaw 0.
                            bestYaw = k * 45 - 90;
                        }
                    }
                }
            }
        }
        if (best == null) {
            source.sendFailure(Component.literal("no " + layerName + " cave near you"));
            return 0;
        }
        // best.getY() is the air block above the floor, so the player lands standing on the floor,
        // facing along the longest line with a slight downward pitch of 5.
        player.teleportTo(level, best.getX() + 0.5, best.getY(), best.getZ() + 0.5, Set.of(), bestYaw, 5, true);
        player.setYHeadRot(bestYaw);
        BlockPos b = best;
        String text = "strata view " + layerName + " at " + b.toShortString() + " ("
                + level.getBiome(b).getRegisteredName() + ")";
        PrimitiveCraft.LOGGER.info(text);
        source.sendSuccess(() -> Component.literal(text), false);
        return 1;
    }

    /**
     * Locates the nearest ancient city, reports its bounds and the strata layer
     * there, and moves the player onto a floor near its centre.
     */
    private static int city(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        // lookupOrThrow and getOrThrow throw if the structure registry or the ancient city entry
        // cannot be found.
        Holder.Reference<Structure> structure = level.registryAccess()
                .lookupOrThrow(Registries.STRUCTURE).getOrThrow(BuiltinStructures.ANCIENT_CITY);
        // The generator searches up to 100 steps from the player without skipping already-known
        // structures, and returns null when nothing is found.
        Pair<BlockPos, Holder<Structure>> found =
                level.getChunkSource().getGenerator().findNearestMapStructure(level,
                        HolderSet.direct(structure), player.blockPosition(), 100, false);
        if (found == null) {
            source.sendFailure(Component.literal("no ancient city within 100 chunk-steps"));
            PrimitiveCraft.LOGGER.info("strata city: none found");
            return 0;
        }
        BlockPos c = found.getFirst();
        // the structure's bounding box, if its start is valid
        StructureStart start = level.getChunk(c.getX() >> 4, c.getZ() >> 4)
                .getStartForStructure(structure.value());
        BoundingBox box =
                start == null || !start.isValid() ? null : start.getBoundingBox();
        Strata s = Strata.ofLevel(level);
        String where = box == null ? "start chunk " + c.toShortString()
                : String.format("box Y %d..%d, centre %d %d", box.minY(), box.maxY(),
                        box.getCenter().getX(), box.getCenter().getZ());
        // With a box, the probe height is 12 above its lowest Y. Without one, a fixed height is
        // used.
        int y = box == null ? -150 : box.minY() + 12;
        // The layer is probed at the found position's x and z at height y, and the depth range of
        // the ANCESTRAL_DEPTHS layer is printed next to it for comparison.
        String text = String.format("strata city: ancient city at %s, %s; layer there: %s "
                + "(layer 3 spans Y %d..%d)", c.toShortString(), where,
                s.layerAt(c.getX(), y, c.getZ()).getSerializedName(),
                s.minY(Strata.Layer.ANCESTRAL_DEPTHS), s.maxY(Strata.Layer.ANCESTRAL_DEPTHS));
        PrimitiveCraft.LOGGER.info(text);
        // land the player on a floor 8-18 blocks from the centre, facing it
        int cx = box == null ? c.getX() : box.getCenter().getX();
        int cz = box == null ? c.getZ() : box.getCenter().getZ();
        double ex = cx + 0.5;
        double ey = y;
        double ez = cz + 0.5;
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        search:
        for (int r = 18; r >= 8; r -= 2) {
            for (int k = 0; k < 16; k++) {
                double a = Math.toRadians(k * 22.5);
                int sx = cx + (int) Math.round(Math.cos(a) * r);
                int sz = cz + (int) Math.round(Math.sin(a) * r);
                for (int sy = y - 8; sy <= y + 14; sy++) {
                    // Needs three air blocks above a solid one, so the player can be placed one
                    // block above the floor with both body and eyes in air.
                    if (level.getBlockState(at.set(sx, sy, sz)).isAir()
                            && level.getBlockState(at.set(sx, sy + 1, sz)).isAir()
                            && level.getBlockState(at.set(sx, sy + 2, sz)).isAir()
                            && level.getBlockState(at.set(sx, sy - 1, sz)).isSolid()) {
                        ex = sx + 0.5;
                        ey = sy + 1;
                        ez = sz + 0.5;
                        // The labelled break leaves all three loops at once. If nothing matches,
                        // the player goes to the centre column at height y.
                        break search;
                    }
                }
            }
        }
        // Same yaw formula as in descent, aimed at the centre. When the fallback puts the player
        // on the centre column itself, both differences are zero and the yaw comes out as 0.
        float yaw = (float) Math.toDegrees(Math.atan2(-(cx + 0.5 - ex), cz + 0.5 - ez));
        player.teleportTo(level, ex, ey, ez, Set.of(), yaw, 8, true);
        player.setYHeadRot(yaw);
        source.sendSuccess(() -> Component.literal(text), false);
        return 1;
    }

    /** Surveys how many sample spots around the source reach the next layer within {@code max}. */
    private static int walk(CommandSourceStack source, int samples, int spread, int max) {
        ServerLevel level = source.getLevel();
        BlockPos centre = BlockPos.containing(source.getPosition());
        // Both seeds come from the world seed XORed with two different constants, so repeated
        // surveys in one world pick the same spots while the two surveys differ from each other.
        List<StrataWalk.Result> results =
                StrataWalk.survey(level, centre, samples, spread, max, level.getSeed() ^ 0x13L);
        // a second, smaller survey from the surface
        StrataWalk.surfaceSurvey(level, centre, samples, Math.min(spread, 64),
                Math.min(max, 128), level.getSeed() ^ 0x14L);
        // A spot counts as reaching the next layer when its distance is zero or more.
        long reached = results.stream().filter(r -> r.distance() >= 0).count();
        source.sendSuccess(() -> Component.literal("strata walk: " + reached + " of "
                + results.size() + " spots reach the next layer within " + max), false);
        return (int) reached;
    }

    /**
     * Static, so it is shared by all levels on the server and starts again at 0 on each restart.
     * Each run bumps it so the next run uses untouched chunks.
     */
    private static int benchRuns;

    /**
     * Generates an {@code n} x {@code n} block of chunks and reports the time per
     * chunk. Each run starts 64 chunks further out so the chunks are new.
     */
    private static int bench(CommandSourceStack source, int n) {
        ServerLevel level = source.getLevel();
        // a fresh neighbourhood every run, far out
        int x0 = 40000 + benchRuns * 64;
        int z0 = 40000;
        benchRuns++;
        // The timed part covers only the getChunk calls, which block until each chunk is fully
        // loaded or generated.
        long t0 = System.nanoTime();
        for (int cz = 0; cz < n; cz++) {
            for (int cx = 0; cx < n; cx++) {
                level.getChunk(x0 + cx, z0 + cz);
            }
        }
        // Converts nanoseconds to milliseconds. For example, n = 4 gives 16 chunks, and 800 ms
        // then reports 50.0 ms per chunk.
        double ms = (System.nanoTime() - t0) / 1e6;
        String text = String.format(
                "strata bench: %d chunks in %.0f ms = %.1f ms per chunk (world bottom Y %d, %s)",
                n * n, ms, ms / (n * n), level.getMinY(),
                Strata.ofLevel(level).sealed() ? "deep" : "old");
        PrimitiveCraft.LOGGER.info(text);
        source.sendSuccess(() -> Component.literal(text), false);
        return 1;
    }
}
