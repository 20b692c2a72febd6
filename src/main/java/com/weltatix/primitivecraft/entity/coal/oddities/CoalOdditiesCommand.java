/*
 * Registers an operator-only command tree with three actions: spawn and pose build the same
 * showcase scene in front of the calling player, and census tallies nearby mobs. stage first drops
 * its anchor onto solid ground. It then lays the floor, the pool and the trunks in that order,
 * spawns the animals through spawn and, for pose, freezes some of them in named states. Finally it
 * hands out spawn eggs and a water bucket and prints the translated guide lines. census walks the
 * level's entities, keeps the mobs within range that stand in the Root Hollows biome, and reports
 * counts to chat and the log.
 */
package com.weltatix.primitivecraft.entity.coal.oddities;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.registry.ModWorld;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jspecify.annotations.Nullable;

/**
 * {@code /primitivecraft coal oddities spawn|pose|census}: builds a small
 * gallery in front of the player with the three oddities in it, or
 * counts the mobs nearby. Needs gamemaster permission.
 */
public final class CoalOdditiesCommand {
    private CoalOdditiesCommand() { }

    /**
     * Only the root literal carries the permission check, and the branches below it are reached
     * only through that root. spawn and pose share stage and differ only in the posed flag.
     */
    public static void register(RegisterCommandsEvent event) {
        var noble = Commands.hasPermission(Commands.LEVEL_GAMEMASTERS);
        var coal = Commands.literal("coal");
        event.getDispatcher().register(Commands.literal("primitivecraft")
                .requires(noble)
                .then(coal.then(
                        Commands.literal("oddities")
                                .then(Commands.literal("spawn")
                                        .executes(ctx -> stage(
                                                ctx.getSource(), false)))
                                .then(Commands.literal("pose")
                                        // posed variant: frozen animals
                                        // shown in their display states
                                        .executes(ctx -> stage(
                                                ctx.getSource(), true)))
                                .then(Commands.literal("census")
                                        .executes(ctx -> census(ctx.getSource()))))));
    }

    /**
     * Number of translated guide lines stage sends, keyed primitivecraft.showcase.coal.oddities.1
     * through .7.
     */
    public static final int LINES = 7;

