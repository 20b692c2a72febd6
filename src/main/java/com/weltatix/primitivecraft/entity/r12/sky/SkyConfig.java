package com.weltatix.primitivecraft.entity.r12.sky;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.entity.EntitySpawnReason;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The sky-mob switch board. The surface life director can paint the sky from
 * {@code surface_life/sky.json}; the sky spawner here only tops the sky up, and flocks
 * the director sent count toward its per-player targets. Spawns by eggs or
 * {@code /summon} always work: the gates cover only natural spawns.
 */
public final class SkyConfig {
	/**
	 * Built once in the static block below; register must run before the config loads, and until
	 * then every read falls back to the defaults.
	 */
	public static final ModConfigSpec COMMON;

	/** Master switch for natural flock spawns. */
	public static final ModConfigSpec.BooleanValue FLOCKS;

	/** Whether our own per-player spawner runs at all. */
	public static final ModConfigSpec.BooleanValue SPAWNER;

	/**
	 * While the life director is on, our spawner rests and the director fills
	 * the sky from the same sky.json (no double counting). With the director off
	 * our spawner is the fallback.
	 */
	public static final ModConfigSpec.BooleanValue STAND_DOWN;

	/** Flocks kept around each player in the daytime. */
	public static final ModConfigSpec.IntValue PER_PLAYER_DAY;

	/** ... at dusk and dawn (murmurations, mayflies, midges, bats). */
	public static final ModConfigSpec.IntValue PER_PLAYER_DUSK;

	/** ... at night (bats). */
	public static final ModConfigSpec.IntValue PER_PLAYER_NIGHT;

	/** Multiplier on the three figures above. */
	public static final ModConfigSpec.DoubleValue DENSITY;

	/** Flocks scatter when a player gets close (always on a shot or a hit). */
	public static final ModConfigSpec.BooleanValue SCATTER;

	/** Shot birds drop feathers (and meat, for the big eating birds). */
	public static final ModConfigSpec.BooleanValue HUNTING_DROPS;

	/**
	 * One toggle per species, filled in enum order under the "species" section; allowsSpawn looks
	 * a species up here, so every SkySpecies constant has an entry.
	 */
	public static final Map<SkySpecies, ModConfigSpec.BooleanValue> SPECIES =
			new EnumMap<>(SkySpecies.class);

	/** Multiplier on every typical flock size. */
	public static final ModConfigSpec.DoubleValue FLOCK_SIZE_SCALE;

	/**
	 * Applies to bird flocks only; the range keeps it between 1 and 40.
	 */
	public static final ModConfigSpec.IntValue MAX_FLOCK_SIZE;
	/**
	 * The murmuration values below all sit in the "flocks" section of the file.
	 */
	public static final ModConfigSpec.BooleanValue MURMURATIONS;
	public static final ModConfigSpec.DoubleValue MURMURATION_CHANCE;
	public static final ModConfigSpec.IntValue MURMURATION_MIN;
	public static final ModConfigSpec.IntValue MURMURATION_MAX;
	/**
	 * Distance in blocks between murmurations, from 32 to 1024.
	 */
	public static final ModConfigSpec.IntValue MURMURATION_SPACING;
	public static final ModConfigSpec.BooleanValue PERCHING;
	/**
	 * A scale, not a probability: 1.0 leaves the chance as it is, 0 turns it off, and it can go up
	 * to 4.0.
	 */
	public static final ModConfigSpec.DoubleValue MIXED_FLOCK_CHANCE;

	/** Murmurations show only a capped number of birds. */
	public static final int MURMURATION_SLOTS = 72;

	/** When set, replaces the per-player flock target. */
	public static Integer targetOverride;

	/**
	 * Static holder only; never instantiated.
	 */
	private SkyConfig() {
	}

