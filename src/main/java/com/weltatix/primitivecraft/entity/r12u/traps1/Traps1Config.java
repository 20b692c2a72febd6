package com.weltatix.primitivecraft.entity.r12u.traps1;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.EntitySpawnReason;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.fml.config.ModConfig;

/**
 * The traps1 common config ({@code primitivecraft-r12u-traps1.toml}), a {@code [traps1]}
 * section with:
 * <ul>
 * <li>per-species switches — off = never generated, and the already-generated ones go
 * still and harmless ({@link #active});</li>
 * <li>density: how many plants generate in new chunks, in percent of the default
 * ({@link #densityPercent});</li>
 * <li>deep-sleep: whether plants with no player near run only one tick in 20
 * ({@link #deepSleep}).</li>
 * </ul>
 */
public final class Traps1Config {
	public static final ModConfigSpec COMMON;
	private static final Map<String, ModConfigSpec.BooleanValue> SWITCHES = new LinkedHashMap<>();

	static {
		ModConfigSpec.Builder b = new ModConfigSpec.Builder();
		b.comment("Round 12 (underground): living things that bite back in cave layer 1 (the Coal Forest Below) and the glacier caves.",
				"Each switch: off = it no longer generates, and the ones already in a world go still and harmless.")
				.push("traps1");
		SWITCHES.put("hat_thrower", b.comment("Hat-thrower (Pilobolus): fires sticky spore caps at whatever carries light or stands in bright light.")
				.define("hatThrower", true));
		SWITCHES.put("sensitive_plant", b.comment("Giant sensitive plant (Mimosa pigra): folds with a crack when brushed, pricks, and calls the cave's hunters.")
				.define("sensitivePlant", true));
		SWITCHES.put("birdcatcher_tree", b.comment("Birdcatcher tree (Pisonia): its hanging sticky seed chains load whatever pushes through; fliers are glued fast.")
				.define("birdcatcherTree", true));
		SWITCHES.put("watermelon_snow", b.comment("Watermelon snow (red snow algae): a slick red bloom on glacier-cave ice that slides you into its freezing slush pan.")
				.define("watermelonSnow", true));
		DEEP_SLEEP = b.comment("A plant with no player within the plants' wake range (primitivecraft-wilds.toml) runs only one tick in 20.")
				.define("deepSleep", true);
		DENSITY_PERCENT = b.comment("How many generate in new chunks, in percent of the default.")
				.defineInRange("densityPercent", 100, 0, 400);
		b.pop();
		COMMON = b.build();
	}

	/**
	 * These fields are assigned in the static block above. That is legal because it assigns them
	 * by simple name.
	 */
	public static final ModConfigSpec.BooleanValue DEEP_SLEEP;
	public static final ModConfigSpec.IntValue DENSITY_PERCENT;

	public static void register() {
		ModLoadingContext.get().getActiveContainer()
				.registerConfig(ModConfig.Type.COMMON, COMMON, "primitivecraft-r12u-traps1.toml");
	}

	/** Whether a species is switched on; unknown ids count as on, and before the config is
	 * loaded the spec default answers. */
	public static boolean active(String id) {
		ModConfigSpec.BooleanValue v = SWITCHES.get(id);
		// An id with no switch counts as active, so new species are never silently disabled.
		return v == null || (COMMON.isLoaded() ? v.getAsBoolean() : v.getDefault());
	}

	public static boolean deepSleep() {
		return COMMON.isLoaded() ? DEEP_SLEEP.getAsBoolean() : DEEP_SLEEP.getDefault();
	}

	public static int densityPercent() {
		return COMMON.isLoaded() ? DENSITY_PERCENT.getAsInt() : DENSITY_PERCENT.getDefault();
	}

	/**
	 * Whether a plant type may spawn for the given reason: natural spawns are refused,
	 * chunk generation passes only while the species is switched on, and every other
	 * reason passes.
	 */
	public static boolean allowsSpawn(String id, EntitySpawnReason reason) {
		// Natural spawns are refused even while the species is switched on, so plants come only
		// from generation or other explicit reasons.
		if (reason == EntitySpawnReason.NATURAL) {
			return false;
		}
		// The switch gates chunk generation only. Commands, eggs and other reasons still pass when
		// it is off.
		return reason != EntitySpawnReason.CHUNK_GENERATION || active(id);
	}

	private Traps1Config() {
	}
}
