/*
 * Registers a gamemaster-only command tree with three subcommands. `stats` counts living bug mobs
 * near the source by registry path. `lineup` puts every kind in a still row ahead of the player,
 * hands out their eggs and prints guide text. `spawn` places three wandering bugs of one kind
 * ahead of the player. Both spawning paths get ground positions from `ahead` and build entities
 * through `put`, so placement and setup live in one place. `lineup` and `spawn` need a player as
 * the source, while `stats` works from any source with a position.
 */
package com.weltatix.primitivecraft.entity.r13.bugs;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jspecify.annotations.Nullable;

/**
 * {@code /primitivecraft bugs}: stats, lineup and spawn, for gamemasters.
 */
public final class BugsCommand {

    /**
     * Number of translation keys sent after a lineup, read as `guide.1` through `guide.6`. Raising
     * it needs matching keys in the language files.
     */
    public static final int GUIDE_LINES = 6;

    public static void register(RegisterCommandsEvent event) {
        // The permission check sits on the root literal, so it gates all three subcommands.
        event.getDispatcher().register(Commands.literal("primitivecraft")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("bugs")
                        .then(Commands.literal("stats").executes(ctx -> stats(ctx.getSource())))
                        .then(Commands.literal("lineup").executes(ctx -> lineup(ctx.getSource())))
                        .then(Commands.literal("spawn")
                                .then(Commands.argument("kind", StringArgumentType.word())
                                        .suggests((ctx, b) -> {
                                            // Suggestions list every kind's id, but the argument
                                            // accepts any single word, so unknown words reach
                                            // `spawn` and are rejected there.
                                            for (BugKind k : BugKind.values()) {
                                                b.suggest(k.id);
                                            }
                                            return b.buildFuture();
                                        })
                                        .executes(ctx -> spawn(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "kind")))))));
    }

    /**
     * Scans a box reaching 64 blocks horizontally and 48 vertically from the source position (a
     * 128 by 96 by 128 box, not a sphere). The `TreeMap` keeps ids sorted, so the printed map has
     * a stable order.
     */
    private static int stats(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        Map<String, Integer> by = new TreeMap<>();
        for (Mob m : level.getEntitiesOfClass(Mob.class,
                new AABB(source.getPosition(), source.getPosition()).inflate(64, 48, 64),
                LivingEntity::isAlive)) {
            String id = BuiltInRegistries.ENTITY_TYPE.getKey(m.getType()).getPath();
            // Only the path of the registry id is compared, not the namespace. `BugCritter`
            // instances count whatever their id, and four other types count by path.
            if (m instanceof BugCritter || id.equals("meganeura") || id.equals("arthropleura")
                    || id.equals("roachoid") || id.equals("dung_beetle")) {
                by.merge(id, 1, Integer::sum);
            }
        }
        // Average tick time comes in nanoseconds and is divided down to milliseconds, so
        // 12,500,000 ns prints as 12.50 ms. The same line goes to the server log and to chat.
        String line = String.format("[r13 bugs] within 64: %s; server tick avg %.2f ms",
                by, level.getServer().getAverageTickTimeNanos() / 1_000_000.0);
        PrimitiveCraft.LOGGER.info(line);
        source.sendSuccess(() -> Component.literal(line), false);
        // The command result is the total count, which is 0 when nothing matched.
        return by.values().stream().mapToInt(Integer::intValue).sum();
    }

    /** A ground point a few blocks ahead of the player (or beside, when {@code side} != 0). */
    private static BlockPos ahead(ServerPlayer p, ServerLevel level, double side, double ahead) {
        // Yaw is in degrees, and (-sin, cos) is the facing direction on the ground. The side
        // offset uses the perpendicular (-fz, fx). At yaw 0, ahead 4 and side -1, the point is x +
        // 1, z + 4. The y value is the top of the column ignoring leaves, so bugs land on the
        // ground under a canopy.
        double yaw = Math.toRadians(p.getYRot());
        double fx = -Math.sin(yaw);
        double fz = Math.cos(yaw);
        int x = Mth.floor(p.getX() + fx * ahead - fz * side);
        int z = Mth.floor(p.getZ() + fz * ahead + fx * side);
        return new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
    }

    private static @Nullable BugCritter put(ServerLevel level, BugKind kind, BlockPos pos, float yaw,
            boolean still) {
        // Creation can fail and yield null. `put` then returns null and adds nothing, and both
        // callers ignore that result.
        BugCritter b = ModR13Bugs.type(kind).create(level, EntitySpawnReason.COMMAND);
        if (b == null) {
            return null;
        }
        // Centres the bug on the block and sets its position before spawn setup and before it
        // joins the level.
        b.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yaw, 0);
        b.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), EntitySpawnReason.COMMAND, null);
        // Head and body rotations are set alongside the entity yaw so all three agree from the
        // start.
        b.setYHeadRot(yaw);
        b.setYBodyRot(yaw);
        // Still bugs get no AI and persistence, so the lineup neither wanders nor despawns.
        if (still) {
            b.setNoAi(true);
            b.setPersistenceRequired();
        }
        // The entity joins the level only after all setup is done.
        level.addFreshEntity(b);
        return b;
    }

    /**
     * An unknown id fails with a message and returns 0 before a player is needed. A non-player
     * source makes `getPlayerOrException` throw.
     */
    private static int spawn(CommandSourceStack source, String id) throws CommandSyntaxException {
        BugKind kind = BugKind.byId(id);
        if (kind == null) {
            source.sendFailure(Component.literal("unknown bug: " + id));
            return 0;
        }
        ServerPlayer p = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        for (int i = 0; i < 3; i++) {
            // For i = 0, 1, 2 the side offset is -1, 0, 1 and the distance ahead is 4.0, 4.5, 5.0,
            // each with a random yaw. The result is 3 even when a creation failed.
            put(level, kind, ahead(p, level, i - 1.0, 4.0 + i * 0.5),
                    level.getRandom().nextFloat() * 360, false);
        }
        return 3;
    }

    /**
     * The whole roster, standing still in a row in front of the player. The player also gets
     * each kind's egg item, and the guide lines follow in chat.
     */
    private static int lineup(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer p = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        BugKind[] kinds = BugKind.values();
        for (int i = 0; i < kinds.length; i++) {
            // Offsets are centred on index 1.5. With four kinds they would be -1.35, -0.45, 0.45
            // and 1.35, each 2.5 blocks ahead. Each bug faces 90 degrees from the player's facing.
            put(level, kinds[i], ahead(p, level, (i - 1.5) * 0.9, 2.5), p.getYRot() + 90, true);
        }
        for (BugKind k : kinds) {
            // Expects an egg entry for every kind. An egg that does not fit in the inventory is
            // dropped at the player.
            ItemStack egg = new ItemStack(ModR13Bugs.EGGS.get(k).get());
            if (!p.getInventory().add(egg)) {
                p.drop(egg, false);
            }
        }
        for (int i = 1; i <= GUIDE_LINES; i++) {
            // Copies the loop counter into an effectively final local so the lambda can capture
            // it.
            int n = i;
            source.sendSuccess(() -> Component.translatable("primitivecraft.r13.bugs.guide." + n), false);
        }
        return kinds.length;
    }

    private BugsCommand() {
    }
}
