package com.weltatix.primitivecraft.command.cave;

import com.weltatix.primitivecraft.entity.cave.GiantCaveOwl;
import com.weltatix.primitivecraft.entity.cave.GiantSalamander;
import com.weltatix.primitivecraft.entity.cave.GiantVampireBat;
import com.weltatix.primitivecraft.entity.cave.MarsupialLion;
import com.weltatix.primitivecraft.registry.ModCaveFauna;
import com.weltatix.primitivecraft.registry.ModFauna;
import com.weltatix.primitivecraft.registry.ModGear;
import com.weltatix.primitivecraft.registry.ModItems;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jspecify.annotations.Nullable;

/**
 * {@code /primitivecraft showcase <creature>}: builds a small diorama in front of
 * the player for one cave-fauna creature — the habitat and the ambient life around
 * it — puts starting gear into their inventory and prints a short guide.
 *
 * <p>Staged mobs are persistent and turned to face the entrance; the bat, lion and
 * owl are additionally pinned to a roost or perch.
 *
 * <p>Ids: {@code giant_vampire_bat}, {@code giant_salamander},
 * {@code marsupial_lion}, {@code giant_cave_owl}, {@code giant_whip_spider}.
 */
public final class CaveFaunaShowcase {

    /** Every guide reads exactly this many lines. */
    public static final int LINES = 6;

    /** Registers the {@code /primitivecraft showcase} subtree. */
    public static void register(RegisterCommandsEvent event) {
        LiteralArgumentBuilder<CommandSourceStack> showcase = Commands.literal("showcase");
        showcase.then(Commands.literal("giant_vampire_bat").executes(ctx ->
                run(ctx.getSource(), "giant_vampire_bat", CaveFaunaShowcase::bat)));
        showcase.then(Commands.literal("giant_salamander").executes(ctx ->
                run(ctx.getSource(), "giant_salamander", CaveFaunaShowcase::salamander)));
        showcase.then(Commands.literal("marsupial_lion").executes(ctx ->
                run(ctx.getSource(), "marsupial_lion", CaveFaunaShowcase::lion)));
        showcase.then(Commands.literal("giant_cave_owl").executes(ctx ->
                run(ctx.getSource(), "giant_cave_owl", CaveFaunaShowcase::owl)));
        showcase.then(Commands.literal("giant_whip_spider").executes(ctx ->
                run(ctx.getSource(), "giant_whip_spider", CaveFaunaShowcase::spider)));

        // The whole tree needs gamemaster permission, since it places blocks and spawns entities.
        event.getDispatcher().register(
                Commands.literal("primitivecraft")
                        .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(showcase));
    }

    private static int run(CommandSourceStack source, String id, Consumer<Stage> build)
            throws CommandSyntaxException {
        // Only a player can run this; a console or command block source fails here with a syntax
        // error before any block is placed.
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();

        // The diorama opens two blocks ahead of the player, floor at ground level.
        Direction facing = player.getDirection();
        // Two blocks ahead leaves the player outside the shell, whose near wall is at forward 0
        // and is cleared as the entrance.
        BlockPos front = player.blockPosition().relative(facing, 2);
        // The floor sits on the top motion-blocking block at the spot ahead, ignoring leaves, so
        // rooms start on ground even when the player stands on a ledge or under trees.
        BlockPos ground = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, front);

