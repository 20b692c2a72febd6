/*
 * Registers gamemaster-only commands under /primitivecraft for trying out the Ice Age world.
 * "showcase world" hands out starter items and lists each biome in ModWorld.BIOMES with its
 * distance and a clickable link, "showcase world <biome>" teleports the player into that biome,
 * and "worldmap" writes a biome PNG around the command source. The list and visit paths both stop
 * unless the level's biome source is an IceAgeBiomeSource, and both find their targets through
 * nearest; visit also probes single points with biomeAt. The map path hands the generator, random
 * state and sea level to WorldMapRenderer and reports either its result or the I/O error.
 */
package com.weltatix.primitivecraft.command;

import com.weltatix.primitivecraft.registry.ModWorld;
import com.weltatix.primitivecraft.world.IceAgeBiomeSource;
import com.weltatix.primitivecraft.world.WorldMapRenderer;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jspecify.annotations.Nullable;

public final class WorldShowcaseCommand {

	/** How far out to look for a requested biome, in blocks. */
	public static final int SEARCH_RADIUS = 4000;

	public static void register(RegisterCommandsEvent event) {
		// The bare "world" literal runs the listing; each biome then gets its own sub-literal,
		// named after its identifier path, which routes to visit.
		var world = Commands.literal("world").executes(ctx -> list(ctx.getSource()));
		for (var biome : ModWorld.BIOMES) {
			world.then(Commands.literal(biome.identifier().getPath()).executes(ctx -> visit(ctx.getSource(), biome)));
		}

		// The worldmap radius defaults to 2048 and the step to 16; Brigadier rejects a radius
		// outside 256 to 16384 or a step outside 4 to 128 before map runs.
		event.getDispatcher().register(Commands.literal("primitivecraft").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
				.then(Commands.literal("showcase").then(world))
				.then(Commands.literal("worldmap")
						.executes(ctx -> map(ctx.getSource(), 2048, 16))
						.then(Commands.argument("radius", IntegerArgumentType.integer(256, 16384))
								.executes(ctx -> map(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "radius"), 16))
								.then(Commands.argument("step", IntegerArgumentType.integer(4, 128))
										.executes(ctx -> map(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "radius"), IntegerArgumentType.getInteger(ctx, "step"))))))
		);
	}

	private static boolean isIceAge(ServerLevel level) {
		// Tests the generator's biome source type rather than the dimension, so any level
		// generated through an IceAgeBiomeSource passes.
		return level.getChunkSource().getGenerator().getBiomeSource() instanceof IceAgeBiomeSource;
	}

	/**
	 * Gives a panning tray, Maneater sprouts, mutton and flint, then lists the nearest spot of each Ice Age biome
	 * with a clickable command that goes there.
	 */
	private static int list(CommandSourceStack source) throws CommandSyntaxException {
		ServerPlayer player = source.getPlayerOrException();
		ServerLevel level = source.getLevel();

		// The items are handed out before the Ice Age check, so the player still receives them
		// when that check fails and the command returns 0.
		for (var stack : new ItemStack[] { new ItemStack(ModWorld.PANNING_TRAY.get()), new ItemStack(ModWorld.MANEATER_SPROUT.get(), 8), new ItemStack(Items.MUTTON, 8), new ItemStack(Items.FLINT, 8) }) {
			player.getInventory().placeItemBackInInventory(stack);
		}

		if (!isIceAge(level)) {
			source.sendFailure(Component.translatable("primitivecraft.showcase.world.vanilla"));
			return 0;
		}
		source.sendSuccess(() -> Component.translatable("primitivecraft.showcase.world.header").withStyle(ChatFormatting.AQUA), false);

		BlockPos here = player.blockPosition();
		for (var biome : ModWorld.BIOMES) {
			BlockPos found = nearest(level, biome, here);
			var name = Component.translatable("biome." + biome.identifier().getNamespace() + "." + biome.identifier().getPath());
			if (found == null) {
				source.sendSuccess(() -> Component.translatable("primitivecraft.showcase.world.missing", name).withStyle(ChatFormatting.GRAY), false);
				continue;
			}
			// Counts horizontal distance only, because the player's X and Z are paired with the
			// found Y. From (0, 64, 0) to (300, 80, 400) this gives sqrt(300² + 400²) = 500.
			int distance = (int) Math.sqrt(found.distSqr(new BlockPos(here.getX(), found.getY(), here.getZ())));
			String command = "/primitivecraft showcase world " + biome.identifier().getPath();
			// Locale.ROOT keeps the coordinate digits unlocalized whatever the server's default
			// locale is.
			var line = Component.translatable("primitivecraft.showcase.world.line", name, distance, String.format(Locale.ROOT, "[%d, %d]", found.getX(), found.getZ()))
					.withStyle(s -> s.withColor(ChatFormatting.GREEN).withUnderlined(true)
							.withClickEvent(new ClickEvent.RunCommand(command))
							.withHoverEvent(new HoverEvent.ShowText(Component.literal(command))));
			source.sendSuccess(() -> line, false);
		}

		source.sendSuccess(() -> Component.translatable("primitivecraft.showcase.world.tip").withStyle(ChatFormatting.GOLD), false);
		return 1;
	}

	/**
	 * Carries the player to the nearest spot of a biome, stepping up to 96 blocks further in while the biome
	 * continues there, and lands on the surface.
	 */
	private static int visit(CommandSourceStack source, ResourceKey<Biome> biome) throws CommandSyntaxException {
		ServerPlayer player = source.getPlayerOrException();
		ServerLevel level = source.getLevel();
		if (!isIceAge(level)) {
			source.sendFailure(Component.translatable("primitivecraft.showcase.world.vanilla"));
			return 0;
		}

		BlockPos found = nearest(level, biome, player.blockPosition());
		var name = Component.translatable("biome." + biome.identifier().getNamespace() + "." + biome.identifier().getPath());
		if (found == null) {
			source.sendFailure(Component.translatable("primitivecraft.showcase.world.missing", name));
			return 0;
		}

		// Push on past the fringe, away from the player, as long as the biome continues.
		Vec3 dir = Vec3.atLowerCornerOf(found.subtract(player.blockPosition())).multiply(1, 0, 1).normalize();
		BlockPos best = found;
		// Probes 32, 64 and 96 blocks out without stopping at a miss, so best ends up as the
		// furthest probe still inside the biome. With dir (0.6, 0, 0.8), the 32-block probe is
		// offset (19, 0, 25) after truncation.
		for (int step = 32; step <= 96; step += 32) {
			BlockPos further = found.offset((int) (dir.x * step), 0, (int) (dir.z * step));
			if (biomeAt(level, further).is(biome)) {
				best = further;
			}
		}
		// The height comes from the generator's noise prediction rather than from placed blocks,
		// so it also works for chunks that have not generated yet.
		int y = level.getChunkSource().getGenerator().getBaseHeight(best.getX(), best.getZ(), Heightmap.Types.MOTION_BLOCKING, level, level.getChunkSource().randomState()) + 1;
		// Keeps the player's current yaw and sets the pitch to 10 degrees.
		player.teleportTo(level, best.getX() + 0.5, y, best.getZ() + 0.5, Set.of(), player.getYRot(), 10f, true);

		source.sendSuccess(() -> Component.translatable("primitivecraft.showcase.world.teleported", name).withStyle(ChatFormatting.AQUA), false);
		source.sendSuccess(() -> Component.translatable("primitivecraft.showcase.world." + biome.identifier().getPath()), false);
		return 1;
	}

	/** The biome this level generates at a position, sampled at the surface or at sea level, whichever is higher. */
	private static Holder<Biome> biomeAt(ServerLevel level, BlockPos pos) {
		BiomeSource source = level.getChunkSource().getGenerator().getBiomeSource();
		int top = level.getChunkSource().getGenerator().getBaseHeight(pos.getX(), pos.getZ(), Heightmap.Types.OCEAN_FLOOR_WG, level, level.getChunkSource().randomState());
		// Shifting right by 2 turns block coordinates into the 4-block cells that getNoiseBiome
		// expects. Subtraction binds before the shift, so with a surface of 50 and a sea level of
		// 63 the Y cell is (63 - 1) >> 2 = 15.
		return source.getNoiseBiome(pos.getX() >> 2, Math.max(top, level.getSeaLevel()) - 1 >> 2, pos.getZ() >> 2, level.getChunkSource().randomState().sampler());
	}

	/** Renders a PNG biome map around the command source and saves it under the server directory. */
	private static int map(CommandSourceStack source, int radius, int step) {
		ServerLevel level = source.getLevel();
		// Centres on the source's position rather than on a player, so the console and command
		// blocks can run it too.
		BlockPos at = BlockPos.containing(source.getPosition());
		var png = source.getServer().getServerDirectory()
				.resolve("primitivecraft").resolve("worldmaps")
				.resolve(String.format(Locale.ROOT, "worldmap_%d_%d_%d.png", level.getSeed(), at.getX(), at.getZ()));
		try {
			var result = WorldMapRenderer.render(
					level.getChunkSource().getGenerator().getBiomeSource(), level.getChunkSource().getGenerator(), level.getChunkSource().randomState(),
					level, level.getSeaLevel(), at.getX(), at.getZ(), radius, step, Math.max(32, step), png, "seed " + level.getSeed());
			String info = result.counts().size() + " biomes, " + result.samples() + " samples";
			source.sendSuccess(() -> Component.translatable("primitivecraft.worldmap.done",
					png.toAbsolutePath().toString(), info), false);
			return 1;
		} catch (IOException e) {
			source.sendFailure(Component.literal(e.toString()));
			return 0;
		}
	}

	/**
	 * Where this world generation puts a biome, searched horizontally from a position with the level's own sampler.
	 */
	public static @Nullable BlockPos nearest(ServerLevel level, ResourceKey<Biome> biome, BlockPos from) {
		BiomeSource source = level.getChunkSource().getGenerator().getBiomeSource();
		// Checks every 24 blocks out to the search radius.
		var hit = source.findBiomeHorizontal(from.getX(), 80, from.getZ(), SEARCH_RADIUS, 24, b -> b.is(biome), level.getRandom(), true, level.getChunkSource().randomState().sampler());
		// The hit pairs a position with the matched biome. Only the position is kept, and null
		// means nothing matched within the radius.
		return hit == null ? null : hit.getFirst();
	}

	private WorldShowcaseCommand() {
	}
}
