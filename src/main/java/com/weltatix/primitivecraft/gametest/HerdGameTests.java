/*
 * Registers and runs in-world game tests for the herd animals. bootstrap queues each test function
 * into TESTS and into the shared function registry. registerTests later turns every queued entry
 * into a test instance on one arena structure, so bootstrap must run first. Some tests only read
 * registries: biome spawn lists, spawn eggs, default attributes, loot tables as JSON and item
 * components. Another compares the gait solvers against stored reference rows. The rest spawn
 * animals, act on them through mock players and wait with succeedWhen, using small helpers that
 * fix age and sex and a HitWatch that samples state every tick.
 */
package com.weltatix.primitivecraft.gametest;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.herd.Aurochs;
import com.weltatix.primitivecraft.entity.herd.DireWolf;
import com.weltatix.primitivecraft.entity.herd.GaitSpec;
import com.weltatix.primitivecraft.entity.herd.GiantElk;
import com.weltatix.primitivecraft.entity.herd.Glyptodon;
import com.weltatix.primitivecraft.entity.herd.IceAgeDog;
import com.weltatix.primitivecraft.entity.herd.MuskOx;
import com.weltatix.primitivecraft.entity.herd.SnowGrouse;
import com.weltatix.primitivecraft.entity.herd.ThrownGrouseEgg;
import com.weltatix.primitivecraft.entity.herd.WildBoar;
import com.weltatix.primitivecraft.entity.herd.gait.AurochsGait;
import com.weltatix.primitivecraft.entity.herd.gait.GiantElkGait;
import com.weltatix.primitivecraft.entity.herd.gait.GlyptodonGait;
import com.weltatix.primitivecraft.entity.herd.gait.IceAgeDogGait;
import com.weltatix.primitivecraft.entity.herd.gait.MuskOxGait;
import com.weltatix.primitivecraft.entity.herd.gait.SnowGrouseGait;
import com.weltatix.primitivecraft.entity.herd.gait.WildBoarGait;
import com.weltatix.primitivecraft.registry.ModHerds;
import com.weltatix.primitivecraft.registry.ModItems;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * In-game checks for the herd animals: where they spawn, their parity with the
 * vanilla animals they replace, and their own behaviours.
 *
 * <p>The loot-table test does not replicate loot tables by hand: it exports its
 * own animal's drops and the vanilla animal's drops as JSON and compares them,
 * after renaming the items that are meant to differ.
 */
public final class HerdGameTests {

    /**
     * Filled by bootstrap and read by registerTests. If bootstrap has not run when the event
     * fires, the loop finds nothing and no herd test is registered.
     */
    private static final List<Entry> TESTS = new ArrayList<>();

    /**
     * One queued test: its id path, its tick budget, the spacing kept around its structure, and
     * the registry key of its test function.
     */
    private record Entry(String name, int maxTicks, int padding,
            ResourceKey<Consumer<GameTestHelper>> function) {
    }

    /** Registers every herd test function. */
    public static void bootstrap() {
        // Tests that only read registries or item data get 20 ticks. Tests that must wait for AI,
        // breeding or hatching get 200 or more.
        test("herds_spawn_and_replace_vanilla", 20, HerdGameTests::spawnsReplaceVanilla);
        test("herds_match_vanilla_stats_food_and_drops", 20, HerdGameTests::matchVanilla);

        test("herds_showcase_command", 20, HerdGameTests::showcaseCommand);
        test("herds_gait_solver_matches_preview_tool", 20, HerdGameTests::gaitParity);

        test("aurochs_milking", 20, HerdGameTests::aurochsMilking);
        // Breeding tests need the long budget because succeedWhen keeps polling until the baby
        // exists.
        test("aurochs_breeding", 200, HerdGameTests::aurochsBreeding);
        test("aurochs_bull_fights_back_cow_flees", 200, HerdGameTests::aurochsBullFightsBack);

        test("musk_ox_shearing_and_regrowth", 20, HerdGameTests::muskOxShearing);
        test("musk_ox_breeding", 200, HerdGameTests::muskOxBreeding);
        // The only test registered through aiTest. The herd has to move into a ring, so
        // neighbouring arenas are kept ISOLATION blocks away.
        aiTest("musk_ox_herd_rings_calves", 200, HerdGameTests::muskOxRingsCalves);

        test("wild_boar_breeding", 200, HerdGameTests::boarBreeding);
        test("wild_boar_tusker_charges_sow_flees", 200, HerdGameTests::boarTuskerCharges);
        test("wild_boar_takes_saddle_or_riding_pelt", 20, HerdGameTests::boarSaddles);

        test("snow_grouse_lays_grouse_eggs", 40, HerdGameTests::grouseLays);
        test("snow_grouse_eggs_hatch_grouse", 200, HerdGameTests::grouseEggsHatch);
        test("snow_grouse_breeding", 200, HerdGameTests::grouseBreeding);

        test("giant_elk_horse_stat_ranges", 20, HerdGameTests::elkStatRanges);
        // The longest budget, 1200 ticks, gives the ridden elk time to finish taming.
        test("giant_elk_tamed_by_riding", 1200, HerdGameTests::elkTamedByRiding);
        test("giant_elk_takes_riding_pelt_or_saddle", 20, HerdGameTests::elkSaddles);
        test("giant_elk_breeding_inherits_stats", 300, HerdGameTests::elkBreeding);

        test("dire_wolf_packs_keep_pups", 20, HerdGameTests::direWolfPups);
        test("dire_wolf_pup_tamed_with_bone_becomes_dog", 20, HerdGameTests::direWolfPupTaming);
        test("ice_age_dog_sits_collar_and_defends", 200, HerdGameTests::dogCommands);
        test("ice_age_dog_breeding", 200, HerdGameTests::dogBreeding);
        test("ice_age_dog_armor_absorbs_like_wolf_armor", 40, HerdGameTests::dogArmor);

        test("glyptodon_brushing_and_shedding_scutes", 20, HerdGameTests::glyptodonScutes);
        test("glyptodon_hunkers_when_hurt", 60, HerdGameTests::glyptodonHunkers);
        test("glyptodon_breeding", 400, HerdGameTests::glyptodonBreeding);
    }

    /**
     * Shorthand for a test with no padding.
     */
    private static void test(String name, int maxTicks, Consumer<GameTestHelper> function) {
        test(name, maxTicks, 0, function);
    }

    /** Padding, in blocks, that keeps an AI-driven test apart from its neighbours. */
    private static final int ISOLATION = 24;

    /**
     * Same as test, but with ISOLATION blocks of padding so mobs from neighbouring tests do not
     * wander into this one's AI.
     */
    private static void aiTest(String name, int maxTicks, Consumer<GameTestHelper> function) {
        test(name, maxTicks, ISOLATION, function);
    }

    /**
     * Registers the function under the test name in the shared FUNCTIONS registry and keeps the
     * returned key. The instance built later points at the function through this key, not through
     * the lambda.
     */
    private static void test(String name, int maxTicks, int padding, Consumer<GameTestHelper> function) {
        TESTS.add(new Entry(name, maxTicks, padding,
                PrimitiveGameTests.FUNCTIONS.register(name, () -> function).getKey()));
    }

    /** Registers every herd gametest against the arena structure. */
    public static void registerTests(RegisterGameTestsEvent event) {
        // One environment, id "herds", is created per event and shared by every herd test.
        Holder<TestEnvironmentDefinition<?>> environment =
                event.registerEnvironment(PrimitiveCraft.id("herds"));
        for (Entry entry : TESTS) {
            // Each test uses the same "arena" structure, no setup ticks, no rotation and a single
            // required attempt. Only the tick budget and the padding come from the entry.
            event.registerTest(PrimitiveCraft.id(entry.name()),
                    new FunctionGameTestInstance(entry.function(),
                            new TestData<>(environment, PrimitiveCraft.id("arena"),
                                    entry.maxTicks(), 0, true,
                                    Rotation.NONE, false, 1, 1, false, entry.padding())));
        }
    }

