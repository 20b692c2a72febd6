package com.weltatix.primitivecraft.command;

import com.weltatix.primitivecraft.entity.herd.Aurochs;
import com.weltatix.primitivecraft.entity.herd.DireWolf;
import com.weltatix.primitivecraft.entity.herd.GiantElk;
import com.weltatix.primitivecraft.entity.herd.WildBoar;
import com.weltatix.primitivecraft.registry.ModHerds;
import com.weltatix.primitivecraft.registry.ModItems;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jspecify.annotations.Nullable;

/**
 * {@code /primitivecraft showcase herds} — the herd roster laid out for
 * inspection: an aurochs bull, cow and calf, three musk oxen and a calf, a
 * wild boar tusker, sow and piglet, a snow grouse pair, a glyptodon pair, a
 * giant elk stag with its hind, a dire wolf pup and two adult dire wolves.
 * The kit holds the tools and feed the herds answer to, the riding pelt, the
 * dog armour and brush, and a spawn egg per beast for a redo.
 */
public final class HerdShowcaseCommand {

    /** Chat guide lines this showcase prints. */
    public static final int GUIDE_LINES = 8;

    /**
     * Adds the herds branch to the shared primitivecraft showcase tree.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("primitivecraft")
            .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
            .then(Commands.literal("showcase")
                .then(Commands.literal("herds")
                    .executes(ctx -> showcase(ctx.getSource())))));
    }

    private static int showcase(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();

        // set the stage ahead of the player: forward ranks open up in front,
        // sidesteps spread the kinds so none stand in another's shadow
        Vec3 ahead = Vec3.directionFromRotation(0.0F, player.getYRot());
        // This is the mirror of the side vector in the other showcases, pointing to the player's
        // left, so positive sideways values land on the left.
        Vec3 left = new Vec3(ahead.z, 0.0D, -ahead.x);
        Vec3 here = player.position();

        // aurochs: a bull straight ahead, a cow and a calf beside it
        Aurochs sire = spawn(level, ModHerds.AUROCHS.get(), at(here, ahead, left, 9.0D, 0.0D), 0);
        if (sire != null) sire.setBull(true);
        Aurochs young = spawn(level, ModHerds.AUROCHS.get(), at(here, ahead, left, 10.0D, 2.0D), 0);
        if (young != null) young.setBull(false);
        // Age −24000 gives a baby that grows up after 24000 ticks; 0 is an adult.
        spawn(level, ModHerds.AUROCHS.get(), at(here, ahead, left, 8.0D, 2.5D), -24000);

        // three musk oxen on the left and a calf among them
        for (double side : new double[] {5.5D, 7.5D, 9.5D}) {
            // Each ox moves further out as it moves left; for example side 7.5 gives 9.5 forward
            // and 8.5 left.
            spawn(level, ModHerds.MUSK_OX.get(), at(here, ahead, left, 7.0D + side / 3.0D, side + 1.0D), 0);
        }
        spawn(level, ModHerds.MUSK_OX.get(), at(here, ahead, left, 9.0D, 8.5D), -24000);

        // a tusker on the right flank, a sow and a piglet beyond it
        WildBoar tusker = spawn(level, ModHerds.WILD_BOAR.get(), at(here, ahead, left, 8.0D, -6.0D), 0);
        if (tusker != null) tusker.setTusker(true);
        WildBoar sow = spawn(level, ModHerds.WILD_BOAR.get(), at(here, ahead, left, 9.0D, -7.5D), 0);
        if (sow != null) sow.setTusker(false);
        spawn(level, ModHerds.WILD_BOAR.get(), at(here, ahead, left, 7.0D, -8.0D), -24000);

        // snow grouse in the open ahead; two glyptodons nearby
        spawn(level, ModHerds.SNOW_GROUSE.get(), at(here, ahead, left, 4.0D, 3.0D), 0);
        spawn(level, ModHerds.SNOW_GROUSE.get(), at(here, ahead, left, 4.5D, 4.0D), 0);
        spawn(level, ModHerds.GLYPTODON.get(), at(here, ahead, left, 4.0D, -4.0D), 0);
        spawn(level, ModHerds.GLYPTODON.get(), at(here, ahead, left, 5.0D, -5.5D), 0);

        // a dire wolf pup close ahead, then the elk stag and hind further on,
        // and two adult dire wolves far off to the left
        DireWolf heel = spawn(level, ModHerds.DIRE_WOLF.get(), at(here, ahead, left, 3.0D, 0.0D), -24000);
        // Without this the pup could despawn before it is inspected.
        if (heel != null) heel.setPersistenceRequired(); // stays in the showcase
        GiantElk stag = spawn(level, ModHerds.GIANT_ELK.get(), at(here, ahead, left, 16.0D, -3.0D), 0);
        if (stag != null) stag.setStag(true);
        GiantElk hind = spawn(level, ModHerds.GIANT_ELK.get(), at(here, ahead, left, 17.0D, 1.0D), 0);
        if (hind != null) hind.setStag(false);
        // Adult wolves are set about 22–23 blocks out and 10–11 to the left, far from the other
        // herds.
        spawn(level, ModHerds.DIRE_WOLF.get(), at(here, ahead, left, 22.0D, 10.0D), 0);
        spawn(level, ModHerds.DIRE_WOLF.get(), at(here, ahead, left, 23.0D, 11.0D), 0);

        // the kit — tools and feed for the herds, plus the dog's armour and
        // a brush
        ItemStack[] kit = {
            new ItemStack(Items.BUCKET, 2),
            new ItemStack(Items.WHEAT, 32),
            new ItemStack(Items.SHEARS),
            new ItemStack(Items.BLUE_DYE, 4),
            new ItemStack(Items.CARROT, 16),
            new ItemStack(Items.SADDLE),
            new ItemStack(Items.CARROT_ON_A_STICK),
            new ItemStack(Items.WHEAT_SEEDS, 16),
            new ItemStack(Items.GOLDEN_CARROT, 8),
            new ItemStack(ModItems.RIDING_PELT.get(), 2),
            new ItemStack(Items.BONE, 16),
            new ItemStack(ModHerds.RAW_AUROCHS_BEEF.get(), 8),
            new ItemStack(ModHerds.SCUTE_DOG_ARMOR.get()),
            new ItemStack(Items.BRUSH),
            new ItemStack(Items.SPIDER_EYE, 8),
            new ItemStack(ModHerds.AUROCHS_SPAWN_EGG.get()),
            new ItemStack(ModHerds.MUSK_OX_SPAWN_EGG.get()),
            new ItemStack(ModHerds.WILD_BOAR_SPAWN_EGG.get()),
            new ItemStack(ModHerds.SNOW_GROUSE_SPAWN_EGG.get()),
            new ItemStack(ModHerds.GIANT_ELK_SPAWN_EGG.get()),
            new ItemStack(ModHerds.DIRE_WOLF_SPAWN_EGG.get()),
            new ItemStack(ModHerds.ICE_AGE_DOG_SPAWN_EGG.get()),
            new ItemStack(ModHerds.GLYPTODON_SPAWN_EGG.get())
        };
        for (ItemStack stack : kit) {
            player.getInventory().placeItemBackInInventory(stack);
        }

        // Keys herds.1 through herds.8 must match GUIDE_LINES.
        for (int line = 1; line <= GUIDE_LINES; line++) {
            String key = "primitivecraft.showcase.herds." + line;
            source.sendSuccess(() -> Component.translatable(key), false);
        }

        return 1;
    }

    /** A point {@code forward} blocks ahead and {@code sideways} to the left. */
    private static Vec3 at(Vec3 here, Vec3 ahead, Vec3 left, double forward, double sideways) {
        // Scales ahead and left independently, so the point is only as true as those vectors are
        // unit length and horizontal.
        return here.add(ahead.scale(forward)).add(left.scale(sideways));
    }

    /** Spawns one beast on the ground at {@code at} and sets its {@code age}; null if the spawn failed. */
    private static <T extends AgeableMob> @Nullable T spawn(
        ServerLevel level, EntityType<T> type, Vec3 at, int age) {
        // Each beast is dropped to the surface, leaves ignored, so the y of at does not matter.
        BlockPos ground = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            BlockPos.containing(at));
        T mob = type.spawn(level, ground, EntitySpawnReason.COMMAND);
        // Age is set after spawning and only when the spawn succeeded; callers must null-check the
        // result.
        if (mob != null) mob.setAge(age);
        return mob;
    }

    private HerdShowcaseCommand() {
    }
}
