package com.weltatix.primitivecraft.entity.r12.sky;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.world.r12.life.LifeConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jspecify.annotations.Nullable;

/**
 * The sky spawner: reads the "sky" tier of {@code surface_life/sky.json} and keeps a
 * few flocks around every player on the surface. Weighted entries carry a species,
 * group size, biome conditions, a time niche, a habitat hint and a weather flag; the
 * picker counts live flocks per species, not per entry, so two entries of one species
 * share its budget.
 */
public final class SkyLife {
	/**
	 * One file is read; the entries are replaced as a whole on every reload.
	 */
	public static final Identifier FILE = PrimitiveCraft.id("surface_life/sky.json");

	// Pulse interval in ticks, counting radius, spawn ring and the flock cap.
	public static final int PULSE = 100;
	/**
	 * Counting reaches past MAX_DIST, so flocks that drift a little beyond the spawn ring still
	 * count toward the target.
	 */
	public static final int COUNT_RADIUS = 160;
	public static final int MIN_DIST = 40;
	public static final int MAX_DIST = 104;
	/**
	 * A ceiling over any configured target or density; for example, 40 × 4.0 = 160 is cut to 24.
	 */
	public static final int HARD_CAP = 24;

	/**
	 * ANY matches every bucket; the other values map to the numbers that timeOfDay returns.
	 */
	public enum Time { DAY, DUSK, NIGHT, ANY }

	/** Cheap habitat hints read from the ground under the spot. */
	public enum Near { WATER, TREES, OPEN, ANY }

	/**
	 * @param entity the mob in the sky
	 * @param tier only "sky" entries are picked
	 * @param weight relative chance among the entries that fit
	 * @param groupMin smallest group
	 * @param groupMax largest group
	 */
	public record Entry(Identifier entity, String tier, @Nullable TagKey<Biome> tag,
			@Nullable ResourceKey<Biome> biome, int weight, int groupMin, int groupMax,
			Time time, Near near, boolean clearOnly) {

		/**
		 * A tag wins over a key; an entry with neither never matches, which is what load produces
		 * when an entry has no biomes.
		 */
		public boolean inBiome(Holder<Biome> holder) {
			return tag != null ? holder.is(tag) : biome != null && holder.is(biome);
		}

		/**
		 * The bucket values are 1, 2 and 4, not ordinals; they must match what timeOfDay returns.
		 */
		public boolean atTime(int timeOfDay) {
			return switch (time) {
				case DAY -> timeOfDay == 1;
				case DUSK -> timeOfDay == 2;
				case NIGHT -> timeOfDay == 4;
				case ANY -> true;
			};
		}

		/** null unless the entity is one of our sky species. */
		public @Nullable SkySpecies species() {
			// Only our own namespace maps to a species; entities from other mods yield null and
			// pick skips them.
			return "primitivecraft".equals(entity.getNamespace())
					? SkySpecies.byId(entity.getPath()) : null;
		}
	}

	/**
	 * Volatile because the reload thread writes and the server tick reads; the list is swapped
	 * whole and never changed in place.
	 */
	private static volatile List<Entry> entries = List.of();
	private static volatile String loadError = "";

	public static List<Entry> entries() {
		return entries;
	}

	public static String loadError() {
		return loadError;
	}

	public static void onAddReloadListeners(AddServerReloadListenersEvent event) {
		event.addListener(PrimitiveCraft.id("r12_sky_life"),
				new SimplePreparableReloadListener<List<Entry>>() {
					@Override
					protected List<Entry> prepare(ResourceManager manager, ProfilerFiller profiler) {
						return load(manager);
					}

					@Override
					protected void apply(List<Entry> loaded, ResourceManager manager, ProfilerFiller profiler) {
						// loadError is set in prepare, so the message logged here belongs to this
						// same load.
						entries = List.copyOf(loaded);
						PrimitiveCraft.LOGGER.info("r12 sky: {} surface_life entries from {}{}",
								loaded.size(), FILE,
								loadError.isEmpty() ? "" : " (" + loadError + ")");
					}
				});
	}