    /**
     * True when the biome's CREATURE spawn list has an entry of exactly this type. The biome is
     * looked up in the live registry, so data-driven changes are seen. A type listed only under
     * another mob category counts as not spawning here.
     */
    private static boolean spawnsIn(GameTestHelper helper, ResourceKey<Biome> biome, EntityType<?> type) {
        Biome b = helper.getLevel().registryAccess().lookupOrThrow(Registries.BIOME).getOrThrow(biome).value();
        return b.getMobSettings().getMobs(MobCategory.CREATURE).unwrap().stream()
                .anyMatch(s -> s.value().type() == type);
    }

    /** True only if the spawn egg registered for this type is {@code egg}. */
    private static boolean eggFor(EntityType<?> type, Item egg) {
        // byId gives an optional registered egg. No egg gives false, and so does a different egg
        // item, compared by identity.
        return SpawnEggItem.byId(type).map(holder -> holder.value() == egg).orElse(false);
    }

    /**
     * Each positive check pairs with negative ones in biomes where the animal must not appear, so
     * a spawner added everywhere would fail the test.
     */
    private static void spawnsReplaceVanilla(GameTestHelper helper) {
        // Aurochs keep to the grassland.
        helper.assertTrue(spawnsIn(helper, Biomes.PLAINS, ModHerds.AUROCHS.get()),
                "aurochs graze the plains");
        // The plains and snowy plains checks together pin aurochs to grassland.
        helper.assertFalse(spawnsIn(helper, Biomes.SNOWY_PLAINS, ModHerds.AUROCHS.get()),
                "aurochs keep to the grassland, not the snow (round 14)");
        helper.assertFalse(spawnsIn(helper, Biomes.DESERT, ModHerds.AUROCHS.get()),
                "no aurochs in deserts");

        // Musk oxen roam the open tundra.
        helper.assertTrue(spawnsIn(helper, Biomes.SNOWY_PLAINS, ModHerds.MUSK_OX.get()),
                "musk oxen roam the snowy plains");
        helper.assertFalse(spawnsIn(helper, Biomes.GROVE, ModHerds.MUSK_OX.get()),
                "musk oxen keep to the open tundra, not the forest (round 14)");
        helper.assertFalse(spawnsIn(helper, Biomes.JUNGLE, ModHerds.MUSK_OX.get()),
                "no musk oxen in jungles");
        // Each spawn egg check asks whether the egg registered for the type is the mod's own egg
        // item.
        helper.assertTrue(eggFor(ModHerds.MUSK_OX.get(), ModHerds.MUSK_OX_SPAWN_EGG.get()),
                "musk ox spawn egg");

        // Wild boars root in forest and taiga.
        helper.assertTrue(spawnsIn(helper, Biomes.FOREST, ModHerds.WILD_BOAR.get()),
                "wild boars root in forests");
        helper.assertTrue(spawnsIn(helper, Biomes.TAIGA, ModHerds.WILD_BOAR.get()),
                "wild boars root in taiga");
        helper.assertFalse(spawnsIn(helper, Biomes.DESERT, ModHerds.WILD_BOAR.get()),
                "no wild boars in deserts");
        helper.assertTrue(eggFor(ModHerds.WILD_BOAR.get(), ModHerds.WILD_BOAR_SPAWN_EGG.get()),
                "wild boar spawn egg");

        // Snow grouse hold the snowy plains, not the taiga.
        helper.assertTrue(spawnsIn(helper, Biomes.SNOWY_PLAINS, ModHerds.SNOW_GROUSE.get()),
                "snow grouse in the snowy plains");
        helper.assertFalse(spawnsIn(helper, Biomes.TAIGA, ModHerds.SNOW_GROUSE.get()),
                "no ptarmigan in the closed taiga (round 14: the parkland and the open snow)");
        helper.assertFalse(spawnsIn(helper, Biomes.JUNGLE, ModHerds.SNOW_GROUSE.get()),
                "no snow grouse in jungles");
        helper.assertTrue(eggFor(ModHerds.SNOW_GROUSE.get(), ModHerds.SNOW_GROUSE_SPAWN_EGG.get()),
                "snow grouse spawn egg");

        // Giant elk roam the plains, but not the closed taiga or arid land.
        helper.assertTrue(spawnsIn(helper, Biomes.PLAINS, ModHerds.GIANT_ELK.get()),
                "giant elk roam the plains");
        helper.assertFalse(spawnsIn(helper, Biomes.TAIGA, ModHerds.GIANT_ELK.get()),
                "no Irish elk in the closed taiga (round 14: open woods, birch woods, bogs)");
        helper.assertFalse(spawnsIn(helper, Biomes.DESERT, ModHerds.GIANT_ELK.get()),
                "no giant elk in deserts");
        helper.assertTrue(eggFor(ModHerds.GIANT_ELK.get(), ModHerds.GIANT_ELK_SPAWN_EGG.get()),
                "giant elk spawn egg");

        // Dire wolves stay out of the taiga, which belongs to grey wolves.
        helper.assertFalse(spawnsIn(helper, Biomes.TAIGA, ModHerds.DIRE_WOLF.get()),
                "no dire wolves in the Eurasian taiga (round 14: grey wolves there)");
        helper.assertFalse(spawnsIn(helper, Biomes.SNOWY_TAIGA, ModHerds.DIRE_WOLF.get()),
                "the snowy taiga wolves are grey wolves (round 14)");
        helper.assertFalse(spawnsIn(helper, Biomes.DESERT, ModHerds.DIRE_WOLF.get()),
                "no dire wolves in deserts");
        // Ice Age dogs are companions and never roam the wild.
        helper.assertFalse(spawnsIn(helper, Biomes.TAIGA, ModHerds.ICE_AGE_DOG.get()),
                "dogs are raised, they never spawn wild");
        // Both canine eggs are checked even though only the dire wolf has a wild spawn.
        helper.assertTrue(eggFor(ModHerds.DIRE_WOLF.get(), ModHerds.DIRE_WOLF_SPAWN_EGG.get()),
                "dire wolf spawn egg");
        helper.assertTrue(eggFor(ModHerds.ICE_AGE_DOG.get(), ModHerds.ICE_AGE_DOG_SPAWN_EGG.get()),
                "dog spawn egg");

        // Glyptodons wander the dry country and keep away from the snow.
        helper.assertTrue(spawnsIn(helper, Biomes.SAVANNA, ModHerds.GLYPTODON.get()),
                "glyptodons graze the savanna");
        helper.assertTrue(spawnsIn(helper, Biomes.BADLANDS, ModHerds.GLYPTODON.get()),
                "glyptodons in the badlands");
        helper.assertFalse(spawnsIn(helper, Biomes.SNOWY_TAIGA, ModHerds.GLYPTODON.get()),
                "no glyptodons in the snowy taiga");
        helper.assertTrue(eggFor(ModHerds.GLYPTODON.get(), ModHerds.GLYPTODON_SPAWN_EGG.get()),
                "glyptodon spawn egg");

        // ON_GROUND must be the live placement type.
        helper.assertTrue(SpawnPlacements.getPlacementType(ModHerds.AUROCHS.get())
                        == SpawnPlacementTypes.ON_GROUND,
                "aurochs spawn on the ground");
        // The aurochs egg check sits here rather than with the aurochs biome checks, but it
        // asserts the same thing as the others.
        helper.assertTrue(eggFor(ModHerds.AUROCHS.get(), ModHerds.AUROCHS_SPAWN_EGG.get()),
                "aurochs spawn egg");

        // The vanilla animals the herds replace no longer spawn in their old homes.
        Map<EntityType<?>, List<ResourceKey<Biome>>> vanillaHomes = Map.of(
                EntityType.COW, List.of(
                        Biomes.PLAINS, Biomes.FOREST, Biomes.TAIGA),
                EntityType.SHEEP, List.of(
                        Biomes.PLAINS, Biomes.MEADOW, Biomes.SNOWY_PLAINS),
                EntityType.PIG, List.of(Biomes.PLAINS, Biomes.FOREST),
                EntityType.CHICKEN, List.of(
                        Biomes.PLAINS, Biomes.FOREST, Biomes.JUNGLE),
                EntityType.HORSE, List.of(Biomes.PLAINS, Biomes.SAVANNA),
                EntityType.DONKEY, List.of(Biomes.PLAINS, Biomes.MEADOW),
                EntityType.LLAMA, List.of(
                        Biomes.SAVANNA_PLATEAU, Biomes.WINDSWEPT_HILLS),
                EntityType.WOLF, List.of(
                        Biomes.TAIGA, Biomes.FOREST, Biomes.SNOWY_TAIGA, Biomes.GROVE),
                EntityType.ARMADILLO, List.of(Biomes.SAVANNA, Biomes.BADLANDS));
        // Every vanilla type is checked in every listed biome. Map.of has no fixed order, but each
        // pair is asserted on its own, so the order does not matter.
        vanillaHomes.forEach((type, biomes) -> {
            for (ResourceKey<Biome> biome : biomes) {
                // The failure message prints the type and the biome id, so a failure shows which
                // replacement did not take.
                helper.assertFalse(spawnsIn(helper, biome, type),
                        type + " should no longer spawn naturally in " + biome.identifier());
            }
        });
        // The contrast: animals the herds do not replace still spawn.
        helper.assertTrue(spawnsIn(helper, Biomes.DESERT, EntityType.RABBIT)
                        || spawnsIn(helper, Biomes.FLOWER_FOREST, EntityType.RABBIT),
                "rabbits still spawn");
        helper.succeed();
    }