    /**
     * The block registry hands back air for an id it doesn't know, and that is the case the
     * comparison catches, so the scene still builds from vanilla blocks when the named block isn't
     * registered.
     */
    private static BlockState block(String path, Block fallback) {
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(path));
        return (block == Blocks.AIR ? fallback : block).defaultBlockState();
    }

    private static int stage(CommandSourceStack source, boolean posed)
            throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        Direction facing = player.getDirection();
        Direction right = facing.getClockWise();
        BlockPos feet = player.blockPosition();
        // Sinks the anchor by up to 12 blocks while the block under it has no collision shape. A
        // player standing three blocks above the ground gets the scene three blocks lower. Over a
        // deeper drop the scene is built 12 blocks down, still in the air.
        for (int i = 0; i < 12
                && level.getBlockState(feet.below()).getCollisionShape(
                        level, feet.below()).isEmpty(); i++) {
            feet = feet.below();
        }
        // the floor: 11 across by 12 deep of turf, cleared ten blocks up
        BlockPos base = feet.relative(facing, 3);
        BlockState turf = block("primitivecraft:spikemoss_turf",
                Blocks.MOSS_BLOCK);
        BlockState log = block("primitivecraft:scale_tree_log",
                Blocks.JUNGLE_LOG);
        BlockState mud = Blocks.MUD.defaultBlockState();
        // base is three blocks ahead of the anchor, so the floor, spanning a from -5 to 5 sideways
        // and d from 0 to 11 forward, leaves the player outside it. Each column gets turf one
        // block below ground level and ten blocks of air above it, u 0 to 9.
        for (int a = -5; a <= 5; a++) {
            for (int d = 0; d <= 11; d++) {
                BlockPos ground = base.relative(right, a)
                        .relative(facing, d);
                level.setBlock(ground.below(), turf, Block.UPDATE_ALL);
                for (int u = 0; u < 10; u++) {
                    level.setBlock(ground.above(u),
                            Blocks.AIR.defaultBlockState(),
                            Block.UPDATE_ALL);
                }
            }
        }
        // the pool: 5 by 4, one block of water over mud
        for (int a = -2; a <= 2; a++) {
            // Must run after the floor, because it overwrites that turf layer with water and puts
            // mud one block further down. The pool spans a -2..2 and d 2..5, well inside the
            // floor.
            for (int d = 2; d <= 5; d++) {
                BlockPos ground = base.relative(right, a)
                        .relative(facing, d);
                level.setBlock(ground.below(2), mud,
                        Block.UPDATE_ALL);
                level.setBlock(ground.below(), Blocks.WATER.defaultBlockState(),
                        Block.UPDATE_ALL);
            }
        }
        // the two trunks: 2 by 2, nine up
        BlockPos left = base.relative(right, -4).relative(facing, 9);
        BlockPos tully = base.relative(right, 3).relative(facing, 9);
        // left sits at a -4 and tully at a 3, both at depth 9. With the 2 by 2 offsets along right
        // and facing they fill a -4..-3 and a 3..4 at d 9..10, nine logs high (u 0 to 8), inside
        // the cleared floor.
        for (BlockPos trunk : List.of(left, tully)) {
            for (int u = 0; u < 9; u++) {
                for (int[] o : new int[][] { { 0, 0 }, { 1, 0 },
                        { 0, 1 }, { 1, 1 } }) {
                    level.setBlock(trunk.relative(right, o[0])
                            .relative(facing, o[1]).above(u), log,
                            Block.UPDATE_ALL);
                }
            }
        }
        // the animals, turned back toward the player
        float look = facing.getOpposite().toYRot();
        // look is the yaw opposite to facing, so the mobs face the player, and offsets of 30 or 60
        // degrees vary their headings. The two Ophiderpeton spawn one block down, in the pool's
        // water layer at a -1 d 3 and a 1 d 4.
        Ophiderpeton o1 = spawn(level, ModCoalOddities.OPHIDERPETON.get(),
                base.relative(right, -1).relative(facing, 3).below(), look);
        Ophiderpeton o2 = spawn(level, ModCoalOddities.OPHIDERPETON.get(),
                base.relative(right, 1).relative(facing, 4).below(),
                look + 60f);
        // The Amphibamus stand on turf just outside the pool: a -3 and a 3 lie beyond its a -2..2
        // width, and d 6 lies past its far edge at d 5.
        Amphibamus a1 = spawn(level, ModCoalOddities.AMPHIBAMUS.get(),
                base.relative(right, -3).relative(facing, 3),
                look + 30f);
        Amphibamus a2 = spawn(level, ModCoalOddities.AMPHIBAMUS.get(),
                base.relative(right, 3).relative(facing, 4), look - 30f);
        Amphibamus a3 = spawn(level, ModCoalOddities.AMPHIBAMUS.get(),
                base.relative(right, 0).relative(facing, 6), look);
        // Each Weigeltisaurus spawns one block in front of a trunk, on the side toward the player,
        // and is then given cling with the player's facing; the two get different values, 3.0 and
        // 5.0.
        Weigeltisaurus w1 = spawn(level, ModCoalOddities.WEIGELTISAURUS.get(),
                left.relative(facing, -1), look);
        Weigeltisaurus w2 = spawn(level, ModCoalOddities.WEIGELTISAURUS.get(),
                tully.relative(facing, -1), look);
        // spawn returns null when the type produces no entity, so every later use of a spawned mob
        // is guarded.
        if (w1 != null) {
            w1.cling(facing, 3.0);
        }
        if (w2 != null) {
            w2.cling(facing, 5.0);
        }
        if (posed) {
            // setNoAi stops the movement and behaviour of these five. The named states are then
            // applied only to o1, a1 and a3.
            for (Mob mob : new Mob[] { o1, o2, a1, a2, a3 }) {
                if (mob != null) {
                    mob.setNoAi(true);
                }
            }
            if (o1 != null) {
                o1.showState("tell");
            }
            if (a1 != null) {
                a1.showState("croak");
            }
            if (a3 != null) {
                a3.showState("tell");
            }
            // one clinging glider frozen on display, plus a gliding one
            if (w2 != null) {
                // Only w2 is frozen; w1 keeps its AI in both variants.
                w2.setNoAi(true);
                w2.display(false);
            }
            // An extra Weigeltisaurus placed only in the posed variant, four blocks above a3's
            // spot at a 0 d 6, turned 90 degrees from the others.
            Weigeltisaurus glider = spawn(level,
                    ModCoalOddities.WEIGELTISAURUS.get(),
                    base.relative(facing, 6).above(4), look + 90f);
            if (glider != null) {
                glider.showState("glide");
                glider.setNoAi(true);
            }
        }
        // Given in both variants: two eggs each for Ophiderpeton and Weigeltisaurus, three for
        // Amphibamus, and one water bucket.
        player.getInventory().placeItemBackInInventory(
                new ItemStack(ModCoalOddities.OPHIDERPETON_SPAWN_EGG.get(), 2));
        player.getInventory().placeItemBackInInventory(
                new ItemStack(ModCoalOddities.WEIGELTISAURUS_SPAWN_EGG.get(), 2));
        player.getInventory().placeItemBackInInventory(
                new ItemStack(ModCoalOddities.AMPHIBAMUS_SPAWN_EGG.get(), 3));
        player.getInventory().placeItemBackInInventory(
                new ItemStack(Items.WATER_BUCKET));
        // The first message is the caption in aqua and the rest are gray. key and caption are
        // per-iteration locals because the lambda handed to sendSuccess can only capture
        // effectively final values. false keeps the messages from being broadcast to other
        // operators.
        for (int i = 1; i <= LINES; i++) {
            String key = "primitivecraft.showcase.coal.oddities." + i;
            boolean caption = i == 1;
            source.sendSuccess(() -> Component.translatable(key)
                    .withStyle(caption ? ChatFormatting.AQUA
                            : ChatFormatting.GRAY), false);
        }
        // Returns 1 as the command's success count.
        return 1;
    }

    /**
     * Spawns with the COMMAND reason, which CoalOdditiesConfig.allowsSpawn lets through whatever
     * the toggles say. It then marks the mob persistent so it is not despawned, and sets overall,
     * head and body yaw to the same value so it faces that way at once.
     */
    private static <T extends Mob> @Nullable T spawn(ServerLevel level,
                                                     EntityType<T> type,
                                                     BlockPos pos,
                                                     float yaw) {
        T mob = type.spawn(level, pos, EntitySpawnReason.COMMAND);
        if (mob != null) {
            mob.setPersistenceRequired();
            mob.setYRot(yaw);
            mob.setYHeadRot(yaw);
            mob.setYBodyRot(yaw);
        }
        return mob;
    }

    /**
     * Counts the mobs within 128 blocks that stand in the Root Hollows,
     * by type and by category, and how many of them are oddities.
     */
    private static int census(CommandSourceStack source)
            throws CommandSyntaxException {
        ServerLevel level = source.getLevel();
        // Distance is measured from the player, so run from a non-player source the command fails
        // with a CommandSyntaxException here.
        Vec3 from = source.getPlayerOrException().position();
        // ours counts by shortened type id and all by spawn category. Both are TreeMaps, so the
        // printed counts come out sorted by key.
        Map<String, Integer> ours = new TreeMap<>();
        Map<String, Integer> all = new TreeMap<>();
        int ourTotal = 0;
        List<Entity> nearby = new ArrayList<>();
        level.getAllEntities().forEach(nearby::add);
        // A mob is kept only if its squared distance is at most 128 * 128.0 = 16384, which avoids
        // a square root, and the biome at its block position carries the Root Hollows tag.
        for (Entity entity : nearby) {
            if (!(entity instanceof Mob)
                    || entity.distanceToSqr(from) > 128 * 128.0
                    || !level.getBiome(entity.blockPosition()).is(
                            ModWorld.IS_ROOT_HOLLOWS)) {
                continue;
            }
            // Shortens ids for display: minecraft:bat becomes bat and primitivecraft:amphibamus
            // becomes pc:amphibamus.
            String id = BuiltInRegistries.ENTITY_TYPE
                    .getKey(entity.getType()).toString()
                    .replace("minecraft:", "").replace("primitivecraft:", "pc:");
            ours.merge(id, 1, Integer::sum);
            MobCategory cat = entity.getType().getCategory();
            String bucket = cat.getSerializedName();
            all.merge(bucket, 1, Integer::sum);
            // Oddities are counted by class with instanceof, independently of the type and
            // category maps.
            if (entity instanceof Ophiderpeton
                    || entity instanceof Weigeltisaurus
                    || entity instanceof Amphibamus) {
                ourTotal++;
            }
        }
        // The log line carries the category breakdown too; the chat line shows only the oddity
        // count and the per-type map.
        PrimitiveCraft.LOGGER.info(
                "coal oddities census at {} (128 blocks, Root Hollows only): oddities {}; "
                        + "categories {}; types {}",
                BlockPos.containing(from), ourTotal, all, ours);
        // ourTotal is reassigned in the loop, so it is copied into a final local before the lambda
        // captures it. The same count is the command's result.
        final int n = ourTotal;
        source.sendSuccess(() -> Component.literal("coal oddities census: "
                + n + " oddities; " + ours), false);
        return ourTotal;
    }
}