	/**
	 * An entry with several biomes becomes one Entry per biome, so its weight counts once for each
	 * biome that matches.
	 */
	static List<Entry> load(ResourceManager manager) {
		List<Entry> out = new ArrayList<>();
		Optional<Resource> res = manager.getResource(FILE);
		if (res.isEmpty()) {
			loadError = "missing";
			return out;
		}
		try (Reader reader = res.get().openAsReader()) {
			// One bad field throws and drops the rest of the file; entries parsed before it are
			// still returned.
			JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
			for (JsonElement el : root.getAsJsonArray("entries")) {
				JsonObject o = el.getAsJsonObject();
				Identifier entity = Identifier.parse(o.get("entity").getAsString());
				String tier = o.has("tier") ? o.get("tier").getAsString() : "sky";
				int weight = o.has("weight") ? o.get("weight").getAsInt() : 1;
				int min = 1;
				int max = 1;
				if (o.has("group")) {
					JsonArray g = o.getAsJsonArray("group");
					min = g.get(0).getAsInt();
					// A group of one element means a fixed size, for example [3] gives 3 to 3.
					max = g.size() > 1 ? g.get(1).getAsInt() : min;
				}
				// An unknown time or near name throws here, since valueOf is strict.
				Time time = Time.valueOf(str(o, "time", "any").toUpperCase(Locale.ROOT));
				Near near = Near.valueOf(str(o, "near", "any").toUpperCase(Locale.ROOT));
				// Any weather value other than "clear" means any weather.
				boolean clear = "clear".equals(str(o, "weather", "any"));
				List<String> biomes = new ArrayList<>();
				JsonElement b = o.get("biomes");
				if (b != null && b.isJsonArray()) {
					b.getAsJsonArray().forEach(e -> biomes.add(e.getAsString()));
				} else if (b != null) {
					biomes.add(b.getAsString());
				}
				for (String s : biomes) {
					TagKey<Biome> tag = s.startsWith("#")
							? TagKey.create(Registries.BIOME, Identifier.parse(s.substring(1))) : null;
					ResourceKey<Biome> key = s.startsWith("#") ? null
							: ResourceKey.create(Registries.BIOME, Identifier.parse(s));
					// An entry with no "biomes" field adds nothing at all.
					out.add(new Entry(entity, tier, tag, key, weight, min, max, time, near, clear));
				}
			}
			loadError = "";
		} catch (Exception e) {
			loadError = e.toString();
			PrimitiveCraft.LOGGER.error("r12 sky: cannot read {}: {}", FILE, e.toString());
		}
		return out;
	}

	private static String str(JsonObject o, String key, String fallback) {
		return o.has(key) ? o.get(key).getAsString() : fallback;
	}

	/**
	 * The time-of-day niche bucket:
	 * 1 = day, 2 = dusk (evening and the window around dawn), 4 = night.
	 */
	public static int timeOfDay(Level level) {
		// floorMod keeps the value in 0 to 23999, even for a negative clock.
		long t = Math.floorMod(level.getOverworldClockTime(), 24000L);
		// Dusk is 11500 to 13799, and 22300 to 23599 around dawn; night lies between these;
		// everything else, including 23600 to 11499, is day.
		if (t >= 11500 && t < 13800 || t >= 22300 && t < 23600) {
			return 2;
		}
		if (t >= 13800 && t < 22300) {
			return 4;
		}
		return 1;
	}

	/**
	 * Nothing in this class reads or writes this map.
	 */
	private static final Map<UUID, Integer> SPAWNED = new HashMap<>();

	/** Spawner stats: pulses, spawns per species and what the ticks cost. */
	public static final Stats STATS = new Stats();

	public static final class Stats {
		public long since = -1;
		public int pulses;
		public int spawned;
		public int failed;
		public final Map<String, Integer> bySpecies = new TreeMap<>();
		public double tickMsSum;
		public int tickSamples;
		public double tickMsMax;
		public void reset(long now) {
			since = now;
			pulses = 0;
			spawned = 0;
			failed = 0;
			bySpecies.clear();
			tickMsSum = 0;
			tickSamples = 0;
			tickMsMax = 0;
			SkyFlock.statNanos = 0;
			SkyFlock.statTicks = 0;
		}
	}

	public static void onServerTick(ServerTickEvent.Post event) {
		MinecraftServer server = event.getServer();
		ServerLevel level = server.overworld();
		long now = level.getGameTime();
		// since starts at -1, so the first tick starts the stats window.
		if (STATS.since < 0) {
			STATS.reset(now);
		}
		// Tick cost is sampled once a second, 20 ticks.
		if (now % 20 == 0) {
			double ms = server.getAverageTickTimeNanos() / 1_000_000.0;
			STATS.tickMsSum += ms;
			STATS.tickSamples++;
			STATS.tickMsMax = Math.max(STATS.tickMsMax, ms);
		}
		// Only top up, and rest while the director runs if told to stand down.
		if (now % PULSE != 0 || !SkyConfig.on(SkyConfig.FLOCKS) || !SkyConfig.on(SkyConfig.SPAWNER)
				|| (SkyConfig.on(SkyConfig.STAND_DOWN) && LifeConfig.director())
				|| !level.getGameRules().get(GameRules.SPAWN_MOBS)
				|| server instanceof GameTestServer) {
			return;
		}
		// Only overworld players are topped up; the level is always the overworld.
		for (ServerPlayer player : level.players()) {
			if (player.isSpectator()) {
				continue;
			}
			pulse(level, player, level.getRandom());
		}
	}