    /**
     * A type's default loot table as JSON, with the items in {@code swap}
     * renamed to their vanilla counterparts.
     */
    private static JsonElement lootJson(GameTestHelper helper, EntityType<?> type,
            Map<Item, Item> swap) {
        // orElseThrow makes the test fail outright if a type has no default loot table, rather
        // than comparing nothing.
        var key = type.getDefaultLootTable().orElseThrow();
        // The table comes from the server's reloadable registries, so it is the table that data
        // packs actually loaded.
        var table = helper.getLevel().getServer().reloadableRegistries().getLootTable(key);
        // The codec is given a registry-aware context so that item and entry references serialize
        // as ids, which the string replacement below relies on.
        JsonElement json = LootTable.DIRECT_CODEC.encodeStart(
                helper.getLevel().registryAccess().createSerializationContext(JsonOps.INSTANCE),
                table).getOrThrow();
        // Each table has its own random sequence, so that field always differs.
        json.getAsJsonObject().remove("random_sequence");
        // Ids are swapped in the serialized text with their surrounding quotes, so only a whole id
        // string matches. For example "primitivecraft:raw_aurochs_beef" becomes "minecraft:beef",
        // but a longer id that merely contains the old one is left alone.
        String text = json.toString();
        for (var e : swap.entrySet()) {
            text = text.replace("\"" + BuiltInRegistries.ITEM.getKey(e.getKey()) + "\"",
                    "\"" + BuiltInRegistries.ITEM.getKey(e.getValue()) + "\"");
        }
        // Parsing back gives a JsonElement whose equals compares structure, so formatting does not
        // affect the comparison.
        return JsonParser.parseString(text);
    }

    /**
     * The swap is applied only to our table. The vanilla table is encoded as it is, with an empty
     * map.
     */
    private static void assertSameLoot(GameTestHelper helper, EntityType<?> ours, EntityType<?> vanilla,
            Map<Item, Item> swap) {
        // An empty swap map requires the two tables to be identical apart from random_sequence.
        JsonElement mine = lootJson(helper, ours, swap);
        JsonElement theirs = lootJson(helper, vanilla, Map.of());
        // The message prints both JSON trees in full, so a mismatch can be read off directly.
        helper.assertTrue(mine.equals(theirs), ours + " drops should equal " + vanilla + "'s:\n  ours    "
                + mine + "\n  vanilla " + theirs);
    }

    /**
     * Compares the FOOD and CONSUMABLE components of fresh single stacks. Nutrition, saturation
     * and eating effects must match exactly.
     */
    private static void assertSameFood(GameTestHelper helper, Item ours, Item vanilla) {
        ItemStack oursStack = new ItemStack(ours);
        ItemStack vanillaStack = new ItemStack(vanilla);
        helper.assertValueEqual(oursStack.get(DataComponents.FOOD),
                vanillaStack.get(DataComponents.FOOD), ours + " food value vs " + vanilla);
        // Same eating behaviour as the vanilla item it mirrors.
        helper.assertValueEqual(oursStack.get(DataComponents.CONSUMABLE),
                vanillaStack.get(DataComponents.CONSUMABLE), ours + " eating vs " + vanilla);
    }

    /**
     * Compares default base values, not live attribute values, so modifiers and per-spawn rolls do
     * not count. Equality is exact on doubles.
     */
    private static void assertSameStats(GameTestHelper helper,
            EntityType<? extends LivingEntity> ours,
            EntityType<? extends LivingEntity> vanilla,
            List<Holder<Attribute>> attributes) {
        for (Holder<Attribute> attribute : attributes) {
            // getSupplier reads the type's registered default attributes.
            double oursValue = DefaultAttributes.getSupplier(ours).getBaseValue(attribute);
            double vanillaValue = DefaultAttributes.getSupplier(vanilla).getBaseValue(attribute);
            helper.assertValueEqual(oursValue, vanillaValue,
                    ours + " " + attribute.getRegisteredName() + " vs " + vanilla);
        }
    }

