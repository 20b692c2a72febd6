package com.weltatix.primitivecraft.command.ocean;

import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.registry.ModOceanHunters;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jspecify.annotations.Nullable;

/**
 * {@code /primitivecraft showcase helicoprion | xiphactinus | basilosaurus}: carves a
 * glass-walled pool ahead of the player, stocks it with the creature and some prey, hands out
 * gear and spawn eggs, then prints the creature's guide.
 */
public final class OceanHuntersShowcase {

    /** Lines in a guide: {@code primitivecraft.showcase.<id>.1 .. 5}. */
    public static final int GUIDE_LINES = 5;

    /**
     * Registers the three pool-and-cast showcase commands.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("primitivecraft")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("showcase")
                        .then(Commands.literal("helicoprion")
                                .executes(ctx -> helicoprion(ctx.getSource())))
                        .then(Commands.literal("xiphactinus")
                                .executes(ctx -> xiphactinus(ctx.getSource())))
                        .then(Commands.literal("basilosaurus")
                                .executes(ctx -> basilosaurus(ctx.getSource())))));
    }

    /**
     * Along is the dominant horizontal axis of the player's facing, with sign pointing away from
     * the player; top is the y of the top water layer and depth is how far below it the floor
     * lies.
     */
    private record Pool(ServerLevel level, BlockPos centre, int halfAlong, int halfAcross,
                        int top, int depth, boolean alongX, int sign) {
        /**
         * Block position {@code along} the player's facing axis and {@code across} it,
         * relative to the pool centre.
         */
        BlockPos at(int along, int y, int across) {
            // Positive along always leads away from the player, whichever axis is facing; across
            // is never mirrored.
            return this.alongX
                    ? new BlockPos(this.centre.getX() + along * this.sign, y, this.centre.getZ() + across)
                    : new BlockPos(this.centre.getX() + across, y, this.centre.getZ() + along * this.sign);
        }

        /**
         * A point {@code along}/{@code across} blocks from the centre column, {@code belowTop}
         * blocks under the water surface.
         */
        Vec3 water(double along, double belowTop, double across) {
            double x = this.centre.getX() + 0.5;
            double z = this.centre.getZ() + 0.5;
            // A belowTop of 0 gives top + 1, the water surface; negative values reach above it, as
            // with the chickens on the jetty.
            return this.alongX
                    ? new Vec3(x + along * this.sign, this.top + 1.0 - belowTop, z + across)
                    : new Vec3(x + across, this.top + 1.0 - belowTop, z + along * this.sign);
        }
    }

    /**
     * Carves the pool: glass walls, sand floor, water up to the ground surface and five blocks
     * of cleared air above, placed on the motion-blocking surface ahead of the player.
     */
    private static Pool pool(ServerPlayer player, ServerLevel level, double distance,
                             int halfAlong, int halfAcross, int depth) {
        Vec3 ahead = Vec3.directionFromRotation(0.0F, player.getYRot());
        // On a diagonal tie between axes the pool aligns with Z.
        boolean alongX = Math.abs(ahead.x) > Math.abs(ahead.z);
        int sign = alongX ? (ahead.x > 0.0 ? 1 : -1) : (ahead.z > 0.0 ? 1 : -1);
        BlockPos centreXZ = BlockPos.containing(player.position().add(ahead.scale(distance)));
        // One block below the height map is the top solid ground block, so the water surface lines
        // up with the ground surface.
        int top = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, centreXZ)
                .getY() - 1;
        Pool pool = new Pool(level, new BlockPos(centreXZ.getX(), top, centreXZ.getZ()),
                halfAlong, halfAcross, top, depth, alongX, sign);

