/*
 * Registers one game test that checks the three ocean hunters' data without running any AI. It
 * checks which biomes list each hunter under a mob category, that each spawn egg makes its own
 * type, which entity type tags (vanilla and the hunters' own prey tags) hold which types, and that
 * the showcase command has a child per hunter. bootstrap adds the test to the shared TESTS holder,
 * and registerTests hands that same holder to the event.
 */
package com.weltatix.primitivecraft.gametest.ocean;

import com.weltatix.primitivecraft.entity.ocean.Basilosaurus;
import com.weltatix.primitivecraft.entity.ocean.Helicoprion;
import com.weltatix.primitivecraft.entity.ocean.Xiphactinus;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModOceanHunters;
import com.mojang.brigadier.tree.CommandNode;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Checks for the ocean hunters: where they spawn, their spawn eggs, their tags
 * and prey lists, and their showcase commands.
 */
public final class OceanHuntersGameTests {
	/**
	 * Holds the test added in bootstrap; registerTests passes this same instance on to the event.
	 */
	private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("ocean_hunters");

	public static void bootstrap() {
		TESTS.add("ocean_hunters_spawn_in_their_waters", 20, 24, OceanHuntersGameTests::spawns);
	}

	public static void registerTests(final RegisterGameTestsEvent event) {
		TESTS.register(event);
	}

	/** Fills x0..x1, z0..z1 with water up to the given depth, with a glass rim around it. */
	static void pool(GameTestHelper helper, int x0, int z0, int x1, int z1, int depth) {
		// The loops run one block past each edge so the outer ring becomes glass: x0=0, x1=3 gives
		// x from -1 to 4, with -1 and 4 as rim.
		for (int x = x0 - 1; x <= x1 + 1; x++) {
			for (int z = z0 - 1; z <= z1 + 1; z++) {
				final boolean rim = x < x0 || x > x1 || z < z0 || z > z1;
				// y starts at 1, so the floor layer at y 0 is left as it is, and a depth of 0
				// places no blocks at all.
				for (int y = 1; y <= depth; y++) {
					helper.setBlock(x, y, z, rim ? Blocks.GLASS : Blocks.WATER);
				}
			}
		}
	}

