/*
 * Registers gamemaster-only debug commands under primitivecraft flora. show reads
 * ModR13Flora.PLANTS and lays the plants out in two rows ahead of the source. It plants each one
 * fully grown through plant, which sets the ground and uses ripeTop for ripeness, then teleports a
 * player to look at them. census scans loaded chunks within a radius for flora blocks near the
 * surface and reports the average count of each species per chunk.
 */
package com.weltatix.primitivecraft.world.r13.flora;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.block.r13.flora.LowPlants;
import com.weltatix.primitivecraft.block.r13.flora.RipeningTallFloraBlock;
import com.weltatix.primitivecraft.block.r13.flora.TallFloraBlock;
import com.weltatix.primitivecraft.block.r13.flora.TallPlants;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;

/** Test commands for the flora: {@code /primitivecraft flora show} plants one of every
 * species in two rows in front of the source (and teleports a player to watch), {@code flora
 * census <radius>} counts the species in loaded chunks, per chunk. */
public final class FloraCommand13 {

    /**
     * Brigadier rejects a census radius outside 16 to 160 before census runs, and the whole tree
     * needs gamemaster permission.
     */
    static void onCommands(RegisterCommandsEvent event) {
        event.getDispatcher()
                .register(Commands.literal("primitivecraft")
                        .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.literal("flora")
                                .then(Commands.literal("show").executes(ctx -> show(ctx.getSource())))
                                .then(Commands.literal("census")
                                        .then(Commands.argument("radius", IntegerArgumentType.integer(16, 160))
                                                .executes(ctx -> census(
                                                        ctx.getSource(),
                                                        IntegerArgumentType.getInteger(ctx, "radius")))))));
    }

    /** Shows ripening tall plants ripe; evening primrose is open only when it should be. */
    private static BlockState ripeTop(ServerLevel level, Block block, BlockState state) {
        // Evening primrose is checked first, so its ripe flag follows shouldBeOpen(level) rather
        // than being forced to true.
        if (block instanceof TallPlants.EveningPrimrose p) {
            return state.setValue(p.ripe(), TallPlants.EveningPrimrose.shouldBeOpen(level));
        }
        if (block instanceof RipeningTallFloraBlock r) {
            return state.setValue(r.ripe(), true);
        }
        return state;
    }

    /** Sets a fitting ground block under {@code foot} and places the plant fully grown. */
    static void plant(ServerLevel level, BlockPos foot, Block block) {
        // cattails and reeds stand in mud with water beside them
        Block ground = block == ModR13Flora.SEA_KALE.get()
                ? Blocks.SAND
                : block == ModR13Flora.PURPLE_SAXIFRAGE.get() || block == ModR13Flora.CROWBERRY.get()
                        ? Blocks.GRAVEL
                        : block == ModR13Flora.CATTAIL.get() || block == ModR13Flora.COMMON_REED.get()
                                ? Blocks.MUD
                                : Blocks.GRASS_BLOCK;
        // Flag 2 sends the change to clients without neighbour updates; the same flag is used for
        // every placement here.
        level.setBlock(foot.below(), ground.defaultBlockState(), 2);
        // The water goes one block south of the mud, level with the ground block.
        if (block == ModR13Flora.CATTAIL.get() || block == ModR13Flora.COMMON_REED.get()) {
            level.setBlock(foot.below().south(), Blocks.WATER.defaultBlockState(), 2);
        }
        // Parts are stacked upward from foot: LOWER at y 0 and UPPER at h - 1, with MIDDLE
        // between. For h 3 this gives LOWER, MIDDLE, UPPER; for h 2, LOWER, UPPER; for h 1 only
        // LOWER, because y == 0 is tested first. Every part, not only the top, passes through
        // ripeTop.
        if (block instanceof TallFloraBlock tall) {
            int h = tall.maxHeight();
            for (int y = 0; y < h; y++) {
                TallFloraBlock.Part part = y == 0
                        ? TallFloraBlock.Part.LOWER
                        : y == h - 1 ? TallFloraBlock.Part.UPPER : TallFloraBlock.Part.MIDDLE;
                level.setBlock(
                        foot.above(y),
                        ripeTop(level, block, block.defaultBlockState().setValue(TallFloraBlock.PART, part)),
                        2);
            }
        } else if (block == ModR13Flora.SQUIRTING_CUCUMBER_PLANT.get()) {
            // Placed at age 3 instead of the default state.
            level.setBlock(
                    foot,
                    block.defaultBlockState().setValue(LowPlants.SquirtingCucumber.AGE, 3),
                    2);
        } else if (block == ModR13Flora.CROWBERRY.get()) {
            level.setBlock(
                    foot, block.defaultBlockState().setValue(LowPlants.Crowberry.AGE, 3), 2);
        } else {
            // Every other plant is placed in its default state.
            level.setBlock(foot, block.defaultBlockState(), 2);
        }
    }

    private static int show(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        BlockPos at = BlockPos.containing(source.getPosition());
        // the lineup starts six blocks ahead in the direction the source faces
        Direction facing = source.getEntity() != null
                ? source.getEntity().getDirection()
                : Direction.NORTH;
        Direction side = facing.getClockWise();
        // The heightmap gives the first free Y in the column six blocks ahead; every plant uses
        // that one Y, even on uneven ground.
        BlockPos origin = level.getHeightmapPos(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, at.relative(facing, 6));
        int y = origin.getY();
        List<DeferredBlock<? extends Block>> plants = ModR13Flora.PLANTS;
        for (int i = 0; i < plants.size(); i++) {
            // nine per row, two blocks apart; the second row four blocks further out
            int row = i < 9 ? 0 : 1;
            int col = (i % 9) - 4;
            BlockPos foot = new BlockPos(origin.getX(), y, origin.getZ())
                    .relative(facing, row * 4)
                    .relative(side, col * 2);
            // clear headroom for the tallest plants
            for (int dy = 0; dy < 6; dy++) {
                level.setBlock(foot.above(dy), Blocks.AIR.defaultBlockState(), 2);
            }
            // dirt under the ground block, then the plant itself
            level.setBlock(foot.below(2), Blocks.DIRT.defaultBlockState(), 2);
            plant(level, foot, plants.get(i).get());
        }
        if (source.getEntity() instanceof ServerPlayer player) {
            // Five blocks back from the origin puts the player one block ahead of the source
            // position, 2.5 above the row, facing the plants and pitched 12 degrees downward. The
            // empty flag set makes the coordinates absolute.
            BlockPos eye = new BlockPos(origin.getX(), y, origin.getZ()).relative(facing.getOpposite(), 5);
            player.teleportTo(level, eye.getX() + 0.5, y + 2.5, eye.getZ() + 0.5, Set.of(), facing.toYRot(), 12.0F, true);
        }
        String where = origin.toShortString();
        source.sendSuccess(() -> Component.literal("flora show: 18 plants at " + where), false);
        PrimitiveCraft.LOGGER.info("flora show: 18 plants at {}", where);
        return 1;
    }

    private static int census(CommandSourceStack source, int radius) {
        ServerLevel level = source.getLevel();
        BlockPos c = BlockPos.containing(source.getPosition());
        Map<String, Integer> counts = new TreeMap<>();
        int chunks = 0;
        // Shifting by 4 gives chunk coordinates and rounds down for negatives too: x -5 with
        // radius 16 spans (-21) >> 4 = -2 to 11 >> 4 = 0, so chunks -2 to 0.
        for (int cx = (c.getX() - radius) >> 4; cx <= (c.getX() + radius) >> 4; cx++) {
            for (int cz = (c.getZ() - radius) >> 4; cz <= (c.getZ() + radius) >> 4; cz++) {
                // Unloaded chunks are skipped so the census never loads or generates terrain, and
                // they are left out of the chunk count.
                if (!level.hasChunk(cx, cz)) continue;
                ChunkAccess chunk = level.getChunk(cx, cz);
                chunks++;
                BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        // Scanning 40 blocks down from one above the MOTION_BLOCKING top covers
                        // plants standing on the surface and tall stacks below it.
                        int top = chunk.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) + 1;
                        for (int yy = top; yy > top - 40; yy--) {
                            p.set((cx << 4) + x, yy, (cz << 4) + z);
                            BlockState s = chunk.getBlockState(p);
                            // tall plants count once, by their lower part
                            if (s.is(ModR13Flora.ALL)
                                    && (!s.hasProperty(TallFloraBlock.PART)
                                            || s.getValue(TallFloraBlock.PART)
                                                    == TallFloraBlock.Part.LOWER)) {
                                // Species are keyed by registry path; the TreeMap keeps the report
                                // in alphabetical order.
                                counts.merge(BuiltInRegistries.BLOCK.getKey(s.getBlock()).getPath(), 1, Integer::sum);
                            }
                        }
                    }
                }
            }
        }
        StringBuilder sb = new StringBuilder(String.format(
                "flora census r%d: %d chunks, %d of 18 species; per chunk:", radius, chunks, counts.size()));
        // At least 1 avoids division by zero when no chunk was loaded; the map is then empty
        // anyway.
        int n = Math.max(1, chunks);
        // Each value is a per-chunk average to two decimals, for example 5 blocks over 4 chunks
        // prints 1.25.
        counts.forEach((k, v) -> sb.append(String.format(" %s %.2f", k, v / (double) n)));
        String line = sb.toString();
        PrimitiveCraft.LOGGER.info(line);
        source.sendSuccess(() -> Component.literal(line), false);
        return 1;
    }

    private FloraCommand13() {
    }
}
