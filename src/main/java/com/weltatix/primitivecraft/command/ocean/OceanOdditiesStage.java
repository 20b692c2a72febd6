/*
 * Registers a gamemaster-only `primitivecraft showcase <name>` leaf whose handler builds a stage
 * ahead of the calling player and passes it to a per-showcase build callback. create fixes the
 * origin and facing once. Every placement helper then maps right/up/forward offsets through at, so
 * callers work in player-relative coordinates. pool lays air, rim, floor and water in that order,
 * spawn pins mobs in place facing the player, and give and guide hand over items and translated
 * chat lines.
 */
package com.weltatix.primitivecraft.command.ocean;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jspecify.annotations.Nullable;

// shared scaffolding for the ocean oddities showcases. builds a throwaway pool + land at the
// command's direction, spawns the monster, and hands the player setup gear.
public record OceanOdditiesStage(ServerLevel level, ServerPlayer player, CommandSourceStack source,
        BlockPos origin, Direction facing) {

    // registers a `primitivecraft showcase <name>` leaf that builds the stage `ahead` blocks out
    public static void register(RegisterCommandsEvent event, String name, int ahead,
            Consumer<OceanOdditiesStage> build) {
        // brigadier merges literal nodes with the same name, so each showcase calling this adds a
        // sibling leaf under one shared `primitivecraft showcase` prefix
        event.getDispatcher().register(Commands.literal("primitivecraft")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("showcase")
                        .then(Commands.literal(name).executes(ctx -> {
                            // create throws CommandSyntaxException when the source is not a
                            // player, and brigadier reports that as a failed command; returning 1
                            // marks success
                            build.accept(create(ctx.getSource(), ahead));
                            return 1;
                        }))));
    }

    static OceanOdditiesStage create(CommandSourceStack source, int ahead)
            throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        Direction facing = player.getDirection();
        // the origin height is the higher of the surface at the target column and the player's own
        // y, e.g. ground 60 and player 64 gives 64, ground 70 gives 70, so the stage never sinks
        // below the player's feet
        BlockPos at = player.blockPosition().relative(facing, ahead);
        BlockPos ground = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, at);
        return new OceanOdditiesStage(level, player, source,
                new BlockPos(at.getX(), Math.max(ground.getY(), player.blockPosition().getY()), at.getZ()),
                facing);
    }

    // stage-local coordinates: right/left along the facing, up, and forward (+) or behind (-)
    public BlockPos at(int right, int up, int forward) {
        // clockwise of the facing is the player's right. facing north (z -1) makes r east (x +1),
        // so at(2, 0, 3) is origin offset by x +2, z -3
        Direction r = facing.getClockWise();
        return origin.offset(r.getStepX() * right + facing.getStepX() * forward, up,
                r.getStepZ() * right + facing.getStepZ() * forward);
    }

    public void set(int right, int up, int forward, BlockState state) {
        level.setBlockAndUpdate(at(right, up, forward), state);
    }

    public void fill(int r0, int u0, int f0, int r1, int u1, int f1, BlockState state) {
        // bounds are normalized with min/max and both ends are inclusive, so corners can come in
        // any order and fill(0,0,0,1,1,1) sets 8 blocks
        for (int r = Math.min(r0, r1); r <= Math.max(r0, r1); r++) {
            for (int u = Math.min(u0, u1); u <= Math.max(u0, u1); u++) {
                for (int f = Math.min(f0, f1); f <= Math.max(f0, f1); f++) {
                    set(r, u, f, state);
                }
            }
        }
    }

    // boxed pool + land. re-runnable: clears the volume to air first
    public void pool(int halfWidth, int length, int depth, BlockState bottom, BlockState rim, int headroom) {
        // order matters: the rim box is solid, then the floor and water overwrite its inside. with
        // (4, 9, 3) the rim spans r -5..5, f 0..10, u -4..-1, the floor sits at u -4 and water
        // fills u -3..-1, so the surface is one below the origin
        fill(-halfWidth - 2, 0, -1, halfWidth + 2, headroom, length + 2, Blocks.AIR.defaultBlockState());
        fill(-halfWidth - 1, -depth - 1, 0, halfWidth + 1, -1, length + 1, rim);
        fill(-halfWidth, -depth - 1, 1, halfWidth, -depth - 1, length, bottom);
        fill(-halfWidth, -depth, 1, halfWidth, -1, length, Blocks.WATER.defaultBlockState());
    }

    /**
     * null when the spawn fails, so callers must check. persistent mobs never despawn, and all
     * three rotations are set so the mob faces back toward the player
     */
    @Nullable
    public <T extends Entity> T spawn(EntityType<T> type, int right, int up, int forward) {
        BlockPos pos = at(right, up, forward);
        T entity = type.spawn(level, pos, EntitySpawnReason.COMMAND);
        if (entity instanceof Mob mob) {
            mob.setPersistenceRequired();
            mob.setYRot(facing.getOpposite().toYRot());
            mob.setYHeadRot(mob.getYRot());
            mob.setYBodyRot(mob.getYRot());
        }
        return entity;
    }

    public void give(ItemStack... stacks) {
        for (ItemStack stack : stacks) {
            // each stack is copied, so the caller's stacks stay untouched whatever the inventory
            // does with the copy
            player.getInventory().placeItemBackInInventory(stack.copy());
        }
    }

    // step-by-step guide in chat, keys: primitivecraft.showcase.<id>.1..N
    public void guide(String id, int lines) {
        for (int i = 1; i <= lines; i++) {
            // key and title are copied into effectively final locals because the supplier lambda
            // cannot capture the loop variable i. id "tullimonstrum" with 6 lines sends keys .1 to
            // .6, only the first in aqua
            String key = "primitivecraft.showcase." + id + "." + i;
            boolean title = i == 1;
            source.sendSuccess(() -> Component.translatable(key)
                    .withStyle(title ? ChatFormatting.AQUA : ChatFormatting.GRAY), false);
        }
    }
}
