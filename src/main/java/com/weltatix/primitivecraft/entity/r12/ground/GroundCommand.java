package com.weltatix.primitivecraft.entity.r12.ground;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.EnumMap;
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
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jspecify.annotations.Nullable;

/**
 * {@code /primitivecraft ground}: stats on the ground critters around the
 * source, spawning one kind, a lineup of every kind, and {@code scene},
 * which spawns a few natural groups around the player from their own biomes
 * and reports them per kind.
 */
public final class GroundCommand {

    /**
     * Must match the number of guide translation keys, numbered 1 to this value.
     */
    public static final int GUIDE_LINES = 7;

    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("primitivecraft")
            .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
            .then(Commands.literal("ground")
                .then(Commands.literal("stats").executes(ctx -> stats(ctx.getSource())))
                .then(Commands.literal("spawn")
                    .then(Commands.argument("kind", StringArgumentType.word())
                        .suggests((ctx, b) -> {
                            for (GroundKind k : GroundKind.values()) b.suggest(k.id);
                            return b.buildFuture();
                        })
                        .executes(ctx -> spawn(ctx.getSource(), StringArgumentType.getString(ctx, "kind")))))
                // The whole cast in one sweep: everyone resting ("rest"), or
                // everyone put in a defensive or alert pose ("act").
                .then(Commands.literal("lineup").executes(ctx -> lineup(ctx.getSource(), false))
                    .then(Commands.literal("rest").executes(ctx -> lineup(ctx.getSource(), false)))
                    .then(Commands.literal("act").executes(ctx -> lineup(ctx.getSource(), true)))))
            .then(Commands.literal("scene")
                .executes(ctx -> scene(ctx.getSource(), 8))
                .then(Commands.argument("groups", StringArgumentType.word())
                    .executes(ctx -> scene(ctx.getSource(), parse(StringArgumentType.getString(ctx, "groups")))))));
    }

    private static int parse(String s) {
        // Input that is not a number falls back to the default of 8; numbers outside the range are
        // clamped to 1..40.
        try { return Mth.clamp(Integer.parseInt(s), 1, 40); } catch (NumberFormatException e) { return 8; }
    }

    /** Ground critters within 64 blocks by type, the ambient mobs counted
     * toward the cap, and the top-up spawner's and data's numbers. */
    private static int stats(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        // A box 128 blocks wide and 96 tall around the source, centred on it, not on a player.
        AABB box = new AABB(source.getPosition(), source.getPosition()).inflate(64, 48, 64);
        Map<String, Integer> byType = new TreeMap<>();
        int ours = 0, managed = 0, ambient = 0;
        for (Mob m : level.getEntitiesOfClass(Mob.class, box, LivingEntity::isAlive)) {
            // Counts only ambient mobs that could despawn, which are the ones counted toward the
            // cap; persistent ones are left out.
            if (m.getType().getCategory() == MobCategory.AMBIENT && !m.isPersistenceRequired()
                    && !m.requiresCustomPersistence()) ambient++;
            if (m.is(GroundCritter.GROUND_LIFE)) {
                byType.merge(BuiltInRegistries.ENTITY_TYPE.getKey(m.getType()).getPath(), 1, Integer::sum);
                if (m instanceof GroundCritter c) { ours++; if (c.isManaged()) managed++; }
            }
        }
        int total = byType.values().stream().mapToInt(Integer::intValue).sum();
        // Counts data entries that map to one of our kinds; an entry whose kindOf is null belongs
        // to another mod's type.
        long mine = GroundLifeData.entries().stream().filter(e -> GroundSpawner.kindOf(e) != null).count();
        String line = String.format("[r12 ground] within 64: %d ground critters (%d ours, %d top-up), "
            + "%d ambient counted toward the cap; %s; server tick avg %.2f ms; "
            + "top-up: %d runs, avg %.3f ms, max %.3f ms, %d spawned; "
            + "surface_life: %d entries (%d ours) from %d files, %d skipped",
            total, ours, managed, ambient, byType,
            level.getServer().getAverageTickTimeNanos() / 1e6,
            GroundSpawner.runs, GroundSpawner.runs == 0 ? 0.0 : GroundSpawner.nanos / 1e6 / GroundSpawner.runs,
            GroundSpawner.maxNanos / 1e6, GroundSpawner.spawned,
            GroundLifeData.entries().size(), mine,
            GroundLifeData.files(), GroundLifeData.skipped().size());
        PrimitiveCraft.LOGGER.info(line);
        source.sendSuccess(() -> Component.literal(line), false);
        return total;
    }

    /** Coordinates around the player by looking direction. */
    private record Frame(ServerPlayer player, double yaw) {
        Frame(ServerPlayer player) { this(player, Math.toRadians(player.getYRot())); }

        /** A surface column at ({@code side}, {@code ahead}) blocks from the
         * player, in the player's own frame. */
        BlockPos at(ServerLevel level, double side, double ahead) {
            // Forward matches Minecraft yaw (0 faces +z); right is forward turned a quarter, so a
            // positive side is to the player's right.
            double fx = -Math.sin(yaw), fz = Math.cos(yaw), rx = -fz, rz = fx;
            int x = Mth.floor(player.getX() + fx * ahead + rx * side);
            int z = Mth.floor(player.getZ() + fz * ahead + rz * side);
            // The surface ignoring leaves, so critters land on the ground or canopy top, not on
            // leaf blocks.
            return new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
        }
    }

    /** One critter put down facing {@code yaw}; {@code still} turns its AI
     * off and keeps it from despawning. */
    private static @Nullable GroundCritter put(ServerLevel level, GroundKind kind,
                                               BlockPos pos, float yaw, boolean still) {
        // create can return null, for example when the type is disabled, so every caller has to
        // handle a null result.
        GroundCritter c = ModR12Ground.type(kind).create(level, EntitySpawnReason.COMMAND);
        if (c == null) return null;
        c.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yaw, 0);
        // finalizeSpawn goes before the head and body rotations are set, so anything it randomises
        // does not overwrite the facing.
        c.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), EntitySpawnReason.COMMAND, null);
        c.setYHeadRot(yaw);
        c.setYBodyRot(yaw);
        if (still) { c.setNoAi(true); c.setPersistenceRequired(); }
        level.addFreshEntity(c);
        return c;
    }

    private static int spawn(CommandSourceStack source, String id) throws CommandSyntaxException {
        GroundKind kind = GroundKind.byId(id);
        if (kind == null) {
            source.sendFailure(Component.literal("unknown critter: " + id));
            return 0;
        }
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        Frame f = new Frame(player);
        // Solitary kinds come one at a time, others in threes; the row goes from 1.2 left to 1.2
        // right and steps back 0.6 each.
        int n = (kind == GroundKind.STOAT || kind == GroundKind.HEDGEHOG || kind == GroundKind.HORSFIELD_TORTOISE) ? 1 : 3;
        for (int i = 0; i < n; i++) {
            put(level, kind, f.at(level, i * 1.2 - 1.2, 5 + i * 0.6), level.getRandom().nextFloat() * 360f, false);
        }
        return n;
    }

    /** Every kind at once in a row in front of the player, standing still,
     * plus a spawn egg of each and the guide lines. */
    private static int lineup(CommandSourceStack source, boolean act) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        Frame f = new Frame(player);
        GroundKind[] kinds = GroundKind.values();
        float sideways = player.getYRot() + 90f;
        for (int i = 0; i < kinds.length; i++) {
            GroundKind k = kinds[i];
            // Centres the row on the player, 1.1 blocks apart; odd indices stand 0.9 further back
            // so neighbours don't overlap.
            double side = (i - (kinds.length - 1) / 2.0) * 1.1;
            GroundCritter c = put(level, k, f.at(level, side, 4.5 + (i % 2) * 0.9), sideways, true);
            // "act": shelled and rolling kinds in their defensive state,
            // sentinels in their alert state. Every other snow-coated one
            // gets the second coat.
            if (c != null && act) switch (k.defence) {
                // The state bytes used are 2 for defensive and 1 for alert.
                case SHELL, ROLL -> c.forceState((byte) 2);
                default -> { if (k.sentinel) c.forceState((byte) 1); }
            }
            // Alternating snow coats puts both variants of each snow kind next to each other.
            if (c != null && k.coat == GroundKind.Coat.SNOW && i % 2 == 1) c.setVariant(1);
        }
        // A spawn egg of every kind, dropped if the inventory is full.
        for (GroundKind k : kinds) {
            ItemStack egg = new ItemStack(ModR12Ground.EGGS.get(k).get());
            if (!player.getInventory().add(egg)) player.drop(egg, false);
        }
        for (int i = 1; i <= GUIDE_LINES; i++) {
            // A copy that is effectively final so the lambda can capture it.
            int line = i;
            source.sendSuccess(() -> Component.translatable(
                "primitivecraft.r12.ground.guide." + line), false);
        }
        return kinds.length;
    }

    private static int scene(CommandSourceStack source, int groups) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        Frame f = new Frame(player);
        int done = 0;
        // Kinds already placed are skipped until the last tries, so the
        // scene shows variety instead of taking the first hit each time.
        Map<GroundKind, Integer> made = new EnumMap<>(GroundKind.class);
        // At most four tries per group; it also stops once about three critters per group have
        // been placed.
        for (int i = 0; i < groups * 4 && made.values().stream().mapToInt(Integer::intValue).sum() < groups * 3; i++) {
            BlockPos pos = f.at(level, (level.getRandom().nextDouble() - 0.5) * 18,
                6 + level.getRandom().nextDouble() * 10);
            // Skips spots whose 10-block area isn't loaded, so spawnGroup only works in loaded
            // chunks.
            if (!GroundSpawner.areaLoaded(level, pos, 10)) continue;
            GroundLifeData.Entry e = GroundSpawner.pick(level, pos, level.getRandom());
            // Precedence is e == null || (seen && early). A kind already made is only skipped
            // during the first three quarters of the tries.
            if (e == null || made.containsKey(GroundSpawner.kindOf(e)) && i < groups * 3) continue;
            int n = GroundSpawner.spawnGroup(level, e, pos, level.getRandom());
            if (n > 0) {
                made.merge(GroundSpawner.kindOf(e), n, Integer::sum);
                done += n;
                // Stops as soon as there are as many distinct kinds as groups asked for.
                if (made.size() >= groups) break;
            }
        }
        String line = "[r12 ground] scene: " + done + " critters " + made;
        PrimitiveCraft.LOGGER.info(line);
        source.sendSuccess(() -> Component.literal(line), false);
        return done;
    }

    private GroundCommand() {}
}