        build.accept(new Stage(level, player, source, ground, facing, id));
        // One success is reported regardless of how many mobs actually spawned.
        return 1;
    }

    // ------------------------------------------------------------------ rooms ---

    /**
     * Giant vampire bat — a roosting flock under the ceiling, livestock on the floor.
     */
    private static void bat(Stage s) {
        // The shell spans right -half-1..half+1 and forward 0..depth+1, so half 4 and depth 9 make
        // an 11 by 11 footprint plus the two-block gap to the player.
        s.room(4, 4, 9, Blocks.STONE.defaultBlockState(), Blocks.TUFF.defaultBlockState());
        // Livestock on the floor.
        s.spawn(EntityType.COW, -2, 0, 6);
        s.spawn(EntityType.SHEEP, 2, 0, 7);
        s.bed(-3, 0, 3); // a bed near the entrance

        int[][] perches = { {-1, 5}, {1, 6}, {0, 8} };
        for (int[] p : perches) {
            GiantVampireBat bat = s.spawn(ModCaveFauna.GIANT_VAMPIRE_BAT.get(), p[0], 3, p[1]);
            if (bat != null) {
                bat.setRoosting(true);
            }
        }

        s.give(
                s.egg(ModCaveFauna.GIANT_VAMPIRE_BAT_SPAWN_EGG.get()),
                new ItemStack(Items.TORCH, 16),
                new ItemStack(Items.LANTERN, 2));
        s.guide();
    }

    /**
     * Giant salamander — a flooded run, the salamander lurking, fish passing close.
     */
    private static void salamander(Stage s) {
        s.room(5, 4, 10, Blocks.STONE.defaultBlockState(), Blocks.DEEPSLATE.defaultBlockState());
        // A flooded run down the middle.
        for (int r = -3; r <= 3; r++) {
            for (int f = 3; f <= 8; f++) {
                // Every third column of the run by (r + f) gets clay, the rest gravel, under two
                // layers of water; the run's forward 3..8 stays inside depth 10.
                s.set(r, -3, f, (r + f) % 3 == 0 ? Blocks.CLAY.defaultBlockState() : Blocks.GRAVEL.defaultBlockState());
                // Water is placed at up -2 and -1, replacing the floor, so the salamander and cod
                // spawned at -2 start submerged.
                s.set(r, -2, f, Blocks.WATER.defaultBlockState());
                s.set(r, -1, f, Blocks.WATER.defaultBlockState());
            }
        }
        s.spawn(EntityType.COD, -1, -2, 5);
        s.spawn(EntityType.COD, 2, -2, 7);
        GiantSalamander g = s.spawn(ModCaveFauna.GIANT_SALAMANDER.get(), 0, -2, 6);
        if (g != null) {
            g.showState("lurk");
        }

        s.give(
                s.egg(ModCaveFauna.GIANT_SALAMANDER_SPAWN_EGG.get()),
                new ItemStack(ModGear.HIDE_SHIELD.get()),
                new ItemStack(ModItems.FLINT.spear().get()),
                new ItemStack(Items.TORCH, 8));
        s.guide();
    }

    /**
     * Marsupial lion — a wide chamber, prey below, the lion perched on a stone shelf.
     */
    private static void lion(Stage s) {
        s.room(5, 8, 11, Blocks.STONE.defaultBlockState(), Blocks.DRIPSTONE_BLOCK.defaultBlockState());
        // A rock shelf on the far side to leap from.
        s.fill(-4, 0, 8, 4, 4, 10, Blocks.STONE.defaultBlockState());
        s.fill(-4, 5, 9, 4, 7, 10, Blocks.AIR.defaultBlockState());

        // Prey on the floor.
        s.spawn(EntityType.SHEEP, 0, 0, 5);

        // The lion spawns on the shelf top; perchAt gets the same spot and faces back toward the
        // entrance.
        MarsupialLion lion = s.spawn(ModCaveFauna.MARSUPIAL_LION.get(), 0, 5, 8);
        if (lion != null) {
            lion.perchAt(s.at(0, 5, 8), s.facing().getOpposite());
        }
        Wolf wolf = s.spawn(EntityType.WOLF, 1, 0, -1);
        if (wolf != null) {
            // Taming to the running player gives them an ally against the lion from the start.
            wolf.tame(s.player());
        }

        s.give(
                s.egg(ModCaveFauna.MARSUPIAL_LION_SPAWN_EGG.get()),
                new ItemStack(ModGear.HIDE_SHIELD.get()),
                new ItemStack(ModItems.MAMMOTH_IVORY_TOOLS.spear().get()),
                new ItemStack(Items.BONE, 8),
                new ItemStack(Items.TORCH, 8));
        s.guide();
    }

    /**
     * Giant cave owl — a roost on a stone pillar, small game on the floor.
     */
    private static void owl(Stage s) {
        s.room(5, 9, 12, Blocks.STONE.defaultBlockState(), Blocks.CALCITE.defaultBlockState());
        // A stone pillar for the owl to roost on.
        s.fill(-1, 0, 9, 0, 5, 10, Blocks.STONE.defaultBlockState());

        s.spawn(EntityType.RABBIT, -2, 0, 4);
        s.spawn(EntityType.RABBIT, 2, 0, 6);
        s.spawn(EntityType.CHICKEN, 0, 0, 3);

        GiantCaveOwl owl = s.spawn(ModCaveFauna.GIANT_CAVE_OWL.get(), 0, 6, 9);
        if (owl != null) {
            owl.roostAt(s.at(0, 6, 9), s.facing().getOpposite());
        }

        s.give(
                s.egg(ModCaveFauna.GIANT_CAVE_OWL_SPAWN_EGG.get()),
                new ItemStack(ModGear.HIDE_SHIELD.get()),
                new ItemStack(Items.TORCH, 8));
        s.guide();
    }

    /**
     * Giant whip spider — a low chamber with cave crickets around it.
     */
    private static void spider(Stage s) {
        s.room(4, 3, 9, Blocks.STONE.defaultBlockState(), Blocks.DEEPSLATE.defaultBlockState());
        // Cave crickets as prey.
        s.spawn(ModFauna.CAVE_CRICKET.get(), -2, 0, 5);
        s.spawn(ModFauna.CAVE_CRICKET.get(), 2, 0, 6);
        s.spawn(ModFauna.CAVE_CRICKET.get(), 0, 0, 8);
        s.spawn(ModCaveFauna.GIANT_WHIP_SPIDER.get(), 0, 0, 7);

        s.give(
                s.egg(ModCaveFauna.GIANT_WHIP_SPIDER_SPAWN_EGG.get()),
                new ItemStack(Items.TORCH, 16),
                new ItemStack(Items.LANTERN, 2),
                new ItemStack(ModItems.FLINT.spear().get()));
        s.guide();
    }

    // ------------------------------------------------------------------ staging ---

    /** Builds a diorama from player-relative offsets so every room faces the entrance. */
    public record Stage(ServerLevel level, ServerPlayer player, CommandSourceStack source,
                        BlockPos origin, Direction facing, String id) {

        /** A position {@code right} blocks to the player's right, {@code forward} blocks ahead, {@code up} above the floor. */
        public BlockPos at(int right, int up, int forward) {
            // Right is the player's facing turned clockwise, so facing north (step 0,-1) gives
            // east (1,0); at(2, 0, 3) then lands 2 east, 3 north of origin. Mixing only X and Z
            // steps keeps every room the same shape whichever way the player looks.
            Direction r = facing.getClockWise();
            return origin.offset(
                    r.getStepX() * right + facing.getStepX() * forward,
                    up,
                    r.getStepZ() * right + facing.getStepZ() * forward);
        }

        public void set(int right, int up, int forward, BlockState state) {
            level.setBlockAndUpdate(at(right, up, forward), state);
        }

        public void fill(int r0, int u0, int f0, int r1, int u1, int f1, BlockState state) {
            for (int r = Math.min(r0, r1); r <= Math.max(r0, r1); r++) {
                for (int u = Math.min(u0, u1); u <= Math.max(u0, u1); u++) {
                    for (int f = Math.min(f0, f1); f <= Math.max(f0, f1); f++) {
                        set(r, u, f, state);
                    }
                }
            }
        }

        /** A small room {@code 2 * half + 1} wide (± right), {@code depth} deep, {@code height} tall. */
        public void room(int half, int height, int depth, BlockState wall, BlockState floor) {
            // Solid shell of wall blocks, then the floor layer inside it.
            fill(-half - 1, -4, 0, half + 1, height, depth + 1, wall);
            // The floor layer replaces the wall row at up -1 inside the shell; rows -4 to -2 stay
            // wall, which is what lets the salamander run cut water in without it leaking.
            fill(-half, -1, 1, half, -1, depth, floor);
            // Hollow out the interior.
            fill(-half, 0, 1, half, height - 1, depth, Blocks.AIR.defaultBlockState());
            // Open entrance wall at the player's end.
            fill(-half, 0, 0, half, height - 1, 0, Blocks.AIR.defaultBlockState());
        }

        public void bed(int right, int up, int forward) {
            // Both halves take the player's facing, with the head one block further in, so the
            // head is the far block as BedBlock expects; flag 3 updates neighbours and clients.
            Direction toward = facing;
            BlockState foot = Blocks.RED_BED.defaultBlockState()
                    .setValue(BedBlock.FACING, toward)
                    .setValue(BedBlock.PART, BedPart.FOOT);
            BlockState head = Blocks.RED_BED.defaultBlockState()
                    .setValue(BedBlock.FACING, toward)
                    .setValue(BedBlock.PART, BedPart.HEAD);
            level.setBlock(at(right, up, forward), foot, 3);
            level.setBlock(at(right, up, forward + 1), head, 3);
        }

        /**
         * Places a creature, facing the entrance, persistent (so nothing despawns
         * mid-test). Returns it so rooms can pin perch/roost/state.
         */
        public <T extends Entity> @Nullable T spawn(EntityType<T> type, int right, int up, int forward) {
            // The result can be null when the spawn fails, so every caller checks before pinning
            // roost, perch or state.
            T entity = type.spawn(level, at(right, up, forward), EntitySpawnReason.COMMAND);
            // Only Mob instances are rotated and kept; other entity types are returned untouched.
            if (entity instanceof Mob mob) {
                // Persistence keeps staged mobs from despawning while the player inspects them.
                mob.setPersistenceRequired();
                // Face the entrance.
                mob.setYRot(facing.getOpposite().toYRot());
                mob.setYHeadRot(mob.getYRot());
                mob.setYBodyRot(mob.getYRot());
            }
            return entity;
        }

        public void give(ItemStack... stacks) {
            for (ItemStack stack : stacks) {
                // Each stack is copied before insertion, so the caller's stacks stay unchanged;
                // when the inventory is full the item is dropped at the player rather than lost.
                player.getInventory().placeItemBackInInventory(stack.copy());
            }
        }

        public ItemStack egg(Item item) {
            // Two eggs give the player a spare to place while the staged one stays put.
            return new ItemStack(item, 2);
        }

        public void guide() {
            // Keys run from .1 to .LINES per id, so every creature needs all six entries in the
            // language file or the raw key shows in chat.
            for (int i = 1; i <= LINES; i++) {
                String key = "primitivecraft.showcase.cavefauna." + id + "." + i;
                // Only the first line is a title, shown in aqua; the rest are grey.
                boolean title = i == 1;
                source.sendSuccess(() -> Component.translatable(key)
                        .withStyle(title ? ChatFormatting.AQUA : ChatFormatting.GRAY), /* broadcast */ false);
            }
        }
    }

    /**
     * Static entry points only; no instances.
     */
    private CaveFaunaShowcase() {
    }
}
