package com.weltatix.primitivecraft.gametest.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.gametest.PrimitiveGameTests;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * The gametest rig for the wild creatures. Registration is long and repetitive, and a comparative check is much the same for any two beasts —
 * attributes, shape, category and tracking range, the loot-table JSON, food properties / eating, spawn exposure.
 */
public final class WildsTestKit {

    /**
     * Spacing kept around a test.
     */
    public static final int ISOLATION = 24;

    /**
     * One registered case: its test name, tick budget, the padding kept around it, and the key of
     * its function in PrimitiveGameTests.FUNCTIONS.
     */
    private record Entry(String name, int maxTicks, int padding, ResourceKey<Consumer<GameTestHelper>> function) {
    }

    /**
     * Cases registered as not required to pass.
     */
    private static final Set<String> OPTIONAL = Set.of("steppe_bison_stampede_runs_off_a_bluff");

    /**
     * Collects a beast's cases and registers them into their own test environment.
     */
    public static final class Tests {
        /**
         * The environment's path under the mod namespace; every case added here is registered into
         * it.
         */
        private final String environment;
        private final List<Entry> entries = new ArrayList<>();

        public Tests(String environment) {
            this.environment = environment;
        }

        /**
         * Registers the function under the case's own name right away, so two cases with the same
         * name in any Tests collide in FUNCTIONS.
         */
        public void add(String name, int maxTicks, int padding, Consumer<GameTestHelper> function) {
            entries.add(new Entry(name, maxTicks, padding, PrimitiveGameTests.FUNCTIONS.register(name, () -> function).getKey()));
        }

        /**
         * Every test runs in the shared "arena" structure with no rotation, one attempt and one
         * success needed; only names in OPTIONAL are registered as not required.
         */
        public void register(RegisterGameTestsEvent event) {
            var environment = event.registerEnvironment(PrimitiveCraft.id(this.environment));
            for (var entry : entries) {
                // The test id is the bare case name, not prefixed by the environment, so names
                // must be unique across all beasts.
                event.registerTest(PrimitiveCraft.id(entry.name()), new FunctionGameTestInstance(entry.function(), new TestData(environment,
                        PrimitiveCraft.id("arena"), entry.maxTicks(), 0, !WildsTestKit.OPTIONAL.contains(entry.name()), Rotation.NONE, false, 1, 1, false, entry.padding())));
            }
        }

        public int size() {
            return entries.size();
        }
    }

    /**
     * Passes once the checks hold, then clears the test's entities; a failing test isn't cleared, so what it left stays in the world to look at.
     */
    public static void passWhen(GameTestHelper helper, Runnable checks) {
        // clear runs only after checks return without throwing, so entities are removed only on
        // the tick the test passes.
        helper.succeedWhen(() -> {
            checks.run();
            clear(helper);
        });
    }

    /**
     * Discards every non-player entity around the test's bounds.
     */
    public static void clear(GameTestHelper helper) {
        // Inflating the padded bounds by 2 also catches entities that wandered or were knocked
        // just past the edge; players are kept so a watching player isn't discarded.
        helper.getLevel()
                .getEntities((Entity) null, helper.getBoundsWithPadding().inflate(2.0), e -> !(e instanceof Player))
                .forEach(Entity::discard);
    }

    /**
     * Spawns the entity at (x, 1, z) and, if it is a mob, turns its AI off so it stands still.
     */
    public static <T extends Entity> T still(GameTestHelper helper, EntityType<T> type, int x, int z) {
        // The y of 1 is relative to the test structure, one block above its floor.
        T entity = helper.spawn(type, new BlockPos(x, 1, z));
        // Non-mob entities have no AI to turn off and are returned as spawned.
        if (entity instanceof Mob mob) {
            mob.setNoAi(true);
        }
        return entity;
    }

    /**
     * Iterates the whole ATTRIBUTE registry, not a key list, so attributes added later are covered without touching the test.
     */
    public static void assertSameAttributes(GameTestHelper helper, EntityType<? extends LivingEntity> ours, EntityType<? extends LivingEntity> vanilla) {
        AttributeSupplier a = DefaultAttributes.getSupplier(ours);
        AttributeSupplier b = DefaultAttributes.getSupplier(vanilla);
        // Presence must match both ways, but base values are compared only where vanilla has the
        // attribute; presence already matching means ours has it too.
        for (Holder<Attribute> attribute : BuiltInRegistries.ATTRIBUTE.asHolderIdMap()) {
            helper.assertValueEqual(a.hasAttribute(attribute), b.hasAttribute(attribute), ours + " has " + attribute.getRegisteredName() + " like " + vanilla);
            if (b.hasAttribute(attribute)) {
                helper.assertValueEqual(a.getBaseValue(attribute), b.getBaseValue(attribute), ours + " " + attribute.getRegisteredName() + " vs " + vanilla);
            }
        }
    }

