/*
 * Serves as the lookup table a sky renderer queries by species key string, with one static method
 * per property. Each method is a switch over the same 32 keys in the same order. Only layer builds
 * anything: it calls the species class's create() and wraps the mesh with that species' texture
 * size. The other five methods return a per-instance count, a base scale, the morph index array,
 * the morph names and a translucency flag. No state is kept between calls, so the methods can be
 * called in any order.
 */
package com.weltatix.primitivecraft.client.r12.sky.mesh;

import net.minecraft.client.model.geom.builders.LayerDefinition;

/**
 * Maps each sky species id to its code-built LayerDefinition, flock size, base scale,
 * per-instance morph layout and translucency.
 */
public final class SkyMeshes {
	/**
	 * Private constructor; the class is only used through its static methods.
	 */
	private SkyMeshes() {
	}

	/**
	 * Builds a new LayerDefinition on every call by running the species mesh's create() and
	 * passing that species' texture width and height; for example, "razorbills" gives a 32 by 64
	 * atlas. Unlike the other lookups, an unknown key throws here instead of falling back to a
	 * default. A species must therefore be added to all six switches: leaving it out of this one
	 * fails loudly, while leaving it out of another silently yields that method's default.
	 */
	public static LayerDefinition layer(String speciesKey) {
		return switch (speciesKey) {
			case "greylag_geese" -> LayerDefinition.create(SkyGreylagGeeseMesh.create(), 64, 128);
			case "whooper_swans" -> LayerDefinition.create(SkyWhooperSwansMesh.create(), 64, 128);
			case "common_cranes" -> LayerDefinition.create(SkyCommonCranesMesh.create(), 64, 128);
			case "common_ravens" -> LayerDefinition.create(SkyCommonRavensMesh.create(), 64, 64);
			case "western_jackdaws" -> LayerDefinition.create(SkyWesternJackdawsMesh.create(), 32, 64);
			case "pacific_swifts" -> LayerDefinition.create(SkyPacificSwiftsMesh.create(), 32, 64);
			case "sand_martins" -> LayerDefinition.create(SkySandMartinsMesh.create(), 32, 64);
			case "glaucous_gulls" -> LayerDefinition.create(SkyGlaucousGullsMesh.create(), 64, 192);
			case "razorbills" -> LayerDefinition.create(SkyRazorbillsMesh.create(), 32, 64);
			case "starlings" -> LayerDefinition.create(SkyStarlingsMesh.create(), 32, 96);
			case "griffon_vultures" -> LayerDefinition.create(SkyGriffonVulturesMesh.create(), 64, 128);
			case "chaser_dragonflies" -> LayerDefinition.create(SkyChaserDragonfliesMesh.create(), 32, 64);
			case "green_drake_mayflies" -> LayerDefinition.create(SkyGreenDrakeMayfliesMesh.create(), 32, 32);
			case "chironomid_midges" -> LayerDefinition.create(SkyChironomidMidgesMesh.create(), 16, 32);
			case "apollo_butterflies" -> LayerDefinition.create(SkyApolloButterfliesMesh.create(), 32, 64);
			case "clouded_yellows" -> LayerDefinition.create(SkyCloudedYellowsMesh.create(), 32, 64);
			// These two sizes are literals that match SkyNoctuleBatsMesh.TEXTURE_WIDTH and
			// TEXTURE_HEIGHT; editing those constants does not change the size used here.
			case "noctule_bats" -> LayerDefinition.create(SkyNoctuleBatsMesh.create(), 32, 64);
			case "fieldfares" -> LayerDefinition.create(SkyFieldfaresMesh.create(), 32, 64);
			case "waxwings" -> LayerDefinition.create(SkyWaxwingsMesh.create(), 32, 64);
			case "crossbills" -> LayerDefinition.create(SkyCrossbillsMesh.create(), 32, 96);
			case "great_hornbills" -> LayerDefinition.create(SkyGreatHornbillsMesh.create(), 64, 128);
			case "snow_buntings" -> LayerDefinition.create(SkySnowBuntingsMesh.create(), 32, 64);
			case "redpolls" -> LayerDefinition.create(SkyRedpollsMesh.create(), 32, 64);
			case "ivory_gulls" -> LayerDefinition.create(SkyIvoryGullsMesh.create(), 64, 128);
			case "common_eiders" -> LayerDefinition.create(SkyCommonEidersMesh.create(), 64, 128);
			case "snow_finches" -> LayerDefinition.create(SkySnowFinchesMesh.create(), 32, 64);
			case "snowy_owl" -> LayerDefinition.create(SkySnowyOwlMesh.create(), 64, 128);
			case "lammergeier" -> LayerDefinition.create(SkyLammergeierMesh.create(), 64, 128);
			case "arctic_skuas" -> LayerDefinition.create(SkyArcticSkuasMesh.create(), 64, 128);
			case "snow_fleas" -> LayerDefinition.create(SkySnowFleasMesh.create(), 16, 32);
			case "glacier_fleas" -> LayerDefinition.create(SkyGlacierFleasMesh.create(), 16, 32);
			case "reindeer_botflies" -> LayerDefinition.create(SkyReindeerBotfliesMesh.create(), 16, 32);
			// The message carries the rejected key, so a misspelt or unregistered id is visible in
			// the stack trace.
			default -> throw new IllegalArgumentException("no sky mesh for " + speciesKey);
		};
	}

