/*
 * Builds a fauna demonstration around the player who runs /primitivecraft showcase fauna, then
 * hands out a kit and prints guide lines. register wires the command to showcase. showcase derives
 * horizontal forward and left vectors from the player's facing. It lays a pond with beavers ahead,
 * a stone wall with crickets to the left and a centipede to the right, and grounds each spot
 * through ground's heightmap lookup. Everything is placed relative to where the player stands when
 * the command runs.
 */
package com.weltatix.primitivecraft.command;

import com.weltatix.primitivecraft.entity.fauna.CaveCricket;
import com.weltatix.primitivecraft.entity.fauna.GiantBeaver;
import com.weltatix.primitivecraft.entity.fauna.GiantCentipede;
import com.weltatix.primitivecraft.registry.ModFauna;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class FaunaShowcaseCommand {

    /** Number of guide lines sent after the showcase is built. */
    public static final int GUIDE_LINES = 5;

    /**
     * The command node requires gamemaster permission level, so players without it never see the
     * subcommand.
     */
    public static void register(final RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("primitivecraft")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("showcase")
                        .then(Commands.literal("fauna").executes(ctx -> showcase(ctx.getSource())))));
    }

    /** The first position above the motion-blocking surface at {@code at}, ignoring leaves. */
    private static BlockPos ground(final ServerLevel level, final Vec3 at) {
        final BlockPos p = BlockPos.containing(at);
        // Only the x and z of p matter; the heightmap supplies the y for that column.
        return level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, p);
    }

    private static int showcase(final CommandSourceStack source) throws CommandSyntaxException {
        // Throws when the source is not a player, such as the server console, so nothing is built.
        final ServerPlayer player = source.getPlayerOrException();
        final ServerLevel level = source.getLevel();
        final Direction facing = player.getDirection();
        final Direction leftDir = facing.getCounterClockWise();
        // Both vectors are horizontal unit steps: facing north gives ahead (0,0,-1), and the
        // counter-clockwise direction, west, gives left (-1,0,0).
        final Vec3 ahead = new Vec3(facing.getStepX(), 0, facing.getStepZ());
        final Vec3 left = new Vec3(leftDir.getStepX(), 0, leftDir.getStepZ());
        final Vec3 here = player.position();

        // ---- Pond: a 5x4 patch of water, saplings on the far bank, beavers on the near side --
        final BlockPos pond = ground(level, here.add(ahead.scale(9))).below();
        // a spans -2..2 along the left axis (5 wide) and b spans 0..3 forward (4 deep). The pond
        // sits one below ground, so water replaces the surface block and the block above is
        // cleared.
        for (int a = -2; a <= 2; a++) {
            for (int b = 0; b < 4; b++) {
                final BlockPos p = pond.offset(leftDir.getStepX() * a + facing.getStepX() * b, 0,
                        leftDir.getStepZ() * a + facing.getStepZ() * b);
                level.setBlockAndUpdate(p, Blocks.WATER.defaultBlockState());
                level.setBlockAndUpdate(p.above(), Blocks.AIR.defaultBlockState());
            }
        }
        // Bank on the far side of the pond, with saplings.
        for (int a = -2; a <= 2; a += 2) {
            // The bank row is at b=5, leaving row b=4 between it and the last water row. a = -2, 0
            // and 2 gives three plots, with birch in the middle and spruce at the sides.
            final BlockPos p = pond.offset(leftDir.getStepX() * a + facing.getStepX() * 5, 0,
                    leftDir.getStepZ() * a + facing.getStepZ() * 5);
            level.setBlockAndUpdate(p, Blocks.DIRT.defaultBlockState());
            level.setBlockAndUpdate(p.above(), (a == 0 ? Blocks.BIRCH_SAPLING : Blocks.SPRUCE_SAPLING)
                    .defaultBlockState());
        }
        for (int i = 0; i < 3; i++) {
            // Beavers stand 1.5 blocks short of the pond's near edge, at left offsets -2.5, 0 and
            // 2.5 for i = 0, 1 and 2.
            final Vec3 at = Vec3.atBottomCenterOf(pond.above()).add(ahead.scale(-1.5)).add(left.scale((i - 1) * 2.5));
            final GiantBeaver beaver = ModFauna.GIANT_BEAVER.get().spawn(
                    level, BlockPos.containing(at), EntitySpawnReason.COMMAND);
            if (beaver != null) {
                // Gives cooldown values of 40, 240 and 440.
                beaver.setGnawCooldown(40 + i * 200); // staggered cooldowns
                if (i == 2) {
                    beaver.setAge(-24000); // one juvenile
                }
            }
        }

        // ---- Cave wall: a 7-wide, 3-high stone face for the crickets to cling to -------------
        final BlockPos wall = ground(level, here.add(left.scale(8)));
        // The stone runs 7 blocks along the facing axis and 3 high, shifted one block toward
        // leftDir from the ground point.
        for (int a = -3; a <= 3; a++) {
            for (int h = 0; h < 3; h++) {
                level.setBlockAndUpdate(wall.offset(facing.getStepX() * a + leftDir.getStepX(), h,
                        facing.getStepZ() * a + leftDir.getStepZ()), Blocks.STONE.defaultBlockState());
            }
        }
        for (int i = 0; i < 5; i++) {
            // Crickets spawn at facing offsets -2..2 without the leftDir shift, so each stands
            // beside the stone face rather than inside it.
            final BlockPos at = wall.offset(facing.getStepX() * (i - 2), 0, facing.getStepZ() * (i - 2));
            final CaveCricket cricket = ModFauna.CAVE_CRICKET.get().spawn(
                    level, at, EntitySpawnReason.COMMAND);
            if (cricket != null && i % 2 == 0) {
                // leftDir points at the stone, and the second argument is 0.4, 0.7 and 1.0 for i =
                // 0, 2 and 4.
                cricket.cling(leftDir, 0.4 + i * 0.15); // every other cricket clings to the wall
            }
        }

        // ---- One persistent centipede on the other side ---------------------------------------
        final GiantCentipede centipede = ModFauna.GIANT_CENTIPEDE.get().spawn(
                level, ground(level, here.add(left.scale(-12))), EntitySpawnReason.COMMAND);
        // The centipede stands 12 blocks to the player's right; persistence keeps it from
        // despawning.
        if (centipede != null) {
            centipede.setPersistenceRequired();
        }

        // ---- Kit: spawn eggs and supplies -----------------------------------------------------
        for (final ItemStack stack : List.of(
                new ItemStack(ModFauna.GIANT_BEAVER_SPAWN_EGG.get(), 2),
                new ItemStack(ModFauna.CAVE_CRICKET_SPAWN_EGG.get(), 4),
                new ItemStack(ModFauna.GIANT_CENTIPEDE_SPAWN_EGG.get(), 2),
                new ItemStack(Items.WHEAT, 8),
                new ItemStack(Items.OAK_SAPLING, 8))) {
            // Whatever does not fit in the inventory is dropped at the player.
            player.getInventory().placeItemBackInInventory(stack);
        }

        // Sends keys primitivecraft.showcase.fauna.1 to .5, with the first in aqua as a heading;
        // false keeps the messages from being broadcast to other operators.
        for (int i = 1; i <= GUIDE_LINES; i++) {
            final int line = i;
            source.sendSuccess(() -> Component.translatable("primitivecraft.showcase.fauna." + line)
                    .withStyle(line == 1 ? ChatFormatting.AQUA : ChatFormatting.GRAY), false);
        }
        return 1;
    }

    private FaunaShowcaseCommand() {
    }
}
