package com.weltatix.primitivecraft.command.refuge;

import com.weltatix.primitivecraft.command.ocean.OceanOdditiesStage;
import com.weltatix.primitivecraft.entity.refuge.Megalania;
import com.weltatix.primitivecraft.entity.refuge.Stupendemys;
import com.weltatix.primitivecraft.registry.ModGear;
import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.registry.ModRefuges;
import com.weltatix.primitivecraft.registry.ModWorld;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

// throwaway refuge showcases: `/primitivecraft showcase titanoboa|purussaurus|stupendemys|megalania|terror_bird`
// builds a boxed, re-runnable stage 2 blocks in front round a travertine hot spring, spawns the
// creature and its prey and hands out the kit.
public final class RefugesShowcase {

    /**
     * This must equal the number of `primitivecraft.showcase.refuges.<id>.N` lang keys for every id.
     */
    public static final int GUIDE_LINES = 6;

    /**
     * This registers the same `primitivecraft showcase` path as the other showcases, and Brigadier
     * merges the branches.
     */
    public static void register(RegisterCommandsEvent event) {
        // Gamemaster level only, since every scene rewrites blocks and spawns mobs.
        event.getDispatcher().register(Commands.literal("primitivecraft")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("showcase")
                        .then(Commands.literal("titanoboa")
                                .executes(ctx -> run(ctx.getSource(), "titanoboa",
                                        RefugesShowcase::titanoboa)))
                        .then(Commands.literal("purussaurus")
                                .executes(ctx -> run(ctx.getSource(), "purussaurus",
                                        RefugesShowcase::purussaurus)))
                        .then(Commands.literal("stupendemys")
                                .executes(ctx -> run(ctx.getSource(), "stupendemys",
                                        RefugesShowcase::stupendemys)))
                        .then(Commands.literal("megalania")
                                .executes(ctx -> run(ctx.getSource(), "megalania",
                                        RefugesShowcase::megalania)))
                        .then(Commands.literal("terror_bird")
                                .executes(ctx -> run(ctx.getSource(), "terror_bird",
                                        RefugesShowcase::terrorBird)))));
    }

    private static int run(CommandSourceStack source, String id,
            Consumer<OceanOdditiesStage> build) throws CommandSyntaxException {
        // Throws for a source that is not a player, such as the console, because the stage is laid
        // out from the player's position and facing.
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        // A horizontal facing, so the stage's r and f axes line up with the block grid.
        Direction facing = player.getDirection();
        // The origin is the ground height two blocks ahead, as in the rivers stage.
        BlockPos front = player.blockPosition().relative(facing, 2);
        // The heightmap gives the first open cell above the surface, so up=0 is open air and the
        // floor at up=-1 replaces the surface block.
        BlockPos ground = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, front);
        var stage = new OceanOdditiesStage(level, player, source, ground, facing);
        // The scene is built before the guide lines are sent.
        build.accept(stage);
        // The guide keys are primitivecraft.showcase.refuges.<id>.1..N.
        stage.guide("refuges." + id, GUIDE_LINES);
        // A result of 1 reports the command as succeeded.
        return 1;
    }

    // ------------------------------------------------------------------ scenes ---

    /** A mud-banked hot pool with the boa in it, a pig on the near bank and a goat on the far one. */
    static void titanoboa(OceanOdditiesStage s) {
        // Half 9 and depth 16 cover r -9..9 and f -1..16: room for the rim at r ±6 and f 13 and
        // the goat at f 14.
        plot(s, 9, 16, Blocks.GRASS_BLOCK.defaultBlockState());
        // r -5..5 keeps every water cell within 6 blocks of the travertine rim.
        spring(s, -5, 5, 3, 12, 3, Blocks.MUD.defaultBlockState());
        // Pads at r -4, 0 and 4 sit at up=0, on top of the highest water layer at y=-1.
        for (int r = -4; r <= 4; r += 4) s.set(r, 0, 7, Blocks.LILY_PAD.defaultBlockState());
        // At r ±7 the roots stand on the grass just outside the rim at r ±6.
        for (int f = 4; f <= 11; f += 3) {
            s.set(-7, 0, f, Blocks.MANGROVE_ROOTS.defaultBlockState());
            s.set(7, 0, f, Blocks.MANGROVE_ROOTS.defaultBlockState());
        }
        // up=-3 is the lowest water layer, right above the bed at y=-4.
        s.spawn(ModRefuges.TITANOBOA.get(), 0, -3, 8);
        // The pig at f 1 and the goat at f 14 stand just past the rim rows at f 2 and f 13.
        s.spawn(EntityType.PIG, -3, 0, 1);
        s.spawn(EntityType.GOAT, 3, 0, 14);

        s.give(egg(ModRefuges.TITANOBOA_SPAWN_EGG.get()),
                new ItemStack(ModGear.HIDE_SHIELD.get()),
                new ItemStack(ModItems.MAMMOTH_IVORY_TOOLS.spear().get()),
                new ItemStack(ModRefuges.TITANOBOA_HIDE.get()));
    }

    /** A deeper hot pool with a boat on the water, a sheep on the near bank and a cow on the far one. */
    static void purussaurus(OceanOdditiesStage s) {
        // Depth 17 reaches the cow at f 15, beyond the far rim at f 14.
        plot(s, 9, 17, Blocks.GRASS_BLOCK.defaultBlockState());
        spring(s, -5, 5, 3, 13, 4, Blocks.GRAVEL.defaultBlockState());
        // The boat floats on the top water layer at y=-1.
        s.spawn(EntityType.OAK_BOAT, 2, -1, 6);
        // With depth 4 the bed is at y=-5, so up=-4 puts it on the bottom water layer.
        s.spawn(ModRefuges.PURUSSAURUS.get(), -1, -4, 10);
        s.spawn(EntityType.SHEEP, 4, 0, 1);
        s.spawn(EntityType.COW, -3, 0, 15);

        s.give(egg(ModRefuges.PURUSSAURUS_SPAWN_EGG.get()),
                new ItemStack(ModGear.HIDE_SHIELD.get()),
                new ItemStack(ModGear.BONE_HARPOON.get()),
                new ItemStack(ModItems.MAMMOTH_IVORY_TOOLS.spear().get()),
                new ItemStack(Items.OAK_BOAT),
                new ItemStack(ModRefuges.PURUSSAURUS_HIDE.get()));
    }

    /** A sandy shore by a shallow hot pool: an adult turtle, its young, and salmon in the water. */
    static void stupendemys(OceanOdditiesStage s) {
        plot(s, 8, 14, Blocks.SAND.defaultBlockState());
        spring(s, -5, 5, 7, 13, 2, Blocks.SAND.defaultBlockState());
        // Both salmon lie within the two water layers, y=-2 and y=-1.
        s.spawn(EntityType.SALMON, -2, -2, 10);
        s.spawn(EntityType.SALMON, 3, -1, 11);
        // The adult and its young stand on the near shore; the young one is what it guards.
        s.spawn(ModRefuges.STUPENDEMYS.get(), 0, 0, 4);
        Stupendemys young = s.spawn(ModRefuges.STUPENDEMYS.get(), 3, 0, 3);
        // The baby flag is set only when the spawn produced an entity.
        if (young != null) young.setBaby(true);

        s.give(egg(ModRefuges.STUPENDEMYS_SPAWN_EGG.get()),
                new ItemStack(Items.BRUSH),
                new ItemStack(ModRefuges.STUPENDEMYS_SCUTE.get(), 2));
    }

    /** A jungle floor round a small hot spring: the lizard, a wounded pig, and an unlit campfire near the player. */
    static void megalania(OceanOdditiesStage s) {
        plot(s, 8, 14, Blocks.PODZOL.defaultBlockState());
        for (int r = -8; r <= 8; r++) for (int f = -1; f <= 14; f++) {
            // A fixed pattern: cells where r*5 + f*3 is a multiple of 4 turn to moss, e.g. r=0,
            // f=4 gives 12.
            if ((r * 5 + f * 3) % 4 == 0) s.set(r, -1, f, Blocks.MOSS_BLOCK.defaultBlockState());
            // Ferns skip columns r -3..3, which keeps the rim and pool clear; r=4, f=4 gives 72, a
            // multiple of 9, so that cell gets one.
            if ((r * 7 + f * 11) % 9 == 0 && Math.abs(r) > 3)
                s.set(r, 0, f, Blocks.FERN.defaultBlockState());
        }
        // Runs after the moss pass, so the spring overwrites any moss inside its footprint.
        spring(s, -2, 2, 10, 12, 1, Blocks.MUD.defaultBlockState());
        // The campfire is left unlit, well over 8 blocks from the lizard: lighting it drives it off.
        s.set(-3, 0, 1, Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, false));
        // A pig at half health counts as wounded, which the lizard scents from afar.
        Pig pig = s.spawn(EntityType.PIG, 1, 0, 5);
        // Health is set after the spawn, as the pig's own max health times the WOUNDED fraction.
        if (pig != null) pig.setHealth(pig.getMaxHealth() * Megalania.WOUNDED);
        // At r 4 the lizard stands just outside the rim at r ±3, about 12 blocks from the
        // campfire.
        s.spawn(ModRefuges.MEGALANIA.get(), 4, 0, 11);

        s.give(egg(ModRefuges.MEGALANIA_SPAWN_EGG.get()),
                new ItemStack(Items.FLINT_AND_STEEL),
                new ItemStack(ModGear.HIDE_SHIELD.get()),
                new ItemStack(ModItems.MAMMOTH_IVORY_TOOLS.spear().get()),
                new ItemStack(ModRefuges.RAW_MEGALANIA_MEAT.get(), 2),
                new ItemStack(ModRefuges.COOKED_MEGALANIA_MEAT.get(), 2));
    }

    /** A grassy clearing round a small hot spring: the bird and two pigs. */
    static void terrorBird(OceanOdditiesStage s) {
        plot(s, 8, 14, Blocks.GRASS_BLOCK.defaultBlockState());
        for (int r = -8; r <= 8; r++) for (int f = -1; f <= 14; f++) {
            // The same fern pattern as the megalania scene, with short grass instead.
            if ((r * 7 + f * 11) % 9 == 0 && Math.abs(r) > 3)
                s.set(r, 0, f, Blocks.SHORT_GRASS.defaultBlockState());
        }
        spring(s, -2, 2, 10, 12, 1, Blocks.MUD.defaultBlockState());
        s.spawn(EntityType.PIG, -3, 0, 5);
        s.spawn(EntityType.PIG, 3, 0, 6);
        s.spawn(ModRefuges.TERROR_BIRD.get(), 0, 0, 9);

        s.give(egg(ModRefuges.TERROR_BIRD_SPAWN_EGG.get()),
                new ItemStack(ModGear.HIDE_SHIELD.get()),
                new ItemStack(ModItems.MAMMOTH_IVORY_TOOLS.spear().get()));
    }

    // ------------------------------------------------------------------ staging ---

    // clears 8 blocks of air from the back row f=-1 through f=`depth`, which removes leftovers
    // from an earlier run, and lays the floor over two layers of stone
    static void plot(OceanOdditiesStage s, int half, int depth, BlockState floor) {
        // The air fill spans up 0..8 over the whole plot, so blocks from an earlier run or from
        // the terrain are cleared before anything is placed.
        s.fill(-half, 0, -1, half, 8, depth, Blocks.AIR.defaultBlockState());
        // Two stone layers at up -3 and -2 carry the floor laid at up -1.
        s.fill(-half, -3, -1, half, -2, depth, Blocks.STONE.defaultBlockState());
        s.fill(-half, -1, -1, half, -1, depth, floor);
    }

    // the hot spring: a travertine-lined basin, filled with water from y=-`depth` to y=-1 over
    // a `bed` floor, with a travertine rim round it at floor level; the refuge creatures stay
    // warm within a few blocks of the travertine
    static void spring(OceanOdditiesStage s, int r0, int r1, int f0, int f1, int depth, BlockState bed) {
        BlockState crust = ModWorld.TRAVERTINE.get().defaultBlockState();
        // The crust box is one block wider on every side and two deeper than the water; the water
        // fill hollows it, leaving walls, the rim at y=-1 and a base. Depth 3: crust y -5..-1,
        // water -3..-1, bed -4, base -5.
        s.fill(r0 - 1, -depth - 2, f0 - 1, r1 + 1, -1, f1 + 1, crust);
        // Must follow the crust fill, which would otherwise overwrite the water.
        s.fill(r0, -depth, f0, r1, -1, f1, Blocks.WATER.defaultBlockState());
        for (int r = r0; r <= r1; r++) {
            for (int f = f0; f <= f1; f++) {
                // The same fixed pattern on every run leaves travertine patches in the bed.
                s.set(r, -depth - 1, f, (r * 7 + f * 3) % 5 == 0 ? crust : bed);
            }
        }
    }

    static ItemStack egg(Item item) {
        // Two eggs give the player a spare to place while the staged one stays put.
        return new ItemStack(item, 2);
    }

    /**
     * Holds only static scenes, so it is never instantiated.
     */
    private RefugesShowcase() {}
}