	/**
	 * Gives the number of flock instances for the species. An unknown key gives 0, which lets a
	 * caller tell unsupported keys apart before calling layer, which would throw. All other
	 * entries except noctule_bats are plain literals.
	 */
	public static int count(String speciesKey) {
		return switch (speciesKey) {
			case "greylag_geese" -> 20;
			case "whooper_swans" -> 13;
			case "common_cranes" -> 16;
			case "common_ravens" -> 12;
			case "western_jackdaws" -> 22;
			case "pacific_swifts" -> 20;
			case "sand_martins" -> 20;
			case "glaucous_gulls" -> 15;
			case "razorbills" -> 16;
			case "starlings" -> 72;
			case "griffon_vultures" -> 12;
			case "chaser_dragonflies" -> 14;
			case "green_drake_mayflies" -> 24;
			case "chironomid_midges" -> 40;
			case "apollo_butterflies" -> 11;
			case "clouded_yellows" -> 11;
			// Read from the mesh class rather than written here, so it always equals the number of
			// b parts SkyNoctuleBatsMesh.create builds (14).
			case "noctule_bats" -> SkyNoctuleBatsMesh.COUNT;
			case "fieldfares" -> 20;
			case "waxwings" -> 22;
			case "crossbills" -> 20;
			case "great_hornbills" -> 11;
			case "snow_buntings" -> 26;
			case "redpolls" -> 20;
			case "ivory_gulls" -> 12;
			case "common_eiders" -> 18;
			case "snow_finches" -> 18;
			case "snowy_owl" -> 4;
			case "lammergeier" -> 6;
			case "arctic_skuas" -> 8;
			case "snow_fleas" -> 60;
			case "glacier_fleas" -> 60;
			case "reindeer_botflies" -> 20;
			default -> 0;
		};
	}

	/**
	 * Gives the base scale factor per species; unknown keys get 1.0F, meaning no scaling. Values
	 * run from 0.28F (snow_fleas, glacier_fleas) to 2.0F (pacific_swifts, sand_martins), and
	 * noctule_bats takes SkyNoctuleBatsMesh.SCALE, which is 1.2F.
	 */
	public static float scale(String speciesKey) {
		return switch (speciesKey) {
			case "greylag_geese" -> 1.2F;
			case "whooper_swans" -> 1.15F;
			case "common_cranes" -> 1.15F;
			case "common_ravens" -> 1.5F;
			case "western_jackdaws" -> 1.8F;
			case "pacific_swifts" -> 2.0F;
			case "sand_martins" -> 2.0F;
			case "glaucous_gulls" -> 1.2F;
			case "razorbills" -> 1.6F;
			case "starlings" -> 1.8F;
			case "griffon_vultures" -> 1.1F;
			case "chaser_dragonflies" -> 0.45F;
			case "green_drake_mayflies" -> 0.4F;
			case "chironomid_midges" -> 0.3F;
			case "apollo_butterflies" -> 0.5F;
			case "clouded_yellows" -> 0.5F;
			case "noctule_bats" -> SkyNoctuleBatsMesh.SCALE;
			case "fieldfares" -> 1.8F;
			case "waxwings" -> 1.8F;
			case "crossbills" -> 1.8F;
			case "great_hornbills" -> 0.75F;
			case "snow_buntings" -> 1.8F;
			case "redpolls" -> 1.7F;
			case "ivory_gulls" -> 1.25F;
			case "common_eiders" -> 1.25F;
			case "snow_finches" -> 1.8F;
			case "snowy_owl" -> 1.35F;
			case "lammergeier" -> 1.15F;
			case "arctic_skuas" -> 1.35F;
			case "snow_fleas" -> 0.28F;
			case "glacier_fleas" -> 0.28F;
			case "reindeer_botflies" -> 0.45F;
			default -> 1.0F;
		};
	}

