/*
 * Registers a gamemaster-only command tree under "primitivecraft depthslife" whose subcommands
 * inspect and tune creature life in the Ancestral Depths layer. Each subcommand calls a private
 * handler that either reads static state held in DepthsSightFeature, DepthsNaturalTrim and
 * DepthsLifeStats, or scans the level around the executing player. Every output line goes through
 * say, so it reaches both chat feedback and the server log. The audit handler calls
 * findDepthsBiome, spawnTable, mobCounts, attempts and floors in that order, and the biome found
 * first feeds both the table and the rule checks. The landmark, look and spot handlers each end by
 * teleporting the player to a computed eye position facing a target.
 */
package com.weltatix.primitivecraft.entity.r12u.depths;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.plant.RootedPlant;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.Weighted;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class DepthsLifeCommand {

	/**
	 * Half-width of the square that floors scans: 32 gives 65 by 65 columns around the player.
	 */
	private static final int SCAN = 32;

	/**
	 * Optional arguments fall back to fixed defaults: landmark uses "any", view uses "here" and
	 * spot uses 0. The parser itself bounds the natural share to 0..1 and spot's n to 0..8, so the
	 * handlers receive only values in those ranges.
	 */
	public static void register(RegisterCommandsEvent event) {
		event.getDispatcher()
				.register(Commands.literal("primitivecraft")
						.requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
						.then(Commands.literal("depthslife")
								.then(Commands.literal("stats")
										.executes(ctx -> stats(ctx.getSource())))
								.then(Commands.literal("reset")
										.executes(ctx -> reset(ctx.getSource())))
								.then(Commands.literal("audit")
										.executes(ctx -> audit(ctx.getSource())))
								.then(Commands.literal("landmark")
										.executes(ctx -> landmark(ctx.getSource(), "any"))
										.then(Commands.argument("kind", StringArgumentType.word())
												.executes(ctx -> landmark(ctx.getSource(), StringArgumentType.getString(ctx, "kind")))))
								.then(Commands.literal("view")
										.executes(ctx -> view(ctx.getSource(), "here"))
										.then(Commands.argument("label", StringArgumentType.word())
												.executes(ctx -> view(ctx.getSource(), StringArgumentType.getString(ctx, "label")))))
								.then(Commands.literal("natural")
										.then(Commands.argument("share", DoubleArgumentType.doubleArg(0.0D, 1.0D))
												.executes(ctx -> natural(ctx.getSource(), DoubleArgumentType.getDouble(ctx, "share")))))
								.then(Commands.literal("look")
										.then(Commands.argument("kind", StringArgumentType.word())
												.executes(ctx -> look(ctx.getSource(), StringArgumentType.getString(ctx, "kind")))))
								.then(Commands.literal("spot")
										.executes(ctx -> spot(ctx.getSource(), 0))
										.then(Commands.argument("n", IntegerArgumentType.integer(0, 8))
												.executes(ctx -> spot(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "n")))))));
	}

	// Frames the nearest loaded landmark placed this run from an eye spot whose ray cast to it is
	// clear or ends close to it; if none is loaded, reports the placed counts instead.
	private static int landmark(CommandSourceStack source, String kind) throws CommandSyntaxException {
		// Throws for a non-player source, which fails the command before any scan is done.
		ServerPlayer player = source.getPlayerOrException();
		ServerLevel level = source.getLevel();
		// A TreeMap snapshot of how many positions each kind has placed, printed in key order
		// whatever kind was asked for.
		java.util.Map<String, Integer> counts = new java.util.TreeMap<>();
		DepthsSightFeature.PLACED.forEach((k, q) -> counts.put(k, q.size()));
		BlockPos best = null;
		String bestKind = null;
		double bestD = Double.MAX_VALUE;
		for (var e : DepthsSightFeature.PLACED.entrySet()) {
			// With "any", only keys listed in LANDMARKS count; any other word must equal a key
			// exactly, so an unknown kind matches nothing and leads to the "no ... loaded" reply.
			boolean wanted = kind.equals("any") ? DepthsSightFeature.LANDMARKS.contains(e.getKey()) : e.getKey().equals(kind);
			if (!wanted) {
				continue;
			}
			for (BlockPos p : e.getValue()) {
				double d = p.distSqr(player.blockPosition());
				// Unloaded positions are skipped, so the chosen target always sits in a loaded
				// chunk.
				if (d < bestD && level.isLoaded(p)) {
					bestD = d;
					best = p;
					bestKind = e.getKey();
				}
			}
		}
		if (best == null) {
			say(source, "landmark: no " + kind + " loaded near " + player.blockPosition().toShortString()
					+ " (placed this run: " + counts + ")");
			return 0;
		}
		// The aim point is 3 blocks above the centre of the landmark block.
		net.minecraft.world.phys.Vec3 aim = net.minecraft.world.phys.Vec3.atCenterOf(best).add(0, 3, 0);
		net.minecraft.world.phys.Vec3 eye = null;
		// The loops try radii 16 down to 6 in steps of 2, then 24 angles 15 degrees apart, then
		// heights 4, 2 and 0 above the aim. The first accepted candidate ends all three loops, so
		// far and high spots win, out of at most 432 tries.
		for (int r = 16; r >= 6 && eye == null; r -= 2) {
			for (int i = 0; i < 24 && eye == null; i++) {
				for (int dy = 4; dy >= 0 && eye == null; dy -= 2) {
					double a = i * Math.PI * 2.0D / 24.0D;
					net.minecraft.world.phys.Vec3 c = aim.add(Math.cos(a) * r, dy, Math.sin(a) * r);
					BlockPos at = BlockPos.containing(c);
					// Both the candidate block and the one below must be air, leaving room for the
					// player's body once the feet are placed an eye height lower.
					if (!level.getBlockState(at).isAir() || !level.getBlockState(at.below()).isAir()) {
						continue;
					}
					net.minecraft.world.phys.HitResult hit = level.clip(new net.minecraft.world.level.ClipContext(
							c, aim, net.minecraft.world.level.ClipContext.Block.COLLIDER,
							net.minecraft.world.level.ClipContext.Fluid.NONE, net.minecraft.world.phys.shapes.CollisionContext.empty()));
					// A ray that stops within 3 blocks of the aim still counts, because it may be
					// hitting the landmark itself.
					if (hit.getType() == net.minecraft.world.phys.HitResult.Type.MISS || hit.getLocation().distanceTo(aim) < 3.0D) {
						eye = c;
					}
				}
			}
		}
		if (eye == null) {
			// If every candidate fails, this fallback 4 blocks above the aim is used without any
			// air or ray check.
			eye = aim.add(0, 4, 0);
		}
		net.minecraft.world.phys.Vec3 d = aim.subtract(eye);
		// atan2(dz, dx) in degrees minus 90 gives yaw, where 0 faces +z. For d = (0, 0, 1):
		// atan2(1, 0) = 90, so yaw = 0. Pitch is negated so looking down is positive; for d = (0,
		// -1, 1), atan2(-1, 1) = -45, so pitch = 45.
		float yaw = (float) (Mth.atan2(d.z, d.x) * (180.0D / Math.PI)) - 90.0F;
		float pitch = (float) -(Mth.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)) * (180.0D / Math.PI));
		// The eye height is subtracted so the player's eyes, not feet, land on the chosen point;
		// the empty set makes all coordinates absolute.
		player.teleportTo(level, eye.x, eye.y - player.getEyeHeight(), eye.z, Set.of(), yaw, pitch, true);
		final BlockPos at = best;
		say(source, String.format(java.util.Locale.ROOT,
				"landmark %s at %s, %.0f blocks off (placed this run: %s)", bestKind, at.toShortString(),
				Math.sqrt(bestD), counts));
		// Returns 1 when a landmark was framed and 0 when none was loaded.
		return 1;
	}

	// Reports the player's view of the Ancestral Depths through DepthsView, one line at a time.
	private static int view(CommandSourceStack source, String label) throws CommandSyntaxException {
		DepthsView.report(source.getLevel(), source.getPlayerOrException(), label, line -> say(source, line));
		return 1;
	}

	// Sets the share of natural spawn asks kept inside the Ancestral Depths and zeroes the keep/drop tally.
	private static int natural(CommandSourceStack source, double share) {
		// KEPT and DROPPED are zeroed together with the new override, so later stats tallies
		// reflect only the new share.
		DepthsNaturalTrim.override = share;
		DepthsNaturalTrim.KEPT.set(0L);
		DepthsNaturalTrim.DROPPED.set(0L);
		say(source, String.format(java.util.Locale.ROOT, "natural spawn share in the Ancestral Depths now %.2f", share));
		return 1;
	}

	// Survey instrument: teleports the player to view the nearest living creature of a kind in the Depths
	// ("any" means any creature but a rooted plant), from a ray-cast-verified spot so the subject is visible.
	private static int look(CommandSourceStack source, String kind) throws CommandSyntaxException {
		ServerPlayer player = source.getPlayerOrException();
		ServerLevel level = source.getLevel();
		net.minecraft.world.entity.Mob best = null;
		double bestD = Double.MAX_VALUE;
		// The box is the player's bounding box grown by 96 on every side, a cube, so mobs near its
		// corners can be farther than 96 blocks away.
		for (net.minecraft.world.entity.Mob mob : level.getEntitiesOfClass(net.minecraft.world.entity.Mob.class,
				player.getBoundingBox().inflate(96), LivingEntity::isAlive)) {
			// Only the path of the registry key is compared, without its namespace.
			String id = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).getPath();
			// With "any", every living mob except a RootedPlant qualifies; otherwise the type path
			// must equal kind.
			if (!(kind.equals("any") ? !(mob instanceof RootedPlant) : id.equals(kind))) {
				continue;
			}
			if (!com.weltatix.primitivecraft.entity.r12u.depths.DepthsLife.inDepths(level, mob.blockPosition())) {
				continue;
			}
			double d = mob.distanceToSqr(player);
			if (d < bestD) {
				bestD = d;
				best = mob;
			}
		}
		if (best == null) {
			say(source, "look: no " + kind + " in the Ancestral Depths within 96 blocks");
			return 0;
		}
		// The aim point is at half the mob's bounding-box height.
		net.minecraft.world.phys.Vec3 aim = best.position().add(0, best.getBbHeight() * 0.5D, 0);
		net.minecraft.world.phys.Vec3 eye = null;
		// Radii run from 6 up to 9, nearest first, at heights 1.5, 0.5 and -0.5 relative to the
		// aim, so the closest clear view wins.
		for (int r = 6; r <= 9 && eye == null; r++) {
			for (int i = 0; i < 24 && eye == null; i++) {
				for (int dy = 1; dy >= -1 && eye == null; dy--) {
					double a = i * Math.PI * 2.0D / 24.0D;
					net.minecraft.world.phys.Vec3 c = aim.add(Math.cos(a) * r, dy + 0.5D, Math.sin(a) * r);
					BlockPos at = BlockPos.containing(c);
					if (!level.getBlockState(at).isAir() || !level.getBlockState(at.below()).isAir()) {
						continue;
					}
					net.minecraft.world.phys.HitResult hit = level.clip(new net.minecraft.world.level.ClipContext(
							c, aim, net.minecraft.world.level.ClipContext.Block.COLLIDER,
							net.minecraft.world.level.ClipContext.Fluid.NONE, net.minecraft.world.phys.shapes.CollisionContext.empty()));
					// The tolerance is tighter here than for landmarks: the ray must end within
					// 1.2 blocks of the aim.
					if (hit.getType() == net.minecraft.world.phys.HitResult.Type.MISS || hit.getLocation().distanceTo(aim) < 1.2D) {
						eye = c;
					}
				}
			}
		}
		if (eye == null) {
			// Fallback 2 blocks above the aim point, used without any check.
			eye = aim.add(0, 2, 0);
		}
		net.minecraft.world.phys.Vec3 d = aim.subtract(eye);
		float yaw = (float) (Mth.atan2(d.z, d.x) * (180.0D / Math.PI)) - 90.0F;
		float pitch = (float) -(Mth.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)) * (180.0D / Math.PI));
		player.teleportTo(level, eye.x, eye.y - player.getEyeHeight(), eye.z, Set.of(), yaw, pitch, true);
		final var m = best;
		say(source, String.format(java.util.Locale.ROOT, "look %s at %s (%.0f blocks off, persistent %s)",
				kind, m.blockPosition().toShortString(), Math.sqrt(bestD), m.isPersistenceRequired()));
		return 1;
	}

	// Logs the survey line to the server log as well as sending it as command feedback.
	private static void say(CommandSourceStack source, String line) {
		// The "depthslife" prefix lets survey lines be found in the server log.
		PrimitiveCraft.LOGGER.info("depthslife {}", line);
		source.sendSuccess(() -> Component.literal(line), false);
	}

	private static int reset(CommandSourceStack source) {
		// The current game time becomes the new baseline that stats measures "since reset" from.
		DepthsLifeStats.reset(source.getLevel().getGameTime());
		say(source, "stats reset");
		return 1;
	}

	private static int stats(CommandSourceStack source) {
		double minutes = DepthsLifeStats.secondsInDepths / 60.0D;
		// Game ticks divided by 1200 (20 ticks a second times 60) give minutes; 24000 ticks reads
		// as 20.0 min.
		double since = (source.getLevel().getGameTime() - DepthsLifeStats.since) / 1200.0D;
		int met = DepthsLifeStats.MET.size();
		// Both the per-minute rate and the tick average are guarded against dividing by zero. The
		// 16 passed in is only printed as the meeting radius.
		say(source, String.format(java.util.Locale.ROOT,
				"stats: %.1f min since reset, %.1f min in the Ancestral Depths; %d creatures met within %d blocks (%.1f a minute in the layer); tick %.1f ms average, %.1f ms worst",
				since, minutes, met, 16, minutes > 0 ? met / minutes : 0.0D,
				DepthsLifeStats.tickSamples == 0 ? 0.0D : DepthsLifeStats.tickMsSum / DepthsLifeStats.tickSamples,
				DepthsLifeStats.tickMsMax));
		say(source, "stats met by kind: " + DepthsLifeStats.MET_BY_TYPE);
		say(source, String.format(java.util.Locale.ROOT,
				"stats natural spawn asks in the layer: %d kept, %d dropped (share %.2f)",
				DepthsNaturalTrim.KEPT.get(), DepthsNaturalTrim.DROPPED.get(), DepthsNaturalTrim.share()));
		// SPAWNS is nested by layer and then by reason; each inner map is copied into a TreeMap so
		// the types print sorted.
		DepthsLifeStats.SPAWNS.forEach((layer, byReason) ->
				byReason.forEach((reason, types) -> say(source, "stats spawns in " + layer + " (" + reason + "): "
						+ new java.util.TreeMap<>(types))));
		// The command result is the number of creatures met, not just 1.
		return met;
	}

	private static int audit(CommandSourceStack source) throws CommandSyntaxException {
		ServerPlayer player = source.getPlayerOrException();
		ServerLevel level = source.getLevel();
		BlockPos at = player.blockPosition();
		// Prints "?" when the biome holder has no registry key.
		say(source, "audit at " + at.toShortString() + " in " + DepthsLife.layer(level, at) + " (" + level.getBiome(at).unwrapKey()
				.map(k -> k.identifier().toString()).orElse("?") + ")");
		// The result is null when no Ancestral Depths biome lies in the player's column. In that
		// case the spawn table and the per-entry rule checks are skipped, but mob counts, attempts
		// and floor stats still run.
		Holder<Biome> depthsBiome = findDepthsBiome(level, at);
		if (depthsBiome != null) {
			spawnTable(source, depthsBiome);
		}
		mobCounts(source, level, player);
		attempts(source, level, player);
		floors(source, level, at, depthsBiome);
		return 1;
	}

	private static Holder<Biome> findDepthsBiome(ServerLevel level, BlockPos at) {
		// The column is probed from the bottom in 4-block steps, matching the 4-block cells biomes
		// are stored in, and the first Depths hit is returned.
		for (int y = level.getMinY() + 1; y < level.getMaxY(); y += 4) {
			Holder<Biome> b = level.getBiome(at.atY(y));
			if (b.is(DepthsLife.ANCESTRAL_DEPTHS)) {
				return b;
			}
		}
		return null;
	}

	// The biome's spawn table per category with weights, shares and group counts.
	private static void spawnTable(CommandSourceStack source, Holder<Biome> biome) {
		MobSpawnSettings settings = biome.value().getMobSettings();
		for (MobCategory category : MobCategory.values()) {
			// MISC is skipped in every category loop of this command.
			if (category == MobCategory.MISC) {
				continue;
			}
			List<Weighted<MobSpawnSettings.SpawnerData>> list = settings.getMobs(category).unwrap();
			if (list.isEmpty()) {
				continue;
			}
			// Each entry's share is its weight over this total; for example, weights 30 and 10
			// print as 75% and 25%.
			int total = list.stream().mapToInt(Weighted::weight).sum();
			String entries = list.stream().map(w -> String.format(java.util.Locale.ROOT, "%s %d (%.0f%%, %d-%d)%s",
					net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(w.value().type()).getPath(),
					w.weight(), 100.0D * w.weight() / total, w.value().minCount(), w.value().maxCount(),
							w.value().type().getCategory() != category
							? " [own category " + w.value().type().getCategory().getName() + "]" : ""))
					.collect(java.util.stream.Collectors.joining(", "));
			say(source, "audit table " + category.getName() + " (cap " + category.getMaxInstancesPerChunk() + "): " + entries);
		}
	}

	// Counts the despawnable mobs per category and layer against each category's cap, plus the
	// persistent ones and those alive in the Depths, for mobs whose chunk centre lies within 128
	// blocks of the player.
	private static void mobCounts(CommandSourceStack source, ServerLevel level, ServerPlayer player) {
		java.util.Map<MobCategory, java.util.Map<String, Integer>> counted = new java.util.LinkedHashMap<>();
		java.util.Map<String, Integer> persistent = new java.util.TreeMap<>();
		java.util.Map<String, Integer> byKindInDepths = new java.util.TreeMap<>();
		java.util.Map<String, Integer> topCounted = new java.util.HashMap<>();
		// Compared against squared distance so no square root is needed.
		int radiusSqr = 128 * 128;
		for (Entity e : level.getAllEntities()) {
			if (!(e instanceof Mob mob) || !mob.isAlive()) {
				continue;
			}
			// Distance is taken from the middle of the mob's chunk, not from the mob itself, so a
			// chunk is counted whole or not at all.
			double dx = e.chunkPosition().getMiddleBlockX() + 0.5D - player.getX();
			double dz = e.chunkPosition().getMiddleBlockZ() + 0.5D - player.getZ();
			if (dx * dx + dz * dz > radiusSqr) {
				continue;
			}
			String type = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString();
			String layer = DepthsLife.layer(level, e.blockPosition());
			// The Depths tally is taken before the persistence check, so persistent mobs in the
			// layer are still listed there.
			if (layer.equals("ancestral_depths")) {
				byKindInDepths.merge(type, 1, Integer::sum);
			}
			// Persistent mobs are tallied separately and leave the loop, so they never reach the
			// cap counts.
			if (mob.isPersistenceRequired() || mob.requiresCustomPersistence()) {
				persistent.merge(type, 1, Integer::sum);
				continue;
			}
			MobCategory category = e.getType().getCategory();
			if (category == MobCategory.MISC) {
				continue;
			}
			// The LinkedHashMap keeps categories in first-seen order, while layers inside each
			// category are sorted.
			counted.computeIfAbsent(category, c -> new java.util.TreeMap<>()).merge(layer, 1, Integer::sum);
			topCounted.merge(category.getName() + ":" + type, 1, Integer::sum);
		}
		counted.forEach((category, layers) -> say(source, "audit cap " + category.getName() + ": "
				+ layers.values().stream().mapToInt(Integer::intValue).sum() + " of "
				+ category.getMaxInstancesPerChunk() + " counted, by layer " + layers));
		say(source, "audit counted, top kinds: " + topCounted.entrySet().stream()
				.sorted(java.util.Map.Entry.<String, Integer>comparingByValue().reversed()).limit(14)
				.map(en -> en.getKey() + " " + en.getValue()).collect(java.util.stream.Collectors.joining(", ")));
		say(source, "audit persistent (not counted, never despawn): " + persistent);
		say(source, "audit alive in the Ancestral Depths within 128 blocks: " + byKindInDepths);
	}

	// Samples spawn-style rolls over the surrounding 17 by 17 chunks: a random column, skipped if not
	// loaded, and a random height up to its surface; each cell is classed as rock, lava, or water or
	// open by layer.
	private static void attempts(CommandSourceStack source, ServerLevel level, ServerPlayer player) {
		// A fixed seed makes repeated audits at the same place roll the same columns and heights.
		RandomSource random = RandomSource.create(12L);
		java.util.Map<String, Integer> where = new java.util.TreeMap<>();
		int samples = 0;
		int cx = player.chunkPosition().x();
		int cz = player.chunkPosition().z();
		for (int i = 0; i < 6000; i++) {
			// Picks a chunk offset of -8..8 and then a block within it. With cx = 2 and a first
			// roll of 0, the chunk is -6 and x lies in -96..-81.
			int x = (cx + random.nextInt(17) - 8) * 16 + random.nextInt(16);
			int z = (cz + random.nextInt(17) - 8) * 16 + random.nextInt(16);
			BlockPos column = new BlockPos(x, 0, z);
			if (!level.isLoaded(column)) {
				continue;
			}
			// Heights are drawn inclusively from the world bottom up to one above the surface
			// block.
			int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) + 1;
			int y = Mth.randomBetweenInclusive(random, level.getMinY(), top);
			BlockPos p = new BlockPos(x, y, z);
			BlockState state = level.getBlockState(p);
			String kind;
			// Blocks that conduct redstone are classed as rock; lava is reported without a layer.
			if (state.isRedstoneConductor(level, p)) {
				kind = "rock";
			} else if (state.getFluidState().is(FluidTags.LAVA)) {
				kind = "lava";
			} else if (state.getFluidState().is(FluidTags.WATER)) {
				kind = "water:" + DepthsLife.layer(level, p);
			} else {
				kind = "open:" + DepthsLife.layer(level, p);
			}
			where.merge(kind, 1, Integer::sum);
			// Only rolls in loaded columns are counted, and Math.max guards the percentage when
			// none were loaded.
			samples++;
		}
		final int n = samples;
		say(source, "audit spawn attempts (" + n + " sampled): " + where.entrySet().stream()
				.sorted(java.util.Map.Entry.<String, Integer>comparingByValue().reversed())
				.map(en -> String.format(java.util.Locale.ROOT, "%s %.1f%%", en.getKey(), 100.0D * en.getValue() / Math.max(1, n)))
				.collect(java.util.stream.Collectors.joining(", ")));
	}

	// Where the open Depths cells are: how many have a solid floor, the block light and ground of
	// sampled floors, and how many sampled cells each entry of the biome's spawn table fits and
	// passes. Water kinds are tested on sampled water sources instead of floors.
	private static void floors(CommandSourceStack source, ServerLevel level, BlockPos at, Holder<Biome> depthsBiome) {
		List<BlockPos> floors = new ArrayList<>();
		List<BlockPos> water = new ArrayList<>();
		int air = 0;
		int lava = 0;
		int[] light = new int[3];
		java.util.Map<String, Integer> ground = new java.util.HashMap<>();
		// Seeded random source handed to each spawn-rule check, so results repeat between runs.
		RandomSource random = RandomSource.create(7L);
		for (int dx = -SCAN; dx <= SCAN; dx++) {
			for (int dz = -SCAN; dz <= SCAN; dz++) {
				// Each column is scanned from just above the bottom up to 40 blocks above the
				// player, capped at the build height.
				for (int y = level.getMinY() + 1; y < Math.min(level.getMaxY(), at.getY() + 40); y++) {
					BlockPos p = new BlockPos(at.getX() + dx, y, at.getZ() + dz);
					if (!level.isLoaded(p)) {
						// An unloaded position ends the whole column, since every y in it shares
						// the same chunk.
						break;
					}
					BlockState s = level.getBlockState(p);
					// Solid blocks without fluid are skipped; waterlogged blocks carry fluid and
					// go on to the fluid checks.
					if (!s.isAir() && s.getFluidState().isEmpty()) {
						continue;
					}
					if (!DepthsLife.inDepths(level, p)) {
						continue;
					}
					if (s.getFluidState().is(FluidTags.LAVA)) {
						lava++;
					} else if (s.getFluidState().is(FluidTags.WATER)) {
						// Water sources are capped at 4000 and floors at 20000, so the counts
						// printed below can be capped values.
						if (s.getFluidState().isSource() && water.size() < 4000) {
							water.add(p);
						}
					} else {
						air++;
						BlockPos below = p.below();
						BlockState b = level.getBlockState(below);
						// A floor cell has a sturdy top face beneath it and air both in it and
						// above it, giving two blocks of headroom.
						if (b.isFaceSturdy(level, below, Direction.UP) && level.getBlockState(p.above()).isAir()) {
							if (floors.size() < 20000) {
								floors.add(p);
							}
						}
					}
				}
			}
		}
		say(source, String.format(java.util.Locale.ROOT,
				"audit layer cells within %d blocks: %d open, %d floor cells, %d water sources, %d lava",
				SCAN, air, floors.size(), water.size(), lava));
		if (floors.isEmpty()) {
			return;
		}
		// Fixed-seed shuffles pick repeatable samples of at most 600 floor cells and 300 water
		// sources.
		Collections.shuffle(floors, new java.util.Random(3L));
		List<BlockPos> sample = floors.subList(0, Math.min(600, floors.size()));
		Collections.shuffle(water, new java.util.Random(4L));
		List<BlockPos> wsample = water.subList(0, Math.min(300, water.size()));
		for (BlockPos p : sample) {
			int bl = level.getBrightness(LightLayer.BLOCK, p);
			// Block light is bucketed as 0, 1 to 7, and 8 or more; a level of 7 lands in the
			// middle bucket.
			light[bl == 0 ? 0 : bl <= 7 ? 1 : 2]++;
			ground.merge(BuiltInRegistries.BLOCK.getKey(level.getBlockState(p.below()).getBlock()).getPath(), 1, Integer::sum);
		}
		say(source, String.format(java.util.Locale.ROOT,
				"audit floor light (%d sampled): block light 0 %.0f%%, 1-7 %.0f%%, 8+ %.0f%%",
				sample.size(), 100.0D * light[0] / sample.size(),
				100.0D * light[1] / sample.size(), 100.0D * light[2] / sample.size()));
		say(source, "audit floor ground: " + ground.entrySet().stream()
				.sorted(java.util.Map.Entry.<String, Integer>comparingByValue().reversed()).limit(12)
				.map(en -> en.getKey() + " " + en.getValue()).collect(java.util.stream.Collectors.joining(", ")));
		// Without a Depths biome there is no spawn table, so only the light and ground lines are
		// printed.
		if (depthsBiome == null) {
			return;
		}
		MobSpawnSettings settings = depthsBiome.value().getMobSettings();
		for (MobCategory category : MobCategory.values()) {
			if (category == MobCategory.MISC) {
				continue;
			}
			for (Weighted<MobSpawnSettings.SpawnerData> w : settings.getMobs(category).unwrap()) {
				EntityType<?> type = w.value().type();
				// Types placed in water are tested on the water sample; all other types are tested
				// on the floor sample.
				boolean inWater = SpawnPlacements.getPlacementType(type) == SpawnPlacementTypes.IN_WATER;
				List<BlockPos> cells = inWater ? wsample : sample;
				int ok = 0;
				int placed = 0;
				java.util.Map<String, Integer> failGround = new java.util.HashMap<>();
				for (BlockPos p : cells) {
					// Placement needs both the type's placement check and no collision for its
					// spawn box centred in the cell.
					boolean place = SpawnPlacements.isSpawnPositionOk(type, level, p)
							&& level.noCollision(type.getSpawnAABB(p.getX() + 0.5D, p.getY(), p.getZ() + 0.5D));
					// The spawn rule is evaluated only when placement passed. failGround therefore
					// counts cells that failed either step.
					boolean rules = place && rules(type, level, p, random);
					placed += place ? 1 : 0;
					ok += rules ? 1 : 0;
					if (!rules) {
						failGround.merge(BuiltInRegistries.BLOCK.getKey(level.getBlockState(p.below()).getBlock()).getPath(), 1, Integer::sum);
					}
				}
				int total = cells.size();
				say(source, String.format(java.util.Locale.ROOT,
						"audit rule %s %s: %d of %d %s cells fit its placement, %d pass its spawn rule (%.0f%%); fails most on %s",
						category.getName(), BuiltInRegistries.ENTITY_TYPE.getKey(type).getPath(),
						placed, total, inWater ? "water" : "floor", ok, total == 0 ? 0.0D : 100.0D * ok / total,
						failGround.entrySet().stream().sorted(java.util.Map.Entry.<String, Integer>comparingByValue().reversed()).limit(3)
								.map(en -> en.getKey() + " " + en.getValue()).collect(java.util.stream.Collectors.joining(", "))));
			}
		}
	}

	/**
	 * The type parameter T binds the wildcard type so checkSpawnRules can be called with the
	 * NATURAL spawn reason.
	 */
	private static <T extends Entity> boolean rules(EntityType<T> type, ServerLevel level, BlockPos p,
			RandomSource random) {
		return SpawnPlacements.checkSpawnRules(type, level, EntitySpawnReason.NATURAL, p, random);
	}

	/**
	 * A chamber floor cell paired with its openness score from chambers.
	 */
	private record Spot(BlockPos pos, int score) {
	}

	// Teleports the player to the nth most open Depths chamber near them (chambers at least 24 blocks
	// apart, most open first), facing the direction with the longest clear line.
	private static int spot(CommandSourceStack source, int n) throws CommandSyntaxException {
		ServerPlayer player = source.getPlayerOrException();
		ServerLevel level = source.getLevel();
		// Columns are searched within 64 blocks of the player on each horizontal axis.
		List<Spot> spots = chambers(level, player.blockPosition(), 64);
		List<Spot> picked = new ArrayList<>();
		for (Spot s : spots) {
			// Spots arrive sorted most open first, so this greedy pass keeps a spot only when
			// every spot already kept is at least 24 blocks away (squared distance 576 or more).
			if (picked.stream().noneMatch(o -> o.pos().distSqr(s.pos()) < 24 * 24)) {
				picked.add(s);
			}
		}
		if (picked.isEmpty()) {
			say(source, "spot: no Ancestral Depths chamber near " + player.blockPosition().toShortString());
			return 0;
		}
		// An n past the end is clamped to the last chamber; the message prints the clamped index.
		Spot s = picked.get(Math.min(n, picked.size() - 1));
		// The eye point is 1.62 blocks above the centre of the floor cell.
		net.minecraft.world.phys.Vec3 eye = net.minecraft.world.phys.Vec3.atBottomCenterOf(s.pos())
				.add(0, 1.62D, 0);
		float bestYaw = 0.0F;
		double far = -1.0D;
		// Casts 24 rays 15 degrees apart, tilted 5 degrees down and 40 blocks long. The longest
		// clear distance picks the facing; a ray that hits nothing measures the full 40.
		for (int i = 0; i < 24; i++) {
			float yaw = i * 15.0F;
			net.minecraft.world.phys.Vec3 to = eye.add(net.minecraft.world.phys.Vec3
					.directionFromRotation(5.0F, yaw).scale(40.0D));
			net.minecraft.world.phys.HitResult hit = level.clip(new net.minecraft.world.level.ClipContext(
					eye, to, net.minecraft.world.level.ClipContext.Block.COLLIDER,
					net.minecraft.world.level.ClipContext.Fluid.NONE, CollisionContext.empty()));
			double d = hit.getLocation().distanceTo(eye);
			if (d > far) {
				far = d;
				bestYaw = yaw;
			}
		}
		// The feet are placed on the floor cell's y, and the pitch of 5 matches the rays.
		player.teleportTo(level, eye.x, s.pos().getY(), eye.z, Set.of(), bestYaw, 5.0F, true);
		say(source, String.format(java.util.Locale.ROOT,
				"spot %d of %d at %s (openness %d, clear line %.0f blocks, yaw %.0f)",
				Math.min(n, picked.size() - 1), picked.size(), s.pos().toShortString(), s.score(), far, bestYaw));
		return 1;
	}

	// For each column of the 4-block grid around `from`, the Depths floor cell with the most open air
	// around it; columns stop at Den Warrens or open sky. Most open first.
	static List<Spot> chambers(ServerLevel level, BlockPos from, int reach) {
		List<Spot> out = new ArrayList<>();
		// Walks a grid with a 4-block step; a reach of 64 gives 33 by 33 = 1089 columns.
		for (int dx = -reach; dx <= reach; dx += 4) {
			for (int dz = -reach; dz <= reach; dz += 4) {
				int bestY = Integer.MIN_VALUE;
				int bestScore = 0;
				for (int y = level.getMinY() + 2; y < level.getMaxY() - 10; y++) {
					BlockPos p = new BlockPos(from.getX() + dx, y, from.getZ() + dz);
					if (!level.isLoaded(p)) {
						break;
					}
					// A candidate cell needs air in it, air above it and a sturdy top face beneath
					// it.
					if (!level.getBlockState(p).isAir() || !level.getBlockState(p.above()).isAir()
							|| !level.getBlockState(p.below()).isFaceSturdy(level, p.below(), Direction.UP)) {
						continue;
					}
					if (!DepthsLife.inDepths(level, p)) {
						// Below the Depths, non-Depths floors are skipped, but the column scan
						// stops at the first Den Warrens or sky-lit floor.
						if (level.getBiome(p).is(DepthsLife.DEN_WARRENS) || level.canSeeSky(p)) {
							break;
						}
						continue;
					}
					int score = 0;
					// Openness counts air among 9 by 5 by 9 = 405 points spaced 2 blocks apart,
					// reaching 8 blocks out and up to 8 above.
					for (int ox = -8; ox <= 8; ox += 2) {
						for (int oy = 0; oy <= 8; oy += 2) {
							for (int oz = -8; oz <= 8; oz += 2) {
								score += level.getBlockState(p.offset(ox, oy, oz)).isAir() ? 1 : 0;
							}
						}
					}
					// The strict comparison keeps the lowest cell on ties, and a cell scoring 0 is
					// never chosen.
					if (score > bestScore) {
						bestScore = score;
						bestY = y;
					}
				}
				if (bestY != Integer.MIN_VALUE) {
					out.add(new Spot(new BlockPos(from.getX() + dx, bestY, from.getZ() + dz), bestScore));
				}
			}
		}
		// Sorts by score, highest first.
		out.sort(Comparator.comparingInt(Spot::score).reversed());
		return out;
	}

	/**
	 * Private constructor; the class holds static members only.
	 */
	private DepthsLifeCommand() {
	}
}
