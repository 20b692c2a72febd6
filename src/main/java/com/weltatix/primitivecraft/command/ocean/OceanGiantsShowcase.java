package com.weltatix.primitivecraft.command.ocean;

import com.weltatix.primitivecraft.entity.ocean.OceanGiant;
import com.weltatix.primitivecraft.registry.ModGear;
import com.weltatix.primitivecraft.registry.ModOceanGiants;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.vehicle.boat.Boat;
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
 * {@code /primitivecraft showcase megalodon | livyatan | ocean_giants}: finds deep water ahead
 * of the player (checked with
 * {@linkplain com.weltatix.primitivecraft.entity.ocean.OceanGiant#waterDepth OceanGiant.waterDepth})
 * or builds a round tank there instead, then summons boats, gear, the giants, spawn eggs and a guide.
 */
public final class OceanGiantsShowcase {

    /** Guide lines {@code primitivecraft.showcase.ocean.<giant>.1..7}. */
    public static final int MEGALODON_LINES = 7;

    /**
     * Guide lines primitivecraft.showcase.ocean.livyatan.1..7, sent by the livyatan command.
     */
    public static final int LIVYATAN_LINES = 7;

    /**
     * Guide lines primitivecraft.showcase.ocean.ocean_giants.1..4, sent by the rivalry command.
     */
    public static final int RIVALRY_LINES = 4;

    /** Tank dressing: radius and floor-to-surface water depth. */
    public static final int TANK_RADIUS = 30;

    public static final int TANK_DEPTH = 18;

    /**
     * Horizontal distance in blocks from the player to the staging centre; the tank radius is 30,
     * so a player standing on open ground ends up about four blocks outside the rim.
     */
    public static final double AHEAD = 34.0;

    /**
     * Registers the three tank showcases.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("primitivecraft")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("showcase")
                        .then(Commands.literal("megalodon")
                                .executes(ctx -> megalodon(ctx.getSource())))
                        .then(Commands.literal("livyatan")
                                .executes(ctx -> livyatan(ctx.getSource())))
                        .then(Commands.literal("ocean_giants")
                                .executes(ctx -> rivalry(ctx.getSource())))));
    }

    /**
     * Where the giants are staged: the centre column, the water surface height and the usable radius.
     */
    public record Sea(BlockPos centre, int surface, int radius) {
    }

    /**
     * Looks {@value #AHEAD} blocks ahead of {@code from}; if deep source water sits there it is used
     * as is, otherwise a tank is built on the ground at that spot.
     */
    public static Sea stage(ServerLevel level, Vec3 from, float yaw) {
        // Pitch is forced to zero so the look direction stays horizontal and the staging spot does
        // not shift when the player looks up or down.
        Vec3 ahead = Vec3.directionFromRotation(0.0F, yaw);
        Vec3 at = from.add(ahead.scale(AHEAD));
        // WORLD_SURFACE counts water, so over a sea the block just below this is the top water
        // block, not the seabed.
        BlockPos top = level.getHeightmapPos(Heightmap.Types.WORLD_SURFACE, BlockPos.containing(at));
        BlockPos below = top.below();
        // Only existing water that is a source block and at least 16 deep is used; shallower
        // water, flowing water or dry land falls through to building a tank.
        if (level.getFluidState(below).isSource()
                && OceanGiant.waterDepth(level, below) >= 16) {
            // Open water gets a radius ten blocks larger than a tank (40), which lets the giants'
            // offsets reach their caps of 16 to 20.
            return new Sea(below, OceanGiant.surfaceY(level, below), TANK_RADIUS + 10);
        }
        // MOTION_BLOCKING_NO_LEAVES ignores leaves, so the tank sits on the ground under trees
        // rather than in their canopy.
        BlockPos floor = level
                .getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.containing(at))
                .below();
        return buildTank(level, floor);
    }

    /**
     * Builds a round tank (radius {@value #TANK_RADIUS}, {@value #TANK_DEPTH} blocks of water) with a
     * sand floor dotted with gravel and a stone-brick rim wall.
     */
    public static Sea buildTank(ServerLevel level, BlockPos floor) {
        int r = TANK_RADIUS;
        BlockState water = Blocks.WATER.defaultBlockState();
        BlockState rim = Blocks.STONE_BRICKS.defaultBlockState();
        BlockState sand = Blocks.SAND.defaultBlockState();
        BlockState gravel = Blocks.GRAVEL.defaultBlockState();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // The loop runs one block past the radius on each side so the rim ring, which extends to r
        // + 1.5, is inside the scanned square.
        for (int dx = -r - 1; dx <= r + 1; dx++) {
            for (int dz = -r - 1; dz <= r + 1; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                // Corners of the square beyond r + 1.5 are left untouched, which keeps the
                // footprint round.
                if (d > r + 1.5) continue;
                // Columns with distance above r - 0.5 (29.5 for r = 30) form a ring about two
                // blocks thick that becomes rim; everything inside holds water.
                boolean wall = d > r - 0.5;
                // Covers the floor layer, TANK_DEPTH water layers and two more layers, so the wall
                // stands one block above the water and the top layer is cleared to air.
                for (int dy = 0; dy <= TANK_DEPTH + 2; dy++) {
                    p.set(floor.getX() + dx, floor.getY() + dy, floor.getZ() + dz);
                    final BlockState s;
                    if (dy == 0) {
                        // Floor: sand with scattered gravel.
                        s = wall ? rim : ((dx * 7 + dz * 13) % 11 == 0 ? gravel : sand);
                    } else if (wall) {
                        // Rim: stone-brick wall rising one block above the water.
                        s = dy <= TANK_DEPTH + 1 ? rim : Blocks.AIR.defaultBlockState();
                    } else {
                        // Water fills dy 1..18; the layers above are set to air so terrain does
                        // not cover the surface.
                        s = dy <= TANK_DEPTH ? water : Blocks.AIR.defaultBlockState();
                    }
                    // UPDATE_CLIENTS alone sends changes to clients without neighbour updates, so
                    // the new water is not disturbed by neighbour updates while the tank is being
                    // filled.
                    level.setBlock(p, s, Block.UPDATE_CLIENTS);
                }
            }
        }
        // Surface is floor + 19, one above the top water layer at floor + 18, which matches how
        // the boat and giant depths are measured from it.
        return new Sea(floor.above(), floor.getY() + TANK_DEPTH + 1, r);
    }

    /**
     * Places an oak boat just below the given surface height.
     */
    private static @Nullable Boat boatAt(ServerLevel level, double x, double surface, double z, float yaw) {
        Boat boat = EntityType.OAK_BOAT.create(level, EntitySpawnReason.COMMAND);
        if (boat == null) return null;
        // Setting the boat 0.4 below the surface height puts it down in the top water layer.
        boat.snapTo(x, surface - 0.4, z, yaw, 0.0F);
        level.addFreshEntity(boat);
        return boat;
    }

    /**
     * Gives a bone harpoon, hide shield, a boat, a turtle helmet and cooked cod.
     */
    private static void gear(ServerPlayer player) {
        for (ItemStack stack : new ItemStack[] {
                new ItemStack(ModGear.BONE_HARPOON.get()),
                new ItemStack(ModGear.HIDE_SHIELD.get()),
                new ItemStack(Items.OAK_BOAT),
                new ItemStack(Items.TURTLE_HELMET),
                new ItemStack(Items.COOKED_COD, 16)}) {
            // Each stack is handed to placeItemBackInInventory, which puts it into the inventory.
            player.getInventory().placeItemBackInInventory(stack);
        }
    }

    /**
     * Sends the giant's guide page, one chat line per instruction at
     * {@code primitivecraft.showcase.ocean.<id>.<n>}.
     */
    private static void guide(CommandSourceStack source, String id, int lines) {
        for (int line = 1; line <= lines; line++) {
            String key = "primitivecraft.showcase.ocean." + id + "." + line;
            source.sendSuccess(() -> Component.translatable(key), false);
        }
    }

    /**
     * Summons one giant at the given position and facing.
     */
    private static <T extends OceanGiant> @Nullable T giant(ServerLevel level, EntityType<T> type,
            double x, double y, double z, float yaw) {
        T g = type.create(level, EntitySpawnReason.COMMAND);
        if (g == null) return null;
        g.snapTo(x, y, z, yaw, 0.0F);
        level.addFreshEntity(g);
        return g;
    }

    /**
     * Puts the player in a boat at the staging centre and summons a megalodon to the east of it.
     */
    private static int megalodon(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        Sea sea = stage(level, player.position(), player.getYRot());
        BlockPos c = sea.centre();
        Boat boat = boatAt(level, c.getX() + 0.5, sea.surface(), c.getZ() + 0.5, player.getYRot());
        if (boat != null) {
            // The player is moved next to the boat first, then made to ride it with both flags set
            // to true.
            player.teleportTo(boat.getX(), boat.getY() + 0.5, boat.getZ());
            player.startRiding(boat, true, true);
        }
        // The offset is capped at radius minus 9, so the giant stays well inside the water: 20
        // blocks out in open water (40 - 9 = 31), 20 in a tank (30 - 9 = 21).
        double off = Math.min(20.0, sea.radius() - 9.0);
        // Yaw 90 turns the megalodon from the +X side back toward the centre, where the boat is.
        giant(level, ModOceanGiants.MEGALODON.get(), c.getX() + off, sea.surface() - 13.0,
                c.getZ() + 0.5, 90.0F);
        gear(player);
        player.getInventory().placeItemBackInInventory(
                new ItemStack(ModOceanGiants.MEGALODON_SPAWN_EGG.get()));
        guide(source, "megalodon", MEGALODON_LINES);
        return 1;
    }

    /**
     * Same layout as the megalodon command, but mirrored: the livyatan is placed on the -X side
     * facing +X.
     */
    private static int livyatan(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        Sea sea = stage(level, player.position(), player.getYRot());
        BlockPos c = sea.centre();
        Boat boat = boatAt(level, c.getX() + 0.5, sea.surface(), c.getZ() + 0.5, player.getYRot());
        if (boat != null) {
            player.teleportTo(boat.getX(), boat.getY() + 0.5, boat.getZ());
            player.startRiding(boat, true, true);
        }
        double off = Math.min(18.0, sea.radius() - 9.0);
        // The livyatan is one block shallower than the megalodon (12 vs 13 below the surface).
        giant(level, ModOceanGiants.LIVYATAN.get(), c.getX() - off, sea.surface() - 12.0,
                c.getZ() + 0.5, -90.0F);
        gear(player);
        player.getInventory().placeItemBackInInventory(
                new ItemStack(ModOceanGiants.LIVYATAN_SPAWN_EGG.get()));
        guide(source, "livyatan", LIVYATAN_LINES);
        return 1;
    }

    /**
     * Both giants in the same water, facing each other; the player is placed on a small ledge at
     * the edge on their own side, looking back toward the water.
     */
    private static int rivalry(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        Vec3 from = player.position();
        Sea sea = stage(level, from, player.getYRot());
        BlockPos c = sea.centre();
        // A shared offset of up to 16 keeps the two giants about 32 blocks apart, facing each
        // other across the centre.
        double off = Math.min(16.0, sea.radius() - 9.0);
        giant(level, ModOceanGiants.MEGALODON.get(), c.getX() + off, sea.surface() - 12.0,
                c.getZ() + 0.5, 90.0F);
        giant(level, ModOceanGiants.LIVYATAN.get(), c.getX() - off, sea.surface() - 12.0,
                c.getZ() + 0.5, -90.0F);
        // Ledge on the player's side, just past the radius, 3×3 so there's room to stand.
        Vec3 dir = new Vec3(from.x - c.getX(), 0.0, from.z - c.getZ());
        // If the player stood within a block of the centre column the vector is too short to
        // normalise, so +Z is used instead.
        dir = dir.lengthSqr() < 1.0 ? new Vec3(0.0, 0.0, 1.0) : dir.normalize();
        // The ledge sits one block past the radius, on the rim in a tank, and one block above the
        // water surface.
        BlockPos ledge = BlockPos.containing(
                c.getX() + dir.x * (sea.radius() + 1), sea.surface() + 1,
                c.getZ() + dir.z * (sea.radius() + 1));
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // The 3×3 slab is placed one block below the ledge position, so the player stands
                // on it.
                level.setBlock(ledge.offset(dx, -1, dz), Blocks.STONE_BRICKS.defaultBlockState(),
                        Block.UPDATE_CLIENTS);
            }
        }
        // Turning 180 degrees from the original facing points the player back across the water,
        // and a pitch of 30 tilts the view down onto it.
        player.teleportTo(level, ledge.getX() + 0.5, ledge.getY(), ledge.getZ() + 0.5,
                Set.of(), player.getYRot() + 180.0F, 30.0F, true);
        gear(player);
        guide(source, "ocean_giants", RIVALRY_LINES);
        return 1;
    }

    private OceanGiantsShowcase() {
    }
}
