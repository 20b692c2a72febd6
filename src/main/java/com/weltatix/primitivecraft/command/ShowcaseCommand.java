package com.weltatix.primitivecraft.command;

import com.weltatix.primitivecraft.entity.Mammoth;
import com.weltatix.primitivecraft.registry.ModEntities;
import com.weltatix.primitivecraft.registry.ModItems;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * {@code /primitivecraft showcase} — lays out the mammoth line for
 * inspection: a tame adult with saddle and pack beside the player, a tame
 * calf, a wild herd in the middle distance, and a stack of the handling kit.
 */
public final class ShowcaseCommand {

    /**
     * Executes on the bare showcase literal; the other files hang boss, teratorn and herds beneath
     * the same node.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("primitivecraft")
            .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
            .then(Commands.literal("showcase")
                .executes(ctx -> showcase(ctx.getSource()))));
    }

    private static int showcase(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();

        // set the stage ahead of the player, broadside to the camera
        Vec3 ahead = Vec3.directionFromRotation(0.0F, player.getYRot());
        Vec3 side = new Vec3(-ahead.z, 0.0D, ahead.x);
        // The herd centre sits 18 blocks ahead at the player's height; spawn snaps each member to
        // the ground.
        Vec3 herd = player.position().add(ahead.scale(18.0D));

        // the wild herd: three adults and two calves in a staggered row
        for (int i = 0; i < 5; i++) {
            // (i−2)×3.5 spaces the five from −7 to +7 sideways, and odd i steps 3 back, so the row
            // is staggered.
            Vec3 at = herd.add(side.scale((i - 2) * 3.5D)).add(ahead.scale(i % 2 == 0 ? 0.0D : 3.0D));
            // Indexes 3 and 4 are the calves, leaving indexes 0 to 2 as the three adults.
            spawn(level, at, i >= 3);
        }

        // the tame adult, parked by the player ready to ride:
        // saddle on, pack strapped, 16 cooked cuts loaded aboard
        Mammoth mount = spawn(level, player.position().add(side.scale(5.0D)), false);
        if (mount != null) {
            // Taming comes before equipping, with the saddle, pack and slot-0 meat following.
            mount.tameWithName(player);
            mount.setItemSlot(EquipmentSlot.SADDLE, new ItemStack(ModItems.RIDING_PELT.get()));
            mount.addPack();
            // Slot 0 is written only after addPack, on the mammoth's inventory.
            mount.getInventory().setItem(0, new ItemStack(ModItems.COOKED_MAMMOTH_MEAT.get(), 16));
        }

        // the tame calf, on the player's left
        Mammoth calf = spawn(level, player.position().add(side.scale(-4.0D)), true);
        if (calf != null) calf.tameWithName(player);

        // the handling kit
        ItemStack[] kit = {
            new ItemStack(Items.WHEAT, 32),
            new ItemStack(Items.HAY_BLOCK, 8),
            new ItemStack(Items.APPLE, 8),
            new ItemStack(ModItems.RIDING_PELT.get()),
            new ItemStack(ModItems.PACK_BASKET.get()),
            new ItemStack(Items.LEAD, 2),
            new ItemStack(ModItems.BOLA.get(), 8),
            new ItemStack(ModItems.MAMMOTH_IVORY_TOOLS.spear().get()),
            new ItemStack(ModItems.MAMMOTH_SPAWN_EGG.get(), 2)
        };
        for (ItemStack stack : kit) {
            player.getInventory().placeItemBackInInventory(stack);
        }

        // Fixed at five lines, showcase.1 through showcase.5, unlike the others, which use
        // GUIDE_LINES.
        for (int line = 1; line <= 5; line++) {
            String key = "primitivecraft.showcase." + line;
            source.sendSuccess(() -> Component.translatable(key), false);
        }

        return 1;
    }

    private static Mammoth spawn(ServerLevel level, Vec3 at, boolean calf) {
        BlockPos ground = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.containing(at));
        Mammoth mammoth = ModEntities.MAMMOTH.get().spawn(level, ground, EntitySpawnReason.COMMAND);
        // −48000 is twice the usual baby age, so the calf stays young longer; 0 gives an adult.
        if (mammoth != null) mammoth.setAge(calf ? -48000 : 0);
        return mammoth;
    }

    private ShowcaseCommand() {}
}
