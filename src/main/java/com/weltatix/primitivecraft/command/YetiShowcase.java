/*
 * Builds a sealed deepslate chamber in front of the player and stages a yeti fight inside it.
 * showcase builds the cave first, so every spot it later uses is already air. It then teleports
 * the player to the near end facing in, spawns two tamed adult dogs beside them, hands out gear,
 * sends the numbered guide lines and summons the yeti at the far end aimed at the player.
 * buildCave writes the shell, stalactites, torches and shaft in that order, and it is public so it
 * can be called on its own.
 */
package com.weltatix.primitivecraft.command;

import com.weltatix.primitivecraft.entity.boss.YetiSpawning;
import com.weltatix.primitivecraft.registry.ModBosses;
import com.weltatix.primitivecraft.registry.ModGear;
import com.weltatix.primitivecraft.registry.ModHerds;
import com.weltatix.primitivecraft.registry.ModItems;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.PointedDripstoneBlock;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DripstoneThickness;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class YetiShowcase {

	/** Half the chamber's inner width, in blocks from the centre. */
	public static final int HALF = 9;
	/** Clear floor-to-ceiling height. */
	public static final int ROOF = 11;
	/** Number of guide lines sent in chat. */
	public static final int GUIDE_LINES = 9;

	public static void register(RegisterCommandsEvent event) {
		event.getDispatcher().register(Commands.literal("primitivecraft").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
				.then(Commands.literal("showcase").then(Commands.literal("yeti").executes(ctx -> showcase(ctx.getSource())))));
	}

	private static int showcase(CommandSourceStack source) throws CommandSyntaxException {
		ServerPlayer player = source.getPlayerOrException();
		ServerLevel level = source.getLevel();
		Direction facing = player.getDirection();

		// The cave is centred 7 blocks ahead of the player.
		BlockPos feet = player.blockPosition();
		BlockPos centre = feet.relative(facing, 7);
		buildCave(level, centre, facing);

		// Stand 6 blocks back from the centre, facing in.
		BlockPos stand = centre.relative(facing, -6);
		// The stand point is one block ahead of the player's old feet and stays at feet height,
		// which is the first air layer above the floor; since 6 < HALF, it lies inside the
		// chamber.
		player.teleportTo(level, stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5, Set.of(), facing.toYRot(), 0, true);

		// Two tame adult dogs, two blocks to either side.
		Direction side = facing.getClockWise();
		for (int i = 0; i < 2; i++) {
			BlockPos d = stand.relative(side, i == 0 ? 2 : -2);
			var dog = ModHerds.ICE_AGE_DOG.get().spawn(level, d, EntitySpawnReason.COMMAND);
			if (dog != null) {
				// Age 0 makes the spawned dog an adult before it is tamed to the player.
				dog.setAge(0);
				dog.tame(player);
			}
		}

		// Gear for the fight, put into the inventory.
		for (var stack : new ItemStack[] {
				new ItemStack(Items.TORCH, 48),
				new ItemStack(ModGear.HIDE_SHIELD.get()),
				new ItemStack(Items.FLINT_AND_STEEL),
				new ItemStack(ModItems.MAMMOTH_IVORY_TOOLS.spear().get()),
				new ItemStack(ModItems.MAMMOTH_IVORY_TOOLS.axe().get()),
				new ItemStack(ModItems.COOKED_MAMMOTH_MEAT.get(), 16),
				new ItemStack(ModBosses.YETI_SPAWN_EGG.get()),

		}) player.getInventory().placeItemBackInInventory(stack);
		for (var piece : ModGear.IVORY_HIDE.all()) {
			player.getInventory().placeItemBackInInventory(new ItemStack(piece.get()));
		}

		// The keys run from primitivecraft.showcase.yeti.1 through .9. Copying the counter into
		// line gives each lambda a fixed number.
		for (int i = 1; i <= GUIDE_LINES; i++) {
			final int line = i;
			source.sendSuccess(() -> Component.translatable("primitivecraft.showcase.yeti." + line), false);
		}
		// Summon the yeti at the far end, facing the player and already targeting them.
		BlockPos far = centre.relative(facing, 6);
		var yeti = YetiSpawning.summon(level, Vec3.atBottomCenterOf(far), facing.getOpposite().toYRot());
		if (yeti != null) yeti.setTarget(player);

		return 1;
	}

	/**
	 * Carves a closed deepslate chamber around the centre, with a sculk-patched floor, hanging dripstone, wall torches
	 * and an escape shaft.
	 */
	public static void buildCave(ServerLevel level, BlockPos centre, Direction facing) {
		RandomSource random = level.getRandom();
		// The floor layer sits one block below the centre, so the air space begins at the centre's
		// own Y.
		int y0 = centre.getY() - 1;
		// dx and dz run from -10 to 10, a 21 by 21 footprint whose outer ring is wall. dy runs
		// from 0 (floor) to 12 (roof), leaving 11 air layers.
		for (int dx = -HALF - 1; dx <= HALF + 1; dx++) {
			for (int dz = -HALF - 1; dz <= HALF + 1; dz++) {
				for (int dy = 0; dy <= ROOF + 1; dy++) {
					BlockPos p = new BlockPos(centre.getX() + dx, y0 + dy, centre.getZ() + dz);
					boolean wall = Math.abs(dx) > HALF || Math.abs(dz) > HALF;
					BlockState state;
					if (dy == 0) {
						// Gives 20% sculk (r 0–1), 20% cobbled deepslate (r 2–3) and 60%
						// deepslate.
						int r = random.nextInt(10);
						state = r < 2 ? Blocks.SCULK.defaultBlockState() : r < 4 ? Blocks.COBBLED_DEEPSLATE.defaultBlockState() : Blocks.DEEPSLATE.defaultBlockState();
					} else if (dy == ROOF + 1 || wall) {
						state = random.nextInt(6) == 0 ? Blocks.TUFF.defaultBlockState() : Blocks.DEEPSLATE.defaultBlockState();
					} else {
						state = Blocks.AIR.defaultBlockState();
					}
					// UPDATE_CLIENTS sends each change to clients without neighbour updates, so
					// the bulk writes trigger no block reactions while the cave is being built.
					level.setBlock(p, state, Block.UPDATE_CLIENTS);
				}
			}
		}
		// Stalactites: pointed dripstone hanging from the ceiling, some two blocks long.
		BlockState tip = Blocks.POINTED_DRIPSTONE.defaultBlockState().setValue(PointedDripstoneBlock.TIP_DIRECTION, Direction.DOWN).setValue(PointedDripstoneBlock.THICKNESS, DripstoneThickness.TIP);
		BlockState frustum = tip.setValue(PointedDripstoneBlock.THICKNESS, DripstoneThickness.FRUSTUM);
		for (int i = 0; i < 14; i++) {
			// nextInt(17) - 8 keeps each stalactite within -8..8 of the centre. Repeated picks can
			// land on the same column, and the later one overwrites it.
			int dx = random.nextInt(HALF * 2 - 1) - HALF + 1, dz = random.nextInt(HALF * 2 - 1) - HALF + 1;
			BlockPos top = new BlockPos(centre.getX() + dx, y0 + ROOF, centre.getZ() + dz);
			// The roof block above becomes a dripstone block, and top is the highest air layer, so
			// a two-block stalactite reaches down to y0 + 10.
			level.setBlock(top.above(), Blocks.DRIPSTONE_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);
			if (random.nextBoolean()) {
				level.setBlock(top, frustum, Block.UPDATE_CLIENTS);
				level.setBlock(top.below(), tip, Block.UPDATE_CLIENTS);
			} else {
				level.setBlock(top, tip, Block.UPDATE_CLIENTS);
			}
		}
		// Four wall torches on the side walls.
		Direction side = facing.getClockWise();
		for (int s : new int[] {-1, 1}) {
			for (int along : new int[] {-3, 3}) {
				// s * HALF is the column just inside each side wall; the torches sit three blocks
				// up and three blocks either side of the centre line.
				BlockPos at = centre.relative(side, s * HALF).relative(facing, along).atY(y0 + 3);
				// Each torch faces away from its own wall, toward the centre line, so it is
				// attached to the wall behind it.
				Direction away = s > 0 ? side.getOpposite() : side;
				level.setBlock(at, Blocks.WALL_TORCH.defaultBlockState().setValue(WallTorchBlock.FACING, away), Block.UPDATE_ALL);
			}
		}
		// The escape shaft: a 3x3 hole up through the roof near the back corner.
		BlockPos shaft = centre.relative(facing, -7).relative(side, HALF - 2);
		for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
			// dy 10 to 19 clears the top two air layers, the roof and seven blocks above it.
			// Because this runs after the stalactites, it also removes any that landed in this
			// footprint.
			for (int dy = 10; dy <= 19; dy++) {
				level.setBlock(new BlockPos(shaft.getX() + dx, y0 + dy, shaft.getZ() + dz), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
			}
		}
	}

	private YetiShowcase() {
	}
}
