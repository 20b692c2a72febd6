package com.weltatix.primitivecraft.command;

import com.weltatix.primitivecraft.registry.ModFlora;
import com.weltatix.primitivecraft.registry.ModWorld;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jspecify.annotations.Nullable;

/**
 * Showcase commands for flora: a kit, a camera jump to a great-root hollow, and a camera jump to
 * the densest patch of a chosen plant.
 */
public final class FloraShowcaseCommand {

    /** Chunk radius the hollow and undergrowth searches cover around the player. */
    public static final int SEARCH_CHUNKS = 5;

    /**
     * The subcommands of {@code /primitivecraft showcase undergrowth} and what a block has to
     * be to count.
     */
    private static Map<String, Predicate<BlockState>> plants() {
        // A LinkedHashMap keeps the subcommands registered in this order.
        final Map<String, Predicate<BlockState>> m = new LinkedHashMap<>();
        m.put("strangler_vine", s -> s.is(ModFlora.STRANGLER_VINE.get()));
        m.put("thorn_thicket", s -> s.is(ModFlora.THORN_THICKET.get()));
        m.put("pitcher_plant", s -> s.is(ModFlora.PITCHER_PLANT.get()));
        m.put("puffball", s -> s.is(ModFlora.PUFFBALL_BLOCK.get()));
        m.put("baneberry_bush", s -> s.is(ModFlora.BANEBERRY_BUSH.get()));
        m.put("stinging_nettle", s -> s.is(ModFlora.STINGING_NETTLE.get()));
        m.put("water_hemlock", s -> s.is(ModFlora.WATER_HEMLOCK.get()));
        m.put("wild_carrot", s -> s.is(ModFlora.WILD_CARROT.get()));
        m.put("giant_hogweed", s -> s.is(ModFlora.GIANT_HOGWEED.get()));
        m.put("maneater", s -> s.is(ModWorld.MANEATER.get()));
        m.put("sweet_berry_bush", s -> s.is(Blocks.SWEET_BERRY_BUSH));
        m.put("sugar_cane", s -> s.is(Blocks.SUGAR_CANE));
        // Only these four tall flowers count; other double-height plants don't match.
        m.put("tall_flowers", s -> s.is(Blocks.SUNFLOWER) || s.is(Blocks.LILAC)
                || s.is(Blocks.ROSE_BUSH) || s.is(Blocks.PEONY));
        m.put("small_flowers", s -> s.is(BlockTags.SMALL_FLOWERS));
        return m;
    }

