/*
 * Registers an op-only command tree under /primitivecraft coal reptiles whose handlers spawn
 * reptiles, stage scenes, move the player's camera or count mobs nearby. The pose, close and act
 * handlers share one pattern: build a Frame from the player's position and yaw, clear a patch of
 * floor with stage, spawn mobs through put (which drops each onto a floor found by floorNear and
 * can freeze its AI), then place the player as a camera with aim. The hide scene instead anchors
 * on a log found by nearestDen, and look teleports to an existing reptile. census only reads
 * entities and loaded chunks. Handlers return 1 on success, or 0 after sending a failure message.
 */
package com.weltatix.primitivecraft.entity.coal.reptiles;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.registry.ModCoalReptiles;
import com.weltatix.primitivecraft.registry.ModWorld;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jspecify.annotations.Nullable;

/**
 * {@code /primitivecraft coal reptiles ...}: op-only staging tools that place
 * the three reptiles in front of the player, pose them, stage short scenes,
 * jump to a forest-native one, and count them in the Root Hollows.
 */
public final class CoalReptilesCommand {
    /**
     * The number of guide lines {@link #spawn} sends.
     */
    public static final int GUIDE_LINES = 7;

    /**
     * The permission check sits on the root literal, so every subcommand needs gamemaster level.
     * Both bare "pose" and "pose tell" call pose with tells=true, and "rest" passes false.
     * Free-text words for creature and scene are accepted here, and anything unknown is rejected
     * by the handlers' default branches.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("primitivecraft")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("coal").then(Commands.literal("reptiles")
                        .then(Commands.literal("spawn")
                                .executes(ctx -> spawn(ctx.getSource())))
                        .then(Commands.literal("pose")
                                .executes(ctx -> pose(ctx.getSource(), true))
                                .then(Commands.literal("tell")
                                        .executes(ctx -> pose(ctx.getSource(), true)))
                                .then(Commands.literal("rest")
                                        .executes(ctx -> pose(ctx.getSource(), false)))
                                .then(Commands.literal("close")
                                        .then(Commands.argument("creature", StringArgumentType.word())
                                                .suggests((ctx, sb) -> sb.suggest("hylonomus").suggest("petrolacosaurus")
                                                        .suggest("ianthasaurus").buildFuture())
                                                .executes(ctx -> close(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "creature"))))))
                        .then(Commands.literal("act")
                                .then(Commands.argument("scene", StringArgumentType.word())
                                        .suggests((ctx, sb) -> sb.suggest("hide").suggest("hunt")
                                                .suggest("display").buildFuture())
                                        .executes(ctx -> act(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "scene")))))
                        .then(Commands.literal("look")
                                .then(Commands.argument("creature", StringArgumentType.word())
                                        .suggests((ctx, sb) -> sb.suggest("any").suggest("hylonomus")
                                                .suggest("petrolacosaurus").suggest("ianthasaurus").buildFuture())
                                        .executes(ctx -> look(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "creature")))))
                        .then(Commands.literal("census").executes(ctx -> census(ctx.getSource()))))));
    }

    /**
     * Spawn a small group in front of the player (the reptiles and a
     * silverfish), plus spawn eggs and a short field guide.
     */
    private static int spawn(CommandSourceStack source) throws CommandSyntaxException {
        // getPlayerOrException throws CommandSyntaxException when the source is not a player, for
        // example the server console, so every handler needs a player.
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        // Frame offsets are (right, forward) relative to the player's horizontal facing: at(-1.5,
        // 4.0) is 4 blocks ahead and 1.5 to the left.
        Frame f = new Frame(player);
        // still=false leaves the AI on, so this group is free to wander, unlike the posed scenes.
        put(level, ModCoalReptiles.HYLONOMUS.get(), f.at(-1.5, 4.0), f.yaw, false);
        put(level, ModCoalReptiles.HYLONOMUS.get(), f.at(-2.2, 5.0), f.yaw, false);
        put(level, EntityType.SILVERFISH, f.at(-1.0, 6.5), f.yaw, false);
        put(level, ModCoalReptiles.PETROLACOSAURUS.get(), f.at(1.5, 6.0), f.yaw, false);
        put(level, ModCoalReptiles.IANTHASAURUS.get(), f.at(0.0, 8.0), f.yaw, false);
        // One of each of the three reptile spawn eggs goes into the player's inventory.
        for (ItemStack egg : new ItemStack[] {
                new ItemStack(ModCoalReptiles.HYLONOMUS_SPAWN_EGG.get()),
                new ItemStack(ModCoalReptiles.PETROLACOSAURUS_SPAWN_EGG.get()),
                new ItemStack(ModCoalReptiles.IANTHASAURUS_SPAWN_EGG.get()) }) {
            player.getInventory().placeItemBackInInventory(egg);
        }
        // Sends translation keys primitivecraft.coal.reptiles.1 through .7, with the first styled
        // as a gold title and the rest in gray.
        for (int i = 1; i <= GUIDE_LINES; i++) {
            String key = "primitivecraft.coal.reptiles." + i;
            // key and title are fresh locals on each pass so the supplier lambda can capture them,
            // because the loop variable i is not effectively final.
            boolean title = i == 1;
            // The false argument keeps the message from being broadcast to other operators.
            source.sendSuccess(() -> Component.translatable(key)
                    .withStyle(title ? ChatFormatting.GOLD : ChatFormatting.GRAY), false);
        }
        return 1;
    }

