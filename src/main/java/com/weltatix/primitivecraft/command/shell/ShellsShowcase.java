/*
 * Builds staged demonstration scenes for five shell mobs from a gamemaster-only command. Each
 * subcommand routes through run, which finds the ground two blocks ahead of the calling player,
 * wraps level, player, source and that origin in a Stage, hands the Stage to one scene builder and
 * then prints that scene's guide. Builders work only in the Stage's local right/up/forward frame,
 * so the same layout turns with whichever way the player faces. Inside a builder, terrain is laid
 * first with plot and pool, then blocks, mobs, dropped items and finally the items given to the
 * player.
 */
package com.weltatix.primitivecraft.command.shell;

import com.weltatix.primitivecraft.entity.shell.CoconutCrab;
import com.weltatix.primitivecraft.entity.shell.Neoglyphea;
import com.weltatix.primitivecraft.entity.shell.SpiderCrab;
import com.weltatix.primitivecraft.registry.ModGear;
import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.registry.ModShells;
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
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jspecify.annotations.Nullable;

// `primitivecraft showcase <mob>` for the shell mobs: builds a small staged scene in
// front of the player, spawns the mob, hands out related items and prints a guide.
public final class ShellsShowcase {
    /** One scene's origin and facing; every stage offset is laid out in this local
     * frame, and spawned mobs are turned to face back toward the player. */
    public record Stage(ServerLevel level, ServerPlayer player, CommandSourceStack source,
                        BlockPos origin, Direction facing, String id) {
        /** Local (right, up, forward) → world block. Forward follows the facing; right is
         * 90° clockwise of it. */
        public BlockPos at(int right, int up, int forward) {
            // Example facing NORTH: forward steps (0,-1) and clockwise EAST steps (1,0), so at(2,
            // 0, 3) is origin offset by (+2, 0, -3). Up is never rotated.
            Direction r = facing.getClockWise();
            return origin.offset(r.getStepX() * right + facing.getStepX() * forward, up,
                    r.getStepZ() * right + facing.getStepZ() * forward);
        }

        public void set(int right, int up, int forward, BlockState state) {
            // setBlockAndUpdate notifies neighbours, so water and blocks placed later react to
            // what was set earlier.
            level.setBlockAndUpdate(at(right, up, forward), state);
        }

        public void fill(int r0, int u0, int f0, int r1, int u1, int f1, BlockState state) {
            // Bounds are inclusive and corners may come in any order because of min/max, e.g.
            // fill(2,6,7,6,6,11) covers a 5×1×5 slab.
            for (int r = Math.min(r0, r1); r <= Math.max(r0, r1); r++)
                for (int u = Math.min(u0, u1); u <= Math.max(u0, u1); u++)
                    for (int f = Math.min(f0, f1); f <= Math.max(f0, f1); f++)
                        set(r, u, f, state);
        }

        /** A clean plot whatever the ground was: carved air above, the given floor
         *  layer, and two layers of stone beneath it. */
        public void plot(int half, int depth, BlockState floor) {
            // Order matters: air is cut first, then stone at up -3..-2, then the floor at up -1,
            // the layer just under the origin. Forward starts at -1 so the row beside the player
            // is cleared too. With half 8 and depth 14 the plot is 17 wide and 16 deep.
            fill(-half, 0, -1, half, 8, depth, Blocks.AIR.defaultBlockState());
            fill(-half, -3, -1, half, -2, depth, Blocks.STONE.defaultBlockState());
            fill(-half, -1, -1, half, -1, depth, floor);
        }

        /** Carves a stone-lined water basin; its bed is [bed] with scattered [patches]. */
        public void pool(int r0, int r1, int f0, int f1, int depth,
                         BlockState bed, BlockState patches) {
            // Stone goes into a box one block wider on every side and one layer deeper than the
            // basin, then water overwrites its inside and the bed overwrites the layer below the
            // water, leaving a stone shell. Example pool(-5,5,2,12,10): stone r -6..6, f 1..13, up
            // -12..-1; water up -10..-1; bed at up -11.
            fill(r0 - 1, -depth - 2, f0 - 1, r1 + 1, -1, f1 + 1, Blocks.STONE.defaultBlockState());
            fill(r0, -depth, f0, r1, -1, f1, Blocks.WATER.defaultBlockState());
            // Patch test: r=1,f=1 gives 10, a patch; r=1,f=2 gives 13, bed. Negative sums give
            // negative remainders in Java, but zero still matches only multiples of 5.
            for (int r = r0; r <= r1; r++) for (int f = f0; f <= f1; f++)
                set(r, -depth - 1, f, ((r * 7 + f * 3) % 5 == 0) ? patches : bed);
        }

        /**
         * The result can be null when spawning fails, which is why every caller that uses it
         * checks first.
         */
        public <T extends Entity> @Nullable T spawn(EntityType<T> type, int right, int up, int forward) {
            T entity = type.spawn(level, at(right, up, forward), EntitySpawnReason.COMMAND);
            if (entity instanceof Mob mob) {
                // Persistence keeps the scene's mob from despawning; body, head and yaw are all
                // set so the mob starts fully turned toward the player.
                mob.setPersistenceRequired();
                mob.setYRot(facing.getOpposite().toYRot());
                mob.setYHeadRot(mob.getYRot());
                mob.setYBodyRot(mob.getYRot());
            }
            return entity;
        }

        public void drop(int right, int up, int forward, ItemStack stack) {
            BlockPos p = at(right, up, forward);
            // Centred on the block and raised 0.1 so the item rests on the floor instead of inside
            // it.
            var item = new ItemEntity(level,
                    p.getX() + 0.5, p.getY() + 0.1, p.getZ() + 0.5, stack);
            // Zeroing the motion keeps the item on its marked block.
            item.setDeltaMovement(0, 0, 0);
            level.addFreshEntity(item);
        }

        public void give(ItemStack... stacks) {
            // Each stack is copied, so the builders' stacks are left as they were.
            for (ItemStack stack : stacks) player.getInventory().placeItemBackInInventory(stack.copy());
        }

        /** Sends the scene's translated guide lines: the first in aqua as a title, the
         *  rest in gray. */
        public void guide(int lines) {
            for (int i = 1; i <= lines; i++) {
                // Keys run from .1 to .lines, e.g. primitivecraft.showcase.shells.coconut_crab.1
                // to .7, so the count passed to run must match the translations.
                String key = "primitivecraft.showcase.shells." + id + "." + i;
                // key and title are declared inside the loop so each lambda captures its own
                // values; false keeps the message from going to other operators.
                boolean title = (i == 1);
                source.sendSuccess(() -> Component.translatable(key)
                        .withStyle(title ? ChatFormatting.AQUA : ChatFormatting.GRAY), false);
            }
        }
    }

