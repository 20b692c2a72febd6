/*
 * Registers the gamemaster-only /primitivecraft r14forest tree, whose census and look subcommands
 * run directly on the server level. Census counts orb-web hubs in loaded chunks and living
 * non-player entities around the source, then reports per-chunk averages along with what hangs
 * above the caller's eye. Look finds the nearest settled spider's hub or noose root, picks a
 * standing spot on a circle of radius 5 around it, and teleports the player there facing it. Both
 * log their report line and send it to the source.
 */
package com.weltatix.primitivecraft.world.r14.forest;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.plant.NooseRoot;
import com.weltatix.primitivecraft.entity.plant.RootedPlant;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** Forest zone commands under {@code /primitivecraft r14forest}. */
public final class R14ForestCommand {

    /**
     * Called with the registration event; registering the whole tree in one register call keeps
     * the permission check on the root literal, so it covers every subcommand.
     */
    static void onCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("primitivecraft")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("r14forest")
                        .then(Commands.literal("census")
                                .then(Commands.argument("radius", IntegerArgumentType.integer(16, 160))
                                        .executes(ctx -> census(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "radius")))))
                        // "look web|noose" teleports the player 5 blocks from the nearest web hub
                        // or noose root, facing it.
                        .then(Commands.literal("look")
                                .then(Commands.literal("web").executes(ctx -> lookAt(ctx.getSource(), true)))
                                .then(Commands.literal("noose").executes(ctx -> lookAt(ctx.getSource(), false))))));
    }

    /** look web|noose: move the player beside the nearest one within 96 blocks and face it. */
    private static int lookAt(CommandSourceStack source, boolean web) {
        // The search box is 96 blocks out horizontally but only 48 vertically, so "within 96"
        // holds only horizontally.
        ServerLevel level = source.getLevel();
        if (!(source.getEntity() instanceof net.minecraft.world.entity.player.Player player)) return 0;
        net.minecraft.world.phys.Vec3 target = null;
        double best = Double.MAX_VALUE;
        if (web) {
            // Only spiders with a hub qualify, and the target is the hub block's centre rather
            // than the spider's own position.
            for (OrbWeaver w : level.getEntitiesOfClass(OrbWeaver.class,
                    player.getBoundingBox().inflate(96, 48, 96), o -> o.hub() != null)) {
                double d = w.distanceToSqr(player);
                if (d < best) { best = d; target = net.minecraft.world.phys.Vec3.atCenterOf(w.hub()); }
            }
        } else {
            for (com.weltatix.primitivecraft.entity.plant.NooseRoot n : level.getEntitiesOfClass(
                    com.weltatix.primitivecraft.entity.plant.NooseRoot.class,
                    player.getBoundingBox().inflate(96, 48, 96), e -> true)) {
                double d = n.distanceToSqr(player);
                // Noose targets are raised half a block above the entity's feet.
                if (d < best) { best = d; target = n.position().add(0, 0.5, 0); }
            }
        }
        if (target == null) {
            source.sendFailure(Component.literal("nothing of that kind within 96 blocks"));
            return 0;
        }
        // find a standing spot 5 blocks out on some angle
        for (int a = 0; a < 16; a++) {
            // Sixteen angles in steps of pi/8 (22.5 degrees), starting along +x; a = 4 gives +z.
            double ang = a * Math.PI / 8.0;
            // Example: a target at x 10.5 with a = 0 gives floor(15.5) = 15.
            int x = (int) Math.floor(target.x + Math.cos(ang) * 5.0);
            int z = (int) Math.floor(target.z + Math.sin(ang) * 5.0);
            int y = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            // Spots more than 10 blocks above or below the target are skipped, so a cliff top or a
            // ravine floor is never chosen.
            if (Math.abs(y - target.y) > 10) continue;
            net.minecraft.world.phys.Vec3 feet = new net.minecraft.world.phys.Vec3(x + 0.5, y, z + 0.5);
            // Aims from eye height, 1.62 above the feet, to the target.
            net.minecraft.world.phys.Vec3 d = target.subtract(feet.add(0, 1.62, 0));
            // atan2 measures from +x, while yaw 0 faces +z, hence the 90 degree shift: a target
            // due +z gives atan2 = 90 and yaw 0.
            float yaw = (float) (Math.toDegrees(Math.atan2(d.z, d.x)) - 90.0);
            // The sign is flipped because a negative pitch looks up, so a target above the eye
            // gives a negative pitch.
            float pitch = (float) -Math.toDegrees(Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)));
            player.teleportTo(level, feet.x, feet.y, feet.z, java.util.Set.of(), yaw, pitch, true);
            String line = String.format("r14forest look %s at %.0f %.0f %.0f from %d %d %d", web ? "web" : "noose",
                    target.x, target.y, target.z, x, y, z);
            com.weltatix.primitivecraft.PrimitiveCraft.LOGGER.info(line);
            source.sendSuccess(() -> Component.literal(line), false);
            // The first angle that passes wins; later angles are never tried.
            return 1;
        }
        source.sendFailure(Component.literal("no standing spot near it"));
        return 0;
    }

    private static int census(CommandSourceStack source, int radius) {
        ServerLevel level = source.getLevel();
        // A source without an entity, such as the console, uses a standing eye height of 1.62.
        net.minecraft.world.phys.Vec3 eye = source.getPosition()
                .add(0.0, (source.getEntity() == null) ? 1.62 : source.getEntity().getEyeHeight(), 0.0);
        BlockPos c = BlockPos.containing(source.getPosition());
        int chunks = 0, hubs = 0, hubsOverhead = 0;
        // The arithmetic shift floors negative coordinates: x = -20 gives chunk -2, the one
        // covering -32 to -17.
        for (int cx = (c.getX() - radius) >> 4; cx <= (c.getX() + radius) >> 4; cx++)
            for (int cz = (c.getZ() - radius) >> 4; cz <= (c.getZ() + radius) >> 4; cz++) {
                // Unloaded chunks are skipped rather than loaded, so chunks counts only what is in
                // memory.
                if (!level.hasChunk(cx, cz)) continue;
                ChunkAccess chunk = level.getChunk(cx, cz);
                chunks++;
                BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
                for (int x = 0; x < 16; x++)
                    for (int z = 0; z < 16; z++) {
                        // scan each column from just above its top down 40 blocks for web hubs
                        int top = chunk.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, x, z);
                        // Covers 40 cells per column, from top + 1 down to top - 38; a hub outside
                        // that band is not counted.
                        for (int y = top + 1; y > top - 40; y--) {
                            p.set((cx << 4) + x, y, (cz << 4) + z);
                            var s = chunk.getBlockState(p);
                            // The hub writes part = (1 - dy) * 3 + (k + 1), so the centre cell (dy
                            // 0, k 0) is part 4, and each 3x3 web is counted once.
                            if (s.getBlock() instanceof OrbWebBlock
                                    && s.getValue(OrbWebBlock.PART) == 4) {
                                hubs++;
                                // An overhead hub has its centre more than a block above the eye
                                // and within 24 blocks of it.
                                if (p.getY() + 0.5 > eye.y + 1.0 && p.distToCenterSqr(eye) < 24.0 * 24.0)
                                    hubsOverhead++;
                            }
                        }
                    }
            }
        // TreeMaps keep the report's entity ids in alphabetical order.
        Map<String, Integer> mobs = new TreeMap<>();
        Map<String, Integer> overhead = new TreeMap<>();
        int plants = 0, nooses = 0, spiders = 0;
        // The box is centred on the source block and reaches radius out horizontally and 48 up and
        // down.
        for (Entity e : level.getEntities((Entity) null, new AABB(c).inflate(radius, 48.0, radius),
                entity -> entity.isAlive() && !(entity instanceof Player))) {
            String id = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString();
            if (e instanceof Mob) mobs.merge(id, 1, Integer::sum);
            // NooseRoot is tested before RootedPlant, and the else chain puts each entity in at
            // most one of the three counters.
            if (e instanceof NooseRoot) nooses++;
            else if (e instanceof RootedPlant) plants++;
            else if (e instanceof OrbWeaver) spiders++;
            // overhead census: mobs more than a block above eye level within 24 blocks
            if (e instanceof Mob && e.getY() > eye.y + 1.0 && e.position().distanceToSqr(eye) < 24.0 * 24.0)
                overhead.merge(id, 1, Integer::sum);
        }
        // At least 1, so that zero loaded chunks gives averages of 0 instead of dividing by zero.
        double perChunk = Math.max(1, chunks);
        StringBuilder sb = new StringBuilder(String.format(
                "r14forest census r%d: %d chunks; per chunk: webs %.2f, nooses %.2f, rooted plants %.2f, web spiders %.2f",
                radius, chunks, hubs / perChunk, nooses / perChunk, plants / perChunk, spiders / perChunk));
        sb.append(String.format("; overhead within 24 now: %d webs", hubsOverhead));
        overhead.forEach((k, v) -> sb.append(", ").append(k).append(' ').append(v));
        sb.append("; creatures:");
        mobs.forEach((k, v) -> sb.append(' ').append(k).append(' ').append(v));
        String line = sb.toString();
        // The same line goes to the server log and back to the caller.
        PrimitiveCraft.LOGGER.info(line);
        source.sendSuccess(() -> Component.literal(line), false);
        return 1;
    }

    private R14ForestCommand() {}
}
