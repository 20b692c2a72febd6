/*
 * Times the server ticks of traps1 plants and serves three op-only commands. start arms profiling
 * and clears the totals. onTickPre records the start time and sleep state of each counted plant,
 * and onTickPost adds the elapsed nanoseconds to a per-type "asleep" or "awake" key. onTickPost
 * also counts down the cost command, then stops and reports. census counts loaded chunks and
 * plants around the player, spot teleports to a viewpoint, and report sends every result to the
 * log and to an appended file.
 */
package com.weltatix.primitivecraft.entity.r12u.traps1;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.jspecify.annotations.Nullable;

/**
 * Verification commands under {@code /primitivecraft traps1 …}, op-only:
 * <ul>
 * <li>{@code census <radius>} — how many traps1 plants sit within N chunks of you, how
 * many of those chunks carry the root hollows / glacier caves biome, and how many plants
 * are not on an open hall floor.</li>
 * <li>{@code spot <id>} — teleport to the nearest loaded plant of that type, placed where
 * it has a clear line of sight to it.</li>
 * <li>{@code cost <ticks>} — profile the traps1 plants' server ticks (via the tick events)
 * for the given number of player ticks and print per-species µs/tick.</li>
 * </ul>
 * <p>Every result also goes to an {@code info} log line and the tail of
 * {@code <server>/traps1_census.txt}.
 */
public final class Traps1Census {
	/**
	 * Gates the timing in both tick handlers; start sets it and stop clears it.
	 */
	private static boolean profiling;
	/**
	 * startedAt and startedAsleep hold one tick at a time, written in Pre and read in the matching
	 * Post, so they assume a counted plant's Pre is followed by its own Post.
	 */
	private static long startedAt;
	private static boolean startedAsleep;
	/**
	 * Identity-based, so membership is by reference; null means every plant counts.
	 */
	private static @Nullable Set<Entity> only;
	/**
	 * Maps "<type path> asleep|awake" to {ticks, nanoseconds}, kept in first-seen order for
	 * printing.
	 */
	private static final Map<String, long[]> COST = new LinkedHashMap<>();

	/** {@code null} profiles every traps1 plant loaded; a collection profiles those only. */
	public static void start(@Nullable Collection<? extends Entity> filter) {
		// Cleared first so totals from an earlier run never mix into this one.
		COST.clear();
		only = filter == null ? null : Collections.newSetFromMap(new IdentityHashMap<>());
		if (filter != null) {
			only.addAll(filter);
		}
		profiling = true;
	}

	/** Stops profiling and returns a copy of the per-key totals: ticks counted, nanoseconds spent. */
	public static Map<String, long[]> stop() {
		profiling = false;
		only = null;
		// Returns a copy, so a later start clearing COST leaves the returned map intact.
		return new LinkedHashMap<>(COST);
	}

	private static boolean counted(Entity e) {
		// Client-side instances are excluded, so only server ticks are timed.
		return e instanceof Traps1Plant && !e.level().isClientSide() && (only == null || only.contains(e));
	}

	public static void onTickPre(EntityTickEvent.Pre event) {
		if (profiling && counted(event.getEntity())) {
			// The sleep state is sampled before the tick, so a plant that wakes during it is
			// booked under "asleep".
			startedAsleep = ((Traps1Plant) event.getEntity()).deepAsleep();
			startedAt = System.nanoTime();
		}
	}

	public static void onTickPost(EntityTickEvent.Post event) {
		if (profiling && counted(event.getEntity())) {
			long spent = System.nanoTime() - startedAt;
			// For example "hat_thrower awake".
			String key = BuiltInRegistries.ENTITY_TYPE.getKey(event.getEntity().getType()).getPath()
					+ (startedAsleep ? " asleep" : " awake");
			long[] c = COST.computeIfAbsent(key, k -> new long[2]);
			c[0] += 1;
			c[1] += spent;
		}
		// Every ServerPlayer's Post decrements the countdown, so with two players online a
		// 100-tick run ends after 50 server ticks.
		if (costTicksLeft > 0 && event.getEntity() instanceof ServerPlayer player) {
			if (--costTicksLeft == 0) {
				// -1 marks idle, keeping the check above false until the next cost command.
				costTicksLeft = -1;
				report(player.level(), "cost", formatCost(stop()));
			}
		}
	}

	/** µs per tick for every key containing {@code which} ("awake"/"asleep"), 0 if none ran. */
	public static double micros(Map<String, long[]> cost, String which) {
		long ticks = 0;
		long nanos = 0;
		for (var e : cost.entrySet()) {
			if (e.getKey().contains(which)) {
				ticks += e.getValue()[0];
				nanos += e.getValue()[1];
			}
		}
		// Keys {10 ticks, 50000 ns} and {30, 150000} matching "awake" give 200000 / 1000 / 40 =
		// 5.0 µs; "asleep" keys never contain "awake".
		return ticks == 0 ? 0 : nanos / 1000.0 / ticks;
	}