    public static void register(final RegisterCommandsEvent event) {
        // Bare "undergrowth" searches for any wild flora; each plant gets its own subcommand.
        final var undergrowth = Commands.literal("undergrowth")
                .executes(ctx -> undergrowth(ctx.getSource(), FloraShowcaseCommand::isWildFlora));
        // Every entry becomes a literal under "undergrowth"; its predicate replaces isWildFlora
        // for that search.
        plants().forEach((name, test) -> undergrowth.then(Commands.literal(name)
                .executes(ctx -> undergrowth(ctx.getSource(), test))));
        event.getDispatcher().register(Commands.literal("primitivecraft")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("showcase")
                        .then(Commands.literal("flora").executes(ctx -> flora(ctx.getSource())))
                        .then(Commands.literal("hollows").executes(ctx -> hollows(ctx.getSource())))
                        .then(undergrowth)));
    }

    /** Gives the player the flora kit and prints the flora guide lines. */
    private static int flora(final CommandSourceStack source) throws CommandSyntaxException {
        final ServerPlayer player = source.getPlayerOrException();
        final List<ItemStack> kit = List.of(
                new ItemStack(ModFlora.STRANGLER_VINE_ITEM.get(), 8),
                new ItemStack(ModFlora.THORN_CUTTING.get(), 16),
                new ItemStack(ModFlora.PITCHER_PLANT_ITEM.get(), 4),
                new ItemStack(ModFlora.PUFFBALL.get(), 8),
                new ItemStack(ModFlora.BANEBERRIES.get(), 4),
                new ItemStack(ModWorld.CLOUDBERRIES.get(), 4),
                new ItemStack(Items.SHEARS),
                new ItemStack(Items.BONE_MEAL, 16),
                new ItemStack(ModFlora.POLYPORE_ITEM.get(), 2),
                new ItemStack(ModFlora.STINGING_NETTLE_ITEM.get(), 8),
                new ItemStack(ModFlora.WATER_HEMLOCK_ROOT.get(), 4),
                new ItemStack(Items.CARROT, 4),
                new ItemStack(ModFlora.GIANT_HOGWEED_ITEM.get(), 4));
        // Items that don't fit are handled by placeItemBackInInventory.
        kit.forEach(stack -> player.getInventory().placeItemBackInInventory(stack));
        // The count of 9 must match the number of primitivecraft.showcase.flora.N translation
        // keys.
        for (int i = 1; i <= 9; i++) {
            final int line = i;
            source.sendSuccess(() -> Component.translatable("primitivecraft.showcase.flora." + line)
                    .withStyle(line == 1 ? ChatFormatting.AQUA : ChatFormatting.GRAY), false);
        }
        return 1;
    }

    /**
     * A candidate camera position for {@code hollows}.
     *
     * @param eye   where the camera stands
     * @param root  the great-root column the camera looks at
     * @param score how good the view is; higher is better
     */
    private record View(BlockPos eye, BlockPos root, int score) {}

    /**
     * Finds the best-scoring view of a great-root hollow near the player and teleports the
     * player there, facing it.
     */
    private static int hollows(final CommandSourceStack source) throws CommandSyntaxException {
        final ServerPlayer player = source.getPlayerOrException();
        final ServerLevel level = source.getLevel();
        // Search chunk rings outward until a view scores at least 40 or the radius runs out.
        View best = null;
        // Converts block coordinates to chunk coordinates; the arithmetic shift also rounds
        // negative coordinates correctly, so -1 maps to chunk -1.
        final int cx = player.blockPosition().getX() >> 4;
        final int cz = player.blockPosition().getZ() >> 4;
        // r = 0 is the player's own chunk. A score of 40 or more stops the search after the
        // current ring finishes, so closer hollows win over slightly better ones further out.
        for (int r = 0; r <= SEARCH_CHUNKS && (best == null || best.score < 40); r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Only the border of each square ring is visited, so no chunk is scanned
                    // twice.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    final View v = bestInChunk(level, cx + dx, cz + dz);
                    if (v != null && (best == null || v.score > best.score)) {
                        best = v;
                    }
                }
            }
        }
        if (best == null) {
            source.sendFailure(Component.translatable("primitivecraft.showcase.hollows.none"));
            return 0;
        }
        // The camera aims two blocks above the lower root block, toward the upper part of the
        // column.
        lookFrom(player, level, best.eye, best.root.above(2));
        final BlockPos at = best.eye;
        source.sendSuccess(() -> Component.translatable("primitivecraft.showcase.hollows.found",
                at.getX(), at.getY(), at.getZ()).withStyle(ChatFormatting.AQUA), false);
        return 1;
    }

    /** Teleport {@code player} to {@code feet}, then look at {@code target} from there. */
    private static void lookFrom(final ServerPlayer player, final ServerLevel level,
                                 final BlockPos feet, final BlockPos target) {
        // Feet stand at the bottom center of the block; the look vector starts from eye height so
        // pitch is measured from the player's eyes.
        final Vec3 eye = Vec3.atBottomCenterOf(feet);
        final Vec3 look = Vec3.atCenterOf(target).subtract(eye.add(0, player.getEyeHeight(), 0));
        // Minecraft yaw is 0 toward +Z and grows toward -X, which gives atan2(-x, z). A negative
        // pitch looks up, so the angle is negated.
        final float yaw = (float) Math.toDegrees(Math.atan2(-look.x, look.z));
        final float pitch = (float) -Math.toDegrees(Math.atan2(look.y, Math.hypot(look.x, look.z)));
        player.teleportTo(level, eye.x, eye.y, eye.z, Set.of(), yaw, pitch, true);
    }

    /**
     * The plants bare "undergrowth" searches for. It leaves out the vanilla entries in plants().
     */
    private static boolean isWildFlora(final BlockState s) {
        return s.is(ModFlora.STRANGLER_VINE.get()) || s.is(ModFlora.THORN_THICKET.get())
                || s.is(ModFlora.PUFFBALL_BLOCK.get()) || s.is(ModFlora.PITCHER_PLANT.get())
                || s.is(ModFlora.BANEBERRY_BUSH.get()) || s.is(ModWorld.MANEATER.get())
                || s.is(ModFlora.STINGING_NETTLE.get()) || s.is(ModFlora.WATER_HEMLOCK.get())
                || s.is(ModFlora.WILD_CARROT.get()) || s.is(ModFlora.GIANT_HOGWEED.get());
    }

    /**
     * Finds the densest patch of {@code wanted} near the player and teleports the player to a
     * spot with a clear sight-line to it.
     */
    private static int undergrowth(final CommandSourceStack source, final Predicate<BlockState> wanted)
            throws CommandSyntaxException {
        final ServerPlayer player = source.getPlayerOrException();
        final ServerLevel level = source.getLevel();
        // bestCount starts at 0, so any hit sets a best plant, because a hit counts at least
        // itself.
        BlockPos bestPlant = null;
        int bestCount = 0;
        final int cx = player.blockPosition().getX() >> 4;
        final int cz = player.blockPosition().getZ() >> 4;
        final BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int dx = -SEARCH_CHUNKS; dx <= SEARCH_CHUNKS; dx++) {
            for (int dz = -SEARCH_CHUNKS; dz <= SEARCH_CHUNKS; dz++) {
                // Loads or generates the chunk first so the heightmap and block reads below see
                // real terrain.
                level.getChunk(cx + dx, cz + dz);
                // Sample every other column, from the surface down to 30 blocks below it.
                for (int x = 0; x < 16; x += 2) {
                    for (int z = 0; z < 16; z += 2) {
                        // Shift binds looser than +, so this is ((cx + dx) << 4) + x, the world
                        // coordinate of the column.
                        final int wx = (cx + dx << 4) + x;
                        final int wz = (cz + dz << 4) + z;
                        final int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, wx, wz);
                        // Only the first match from the top counts in each column; the break below
                        // stops a single tall plant from being scored several times.
                        for (int y = top; y > top - 30; y--) {
                            if (!wanted.test(level.getBlockState(p.set(wx, y, wz)))) continue;
                            // Count matching blocks around the first hit in this column.
                            int n = 0;
                            // Counts matches in a 9x5x9 box around the hit, so a single high count
                            // means a dense patch rather than a tall one.
                            for (final BlockPos q : BlockPos.betweenClosed(p.offset(-4, -2, -4), p.offset(4, 2, 4))) {
                                n += wanted.test(level.getBlockState(q)) ? 1 : 0;
                            }
                            // A strict > keeps the first patch found when counts tie.
                            if (n > bestCount) {
                                bestCount = n;
                                bestPlant = p.immutable();
                            }
                            break;
                        }
                    }
                }
            }
        }
        if (bestPlant == null) {
            source.sendFailure(Component.translatable("primitivecraft.showcase.undergrowth.none"));
            return 0;
        }
        // Try spots on rings from 9 down to 4 blocks out, up to two blocks above the plant.
        for (int dist = 9; dist >= 4; dist--) {
            for (int i = 0; i < 8; i++) {
                final double a = Math.PI * i / 4;
                final BlockPos feet = bestPlant.offset(
                        (int) Math.round(Math.cos(a) * dist), 0, (int) Math.round(Math.sin(a) * dist));
                for (int dy = 2; dy >= 0; dy--) {
                    final BlockPos f = feet.above(dy);
                    // A spot needs three blocks of headroom and a solid floor that isn't wild flora, so
                    // the player doesn't land in the patch; the eye line starts 1.6 above the
                    // feet.
                    if (clear(level, f) && clear(level, f.above()) && clear(level, f.above(2))
                            && level.getBlockState(f.below()).blocksMotion()
                            && !isWildFlora(level.getBlockState(f.below()))
                            && sightLine(level, Vec3.atBottomCenterOf(f).add(0, 1.6, 0),
                                    Vec3.atCenterOf(bestPlant), bestPlant)) {
                        lookFrom(player, level, f, bestPlant);
                        final BlockPos at = bestPlant;
                        final int count = bestCount;
                        source.sendSuccess(() -> Component.translatable("primitivecraft.showcase.undergrowth.found",
                                count, at.getX(), at.getY(), at.getZ()).withStyle(ChatFormatting.AQUA), false);
                        return 1;
                    }
                }
            }
        }
        // No clear spot found: look down on the plant from just above it.
        lookFrom(player, level, bestPlant.above(2), bestPlant);
        return 1;
    }

    /**
     * Surveys candidate camera spots on rings 5 to 8 blocks out from the great-root column at
     * {@code root}, one block below it. A spot counts only if it has room to stand and an
     * unblocked line to the column; it is scored by distance, root strands near the column,
     * open sky nearby and open space around the spot.
     */
    private static @Nullable View viewOf(final ServerLevel level, final BlockPos root) {
        View best = null;
        for (int dist = 5; dist <= 8; dist++) {
            for (int i = 0; i < 8; i++) {
                final double a = Math.PI * i / 4;
                // Spots sit one block below the root block, on 8 compass points per ring.
                final BlockPos eye = root.offset(
                        (int) Math.round(Math.cos(a) * dist), -1, (int) Math.round(Math.sin(a) * dist));
                // Four blocks of clear space, and a non-air floor under them.
                if (!clear(level, eye) || !clear(level, eye.above())
                        || !clear(level, eye.above(2)) || !clear(level, eye.above(3))
                        || level.getBlockState(eye.below()).isAir()) continue;
                // Step along the line to the column; the root block itself doesn't block.
                boolean seen = true;
                // Sampling dist - 1 points from just above eye height toward the column's center
                // skips both ends.
                for (int k = 1; k < dist; k++) {
                    final BlockPos mid = BlockPos.containing(
                            Vec3.atCenterOf(eye.above()).lerp(Vec3.atCenterOf(root), (double) k / dist));
                    if (!see(level, mid) && !mid.equals(root)) {
                        seen = false;
                        break;
                    }
                }
                if (!seen) continue;
                // skyNear is worth 30, and strands add at most 24, so an open hollow easily
                // reaches the 40 threshold in hollows. strandsNear and skyNear depend only on
                // root, so they are the same for every spot on the ring and only distance and
                // light differ.
                final int score = dist
                        + strandsNear(level, root) * 2 // strands near the column
                        + (skyNear(level, root) ? 30 : 0)
                        + light(level, eye); // open space around the spot
                if (best == null || score > best.score) {
                    best = new View(eye, root, score);
                }
            }
        }
        return best;
    }

    /** Clear blocks in the 5x5x5 box standing on {@code feet}, divided by five. */
    private static int light(final ServerLevel level, final BlockPos feet) {
        int open = 0;
        for (final BlockPos q : BlockPos.betweenClosed(feet.offset(-2, 0, -2), feet.offset(2, 4, 2))) {
            open += clear(level, q) ? 1 : 0;
        }
        // The 5x5x5 box has 125 blocks, so the result runs from 0 to 25.
        return open / 5;
    }

    /** What the camera can see through: air, root strands, wild flora, or dry replaceable blocks. */
    private static boolean see(final ServerLevel level, final BlockPos pos) {
        final BlockState s = level.getBlockState(pos);
        return s.isAir() || s.is(ModFlora.ROOT_STRAND.get()) || isWildFlora(s)
                || (s.canBeReplaced() && level.getFluidState(pos).isEmpty());
    }

    /** The straight sight-line between two points is clear of solid blocks (the target block excepted). */
    private static boolean sightLine(final ServerLevel level, final Vec3 from, final Vec3 to,
                                     final BlockPos target) {
        // Two samples per block of distance; the endpoints are not tested.
        final int steps = (int) Math.ceil(from.distanceTo(to) * 2);
        for (int k = 1; k < steps; k++) {
            final BlockPos q = BlockPos.containing(from.lerp(to, (double) k / steps));
            if (!q.equals(target) && !see(level, q)) return false;
        }
        return true;
    }

    /**
     * Fluids count as not clear, so spots in water are never chosen.
     */
    private static boolean clear(final ServerLevel level, final BlockPos pos) {
        final BlockState s = level.getBlockState(pos);
        // Root strands don't count as obstacles.
        return s.isAir() || s.is(ModFlora.ROOT_STRAND.get()) || (!s.blocksMotion() && level.getFluidState(pos).isEmpty());
    }

    private static int strandsNear(final ServerLevel level, final BlockPos root) {
        int n = 0;
        for (final BlockPos q : BlockPos.betweenClosed(root.offset(-5, -4, -5), root.offset(5, 6, 5))) {
            if (level.getBlockState(q).is(ModFlora.ROOT_STRAND.get())) n++;
        }
        // Capped at 12, so strands add at most 24 to a score.
        return Math.min(n, 12);
    }

    private static boolean skyNear(final ServerLevel level, final BlockPos root) {
        // Air that can see the sky while lying more than three blocks below the surface height.
        for (final BlockPos q : BlockPos.betweenClosed(root.offset(-6, -6, -6), root.offset(6, 2, 6))) {
            if (level.getBlockState(q).isAir() && level.canSeeSky(q)
                    && q.getY() < level.getHeight(Heightmap.Types.WORLD_SURFACE, q.getX(), q.getZ()) - 3) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans one chunk for vertical great-root columns and returns the best view of any of
     * them, or null if the chunk has none that {@link #viewOf} accepts.
     */
    private static @Nullable View bestInChunk(final ServerLevel level, final int chunkX, final int chunkZ) {
        // Make sure the chunk is loaded before reading its blocks.
        level.getChunk(chunkX, chunkZ);
        View best = null;
        final BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                // Chunk origins are multiples of 16 and x, z < 16, so | works here the same as +.
                final int wx = chunkX << 4 | x, wz = chunkZ << 4 | z;
                final int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, wx, wz);
                // Scanning starts no higher than y = -8 and ends 4 blocks below the surface; the
                // block below must also be a Y-axis great root, so each column of n blocks gives n
                // - 1 candidates.
                for (int y = Math.max(level.getMinY(), -8); y < top - 4; y++) {
                    final BlockState s = level.getBlockState(p.set(wx, y, wz));
                    if (!s.is(ModFlora.GREAT_ROOT.get())
                            || s.getValue(RotatedPillarBlock.AXIS) != Direction.Axis.Y
                            || !level.getBlockState(p.below()).is(ModFlora.GREAT_ROOT.get())) continue;
                    final View v = viewOf(level, p.immutable());
                    if (v != null && (best == null || v.score > best.score)) {
                        best = v;
                    }
                }
            }
        }
        return best;
    }

    private FloraShowcaseCommand() {
    }
}
