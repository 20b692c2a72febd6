/*
 * Registers a gamemaster-only command tree whose handlers flip the static overrides in LifeConfig
 * and LifeAudit, or query SurfaceLifeDirector, SurfaceLifeData and LifeAudit, and print what they
 * return. All output goes through say, which writes each line to the log and back to the source.
 * The only state held here is the lookout anchor: the anchor subcommand sets it, and every later
 * lookout measures around it. Handlers return 1, except spawn, which returns the number of
 * creatures made. Lookout samples heightmaps to find the highest nearby ground and the most open
 * of 16 directions, then teleports the player there.
 */
package com.weltatix.primitivecraft.world.r12.life;

import static com.mojang.brigadier.arguments.BoolArgumentType.bool;
import static com.mojang.brigadier.arguments.BoolArgumentType.getBool;
import static com.mojang.brigadier.arguments.StringArgumentType.getString;
import static com.mojang.brigadier.arguments.StringArgumentType.greedyString;
import static com.mojang.brigadier.arguments.StringArgumentType.word;
import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.world.r12.life.SurfaceLifeData.Tier;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jspecify.annotations.Nullable;

/**
 * {@code /primitivecraft life ...} — the surface-life director's commands:
 * the census and stats, the rule-data audit, the live overrides, forcing
 * spawns, and the lookout (teleport to the highest point of the surrounding
 * hills, facing the widest open view).
 */
public final class LifeCommand {
    /** The anchor the lookout measures around (null = the player's own spot). */
    private static @Nullable BlockPos anchor;

    /**
     * The permission check sits on the root literal, so every subcommand inherits it. The argument
     * type limits the lookout height to 1-80, so lookout never sees zero or a negative height.
     * Spawn takes a greedy string, so the name and an optional distance arrive as one string that
     * spawn splits itself.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(literal("primitivecraft")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(literal("life")
                        .then(literal("stats").executes(ctx -> stats(ctx.getSource())))
                        .then(literal("reset").executes(ctx -> reset(ctx.getSource())))
                        .then(literal("clear").executes(ctx -> clear(ctx.getSource())))
                        .then(literal("data").executes(ctx -> data(ctx.getSource())))
                        .then(literal("census")
                                .executes(ctx -> census(ctx.getSource(), "-"))
                                .then(argument("label", word())
                                        .executes(ctx -> census(ctx.getSource(),
                                                getString(ctx, "label")))))
                        .then(literal("director")
                                .then(argument("on", bool())
                                        .executes(ctx -> director(ctx.getSource(), getBool(ctx, "on")))))
                        .then(literal("plumbing")
                                .then(argument("on", bool())
                                        .executes(ctx -> plumbing(ctx.getSource(), getBool(ctx, "on")))))
                        .then(literal("audit")
                                .then(argument("on", bool())
                                        .executes(ctx -> audit(ctx.getSource(), getBool(ctx, "on"))))
                                .then(literal("reset").executes(ctx -> auditReset(ctx.getSource())))
                                .then(literal("dump")
                                        .executes(ctx -> dump(ctx.getSource(), "-"))
                                        .then(argument("label", word())
                                                .executes(ctx -> dump(ctx.getSource(),
                                                        getString(ctx, "label"))))))
                        .then(literal("lookout")
                                .then(literal("anchor").executes(ctx -> anchor(ctx.getSource())))
                                .then(argument("height", IntegerArgumentType.integer(1, 80))
                                        .executes(ctx -> lookout(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "height"), false))
                                        .then(literal("back")
                                                .executes(ctx -> lookout(ctx.getSource(),
                                                        IntegerArgumentType.getInteger(ctx, "height"), true)))))
                        .then(literal("spawn")
                                .then(argument("what", greedyString())
                                        .executes(ctx -> spawn(ctx.getSource(),
                                                getString(ctx, "what")))))));
    }

    /**
     * Each line goes to the log at info level and to the source as a success message; the false
     * flag keeps it from being broadcast to other operators.
     */
    private static void say(CommandSourceStack source, String text) {
        PrimitiveCraft.LOGGER.info("life: {}", text);
        source.sendSuccess(() -> Component.literal(text), false);
    }

    /**
     * The override lives only in static memory and is never written to the config file, so after a
     * restart LifeConfig.director() falls back to the configured value.
     */
    private static int director(CommandSourceStack source, boolean on) {
        LifeConfig.directorOverride = on;
        say(source, "surface director " + (on ? "on" : "off") + " until the server stops");
        return 1;
    }