	/**
	 * Every assertion throws on failure, so succeed at the end is reached only when all checks
	 * pass; none of them waits for a tick.
	 */
	private static void spawns(final GameTestHelper helper) {
		final EntityType<Helicoprion> heli = ModOceanHunters.HELICOPRION.get();
		final EntityType<Xiphactinus> xiph = ModOceanHunters.XIPHACTINUS.get();
		final EntityType<Basilosaurus> basil = ModOceanHunters.BASILOSAURUS.get();

		// Each type is looked up under one category: WATER_CREATURE for the helicoprion, MONSTER
		// for the xiphactinus and basilosaurus.
		helper.assertTrue(WildsTestKit.spawnsIn(helper, Biomes.DEEP_OCEAN, MobCategory.WATER_CREATURE, heli),
				"helicoprion pods in the deep ocean");
		helper.assertTrue(WildsTestKit.spawnsIn(helper, Biomes.OCEAN, MobCategory.WATER_CREATURE, heli),
				"helicoprion pods in the ocean");
		helper.assertFalse(WildsTestKit.spawnsIn(helper, Biomes.FROZEN_OCEAN, MobCategory.WATER_CREATURE, heli),
				"no helicoprion under the ice");
		helper.assertFalse(WildsTestKit.spawnsIn(helper, Biomes.RIVER, MobCategory.WATER_CREATURE, heli),
				"no helicoprion in rivers");
		helper.assertTrue(WildsTestKit.spawnsIn(helper, Biomes.DEEP_OCEAN, MobCategory.MONSTER, xiph),
				"xiphactinus in the deep ocean");
		helper.assertTrue(WildsTestKit.spawnsIn(helper, Biomes.WARM_OCEAN, MobCategory.MONSTER, xiph),
				"xiphactinus in warm seas");
		helper.assertFalse(WildsTestKit.spawnsIn(helper, Biomes.FROZEN_OCEAN, MobCategory.MONSTER, xiph),
				"no xiphactinus under the ice");
		helper.assertTrue(WildsTestKit.spawnsIn(helper, Biomes.FROZEN_OCEAN, MobCategory.MONSTER, basil),
				"basilosaurus in the frozen ocean");
		helper.assertTrue(WildsTestKit.spawnsIn(helper, Biomes.BEACH, MobCategory.MONSTER, basil),
				"basilosaurus along the coast");
		helper.assertFalse(WildsTestKit.spawnsIn(helper, Biomes.DEEP_OCEAN, MobCategory.MONSTER, basil),
				"no basilosaurus far out in the deep");

		// The cast to ItemLike lets the ItemStack constructor take the registry entry's value.
		helper.assertTrue(SpawnEggItem.spawnsEntity(new ItemStack((ItemLike) ModOceanHunters.HELICOPRION_SPAWN_EGG.get()), heli), "helicoprion egg");
		helper.assertTrue(SpawnEggItem.spawnsEntity(new ItemStack((ItemLike) ModOceanHunters.XIPHACTINUS_SPAWN_EGG.get()), xiph), "xiphactinus egg");
		helper.assertTrue(SpawnEggItem.spawnsEntity(new ItemStack((ItemLike) ModOceanHunters.BASILOSAURUS_SPAWN_EGG.get()), basil), "basilosaurus egg");

		for (EntityType<?> type : new EntityType<?>[] { heli, xiph, basil }) {
			helper.assertTrue(type.builtInRegistryHolder().is(EntityTypeTags.AQUATIC), type + " is aquatic");
		}
		// The tag key is built from its name in the default namespace, so it names the vanilla
		// pufferfish tag.
		final TagKey<EntityType<?>> notScary = TagKey.create(Registries.ENTITY_TYPE,
				Identifier.withDefaultNamespace("not_scary_for_pufferfish"));
		helper.assertTrue(heli.builtInRegistryHolder().is(notScary) && xiph.builtInRegistryHolder().is(notScary),
				"pufferfish don't puff at them (like the dolphin and the guardian)");
		helper.assertTrue(xiph.builtInRegistryHolder().is(EntityTypeTags.AXOLOTL_ALWAYS_HOSTILES),
				"axolotls attack the xiphactinus, as they do the guardian");

		// These tag checks run against the tag constants on each hunter class, so they test
		// data-driven membership rather than entity behaviour.
		helper.assertTrue(EntityType.COD.builtInRegistryHolder().is(Helicoprion.PREY)
				&& EntityType.SQUID.builtInRegistryHolder().is(Helicoprion.PREY), "helicoprion hunts fish and squid");
		helper.assertTrue(EntityType.CHICKEN.builtInRegistryHolder().is(Xiphactinus.SWALLOWS)
				&& !EntityType.PLAYER.builtInRegistryHolder().is(Xiphactinus.SWALLOWS),
				"xiphactinus swallows small prey, never players");
		helper.assertTrue(EntityType.PLAYER.builtInRegistryHolder().is(Basilosaurus.COILS)
				&& EntityType.DOLPHIN.builtInRegistryHolder().is(Basilosaurus.COILS),
				"basilosaurus coils players and dolphins");
		helper.assertTrue(xiph.builtInRegistryHolder().is(Basilosaurus.PREY)
				&& heli.builtInRegistryHolder().is(Basilosaurus.PREY), "basilosaurus hunts the other hunters");

		// Brigadier's getChild returns null for a missing child, so a missing primitivecraft or
		// showcase node stops the test with an exception here rather than at an assertion.
		final CommandNode<CommandSourceStack> showcase = helper.getLevel().getServer().getCommands().getDispatcher()
				.getRoot().getChild("primitivecraft").getChild("showcase");
		for (String id : new String[] { "helicoprion", "xiphactinus", "basilosaurus" }) {
			helper.assertTrue(showcase.getChild(id) != null, "showcase " + id + " exists");
		}
		helper.succeed();
	}

	private OceanHuntersGameTests() {
	}
}