	/**
	 * Returns the species class's MORPH field itself, not a copy. A caller writing into the result
	 * therefore changes the layout seen by every later caller and by later create() runs. For
	 * noctule_bats, entry i holds the atlas block (0 or 1) of instance i. An unknown key gets a
	 * new empty array on each call.
	 */
	public static int[] morphs(String speciesKey) {
		return switch (speciesKey) {
			case "greylag_geese" -> SkyGreylagGeeseMesh.MORPH;
			case "whooper_swans" -> SkyWhooperSwansMesh.MORPH;
			case "common_cranes" -> SkyCommonCranesMesh.MORPH;
			case "common_ravens" -> SkyCommonRavensMesh.MORPH;
			case "western_jackdaws" -> SkyWesternJackdawsMesh.MORPH;
			case "pacific_swifts" -> SkyPacificSwiftsMesh.MORPH;
			case "sand_martins" -> SkySandMartinsMesh.MORPH;
			case "glaucous_gulls" -> SkyGlaucousGullsMesh.MORPH;
			case "razorbills" -> SkyRazorbillsMesh.MORPH;
			case "starlings" -> SkyStarlingsMesh.MORPH;
			case "griffon_vultures" -> SkyGriffonVulturesMesh.MORPH;
			case "chaser_dragonflies" -> SkyChaserDragonfliesMesh.MORPH;
			case "green_drake_mayflies" -> SkyGreenDrakeMayfliesMesh.MORPH;
			case "chironomid_midges" -> SkyChironomidMidgesMesh.MORPH;
			case "apollo_butterflies" -> SkyApolloButterfliesMesh.MORPH;
			case "clouded_yellows" -> SkyCloudedYellowsMesh.MORPH;
			case "noctule_bats" -> SkyNoctuleBatsMesh.MORPH;
			case "fieldfares" -> SkyFieldfaresMesh.MORPH;
			case "waxwings" -> SkyWaxwingsMesh.MORPH;
			case "crossbills" -> SkyCrossbillsMesh.MORPH;
			case "great_hornbills" -> SkyGreatHornbillsMesh.MORPH;
			case "snow_buntings" -> SkySnowBuntingsMesh.MORPH;
			case "redpolls" -> SkyRedpollsMesh.MORPH;
			case "ivory_gulls" -> SkyIvoryGullsMesh.MORPH;
			case "common_eiders" -> SkyCommonEidersMesh.MORPH;
			case "snow_finches" -> SkySnowFinchesMesh.MORPH;
			case "snowy_owl" -> SkySnowyOwlMesh.MORPH;
			case "lammergeier" -> SkyLammergeierMesh.MORPH;
			case "arctic_skuas" -> SkyArcticSkuasMesh.MORPH;
			case "snow_fleas" -> SkySnowFleasMesh.MORPH;
			case "glacier_fleas" -> SkyGlacierFleasMesh.MORPH;
			case "reindeer_botflies" -> SkyReindeerBotfliesMesh.MORPH;
			default -> new int[0];
		};
	}