	public static String formatCost(Map<String, long[]> cost) {
		StringBuilder sb = new StringBuilder();
		long ticks = 0;
		long nanos = 0;
		for (var e : cost.entrySet()) {
			ticks += e.getValue()[0];
			nanos += e.getValue()[1];
			// Each key's rate has its own zero-tick guard.
			sb.append(String.format("%s: %d ticks, %.2f us/tick; ", e.getKey(), e.getValue()[0],
					e.getValue()[0] == 0 ? 0 : e.getValue()[1] / 1000.0 / e.getValue()[0]));
		}
		// Totals span every key; the final figure is nanoseconds divided by 1e6, in milliseconds.
		sb.append(String.format("all: %d ticks, %.2f us/tick, %.3f ms total", ticks,
				ticks == 0 ? 0 : nanos / 1000.0 / ticks, nanos / 1e6));
		return sb.toString();
	}

	public static void registerCommand(RegisterCommandsEvent event) {
		// The permission check covers the whole tree; census takes a radius of 1–32 chunks and
		// cost takes 20–2400 ticks.
		event.getDispatcher().register(Commands.literal("primitivecraft")
				.requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
				.then(Commands.literal("traps1")
						.then(Commands.literal("census").then(Commands.argument("radius", IntegerArgumentType.integer(1, 32)).executes(ctx -> census(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "radius")))))
						.then(Commands.literal("spot").then(Commands.argument("id", StringArgumentType.word()).executes(ctx -> spot(ctx.getSource(), StringArgumentType.getString(ctx, "id")))))
						.then(Commands.literal("cost").then(Commands.argument("ticks", IntegerArgumentType.integer(20, 2400)).executes(ctx -> {
							// Profiles every plant; re-running mid-run clears the totals and
							// restarts the countdown.
							start(null);
							costTicksLeft = IntegerArgumentType.getInteger(ctx, "ticks");
							return 1;
						})))));
	}

	private static int costTicksLeft = -1;

	private static int census(CommandSourceStack source, int radius) throws CommandSyntaxException {
		ServerPlayer player = source.getPlayerOrException();
		ServerLevel level = source.getLevel();
		// The arithmetic shift floors, so block x = -1 lands in chunk -1, not 0.
		int pcx = player.blockPosition().getX() >> 4;
		int pcz = player.blockPosition().getZ() >> 4;
		int loaded = 0;
		int rhChunks = 0;
		int glChunks = 0;
		for (int cx = pcx - radius; cx <= pcx + radius; cx++) {
			for (int cz = pcz - radius; cz <= pcz + radius; cz++) {
				// Only chunks already loaded are counted; getChunkNow does not load missing ones.
				if (level.getChunkSource().getChunkNow(cx, cz) == null) {
					continue;
				}
				loaded++;
				// One chunk can count toward both biomes.
				rhChunks += hasBiome(level, cx, cz, ModR12uTraps1.ROOT_HOLLOWS) ? 1 : 0;
				glChunks += hasBiome(level, cx, cz, ModR12uTraps1.GLACIER_CAVES) ? 1 : 0;
			}
		}
		Map<String, Integer> counts = new LinkedHashMap<>();
		Map<String, Integer> nicheOk = new LinkedHashMap<>();
		// Half-width of a square box around the player: radius 2 gives 40 blocks, not aligned to
		// chunk borders.
		double r = radius * 16 + 8;
		for (Traps1Plant p : level.getEntities(EntityTypeTest.forClass(Traps1Plant.class),
				e -> Math.abs(e.getX() - player.getX()) <= r && Math.abs(e.getZ() - player.getZ()) <= r)) {
			String id = BuiltInRegistries.ENTITY_TYPE.getKey(p.getType()).getPath();
			counts.merge(id, 1, Integer::sum);
			// Counts the plants whose anchor is not on an open hall floor.
			int[] runs = Traps1OrganismFeature.runs(level, p.getAnchor());
			// Merging 0 still creates the entry, so every counted type has a value for the report.
			nicheOk.merge(id, Traps1OrganismFeature.openHall(runs) ? 0 : 1, Integer::sum);
		}
		StringBuilder sb = new StringBuilder(String.format("at %s: %d loaded chunks, %d with root_hollows, %d with glacier_caves; ",
				player.blockPosition().toShortString(), loaded, rhChunks, glChunks));
		for (var e : counts.entrySet()) {
			// watermelon_snow is divided by glacier-cave chunks; every other type by root-hollows
			// chunks.
			int chunks = e.getKey().equals("watermelon_snow") ? glChunks : rhChunks;
			sb.append(String.format("%s %d (%.2f per layer chunk, %d of them off the open hall floor); ",
					e.getKey(), e.getValue(), chunks == 0 ? 0 : e.getValue() / (double) chunks, nicheOk.get(e.getKey())));
		}
		report(level, "census", sb.toString());
		return 1;
	}

	private static boolean hasBiome(ServerLevel level, int cx, int cz, TagKey<Biome> tag) {
		// Samples the chunk's centre column, e.g. chunk 3 → x = 56.
		int x = (cx << 4) + 8;
		int z = (cz << 4) + 8;
		// Samples every 8 blocks from min to max height and stops at the first match.
		for (int y = level.getMinY(); y < level.getMaxY(); y += 8) {
			if (level.getBiome(new BlockPos(x, y, z)).is(tag)) {
				return true;
			}
		}
		return false;
	}

	private static void report(ServerLevel level, String what, String line) {
		PrimitiveCraft.LOGGER.info("traps1 {}: {}", what, line);
		try {
			// Creates the file if absent and appends one newline-terminated line per result.
			Files.writeString(level.getServer().getServerDirectory().resolve("traps1_census.txt"),
					"traps1 " + what + ": " + line + "\n", StandardCharsets.UTF_8,
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			// A write failure only logs a warning; the command still returns success.
			PrimitiveCraft.LOGGER.warn("traps1 census: can't write the file", e);
		}
	}

	private static int spot(CommandSourceStack source, String id) throws CommandSyntaxException {
		ServerPlayer player = source.getPlayerOrException();
		ServerLevel level = source.getLevel();
		Traps1Plant best = null;
		// Squared distances are compared; on a tie the plant found first is kept.
		double bestD = Double.MAX_VALUE;
		// Scans every loaded plant in the level, with no radius limit.
		for (Traps1Plant p : level.getEntities(EntityTypeTest.forClass(Traps1Plant.class), e -> true)) {
			if (BuiltInRegistries.ENTITY_TYPE.getKey(p.getType()).getPath().equals(id) && p.distanceToSqr(player) < bestD) {
				best = p;
				bestD = p.distanceToSqr(player);
			}
		}
		if (best == null) {
			source.sendFailure(Component.literal("no " + id + " loaded"));
			PrimitiveCraft.LOGGER.info("traps1 spot: no {} loaded", id);
			return 0;
		}
		// Aim point at the middle of the plant's bounding box height.
		Vec3 at = best.position().add(0, best.getBbHeight() * 0.5, 0);
		// Look for a standpoint in open air with a clear line of sight to the plant's middle.
		Vec3 eye = null;
		// At the birdcatcher, start further back.
		double far = id.equals("birdcatcher_tree") ? 7.5 : 5.0;
		// Distances step down by 1 to at least 2.5: 5.0 tries 5, 4, 3; 7.5 tries 7.5 down to 2.5.
		// At each distance, 16 angles π/8 apart and three heights are tried, and the first passing
		// candidate wins.
		for (double dist = far; dist >= 2.5 && eye == null; dist -= 1.0) {
			for (int a = 0; a < 16 && eye == null; a++) {
				double ang = a * Math.PI / 8;
				for (double up : new double[]{1.6, 2.4, 1.0}) {
					Vec3 e = new Vec3(best.getX() + Math.cos(ang) * dist, best.getY() + up, best.getZ() + Math.sin(ang) * dist);
					BlockPos b = BlockPos.containing(e);
					// Both the candidate's block and the one below must be air, and a
					// collision-only ray that ignores fluids must reach the aim point without a
					// hit.
					if (level.getBlockState(b).isAir() && level.getBlockState(b.below()).isAir()
							&& level.clip(new ClipContext(e, at, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).getType() == HitResult.Type.MISS) {
						eye = e;
						// Leaves the height loop; eye being set ends the outer loops.
						break;
					}
				}
			}
		}
		if (eye == null) {
			// Fallback 3 blocks above the plant, with a small z offset so the horizontal direction
			// to the plant is not zero.
			eye = best.position().add(0, 3, 0.01);
		}
		Vec3 d = at.subtract(eye);
		// The constant converts radians to degrees; subtracting 90 makes +z yaw 0, e.g. d = (0, y,
		// 1) gives atan2 = 90°, so yaw = 0.
		float yaw = (float) (Mth.atan2(d.z, d.x) * 57.2957763671875) - 90;
		// Negated so looking up gives a negative pitch.
		float pitch = (float) -(Mth.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)) * 57.2957763671875);
		// Feet go one eye height below the chosen point so the eyes land on it; the empty set
		// makes all coordinates absolute.
		player.teleportTo(level, eye.x, eye.y - player.getEyeHeight(), eye.z, Set.of(), yaw, pitch, true);
		// Sets head yaw to match the body.
		player.setYHeadRot(yaw);
		PrimitiveCraft.LOGGER.info("traps1 spot {} at {} from {}", id, best.blockPosition().toShortString(),
				BlockPos.containing(eye).toShortString());
		return 1;
	}

	private Traps1Census() {
	}
}
