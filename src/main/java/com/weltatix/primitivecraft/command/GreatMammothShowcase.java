package com.weltatix.primitivecraft.command;

import com.weltatix.primitivecraft.entity.boss.GreatMammoth;
import com.weltatix.primitivecraft.entity.herd.IceAgeDog;
import com.weltatix.primitivecraft.registry.ModBosses;
import com.weltatix.primitivecraft.registry.ModHerds;
import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.world.boss.GreatMammothLair;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * {@code /primitivecraft showcase boss} — the Great Mammoth.
 *
 * <p>Ahead the Great Mammoth arena is built, with the boss turned toward the
 * player. Beside the player stand two tame ice-age dogs, and the player gets
 * a kit: ivory spear, sling and stones, atlatl and darts, ivory pickaxe,
 * cobblestone, cooked mammoth meat and a boss spawn egg for a redo.
 */
public final class GreatMammothShowcase {

    /** Chat guide lines this showcase prints. */
    public static final int GUIDE_LINES = 8;

    /** Where the arena centre sits, straight ahead. */
    public static final double DISTANCE = 54.0D;

    /**
     * Registers the boss branch under the shared primitivecraft literal; Brigadier merges it with
     * the other showcase registrations, and gamemaster permission gates the whole root.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("primitivecraft")
            .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
            .then(Commands.literal("showcase")
                .then(Commands.literal("boss")
                    .executes(ctx -> showcase(ctx.getSource())))));
    }

    private static int showcase(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();

        // Pitch is forced to zero so the arena is placed on a level bearing and never pulled up or
        // down by where the player looks.
        Vec3 ahead = Vec3.directionFromRotation(0.0F, player.getYRot());
        Vec3 target = player.position().add(ahead.scale(DISTANCE));
        // Snapping to the heightmap puts the arena on the surface; leaves are ignored so a canopy
        // does not lift it into the trees.
        BlockPos ground = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            BlockPos.containing(target));

        // A fresh random seed each run, so repeated showcases can lay out different arenas; the
        // boss may come back null and is only turned if present.
        GreatMammoth boss = GreatMammothLair.buildArena(level, ground, level.getRandom().nextLong());
        // the boss faces the player
        if (boss != null) boss.setYRot(player.getYRot() + 180.0F);

        // Rotating ahead by 90° in the horizontal plane gives a sideways unit vector, so the dogs
        // land 2.5 blocks to either side at the player's feet.
        Vec3 side = new Vec3(-ahead.z, 0.0D, ahead.x);
        for (int i = 0; i < 2; i++) {
            Vec3 at = player.position().add(side.scale(i == 0 ? 2.5D : -2.5D));
            IceAgeDog pup = ModHerds.ICE_AGE_DOG.get().spawn(level,
                BlockPos.containing(at), EntitySpawnReason.COMMAND);
            if (pup != null) {
                // Age 0 makes each dog an adult before it is tamed to the player.
                pup.setAge(0);
                pup.tame(player);
            }
        }

        ItemStack[] kit = {
            new ItemStack(ModItems.MAMMOTH_IVORY_TOOLS.spear().get()),
            new ItemStack(ModItems.SLING.get()),
            new ItemStack(ModItems.SLING_STONE.get(), 64),
            new ItemStack(ModItems.ATLATL.get()),
            new ItemStack(ModItems.ATLATL_DART.get(), 16),
            new ItemStack(ModItems.MAMMOTH_IVORY_TOOLS.pickaxe().get()),
            new ItemStack(Items.COBBLESTONE, 32),
            new ItemStack(ModItems.COOKED_MAMMOTH_MEAT.get(), 16),
            new ItemStack(ModBosses.GREAT_MAMMOTH_SPAWN_EGG.get())
        };
        for (ItemStack stack : kit) {
            // Items go into free slots; whatever does not fit is handled by the inventory rather
            // than lost silently here.
            player.getInventory().placeItemBackInInventory(stack);
        }

        // Keys run boss.1 through boss.8; GUIDE_LINES must match the number of entries in the
        // language file.
        for (int line = 1; line <= GUIDE_LINES; line++) {
            String key = "primitivecraft.showcase.boss." + line;
            source.sendSuccess(() -> Component.translatable(key), false);
        }

        // Brigadier treats 1 as one success.
        return 1;
    }

    private GreatMammothShowcase() {
    }
}