    /**
     * Registry and component checks only, so the test finishes in its first tick with succeed.
     */
    private static void matchVanilla(GameTestHelper helper) {
        // Shared vanilla health and speed for every animal-shaped herd.
        List<Holder<Attribute>> core = List.of(Attributes.MAX_HEALTH, Attributes.MOVEMENT_SPEED);

        // Aurochs mirror cows: same drops, same beef values.
        assertSameStats(helper, ModHerds.AUROCHS.get(), EntityType.COW, core);
        // Only the raw meat is swapped. Any other item in the aurochs table must already carry the
        // cow's id.
        assertSameLoot(helper, ModHerds.AUROCHS.get(), EntityType.COW,
                Map.of(ModHerds.RAW_AUROCHS_BEEF.get(), Items.BEEF));
        assertSameFood(helper, ModHerds.RAW_AUROCHS_BEEF.get(), Items.BEEF);
        assertSameFood(helper, ModHerds.AUROCHS_STEAK.get(), Items.COOKED_BEEF);
        // Aurochs beef is meat, so dogs eat it.
        helper.assertTrue(new ItemStack(ModHerds.RAW_AUROCHS_BEEF.get()).is(ItemTags.MEAT),
                "aurochs beef is meat (dogs eat it)");

        // Musk oxen mirror sheep: same drops, mutton, health and speed.
        assertSameStats(helper, ModHerds.MUSK_OX.get(), EntityType.SHEEP, core);
        assertSameLoot(helper, ModHerds.MUSK_OX.get(), EntityType.SHEEP,
                Map.of(ModHerds.RAW_MUSK_OX_MUTTON.get(), Items.MUTTON));
        assertSameFood(helper, ModHerds.RAW_MUSK_OX_MUTTON.get(), Items.MUTTON);
        assertSameFood(helper, ModHerds.COOKED_MUSK_OX_MUTTON.get(), Items.COOKED_MUTTON);

        // Wild boars mirror pigs: pork drops, same pork values.
        assertSameStats(helper, ModHerds.WILD_BOAR.get(), EntityType.PIG, core);
        assertSameLoot(helper, ModHerds.WILD_BOAR.get(), EntityType.PIG,
                Map.of(ModHerds.RAW_BOAR_PORK.get(), Items.PORKCHOP));
        assertSameFood(helper, ModHerds.RAW_BOAR_PORK.get(), Items.PORKCHOP);
        assertSameFood(helper, ModHerds.COOKED_BOAR_PORK.get(), Items.COOKED_PORKCHOP);

        // Snow grouse mirror chickens: same drops and meat values.
        assertSameStats(helper, ModHerds.SNOW_GROUSE.get(), EntityType.CHICKEN, core);
        assertSameLoot(helper, ModHerds.SNOW_GROUSE.get(), EntityType.CHICKEN,
                Map.of(ModHerds.RAW_GROUSE.get(), Items.CHICKEN));
        assertSameFood(helper, ModHerds.RAW_GROUSE.get(), Items.CHICKEN);
        assertSameFood(helper, ModHerds.COOKED_GROUSE.get(), Items.COOKED_CHICKEN);
        // The egg tag lets a grouse egg serve in recipes that take eggs.
        helper.assertTrue(new ItemStack(ModHerds.GROUSE_EGG.get()).is(ItemTags.EGGS),
                "a grouse egg is an egg for cakes and pumpkin pie");

        // Giant elk mirror horses: same health, speed, jump and movement stats.
        assertSameStats(helper, ModHerds.GIANT_ELK.get(), EntityType.HORSE, List.of(
                Attributes.MAX_HEALTH, Attributes.MOVEMENT_SPEED, Attributes.JUMP_STRENGTH,
                Attributes.STEP_HEIGHT, Attributes.SAFE_FALL_DISTANCE, Attributes.FALL_DAMAGE_MULTIPLIER));
        // An empty swap map means the elk table must be the horse table as it is.
        assertSameLoot(helper, ModHerds.GIANT_ELK.get(), EntityType.HORSE, Map.of());

        // Dire wolves and Ice Age dogs mirror wolves for health, speed and attack.
        List<Holder<Attribute>> fighter = List.of(
                Attributes.MAX_HEALTH, Attributes.MOVEMENT_SPEED, Attributes.ATTACK_DAMAGE);
        // Both canines are held to the wolf's health, speed and attack damage.
        assertSameStats(helper, ModHerds.DIRE_WOLF.get(), EntityType.WOLF, fighter);
        assertSameStats(helper, ModHerds.ICE_AGE_DOG.get(), EntityType.WOLF, fighter);
        assertSameLoot(helper, ModHerds.DIRE_WOLF.get(), EntityType.WOLF, Map.of());
        assertSameLoot(helper, ModHerds.ICE_AGE_DOG.get(), EntityType.WOLF, Map.of());

        // Glyptodons mirror armadillos: health, speed and drops.
        assertSameStats(helper, ModHerds.GLYPTODON.get(), EntityType.ARMADILLO, core);
        assertSameLoot(helper, ModHerds.GLYPTODON.get(), EntityType.ARMADILLO, Map.of());

        // Scute dog armour matches wolf armour: attribute modifiers, durability
        // and enchantability; it is repaired with glyptodon scutes.
        ItemStack armor = new ItemStack(ModHerds.SCUTE_DOG_ARMOR.get());
        ItemStack wolfArmor = new ItemStack(Items.WOLF_ARMOR);
        // Compares attribute modifiers, so armour points and slot must match.
        helper.assertValueEqual(armor.get(DataComponents.ATTRIBUTE_MODIFIERS),
                wolfArmor.get(DataComponents.ATTRIBUTE_MODIFIERS), "dog armour attributes");
        helper.assertValueEqual(armor.getMaxDamage(), wolfArmor.getMaxDamage(), "dog armour durability");
        // Objects.equals counts the component as matching when both items lack it.
        helper.assertTrue(Objects.equals(armor.get(DataComponents.ENCHANTABLE),
                wolfArmor.get(DataComponents.ENCHANTABLE)), "dog armour enchantability like wolf armour's");
        // Checks the repair rule with a single scute stack.
        helper.assertTrue(armor.isValidRepairItem(new ItemStack(ModHerds.GLYPTODON_SCUTE.get())),
                "glyptodon scutes repair dog armour");

        // Grouse eggs stack like chicken eggs.
        helper.assertValueEqual(new ItemStack(ModHerds.GROUSE_EGG.get()).getMaxStackSize(),
                new ItemStack(Items.EGG).getMaxStackSize(), "grouse eggs stack like eggs");
        helper.succeed();
    }

    /**
     * Checks every gait solver's leg poses against the reference rows produced
     * by the preview tool.
     */
    private static void gaitParity(GameTestHelper helper) {
        // Each value pairs a GaitSpec with its reference table. They are kept in Object arrays and
        // cast back below.
        var gaits = Map.of(
                "aurochs", new Object[] {AurochsGait.SPEC, AurochsGait.REFERENCE},
                "musk ox", new Object[] {MuskOxGait.SPEC, MuskOxGait.REFERENCE},
                "wild boar", new Object[] {WildBoarGait.SPEC, WildBoarGait.REFERENCE},
                "snow grouse", new Object[] {SnowGrouseGait.SPEC, SnowGrouseGait.REFERENCE},
                "giant elk", new Object[] {GiantElkGait.SPEC, GiantElkGait.REFERENCE},
                "dog", new Object[] {IceAgeDogGait.SPEC, IceAgeDogGait.REFERENCE},
                "glyptodon", new Object[] {GlyptodonGait.SPEC, GlyptodonGait.REFERENCE});
        // One four-value buffer is reused. legPose writes into it on every call, and it is read
        // before the next call.
        float[] out = new float[4];
        gaits.forEach((name, pair) -> {
            GaitSpec spec = (GaitSpec) pair[0];
            for (float[] row : (float[][]) pair[1]) {
                // Column 5 flags a manual position, given in columns 6 and 7.
                float[] manual = row[5] > 0.5f ? new float[] {row[6], row[7]} : null;
                // Legs are checked in the spec's own order, which must match the order of the
                // column groups in the reference rows.
                for (int i = 0; i < spec.legs().length; i++) {
                    spec.legPose(spec.legs()[i], row[0], row[1], row[2],
                            spec.bodyY() + row[3], spec.bodyZ(), row[4], manual, out);
                    for (int k = 0; k < 4; k++) {
                        // A four-legged spec needs rows of at least 24 floats: 8 header columns
                        // plus 4 per leg.
                        float expected = row[8 + 4 * i + k];
                        // Values may differ by up to 0.002, so small float differences between the
                        // two implementations still pass.
                        helper.assertTrue(Math.abs(out[k] - expected) < 0.002f,
                                name + " leg " + spec.legs()[i].name() + " value " + k
                                + " at phase " + row[0] + ": Java " + out[k]
                                + " vs tools " + expected);
                    }
                }
            }
        });
        helper.succeed();
    }

    // ---------------------------------------------------------------- showcase

    private static void showcaseCommand(GameTestHelper helper) {
        // The herds showcase sits under the mammoth showcase, which must still
        // run on its own.
        CommandNode<CommandSourceStack> showcase = helper.getLevel().getServer().getCommands()
                .getDispatcher().getRoot()
                .getChild("primitivecraft")
                .getChild("showcase");
        // getCommand is non-null only when the node can run without further arguments.
        helper.assertTrue(showcase != null && showcase.getCommand() != null,
                "/primitivecraft showcase (mammoths) still runs on its own");
        // If showcase were null, the assertion above would already have failed the test before
        // this line.
        CommandNode<CommandSourceStack> herds =
                showcase.getChild("herds");
        helper.assertTrue(herds != null && herds.getCommand() != null,
                "/primitivecraft showcase herds is registered");
        helper.succeed();
    }

    // ----------------------------------------------------------------- aurochs

    /** A mock survival player holding {@code stack}. */
    private static Player holding(GameTestHelper helper, ItemStack stack) {
        // The mock player is in survival, so interactions consume and damage items as in normal
        // play.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return player;
    }

    /** Feeds a pair and asserts that exactly one baby appears. */
    private static <T extends Animal> void assertBreeds(GameTestHelper helper,
            EntityType<T> type, ItemStack food) {
        // The two parents start two blocks apart so they can reach each other once in love.
        T a = helper.spawn(type, new BlockPos(3, 1, 4));
        T b = helper.spawn(type, new BlockPos(5, 1, 4));
        // Age 0 makes both adults and clears any breeding cooldown, so feeding can put them in
        // love.
        a.setAge(0);
        b.setAge(0);
        // The stack of four covers both feedings even if each one consumes an item.
        Player player = helper.makeMockServerPlayerInLevel();
        player.setItemInHand(InteractionHand.MAIN_HAND, food);
        // Checked before feeding, so a rejected food fails with this message instead of the later
        // in-love one.
        helper.assertTrue(a.isFood(food), type + " should eat " + food);
        a.mobInteract(player, InteractionHand.MAIN_HAND);
        b.mobInteract(player, InteractionHand.MAIN_HAND);
        helper.assertTrue(a.isInLove() && b.isInLove(),
                "feeding " + food + " puts both " + type + " in love");
        // Polled every tick until exactly one baby of this type is within eight blocks of the
        // first parent. Zero or two babies keep the check failing until the tick budget runs out.
        helper.succeedWhen(() -> helper.assertTrue(helper.getLevel()
                .getEntitiesOfClass(Animal.class, a.getBoundingBox().inflate(8.0),
                        e -> e.getType() == type && e.isBaby()).size() == 1,
                "the pair should have one baby " + type));
    }

