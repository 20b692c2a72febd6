/*
 * Adds a gamemaster-only command tree under "primitivecraft hollows" whose subcommands either move
 * the calling player to a chosen viewpoint or write measurements to the log. spot runs one of
 * several searches and teleports the player through View.apply; turn keeps the player's eye
 * position and changes only the facing. Most searches share one pattern: walk a grid of columns
 * within 64 blocks, scan each column downward from a few blocks under its OCEAN_FLOOR height,
 * filter blocks with block, biome and sky tests, then score the survivors and keep the best View.
 * lane and lanes both read hall layouts from worldPlan, and bench is the only handler that changes
 * shared state, through the HollowsConfig flags.
 */
package com.weltatix.primitivecraft.world.r10.hollows;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.registry.ModCaveWorld;
import com.weltatix.primitivecraft.registry.ModFlora;
import com.weltatix.primitivecraft.registry.ModWorld;
import com.weltatix.primitivecraft.world.r10.refuge.ModR10Refuge;
import com.weltatix.primitivecraft.world.r12u.strata.Strata;
import com.weltatix.primitivecraft.world.r12u.strata.StrataOpenings;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jspecify.annotations.Nullable;

/**
 * Poses the player at views of the underground layers, and measures the layers.
 */
public final class HollowsCaptureCommand {
    /**
     * Static members only, so no instance is ever made.
     */
    private HollowsCaptureCommand() {
    }

