/*
 * Adds the director, pulse, data and remains subcommands to the cavelife root that CaveLifeCommand
 * builds, and supplies the director and food-web part of its stats and reset. director sets a
 * static override in CaveLifeConfig. pulse asks CaveLifeDirector to spawn around the player,
 * either one named pack or a whole pulse. data summarises the loaded cave_life entries by layer,
 * and remains places a remains block in front of the player. Output goes through
 * CaveLifeCommand.say, so everything printed here is also logged.
 */
package com.weltatix.primitivecraft.entity.r12u.cavelife;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/** The rest of the /primitivecraft cavelife tree. */
final class CaveLifeCommandExtra {

    static void addTo(LiteralArgumentBuilder<CommandSourceStack> root) {
        // Without an argument, pulse passes null, which selects a full director pulse instead of a
        // single named pack.
        root.then(Commands.literal("director")
                        .then(Commands.argument("on", BoolArgumentType.bool())
                                .executes(ctx -> director(ctx.getSource(),
                                        BoolArgumentType.getBool(ctx, "on")))))
                .then(Commands.literal("pulse")
                        .executes(ctx -> pulse(ctx.getSource(), null))
                        .then(Commands.argument("entity", StringArgumentType.word())
                                .executes(ctx -> pulse(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "entity")))))
                .then(Commands.literal("data").executes(ctx -> data(ctx.getSource())))
                .then(Commands.literal("remains").executes(ctx -> remains(ctx.getSource())));
    }

    static void stats(CommandSourceStack source) {
        CaveLifeCommand.say(source, "director: %d pulses, %d creatures sent, %d alive in its books, %d pulses found no spot; food web: %d kills, %d feedings, %d remains left".formatted(
                CaveLifeDirector.pulses, CaveLifeDirector.spawned, CaveLifeDirector.alive(),
                CaveLifeDirector.noSpot, CaveLifeRoles.kills, CaveLifeRoles.feedings, CaveLifeRoles.remainsLeft));
        CaveLifeCommand.say(source, "director packs: " + CaveLifeDirector.PACKS);
        StringBuilder spot = new StringBuilder("spot finding: ");
        // Pairs each SPOT counter with the name at the same index in SPOT_NAMES.
        for (int i = 0; i < CaveLifeDirector.SPOT.length; i++) {
            spot.append(CaveLifeDirector.SPOT_NAMES[i]).append(' ')
                    .append(CaveLifeDirector.SPOT[i]).append("  ");
        }
        CaveLifeCommand.say(source, spot.toString());
        // The population series since the reset: how full the directed terrain actually stayed.
        if (!CaveLifeStats.ALIVE_SERIES.isEmpty()) {
            // Each series entry is a pair printed as books/near. The minimum, average and maximum
            // are taken over the second value only, and the isEmpty guard keeps the average from
            // dividing by zero.
            StringBuilder b = new StringBuilder();
            int min = Integer.MAX_VALUE, max = 0, sum = 0;
            for (int[] x : CaveLifeStats.ALIVE_SERIES) {
                b.append(x[0]).append('/').append(x[1]).append(' ');
                min = Math.min(min, x[1]);
                max = Math.max(max, x[1]);
                sum += x[1];
            }
            CaveLifeCommand.say(source, "director creatures near the player (48 blocks) every 10 s: "
                    + "min %d, average %.1f, max %d (alive in books / near): %s".formatted(
                    min, (double) sum / CaveLifeStats.ALIVE_SERIES.size(), max, b.toString().trim()));
        }
    }

    static void reset() {
        CaveLifeDirector.resetStats();
        CaveLifeRoles.resetStats();
    }

    private static int director(CommandSourceStack source, boolean on) {
        // The override lives in a static field, so it is held only in memory and lasts until the
        // server stops.
        CaveLifeConfig.directorOverride = on;
        CaveLifeCommand.say(source, "cave-life director " + (on ? "on" : "off") + " until the server stops");
        return 1;
    }

    private static int pulse(CommandSourceStack source, String entity)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        var player = source.getPlayerOrException();
        var level = source.getLevel();
        // Null here means the player is not in a layer that the director handles and that has
        // data, so nothing is spawned.
        var layer = CaveLifeDirector.layerOf(level, player.blockPosition());
        if (layer == null) {
            CaveLifeCommand.say(source, "pulse: not in a directed layer with data");
            return 0;
        }
        int sent = 0;
        if (entity != null) {
            // Entries are matched on the path of their entity id only, so any namespace matches,
            // and entries with no resolved type are skipped. The first entry that finds a spot
            // spawns its pack, and the break limits the call to one pack.
            for (var e : CaveLifeData.entries(layer)) {
                var type = e.type();
                if (type != null && e.entity().getPath().equals(entity)) {
                    var spot = CaveLifeDirector.findSpot(level, player, e, type, layer, level.getRandom(),
                            false, 6, 20);
                    if (spot != null) {
                        sent = CaveLifeDirector.spawnPack(level, e, layer, spot, level.getRandom(), 12);
                        break;
                    }
                }
            }
        } else {
            // A pulse that spawns nothing returns 0, and the count is also the command's result
            // value, so an empty pulse reads as a failure.
            sent = CaveLifeDirector.pulse(level, player, layer, level.getRandom(), true, 16, 40);
        }
        CaveLifeCommand.say(source, "pulse in " + layer.id + ": " + sent + " creatures");
        return sent;
    }

    private static int data(CommandSourceStack source) {
        CaveLifeCommand.say(source, CaveLifeData.files() + " cave_life files, " + CaveLifeData.count() + " entries");
        for (var e : CaveLifeData.snapshot().entrySet()) {
            // Entries with the same name and role are merged by summing their weights, and the
            // TreeMap prints the keys in sorted order.
            java.util.Map<String, Integer> weights = new java.util.TreeMap<>();
            for (var x : e.getValue()) {
                weights.merge(x.name() + "/" + x.role().id(), x.weight(), Integer::sum);
            }
            CaveLifeCommand.say(source, e.getKey().id + ": " + weights);
        }
        return 1;
    }

    private static int remains(CommandSourceStack source)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        var player = source.getPlayerOrException();
        // The target block is two blocks ahead in the player's horizontal facing. leave returns
        // null when there is no room, which gives result 0.
        var at = KillRemainsBlock.leave(source.getLevel(),
                player.blockPosition().relative(player.getDirection(), 2));
        source.sendSuccess(() -> Component.literal(at == null ? "no room for remains"
                : "remains at " + at.toShortString()), false);
        return at == null ? 0 : 1;
    }

    private CaveLifeCommandExtra() {}
}