        BlockState glass = Blocks.GLASS.defaultBlockState();
        for (int a = -halfAlong - 1; a <= halfAlong + 1; a++) {
            for (int c = -halfAcross - 1; c <= halfAcross + 1; c++) {
                // Rim is the single ring just outside the half extents, so the inner water
                // measures (2·halfAlong + 1) by (2·halfAcross + 1).
                boolean rim = Math.abs(a) > halfAlong || Math.abs(c) > halfAcross;
                // Covers depth + 6 layers: floor, depth water layers up to top, and five layers of
                // cleared air above.
                for (int y = top - depth; y <= top + 5; y++) {
                    BlockPos p = pool.at(a, y, c);
                    final BlockState state;
                    if (y == top - depth) {
                        state = rim ? glass : Blocks.SAND.defaultBlockState();
                    } else if (y <= top) {
                        state = rim ? glass : Blocks.WATER.defaultBlockState();
                    } else {
                        state = Blocks.AIR.defaultBlockState();
                    }
                    level.setBlock(p, state, Block.UPDATE_CLIENTS);
                }
            }
        }
        return pool;
    }

    /**
     * Summons a mob facing the given yaw at a point and marks it persistent so it does not
     * despawn.
     */
    private static <T extends Mob> @Nullable T spawn(ServerLevel level, EntityType<T> type, Vec3 at, float yaw) {
        T mob = type.create(level, EntitySpawnReason.COMMAND);
        if (mob == null) return null;
        mob.snapTo(at.x, at.y, at.z, yaw, 0.0F);
        // Persistence keeps the cast in the world after the player moves away.
        mob.setPersistenceRequired();
        level.addFreshEntity(mob);
        return mob;
    }

    private static void give(ServerPlayer player, ItemStack... stacks) {
        for (ItemStack stack : stacks) {
            player.getInventory().placeItemBackInInventory(stack);
        }
    }

    private static void guide(CommandSourceStack source, String id) {
        for (int line = 1; line <= GUIDE_LINES; line++) {
            String key = "primitivecraft.showcase." + id + "." + line;
            source.sendSuccess(() -> Component.translatable(key), false);
        }
    }

    /**
     * Three helicoprions in a wide pool with cod and a squid as prey.
     */
    private static int helicoprion(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        Pool pool = pool(player, level, 16.0, 11, 7, 7);
        float yaw = player.getYRot();

        // The three helicoprions sit 6 to 9 blocks along in a row 2.5 blocks apart across, placed
        // in the far half of the pool.
        for (int i = 0; i < 3; i++) {
            spawn(level, ModOceanHunters.HELICOPRION.get(),
                    pool.water(6.0 + i * 1.5, 3.5, (i - 1) * 2.5), yaw + 180.0F);
        }
        for (int i = 0; i < 10; i++) {
            spawn(level, EntityType.COD,
                    pool.water(-3.0 + (i % 5) * 0.8, 2.5 + (i / 5) * 0.8, -1.0 + (i % 3) * 0.7), yaw);
        }
        spawn(level, EntityType.SQUID, pool.water(-6.0, 4.0, 3.0), yaw);

        give(player,
                new ItemStack(Items.TRIDENT),
                new ItemStack(Items.TURTLE_HELMET),
                new ItemStack(Items.SHIELD),
                new ItemStack(Items.OAK_BOAT),
                new ItemStack(Items.COD, 8),
                new ItemStack(ModOceanHunters.HELICOPRION_SPAWN_EGG.get(), 3));
        guide(source, "helicoprion");
        return 1;
    }

    /**
     * A xiphactinus in a pool with a plank jetty and two motionless chickens on it as bait.
     */
    private static int xiphactinus(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        Pool pool = pool(player, level, 12.0, 8, 6, 6);
        float yaw = player.getYRot();

        // Plank jetty reaching in from the pool's near edge.
        for (int a = -8; a <= -3; a++) {
            for (int c = -1; c <= 1; c++) {
                level.setBlock(pool.at(a, pool.top() + 1, c), Blocks.OAK_PLANKS.defaultBlockState(),
                        Block.UPDATE_CLIENTS);
            }
        }

        // Two chickens at the end of the jetty, with AI off so they stay put.
        for (int i = 0; i < 2; i++) {
            // The height of -1 below top is one above the surface, so the chickens stand on the
            // planks at the jetty's inner end, -3.5 along.
            Mob chicken = spawn(level, EntityType.CHICKEN, pool.water(-3.5, -1.0, i == 0 ? -0.6 : 0.6), yaw);
            if (chicken != null) {
                chicken.setNoAi(true);
            }
        }

        // The xiphactinus faces back toward the player.
        spawn(level, ModOceanHunters.XIPHACTINUS.get(), pool.water(4.0, 3.5, 0.0), yaw + 180.0F);

        // The boat floats at the surface, 3.5 blocks to the side of the jetty.
        Vec3 boatAt = pool.water(1.0, 0.0, 3.5);
        AbstractBoat boat = EntityType.OAK_BOAT.create(level, EntitySpawnReason.COMMAND);
        if (boat != null) {
            boat.snapTo(boatAt.x, boatAt.y, boatAt.z, yaw, 0.0F);
            level.addFreshEntity(boat);
        }

        give(player,
                new ItemStack(Items.SHIELD),
                new ItemStack(Items.TRIDENT),
                new ItemStack(Items.OAK_BOAT),
                new ItemStack(ModItems.MAMMOTH_IVORY_TOOLS.spear().get()),
                new ItemStack(ModOceanHunters.XIPHACTINUS_SPAWN_EGG.get(), 2));
        guide(source, "xiphactinus");
        return 1;
    }

    /**
     * A basilosaurus at the far end of a long pool, with a boat at the near end.
     */
    private static int basilosaurus(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        // The pool is 37 blocks along by 27 across, and its centre is placed 24 blocks ahead of
        // the player.
        Pool pool = pool(player, level, 24.0, 18, 13, 7);
        float yaw = player.getYRot();

        // The whale near the far end, facing back toward the player.
        spawn(level, ModOceanHunters.BASILOSAURUS.get(), pool.water(12.0, 1.2, 0.0), yaw + 180.0F);

        // The boat is at -15 along, close to the near wall at -19, so it lands at the end nearest
        // the player.
        Vec3 boatAt = pool.water(-15.0, 0.0, 0.0);
        AbstractBoat boat = EntityType.OAK_BOAT.create(level, EntitySpawnReason.COMMAND);
        if (boat != null) {
            boat.snapTo(boatAt.x, boatAt.y, boatAt.z, yaw, 0.0F);
            level.addFreshEntity(boat);
        }

        // A school of cod in the far half of the pool.
        for (int i = 0; i < 6; i++) {
            spawn(level, EntityType.COD, pool.water(4.0 + i, 3.0, -6.0 + i * 0.6), yaw);
        }

        give(player,
                new ItemStack(Items.OAK_BOAT, 2),
                new ItemStack(Items.TRIDENT),
                new ItemStack(Items.IRON_AXE),
                new ItemStack(Items.SHIELD),
                new ItemStack(Items.TURTLE_HELMET),
                new ItemStack(ModOceanHunters.BASILOSAURUS_SPAWN_EGG.get()));
        guide(source, "basilosaurus");
        return 1;
    }

    private OceanHuntersShowcase() {
    }
}