    /**
     * One switch drives both plumbing options, because widerGround() and nestHornetsOffCap() both
     * read plumbingOverride.
     */
    private static int plumbing(CommandSourceStack source, boolean on) {
        LifeConfig.plumbingOverride = on;
        say(source, "spawn plumbing (widerGround, nestHornetsOffCap) "
                + (on ? "on" : "off") + " until the server stops");
        return 1;
    }

    /**
     * Turning the audit on restarts its tables at the current game time, so counts start fresh.
     * Turning it off keeps the tables, and counting goes on anyway if auditLog is set in the
     * config, since LifeConfig.auditLog() ORs the two.
     */
    private static int audit(CommandSourceStack source, boolean on) {
        LifeAudit.forced = on;
        if (on) {
            LifeAudit.reset(source.getLevel().getGameTime());
        }
        say(source, "spawn audit " + (on ? "counting" : "off (unless auditLog is on)"));
        return 1;
    }

    private static int auditReset(CommandSourceStack source) {
        LifeAudit.reset(source.getLevel().getGameTime());
        say(source, "spawn audit tables cleared");
        return 1;
    }

    /**
     * Without a label the dump is tagged "-", the same default census uses.
     */
    private static int dump(CommandSourceStack source, String label) {
        LifeAudit.dump(source.getLevel(), label).forEach(l -> say(source, l));
        return 1;
    }

    private static int reset(CommandSourceStack source) {
        SurfaceLifeDirector.stats().reset(source.getLevel().getGameTime());
        say(source, "director stats reset");
        return 1;
    }

    private static int clear(CommandSourceStack source) {
        say(source, "removed " + SurfaceLifeDirector.clearAll() + " director creatures");
        return 1;
    }

    /**
     * Reports totals since the last stats reset, then, for a player source, the counts near that
     * player against each tier's target.
     */
    private static int stats(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        SurfaceLifeDirector.Stats s = SurfaceLifeDirector.stats();
        // Game time runs 1200 ticks a minute, so 36000 ticks since the reset prints 30.0 min; the
        // 0.001 floor keeps the shown span positive even if the reset time is not behind the
        // current time.
        double minutes = Math.max(0.001, (level.getGameTime() - s.since) / 1200.0);
        say(source, String.format(Locale.ROOT,
                "%.1f min: groups %s, creatures %s, %d alive; removed far %d, dropped on load %d, adopted %d",
                minutes, s.groups, s.spawned, SurfaceLifeDirector.alive(),
                s.removedFar, s.droppedOnLoad, s.adopted));
        // Both averages print 0 when no samples exist yet. Director nanos are turned into
        // milliseconds before dividing: 50,000,000 ns over 100 samples prints 0.500.
        say(source, String.format(Locale.ROOT,
                "server tick %.2f ms average, %.2f ms worst; director %.3f ms a second (%d pulses)",
                s.serverSamples == 0 ? 0.0 : s.serverMsSum / s.serverSamples,
                s.serverMsMax,
                s.serverSamples == 0 ? 0.0 : s.directorNanos / 1e6 / s.serverSamples,
                s.pulses));
        say(source, "by entity: " + s.byEntity);
        say(source, "misses: " + s.misses);
        // A source with no player entity, such as the console, gets only the global lines above.
        if (source.getEntity() instanceof ServerPlayer player) {
            SurfaceLifeDirector.Around near =
                    SurfaceLifeDirector.countNear(level, player.position());
            EnumMap<Tier, String> targets = new EnumMap<>(Tier.class);
            // Each tier shows "near/target"; a tier missing from the near counts shows 0, e.g.
            // SKY=0/16.
            for (Tier t : Tier.values()) {
                targets.put(t, near.units().getOrDefault(t, 0) + "/"
                        + SurfaceLifeDirector.target(level, player, t));
            }
            say(source, "around you: " + targets + ", " + near.total() + "/"
                    + SurfaceLifeDirector.hardCap() + " units; phase "
                    + SurfaceLifeDirector.phase(level) + ", active "
                    + SurfaceLifeDirector.active(level, player));
        }
        return 1;
    }