    /** A motionless pig with 100 health, to play the attacker. */
    private static Pig sturdyPig(GameTestHelper helper, int x, int z) {
        // Without AI the pig stays where it was placed and never fights back, so any change to its
        // health comes from the animal under test.
        Pig pig = helper.spawn(EntityType.PIG, new BlockPos(x, 1, z));
        pig.setNoAi(true);
        // The maximum is raised first because setHealth clamps to the maximum. With the order
        // reversed the pig would keep only its default health.
        pig.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0);
        pig.setHealth(100.0f);
        return pig;
    }

    /**
     * Age 0 gives an adult. The bull flag is set explicitly so the test does not depend on a
     * random sex roll.
     */
    private static Aurochs aurochs(GameTestHelper helper, int x, int z, boolean bull) {
        Aurochs aurochs = helper.spawn(ModHerds.AUROCHS.get(), new BlockPos(x, 1, z));
        aurochs.setAge(0); // adult
        aurochs.setBull(bull);
        return aurochs;
    }

    private static void aurochsMilking(GameTestHelper helper) {
        // A bucket milks any adult aurochs, bull or cow - like any adult cow.
        for (boolean bull : new boolean[] {false, true}) {
            // The bull and the cow stand four blocks apart so their interactions cannot land on
            // each other.
            Aurochs aurochs = aurochs(helper, bull ? 6 : 2, 4, bull);
            Player player = holding(helper, new ItemStack(Items.BUCKET));
            // Milking swaps the player's bucket for a milk bucket, so the assertion reads the main
            // hand afterwards.
            aurochs.mobInteract(player, InteractionHand.MAIN_HAND);
            helper.assertTrue(player.getMainHandItem().is(Items.MILK_BUCKET),
                    "a bucket milks any adult aurochs, like any adult cow");
        }

        // ...and a calf gives nothing.
        Aurochs calf = aurochs(helper, 4, 7, false);
        // Set after the helper's setAge(0), so this overrides it. -24000 makes a calf one full day
        // from growing up.
        calf.setAge(-24000);
        Player player = holding(helper, new ItemStack(Items.BUCKET));
        calf.mobInteract(player, InteractionHand.MAIN_HAND);
        // Still holding a plain bucket means the interaction took nothing.
        helper.assertTrue(player.getMainHandItem().is(Items.BUCKET), "calves give no milk");
        helper.succeed();
    }

    private static void aurochsBreeding(GameTestHelper helper) {
        assertBreeds(helper, ModHerds.AUROCHS.get(), new ItemStack(Items.WHEAT, 4));
    }

    private static void aurochsBullFightsBack(GameTestHelper helper) {
        Aurochs bull = aurochs(helper, 2, 4, true);
        Aurochs cow = aurochs(helper, 4, 7, false);
        Pig attacker = sturdyPig(helper, 5, 4);

        // After the behaviours have settled in, hurt both: the bull answers the
        // pig, the cow runs.
        helper.runAfterDelay(3L, () -> {
            // Both animals are hit by the same pig for one point, so only their reactions differ.
            bull.hurtServer(helper.getLevel(), helper.getLevel().damageSources().mobAttack(attacker), 1.0f);
            cow.hurtServer(helper.getLevel(), helper.getLevel().damageSources().mobAttack(attacker), 1.0f);
        });

        // The cow's flags are sampled every tick and stay set, so the assertions
        // ask whether it ever fought or ever ran, not whether it still does.
        HitWatch cowWatch = HitWatch.on(helper, cow);
        helper.succeedWhen(() -> {
            helper.assertTrue(bull.getTarget() == attacker, "a hurt bull turns on whoever hurt him");
            // The pig starts at 100 health, so at most 97 means the bull has dealt it at least
            // three points.
            helper.assertTrue(attacker.getHealth() <= 97.0f, "and butts it");
            helper.assertFalse(cowWatch.fought, "a cow does not fight");
            helper.assertTrue(cowWatch.ran, "a hurt cow runs, like a vanilla cow");
        });
    }

    /** Records whether an animal has panicked or targeted anything since it was attached. */
    private static final class HitWatch {
        /**
         * Set once the animal is seen panicking and never cleared.
         */
        boolean ran;
        /**
         * Set once the animal is seen with any target and never cleared.
         */
        boolean fought;

        static HitWatch on(GameTestHelper helper, PathfinderMob animal) {
            HitWatch watch = new HitWatch();
            // Registered on the helper, so it runs every tick for as long as the test runs, and
            // reads the animal even after the assertion has passed.
            helper.onEachTick(() -> {
                watch.ran |= animal.isPanicking();
                watch.fought |= animal.getTarget() != null;
            });
            return watch;
        }
    }

    // ---------------------------------------------------------------- musk ox

    private static MuskOx muskOx(GameTestHelper helper, double x, double z, boolean calf) {
        // Uses a Vec3 position, so callers pass block-centred coordinates such as 4.5.
        MuskOx ox = helper.spawn(ModHerds.MUSK_OX.get(), new Vec3(x, 1, z));
        // -24000 gives a calf and 0 an adult.
        ox.setAge(calf ? -24000 : 0);
        // A fixed coat colour, so shearing drops brown wool.
        ox.setColor(DyeColor.BROWN);
        return ox;
    }

    private static void muskOxShearing(GameTestHelper helper) {
        MuskOx ox = muskOx(helper, 4.5, 4.5, false);
        // With no AI the ox cannot graze and regrow its coat between the steps below.
        ox.setNoAi(true);
        Player player = holding(helper, new ItemStack(Items.SHEARS));
        // Goes through the shears item's entity interaction rather than the ox's mobInteract, the
        // same path a player's use of shears takes.
        player.getMainHandItem().interactLivingEntity(player, ox, InteractionHand.MAIN_HAND);
        helper.assertTrue(ox.isSheared(), "shears take the coat");
        helper.assertItemEntityPresent(Items.BROWN_WOOL);
        // A damage value of 1 after one cut means shearing cost exactly one point of durability.
        helper.assertTrue(player.getMainHandItem().getDamageValue() == 1, "shearing wears the shears like a sheep does");

        MuskOx calf = muskOx(helper, 2.5, 2.5, true);
        calf.setNoAi(true);
        // A calf is only asked whether it is ready, never actually sheared.
        helper.assertFalse(calf.readyForShearing(), "calves cannot be shorn");

        // Grazing regrows the coat.
        ox.ate();
        // Calls ate directly, so regrowth is tested without waiting for the ox to find grass.
        helper.assertFalse(ox.isSheared(), "grazing regrows the coat");

        // A musk ox takes its colour like a sheep.
        ox.setColor(DyeColor.WHITE);
        // Reads the colour back through the SHEEP_COLOR data component, the component sheep
        // expose.
        helper.assertValueEqual(ox.get(DataComponents.SHEEP_COLOR), DyeColor.WHITE,
                "a musk ox is dyed like a sheep");
        helper.succeed();
    }

    private static void muskOxBreeding(GameTestHelper helper) {
        assertBreeds(helper, ModHerds.MUSK_OX.get(), new ItemStack(Items.WHEAT, 4));
    }

    private static void muskOxRingsCalves(GameTestHelper helper) {
        // The calf stands at the centre of the three adults.
        MuskOx calf = muskOx(helper, 4.5, 4.5, true);
        List<MuskOx> adults = List.of(
                muskOx(helper, 1.5, 1.5, false),
                muskOx(helper, 2.5, 7.5, false),
                muskOx(helper, 7.5, 2.5, false));
        // Without AI the wolf stays at its corner and does not attack, so it acts only as a threat
        // for the herd to face.
        Wolf wolf = helper.spawn(EntityType.WOLF, new Vec3(8.5, 1, 8.5));
        wolf.setNoAi(true);

        // findThreat is checked on one adult before waiting, so a threat that is not detected
        // fails immediately with a clear message.
        helper.assertTrue(adults.get(0).findThreat() == wolf, "a wolf near the herd is a threat");
        helper.succeedWhen(() -> {
            // Example at spawn: adults at about -135, -34 and 124 degrees from the calf already
            // leave a widest gap near 157 degrees. But they stand about 4.2 and 3.6 blocks away,
            // so it is isGuarding and the 3.4 limit that require the herd to move.
            double[] angles = new double[adults.size()];
            for (int i = 0; i < adults.size(); i++) {
                MuskOx ox = adults.get(i);
                helper.assertTrue(ox.isGuarding(), "every adult should take its place in the ring");
                // Every adult stands close around the calf.
                double dist = ox.position().subtract(calf.position()).horizontalDistance();
                helper.assertTrue(dist < 3.4, "adults stand round the calf, not " + dist + " away");
                // atan2 of the z and x offsets gives each adult's direction from the calf, in
                // radians between -pi and pi.
                angles[i] = Math.atan2(ox.getZ() - calf.getZ(), ox.getX() - calf.getX());
            }
            // ...and they surround it: the widest direction gap between
            // neighbours is small only when the adults are spread out.
            Arrays.sort(angles);
            // Starts with the gap that wraps around from the last angle to the first. Three adults
            // at -120, 0 and 120 degrees leave 120 degrees each way. Three clustered at 0, 10 and
            // 20 degrees leave a 340-degree wrap gap, which fails.
            double widestGap = 2 * Math.PI - (angles[angles.length - 1] - angles[0]);
            for (int i = 1; i < angles.length; i++) {
                widestGap = Math.max(widestGap, angles[i] - angles[i - 1]);
            }
            helper.assertTrue(widestGap < Math.toRadians(170),
                    "the adults surround the calf (widest gap " + Math.toDegrees(widestGap) + " degrees)");
        });
    }

    // ------------------------------------------------------------------ boar

    private static WildBoar boar(GameTestHelper helper, int x, int z, boolean tusker) {
        // As with aurochs, the sex is fixed through setTusker rather than left to chance.
        WildBoar boar = helper.spawn(ModHerds.WILD_BOAR.get(), new BlockPos(x, 1, z));
        boar.setAge(0); // adult
        boar.setTusker(tusker);
        return boar;
    }

    private static void boarBreeding(GameTestHelper helper) {
        // Carrots, which pigs breed with too.
        assertBreeds(helper, ModHerds.WILD_BOAR.get(), new ItemStack(Items.CARROT, 4));
    }

    private static void boarTuskerCharges(GameTestHelper helper) {
        WildBoar tusker = boar(helper, 2, 4, true);
        WildBoar sow = boar(helper, 4, 7, false);
        // The pig starts six blocks from the tusker, two blocks further than the pig in the
        // aurochs test.
        Pig attacker = sturdyPig(helper, 6, 4);

        helper.runAfterDelay(3L, () -> {
            tusker.hurtServer(helper.getLevel(), helper.getLevel().damageSources().mobAttack(attacker), 1.0f);
            sow.hurtServer(helper.getLevel(), helper.getLevel().damageSources().mobAttack(attacker), 1.0f);
        });

        HitWatch sowWatch = HitWatch.on(helper, sow);
        helper.succeedWhen(() -> {
            helper.assertTrue(tusker.getTarget() == attacker, "a hurt tusker turns on whoever hurt him");
            helper.assertTrue(attacker.getHealth() <= 97.0f, "and hooks it with his tusks");
            // Both sow conditions share one assertion, so either failing gives the same message.
            helper.assertTrue(!sowWatch.fought && sowWatch.ran, "a sow runs, like a pig");
        });
    }

    private static void boarSaddles(GameTestHelper helper) {
        // A wild boar takes a vanilla saddle or a riding pelt.
        for (Item saddle : List.of(Items.SADDLE, ModItems.RIDING_PELT.get())) {
            // The two boars stand four blocks apart, one per saddle item.
            WildBoar boar = boar(helper, saddle == Items.SADDLE ? 2 : 6, 4, false);
            // Without AI the boar cannot walk away between the interaction and the check.
            boar.setNoAi(true);
            Player player = holding(helper, new ItemStack(saddle));
            boar.mobInteract(player, InteractionHand.MAIN_HAND);
            // The message includes the item, so a failure shows which saddle was refused.
            helper.assertTrue(boar.isSaddled(),
                    "a " + saddle + " saddles a wild boar, as a saddle does a pig");
        }
        helper.succeed();
    }

    // ---------------------------------------------------------------- grouse

    private static void grouseLays(GameTestHelper helper) {
        // Age 0 gives an adult. Setting eggTime to 2 makes it lay within a couple of ticks, well
        // inside the 40-tick budget.
        SnowGrouse grouse = helper.spawn(ModHerds.SNOW_GROUSE.get(), new BlockPos(4, 1, 4));
        grouse.setAge(0);
        grouse.eggTime = 2;
        helper.succeedWhen(() -> {
            helper.assertItemEntityPresent(ModHerds.GROUSE_EGG.get());
            // A vanilla egg must not be laid alongside the grouse egg.
            helper.assertItemEntityNotPresent(Items.EGG);
            // After laying, the timer is re-rolled to 6000..12000 ticks.
            helper.assertTrue(grouse.eggTime >= 6000 && grouse.eggTime < 12000,
                    "the next egg comes 5-10 minutes later, like a chicken's");
        });
    }

    private static void grouseEggsHatch(GameTestHelper helper) {
        // Sixty eggs thrown over a 6x6 grid, so that at least one hatches.
        for (int i = 0; i < 60; i++) {
            // Example: i = 40 gives x 2.5 + 4 = 6.5 and z 2.5 + (6 % 6) = 2.5. Because i/6 runs to
            // 9, rows 6 to 9 reuse rows 0 to 3. All eggs start at height 4, so they fall and break
            // on the ground.
            Vec3 at = helper.absoluteVec(new Vec3(2.5 + i % 6, 4, 2.5 + (i / 6) % 6));
            ThrownGrouseEgg egg = new ThrownGrouseEgg(helper.getLevel(), at.x, at.y, at.z,
                    new ItemStack(ModHerds.GROUSE_EGG.get()));
            // The eggs are created directly at absolute positions instead of thrown by an entity.
            helper.getLevel().addFreshEntity(egg);
        }
        // Counts only baby grouse within twelve blocks of the test origin, so the adult grouse
        // spawned by other grouse tests' setup does not count here.
        helper.succeedWhen(() -> helper.assertFalse(helper.getLevel().getEntitiesOfClass(
                        SnowGrouse.class, new AABB(helper.absolutePos(BlockPos.ZERO)).inflate(12.0), AgeableMob::isBaby)
                .isEmpty(), "thrown grouse eggs should hatch grouse chicks"));
    }

    private static void grouseBreeding(GameTestHelper helper) {
        // Seeds, like a chicken.
        assertBreeds(helper, ModHerds.SNOW_GROUSE.get(), new ItemStack(Items.WHEAT_SEEDS, 4));
    }

    // ----------------------------------------------------------------- elk

    private static GiantElk elk(GameTestHelper helper, int x, int z) {
        // Age 0 gives an adult. Wild stats come from finalizeSpawn, which only elkStatRanges
        // calls.
        GiantElk elk = helper.spawn(ModHerds.GIANT_ELK.get(), new BlockPos(x, 1, z));
        elk.setAge(0); // adult
        return elk;
    }

    private static void assertHorseRanges(GameTestHelper helper, GiantElk elk) {
        // The horse's own wild ranges: 15-30 max health, 0.1125-0.3375 speed,
        // 0.4-1.0 jump.
        double health = elk.getAttributeBaseValue(Attributes.MAX_HEALTH);
        double speed = elk.getAttributeBaseValue(Attributes.MOVEMENT_SPEED);
        double jump = elk.getAttributeBaseValue(Attributes.JUMP_STRENGTH);
        // Health is compared exactly, while speed and jump are given a 1e-6 tolerance for
        // floating-point error.
        helper.assertTrue(health >= 15.0 && health <= 30.0, "elk health " + health + " outside the horse's 15-30");
        helper.assertTrue(speed >= 0.1125 - 1.0e-6 && speed <= 0.3375 + 1.0e-6, "elk speed " + speed + " outside the horse's 0.1125-0.3375");
        helper.assertTrue(jump >= 0.4 - 1.0e-6 && jump <= 1.0 + 1.0e-6, "elk jump " + jump + " outside the horse's 0.4-1.0");
    }

    private static void elkStatRanges(GameTestHelper helper) {
        Set<Double> healths = new HashSet<>();
        // 24 elk are laid out seven to a row. i = 23 lands at x 3, z 4.
        for (int i = 0; i < 24; i++) {
            GiantElk elk = elk(helper, 1 + i % 7, 1 + i / 7);
            elk.setNoAi(true);
            // finalizeSpawn with a NATURAL reason and no group data rolls the elk's random stats.
            elk.finalizeSpawn(helper.getLevel(), helper.getLevel().getCurrentDifficultyAt(elk.blockPosition()),
                    EntitySpawnReason.NATURAL, null);
            assertHorseRanges(helper, elk);
            healths.add(elk.getAttributeBaseValue(Attributes.MAX_HEALTH));
        }
        // More than three distinct health values among 24 elk shows the stats are rolled per
        // animal, not fixed.
        helper.assertTrue(healths.size() > 3, "each elk rolls its own stats, like horses");
        helper.succeed();
    }

    private static void elkTamedByRiding(GameTestHelper helper) {
        GiantElk elk = elk(helper, 4, 4);
        // Temper raised by its maximum, so riding tames it within the test time.
        elk.modifyTemper(elk.getMaxTemper());
        Player rider = helper.makeMockServerPlayerInLevel();
        // The rider is moved onto the elk first, so the mount happens where the elk stands.
        rider.snapTo(elk.getX(), elk.getY(), elk.getZ());
        helper.assertTrue(rider.startRiding(elk, true, true), "a player can climb on a wild elk");
        helper.succeedWhen(() -> {
            helper.assertTrue(elk.isTamed(), "riding a wild elk until its temper gives tames it, like a horse");
            // The owner reference is null-checked first. While the elk is wild the check fails and
            // succeedWhen keeps polling.
            helper.assertTrue(elk.getOwnerReference() != null
                    && elk.getOwnerReference().getUUID().equals(rider.getUUID()),
                    "the rider owns it");
        });
    }

    private static void elkSaddles(GameTestHelper helper) {
        // A tamed elk takes a riding pelt or a vanilla saddle.
        for (Item saddle : List.of(ModItems.RIDING_PELT.get(), Items.SADDLE)) {
            // Pelt and saddle elk stand four blocks apart, at x 6 and x 2.
            GiantElk elk = elk(helper, saddle == Items.SADDLE ? 2 : 6, 4);
            elk.setNoAi(true); // no wandering
            Player player = holding(helper, new ItemStack(saddle));
            // Taming with the same player who holds the saddle makes that player the owner.
            elk.tameWithName(player); // saddling needs an owner
            elk.mobInteract(player, InteractionHand.MAIN_HAND);
            helper.assertTrue(elk.isSaddled(), "a tamed elk takes a " + saddle);
        }

        // A riding pelt equipped in the saddle slot saddles it by itself.
        GiantElk direct = elk(helper, 4, 7);
        direct.setNoAi(true);
        // Tamed by a throwaway empty-handed mock player, since only an owner is needed here.
        direct.tameWithName(holding(helper, ItemStack.EMPTY));
        // Placed straight into the saddle slot, without a player interaction.
        direct.setItemSlot(EquipmentSlot.SADDLE, new ItemStack(ModItems.RIDING_PELT.get()));
        helper.succeedWhen(() -> helper.assertTrue(direct.isSaddled(), "an equipped riding pelt stays on the elk"));
    }

    private static void elkBreeding(GameTestHelper helper) {
        // Tamed, healthy elk in love with a golden carrot.
        GiantElk a = elk(helper, 3, 4);
        GiantElk b = elk(helper, 5, 4);
        // One player feeds both elk, and a new carrot is put in hand each time in case feeding
        // consumes it.
        Player player = helper.makeMockServerPlayerInLevel();
        for (GiantElk elk : List.of(a, b)) {
            elk.tameWithName(player);
            // Health is filled to the maximum because the elk's rolled maximum can exceed its
            // spawn health.
            elk.setHealth(elk.getMaxHealth());
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GOLDEN_CARROT));
            elk.mobInteract(player, InteractionHand.MAIN_HAND);
            helper.assertTrue(elk.isInLove(), "a golden carrot puts a tamed elk in love, like a horse");
        }
        // The calf's inherited stats stay within the horse's ranges.
        helper.succeedWhen(() -> {
            List<GiantElk> calves = helper.getLevel().getEntitiesOfClass(GiantElk.class,
                    a.getBoundingBox().inflate(8.0), AgeableMob::isBaby);
            // calves.get(0) is only reached once exactly one calf exists, since the size assertion
            // fails first.
            helper.assertTrue(calves.size() == 1, "the pair should have one calf");
            assertHorseRanges(helper, calves.get(0));
        });
    }

    // ----------------------------------------------------------------- wolves

    private static void direWolfPups(GameTestHelper helper) {
        // A natural pack of four, finalized with shared group data, keeps two pups.
        SpawnGroupData pack = null;
        // The group data from each finalizeSpawn is passed into the next, so all four wolves count
        // as one pack. The first call gets null.
        int pups = 0;
        for (int i = 0; i < 4; i++) {
            DireWolf wolf = helper.spawn(ModHerds.DIRE_WOLF.get(), new BlockPos(2 + i, 1, 4));
            wolf.setNoAi(true);
            wolf.setAge(0);
            pack = wolf.finalizeSpawn(helper.getLevel(), helper.getLevel().getCurrentDifficultyAt(wolf.blockPosition()),
                    EntitySpawnReason.NATURAL, pack);
            // Counts after finalizeSpawn, since that is where a pack member can be made a pup
            // despite the setAge(0) above.
            pups += wolf.isBaby() ? 1 : 0;
        }
        helper.assertValueEqual(pups, 2, "pups in a natural pack of four");
        helper.succeed();
    }

    private static void direWolfPupTaming(GameTestHelper helper) {
        // A grown dire wolf refuses bones and the player keeps them.
        DireWolf adult = helper.spawn(ModHerds.DIRE_WOLF.get(), new BlockPos(2, 1, 2));
        adult.setAge(0);
        // A full stack of 64 bones, so the count afterwards shows whether any were taken.
        Player player = holding(helper, new ItemStack(Items.BONE, 64));
        adult.mobInteract(player, InteractionHand.MAIN_HAND);
        helper.assertTrue(adult.isAlive() && !adult.isTame(),
                "a grown dire wolf will not take a bone");
        helper.assertValueEqual(player.getMainHandItem().getCount(), 64, "bones kept");

        // A pup tamed with bones is replaced by a tamed Ice Age dog pup.
        DireWolf pup = helper.spawn(ModHerds.DIRE_WOLF.get(), new BlockPos(5, 1, 5));
        pup.setAge(-24000);
        // Up to 40 tries. The loop stops as soon as the pup is gone, which is how being replaced
        // by a dog shows.
        for (int i = 0; i < 40 && pup.isAlive(); i++) {
            pup.mobInteract(player, InteractionHand.MAIN_HAND); // repeated until the taming roll succeeds
        }
        // Searches around the pup's last box, where the replacing dog should have appeared.
        List<IceAgeDog> dogs = helper.getLevel().getEntitiesOfClass(IceAgeDog.class, pup.getBoundingBox().inflate(4.0));
        helper.assertTrue(!pup.isAlive() && dogs.size() == 1, "the tamed pup becomes an Ice Age dog");
        IceAgeDog dog = dogs.get(0);
        helper.assertTrue(dog.isTame() && dog.isOwnedBy(player), "the dog is the player's");
        helper.assertTrue(dog.isBaby(), "still a pup");
        helper.assertTrue(dog.isOrderedToSit(), "it sits, as a freshly tamed wolf does");
        // Made an adult only here, after the pup checks, because a pup's maximum health would not
        // be comparable.
        dog.setAge(0); // grown, to check an adult's max health
        helper.assertValueEqual(dog.getMaxHealth(), 40.0f, "a tamed dog's health, like a tamed wolf's");
        helper.succeed();
    }

    private static Player ownerInArena(GameTestHelper helper) {
        // Placed relative to the test's own origin.
        Player owner = helper.makeMockServerPlayerInLevel();
        // absoluteVec turns the arena-relative point into world coordinates, so the owner stands
        // near the test's dogs wherever the structure was placed.
        Vec3 at = helper.absoluteVec(new Vec3(4.5, 1, 0.5));
        owner.snapTo(at.x, at.y, at.z);
        return owner;
    }

    private static IceAgeDog tamedDog(GameTestHelper helper, int x, int z, Player owner) {
        IceAgeDog dog = helper.spawn(ModHerds.ICE_AGE_DOG.get(), new BlockPos(x, 1, z));
        dog.setAge(0);
        // tame sets the owner without a feeding roll.
        dog.tame(owner);
        return dog;
    }

    private static void dogCommands(GameTestHelper helper) {
        Player owner = ownerInArena(helper);
        IceAgeDog dog = tamedDog(helper, 2, 4, owner);
        // An empty hand makes the click a sit order, not a feeding or dyeing.
        owner.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);

        // An owner's bare-hand click orders the sit, and again stands it up.
        dog.mobInteract(owner, InteractionHand.MAIN_HAND);
        helper.assertTrue(dog.isOrderedToSit(), "the owner tells it to sit");
        // The second identical click must undo the first.
        dog.mobInteract(owner, InteractionHand.MAIN_HAND);
        helper.assertFalse(dog.isOrderedToSit(), "and to stand up again");

        // Recolour with dye, like a tamed wolf's collar.
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BLUE_DYE));
        dog.mobInteract(owner, InteractionHand.MAIN_HAND);
        helper.assertValueEqual(dog.getCollarColor(), DyeColor.BLUE, "a dye recolours the collar");

        // Whatever hurts the owner, the dog attacks.
        Pig attacker = sturdyPig(helper, 6, 4);
        // Marking the owner as hurt by the pig after three ticks lets the dog's defend-owner
        // behaviour start by itself, with no real damage dealt.
        helper.runAfterDelay(3L, () -> owner.setLastHurtByMob(attacker));
        helper.succeedWhen(() -> {
            helper.assertTrue(dog.getTarget() == attacker, "the dog goes for whatever hurt its owner");
            // Any damage at all to the pig counts as a bite.
            helper.assertTrue(attacker.getHealth() < 100.0f, "and bites it");
        });
    }

    private static void dogBreeding(GameTestHelper helper) {
        Player owner = ownerInArena(helper);
        IceAgeDog a = tamedDog(helper, 3, 4, owner);
        IceAgeDog b = tamedDog(helper, 5, 4, owner);
        // Aurochs beef is meat, so it puts a tamed dog in love.
        for (IceAgeDog dog : List.of(a, b)) {
            // A new stack for each dog, so the second feeding is not short of meat if the first
            // consumed one.
            owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModHerds.RAW_AUROCHS_BEEF.get()));
            dog.mobInteract(owner, InteractionHand.MAIN_HAND);
            helper.assertTrue(dog.isInLove(), "meat (aurochs beef too) puts a tamed dog in love");
        }
        helper.succeedWhen(() -> {
            List<IceAgeDog> pups = helper.getLevel().getEntitiesOfClass(IceAgeDog.class,
                    a.getBoundingBox().inflate(8.0), AgeableMob::isBaby);
            helper.assertTrue(pups.size() == 1, "the pair should have one pup");
            // The pup is read only after the size check has passed.
            helper.assertTrue(pups.get(0).isTame() && pups.get(0).isOwnedBy(owner), "pups of tamed dogs belong to the owner");
        });
    }

    private static void dogArmor(GameTestHelper helper) {
        Player owner = ownerInArena(helper);
        IceAgeDog dog = tamedDog(helper, 4, 4, owner);
        // With no AI the dog cannot move, so only the armour interaction and the hit act on it.
        dog.setNoAi(true);
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModHerds.SCUTE_DOG_ARMOR.get()));
        dog.mobInteract(owner, InteractionHand.MAIN_HAND);
        helper.assertTrue(dog.getBodyArmorItem().is(ModHerds.SCUTE_DOG_ARMOR.get()), "the owner puts the armour on");

        // The armour takes the hit (the dog's health unmoved) and wears by the
        // damage amount, as a tamed wolf's does.
        float health = dog.getHealth();
        // A generic five-point hit, so its cost can be read exactly from the armour's damage
        // value.
        dog.hurtServer(helper.getLevel(), helper.getLevel().damageSources().generic(), 5.0f);
        helper.assertValueEqual(dog.getHealth(), health, "the armour takes the hit instead of the dog");
        helper.assertValueEqual(dog.getBodyArmorItem().getDamageValue(), 5, "and wears by the damage, like wolf armour");
        // Checked through succeedWhen because the armour attribute may only settle a tick after
        // equipping.
        helper.succeedWhen(() -> helper.assertValueEqual(dog.getAttributeValue(Attributes.ARMOR),
                        11.0,
                        "armour points, like wolf armour"));
    }

    // ---------------------------------------------------------------- glyptodon

    private static Glyptodon glyptodon(GameTestHelper helper, int x, int z) {
        // Age 0 gives an adult for every glyptodon test.
        Glyptodon g = helper.spawn(ModHerds.GLYPTODON.get(), new BlockPos(x, 1, z));
        g.setAge(0); // adult
        return g;
    }

    private static void glyptodonScutes(GameTestHelper helper) {
        Glyptodon g = glyptodon(helper, 4, 4);
        // With no AI the glyptodon does not move away from its dropped scute.
        g.setNoAi(true);
        Player player = holding(helper, new ItemStack(Items.BRUSH));
        g.mobInteract(player, InteractionHand.MAIN_HAND);
        helper.assertItemEntityPresent(ModHerds.GLYPTODON_SCUTE.get());
        helper.assertItemEntityNotPresent(Items.ARMADILLO_SCUTE);
        // A brush wears by 16 per brushing, as on an armadillo.
        helper.assertValueEqual(player.getMainHandItem().getDamageValue(), 16,
                "brushing wears a brush by 16, as on an armadillo");

        // The armadillo shed table, rolled for a glyptodon, drops glyptodon scutes.
        helper.killAllEntitiesOfClass(ItemEntity.class);
        // Rolls the vanilla armadillo shed table with the glyptodon as source, spawning each drop
        // at its position.
        g.dropFromGiftLootTable(helper.getLevel(), BuiltInLootTables.ARMADILLO_SHED, g::spawnAtLocation);
        helper.assertItemEntityPresent(ModHerds.GLYPTODON_SCUTE.get());
        helper.succeed();
    }

    private static void glyptodonHunkers(GameTestHelper helper) {
        Glyptodon g = glyptodon(helper, 4, 4);
        Pig attacker = sturdyPig(helper, 6, 4);
        // One light hit after three ticks triggers the scare.
        helper.runAfterDelay(3L, () -> g.hurtServer(helper.getLevel(),
                helper.getLevel().damageSources().mobAttack(attacker), 1.0f));
        helper.succeedWhen(() -> {
            // Stays first, so the test hit below is only dealt on a tick when the glyptodon is
            // already shelled.
            helper.assertTrue(g.isScared() && g.shouldHideInShell(), "a hurt glyptodon hunkers into its shell");
            // Shelled, a hit does (amount - 1) / 2: 5.0 becomes 2.0.
            float before = g.getHealth();
            // This hit happens inside the polled block. It runs again on any later tick where the
            // health check fails.
            g.hurtServer(helper.getLevel(), helper.getLevel().damageSources().mobAttack(attacker), 5.0f);
            helper.assertValueEqual(g.getHealth(), before - 2.0f, "hunkered, a hit does (damage - 1) / 2, like an armadillo");
        });
    }

    private static void glyptodonBreeding(GameTestHelper helper) {
        // Spider eyes, like an armadillo.
        assertBreeds(helper, ModHerds.GLYPTODON.get(), new ItemStack(Items.SPIDER_EYE, 4));
    }

    /**
     * Private, so the class is only used through its static methods.
     */
    private HerdGameTests() {}
}
