/*
 * Registers a gamemaster-only command tree under primitivecraft showcase caves. The bare caves
 * node replies with a help message. Each sight literal builds a structure a fixed distance ahead
 * of the player, hands out a kit and sends three translated lines. Most sights first carve a
 * shelled room with room(), then call the cave feature helpers, passing a box() predicate sized to
 * that shell. Block writes send client updates only, except for the light blocks.
 */
package com.weltatix.primitivecraft.command.cave;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.registry.ModCaveWorld;
import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.world.cave.BoneBedFeature;
import com.weltatix.primitivecraft.world.cave.CrawlwayFeature;
import com.weltatix.primitivecraft.world.cave.DenHollowFeature;
import com.weltatix.primitivecraft.world.cave.FrozenCarcassFeature;
import com.weltatix.primitivecraft.world.cave.FrozenFallFeature;
import com.weltatix.primitivecraft.world.cave.GuanoMoundFeature;
import com.weltatix.primitivecraft.world.cave.IceSheathFeature;
import com.weltatix.primitivecraft.world.cave.IcicleFeature;
import com.weltatix.primitivecraft.world.cave.MeltwaterPoolFeature;
import com.weltatix.primitivecraft.world.cave.TrapShaftFeature;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * One cave sight built in front of the player per command, enclosed in a solid shell of blocks
 * and handed out with a small kit of items.
 */
public final class CaveWorldShowcase {
    /**
     * Drives both the registered literals and the message keys; a name added here without a case
     * in build builds nothing, but still gets give's default kit and its three message lookups.
     */
    private static final List<String> SIGHTS = List.of("den", "trap", "breccia", "glacier", "carcass");