    private static int census(CommandSourceStack source, String label)
            throws CommandSyntaxException {
        // Census needs a player; without one, getPlayerOrException throws and Brigadier reports
        // the failure.
        ServerPlayer player = source.getPlayerOrException();
        LifeAudit.census(source.getLevel(), player, label).forEach(l -> say(source, l));
        return 1;
    }

    private static int data(CommandSourceStack source) {
        SurfaceLifeData.Report r = SurfaceLifeData.report();
        say(source, SurfaceLifeData.entries().size() + " entries: " + r.entriesPerFile());
        Map<Tier, Integer> perTier = new EnumMap<>(Tier.class);
        // Tiers with no entries are left out of the map rather than shown as 0.
        for (SurfaceLifeData.Entry e : SurfaceLifeData.entries()) {
            perTier.merge(e.tier(), 1, Integer::sum);
        }
        say(source, "per tier: " + perTier);
        if (!r.skipped().isEmpty()) {
            say(source, "skipped: " + r.skipped());
        }
        // Surface biomes no tier reaches (only our own and vanilla namespaces)
        Map<String, String> gaps = new TreeMap<>();
        // Biome ids go into a TreeMap, so the report lists them sorted; only the minecraft and
        // primitivecraft namespaces are checked.
        for (Holder.Reference<Biome> biome : source.getServer().registryAccess()
                .lookupOrThrow(Registries.BIOME).listElements().toList()) {
            if (!biome.key().identifier().getNamespace().equals("minecraft")
                    && !biome.key().identifier().getNamespace().equals("primitivecraft")) {
                continue;
            }
            // Cave, Nether and End biomes are left out, so the gap report covers surface biomes
            // only.
            if (SurfaceLifeData.isCave(biome) || biome.is(BiomeTags.IS_NETHER)
                    || biome.is(BiomeTags.IS_END)) {
                continue;
            }
            // Collects the lower-case names of tiers with no entry for this biome,
            // space-separated; trim drops the trailing space, giving e.g. "sky big".
            StringBuilder missing = new StringBuilder();
            for (Tier t : Tier.values()) {
                if (SurfaceLifeData.forBiome(biome, t).isEmpty()) {
                    missing.append(t.name().toLowerCase()).append(' ');
                }
            }
            if (!missing.isEmpty()) {
                gaps.put(biome.key().identifier().toString(), missing.toString().trim());
            }
        }
        say(source, "surface biomes missing a tier: " + (gaps.isEmpty() ? "none" : gaps));
        return 1;
    }

    private static int spawn(CommandSourceStack source, String what)
            throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // Only the first two words count: "sky 40" asks for the sky tier at distance 40, and a
        // lone word uses distance 16. Any further words are ignored.
        String[] parts = what.trim().split("\\s+");
        int distance = parts.length > 1 ? Integer.parseInt(parts[1]) : 16;
        String name = parts[0].toLowerCase(Locale.ROOT);

