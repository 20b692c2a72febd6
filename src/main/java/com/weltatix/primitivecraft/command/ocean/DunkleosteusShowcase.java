/*
 * Runs the /primitivecraft showcase dunkleosteus command and holds two helpers that the
 * Cameroceras showcase reuses. buildHall fills a box of blocks in front of a given corner, and
 * giveCounterItems fills the player's inventory. The handler builds the hall, teleports the player
 * just inside its near end and spawns two Dunkleosteus near the far end, facing back. It then
 * hands over items and sends numbered guide lines. buildHall works in facing-relative coordinates,
 * so the same layout comes out whichever horizontal direction the player looks.
 */
package com.weltatix.primitivecraft.command.ocean;

import com.weltatix.primitivecraft.entity.ocean.Dunkleosteus;
import com.weltatix.primitivecraft.registry.ModGear;
import com.weltatix.primitivecraft.registry.ModGuardians;
import com.weltatix.primitivecraft.registry.ModItems;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * {@code /primitivecraft showcase dunkleosteus} — builds a straight underwater hall, drops the
 * player at one end, and spawns a pair of Dunkleosteus at the other. Hands over the counter
 * items and a Dunkleosteus spawn egg.
 */
public final class DunkleosteusShowcase {
    /**
     * Number of translation keys sent, primitivecraft.showcase.dunkleosteus.1 through .6.
     */
    public static final int GUIDE_LINES = 6;