	static {
		// Every push must have a matching pop before build, or the sections nest wrongly in the
		// written file.
		ModConfigSpec.Builder b = new ModConfigSpec.Builder();
		// Opens the top "sky" section; it is closed by the last pop, just before build.
		b.comment("The sky flocks of rounds 12-13: geese, swans, cranes, ravens, jackdaws, swifts, martins, gulls, auks, starlings, vultures, fieldfares, waxwings, crossbills, hornbills, dragonflies, mayflies, midges, butterflies and bats. One entity draws a whole flock.")
				.push("sky");

		FLOCKS = b.comment("Master switch for natural flock spawns (our spawner and the surface life director). Eggs and /summon always work.")
				.define("skyFlocks", true);

		SPAWNER = b.comment("Our own per-player sky spawner: keeps a few flocks round every player on the surface, whether or not the surface life director runs (it only tops up: flocks the director sent count too).")
				.define("spawner", true);

		STAND_DOWN = b.comment(
				"While the surface life director (primitivecraft-r12-life.toml, surfaceDirector) is on, our spawner rests and the",
				"director fills the sky from the same sky.json (no double counting). Our spawner is the fallback with the director off.")
				.define("standDownForDirector", true);

		// Range 0 to 40; with density and HARD_CAP in SkyLife, the effective target is at most 24.
		PER_PLAYER_DAY = b
				.comment("Flocks kept within 160 blocks of each player in the daytime.")
				.defineInRange("flocksPerPlayerDay", 12, 0, 40);

		PER_PLAYER_DUSK = b
				.comment("... at dusk and dawn (murmurations, mayflies, midges, bats).")
				.defineInRange("flocksPerPlayerDusk", 12, 0, 40);

		PER_PLAYER_NIGHT = b
				.comment("... at night (bats).")
				.defineInRange("flocksPerPlayerNight", 5, 0, 40);

		// A density of 0 sets every target to 0 and so stops the spawner without turning off the
		// switches.
		DENSITY = b
				.comment("Multiplies the three targets above.")
				.defineInRange("density", 1.0, 0.0, 4.0);

		SCATTER = b
				.comment("A player who comes near scatters a flock (shot or hit, it always scatters).")
				.define("scatterOnApproach", true);

		HUNTING_DROPS = b
				.comment("A shot bird drops its feathers (and meat for geese, swans, cranes and auks).")
				.define("huntingDrops", true);

		// Nested section "sky.flocks", closed at the first pop below.
		b.push("flocks");

		FLOCK_SIZE_SCALE = b
				.comment("Multiplies every typical flock size (most flocks are small: 2-20 birds, drawn toward the low end).")
				.defineInRange("flockSizeScale", 1.0, 0.25, 2.0);

		MAX_FLOCK_SIZE = b
				.comment("No bird flock is ever bigger than this (murmurations and insect swarms have their own sizes).")
				.defineInRange("maxFlockSize", 20, 1, 40);

		MURMURATIONS = b
				.comment("Starlings may gather in a dusk murmuration over open land (rare, capped, at most one per area).")
				.define("murmurations", true);

		MURMURATION_CHANCE = b
				.comment("Chance a starling flock that appears at dusk over open land is a murmuration instead.")
				.defineInRange("murmurationChance", 0.20, 0.0, 1.0);

		MURMURATION_MIN = b
				.comment("Birds drawn in a murmuration, least ...")
				.defineInRange("murmurationMinBirds", 40, 10, MURMURATION_SLOTS);

		// Min and max are checked one by one, so a file can set min above max.
		MURMURATION_MAX = b
				.comment("... and most (the real ones are thousands; the sky shows a capped few).")
				.defineInRange("murmurationMaxBirds", MURMURATION_SLOTS, 10, MURMURATION_SLOTS);

		MURMURATION_SPACING = b
				.comment("Never two murmurations within this many blocks of each other.")
				.defineInRange("murmurationSpacing", 256, 32, 1024);

		PERCHING = b
				.comment("Flocks come down to perch: on treetops and leaves, the ground, or water; woodland birds under the canopy.")
				.define("perching", true);

		MIXED_FLOCK_CHANCE = b
				.comment("Scales the chance a flock brings a few birds of another species along (jackdaws with starlings, vultures with ravens, fieldfares with waxwings). 0 = never.")
				.defineInRange("mixedFlockChance", 1.0, 0.0, 4.0);

		b.pop();

		// Section keys come from each species id, so renaming an id orphans its saved setting.
		b.push("species");
		for (SkySpecies s : SkySpecies.values()) {
			SPECIES.put(s, b
					.comment("Natural spawns of " + s.id.replace('_', ' ') + ".")
					.define(s.id, true));
		}
		b.pop();

		// Closes "sky"; after this the builder is back at the root.
		b.pop();
		COMMON = b.build();
	}

	/**
	 * The file name must stay distinct from the other r12 configs, since each registered file
	 * stands alone.
	 */
	public static void register() {
		ModLoadingContext.get().getActiveContainer().registerConfig(
				ModConfig.Type.COMMON, COMMON, "primitivecraft-r12-sky.toml");
	}

	/**
	 * Before the config loads, the spec default is used, so early callers such as spawn checks
	 * still get an answer.
	 */
	public static boolean on(ModConfigSpec.BooleanValue value) {
		return COMMON.isLoaded() ? value.getAsBoolean() : (boolean) value.getDefault();
	}

	public static int intValue(ModConfigSpec.IntValue value) {
		return COMMON.isLoaded() ? value.getAsInt() : (int) value.getDefault();
	}

	public static double doubleValue(ModConfigSpec.DoubleValue value) {
		return COMMON.isLoaded() ? value.getAsDouble() : (double) value.getDefault();
	}

	/**
	 * Same as doubleValue(DENSITY), kept as a shortcut.
	 */
	public static double density() {
		return COMMON.isLoaded() ? DENSITY.getAsDouble() : (double) DENSITY.getDefault();
	}

	/**
	 * Gate for natural sky-mob spawns (natural and chunk generation). Eggs, /summon
	 * and other reasons always pass.
	 */
	public static boolean allowsSpawn(SkySpecies species, EntitySpawnReason reason) {
		// Only natural and chunk-generation spawns are gated; every other reason passes.
		if (reason != EntitySpawnReason.NATURAL
				&& reason != EntitySpawnReason.CHUNK_GENERATION) {
			return true;
		}
		// Both the master switch and the species toggle must be on.
		return on(FLOCKS) && on(SPECIES.get(species));
	}
}
