package com.weltatix.primitivecraft.command;

import com.weltatix.primitivecraft.entity.CaveBear;
import com.weltatix.primitivecraft.entity.CaveLion;
import com.weltatix.primitivecraft.registry.ModBeasts;
import com.weltatix.primitivecraft.registry.ModItems;
import com.mojang.brigadier.Command;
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
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jspecify.annotations.Nullable;

/**
 * Op command that spawns one of everything for eyeballing the models and
 * animations, and hands out spawn eggs and supplies.
 */
public final class BeastShowcaseCommand {
	/** The numbered guide lines the command sends back to the player. */
	public static final int GUIDE_LINES = 9;

	public static void register(RegisterCommandsEvent event) {
		event.getDispatcher().register(
				Commands.literal("primitivecraft")
						.requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
						.then(Commands.literal("showcase")
								.then(Commands.literal("beasts")
										.executes(ctx -> showcase(ctx.getSource())))));
	}

	private static int showcase(CommandSourceStack source) throws CommandSyntaxException {
		// Throws when the command comes from a non-player source such as the console, because the
		// layout depends on the player's position and facing.
		ServerPlayer player = source.getPlayerOrException();
		ServerLevel level = source.getLevel();
		// Pitch is 0, so the vector is horizontal, of unit length and follows only the player's
		// yaw. Offsets are then in blocks relative to where the player faces.
		Vec3 ahead = Vec3.directionFromRotation(0.0F, player.getYRot());
		// Perpendicular to ahead in the horizontal plane, so left.scale(n) offsets sideways by n
		// blocks. For ahead = (0, 0, 1), left = (1, 0, 0).
		Vec3 left = new Vec3(ahead.z, 0.0, -ahead.x);
		Vec3 base = player.position();

		// Grazers and prey ahead of the player.
		spawn(level, ModBeasts.SMILODON.get(), base.add(ahead.scale(22.0)).add(left.scale(12.0)));
		spawn(level, EntityType.SHEEP, base.add(ahead.scale(14.0)).add(left.scale(9.0)));
		spawn(level, EntityType.SHEEP, base.add(ahead.scale(15.0)).add(left.scale(11.0)));
		spawn(level, ModBeasts.GROUND_SLOTH.get(), base.add(ahead.scale(20.0)));
		spawn(level, ModBeasts.WOOLLY_RHINO.get(), base.add(ahead.scale(17.0)).add(left.scale(-12.0)));
		// The pride arrives pre-gendered: one male, two females.
		for (int i = 0; i < 3; i++) {
			CaveLion lion = spawn(level, ModBeasts.CAVE_LION.get(),
					base.add(left.scale(34.0)).add(ahead.scale((i - 1) * 3.0)));
			if (lion != null) {
				// Only the first lion (i == 0) is male, giving one male and two females.
				lion.setMale(i == 0);
			}
		}
		// A cow as prey for the pride.
		spawn(level, EntityType.COW, base.add(left.scale(22.0)));

		// A pack of hyenas...
		for (int i = 0; i < 3; i++) {
			spawn(level, ModBeasts.CAVE_HYENA.get(),
					base.add(left.scale(-22.0)).add(ahead.scale(-10.0 + i * 2.5)));
		}
		// ...and a giant eagle behind the player, with chickens as prey.
		spawn(level, ModBeasts.GIANT_EAGLE.get(), base.add(ahead.scale(-20.0)));
		for (int i = 0; i < 3; i++) {
			spawn(level, EntityType.CHICKEN, base.add(ahead.scale(-12.0)).add(left.scale((i - 1) * 3.0)));
		}

		// An adult cave bear and a cub.
		spawn(level, ModBeasts.CAVE_BEAR.get(), base.add(ahead.scale(-16.0)).add(left.scale(18.0)));
		// Spawned as an adult by spawn(), then set back to age -24000, the vanilla baby age of one
		// in-game day, so it grows up after about 24000 ticks. Setting the age before spawn()
		// returns would be undone by its reset to 0.
		CaveBear cub = spawn(level, ModBeasts.CAVE_BEAR.get(), base.add(ahead.scale(-18.0)).add(left.scale(20.0)));
		if (cub != null) {
			cub.setAge(-24000);
		}

		// Raw meat dropped as bait.
		Vec3 bait = base.add(left.scale(-7.0));
		level.addFreshEntity(new ItemEntity(level, bait.x, bait.y + 0.5, bait.z,
				new ItemStack(ModBeasts.RAW_GAME_MEAT.get(), 3)));

		// The inventory swag: spawn eggs, cooked meat and bolas.
		for (ItemStack stack : new ItemStack[] {
				new ItemStack(ModBeasts.SMILODON_SPAWN_EGG.get(), 2),
				new ItemStack(ModBeasts.GROUND_SLOTH_SPAWN_EGG.get(), 2),
				new ItemStack(ModBeasts.WOOLLY_RHINO_SPAWN_EGG.get(), 2),
				new ItemStack(ModBeasts.CAVE_LION_SPAWN_EGG.get(), 3),
				new ItemStack(ModBeasts.CAVE_HYENA_SPAWN_EGG.get(), 3),
				new ItemStack(ModBeasts.GIANT_EAGLE_SPAWN_EGG.get(), 2),
				new ItemStack(ModBeasts.CAVE_BEAR_SPAWN_EGG.get(), 2),
				new ItemStack(ModBeasts.COOKED_GAME_MEAT.get(), 8),
				new ItemStack(ModItems.BOLA.get(), 8)}) {
			// Items that do not fit in the inventory are dropped at the player rather than lost.
			player.getInventory().placeItemBackInInventory(stack);
		}

		// Sends translation keys from ...beasts.1 to ...beasts.9; the language file needs an entry
		// for every line up to GUIDE_LINES.
		for (int line = 1; line <= GUIDE_LINES; line++) {
			String key = "primitivecraft.showcase.beasts." + line;
			source.sendSuccess(() -> Component.translatable(key), false);
		}
		return Command.SINGLE_SUCCESS;
	}

	/** Snaps to the surface and makes the spawned mob an adult. */
	private static <T extends AgeableMob> @Nullable T spawn(ServerLevel level, EntityType<T> type, Vec3 at) {
		// The Y of the target point is dropped; each mob lands on the topmost motion-blocking
		// block, ignoring leaves, so offsets on slopes or under trees still end on the surface.
		BlockPos ground = level.getHeightmapPos(
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.containing(at));
		// May return null when spawning fails, so every caller checks for null before adjusting
		// the mob.
		T mob = type.spawn(level, ground, EntitySpawnReason.COMMAND);
		if (mob != null) {
			mob.setAge(0);
		}
		return mob;
	}

	private BeastShowcaseCommand() {}
}