    public static void register(RegisterCommandsEvent event) {
        // Brigadier merges literal nodes that share a name, so the primitivecraft and showcase
        // literals registered by several classes form one tree, each class adding its own leaf.
        event.getDispatcher().register(Commands.literal("primitivecraft")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("showcase")
                        .then(Commands.literal("dunkleosteus")
                                .executes(ctx -> showcase(ctx.getSource())))));
    }

    private static int showcase(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();

        Direction facing = player.getDirection();
        BlockPos feet = player.blockPosition();
        // The interior is 13 blocks across (a -6 to 6), 21 long (l 0 to 20) and 7 high (v 1 to 7),
        // with v 7 left as air.
        int halfWidth = 6;
        int length = 21;
        int height = 7;

        // Build the hall in front of the player: x along facing, z across it.
        BlockPos corner = feet.relative(facing, 2);
        buildHall(level, corner, facing, halfWidth, length, height);

        // Player stands at the near end, facing the hall.
        BlockPos spot = corner.relative(facing, 2).above(2);
        player.teleportTo(level, spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5,
                Set.of(), facing.toYRot(), 0.0F, true);

        // Two fish at the far end, two blocks either side of the centre line.
        for (int i = 0; i < 2; i++) {
            // With length 21 this is l 18, three blocks before the far wall at l 21. Fish 0 goes
            // two blocks clockwise of centre at height 2, and fish 1 two blocks the other way at
            // height 3.
            BlockPos at = corner.relative(facing, length - 3)
                    .relative(facing.getClockWise(), i == 0 ? 2 : -2).above(2 + i);
            Dunkleosteus fish = ModGuardians.DUNKLEOSTEUS.get().spawn(level, at, EntitySpawnReason.COMMAND);
            // spawn may return null; a fish that was not spawned is simply skipped.
            if (fish != null) {
                // Both the yaw and the body rotation face back toward the player's end.
                fish.setYRot(facing.getOpposite().toYRot());
                fish.yBodyRot = fish.getYRot();
            }
        }

        // false selects the Dunkleosteus spawn egg instead of the milk buckets and the Cameroceras
        // egg.
        giveCounterItems(player, false);

        for (int i = 1; i <= GUIDE_LINES; i++) {
            String key = "primitivecraft.showcase.dunkleosteus." + i;
            source.sendSuccess(() -> Component.translatable(key), false);
        }
        return Command.SINGLE_SUCCESS;
    }

    /**
     * Weapons, armor, potions and food; {@code includeCamerocerasKit} adds two milk buckets and a
     * Cameroceras spawn egg, otherwise a Dunkleosteus spawn egg is given.
     */
    static void giveCounterItems(ServerPlayer player, boolean includeCamerocerasKit) {
        // The fixed list is copied into an ArrayList because List.of is immutable and the
        // kit-specific items are appended below.
        List<ItemStack> arsenal = new ArrayList<>(List.of(
                new ItemStack(Items.TRIDENT),
                new ItemStack(ModGear.BONE_HARPOON.get()),
                new ItemStack(ModItems.MAMMOTH_IVORY_TOOLS.spear().get()),
                new ItemStack(ModGear.HIDE_SHIELD.get()),
                new ItemStack(Items.TURTLE_HELMET),
                PotionContents.createItemStack(Items.POTION, Potions.LONG_WATER_BREATHING),
                PotionContents.createItemStack(Items.POTION, Potions.LONG_WATER_BREATHING),
                PotionContents.createItemStack(Items.POTION, Potions.LONG_NIGHT_VISION),
                new ItemStack(Items.COOKED_COD, 16)));
        if (includeCamerocerasKit) {
            arsenal.add(new ItemStack(Items.MILK_BUCKET));
            arsenal.add(new ItemStack(Items.MILK_BUCKET));
            arsenal.add(new ItemStack(ModGuardians.CAMEROCERAS_SPAWN_EGG.get()));
        } else {
            arsenal.add(new ItemStack(ModGuardians.DUNKLEOSTEUS_SPAWN_EGG.get()));
        }
        // placeItemBackInInventory puts each stack into the inventory and drops whatever does not
        // fit near the player.
        for (ItemStack stack : arsenal) {
            player.getInventory().placeItemBackInInventory(stack);
        }
    }

    /** Prismarine-walled waterway with a ceiling, sea lantern lighting and two columns. */
    static void buildHall(ServerLevel level, BlockPos corner, Direction facing, int halfWidth, int length, int height) {
        // across is the horizontal direction 90 degrees clockwise from facing. Offsets are
        // measured with l along facing, a along across and v upward from corner.
        Direction across = facing.getClockWise();
        BlockState water = Blocks.WATER.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();
        // The loops run one block past the interior on every side (l -1 to length, a -halfWidth-1
        // to halfWidth+1, v 0 to height+1), so the outer layer becomes the shell and every block
        // inside is overwritten.
        for (int l = -1; l <= length; l++) {
            for (int a = -halfWidth - 1; a <= halfWidth + 1; a++) {
                for (int v = 0; v <= height + 1; v++) {
                    BlockPos pos = corner.relative(facing, l).relative(across, a).above(v);
                    // A position is shell when it lies on any face of that box; everything else is
                    // interior.
                    boolean shell = l == -1 || l == length || Math.abs(a) == halfWidth + 1
                            || v == 0 || v == height + 1;
                    BlockState state;
                    if (shell) {
                        // Floor trim forms dark prismarine strips at |a| = halfWidth-1 and at
                        // every sixth l (0, 6, 12, 18 for length 21). The second clause makes a
                        // checkerboard band at v 3 on the walls; (l + a) % 2 is 0 for negative
                        // even sums too, so both sides match.
                        boolean trim = (v == 0 && (Math.abs(a) == halfWidth - 1 || l % 6 == 0))
                                || (v > 0 && v <= height && v == 3 && (l + a) % 2 == 0);
                        // Lanterns sit at v 4 on the side walls where l % 5 == 2 (l 2, 7, 12, 17
                        // for length 21) and on the end walls where |a| % 4 == 2 (a ±2, ±6 for
                        // halfWidth 6). A lantern wins over trim, and trim wins over plain bricks.
                        boolean lantern = v == 4 && ((Math.abs(a) == halfWidth + 1 && l % 5 == 2)
                                || ((l == -1 || l == length) && Math.abs(a) % 4 == 2));
                        state = lantern ? Blocks.SEA_LANTERN.defaultBlockState()
                                : trim ? Blocks.DARK_PRISMARINE.defaultBlockState()
                                : Blocks.PRISMARINE_BRICKS.defaultBlockState();
                    } else {
                        // Two 3-wide columns stand at l = length/3 and 2*length/3 (7 and 14 for
                        // length 21) and fill the whole interior height. A sea lantern replaces
                        // prismarine at every v divisible by 3 (v 3 and 6 for height 7).
                        boolean column = Math.abs(a) <= 1 && (l == length / 3 || l == 2 * length / 3);
                        state = column ? (v % 3 == 0 ? Blocks.SEA_LANTERN.defaultBlockState()
                                : Blocks.PRISMARINE.defaultBlockState())
                                : (v == height ? air : water);
                    }
                    // Flag UPDATE_CLIENTS sends each change to clients but skips neighbour
                    // updates.
                    level.setBlock(pos, state, Block.UPDATE_CLIENTS);
                }
            }
        }
    }

    private DunkleosteusShowcase() {
    }
}
