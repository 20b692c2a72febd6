/*
 * Registers two gamemaster-only showcase leaves, each calling run with an id and a build method
 * from the sibling showcase classes. run places the Stage origin on the surface two blocks ahead
 * of the player and hands the Stage to that build method. The id carried in the Stage selects both
 * the guide's translation keys and the spawn egg returned by egg. Stage offers facing-relative
 * placement helpers plus river, which lays terrain and cuts a water channel.
 */
package com.weltatix.primitivecraft.command.river;

import com.weltatix.primitivecraft.registry.ModRiverMonsters;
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

// throwaway rivers showcases: `/primitivecraft showcase jaekelopterus|hyneria` builds a boxed,
// re-runnable stage 2 blocks in front, spawns the monster and props and hands setup gear.
public final class RiverMonstersShowcase {

    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("primitivecraft")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("showcase")
                        .then(Commands.literal("jaekelopterus")
                                .executes(ctx -> run(ctx.getSource(), "jaekelopterus",
                                        JaekelopterusShowcase::build)))
                        .then(Commands.literal("hyneria")
                                .executes(ctx -> run(ctx.getSource(), "hyneria",
                                        HyneriaShowcase::build)))));
    }

    private static int run(CommandSourceStack source, String id,
            Consumer<Stage> build) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        Direction facing = player.getDirection();
        // unlike the ocean stage, the origin is the raw heightmap position, the first block above
        // the surface, and is not raised to the player's height
        BlockPos front = player.blockPosition().relative(facing, 2);
        BlockPos ground = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, front);
        build.accept(new Stage(level, player, source, ground, facing, id));
        return 1;
    }

    // stage-local coordinates: right/left along the facing, up, and forward (+) or behind (-)
    public record Stage(ServerLevel level, ServerPlayer player, CommandSourceStack source,
            BlockPos origin, Direction facing, String id) {

        public BlockPos at(int right, int up, int forward) {
            // same mapping as the ocean stage: clockwise of the facing is the player's right,
            // forward follows the facing
            Direction r = facing.getClockWise();
            return origin.offset(r.getStepX() * right + facing.getStepX() * forward, up,
                    r.getStepZ() * right + facing.getStepZ() * forward);
        }

        public void set(int right, int up, int forward, BlockState state) {
            level.setBlockAndUpdate(at(right, up, forward), state);
        }

        public void fill(int r0, int u0, int f0, int r1, int u1, int f1, BlockState state) {
            for (int r = Math.min(r0, r1); r <= Math.max(r0, r1); r++) {
                for (int u = Math.min(u0, u1); u <= Math.max(u0, u1); u++) {
                    for (int f = Math.min(f0, f1); f <= Math.max(f0, f1); f++) {
                        set(r, u, f, state);
                    }
                }
            }
        }

        // clears a box, lays dirt topped with grass, cuts a channel from f0 to f1 with a sand/gravel
        // bed and mud banks, and fills it with water up to `drop` below the ground
        public void river(int half, int depth, int f0, int f1, int water, int drop) {
            BlockState air = Blocks.AIR.defaultBlockState();
            // traced with river(10, 16, 4, 12, 4, 2): air clears u 0..8 over f -1..16, dirt fills
            // u -8..-2 and grass tops it at u -1
            fill(-half, 0, -1, half, 8, depth, air);
            fill(-half, -water - drop - 2, -1, half, -2, depth, Blocks.DIRT.defaultBlockState());
            fill(-half, -1, -1, half, -1, depth, Blocks.GRASS_BLOCK.defaultBlockState());
            // the channel is emptied from the bed at u -6 up, then water fills u -5..-2, leaving
            // one air layer below ground. with drop 1 the water reaches u -1 and there is no gap
            fill(-half, -water - drop, f0, half, -1, f1, air);
            fill(-half, -water - drop + 1, f0, half, -drop, f1,
                    Blocks.WATER.defaultBlockState());
            for (int r = -half; r <= half; r++) {
                for (int f = f0; f <= f1; f++) {
                    // a fixed formula, so the bed pattern is the same on every run. Java's % keeps
                    // the sign, so only exact multiples count, e.g. r 0, f 5 gives 15 % 5 == 0 and
                    // gravel
                    boolean gravel = (r * 7 + f * 3) % 5 == 0 || (r + f) % 7 == 0;
                    set(r, -water - drop, f, gravel ? Blocks.GRAVEL.defaultBlockState()
                            : Blocks.SAND.defaultBlockState());
                }
                set(r, -1, f0 - 1, Blocks.MUD.defaultBlockState());
                set(r, -1, f1 + 1, Blocks.MUD.defaultBlockState());
            }
        }

        /**
         * may return null when the spawn fails. mobs are made persistent and turned to face the
         * player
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
                // copies keep the caller's stacks, including egg()'s fresh stack, unchanged by
                // insertion
                player.getInventory().placeItemBackInInventory(stack.copy());
            }
        }

        // step-by-step guide in chat, keys: primitivecraft.showcase.rivers.<id>.1..N
        public void guide(int lines) {
            for (int i = 1; i <= lines; i++) {
                // keys sit under an extra `rivers` segment, e.g.
                // primitivecraft.showcase.rivers.hyneria.1 to .7 for seven lines
                String key = "primitivecraft.showcase.rivers." + id + "." + i;
                boolean title = i == 1;
                source.sendSuccess(() -> Component.translatable(key)
                        .withStyle(title ? ChatFormatting.AQUA : ChatFormatting.GRAY), false);
            }
        }

        public ItemStack egg() {
            // any id other than "hyneria" yields the jaekelopterus egg. run only ever passes those
            // two ids, and each stack holds 2 eggs
            return new ItemStack(id.equals("hyneria")
                    ? ModRiverMonsters.HYNERIA_SPAWN_EGG.get()
                    : ModRiverMonsters.JAEKELOPTERUS_SPAWN_EGG.get(), 2);
        }
    }

    private RiverMonstersShowcase() {}
}
