package com.weltatix.primitivecraft.entity.coal.crawlers;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.registry.ModWorld;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jspecify.annotations.Nullable;

/**
 * {@code /primitivecraft coal crawlers} test commands.
 *
 * <ul>
 * <li>{@code pose} places frozen crawlers in fixed states ahead of the
 * player;</li>
 * <li>{@code spawn} places live crawlers and food ahead of the player and
 * prints the guide lines;</li>
 * <li>{@code count} reports the live crawlers within 128 blocks.</li>
 * </ul>
 */
public final class CoalCrawlersCommand {
    public static void register(RegisterCommandsEvent event) {
        // The whole tree needs gamemaster permission level.
        event.getDispatcher().register(Commands.literal("primitivecraft").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("coal").then(Commands.literal("crawlers")
                        .then(Commands.literal("pose").executes(ctx -> pose(ctx.getSource())))
                        .then(Commands.literal("spawn").executes(ctx -> spawn(ctx.getSource())))
                        .then(Commands.literal("count").executes(ctx -> count(ctx.getSource()))))));
    }

    /** Place frozen crawlers in fixed states ahead of the player, with
     * rotten flesh beside two of the roachoids. */
    private static int pose(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        Ahead ahead = new Ahead(level, player);
        int placed = 0;
        // Each placement that succeeds adds 1. Fixed forward and side offsets keep the layout the
        // same every time.
        placed += still(ahead, ModCoalCrawlers.EUPHOBERIA.get(), 4.5, -1.6, 1) ? 1 : 0;
        placed += still(ahead, ModCoalCrawlers.EUPHOBERIA.get(), 5.5, 1.8, 3) ? 1 : 0;
        placed += still(ahead, ModCoalCrawlers.EOPHRYNUS.get(), 3.0, 1.2, 2) ? 1 : 0;
        placed += still(ahead, ModCoalCrawlers.ROACHOID.get(), 2.6, -0.6, 1) ? 1 : 0;
        Vec3 meat = ahead.floor(3.4, 0.2);
        // The two roachoids beside the meat are placed only when a floor was found for it.
        if (meat != null) {
            drop(level, meat, new ItemStack(Items.ROTTEN_FLESH));
            placed += still(ahead, ModCoalCrawlers.ROACHOID.get(), 3.0, 0.2, 2) ? 1 : 0;
            placed += still(ahead, ModCoalCrawlers.ROACHOID.get(), 3.6, -0.3, 2) ? 1 : 0;
        }
        // The lambda needs an effectively final copy of the count.
        int shown = placed;
        source.sendSuccess(() -> Component.translatable("primitivecraft.coal.crawlers.pose", shown).withStyle(ChatFormatting.GREEN), false);
        return placed;
    }

    /** Place live crawlers and food ahead of the player, then print the
     * guide lines. */
    private static int spawn(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        Ahead ahead = new Ahead(level, player);
        int placed = 0;
        Vec3 meat = ahead.floor(6.0, 0.0);
        if (meat != null) {
            drop(level, meat, new ItemStack(Items.ROTTEN_FLESH, 3));
            drop(level, meat.add(0.6, 0, 0.4), new ItemStack(Items.PORKCHOP, 2));
        }
        // Six roachoids in a staggered line.
        for (int i = 0; i < 6; i++) {
            // Forward offsets cycle through 8.0, 8.8 and 9.6 while the side offset steps 0.7 from
            // -2.0, giving a staggered line.
            placed += live(ahead, ModCoalCrawlers.ROACHOID.get(), 8.0 + i % 3 * 0.8, -2.0 + i * 0.7) != null ? 1 : 0;
        }
        // An Eophrynus forced into state 1.
        Mob giant = live(ahead, ModCoalCrawlers.EOPHRYNUS.get(), 4.5, 2.2);
        // The count rises only when the spawn succeeded and produced an Eophrynus.
        if (giant instanceof Eophrynus eophrynus) {
            eophrynus.forceState(1);
            placed++;
        }
        // Two euphoberia further ahead.
        placed += live(ahead, ModCoalCrawlers.EUPHOBERIA.get(), 10.0, -2.5) != null ? 1 : 0;
        placed += live(ahead, ModCoalCrawlers.EUPHOBERIA.get(), 11.0, 1.5) != null ? 1 : 0;
        int shown = placed;
        source.sendSuccess(() -> Component.translatable("primitivecraft.coal.crawlers.spawn", shown).withStyle(ChatFormatting.GREEN), false);
        // Guide lines use the keys guide.1 through guide.4.
        for (int line = 1; line <= 4; line++) {
            int n = line;
            source.sendSuccess(() -> Component.translatable("primitivecraft.coal.crawlers.guide." + n), false);
        }
        return placed;
    }

    /** Count the live crawlers within 128 blocks of the player, log the
     * summary and send it to the source. */
    private static int count(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        // A box extending 128 blocks each way from the player's box, not a sphere.
        AABB near = player.getBoundingBox().inflate(128.0);
        List<Roachoid> roaches = level.getEntitiesOfClass(Roachoid.class, near, LivingEntity::isAlive);
        List<Euphoberia> millipedes = level.getEntitiesOfClass(Euphoberia.class, near, LivingEntity::isAlive);
        List<Eophrynus> giants = level.getEntitiesOfClass(Eophrynus.class, near, LivingEntity::isAlive);
        String line = String.format(
                "coal crawlers within 128 of %s: roachoid %d (%d in the Root Hollows), euphoberia %d (%d coiled), eophrynus %d (%d dug in)",
                player.blockPosition().toShortString(),
                roaches.size(), roaches.stream().filter(e -> level.getBiome(e.blockPosition()).is(ModWorld.IS_ROOT_HOLLOWS)).count(),
                millipedes.size(), millipedes.stream().filter(Euphoberia::isCoiled).count(),
                giants.size(), giants.stream().filter(e -> e.getState() == 1).count());
        PrimitiveCraft.LOGGER.info(line);
        source.sendSuccess(() -> Component.literal(line), false);
        // The count is returned as the command result.
        return roaches.size() + millipedes.size() + giants.size();
    }

    /** Drop a motionless item stack that never despawns. */
    private static void drop(ServerLevel level, Vec3 pos, ItemStack stack) {
        ItemEntity item = new ItemEntity(level, pos.x, pos.y + 0.1, pos.z, stack, 0.0, 0.0, 0.0);
        // A 100-tick pickup delay keeps the player from scooping up the food at once.
        item.setPickUpDelay(100);
        item.setUnlimitedLifetime();
        level.addFreshEntity(item);
    }

    /** Spawn with AI off and force the given state. */
    private static boolean still(Ahead ahead, EntityType<? extends Mob> type, double fwd, double side, int state) {
        Mob mob = live(ahead, type, fwd, side);
        if (mob == null) {
            return false;
        }
        // AI is turned off before the state is forced, so no goal overrides it.
        mob.setNoAi(true);
        if (mob instanceof Roachoid r) {
            r.forceState(state);
        } else if (mob instanceof Euphoberia e) {
            e.forceState(state);
        } else if (mob instanceof Eophrynus g) {
            g.forceState(state);
        }
        return true;
    }

    /** Spawn a finalised, persistent mob {@code fwd} along the player's
     * facing and {@code side} to the right, facing back toward the player;
     * null if no floor is found there. */
    private static @Nullable Mob live(Ahead ahead, EntityType<? extends Mob> type, double fwd, double side) {
        Vec3 spot = ahead.floor(fwd, side);
        if (spot == null) {
            return null;
        }
        Mob mob = type.create(ahead.level, EntitySpawnReason.COMMAND);
        if (mob == null) {
            return null;
        }
        // Faces back at the player, fanned by 12 degrees per block of side offset.
        float yaw = ahead.player.getYRot() + 180.0F + (float) (side * 12.0);
        mob.snapTo(spot.x, spot.y, spot.z, yaw, 0.0F);
        mob.setYHeadRot(yaw);
        mob.setYBodyRot(yaw);
        // finalizeSpawn runs before addFreshEntity, so the mob joins the level already
        // initialised.
        mob.finalizeSpawn(ahead.level, ahead.level.getCurrentDifficultyAt(BlockPos.containing(spot)),
                EntitySpawnReason.COMMAND, null);
        mob.setPersistenceRequired(); // keep the test creatures from despawning
        ahead.level.addFreshEntity(mob);
        PrimitiveCraft.LOGGER.info("coal crawlers: {} at {} (player {} yaw {})", type.getDescriptionId(),
                BlockPos.containing(spot).toShortString(), ahead.player.blockPosition().toShortString(),
                Math.round(ahead.player.getYRot()));
        return mob;
    }

    /** Floor lookup ahead of the player: a non-solid block on a solid one,
     * searched down 10 blocks from eye level, then up 4. */
    private record Ahead(ServerLevel level, ServerPlayer player) {
        @Nullable Vec3 floor(double fwd, double side) {
            Vec3 look = Vec3.directionFromRotation(0.0F, player.getYRot());
            // This is the look vector rotated 90 degrees in the horizontal plane, used as the
            // right-hand direction.
            Vec3 right = new Vec3(-look.z, 0.0, look.x);
            Vec3 target = player.position().add(look.scale(fwd)).add(right.scale(side));
            BlockPos col = BlockPos.containing(target.x, player.getEyeY(), target.z);
            // The downward search starts at eye level and runs first, so a floor below wins over
            // one above.
            for (int dy = 0; dy <= 10; dy++) {
                BlockPos p = col.below(dy);
                // Accepts the first non-solid cell resting on a solid one, even in narrow gaps.
                if (!level.getBlockState(p).isSolidRender() && level.getBlockState(p.below()).isSolidRender()) {
                    return new Vec3(target.x, p.getY(), target.z);
                }
            }
            for (int dy = 1; dy <= 4; dy++) {
                BlockPos p = col.above(dy);
                if (!level.getBlockState(p).isSolidRender() && level.getBlockState(p.below()).isSolidRender()) {
                    return new Vec3(target.x, p.getY(), target.z);
                }
            }
            return null;
        }
    }

    private CoalCrawlersCommand() {
    }
}