    /**
     * The three reptiles side by side with a villager beside them for scale,
     * all AI-frozen; with {@code tells} each reptile is forced into a shown
     * state.
     */
    private static int pose(CommandSourceStack source, boolean tells) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        Frame f = new Frame(player);
        // The stage is centred 4 blocks ahead with a clearing radius of 4. The returned floor
        // point becomes the centre of the line-up.
        Vec3 centre = stage(level, f.at(0.0, 4.0), 4);
        // Each reptile faces the player's right, so the camera sees it side-on.
        float side = f.yaw + 90.0F;
        // Offsets along the right axis are -1.6, -0.4 and 1.0 for the reptiles, then 2.6 plus 0.4
        // forward for the villager, which faces back toward the player (yaw+180).
        Mob hylo = put(level, ModCoalReptiles.HYLONOMUS.get(), centre.add(f.right().scale(-1.6)), side, true);
        Mob petro = put(level, ModCoalReptiles.PETROLACOSAURUS.get(), centre.add(f.right().scale(-0.4)), side, true);
        Mob ian = put(level, ModCoalReptiles.IANTHASAURUS.get(), centre.add(f.right().scale(1.0)), side, true);
        Mob person = put(level, EntityType.VILLAGER,
                centre.add(f.right().scale(2.6)).add(f.fwd().scale(0.4)), f.yaw + 180.0F, true);
        if (tells) {
            // The instanceof checks also cover put returning null, in which case no state is
            // forced.
            if (hylo instanceof Hylonomus h) {
                h.forceState(1);
            }
            if (petro instanceof Petrolacosaurus p) {
                p.forceState(1);
            }
            if (ian instanceof Ianthasaurus i) {
                i.forceState(2);
            }
        }
        // Camera set back from the line, looking at its middle.
        Vec3 look = centre.add(f.right().scale(0.4));
        // The camera's eye sits 3.4 blocks back from a point 0.4 right of centre and 1.3 up. It
        // looks at that point 0.45 up, near the middle of the row, which runs from -1.6 to 2.6.
        aim(player, level, look.subtract(f.fwd().scale(3.4)).add(0.0, 1.3, 0.0), look.add(0.0, 0.45, 0.0));
        // The suffix is added only when put returned null for the villager.
        source.sendSuccess(() -> Component.literal("coal reptiles posed"
                + (person == null ? " (no room for the tribesperson)" : "")), false);
        return 1;
    }

    /**
     * One reptile alone, AI-frozen in its shown state, with the camera placed
     * close to it at a per-species distance and height.
     */
    private static int close(CommandSourceStack source, String id) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        Frame f = new Frame(player);
        // These finals are assigned in every switch branch that falls through, which keeps them
        // definitely assigned at the stage call. The default branch returns first.
        final EntityType<? extends Mob> type;
        final double back;
        final double up;
        final double mid;
        // Matching is exact and case-sensitive. Any other word sends the list of names and returns
        // 0 before anything is cleared or spawned.
        switch (id) {
            case "hylonomus" -> {
                type = ModCoalReptiles.HYLONOMUS.get();
                back = 1.1; up = 0.45; mid = 0.12;
            }
            case "petrolacosaurus" -> {
                type = ModCoalReptiles.PETROLACOSAURUS.get();
                back = 1.5; up = 0.6; mid = 0.2;
            }
            case "ianthasaurus" -> {
                type = ModCoalReptiles.IANTHASAURUS.get();
                back = 2.1; up = 0.9; mid = 0.35;
            }
            default -> {
                source.sendFailure(Component.literal("creatures: hylonomus, petrolacosaurus, ianthasaurus"));
                return 0;
            }
        }
        // A smaller stage than pose: 3 blocks ahead with radius 3.
        Vec3 centre = stage(level, f.at(0.0, 3.0), 3);
        Mob mob = put(level, type, centre, f.yaw + 90.0F, true);
        if (mob instanceof Hylonomus h) {
            h.forceState(1);
        } else if (mob instanceof Petrolacosaurus p) {
            p.forceState(1);
        } else if (mob instanceof Ianthasaurus i) {
            i.forceState(2);
        }
        // Camera behind and a little to the left of the creature, raised by
        // the species' height offset, looking at its middle.
        Vec3 at = mob != null ? mob.position() : centre;
        // For hylonomus the eye ends up 1.1 back, 0.385 left (1.1 × 0.35) and 0.45 up from the
        // creature, looking at a point 0.12 above its feet.
        aim(player, level, at.subtract(f.fwd().scale(back))
                        .subtract(f.right().scale(back * 0.35))
                        .add(0.0, up, 0.0),
                at.add(0.0, mid, 0.0));
        return 1;
    }

    /**
     * Teleport the player beside the nearest forest-native reptile of
     * {@code id} (or {@code any}) within 96 blocks, looking at it.
     */
    private static int look(CommandSourceStack source, String id) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        CoalReptile best = null;
        double bestD = Double.MAX_VALUE;
        // The search box reaches 96 blocks horizontally and 48 vertically each way from the
        // player's bounding box. The id is compared with the registry path without its namespace,
        // or matches everything when it is "any".
        for (CoalReptile r : level.getEntitiesOfClass(CoalReptile.class,
                player.getBoundingBox().inflate(96.0, 48.0, 96.0),
                candidate -> candidate.isForestNative() && (id.equals("any")
                        || BuiltInRegistries.ENTITY_TYPE.getKey(candidate.getType()).getPath().equals(id)))) {
            // Keeps the smallest squared distance. On a tie, the first entity returned wins.
            double d = r.distanceToSqr(player);
            if (d < bestD) {
                bestD = d;
                best = r;
            }
        }
        // Also reached for a misspelled id, since the filter then matches nothing.
        if (best == null) {
            source.sendFailure(Component.literal("no forest native " + id + " within 96 blocks"));
            return 0;
        }
        // The flank distance depends on the species: 2.4 for ianthasaurus, 1.8 for
        // petrolacosaurus, and 1.4 for hylonomus or any other match.
        double back = best instanceof Ianthasaurus ? 2.4 : best instanceof Petrolacosaurus ? 1.8 : 1.4;
        // yaw+90 turns the creature's own facing toward its right flank.
        Vec3 side = Vec3.directionFromRotation(0.0F, best.getYRot() + 90.0F);
        // The eye height grows with the distance (back × 0.45). For ianthasaurus the eye is 2.4
        // out and 1.08 up, looking at 0.15 above its feet.
        Vec3 at = best.position();
        // Off the creature's flank, raised with distance, looking at it.
        aim(player, level, at.add(side.scale(back)).add(0.0, back * 0.45, 0.0), at.add(0.0, 0.15, 0.0));
        // found is an effectively final copy of best, which the message lambda can capture.
        CoalReptile found = best;
        source.sendSuccess(() -> Component.literal("looking at a native " + id
                + " at " + found.blockPosition()), false);
        return 1;
    }

    /**
     * Stage a scene for a camera: hide (an alarmed hylonomus out from a
     * nearby trunk), hunt (petrolacosaurus on a tougher hylonomus in the
     * open), display (ianthasaurus displaying at a petrolacosaurus threat).
     */
    private static int act(CommandSourceStack source, String scene) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        Frame f = new Frame(player);
        switch (scene) {
            case "hide" -> {
                // den[0] is the log and den[1] is the free cell beside it, searched within 16
                // blocks horizontally.
                BlockPos[] den = nearestDen(level, player.blockPosition(), 16);
                if (den == null) {
                    source.sendFailure(Component.literal("no trunk with room at its foot within 16 blocks"));
                    return 0;
                }
                BlockPos stand = den[1];
                // The cell is one horizontal step from the log, so out is exactly the side the
                // cell sits on.
                Direction out = Direction.getApproximateNearest(
                        stand.getX() - den[0].getX(), 0.0F, stand.getZ() - den[0].getZ());
                Direction across = out.getClockWise();
                // The clearing below is centred 2 blocks out from the cell, with radius 3.
                Vec3 target = Vec3.atBottomCenterOf(stand);
                // Clear the ground in front of the trunk.
                stage(level, target.add(out.getStepX() * 2.0, 0.0, out.getStepZ() * 2.0), 3);
                // Starts 3 blocks out and 1 across. If no floor is found there, it uses the cell's
                // level 2 blocks out.
                Vec3 start = floorNear(level, stand.relative(out, 3).relative(across, 1));
                // Faces the trunk (opposite of out) with AI on, so it can move after being
                // alarmed.
                Mob h = put(level, ModCoalReptiles.HYLONOMUS.get(),
                        start == null ? Vec3.atBottomCenterOf(stand.relative(out, 2)) : start,
                        out.getOpposite().toYRot(), false);
                if (h instanceof Hylonomus hy) {
                    hy.alarm(null);
                }
                // The eye is 3 out, 2.2 across and 1.5 up from the cell. It looks at a point 0.6
                // out and 0.25 up, just in front of the trunk.
                Vec3 eye = target.add(out.getStepX() * 3.0 + across.getStepX() * 2.2, 1.5,
                        out.getStepZ() * 3.0 + across.getStepZ() * 2.2);
                aim(player, level, eye, target.add(out.getStepX() * 0.6, 0.25, out.getStepZ() * 0.6));
            }
            case "hunt" -> {
                // The largest stage: 4.5 blocks ahead with radius 5.
                Vec3 centre = stage(level, f.at(0.0, 4.5), 5);
                // The prey is frozen 2 blocks right and the hunter starts 2.8 blocks left with AI
                // on, 4.8 blocks apart.
                Mob prey = put(level, ModCoalReptiles.HYLONOMUS.get(),
                        centre.add(f.right().scale(2.0)), f.yaw + 90.0F, true);
                Mob hunter = put(level, ModCoalReptiles.PETROLACOSAURUS.get(),
                        centre.add(f.right().scale(-2.8)), f.yaw - 90.0F, false);
                if (prey != null) {
                    // Tougher prey so the chase lasts: raise the cap and fill
                    // health up to it.
                    prey.getAttribute(Attributes.MAX_HEALTH).setBaseValue(12.0);
                    // The cap is raised before setting health because setHealth clamps to the
                    // current max health.
                    prey.setHealth(12.0F);
                }
                if (hunter != null && prey != null) {
                    // Only the hunter has AI, so only it acts on the target.
                    hunter.setTarget(prey);
                }
                aim(player, level, centre.subtract(f.fwd().scale(4.2)).add(0.0, 2.0, 0.0),
                        centre.add(0.0, 0.2, 0.0));
            }
            case "display" -> {
                Vec3 centre = stage(level, f.at(0.0, 4.0), 4);
                // Ianthasaurus sits at the centre facing the player. The frozen petrolacosaurus
                // stands 2.6 blocks farther ahead, also facing the player's way.
                Mob ian = put(level, ModCoalReptiles.IANTHASAURUS.get(),
                        centre, f.yaw + 180.0F, false);
                Mob threat = put(level, ModCoalReptiles.PETROLACOSAURUS.get(),
                        centre.add(f.fwd().scale(2.6)), f.yaw + 180.0F, true);
                if (ian instanceof Ianthasaurus s && threat != null) {
                    // display runs only if both mobs were created.
                    s.display(threat);
                }
                Vec3 look = centre.add(f.fwd().scale(1.0));
                // The eye is 3 blocks behind the centre (1.0 - 4.0), 1.2 to the left and 1.5 up,
                // looking 1 block ahead of the centre.
                aim(player, level, look.subtract(f.fwd().scale(4.0))
                                .subtract(f.right().scale(1.2))
                                .add(0.0, 1.5, 0.0),
                        look.add(0.0, 0.3, 0.0));
            }
            // Unknown scenes send the list of scene names and return 0 without touching the world.
            default -> {
                source.sendFailure(Component.literal("scenes: hide, hunt, display"));
                return 0;
            }
        }
        return 1;
    }

    /**
     * Put a stage anchor on the local floor and clear replaceable, non-fluid
     * blocks in a box r wide and three high around it; returns the floor
     * point (or the anchor if no floor was found).
     */
    private static Vec3 stage(ServerLevel level, Vec3 near, int r) {
        // Falls back to the raw point when no standing spot is found in its column.
        Vec3 floor = floorNear(level, BlockPos.containing(near));
        if (floor == null) {
            floor = near;
        }
        BlockPos c = BlockPos.containing(floor);
        // Covers -r to r on both horizontal axes and the floor level up to two above it. For r = 4
        // that is 9 × 3 × 9 = 243 cells.
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-r, 0, -r), c.offset(r, 2, r))) {
            BlockState s = level.getBlockState(p);
            // Only non-air, replaceable blocks without fluid are removed. Solid and waterlogged
            // blocks stay. Flag 3 sends a block update and syncs the change to clients.
            if (!s.isAir() && s.canBeReplaced() && s.getFluidState().isEmpty()) {
                level.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
            }
        }
        return floor;
    }

    /**
     * Counts entities by type standing in the Root Hollows within 8 chunks of
     * the player, and the loaded Root Hollows chunks there; logs and reports
     * the result.
     */
    private static int census(CommandSourceStack source) throws CommandSyntaxException {
        ServerLevel level = source.getLevel();
        BlockPos from = source.getPlayerOrException().blockPosition();
        Map<String, Integer> counts = new TreeMap<>();
        int natives = 0;
        List<Entity> all = new ArrayList<>();
        // The entities are copied into a list first, and the loop runs over that copy.
        level.getAllEntities().forEach(all::add);
        for (Entity e : all) {
            BlockPos p = e.blockPosition();
            // >> 4 is floor division by 16, so negative coordinates map to the right chunk. An
            // entity counts only if Y ≥ 0, it is within 8 chunks on each axis (a 17 × 17 square),
            // and the biome at its block carries the Root Hollows tag.
            if (p.getY() < 0 || Math.abs((p.getX() >> 4) - (from.getX() >> 4)) > 8
                    || Math.abs((p.getZ() >> 4) - (from.getZ() >> 4)) > 8
                    || !level.getBiome(p).is(ModWorld.IS_ROOT_HOLLOWS)) {
                continue;
            }
            // Shortens ids: "primitivecraft:hylonomus" becomes "pc:hylonomus" and "minecraft:bat"
            // becomes "bat". The TreeMap keeps the report sorted by id.
            String id = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType())
                    .toString().replace("minecraft:", "").replace("primitivecraft:", "pc:");
            counts.merge(id, 1, Integer::sum);
            // Counts forest natives among the entities that passed the filter.
            if (e instanceof CoalReptile r && r.isForestNative()) {
                natives++;
            }
        }
        int chunks = 0;
        int cx0 = from.getX() >> 4;
        int cz0 = from.getZ() >> 4;
        // Covers 17 × 17 = 289 chunk positions. hasChunk limits the count to chunks already
        // loaded, and the biome is sampled at each chunk's centre at Y 16.
        for (int cx = cx0 - 8; cx <= cx0 + 8; cx++) {
            for (int cz = cz0 - 8; cz <= cz0 + 8; cz++) {
                if (level.hasChunk(cx, cz)
                        && level.getBiome(new BlockPos(cx * 16 + 8, 16, cz * 16 + 8))
                        .is(ModWorld.IS_ROOT_HOLLOWS)) {
                    chunks++;
                }
            }
        }
        // The total uses the three shortened reptile ids from the map above.
        int reptiles = counts.getOrDefault("pc:hylonomus", 0) + counts.getOrDefault("pc:petrolacosaurus", 0)
                + counts.getOrDefault("pc:ianthasaurus", 0);
        // Effectively final copies so the message lambda can capture the totals.
        int forestChunks = chunks;
        int nat = natives;
        PrimitiveCraft.LOGGER.info("coal reptiles census at {} (17x17 chunks, Root Hollows only): "
                + "{} reptiles ({} forest natives) over {} loaded forest chunks (17x17 at Y 16); all types {}",
                from, reptiles, nat, forestChunks, counts);
        source.sendSuccess(() -> Component.literal("coal reptiles census: " + reptiles + " reptiles (" + nat
                + " native) in " + forestChunks + " forest chunks; " + counts), false);
        return 1;
    }

    // --- scene plumbing ---
    /**
     * Horizontal snapshot of the player: position, yaw, and forward and
     * rightward unit vectors from the look yaw.
     */
    private record Frame(Vec3 origin, float yaw, Vec3 fwd, Vec3 right) {
        /**
         * Pitch is fixed at 0, so fwd and right are horizontal unit vectors, with right turned 90°
         * from the look yaw.
         */
        Frame(ServerPlayer player) {
            this(player.position(), player.getYRot(),
                    Vec3.directionFromRotation(0.0F, player.getYRot()),
                    Vec3.directionFromRotation(0.0F, player.getYRot() + 90.0F));
        }

        /**
         * Moves forward first, then sideways, with both distances in blocks.
         */
        Vec3 at(double right, double forward) {
            return origin.add(fwd.scale(forward)).add(this.right.scale(right));
        }
    }

    /**
     * The first standing spot in the column at {@code p}, scanning from three
     * above down to twelve below: a free, dry cell with free space above and a
     * sturdy top face below; or null.
     */
    private static @Nullable Vec3 floorNear(ServerLevel level, BlockPos p) {
        // Scans 16 cells from top to bottom, so the highest spot in range wins. This can return a
        // spot above p, for example when p is inside a block.
        for (int dy = 3; dy >= -12; dy--) {
            BlockPos q = p.above(dy);
            // For a spot to qualify, the cell and the one above must have no collision, the cell
            // must hold no fluid, and the block beneath must have a sturdy top face.
            BlockState below = level.getBlockState(q.below());
            // Leaves and logs don't count as floor.
            if (level.getBlockState(q).getCollisionShape(level, q).isEmpty()
                    && level.getFluidState(q).isEmpty()
                    && level.getBlockState(q.above()).getCollisionShape(level, q.above()).isEmpty()
                    && below.isFaceSturdy(level, q.below(), Direction.UP)
                    && !below.is(BlockTags.LEAVES) && !below.is(BlockTags.LOGS)) {
                return Vec3.atBottomCenterOf(q);
            }
        }
        return null;
    }

    /**
     * Spawns type at the floor found near the given point, or at the point itself if there is
     * none. It returns null only when the type fails to create a mob. still=true disables the
     * mob's AI.
     */
    private static @Nullable Mob put(ServerLevel level, EntityType<? extends Mob> type,
                                     Vec3 near, float yaw, boolean still) {
        Vec3 at = floorNear(level, BlockPos.containing(near));
        if (at == null) {
            at = near;
        }
        Mob mob = type.create(level, EntitySpawnReason.COMMAND);
        if (mob == null) {
            return null;
        }
        // Sets position and facing in one call, with pitch 0.
        mob.snapTo(at.x, at.y, at.z, yaw, 0.0F);
        // finalizeSpawn runs before the mob joins the level, using the local difficulty at its
        // spot and no group data.
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(BlockPos.containing(at)),
                EntitySpawnReason.COMMAND, null);
        // Pin head and body to the given facing.
        mob.setYHeadRot(yaw);
        mob.setYBodyRot(yaw);
        // Marked persistent so the staged mobs are not despawned.
        mob.setPersistenceRequired();
        mob.setNoAi(still);
        // The mob is returned even though the result of addFreshEntity is not checked.
        level.addFreshEntity(mob);
        return mob;
    }

    private static void aim(ServerPlayer player, ServerLevel level, Vec3 eye, Vec3 at) {
        // Converts the eye-to-target vector into Minecraft yaw and pitch. For example, d = (0, 0,
        // 1) gives atan2(1, 0) = 90°, which minus 90 is yaw 0, facing +Z. Pitch is negative when
        // the target is above the eye.
        Vec3 d = at.subtract(eye);
        float yaw = (float) (Mth.atan2(d.z, d.x) * Mth.RAD_TO_DEG) - 90.0F;
        float pitch = (float) -(Mth.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)) * Mth.RAD_TO_DEG);
        // The feet are placed one eye height below eye, so the player's eyes land exactly on eye.
        // The empty set makes every coordinate absolute.
        player.teleportTo(level, eye.x, eye.y - player.getEyeHeight(), eye.z, Set.of(), yaw, pitch, true);
        // The head is set to the same yaw so it lines up with the teleport's facing.
        player.setYHeadRot(yaw);
    }

    /**
     * The log nearest to {@code from} that has a free cell beside it with
     * standing room on a sturdy floor; returns the {log, cell} pair, or null.
     */
    private static BlockPos @Nullable [] nearestDen(ServerLevel level, BlockPos from, int r) {
        BlockPos[] best = null;
        double bestD = Double.MAX_VALUE;
        // Scans from 14 below to 6 above and r to each side. For r = 16 that is 33 × 21 × 33 =
        // 22,869 cells.
        for (BlockPos p : BlockPos.betweenClosed(from.offset(-r, -14, -r), from.offset(r, 6, r))) {
            if (!level.getBlockState(p).is(BlockTags.LOGS)) {
                continue;
            }
            // Checks the four horizontal neighbours of each log. Unlike floorNear, leaves or logs
            // are accepted as the floor under the cell.
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos s = p.relative(d);
                if (level.getBlockState(s).getCollisionShape(level, s).isEmpty()
                        && level.getFluidState(s).isEmpty()
                        && level.getBlockState(s.above()).getCollisionShape(level, s.above()).isEmpty()
                        && level.getBlockState(s.below()).isFaceSturdy(level, s.below(), Direction.UP)) {
                    // Distance is measured from the free cell, not the log. On equal distances the
                    // first pair found is kept.
                    double dist = s.distSqr(from);
                    if (dist < bestD) {
                        bestD = dist;
                        // immutable copies are needed because betweenClosed reuses one mutable
                        // position while iterating.
                        best = new BlockPos[] { p.immutable(), s.immutable() };
                    }
                }
            }
        }
        return best;
    }

    /**
     * No instances are made; everything in the class is static.
     */
    private CoalReptilesCommand() {
    }
}