    /**
     * Compares the type's default dimensions only, so pose-specific or age-scaled sizes are not
     * covered.
     */
    public static void assertSameShape(GameTestHelper helper, EntityType<?> ours, EntityType<?> vanilla) {
        EntityDimensions a = ours.getDimensions();
        EntityDimensions b = vanilla.getDimensions();
        helper.assertValueEqual(a.width(), b.width(), ours + " width vs " + vanilla);
        helper.assertValueEqual(a.height(), b.height(), ours + " height vs " + vanilla);
        helper.assertValueEqual(a.eyeHeight(), b.eyeHeight(), ours + " eye height vs " + vanilla);
    }

    /**
     * Everything about an entity's registration that isn't shape: the category, the client tracking range and whether it is allowed in Peaceful.
     */
    public static void assertSameCategory(GameTestHelper helper, EntityType<?> ours, EntityType<?> vanilla) {
        helper.assertValueEqual(ours.getCategory(), vanilla.getCategory(), ours + " category vs " + vanilla);
        helper.assertValueEqual(ours.clientTrackingRange(), vanilla.clientTrackingRange(), ours + " tracking range vs " + vanilla);
        helper.assertValueEqual(ours.isAllowedInPeaceful(), vanilla.isAllowedInPeaceful(), ours + " allowed in Peaceful vs " + vanilla);
    }

    /**
     * Loads an entity's default loot table and serializes it under the server's registry access, then replaces each item id in {@code swap}'s keys
     * with the id of its value.
     */
    public static JsonElement lootJson(GameTestHelper helper, EntityType<?> type, Map<Item, Item> swap) {
        // Throws if either type has no default loot table, failing the test rather than comparing
        // nothing.
        ResourceKey<LootTable> key = type.getDefaultLootTable().orElseThrow();
        LootTable table = helper.getLevel().getServer().reloadableRegistries().getLootTable(key);
        JsonElement json = LootTable.DIRECT_CODEC
                .encodeStart(helper.getLevel().registryAccess().createSerializationContext(JsonOps.INSTANCE), table).getOrThrow();
        // Removed so two tables differing only in their random-sequence id still compare equal.
        json.getAsJsonObject().remove("random_sequence"); // the seed is wording, not rules
        String s = json.toString();
        // The swap works on the quoted id text of the whole JSON, so it renames the item wherever
        // the id appears as a full string, not only in item entries. Swaps run in map order; a
        // value that is also another key may be renamed again.
        for (var e : swap.entrySet()) {
            s = s.replace("\"" + BuiltInRegistries.ITEM.getKey(e.getKey()) + "\"", "\"" + BuiltInRegistries.ITEM.getKey(e.getValue()) + "\"");
        }
        // Reparsed so equality is structural JsonElement equality, not string order.
        return JsonParser.parseString(s);
    }

    public static void assertSameLoot(GameTestHelper helper, EntityType<?> ours, EntityType<?> vanilla, Map<Item, Item> swap) {
        JsonElement mine = lootJson(helper, ours, swap);
        JsonElement theirs = lootJson(helper, vanilla, Map.of());
        // Both serialized forms go into the message so a mismatch can be diffed from the log
        // alone.
        helper.assertTrue(mine.equals(theirs), ours + " drops should equal " + vanilla + "'s:\n  ours    " + mine + "\n  vanilla " + theirs);
    }

    public static void assertSameFood(GameTestHelper helper, Item ours, Item vanilla) {
        // Default stacks, so only the items' default components are compared; a null on both sides
        // counts as equal.
        ItemStack a = new ItemStack(ours);
        ItemStack b = new ItemStack(vanilla);
        helper.assertValueEqual(a.get(DataComponents.FOOD), b.get(DataComponents.FOOD), ours + " food value vs " + vanilla);
        helper.assertValueEqual(a.get(DataComponents.CONSUMABLE), b.get(DataComponents.CONSUMABLE), ours + " eating vs " + vanilla);
    }

    /**
     * Whether the biome's spawn settings for the category list the entity type.
     */
    public static boolean spawnsIn(GameTestHelper helper, ResourceKey<Biome> biome, MobCategory category, EntityType<?> type) {
        Biome value = helper.getLevel().registryAccess().lookupOrThrow(Registries.BIOME).getOrThrow(biome).value();
        // Compares by identity against the registered type; spawn weight and group sizes are not
        // checked.
        return value.getMobSettings().getMobs(category).unwrap().stream().anyMatch(s -> s.value().type() == type);
    }

    private WildsTestKit() {
    }

}
