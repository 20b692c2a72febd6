package com.weltatix.primitivecraft.command.wild;

import com.weltatix.primitivecraft.entity.plant.RootedPlant;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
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
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The authoring surface the showcase builders work on: local coordinates, blocks, spawns, the
 * kit and the shared guide. Local coordinates follow the command's facing, so no builder ever
 * writes a bare world offset.
 *
 * @param single whether to give the whole kit and show the whole guide.
 */
public record WildsStage(ServerLevel level, ServerPlayer player, CommandSourceStack source,
                         BlockPos origin, Direction facing, String kind, String id, boolean single) {

    /** Width of the stage on each horizontal axis. */
    public static final int SIZE = 13;
    /** Local axes run {@code 0 ± HALF}. */
    public static final int HALF = 6;
    /** Clear blocks above the floor. */
    public static final int HEADROOM = 9;

    /** Resolve a local (right, up, forward) offset to a world position (cardinal {@code facing}). */
    public BlockPos at(int right, int up, int forward) {
        // Right is the facing turned clockwise. With facing north (step 0, -1) right is east, so
        // at(2, 0, 3) gives origin plus (2, 0, -3).
        Direction r = facing.getClockWise();
        // Only cardinal facings give unit steps on one axis; the up offset is applied unchanged.
        return origin.offset(r.getStepX() * right + facing.getStepX() * forward, up,
                r.getStepZ() * right + facing.getStepZ() * forward);
    }

    public void set(int right, int up, int forward, BlockState state) {
        // Every placement goes through at(), so builders never touch world offsets directly.
        level.setBlockAndUpdate(at(right, up, forward), state);
    }

    /**
     * Inclusive local-coordinate box; corners in any order.
     */
    public void fill(int r0, int u0, int f0, int r1, int u1, int f1, BlockState state) {
        // Min and max on each axis let the corners come in any order; equal corners fill a single
        // block.
        for (int r = Math.min(r0, r1); r <= Math.max(r0, r1); r++) {
            for (int u = Math.min(u0, u1); u <= Math.max(u0, u1); u++) {
                for (int f = Math.min(f0, f1); f <= Math.max(f0, f1); f++) {
                    set(r, u, f, state);
                }
            }
        }
    }

    /** Re-lay the whole stage's floor. */
    public void floor(BlockState state) {
        // Covers -6..6 on both axes, 13 by 13, at height -1, directly under the spawn level.
        fill(-HALF, -1, -HALF, HALF, -1, HALF, state);
    }

    /** Fill an inclusive horizontal box with water from the floor down to {@code depth} blocks. */
    public void pool(int r0, int f0, int r1, int f1, int depth) {
        // Depth 1 fills just the floor layer, depth 3 fills heights -3..-1. A depth of 0 or less
        // still fills from -1, because fill takes the corners in either order.
        fill(r0, -depth, f0, r1, -1, f1, Blocks.WATER.defaultBlockState());
    }

    /** Spawn at floor level; mobs are made persistent and turned to face the player. */
    @Nullable
    public <T extends Entity> T spawn(EntityType<T> type, int right, int forward) {
        // Height 0 is the block space above the floor.
        return spawn(type, right, 0, forward);
    }

    /** As {@link #spawn(EntityType, int, int)} but at height {@code up}. */
    @Nullable
    public <T extends Entity> T spawn(EntityType<T> type, int right, int up, int forward) {
        BlockPos pos = at(right, up, forward);
        // type.spawn may return null, which is passed on, so callers have to check it.
        T entity = type.spawn(level, pos, EntitySpawnReason.COMMAND);
        if (entity instanceof Mob mob) {
            // Persistent so showcase mobs do not despawn while the player watches.
            mob.setPersistenceRequired();
            // Head and body are set along with the yaw so the mob looks turned at once.
            mob.setYRot(facing.getOpposite().toYRot()); // face the player
            mob.setYHeadRot(mob.getYRot());
            mob.setYBodyRot(mob.getYRot());
        }
        if (entity instanceof RootedPlant plant) {
            // The anchor is the spawn block, before the entity gets any chance to move.
            plant.setAnchor(pos); // rooted plants are anchored where they spawn
        }
        return entity;
    }

    /** Hands out the kit: everything in single mode, otherwise only the spawn eggs. */
    public void give(ItemStack... stacks) {
        for (ItemStack stack : stacks) {
            // Spawn eggs are always handed out; the rest of the kit only in single mode.
            if (single || stack.getItem() instanceof SpawnEggItem) {
                // A copy is given so the caller's stack is never changed; leftovers are placed
                // back or dropped by the inventory.
                player.getInventory().placeItemBackInInventory(stack.copy());
            }
        }
    }

    /**
     * Sends the scene's guide lines, the first one styled as a title. Outside single mode only
     * the first line is shown.
     */
    public void guide(int lines) {
        // Outside single mode at most the title line is sent; a count of zero sends nothing.
        int shown = single ? lines : Math.min(lines, 1);
        for (int i = 1; i <= shown; i++) {
            // Keys are numbered from 1, for example primitivecraft.showcase.<kind>.<id>.1 for the
            // title.
            String key = "primitivecraft.showcase." + kind + "." + id + "." + i;
            boolean title = i == 1;
            source.sendSuccess(() -> Component.translatable(key)
                    .withStyle(title ? ChatFormatting.AQUA : ChatFormatting.GRAY), false);
        }
    }
}