	/** The target for right now (an override wins). */
	public static int target(Level level) {
		if (SkyConfig.targetOverride != null) {
			return SkyConfig.targetOverride;
		}
		int t = timeOfDay(level);
		int base = SkyConfig.intValue(t == 1 ? SkyConfig.PER_PLAYER_DAY
				: t == 2 ? SkyConfig.PER_PLAYER_DUSK : SkyConfig.PER_PLAYER_NIGHT);
		// For example, night 5 × 1.5 = 7.5, which rounds to 8 and then goes under the 24 cap.
		return Math.min(HARD_CAP, (int) Math.round(base * SkyConfig.density()));
	}

	public static List<SkyFlock> flocksNear(ServerLevel level, Vec3 centre, double radius) {
		// The box covers the full build height, so flocks at any altitude within the radius count.
		AABB box = new AABB(centre.x - radius, level.getMinY(), centre.z - radius,
				centre.x + radius, level.getMaxY() + 1, centre.z + radius);
		return level.getEntitiesOfClass(SkyFlock.class, box, e -> e.isAlive());
	}

	/** One pulse for a player: cheap gates, at most one flock a pulse. */
	static void pulse(ServerLevel level, ServerPlayer player, RandomSource random) {
		STATS.pulses++;
		BlockPos at = player.blockPosition();
		double surface = SkyFlock.groundAt(level, at.getX(), at.getZ());
		// Players more than 12 blocks below the ground, such as in caves, get no flocks.
		if (Double.isNaN(surface) || player.getY() < surface - 12) {
			return;
		}
		// Counts within COUNT_RADIUS; topUp counts again with the same radius, so this is only an
		// early way out.
		int before = flocksNear(level, player.position(), COUNT_RADIUS).size();
		if (before >= target(level)) {
			return;
		}
		// New flocks appear in the ring around the player, not right above them.
		if (topUp(level, player.position(), random, target(level), COUNT_RADIUS, MIN_DIST, MAX_DIST) != null) {
			STATS.spawned++;
		} else {
			STATS.failed++;
		}
	}

	/**
	 * Top the sky up round {@code centre}: try spots in the [minDist, maxDist] ring,
	 * never past the target or the flock cap.
	 */
	public static @Nullable SkyFlock topUp(ServerLevel level, Vec3 centre, RandomSource random,
			int target, double radius, int minDist, int maxDist) {
		List<SkyFlock> near = flocksNear(level, centre, radius);
		// The cap is checked again here because callers may pass a target above HARD_CAP.
		if (near.size() >= Math.min(target, HARD_CAP)) {
			return null;
		}
		return trySpawn(level, centre, random, near, minDist, maxDist);
	}

	/**
	 * A few spots in the ring, each with a weighted pick of the entries that fit it;
	 * the first flock that takes is returned, null if none did.
	 */
	public static @Nullable SkyFlock trySpawn(ServerLevel level, Vec3 centre, RandomSource random,
			List<SkyFlock> near, int minDist, int maxDist) {
		int hour = timeOfDay(level);
		boolean raining = level.isRaining();
		// Counted once per call; a flock spawned here is not added, but only one spawns per call.
		Map<SkySpecies, Integer> have = new EnumMap<>(SkySpecies.class);
		for (SkyFlock f : near) {
			have.merge(f.species, 1, Integer::sum);
		}
		for (int attempt = 0; attempt < 6; attempt++) {
			// Every third attempt is for insects, on a closer ring of their own.
			boolean insects = (attempt % 3) == 2;
			// The insect ring is 20 to 48 blocks with the defaults; a smaller configured ring
			// stays as it is.
			double lo = insects ? Math.min(minDist, 20) : minDist;
			double hi = insects ? Math.min(maxDist, 48) : maxDist;
			double a = random.nextDouble() * Math.PI * 2;
			double d = lo + random.nextDouble() * (hi - lo);
			int x = Mth.floor(centre.x + Math.cos(a) * d);
			int z = Mth.floor(centre.z + Math.sin(a) * d);
			double ground = SkyFlock.groundAt(level, x, z);
			if (Double.isNaN(ground)) {
				continue;
			}
			BlockPos surface = BlockPos.containing(x, ground, z);
			Holder<Biome> biome = level.getBiome(surface);
			Entry pick = pick(level, surface, biome, hour, raining, have, random, insects);
			if (pick == null) {
				continue;
			}
			SkySpecies species = pick.species();
			EntityType<SkyFlock> type = ModR12Sky.type(species);
			if (!SkyConfig.allowsSpawn(species, EntitySpawnReason.NATURAL)) {
				continue;
			}
			SkyFlock flock = type.create(level, EntitySpawnReason.NATURAL);
			if (flock == null) {
				continue;
			}
			// The flock is placed one block above the ground at the block centre, with a random
			// heading.
			flock.snapTo(x + 0.5, ground + 1.0, z + 0.5, random.nextFloat() * 360, 0);
			flock.finalizeSpawn(level, level.getCurrentDifficultyAt(surface),
					EntitySpawnReason.NATURAL, null);
			if (species.behaviour == SkySpecies.Behaviour.MIGRATE) {
				// Migrants fly across the area.
				flock.aimAcross(centre, random);
			} else if (species.behaviour == SkySpecies.Behaviour.ROAM) {
				// Roamers get a home part way toward the centre.
				Vec3 at = flock.position();
				// 40% of the way from the spawn spot to the centre, keeping the spawn height.
				flock.setHome(new Vec3(Mth.lerp(0.4, at.x, centre.x),
						at.y, Mth.lerp(0.4, at.z, centre.z)));
			}
			level.addFreshEntity(flock);
			STATS.bySpecies.merge(species.id, 1, Integer::sum);
			return flock;
		}
		return null;
	}