        // The three tier keywords spawn from a whole tier; any other word is taken as an entry's
        // entity id.
        Tier tier = switch (name) {
            case "sky" -> Tier.SKY;
            case "ground" -> Tier.GROUND;
            case "big" -> Tier.BIG;
            default -> null;
        };
        SurfaceLifeData.Entry forced = null;
        if (tier == null) {
            // A concrete entry id: find it, spawn exactly that
            String id = name.contains(":") ? name : "primitivecraft:" + name;
            List<SurfaceLifeData.Entry> all = SurfaceLifeData.entries().stream()
                    .filter(e -> e.entity().toString().equals(id)).toList();
            if (all.isEmpty()) {
                source.sendFailure(Component.literal("no surface_life entry for " + id));
                return 0;
            }
            // If several entries name the same entity, the first listed is used, and its tier
            // replaces the missing keyword tier.
            forced = all.getFirst();
            tier = forced.tier();
        }
        // The creature count becomes the command's result, so a spawn that makes nothing returns
        // 0.
        int n = SurfaceLifeDirector.spawnInView(source.getLevel(), player,
                player.getRandom(), tier, forced, distance);
        say(source, (forced != null ? forced.entity().toString() : tier.name().toLowerCase())
                + ": " + n + " creatures");
        return n;
    }

    private static int anchor(CommandSourceStack source) throws CommandSyntaxException {
        // The anchor stays in place for every later lookout until this subcommand moves it;
        // nothing here clears it.
        anchor = source.getPlayerOrException().blockPosition();
        say(source, "lookout anchor at " + anchor.toShortString());
        return 1;
    }

    /**
     * Teleport to the top of the surrounding hills with {@code height} blocks
     * of eye height, facing the direction with the widest open view.
     * {@code back} faces the opposite way, looking level.
     */
    private static int lookout(CommandSourceStack source, int height, boolean back)
            throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        // With no anchor set, the lookout measures around the player's current block.
        BlockPos c = anchor != null ? anchor : player.blockPosition();

        // 1. The highest surface (leaves ignored) within 24 blocks of the anchor
        BlockPos best = c;
        // Starting at Integer.MIN_VALUE makes the first sample always win, so best ends up a real
        // surface point.
        int bestY = Integer.MIN_VALUE;
        // A 13 by 13 grid at 4-block steps from -24 to +24 gives 169 columns. The strict > keeps
        // the first of equal heights, so ties go to the smallest dx, then dz.
        for (int dx = -24; dx <= 24; dx += 4) {
            for (int dz = -24; dz <= 24; dz += 4) {
                int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        c.getX() + dx, c.getZ() + dz);
                if (y > bestY) {
                    bestY = y;
                    best = new BlockPos(c.getX() + dx, y, c.getZ() + dz);
                }
            }
        }
        // 2. Of 16 directions: the one with the most samples 16-64 blocks out
        //    whose surface lies below a line dropping 0.05 blocks per block
        //    from just under the eye
        double eyeY = bestY + height;
        float bestYaw = 0;
        // Starting at -1 makes the first direction win even when none of its samples are open.
        int bestOpen = -1;
        for (int k = 0; k < 16; k++) {
            // The 16 yaws step by 22.5 degrees; pitch 0 makes dir a horizontal unit vector.
            float yaw = k * 22.5f;
            Vec3 dir = Vec3.directionFromRotation(0, yaw);
            int open = 0;
            // Distances 16, 20 ... 64 give 13 samples, which is why the message reports out of 13.
            for (int d = 16; d <= 64; d += 4) {
                int x = Mth.floor(best.getX() + 0.5 + dir.x * d);
                int z = Mth.floor(best.getZ() + 0.5 + dir.z * d);
                // With eyeY 100 and d 40, the limit is 100 - 1 - 2 = 97, so a column under 97
                // counts as open. Here leaves block the view, unlike in step 1.
                if (level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z)
                        < eyeY - 1.0 - d * 0.05) {
                    open++;
                }
            }
            if (open > bestOpen) {
                bestOpen = open;
                bestYaw = yaw;
            }
        }
        // Facing back adds 180 without wrapping, e.g. 337.5 becomes 517.5.
        float yaw = back ? bestYaw + 180 : bestYaw;
        // From 12 blocks of height on, step back from the spot, away from
        // the open direction
        Vec3 dir = Vec3.directionFromRotation(0, bestYaw);
        // A height of 20 steps back 16 blocks from the summit, opposite the open direction;
        // heights below 12 stay on the spot.
        double backOff = height >= 12 ? height * 0.8 : 0;
        double x = best.getX() + 0.5 - dir.x * backOff;
        double z = best.getZ() + 0.5 - dir.z * backOff;
        // From 12 blocks of height on, look down toward a point 60 blocks out;
        // lower heights tilt 5 degrees down
        float pitch = height >= 12 ? (float) Math.toDegrees(Math.atan2(height, 60.0)) : 5f;
        // Pitch: a height of 60 gives atan2(60, 60) = 45 degrees down, 12 gives about 11.3. Feet
        // go to eyeY minus the eye height, so the eye sits exactly height blocks above the summit.
        // The empty set makes all coordinates absolute, and facing back looks level. The head yaw
        // is set to match the body.
        player.teleportTo(level, x, eyeY - player.getEyeHeight(), z, Set.of(), yaw,
                back ? 0 : pitch, true);
        player.setYHeadRot(yaw);
        // The message shows the summit and the open-direction yaw, not the flipped yaw.
        say(source, String.format(Locale.ROOT,
                "lookout at %d %d %d, eye +%d, yaw %.1f (%d/13 open)%s",
                best.getX(), bestY, best.getZ(), height, bestYaw, bestOpen,
                back ? ", facing away" : ""));
        return 1;
    }

    private LifeCommand() {
    }
}
