/*
 * Defines the common config for the pools of the cave layer: spawn toggles for three pool
 * creatures, a slipstream toggle, and the pool-life top-up with a target count per creature. The
 * spec is built once in a static block and written to its own TOML file by register. The on and
 * target readers fall back to defaults before the file loads, so spawn checks made early still get
 * a value. allowsSpawn applies a toggle only to natural and chunk-generation spawns.
 */
package com.weltatix.primitivecraft.entity.coal.swamp;

import net.minecraft.world.entity.EntitySpawnReason;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class CoalSwampConfig {
	public static final ModConfigSpec COMMON;

	public static final ModConfigSpec.BooleanValue EUPROOPS_SPAWNS;
	public static final ModConfigSpec.BooleanValue ADELOPHTHALMUS_SPAWNS;
	public static final ModConfigSpec.BooleanValue DIPLOCAULUS_SPAWNS;
	public static final ModConfigSpec.BooleanValue DIPLOCAULUS_SLIPSTREAM;

	public static final ModConfigSpec.BooleanValue POOL_LIFE;
	public static final ModConfigSpec.IntValue POOL_LIFE_EUPROOPS;
	public static final ModConfigSpec.IntValue POOL_LIFE_ADELOPHTHALMUS;
	public static final ModConfigSpec.IntValue POOL_LIFE_DIPLOCAULUS;

	static {
		ModConfigSpec.Builder b = new ModConfigSpec.Builder();
		// Every key defined between push and pop sits in the swamp section of the file.
		b.comment("Round 11b: the small life of the pools of the Coal Forest Below (cave layer 1).")
				.push("swamp");

		EUPROOPS_SPAWNS = b.comment("Euproops, the little horseshoe crabs that climb the giant trunks "
						+ "by the water, live in the layer's pools.")
				.define("euproopsSpawns", true);
		ADELOPHTHALMUS_SPAWNS = b.comment("Adelophthalmus, small freshwater sea scorpions, hunt in the layer's pools.")
				.define("adelophthalmusSpawns", true);
		DIPLOCAULUS_SPAWNS = b.comment("Diplocaulus, the boomerang-headed amphibians, glide through the layer's deeper pools.")
				.define("diplocaulusSpawns", true);
		DIPLOCAULUS_SLIPSTREAM = b.comment("A player swimming beside a Diplocaulus rides its slipstream "
						+ "(the dolphin's Dolphin's Grace).")
				.define("diplocaulusSlipstream", true);

		POOL_LIFE = b.comment(
				"The pool-life top-up: underground every water spawn cap is full of fish and squid long before the layer's pools get",
				"a turn, so every 5 s a player in the Root Hollows with fewer than these within 40 blocks gets one small group in a pool",
				"10-32 blocks away (their own spawn rules, ordinary despawnable life).")
				.define("poolLife", true);
		// Each count is bounded: Euproops allows 0 to 32 with a default of 6, and the other two
		// allow 0 to 16.
		POOL_LIFE_EUPROOPS = b.defineInRange("poolLifeEuproops", 6, 0, 32);
		POOL_LIFE_ADELOPHTHALMUS = b.defineInRange("poolLifeAdelophthalmus", 3, 0, 16);
		POOL_LIFE_DIPLOCAULUS = b.defineInRange("poolLifeDiplocaulus", 2, 0, 16);

		b.pop();
		COMMON = b.build();
	}

	public static void register() {
		// Must run during mod loading, while a mod container is active for getActiveContainer to
		// return.
		ModLoadingContext.get().getActiveContainer().registerConfig(
				ModConfig.Type.COMMON, COMMON, "primitivecraft-r11-swamp.toml");
	}

	/** Reads the value, or its default while the config is not loaded yet. */
	static boolean on(ModConfigSpec.BooleanValue v) {
		// Before loading, a toggle defined as true reads true even if the file will later set it
		// to false.
		return COMMON.isLoaded() ? v.getAsBoolean() : v.getDefault();
	}

	static int target(ModConfigSpec.IntValue v) {
		return COMMON.isLoaded() ? v.getAsInt() : v.getDefault();
	}

	/** Artificial spawns bypass; natural/chunkgen spawns honor the config. */
	public static boolean allowsSpawn(ModConfigSpec.BooleanValue v, EntitySpawnReason reason) {
		// The && pair binds first: a spawner or spawn-egg reason returns true without reading the
		// config, while a natural spawn with the toggle off returns false.
		return reason != EntitySpawnReason.NATURAL && reason != EntitySpawnReason.CHUNK_GENERATION
				|| on(v);
	}

	/**
	 * Holds only static members, so it is never instantiated.
	 */
	private CoalSwampConfig() {
	}
}
