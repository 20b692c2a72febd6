/*
 * Registers a gamemaster-only /primitivecraft showcase cameroceras command. Its handler builds a
 * larger hall through DunkleosteusShowcase.buildHall, teleports the caller just inside it and
 * spawns one Cameroceras further in. It then gives items through
 * DunkleosteusShowcase.giveCounterItems with the Cameroceras kit. The hall is built first because
 * both the teleport spot and the guard position lie inside it.
 */
package com.weltatix.primitivecraft.command.ocean;

import com.weltatix.primitivecraft.entity.ocean.Cameroceras;
import com.weltatix.primitivecraft.registry.ModGuardians;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * {@code /primitivecraft showcase cameroceras} — puts the player in a pillared underwater
 * hall with a Cameroceras waiting further in, plus the counter items, milk and a Cameroceras
 * spawn egg.
 */
public final class CamerocerasShowcase {
    public static final int GUIDE_LINES = 7;

    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("primitivecraft")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("showcase")
                        .then(Commands.literal("cameroceras")
                                .executes(ctx -> showcase(ctx.getSource())))));
    }

    private static int showcase(CommandSourceStack source) throws CommandSyntaxException {
        // Throws when the source is not a player, for example the server console, so nothing gets
        // built.
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();

        Direction facing = player.getDirection();
        BlockPos feet = player.blockPosition();
        // halfWidth 11 gives 23 interior blocks across (a from -11 to 11) plus a shell block on
        // each side; length and height feed the same buildHall layout.
        int halfWidth = 11;
        int length = 33;
        int height = 11;

        // The hall starts two blocks ahead, so its back wall at l -1 sits one block in front of
        // the player's feet rather than on them.
        BlockPos corner = feet.relative(facing, 2);
        DunkleosteusShowcase.buildHall(level, corner, facing, halfWidth, length, height);

        // Player near the entrance, facing down-hall; the Cameroceras sits further in.
        BlockPos spot = corner.relative(facing, 2).above(4);
        // Yaw from facing with pitch 0 points the player straight down the hall; the +0.5 offsets
        // centre them on the block.
        player.teleportTo(level, spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5,
                Set.of(), facing.toYRot(), 0.0F, true);

        // Fifteen blocks in, between the columns that buildHall puts at l 11 and l 22 for a length
        // of 33.
        BlockPos guardPos = corner.relative(facing, 15).above(4);
        Cameroceras guard = ModGuardians.CAMEROCERAS.get().spawn(level, guardPos,
                EntitySpawnReason.COMMAND);
        // spawn can return null, so orientation and home are set only when an entity came back.
        if (guard != null) {
            // The opposite of the player's facing turns the guard back toward the entrance; yaw,
            // body and head are all set so it does not visibly snap round.
            float toPlayer = facing.getOpposite().toYRot();
            guard.setYRot(toPlayer);
            guard.yBodyRot = toPlayer;
            guard.yHeadRot = toPlayer;
            guard.setHomeTo(guardPos, 16);
        }

        DunkleosteusShowcase.giveCounterItems(player, true);

        // Keys run primitivecraft.showcase.cameroceras.1 to .7; each supplier captures its own
        // key.
        for (int i = 1; i <= GUIDE_LINES; i++) {
            String key = "primitivecraft.showcase.cameroceras." + i;
            source.sendSuccess(() -> Component.translatable(key), false);
        }
        return Command.SINGLE_SUCCESS;
    }

    private CamerocerasShowcase() {
    }
}