    /** Registers {@code /primitivecraft showcase caves <sight>}. */
    public static void register(RegisterCommandsEvent event) {
        LiteralArgumentBuilder<CommandSourceStack> caves = Commands.literal("caves")
                .executes(ctx -> help(ctx.getSource()));
        for (String sight : SIGHTS) {
            // Each pass of the enhanced for has its own effectively final sight, so every lambda
            // keeps the name of its own literal.
            caves.then(Commands.literal(sight).executes(ctx -> build(ctx.getSource(), sight)));
        }
        // The permission check sits on the root literal, so it covers help and every sight.
        event.getDispatcher().register(Commands.literal("primitivecraft")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("showcase").then(caves)));
    }

    private static int help(CommandSourceStack source) {
        source.sendSuccess(() -> Component.translatable("primitivecraft.showcase.caves.help"), false);
        return 1;
    }

    private static int build(CommandSourceStack source, String sight) throws CommandSyntaxException {
        // Throws CommandSyntaxException when the source has no player, as from the console, so
        // nothing is built or given.
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        Direction facing = player.getDirection();
        BlockPos feet = player.blockPosition();
        // XORing the packed position with the game time makes repeated runs at the same spot in
        // different ticks produce different layouts.
        RandomSource random = RandomSource.create(feet.asLong() ^ level.getGameTime());

        // Distances keep the shell just clear of the player: den and breccia reach 6+2=8 from
        // centre at distance 10, leaving a 2-block gap; glacier reaches 7+5=12 at 13 and carcass
        // 5+5=10 at 11, leaving 1; the trap block spans ±7 at 9, leaving 2.
        switch (sight) {
            case "den" -> den(level, feet.relative(facing, 10), facing, random);
            case "breccia" -> breccia(level, feet.relative(facing, 10), facing, random);
            case "trap" -> trap(level, feet.relative(facing, 9), random);
            case "glacier" -> glacier(level, feet.relative(facing, 13), facing, random);
            case "carcass" -> carcass(level, feet.relative(facing, 11), facing, random);
            default -> { }
        }
        // Runs after building for every sight, including a name that matched no case.
        give(player, sight);
        for (int line = 1; line <= 3; line++) {
            // Keys end in .1, .2 and .3 after the sight name.
            String key = "primitivecraft.showcase.caves." + sight + "." + line;
            source.sendSuccess(() -> Component.translatable(key), false);
        }
        return 1;
    }

    /** Starter kit handed out with each sight. */
    private static void give(ServerPlayer player, String sight) {
        // The default branch serves glacier, carcass and any other name.
        List<ItemStack> items = switch (sight) {
            case "den", "breccia" -> List.of(
                    new ItemStack(ModItems.FLINT.pickaxe().get()),
                    new ItemStack(ModItems.FLINT.shovel().get()),
                    new ItemStack(ModCaveWorld.GUANO.get(), 16),
                    new ItemStack(Items.OAK_SAPLING, 4),
                    new ItemStack(Items.WHEAT_SEEDS, 8),
                    new ItemStack(Items.TORCH, 16));
            case "trap" -> List.of(
                    new ItemStack(Items.WATER_BUCKET),
                    new ItemStack(Items.LADDER, 32),
                    new ItemStack(Items.TORCH, 16));
            default -> List.of( // glacier, carcass
                    new ItemStack(ModItems.FLINT.pickaxe().get()),
                    new ItemStack(Items.TORCH, 8),
                    new ItemStack(Items.CAMPFIRE));
        };
        // Each stack is copied before insertion, so the inventory never changes the list's own
        // stacks.
        items.forEach(stack -> player.getInventory().placeItemBackInInventory(stack.copy()));
    }

    /** A hollow room inside a solid shell, lit by light blocks under the ceiling, with a short passage out the back. */
    private static void room(ServerLevel level, BlockPos center, Direction facing, int hx, int h, int hz,
                             BlockState wall, BlockState low) {
        // Default shell margin of 2 blocks around the hollow.
        room(level, center, facing, hx, h, hz, wall, low, 2);
    }

    private static void room(ServerLevel level, BlockPos center, Direction facing, int hx, int h, int hz,
                             BlockState wall, BlockState low, int margin) {
        // The shell spans 3 blocks below centre to h+2 above it, widened by margin on each side;
        // blocks below centre.y + h/2 get low, the rest wall, so for h=6 rows under centre+3 are
        // low.
        for (BlockPos p : BlockPos.betweenClosed(center.offset(-hx - margin, -3, -hz - margin),
                center.offset(hx + margin, h + 2, hz + margin))) {
            level.setBlock(p, p.getY() < center.getY() + h / 2 ? low : wall, Block.UPDATE_CLIENTS);
        }
        // The hollow runs from centre.y to h-1 above it, leaving a 3-block floor and a 3-block
        // roof of shell.
        for (BlockPos p : BlockPos.betweenClosed(center.offset(-hx, 0, -hz), center.offset(hx, h - 1, hz))) {
            level.setBlock(p, Blocks.CAVE_AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        Direction back = facing.getOpposite();
        // Half-extent of the room along the axis pointing back toward the player.
        int reach = back.getAxis() == Direction.Axis.X ? hx : hz;
        // Carves a 3-wide, 3-tall passage 1 to 2 blocks past the hollow; with margin 2 that opens
        // right through the shell, while with margin 5 three solid blocks remain.
        for (int s = -1; s <= 1; s++) { // the passage back toward the player
            for (int y = 0; y < 3; y++) {
                for (int d = 1; d <= 2; d++) {
                    level.setBlock(center.relative(back, reach + d).relative(back.getClockWise(), s).above(y),
                            Blocks.CAVE_AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }
        // Level-10 light blocks go in the top air row at the four corners, inset by one, and at
        // the centre; these writes use UPDATE_ALL rather than client-only updates.
        BlockState light = Blocks.LIGHT.defaultBlockState().setValue(LightBlock.LEVEL, 10);
        for (int[] o : new int[][]{{-hx + 1, -hz + 1}, {hx - 1, -hz + 1}, {-hx + 1, hz - 1}, {hx - 1, hz - 1}, {0, 0}}) {
            level.setBlock(center.offset(o[0], h - 1, o[1]), light, Block.UPDATE_ALL);
        }
    }

    /**
     * Matches a square column r blocks either side of centre, over the same vertical span as a
     * room shell: 3 below to h+2 above.
     */
    private static Predicate<BlockPos> box(BlockPos center, int r, int h) {
        return p -> Math.abs(p.getX() - center.getX()) <= r && Math.abs(p.getZ() - center.getZ()) <= r
                && p.getY() >= center.getY() - 3 && p.getY() <= center.getY() + h + 2;
    }

    // ---- sights ----

    /** A den hollow in a room, plus a side chamber reached through a crawlway. */
    private static void den(ServerLevel level, BlockPos c, Direction facing, RandomSource random) {
        room(level, c, facing, 6, 6, 6, Blocks.STONE.defaultBlockState(), Blocks.DEEPSLATE.defaultBlockState());
        // A radius of 8 matches the shell's outer face, 6 + margin 2.
        Predicate<BlockPos> any = box(c, 8, 6);
        DenHollowFeature.den(level, c, random, any);

        Direction side = facing.getClockWise();
        // Side chamber 12 blocks to the right: a 9x7x9 deepslate block with a 5x3x5 hollow
        // spanning 10 to 14 blocks out.
        BlockPos far = c.relative(side, 12);
        for (BlockPos p : BlockPos.betweenClosed(far.offset(-4, -2, -4), far.offset(4, 4, 4))) {
            level.setBlock(p, Blocks.DEEPSLATE.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        for (BlockPos p : BlockPos.betweenClosed(far.offset(-2, 0, -2), far.offset(2, 2, 2))) {
            level.setBlock(p, Blocks.CAVE_AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        // Up to 20 attempts, stopping at the first that returns true; the crawl starts 4 blocks
        // right of centre, inside the hollow, and radius 14 reaches the side hollow's far edge.
        for (int i = 0; i < 20; i++) {
            if (CrawlwayFeature.crawl(level, c.relative(side, 4), side, random, box(c, 14, 6))) {
                break;
            }
        }
    }

    /** A bone bed, a guano mound and clawed walls in one room. */
    private static void breccia(ServerLevel level, BlockPos c, Direction facing, RandomSource random) {
        // Taller room, h=8, so the stone/deepslate split falls 4 above centre.
        room(level, c, facing, 6, 8, 6, Blocks.STONE.defaultBlockState(), Blocks.DEEPSLATE.defaultBlockState());
        Predicate<BlockPos> any = box(c, 8, 8);
        Direction side = facing.getClockWise();
        // One below centre puts the bed in the top row of the floor, 3 blocks right of centre.
        BoneBedFeature.bed(level, c.relative(side, 3).below(), random, any);
        GuanoMoundFeature.mound(level, c.relative(side, -3), random, any);
        DenHollowFeature.clawWalls(level, c, 7, 4, random, 0.35F, any);
    }

    /** A trap shaft from the surface down 30 blocks, cut into a solid block of stone and deepslate. */
    private static void trap(ServerLevel level, BlockPos at, RandomSource random) {
        // The OCEAN_FLOOR heightmap ignores water, so surface is the top solid block even under
        // water.
        int surface = level.getHeight(Heightmap.Types.OCEAN_FLOOR, at.getX(), at.getZ()) - 1;
        int bottom = surface - 30;
        // Offsets run from bottom-surface-1 = -31 to -3 and are then shifted by surface - at.y;
        // for a surface of 70 the 15x29x15 block fills y 39..67, leaving the top 3 layers as they
        // were, with deepslate below y 0.
        for (BlockPos p : BlockPos.betweenClosed(at.offset(-7, bottom - surface - 1, -7), at.offset(7, -3, 7))) {
            BlockPos q = new BlockPos(p.getX(), p.getY() + surface - at.getY(), p.getZ());
            level.setBlock(q, q.getY() < 0 ? Blocks.DEEPSLATE.defaultBlockState() : Blocks.STONE.defaultBlockState(),
                    Block.UPDATE_CLIENTS);
        }
        // Up to 8 attempts, stopping at the first success.
        for (int i = 0; i < 8; i++) {
            if (TrapShaftFeature.shaft(level, at.getX(), at.getZ(), bottom, surface, random, 5, 2)) {
                break;
            }
        }
    }

    /** The icy side: frozen fall, sheathed walls, icicles, meltwater, hoarfrost and a frozen carcass. */
    private static void glacier(ServerLevel level, BlockPos c, Direction facing, RandomSource random) {
        room(level, c, facing, 7, 10, 7, Blocks.STONE.defaultBlockState(), Blocks.STONE.defaultBlockState(), 5);
        Predicate<BlockPos> any = box(c, 12, 10);
        // Refills the upper four rows outside a rough ellipsoid with stone to shape a dome: at
        // dx=dz=0, dy=4 the sum is 64, never above 64 plus a random 0..11, so it stays air, while
        // dx=6, dz=0, dy=4 gives 100, always above the 75 maximum, so it is always refilled.
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-7, 6, -7), c.offset(7, 9, 7))) {
            int dx = p.getX() - c.getX();
            int dz = p.getZ() - c.getZ();
            int dy = p.getY() - c.getY() - 5;
            if (dx * dx + dz * dz + dy * dy * 4 > 64 + random.nextInt(12)) {
                level.setBlock(p, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
        // Sheathes every column of a 19x19 square from 2 below centre to 11 above.
        for (int x = -9; x <= 9; x++) {
            for (int z = -9; z <= 9; z++) {
                IceSheathFeature.column(level, c.getX() + x, c.getZ() + z, c.getY() - 2, c.getY() + 11, any);
            }
        }
        Direction side = facing.getClockWise();
        // Lip sits on the hollow's right edge, since hx is 7.
        BlockPos lip = c.relative(side, 7);
        int up = 0;
        // Climbs while the block above is air, capped at 9, so the fall starts at the highest air
        // block under the roof or dome.
        while (up < 9 && level.getBlockState(lip.above(up + 1)).isAir()) {
            up++;
        }
        FrozenFallFeature.fall(level, lip.above(up), side, random, any);
        // One below centre puts the pool in the floor, 3 left and 2 forward of centre.
        MeltwaterPoolFeature.pool(level, c.below().relative(side, -3).relative(facing, 2), random, 2, any);
        // 40 random columns within ±6; each scans down from 9 to find the first air block under
        // something solid, stopping at 2, and hangs an icicle 1 to 4 long only if that spot is air
        // under a solid block.
        for (int i = 0; i < 40; i++) {
            BlockPos top = c.offset(random.nextInt(13) - 6, 0, random.nextInt(13) - 6);
            int y = 9;
            while (y > 2 && !level.getBlockState(top.above(y + 1)).isSolid()) {
                y--;
            }
            if (level.getBlockState(top.above(y)).isAir() && level.getBlockState(top.above(y + 1)).isSolid()) {
                IcicleFeature.hang(level, top.above(y), 1 + random.nextInt(4), Direction.DOWN, any);
            }
        }
        ConfiguredFeature<?, ?> hoarfrost = level.registryAccess()
                .lookupOrThrow(Registries.CONFIGURED_FEATURE)
                .getValue(ResourceKey.create(Registries.CONFIGURED_FEATURE, PrimitiveCraft.id("hoarfrost")));
        // If the hoarfrost feature is not in the registry, this step is skipped.
        if (hoarfrost != null) {
            for (int i = 0; i < 30; i++) {
                hoarfrost.place(level, level.getChunkSource().getGenerator(), random,
                        c.offset(random.nextInt(11) - 5, 2 + random.nextInt(7), random.nextInt(11) - 5));
            }
        }
        // Rhino placed 8 forward and 3 right of centre, facing back toward the player.
        FrozenCarcassFeature.carcass(level, c.relative(facing, 8).relative(side, 3), facing.getOpposite(),
                FrozenCarcassFeature.Kind.RHINO, random);
    }

    /** Two frozen carcasses, a mammoth and a rhino, in a packed-ice room. */
    private static void carcass(ServerLevel level, BlockPos c, Direction facing, RandomSource random) {
        BlockState ice = Blocks.PACKED_ICE.defaultBlockState();
        // Packed ice for both shell layers; margin 5 keeps the back passage closed 3 blocks short.
        room(level, c, facing, 5, 7, 5, ice, ice, 5);
        Direction side = facing.getClockWise();
        // Mammoth 6 forward and 5 right, facing back toward the player.
        BlockPos back = c.relative(facing, 6).relative(side, 5);
        FrozenCarcassFeature.carcass(level, back, facing.getOpposite(), FrozenCarcassFeature.Kind.MAMMOTH, random);
        // Rhino 6 right and 3 back toward the player, facing left toward the room's middle.
        BlockPos wall = c.relative(side, 6).relative(facing, -3);
        FrozenCarcassFeature.carcass(level, wall, side.getOpposite(), FrozenCarcassFeature.Kind.RHINO, random);
    }

    /**
     * Only static members are used, so no instance is ever created.
     */
    private CaveWorldShowcase() {
    }
}