	private static @Nullable Entry pick(ServerLevel level, BlockPos surface, Holder<Biome> biome,
			int hour, boolean raining, Map<SkySpecies, Integer> have, RandomSource random,
			boolean insects) {
		List<Entry> fits = new ArrayList<>();
		int total = 0;
		Set<Near> nearChecked = new HashSet<>();
		Set<Near> nearOk = new HashSet<>();
		for (Entry e : entries) {
			SkySpecies s = e.species();
			// Each species has at most two live flocks nearby, however many entries it has.
			if (s == null || !"sky".equals(e.tier()) || e.weight() <= 0
					|| !e.atTime(hour) || (e.clearOnly() && raining)
					|| have.getOrDefault(s, 0) >= 2 || s.insect != insects
					|| !e.inBiome(biome)) {
				continue;
			}
			if (e.near() != Near.ANY) {
				// Each near kind is sampled once per pick and the result is cached for later
				// entries.
				if (nearChecked.add(e.near()) && isNear(level, surface, e.near())) {
					nearOk.add(e.near());
				}
				if (!nearOk.contains(e.near())) {
					continue;
				}
			}
			fits.add(e);
			total += e.weight();
		}
		if (total <= 0) {
			return null;
		}
		// The roll lies in [0, total), so the loop always returns before the final null.
		int roll = random.nextInt(total);
		for (Entry e : fits) {
			roll -= e.weight();
			if (roll < 0) {
				return e;
			}
		}
		return null;
	}

	/** Cheap proximity checks around the pick: water, tree cover, or open ground. */
	public static boolean isNear(ServerLevel level, BlockPos surface, Near near) {
		int water = 0;
		int leaves = 0;
		for (int[] o : new int[][]{{0, 0}, {6, 0}, {-6, 0}, {0, 6}, {0, -6},
				{4, 4}, {-4, 4}, {4, -4}, {-4, -4}}) {
			int x = surface.getX() + o[0];
			int z = surface.getZ() + o[1];
			// Unloaded columns are skipped, so OPEN can pass only because the spots there were not
			// looked at.
			if (!level.hasChunkAt(x, z)) {
				continue;
			}
			// The block just under the motion-blocking height is the top solid or liquid block.
			BlockPos top = BlockPos.containing(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING,
					x, z) - 1, z);
			if (level.getFluidState(top).is(FluidTags.WATER)) {
				water++;
			}
			if (level.getBlockState(top).is(BlockTags.LEAVES)) {
				leaves++;
			}
		}
		return switch (near) {
			case WATER -> water > 0;
			// TREES needs leaves at two of the nine sample spots, and OPEN needs none.
			case TREES -> leaves >= 2;
			case OPEN -> leaves == 0;
			case ANY -> true;
		};
	}

	/** Species with at least one entry whose entity is actually registered. */
	public static Set<String> speciesInData() {
		Set<String> out = new HashSet<>();
		for (Entry e : entries) {
			SkySpecies s = e.species();
			if (s != null && BuiltInRegistries.ENTITY_TYPE
					.containsKey(e.entity())) {
				out.add(s.id);
			}
		}
		return out;
	}

	static boolean anyPlayerNear(ServerLevel level, Vec3 pos, double r) {
		for (Player p : level.players()) {
			// The distance check is in full 3D, height included.
			if (p.position().distanceToSqr(pos) < r * r) {
				return true;
			}
		}
		return false;
	}

	private SkyLife() {
	}
}