	/**
	 * Shares arrays the same way as morphs: the species' own MORPH_NAMES array is returned. For
	 * noctule_bats, index 0 is "golden" and index 1 is "dark", the values that MORPH entries refer
	 * to. Unknown keys get a new empty array.
	 */
	public static String[] morphNames(String speciesKey) {
		return switch (speciesKey) {
			case "greylag_geese" -> SkyGreylagGeeseMesh.MORPH_NAMES;
			case "whooper_swans" -> SkyWhooperSwansMesh.MORPH_NAMES;
			case "common_cranes" -> SkyCommonCranesMesh.MORPH_NAMES;
			case "common_ravens" -> SkyCommonRavensMesh.MORPH_NAMES;
			case "western_jackdaws" -> SkyWesternJackdawsMesh.MORPH_NAMES;
			case "pacific_swifts" -> SkyPacificSwiftsMesh.MORPH_NAMES;
			case "sand_martins" -> SkySandMartinsMesh.MORPH_NAMES;
			case "glaucous_gulls" -> SkyGlaucousGullsMesh.MORPH_NAMES;
			case "razorbills" -> SkyRazorbillsMesh.MORPH_NAMES;
			case "starlings" -> SkyStarlingsMesh.MORPH_NAMES;
			case "griffon_vultures" -> SkyGriffonVulturesMesh.MORPH_NAMES;
			case "chaser_dragonflies" -> SkyChaserDragonfliesMesh.MORPH_NAMES;
			case "green_drake_mayflies" -> SkyGreenDrakeMayfliesMesh.MORPH_NAMES;
			case "chironomid_midges" -> SkyChironomidMidgesMesh.MORPH_NAMES;
			case "apollo_butterflies" -> SkyApolloButterfliesMesh.MORPH_NAMES;
			case "clouded_yellows" -> SkyCloudedYellowsMesh.MORPH_NAMES;
			case "noctule_bats" -> SkyNoctuleBatsMesh.MORPH_NAMES;
			case "fieldfares" -> SkyFieldfaresMesh.MORPH_NAMES;
			case "waxwings" -> SkyWaxwingsMesh.MORPH_NAMES;
			case "crossbills" -> SkyCrossbillsMesh.MORPH_NAMES;
			case "great_hornbills" -> SkyGreatHornbillsMesh.MORPH_NAMES;
			case "snow_buntings" -> SkySnowBuntingsMesh.MORPH_NAMES;
			case "redpolls" -> SkyRedpollsMesh.MORPH_NAMES;
			case "ivory_gulls" -> SkyIvoryGullsMesh.MORPH_NAMES;
			case "common_eiders" -> SkyCommonEidersMesh.MORPH_NAMES;
			case "snow_finches" -> SkySnowFinchesMesh.MORPH_NAMES;
			case "snowy_owl" -> SkySnowyOwlMesh.MORPH_NAMES;
			case "lammergeier" -> SkyLammergeierMesh.MORPH_NAMES;
			case "arctic_skuas" -> SkyArcticSkuasMesh.MORPH_NAMES;
			case "snow_fleas" -> SkySnowFleasMesh.MORPH_NAMES;
			case "glacier_fleas" -> SkyGlacierFleasMesh.MORPH_NAMES;
			case "reindeer_botflies" -> SkyReindeerBotfliesMesh.MORPH_NAMES;
			default -> new String[0];
		};
	}

	/**
	 * Returns true only for chaser_dragonflies, green_drake_mayflies, chironomid_midges,
	 * apollo_butterflies, clouded_yellows and reindeer_botflies. noctule_bats reads TRANSLUCENT,
	 * which is false, and unknown keys also give false.
	 */
	public static boolean translucent(String speciesKey) {
		return switch (speciesKey) {
			case "greylag_geese" -> false;
			case "whooper_swans" -> false;
			case "common_cranes" -> false;
			case "common_ravens" -> false;
			case "western_jackdaws" -> false;
			case "pacific_swifts" -> false;
			case "sand_martins" -> false;
			case "glaucous_gulls" -> false;
			case "razorbills" -> false;
			case "starlings" -> false;
			case "griffon_vultures" -> false;
			case "chaser_dragonflies" -> true;
			case "green_drake_mayflies" -> true;
			case "chironomid_midges" -> true;
			case "apollo_butterflies" -> true;
			case "clouded_yellows" -> true;
			case "noctule_bats" -> SkyNoctuleBatsMesh.TRANSLUCENT;
			case "fieldfares" -> false;
			case "waxwings" -> false;
			case "crossbills" -> false;
			case "great_hornbills" -> false;
			case "snow_buntings" -> false;
			case "redpolls" -> false;
			case "ivory_gulls" -> false;
			case "common_eiders" -> false;
			case "snow_finches" -> false;
			case "snowy_owl" -> false;
			case "lammergeier" -> false;
			case "arctic_skuas" -> false;
			case "snow_fleas" -> false;
			case "glacier_fleas" -> false;
			case "reindeer_botflies" -> true;
			default -> false;
		};
	}
}