    public static void register(RegisterCommandsEvent event) {
        // Each subcommand passes its translation id, its guide line count and its builder to run.
        event.getDispatcher().register(Commands.literal("primitivecraft")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("showcase")
                        .then(Commands.literal("coconut_crab")
                                .executes(ctx -> run(ctx.getSource(), "coconut_crab",
                                        7, ShellsShowcase::coconutCrab)))
                        .then(Commands.literal("spider_crab")
                                .executes(ctx -> run(ctx.getSource(), "spider_crab",
                                        6, ShellsShowcase::spiderCrab)))
                        .then(Commands.literal("neoglyphea")
                                .executes(ctx -> run(ctx.getSource(), "neoglyphea",
                                        6, ShellsShowcase::neoglyphea)))
                        .then(Commands.literal("isotelus")
                                .executes(ctx -> run(ctx.getSource(), "isotelus",
                                        6, ShellsShowcase::isotelus)))
                        .then(Commands.literal("arthropleura")
                                .executes(ctx -> run(ctx.getSource(), "arthropleura",
                                        6, ShellsShowcase::arthropleura)))));
    }

    private static int run(CommandSourceStack source, String id, int lines,
                           Consumer<Stage> build)
            throws CommandSyntaxException {
        // Throws a CommandSyntaxException when the source is not a player, before any block is
        // changed.
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        Direction facing = player.getDirection();
        // Origin column is two blocks ahead in the player's horizontal facing; the heightmap then
        // lifts it to the surface of that column.
        BlockPos front = player.blockPosition().relative(facing, 2);
        BlockPos ground = level.getHeightmapPos(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, front);
        var stage = new Stage(level, player, source, ground, facing, id);
        // The scene is built before the guide is sent, and 1 reports one success to Brigadier.
        build.accept(stage);
        stage.guide(lines);
        return 1;
    }

    /** Sandy shore: a palm, an unlit campfire, a stocked chest, loose items on the
     *  ground, a chicken and two empty-handed coconut crabs. */
    static void coconutCrab(Stage s) {
        s.plot(8, 14, Blocks.SAND.defaultBlockState());
        // Trunk fills up 0..5 at (4, 9); the 5×5 canopy at up 6 is centred on it, with one more
        // leaf on top.
        for (int u = 0; u <= 5; u++)
            s.set(4, u, 9, Blocks.JUNGLE_LOG.defaultBlockState());
        s.fill(2, 6, 7, 6, 6, 11, Blocks.JUNGLE_LEAVES.defaultBlockState());
        s.set(4, 7, 9, Blocks.JUNGLE_LEAVES.defaultBlockState());
        s.set(-3, 0, 5, Blocks.CAMPFIRE.defaultBlockState()
                .setValue(CampfireBlock.LIT, false));
        s.set(-5, 0, 7, Blocks.CHEST.defaultBlockState());
        // The chest's block entity exists only after set placed the block; the instanceof guard
        // skips filling if it is missing.
        if (s.level().getBlockEntity(s.at(-5, 0, 7))
                instanceof Container chest) {
            chest.setItem(0, new ItemStack(Items.IRON_INGOT, 3));
            chest.setItem(1, new ItemStack(Items.BREAD, 4));
        }
        s.drop(0, 0, 4, new ItemStack(Items.GOLD_NUGGET, 5));
        s.drop(2, 0, 3, new ItemStack(Items.COD, 1));
        s.spawn(EntityType.CHICKEN, -2, 0, 10);

        var left = s.spawn(ModShells.COCONUT_CRAB.get(), 2, 0, 7);
        var right = s.spawn(ModShells.COCONUT_CRAB.get(), -1, 0, 11);
        // Each successfully spawned crab has its main hand cleared; null entries from failed
        // spawns are skipped.
        for (var crab : new CoconutCrab[] { left, right })
            if (crab != null) crab.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);

        s.give(new ItemStack(ModShells.COCONUT_CRAB_SPAWN_EGG.get(), 2),
                new ItemStack(ModGear.HIDE_SHIELD.get()),
                new ItemStack(ModItems.MAMMOTH_IVORY_TOOLS.spear().get()),
                new ItemStack(Items.OAK_FENCE, 16), new ItemStack(Items.IRON_INGOT, 2));
    }

    /** A deep gravel basin with a spider crab on the bottom and two cod. */
    static void spiderCrab(Stage s) {
        s.plot(7, 14, Blocks.STONE.defaultBlockState());
        // Depth 10 gives water at up -10..-1 and the bed at -11, so the crab at up -10 stands on
        // the bed and both cod are mid-water.
        s.pool(-5, 5, 2, 12, 10, Blocks.GRAVEL.defaultBlockState(), Blocks.SAND.defaultBlockState());
        var crab = s.spawn(ModShells.SPIDER_CRAB.get(), 0, -10, 8);
        s.spawn(EntityType.COD, 2, -4, 6);
        s.spawn(EntityType.COD, -2, -6, 9);
        // Applied only when the spawn succeeded.
        if (crab != null) crab.forceState(1);

        s.give(new ItemStack(ModShells.SPIDER_CRAB_SPAWN_EGG.get(), 2),
                new ItemStack(ModGear.BONE_HARPOON.get()),
                new ItemStack(ModItems.MAMMOTH_IVORY_TOOLS.spear().get()),
                new ItemStack(Items.TURTLE_HELMET), new ItemStack(Items.SEA_LANTERN, 4));
    }

    /** A gravel basin with a small rock shelter; the lobster's home is set inside it. */
    static void neoglyphea(Stage s) {
        s.plot(7, 13, Blocks.STONE.defaultBlockState());
        // Bed and patch states are both gravel, so the basin floor is uniform; water spans up
        // -6..-1 with the bed at -7.
        s.pool(-5, 5, 2, 11, 6, Blocks.GRAVEL.defaultBlockState(), Blocks.GRAVEL.defaultBlockState());
        // A tiny cave mouth to retreat into.
        var rock = Blocks.COBBLESTONE.defaultBlockState();
        // Two cobblestone pillars at r -2 and r 2, each filling f 8..9 over up -5..-4, carry a
        // mossy roof at up -3 spanning r -2..2 and f 7..10.
        s.fill(-2, -5, 8, -2, -4, 9, rock);
        s.fill(2, -5, 8, 2, -4, 9, rock);
        s.fill(-2, -3, 7, 2, -3, 10, Blocks.MOSSY_COBBLESTONE.defaultBlockState());

        var lobster = s.spawn(ModShells.NEOGLYPHEA.get(), 0, -6, 8);
        // Home is the same block the lobster spawned in, under the roof between the pillars.
        if (lobster != null) lobster.setHome(s.at(0, -6, 8));
        s.spawn(EntityType.COD, 1, -2, 5);
        s.spawn(EntityType.COD, -3, -3, 7);

        s.give(new ItemStack(ModShells.NEOGLYPHEA_SPAWN_EGG.get(), 2),
                new ItemStack(ModGear.HIDE_SHIELD.get()),
                new ItemStack(ModGear.BONE_HARPOON.get()),
                new ItemStack(ModItems.MAMMOTH_IVORY_TOOLS.spear().get()),
                new ItemStack(Items.TURTLE_HELMET));
    }

    /** A shallow sandy pool with four isotelus and an enchanting table beside it. */
    static void isotelus(Stage s) {
        s.plot(6, 11, Blocks.SAND.defaultBlockState());
        // Depth 2 puts water at up -2..-1 over a sand bed at -3; every isotelus spawns at up -2,
        // on the bed.
        s.pool(-4, 4, 2, 9, 2, Blocks.SAND.defaultBlockState(), Blocks.GRAVEL.defaultBlockState());
        s.spawn(ModShells.ISOTELUS.get(), -2, -2, 4);
        s.spawn(ModShells.ISOTELUS.get(), 2, -2, 5);
        s.spawn(ModShells.ISOTELUS.get(), -1, -2, 7);
        s.spawn(ModShells.ISOTELUS.get(), 3, -2, 8);

        // Stands at up 0 on the pool's stone rim, which reaches r -5.
        s.set(-5, 0, 2, Blocks.ENCHANTING_TABLE.defaultBlockState());

        s.give(new ItemStack(ModShells.ISOTELUS_SPAWN_EGG.get(), 2),
                new ItemStack(Items.BRUSH), new ItemStack(Items.COBBLESTONE, 12),
                new ItemStack(ModShells.TRILOBITE_SHELL.get(), 3),
                new ItemStack(ModShells.TRILOBITE_WALL_ITEM.get(), 2));
    }

    /** A podzol forest floor with moss, ferns and four bare jungle trunks around one
     *  arthropleura. */
    static void arthropleura(Stage s) {
        s.plot(8, 14, Blocks.PODZOL.defaultBlockState());
        // Scatter moss patches in the floor and ferns away from the center lane.
        for (int r = -8; r <= 8; r++) for (int f = -1; f <= 14; f++) {
            // Example r=3,f=-1 gives 12, a moss block; r=3,f=3 gives 54, a fern. The |r| > 2 check
            // keeps ferns out of the five-wide lane where the arthropleura walks.
            if ((r * 5 + f * 3) % 4 == 0) s.set(r, -1, f, Blocks.MOSS_BLOCK.defaultBlockState());
            if ((r * 7 + f * 11) % 9 == 0 && Math.abs(r) > 2)
                s.set(r, 0, f, Blocks.FERN.defaultBlockState());
        }
        // Trunks are set after the scatter, so each overwrites any fern in its column; each is
        // five blocks tall.
        for (int[] t : new int[][] { { -7, 4 }, { 7, 6 }, { -6, 12 }, { 6, 13 } })
            for (int u = 0; u <= 4; u++) s.set(t[0], u, t[1], Blocks.JUNGLE_LOG.defaultBlockState());

        s.spawn(ModShells.ARTHROPLEURA.get(), 0, 0, 8);

        s.give(new ItemStack(ModShells.ARTHROPLEURA_SPAWN_EGG.get(), 2),
                new ItemStack(ModGear.HIDE_SHIELD.get()),
                new ItemStack(ModItems.MAMMOTH_IVORY_TOOLS.spear().get()));
    }

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private ShellsShowcase() {}
}