    public static void register(RegisterCommandsEvent event) {
        // Brigadier limits bench to 2–16 chunks a side, so one run generates at most 256 chunks.
        // Each handler's int becomes the command result: spot returns 0 when it finds nothing, and
        // every other path returns 1.
        event.getDispatcher().register(Commands.literal("primitivecraft").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("hollows")
                        .then(Commands.literal("spot")
                                .then(Commands.argument("kind", StringArgumentType.word()).executes(ctx -> spot(ctx.getSource(), StringArgumentType.getString(ctx, "kind")))))
                        .then(Commands.literal("probe").executes(ctx -> probe(ctx.getSource())))
                        .then(Commands.literal("lanes").executes(ctx -> lanes(ctx.getSource())))
							.then(Commands.literal("bench")
									.then(Commands.argument("chunks", IntegerArgumentType.integer(2, 16)).executes(ctx -> bench(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "chunks")))))
							.then(Commands.literal("spawnmix")
									.then(Commands.argument("layer", StringArgumentType.word()).executes(ctx -> spawnMix(ctx.getSource(), StringArgumentType.getString(ctx, "layer")))))
							.then(Commands.literal("turn")
									.then(Commands.argument("degrees", IntegerArgumentType.integer()).executes(ctx -> turn(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "degrees"))))))
        );
    }

    /**
     * The same spot, another way round.
     */
    private static int turn(CommandSourceStack src, int degrees) throws CommandSyntaxException {
        // Throws when the source is not a player, for example the server console, so this command
        // needs a player.
        ServerPlayer p = src.getPlayerOrException();
        // The sum is not wrapped into 0–360, so negative or large degree values pass straight to
        // the teleport.
        float yaw = p.getYRot() + degrees;
        // Starting from the current eye position keeps the player in place; pitch is reset to 4, a
        // slight downward look.
        new View(p.getEyePosition(), yaw, 4).apply(p, src.getLevel());
        return 1;
    }
    
    /**
     * Only true air counts, so water, plants and any other placed block make this false.
     */
    private static boolean air(ServerLevel level, BlockPos p) {
        return level.getBlockState(p).isAir();
    }

    private static boolean hollows(ServerLevel level, BlockPos p) {
        return level.getBiome(p).is(ModWorld.IS_ROOT_HOLLOWS);
    }

    private static int spot(CommandSourceStack src, String kind) throws CommandSyntaxException {
        ServerPlayer player = src.getPlayerOrException();
        ServerLevel level = src.getLevel();
        BlockPos from = player.blockPosition();
        // Ground height at the player's own column only; most searches below also read each
        // scanned column's own height.
        int groundY = level.getHeight(Heightmap.Types.OCEAN_FLOOR, from.getX(), from.getZ());
        // Unknown kinds fall to null and so get the same failure reply as a search that found
        // nothing.
        View view = switch (kind) {
            case "chamber" -> chamber(level, from, groundY, ModWorld.IS_ROOT_HOLLOWS);
            case "glacier" -> chamber(level, from, groundY, ModCaveWorld.IS_GLACIER_CAVES);
            case "column" -> column(level, from, groundY);
            // A great root lying sideways, with root strand one block and four blocks under it,
            // framed from 4 to 8 blocks away.
            case "curtain" -> target(level, from, groundY, s -> s.is(ModFlora.GREAT_ROOT.get()) && s.getValue(net.minecraft.world.level.block.RotatedPillarBlock.AXIS) != Direction.Axis.Y,
                    p -> level.getBlockState(p.below()).is(ModFlora.ROOT_STRAND.get()) && level.getBlockState(p.below(4)).is(ModFlora.ROOT_STRAND.get()), 4, 8);
            // Fungus with air above and below, so it sticks out of a wall rather than sitting on a
            // floor or under a ceiling.
            case "fungus" -> target(level, from, groundY, s -> s.is(ModR10Hollows.BRACKET_FUNGUS.get()), p -> air(level, p.above()) && air(level, p.below()), 4, 7);
            // Water resting on peat with two air blocks above, so the pool surface is open to
            // view.
            case "bog" -> target(level, from, groundY, s -> s.is(Blocks.WATER), p -> level.getBlockState(p.below()).is(ModWorld.PEAT.get()) && air(level, p.above()) && air(level, p.above(2)), 5, 9);
            case "pocket" -> target(level, from, groundY, s -> s.is(Blocks.MOSS_BLOCK), p -> air(level, p.above()) && air(level, p.above(2)) && air(level, p.above(3)), 6, 10);
            case "mountain" -> mountain(level, from);
			case "giant" -> giant(level, from, false);
			case "giantup" -> giant(level, from, true);
			// Liana that is still liana three blocks down and has air five blocks down, framed
			// from close in, 2 to 3 blocks.
			case "vines" -> target(level, from, groundY, s -> s.is(ModR10Hollows.LIANA.get()),
					p -> level.getBlockState(p.below(3)).is(ModR10Hollows.LIANA.get()) && level.getBlockState(p.below(5)).isAir(), 2, 3);
			case "long" -> longView(level, from);
            case "hazard" -> target(level, from, groundY, s -> s.is(ModR10Hollows.RATTAN.get()), p -> level.getBlockState(p.below()).is(ModR10Hollows.RATTAN.get()), 3, 6);
			case "lane" -> lane(level, from);
            // Either hanging plant, kept only when narrowStrand accepts it as the top of a strand
            // over a narrow gap.
            case "passage" -> target(level, from, groundY, s -> s.is(ModR10Hollows.LIANA.get()) || s.is(ModR10Hollows.RATTAN.get()), p -> narrowStrand(level, p), 3, 6);
            default -> null;
        };
        // A return of 0 tells the dispatcher the command failed; the player is not moved.
        if (view == null) {
            PrimitiveCraft.LOGGER.info("hollows spot: no {} near {}", kind, from);
			src.sendFailure(net.minecraft.network.chat.Component.literal("no " + kind + " near " + from));
            return 0;
        }
        PrimitiveCraft.LOGGER.info("hollows spot {} at {}", kind, view);
        view.apply(player, level);
        return 1;
    }

    /**
     * Widest sightline from the most open point within 64 blocks, below ground.
     */
    private static @Nullable View chamber(ServerLevel level, BlockPos from, int groundY, TagKey<Biome> layer) {
        // center stays null when no spot qualifies. Because best starts at 0, a spot needs at
        // least one open sample to be picked.
        BlockPos center = null;
        int best = 0;
        // A 4-block grid of 33 by 33 columns, 1089 in all.
        for (int dx = -64; dx <= 64; dx += 4) {
            for (int dz = -64; dz <= 64; dz += 4) {
                int groundHere = level.getHeight(Heightmap.Types.OCEAN_FLOOR, from.getX() + dx, from.getZ() + dz);
                // Every floor down to the bottom of the world is a candidate, not just the first
                // one met.
                for (int y = groundHere - 4; y >= level.getMinY(); y--) {
                    BlockPos p = new BlockPos(from.getX() + dx, y, from.getZ() + dz);
                    // A candidate has two air blocks of headroom, a non-air block underfoot, no
                    // sky above and the requested layer biome.
                    if (!air(level, p) || !air(level, p.above()) || air(level, p.below()) || level.canSeeSky(p) || !level.getBiome(p).is(layer)) continue;
                    int openness = 0;
                    // Samples every second block in a 13 by 9 by 13 box that rises from the feet,
                    // 7×5×7 = 245 points, so openness runs from 0 to 245.
                    for (int ox = -6; ox <= 6; ox += 2) {
                        for (int oy = 0; oy <= 8; oy += 2) {
                            for (int oz = -6; oz <= 6; oz += 2) {
                                if (air(level, p.offset(ox, oy, oz))) openness++;
                            }
                        }
                    }
                    // Strict comparison keeps the first of equal scores in scan order: dx, then
                    // dz, then y from high to low.
                    if (openness > best) {
                        best = openness;
                        center = p;
                    }
                }
            }
        }
        if (center == null) return null;
        // 1.6 above the floor, close to a standing player's eye height.
        Vec3 eye = Vec3.atBottomCenterOf(center).add(0, 1.6, 0);
        float bestYaw = 0;
        double reach = 0;
        // 24 headings 15 degrees apart cover the full circle, each cast 40 blocks at a pitch of 4.
        for (int i = 0; i < 24; i++) {
            float yaw = i * 15f;
            Vec3 tip = eye.add(Vec3.directionFromRotation(4, yaw).scale(40));
            double r = clip(level, eye, tip);
            // A ray that hits nothing reports its end point, so every open heading scores 40 and
            // ties keep the earliest, yaw 0 first.
            if (r > reach) {
                reach = r;
                bestYaw = yaw;
            }
        }
        return new View(eye, bestYaw, 4);
    }

    /**
     * Distance to the first hit on outline shapes rather than collision shapes, so plants block the sight too.
     */
    private static double clipOutline(ServerLevel level, Vec3 eye, Vec3 tip) {
        // Fluids are ignored, so water never blocks the sight.
        net.minecraft.world.phys.HitResult hit = level.clip(new net.minecraft.world.level.ClipContext(eye, tip, net.minecraft.world.level.ClipContext.Block.OUTLINE,
                net.minecraft.world.level.ClipContext.Fluid.NONE, CollisionContext.empty()));
        // On a miss the hit location is the ray's end, so the result is capped at the ray's
        // length.
        return hit.getLocation().distanceTo(eye);
    }

    private static double clip(ServerLevel level, Vec3 eye, Vec3 to) {
        // Collider shapes let blocks without collision, such as most plants, pass the ray through.
        net.minecraft.world.phys.HitResult hit = level.clip(new net.minecraft.world.level.ClipContext(eye, to, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, CollisionContext.empty()));
        return hit.getLocation().distanceTo(eye);
    }

    /**
     * The thickest cluster of great root nearby, seen from a stand-off point.
     */
    private static @Nullable View column(ServerLevel level, BlockPos from, int groundY) {
        // Stays null when no root cluster passes, which spot reports as a failure.
        View best = null;
        double bestScore = -1;
        Set<Long> tried = new HashSet<>();
        // A 3-block grid, 43 by 43 columns.
        for (int dx = -64; dx <= 64; dx += 3) {
            for (int dz = -64; dz <= 64; dz += 3) {
                int groundHere = level.getHeight(Heightmap.Types.OCEAN_FLOOR, from.getX() + dx, from.getZ() + dz);
                for (int y = groundHere - 4; y >= level.getMinY(); y--) {
                    BlockPos p = new BlockPos(from.getX() + dx, y, from.getZ() + dz);
                    if (!level.getBlockState(p).is(ModFlora.GREAT_ROOT.get()) || !hollows(level, p)) continue;
                    // one try per 8x8x8 cell
                    if (!tried.add(BlockPos.asLong(p.getX() >> 3, p.getY() >> 3, p.getZ() >> 3))) continue;
                    // Counts great root in a 7 by 13 by 7 box of 637 blocks centered on the first
                    // root found in this cell.
                    int roots = 0;
                    for (BlockPos q : BlockPos.betweenClosed(p.offset(-3, -6, -3), p.offset(3, 6, 3))) {
                        if (level.getBlockState(q).is(ModFlora.GREAT_ROOT.get())) roots++;
                    }
                    // Clusters with fewer than 24 root blocks are not framed at all.
                    if (roots < 24) continue;
                    // Height is a third of the count; 60 roots give 20, which drops the eye by
                    // min(4, 20/4) = 4 and adds 10 to the stand-off score.
                    View v = standOff(level, p, roots / 3);
                    // Ranking adds a fifth of the root count; a stand-off at radius 16 with height
                    // 20 scores 26, and 60 roots raise that to 38.
                    if (v != null && v.score() + roots * 0.2 > bestScore) {
                        bestScore = v.score() + roots * 0.2;
                        best = v;
                    }
                }
            }
        }
        return best;
    }

    /**
     * A clear spot 9 to 16 blocks out from the focus, a little below it, looking at it.
     */
    private static @Nullable View standOff(ServerLevel level, BlockPos focus, int height) {
        Vec3 aim = Vec3.atCenterOf(focus);
        View best = null;
        // 16 headings, 22.5 degrees apart, around the focus.
        for (int i = 0; i < 16; i++) {
            double a = i * Mth.TWO_PI / 16f;
            // Radii are tried from 16 inward, so each heading keeps its farthest clear spot.
            for (int r = 16; r >= 9; r--) {
                // The eye sits below the focus by a quarter of height, never more than 4 blocks.
                Vec3 eye = aim.add(Math.cos(a) * r, -Math.min(4.0, height / 4.0), Math.sin(a) * r);
                BlockPos at = BlockPos.containing(eye);
                // Needs air at the eye block and the one above it, and no open sky.
                if (!air(level, at) || !air(level, at.above()) || level.canSeeSky(at)) continue;
                // The focus block is solid, so a clear ray stops at its face about half a block
                // short; any hit more than 3.5 blocks short of the aim is taken as a blocked line.
                if (clip(level, eye, aim) < eye.distanceTo(aim) - 3.5) continue;
                // Farther spots and taller subjects score higher; e.g. r 12 and height 20 give 22.
                double score = r + height * 0.5;
                if (best == null || score > best.score()) best = View.looking(eye, aim, score);
                // Stops at the first passing radius for this heading even when it did not beat
                // best.
                break;
            }
        }
        return best;
    }

    /**
     * The nearest block matching both tests, framed from rMin to rMax blocks away.
     */
    private static @Nullable View target(ServerLevel level, BlockPos from, int groundY, Predicate<BlockState> what,
            Predicate<BlockPos> also, int rMin, int rMax) {
        // Every column in a 129 by 129 square, 16641 offsets.
        List<int[]> offsets = new ArrayList<>();
        for (int dx = -64; dx <= 64; dx++) {
            for (int dz = -64; dz <= 64; dz++) {
                offsets.add(new int[]{dx, dz});
            }
        }
        // Sorted by squared horizontal distance so the nearest columns are tried first; List.sort
        // is stable, so equal distances keep dx-then-dz order.
        offsets.sort(Comparator.comparingInt(o -> o[0] * o[0] + o[1] * o[1]));
        int tries = 0;
        for (int[] o : offsets) {
            int groundHere = level.getHeight(Heightmap.Types.OCEAN_FLOOR, from.getX() + o[0], from.getZ() + o[1]);
            // Scans down from 3 below this column's surface height, so the higher match in a
            // column is tried first.
            for (int y = groundHere - 3; y >= level.getMinY(); y--) {
                BlockPos p = new BlockPos(from.getX() + o[0], y, from.getZ() + o[1]);
                // The block above the match must not see the sky, which keeps surface finds out.
                if (!what.test(level.getBlockState(p)) || !also.test(p) || !hollows(level, p) || level.canSeeSky(p.above())) continue;
                View v = frame(level, p, rMin, rMax);
                // The first match that frame can view wins; no later match is compared.
                if (v != null) return v;
                // Only matches that could not be framed count; the 401st such failure ends the
                // search.
                if (++tries > 400) return null;
            }
        }
        return null;
    }

    /**
     * The most open spot round the focus with a clear line to it.
     */
    private static @Nullable View frame(ServerLevel level, BlockPos focus, int rMin, int rMax) {
        Vec3 aim = Vec3.atCenterOf(focus);
        View best = null;
        // Every radius, heading and height is tried; with rMin 4 and rMax 8 that is 5×16×4 = 320
        // eye positions.
        for (int r = rMin; r <= rMax; r++) {
            for (int i = 0; i < 16; i++) {
                for (int dy = 0; dy <= 3; dy++) {
                    double a = i * Mth.TWO_PI / 16f;
                    // dy lifts the eye 0.6 to 3.6 blocks above the focus center.
                    Vec3 eye = aim.add(Math.cos(a) * r, dy + 0.6, Math.sin(a) * r);
                    BlockPos at = BlockPos.containing(eye);
                    // Needs air at the eye block and the block below it, and no open sky.
                    if (!air(level, at) || !air(level, at.below()) || level.canSeeSky(at)) continue;
                    HitResult hit = level.clip(new ClipContext(eye, aim, ClipContext.Block.COLLIDER,
                            ClipContext.Fluid.NONE, CollisionContext.empty()));
                    // A blocking hit is allowed only when its block lies within 1.5 of the focus;
                    // closerThan is strict on the squared distance, so face and edge neighbours
                    // pass (distance 1 and about 1.41) but corner neighbours (about 1.73) do not.
                    if (hit.getType() == HitResult.Type.BLOCK && !BlockPos.containing(hit.getLocation()).closerThan(focus, 1.5)) continue;
                    // Air count over the 5 by 5 layer at eye height, 0 to 25.
                    int open = 0;
                    for (int ox = -2; ox <= 2; ox++) {
                        for (int oz = -2; oz <= 2; oz++) {
                            if (air(level, at.offset(ox, 0, oz))) open++;
                        }
                    }
                    // Farther spots gain a point per block; ties keep the first position found.
                    double score = open + r;
                    if (best == null || score > best.score()) best = View.looking(eye, aim, score);
                }
            }
        }
        return best;
    }

    /**
     * A chamber under the nearest high mountain or hill, searched in rings out to 256 blocks.
     */
    private static @Nullable View mountain(ServerLevel level, BlockPos from) {
        // 17 rings, every 16 blocks from the player's column out to 256.
        for (int r = 0; r <= 256; r += 16) {
            // About one sample per 25 blocks of arc: r 16 gives 4 points, r 256 gives 64, and r 0
            // gives only the player's own column.
            int points = Math.max(1, r / 4);
            for (int i = 0; i < points; i++) {
                double a = i * Mth.TWO_PI / points;
                int x = from.getX() + (int) (Math.cos(a) * r);
                int z = from.getZ() + (int) (Math.sin(a) * r);
                int top = level.getHeight(Heightmap.Types.OCEAN_FLOOR, x, z);
                Holder<Biome> b = level.getBiome(new BlockPos(x, top, z));
                // The surface must be above y 110 and the biome there tagged mountain or hill.
                if (top <= 110 || !(b.is(BiomeTags.IS_MOUNTAIN) || b.is(BiomeTags.IS_HILL))) continue;
                // chamber runs its full 64-block search around this column; the nearest ring with
                // a chamber wins.
                View v = chamber(level, new BlockPos(x, top, z), top, ModWorld.IS_ROOT_HOLLOWS);
                if (v != null) return v;
            }
        }
        return null;
    }

    /**
     * The tallest scale tree or calamites trunk nearby: from a stand-off point, or from its foot looking up.
     */
    private static @Nullable View giant(ServerLevel level, BlockPos from, boolean up) {
        View best = null;
        double bestScore = -1;
        Set<Long> tried = new HashSet<>();
        // A 2-block grid, 65 by 65 columns.
        for (int dx = -64; dx <= 64; dx += 2) {
            for (int dz = -64; dz <= 64; dz += 2) {
                int groundHere = level.getHeight(Heightmap.Types.OCEAN_FLOOR, from.getX() + dx, from.getZ() + dz);
                // Starts 10 below the surface height, which skips logs near the surface.
                for (int y = groundHere - 10; y >= level.getMinY(); y--) {
                    BlockPos p = new BlockPos(from.getX() + dx, y, from.getZ() + dz);
                    BlockState s = level.getBlockState(p);
                    boolean bark = s.is(ModR10Refuge.SCALE_TREE.log.get()) || s.is(ModR10Hollows.CALAMITES.log.get());
                    // tried uses x>>2 and z>>2 with y fixed at 0, so each 4 by 4 patch of columns
                    // measures at most one trunk, at any height.
                    if (!bark || !hollows(level, p) || !tried.add(BlockPos.asLong(p.getX() >> 2, 0, p.getZ() >> 2))) continue;
                    int h = 0;
                    while (h < 60 && level.getBlockState(p.below(h + 1)).is(s.getBlock())) h++;
                    // Runs of fewer than 14 blocks below are passed over, and the scan continues
                    // down the column.
                    if (h < 14) continue;
                    if (up) {
                        // foot is the lowest log of the run.
                        BlockPos foot = p.below(h);
                        BlockPos at = null;
                        // Looks 3 blocks out from the foot in the four horizontal directions, one
                        // block up, and takes the first with two air blocks.
                        for (Direction d : Direction.Plane.HORIZONTAL) {
                            BlockPos c = foot.relative(d, 3).above();
                            if (air(level, c) && air(level, c.above())) {
                                at = c;
                                break;
                            }
                        }
                        // With no footing found this column is given up, not just this trunk.
                        if (at == null) break;
                        // The eye stands one block above the floor beside the foot and looks up at
                        // the top log; the score is the trunk length.
                        View v = View.looking(Vec3.atBottomCenterOf(at).add(0, 1, 0), Vec3.atCenterOf(p), h);
                        if (h > bestScore) {
                            bestScore = h;
                            best = v;
                        }
                        break;
                    }
                    // Otherwise the trunk is framed from mid-height, and its length adds to the
                    // ranking; h 30 gives height 30 to standOff plus 30 here.
                    View v = standOff(level, p.below(h / 2), h);
                    if (v != null && v.score() + h > bestScore) {
                        bestScore = v.score() + h;
                        best = v;
                    }
                    // After one trunk is measured the column is left, so a lower trunk in the same
                    // column is never tried.
                    break;
                }
            }
        }
        return best;
    }

    /**
     * The top of a hanging strand at least four long whose gap below is at most 10 wide.
     */
    private static boolean narrowStrand(ServerLevel level, BlockPos top) {
        BlockState s = level.getBlockState(top);
        // Rejects blocks with the same block above, so only the top of a strand passes, and
        // requires the same block three below.
        if (level.getBlockState(top.above()).is(s.getBlock()) || !level.getBlockState(top.below(3)).is(s.getBlock())) return false;
        // Gap size from HangCap.gapBelow, limit 64, then width measured at row top.y - gap + 1;
        // for a top at y 40 and a gap of 5 that is y 36.
        int gap = HangCap.gapBelow(level, top, 64);
        return HangCap.width(level, top.getX(), top.getY() - gap + 1, top.getZ(), gap) <= 10;
    }

    /**
     * Down the long axis of the hall with the clearest sightline end to end, pitch held within 8 degrees.
     */
    private static @Nullable View lane(ServerLevel level, BlockPos from) {
        // Halls within 64 blocks of the player, as worldPlan lays them out.
        HallPlan plan = worldPlan(level, from);
        View best = null;
        double far = -1;
        double span = 0;
        for (JungleHalls.Hall h : plan.halls()) {
            // The longer radius sets the axis: (cos, sin) when rx is longer, else the
            // perpendicular (-sin, cos).
            boolean alongU = h.rx() >= h.rz();
            double ax = alongU ? h.cos() : -h.sin();
            double az = alongU ? h.sin() : h.cos();
            double r = Math.max(h.rx(), h.rz());
            for (int sign = -1; sign <= 1; sign += 2) {
                // Both ends sit 0.78 of the long radius from the center; for r 20 that is 15.6
                // blocks each way, about 31 apart.
                int x = Mth.floor(h.x() + sign * ax * 0.78 * r), z = Mth.floor(h.z() + sign * az * 0.78 * r);
                int tx = Mth.floor(h.x() - sign * ax * 0.78 * r), tz = Mth.floor(h.z() - sign * az * 0.78 * r);
                int feet = laneFeet(level, x, z, h), to = laneFeet(level, tx, tz, h);
                // Both ends need walking feet, or this direction is skipped.
                if (feet == Integer.MIN_VALUE || to == Integer.MIN_VALUE) continue;
                Vec3 eye = new Vec3(x + 0.5, feet + 1.62, z + 0.5), aim = new Vec3(tx + 0.5, to + 1.62, tz + 0.5);
                // Outline shapes, so plants also cut the sight.
                double d = clipOutline(level, eye, aim);
                double len = eye.distanceTo(aim);
                // Ranked by clear distance, not by the share of the span, so a long hall wins over
                // a fully clear short one.
                if (d > far) {
                    far = d;
                    span = len;
                    View v = View.looking(eye, aim, d);
                    // Pitch is clamped to ±8 degrees while the score stays the clear distance.
                    best = new View(eye, v.yaw(), Math.max(-8f, Math.min(8f, v.pitch())), d);
                }
            }
        }
        if (best != null) PrimitiveCraft.LOGGER.info("hollows lane view: {} blocks clear of {}", String.format("%.0f", far), String.format("%.0f", span));
        return best;
    }
    
    private static int lanes(CommandSourceStack src) throws CommandSyntaxException {
		ServerLevel level = src.getLevel();
        BlockPos from = src.getPlayerOrException().blockPosition();
        HallPlan plan = worldPlan(level, from);
        int halls = 0;
        int allOpen = 0;
        for (JungleHalls.Hall h : plan.halls()) {
			// Halls whose center two blocks over the floor is outside the hollows biome are
			// neither measured nor counted.
			if (!hollows(level, BlockPos.containing(h.x(), h.floor() + 2, h.z()))) continue;
            boolean alongU = h.rx() >= h.rz();
            double ax = alongU ? h.cos() : -h.sin();
            double az = alongU ? h.sin() : h.cos();
            // A quarter beyond the long radius, so the long-axis ray starts and ends outside the
            // hall.
            double r = Math.max(h.rx(), h.rz()) * 1.25;
            List<double[]> rays = new ArrayList<>();
            // Each ray is {start, step x, step z}; the long axis runs from -r to r.
            rays.add(new double[]{-r, ax, az});
            // Every tunnel end that sits on this hall's center adds a ray from the center toward
            // that tunnel's m point.
            for (JungleHalls.Tunnel t : plan.tunnels()) {
					for (double[] end : new double[][]{{t.ax(), t.az(), t.mx(), t.mz()}, {t.bx(), t.bz(), t.mx(), t.mz()}}) {
						if (Math.abs(end[0] - h.x()) < 0.01 && Math.abs(end[1] - h.z()) < 0.01) {
							double dx = end[2] - end[0], dz = end[3] - end[1], len = Math.hypot(dx, dz);
							rays.add(new double[]{0, dx / len, dz / len});
						}
					}
            }
            int cells = 0, open = 0, steps = 0;
            for (double[] ray : rays) {
                int prev = Integer.MIN_VALUE;
                // Cells one block apart; a cell on two rays is counted twice.
                for (double k = ray[0]; k <= r; k += 1.0) {
					int x = Mth.floor(h.x() + ray[1] * k), z = Mth.floor(h.z() + ray[2] * k);
						// Cells with JungleHalls.radius2 of 0.72 or more are left out.
						if (JungleHalls.radius2(h, x, z) >= 0.72) continue;
					int y = laneFeet(level, x, z, h);
					if (y == Integer.MIN_VALUE) continue;
					cells++;
					BlockPos p = new BlockPos(x, y, z);
						// Open means walkThrough accepts the feet block and both blocks above are
						// air.
						open += HallPlan.walkThrough(level.getBlockState(p)) && level.getBlockState(p.above()).isAir() && level.getBlockState(p.above(2)).isAir() ? 1 : 0;
					// A step is a change of more than 1 in feet height between successive counted
					// cells of one ray; prev carries over skipped cells and resets per ray.
					steps += prev != Integer.MIN_VALUE && Math.abs(y - prev) > 1 ? 1 : 0;
					prev = y;
                }
            }
			// Dividing by 1.25 brings the ends back to 0.78 of the long radius, the same points
			// lane uses.
			int e1x = Mth.floor(h.x() - ax * 0.78 * r / 1.25), e1z = Mth.floor(h.z() - az * 0.78 * r / 1.25);
			int e2x = Mth.floor(h.x() + ax * 0.78 * r / 1.25), e2z = Mth.floor(h.z() + az * 0.78 * r / 1.25);
			int f1 = laneFeet(level, e1x, e1z, h), f2 = laneFeet(level, e2x, e2z, h);
            double far = 0, sight = 0;
            if (f1 != Integer.MIN_VALUE && f2 != Integer.MIN_VALUE) {
					Vec3 a = new Vec3(e1x + 0.5, f1 + 1.62, e1z + 0.5), b = new Vec3(e2x + 0.5, f2 + 1.62, e2z + 0.5);
					far = a.distanceTo(b);
					// The better of two rays, at eye height and one block higher.
					sight = Math.max(clipOutline(level, a, b), clipOutline(level, a.add(0, 1, 0), b.add(0, 1, 0)));
            }
            halls++;
			// A hall counts as all open only with at least one cell, every cell open and no step.
			allOpen += cells > 0 && open == cells && steps == 0 ? 1 : 0;
            PrimitiveCraft.LOGGER.info("hollows lanes: hall at {} {} ({}x{}, floor {}), {} lanes, {} lane cells, {}% open, {} steps over 1, long-axis sight {} of {}",
					Mth.floor(h.x()), Mth.floor(h.z()), Math.round(h.rx() * 2), Math.round(h.rz() * 2), h.floor(), rays.size(),
                    cells, cells == 0 ? 0 : Math.round(100.0 * open / cells), steps, String.format("%.0f", sight), String.format("%.0f", far));
        }
        PrimitiveCraft.LOGGER.info("hollows lanes: {} halls round {} ({} layout), {} with every lane cell open and no step over 1", halls, from, plan.layout(), allOpen);
		return 1;
	}
    
    /** The hall plan for 64 blocks round a point. */
	private static HallPlan worldPlan(ServerLevel level, BlockPos from) {
		// The seed comes from the level's random state, so the plan matches this world.
		long seed = HallPlan.seed(level.getChunkSource().randomState());
		Strata strata = HallPlan.strata(level);
		// Openings are computed only when the strata are sealed, otherwise null.
		StrataOpenings openings = strata.sealed() ? strata.openings(level.getChunkSource().randomState()) : null;
		// A 128-block square centered on the point.
		return HallPlan.of(seed, JungleHalls.Layout.of(strata), strata, openings, from.getX() - 64, from.getZ() - 64, from.getX() + 64, from.getZ() + 64);
    }
    
    /**
	 * The walking feet of a hall at x,z, or MIN_VALUE.
	 */
	private static int laneFeet(ServerLevel level, int x, int z, JungleHalls.Hall h) {
		// Scans upward over 13 levels, from 4 below the hall floor to 8 above; floor 30 gives 26
		// to 38.
		for (int y = h.floor() - 4; y <= h.floor() + 8; y++) {
			BlockPos p = new BlockPos(x, y, z);
				if (HangCap.rock(level.getBlockState(p))) continue;
				if (!HangCap.rock(level.getBlockState(p.below()))) continue;
				if (!hollows(level, p)) continue;
			// The first level that is not rock, stands on rock and lies in the hollows biome is
			// the lowest such floor.
			return y;
		}
		return Integer.MIN_VALUE;
    }
    
    /** Farthest sightline from an open floor spot in the hollows, looking slightly up. */
    private static @Nullable View longView(ServerLevel level, BlockPos from) {
        View best = null;
        double far = 0;
        // A 6-block grid, 22 by 22 columns.
        for (int dx = -64; dx <= 64; dx += 6) {
            for (int dz = -64; dz <= 64; dz += 6) {
                int groundHere = level.getHeight(Heightmap.Types.OCEAN_FLOOR, from.getX() + dx, from.getZ() + dz);
                // Scans upward, so the lowest floor in a column is met first, stopping 10 blocks
                // under the surface.
                for (int y = level.getMinY() + 1; y <= groundHere - 10; y++) {
                    BlockPos p = new BlockPos(from.getX() + dx, y, from.getZ() + dz);
                    if (!air(level, p) || !air(level, p.above()) || air(level, p.below()) || !hollows(level, p)) continue;
                    Vec3 eye = Vec3.atBottomCenterOf(p).add(0, 1.6, 0);
                    int airAround = 0;
                    // Counts air in a 5 by 3 by 5 box of 75 blocks from the feet up.
                    for (BlockPos q : BlockPos.betweenClosed(p.offset(-2, 0, -2), p.offset(2, 2, 2))) {
                        if (air(level, q)) airAround++;
                    }
                    // Fewer than 60 of 75 air leaves the whole column, not just this floor.
                    if (airAround < 60) break;
                    // 16 headings 22.5 degrees apart, at pitch -6, which looks slightly up, each
                    // cast 96 blocks.
                    for (int i = 0; i < 16; i++) {
                        float yaw = i * 22.5f;
                        double r = clipOutline(level, eye, eye.add(Vec3.directionFromRotation(-6, yaw).scale(96)));
                        if (r > far) {
                            far = r;
                            best = new View(eye, yaw, -6, r);
                        }
                    }
                    // Only the first qualifying floor in each column is measured.
                    break;
                }
            }
        }
        if (best != null) PrimitiveCraft.LOGGER.info("hollows long view: {} blocks clear", String.format("%.0f", far));
        return best;
    }
    
    /**
     * Chunk-gen cost with the coal forest flags off and on, each run in chunks of its own. The first run is a warm-up.
     */
	private static int bench(CommandSourceStack src, int chunks) {
		var level = src.getLevel();
		StringBuilder sb = new StringBuilder();
		// Five runs: off, off, on, off, on; run 0 warms up and is not averaged.
		boolean[] on = {false, false, true, false, true};
		double offPart = 0, onPart = 0;
		for (int i = 0; i < on.length; i++) {
			// Every flag in the group takes this run's value before generation starts.
			for (String flag : HollowsConfig.COAL_FOREST) HollowsConfig.set(flag, on[i]);
			// + binds before >>, so the block origin is shifted into chunk coordinates; run 0
			// starts at chunk (375, -250). Runs are 900 and 700 blocks apart, far more than 16
			// chunks, so no two runs share a chunk.
			int bx = 6000 + i * 900 >> 4, bz = -4000 + i * 700 >> 4;
			long t0 = System.nanoTime();
			for (int dx = 0; dx < chunks; dx++) {
				// getChunk blocks until the chunk is ready, so wall time covers its generation.
				for (int dz = 0; dz < chunks; dz++) level.getChunk(bx + dx, bz + dz);
			}
			// Time per chunk; with chunks 4 the total is divided by 16.
			double ms = (System.nanoTime() - t0) / 1e6 / (chunks * chunks);
			if (i > 0) {
				// Each measured mode has two runs, so halves sum to their mean.
				if (on[i]) onPart += ms / 2;
				else offPart += ms / 2;
			}
			sb.append(String.format(" run%d %s %.1f ms/chunk;", i, on[i] ? "ON" : "off", ms));
		}
		// Flags are left on afterwards, whatever they were before the bench.
		for (String flag : HollowsConfig.COAL_FOREST) HollowsConfig.set(flag, true);
		PrimitiveCraft.LOGGER.info("hollows bench {}x{} chunks:{} average off {} ms, on {} ms per chunk", chunks, chunks, sb, String.format("%.1f", offPart), String.format("%.1f", onPart));
		return 1;
	}
    
    /**
     * What spawns on the dark floors of an underground layer: picks and spawns per mob, and the vanilla share of spawned mobs.
     */
	private static int spawnMix(CommandSourceStack src, String layer) throws CommandSyntaxException {
		ServerLevel level = src.getLevel();
        BlockPos from = src.getPlayerOrException().blockPosition();
		TagKey<Biome> tag = layer.equals("glacier") ? ModCaveWorld.IS_GLACIER_CAVES : ModWorld.IS_ROOT_HOLLOWS;
        // A fixed seed, so repeated runs at one spot test the same positions and picks.
        RandomSource random = RandomSource.create(1234);
		Map<String, int[]> mix = new TreeMap<>();
		int attempts = 0;
		double vanillaPicks = 0, pickWeight = 0;
		for (int i = 0; i < 40_000; i++) {
            // Offsets from -64 to 64 inclusive.
            int x = from.getX() + random.nextInt(129) - 64;
            int z = from.getZ() + random.nextInt(129) - 64;
            int groundHere = level.getHeight(Heightmap.Types.OCEAN_FLOOR, x, z);
			// Height anywhere from the world bottom to 3 under the surface; max(1, ...) keeps the
			// bound positive where the surface is that low.
			BlockPos p = new BlockPos(x, level.getMinY() + random.nextInt(Math.max(1, groundHere - 2 - level.getMinY())), z);
                // A floor is air resting on a non-air block.
                if (!air(level, p) || air(level, p.below())) continue;
			if (!level.getBiome(p).is(tag)) continue;
			// Dark means block light and sky light are both 0.
			if (level.getBrightness(net.minecraft.world.level.LightLayer.BLOCK, p) > 0 || level.getBrightness(net.minecraft.world.level.LightLayer.SKY, p) > 0) continue;
			// Counts every dark floor, including those whose pick comes back empty.
			attempts++;
			// One weighted pick from the biome's monster list, as natural spawning would make.
			var entry = level.getBiome(p).value().getMobSettings().getMobs(MobCategory.MONSTER).getRandom(random);
			if (entry.isEmpty()) continue;
			var data = entry.get();
			EntityType<?> type = data.type();
			String id = BuiltInRegistries.ENTITY_TYPE.getKey(type).toString();
			// c[0] counts picks and c[1] counts picks that could spawn here.
			int[] c = mix.computeIfAbsent(id, k -> new int[2]);
			c[0]++;
			// A spawn needs a valid placement, the type's natural spawn rules and room for its
			// spawn box at the block center.
			boolean ok = SpawnPlacements.isSpawnPositionOk(type, level, p)
				&& SpawnPlacements.checkSpawnRules(type, level, EntitySpawnReason.NATURAL, p, random)
				&& level.noCollision(type.getSpawnAABB(p.getX() + 0.5, p.getY(), p.getZ() + 0.5));
			if (ok) {
					c[1]++;
					// Weighted by average pack size; a pack of 2 to 4 counts as 3.
					double pack = (data.minCount() + data.maxCount()) / 2.0;
					pickWeight += pack;
					// Vanilla means the entity id's namespace is minecraft.
					vanillaPicks += id.startsWith("minecraft:") ? pack : 0;
			}
        }
		PrimitiveCraft.LOGGER.info("hollows spawnmix {} at {}: {} dark floors; picks/spawns {}; vanilla share of spawned mobs {}%", layer, from, attempts,
			mix.entrySet().stream().map(e -> e.getKey().replace("minecraft:", "").replace("primitivecraft:", "pc:") + " " + e.getValue()[0] + "/" + e.getValue()[1]).collect(Collectors.joining(", ")),
			String.format("%.1f", 100 * vanillaPicks / Math.max(1, pickWeight)));
        return 1;
    }

    /** Share of land columns whose depth noise clears each trial cut, and underground biomes leaking to the surface. */
    private static int probe(CommandSourceStack src) throws CommandSyntaxException {
        ServerLevel level = src.getLevel();
        BlockPos from = src.getPlayerOrException().blockPosition();
        Climate.Sampler sampler = level.getChunkSource().randomState().sampler();
        // Trial cuts for the depth value, rising.
        float[] trial = {0.04f, 0.06f, 0.08f, 0.10f, 0.12f, 0.15f, 0.20f};
        int[] over = new int[trial.length];
        int land = 0;
        int leaks = 0;
        Map<String, Integer> leakBiomes = new TreeMap<>();
        // An 8-block grid across 1024 blocks, 129 by 129 samples.
        for (int dx = -512; dx <= 512; dx += 8) {
            for (int dz = -512; dz <= 512; dz += 8) {
                int x = from.getX() + dx;
                int z = from.getZ() + dz;
                // Height from the generator's own prediction, not from loaded chunks, so unloaded
                // terrain can be probed.
                int groundHere = level.getChunkSource().getGenerator().getBaseHeight(x, z, Heightmap.Types.OCEAN_FLOOR_WG, level, level.getChunkSource().randomState()) - 1;
                // Columns below sea level - 1 are treated as ocean and skipped.
                if (groundHere < level.getSeaLevel() - 1) continue;
                land++;
                // Climate is sampled in quart coordinates, blocks divided by 4, at the surface.
                Climate.TargetPoint t = sampler.sample(net.minecraft.core.QuartPos.fromBlock(x), net.minecraft.core.QuartPos.fromBlock(groundHere), net.minecraft.core.QuartPos.fromBlock(z));
                float n = Climate.unquantizeCoord(t.depth());
                // A column counts for every cut it clears, so counts never grow along the array.
                for (int i = 0; i < trial.length; i++) if (n >= trial[i]) over[i]++;
                // The noise biome at the surface cell; an underground-tagged biome there is
                // counted as a leak, by biome path.
                Holder<Biome> b = level.getChunkSource().getGenerator().getBiomeSource().getNoiseBiome(net.minecraft.core.QuartPos.fromBlock(x), net.minecraft.core.QuartPos.fromBlock(groundHere), net.minecraft.core.QuartPos.fromBlock(z), sampler);
                if (b.is(ModWorld.IS_ICE_AGE_UNDERGROUND)) {
                    leaks++;
                    leakBiomes.merge(b.unwrapKey().map(k -> k.identifier().getPath()).orElse("?"), 1, Integer::sum);
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        // Percentages are of land columns; max(1, ...) guards an all-ocean area.
        for (int i = 0; i < trial.length; i++) sb.append(String.format(" depth>=%.2f: %.2f%%", trial[i], 100.0 * over[i] / Math.max(1, land)));
        PrimitiveCraft.LOGGER.info("hollows probe at {}: {} land columns;{}; real leaks {} ({}%) {}",
                from, land, sb, leaks, String.format("%.2f", 100.0 * leaks / Math.max(1, land)), leakBiomes);
        return 1;
    }

    /**
     * score only ranks candidates during a search; apply and toString ignore it.
     */
    private record View(Vec3 eye, float yaw, float pitch, double score) {

        /**
         * For views that are used without ranking, with score 0.
         */
        View(Vec3 eye, float yaw, float pitch) {
            this(eye, yaw, pitch, 0);
        }

        /**
         * Eye pitch and yaw pointing straight at a point.
         */
        static View looking(Vec3 eye, Vec3 to, double score) {
            Vec3 d = to.subtract(eye);
            // Minecraft yaw is 0 toward +z; a target straight down +z gives atan2(1, 0) = 90,
            // minus 90 is 0, and one toward +x gives -90.
            float yaw = (float) (Mth.atan2(d.z, d.x) * Mth.RAD_TO_DEG) - 90.0f;
            // Minecraft pitch is positive when looking down, so the elevation angle is negated.
            float pitch = (float) -(Mth.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)) * Mth.RAD_TO_DEG);
            return new View(eye, yaw, pitch, score);
        }

        void apply(ServerPlayer p, ServerLevel level) {
            // An empty relative set makes every value absolute; feet go eye height below the eye
            // so the player's eye lands on the view point.
            p.teleportTo(level, eye.x, eye.y - p.getEyeHeight(), eye.z, Set.of(), yaw, pitch, true);
            // Sets the head to match the body yaw.
            p.setYHeadRot(yaw);
        }

        @Override
        public String toString() {
            // Used by spot's log line to record where it placed the player.
            return String.format("%.1f %.1f %.1f yaw %.0f pitch %.0f", eye.x, eye.y, eye.z, yaw, pitch);
        }
    }
}
