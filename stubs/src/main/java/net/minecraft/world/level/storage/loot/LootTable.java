// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/**
 * A loot table, kept as its data-pack JSON ("pools" of "entries", with "functions" and
 * "conditions") and rolled from it. The stand-in knows the entry, function and condition types the
 * mod's tables use: item / alternatives / group / sequence / tag / loot_table / empty entries;
 * set_count, limit_count, enchanted_count_increase, furnace_smelt, explosion_decay, apply_bonus functions (the
 * ones that need enchantments or explosions change nothing, apply_bonus adds its binomial extra tries); killed_by_player, random_chance,
 * random_chance_with_enchanted_bonus, table_bonus, match_tool, survives_explosion, entity_properties (on fire, nbt, slime size),
 * block_state_property, damage_source_properties (tags),
 * inverted, any_of, all_of conditions. Unknown functions change nothing; unknown conditions fail.
 */
public class LootTable {
    public static final LootTable EMPTY = new LootTable(emptyJson());
    /** The table's JSON as it was read (encoding gives it back). */
    public static final Codec<LootTable> DIRECT_CODEC = ExtraCodecs.JSON.comapFlatMap(
            j -> j.isJsonObject() ? DataResult.success(new LootTable(j.getAsJsonObject().deepCopy()))
                : DataResult.error(() -> "Not a loot table: " + j),
            t -> t.json.deepCopy());

    private final JsonObject json;
    private Identifier lootTableId;

    public LootTable(JsonObject json) {
        this.json = json;
    }

    public LootTable(Optional<Identifier> randomSequence) {
        this(emptyJson());
        randomSequence.ifPresent(id -> json.addProperty("random_sequence", id.toString()));
    }

    private static JsonObject emptyJson() {
        JsonObject o = new JsonObject();
        o.addProperty("type", "minecraft:empty");
        o.add("pools", new JsonArray());
        return o;
    }

    public Optional<Identifier> getRandomSequence() {
        return json.has("random_sequence") ? Optional.of(Identifier.parse(json.get("random_sequence").getAsString())) : Optional.empty();
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
        // This always uses the level's random. Minecraft rolls from the level's random sequence
        // named by random_sequence when the table has one.
        return getRandomItems(params, params.getLevel().getRandom());
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params, long seed) {
        return getRandomItems(params, RandomSource.create(seed));
    }

    /** The roll, then (NeoForge) the global loot modifiers, for a table loaded under an id. */
    public ObjectArrayList<ItemStack> getRandomItems(LootParams params, RandomSource random) {
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        getRandomItems(params, random, out::add);
        if (lootTableId != null) {
            LootContext context = new LootContext(params, random, lootTableId);
            for (var modifier : net.neoforged.neoforge.common.loot.LootModifierManager.getAllLootMods()) {
                out = modifier.apply(out, context);
            }
        }
        return out;
    }

    /** NeoForge: the id the table was loaded under (set once). */
    public void setLootTableId(Identifier id) {
        // A second id is ignored here, whereas NeoForge throws an IllegalStateException when a
        // table that already has an id is given another.
        if (lootTableId == null) lootTableId = id;
    }

    public Identifier getLootTableId() {
        return lootTableId;
    }

    /** Rolls every pool whose conditions pass, then the table's functions, and hands each stack on. */
    public void getRandomItems(LootParams params, RandomSource random, Consumer<ItemStack> output) {
        // Stacks reach output as the functions leave them, whereas Minecraft splits a stack larger
        // than its maximum stack size into several before handing them on.
        new Roll(params, random).table(json, stack -> {
            if (!stack.isEmpty()) output.accept(stack);
        }, 0);
    }

    // ---- rolling ----

    /** One roll of a table (and of the tables its entries name). */
    private static final class Roll {
        private final LootParams params;
        private final RandomSource random;

        Roll(LootParams params, RandomSource random) {
            this.params = params;
            this.random = random;
        }

        void table(JsonObject table, Consumer<ItemStack> output, int depth) {
            // Rolls nested past eight levels yield nothing here. Minecraft instead refuses to roll
            // a table reference that is already being rolled.
            if (depth > 8) return;
            Consumer<ItemStack> withTableFunctions = stack -> output.accept(functions(table, stack));
            for (JsonElement pool : array(table, "pools")) pool(pool.getAsJsonObject(), withTableFunctions, depth);
        }

        void pool(JsonObject pool, Consumer<ItemStack> output, int depth) {
            if (!conditions(pool)) return;
            int rolls = intNumber(pool.get("rolls"), 1) + (int) Math.floor(number(pool.get("bonus_rolls"), 0) * params.getLuck());
            Consumer<ItemStack> withPoolFunctions = stack -> output.accept(functions(pool, stack));
            for (int i = 0; i < rolls; i++) {
                List<JsonObject> candidates = new ArrayList<>();
                for (JsonElement e : array(pool, "entries")) expand(e.getAsJsonObject(), candidates);
                int total = 0;
                for (JsonObject c : candidates) total += weight(c);
                if (total <= 0) continue;
                // A random number is drawn here even when only one candidate is left. Minecraft
                // takes a lone candidate without drawing, so seeded rolls here follow a different
                // random sequence.
                int pick = random.nextInt(total);
                for (JsonObject c : candidates) {
                    pick -= weight(c);
                    if (pick < 0) {
                        create(c, withPoolFunctions, depth);
                        break;
                    }
                }
            }
        }

        /** The singleton entries an entry stands for (composites are opened, failed conditions drop out). */
        boolean expand(JsonObject entry, List<JsonObject> out) {
            if (!conditions(entry)) return false;
            switch (type(entry)) {
                case "alternatives" -> {
                    for (JsonElement c : array(entry, "children")) {
                        if (expand(c.getAsJsonObject(), out)) return true;
                    }
                    return false;
                }
                case "group" -> {
                    boolean any = false;
                    // Here a group succeeds only if some child expanded, so an empty group fails.
                    // In Minecraft an empty group succeeds, and so does a group of two or more
                    // children whatever they do, so an enclosing alternatives stops at it.
                    for (JsonElement c : array(entry, "children")) any |= expand(c.getAsJsonObject(), out);
                    return any;
                }
                case "sequence" -> {
                    for (JsonElement c : array(entry, "children")) {
                        // A failing child ends the sequence, but the sequence still counts as
                        // expanded here. In Minecraft it then counts as failed, so an enclosing
                        // alternatives goes on to its next child.
                        if (!expand(c.getAsJsonObject(), out)) return true;
                    }
                    return true;
                }
                default -> {
                    out.add(entry);
                    return true;
                }
            }
        }

        int weight(JsonObject entry) {
            int w = entry.has("weight") ? entry.get("weight").getAsInt() : 1;
            int q = entry.has("quality") ? entry.get("quality").getAsInt() : 0;
            return Math.max((int) Math.floor(w + q * params.getLuck()), 0);
        }

        void create(JsonObject entry, Consumer<ItemStack> output, int depth) {
            Consumer<ItemStack> withEntryFunctions = stack -> output.accept(functions(entry, stack));
            switch (type(entry)) {
                case "item" -> {
                    Item item = item(entry.get("name").getAsString());
                    if (item != null && item != Items.AIR) withEntryFunctions.accept(new ItemStack(item));
                }
                case "tag" -> {
                    TagKey<Item> tag = TagKey.create(Registries.ITEM, Identifier.parse(entry.get("name").getAsString()));
                    List<Item> items = new ArrayList<>();
                    for (var holder : BuiltInRegistries.ITEM.getTagOrEmpty(tag)) items.add(holder.value());
                    boolean expand = entry.has("expand") && entry.get("expand").getAsBoolean();
                    // With expand set, this picks one item of the tag at random after the tag
                    // entry won its draw. Minecraft instead turns each item into its own candidate
                    // carrying the entry's weight, so a tag of three items weighs three times as
                    // much in the pool.
                    if (expand && !items.isEmpty()) withEntryFunctions.accept(new ItemStack(items.get(random.nextInt(items.size()))));
                    else for (Item i : items) withEntryFunctions.accept(new ItemStack(i));
                }
                case "loot_table" -> {
                    JsonElement value = entry.get("value");
                    if (value != null && value.isJsonObject()) {
                        table(value.getAsJsonObject(), withEntryFunctions, depth + 1);
                    } else if (value != null) {
                        ResourceKey<LootTable> key = ResourceKey.create(Registries.LOOT_TABLE, Identifier.parse(value.getAsString()));
                        LootTable t = params.getLevel().getServer().reloadableRegistries().getLootTable(key);
                        table(t.json, withEntryFunctions, depth + 1);
                    }
                }
                default -> {
                }
            }
        }

        ItemStack functions(JsonObject holder, ItemStack stack) {
            for (JsonElement f : array(holder, "functions")) {
                JsonObject fn = f.getAsJsonObject();
                if (!conditions(fn)) continue;
                String t = type(fn.has("function") ? fn.get("function").getAsString() : "");
                switch (t) {
                    case "set_count" -> {
                        int n = intNumber(fn.get("count"), 1);
                        boolean add = fn.has("add") && fn.get("add").getAsBoolean();
                        stack.setCount(Math.max(0, add ? stack.getCount() + n : n));
                    }
                    case "furnace_smelt" -> stack = smelted(stack);
                    case "copy_state" -> {
                        // the broken block's named properties travel on the item (as block-state item data)
                        var state = params.getOptionalParameter(LootContextParams.BLOCK_STATE).orElse(null);
                        if (state != null && fn.has("properties")) {
                            var props = stack.getOrDefault(net.minecraft.core.component.DataComponents.BLOCK_STATE,
                                    net.minecraft.world.item.component.BlockItemStateProperties.EMPTY);
                            for (JsonElement name : fn.getAsJsonArray("properties")) {
                                var property = state.getBlock().getStateDefinition().getProperty(name.getAsString());
                                if (property != null) props = copied(props, state, property);
                            }
                            stack.set(net.minecraft.core.component.DataComponents.BLOCK_STATE, props);
                        }
                    }
                    case "limit_count" -> {
                        JsonObject limit = fn.getAsJsonObject("limit");
                        int c = stack.getCount();
                        if (limit.has("min")) c = Math.max(c, intNumber(limit.get("min"), c));
                        if (limit.has("max")) c = Math.min(c, intNumber(limit.get("max"), c));
                        stack.setCount(c);
                    }
                    case "apply_bonus" -> {
                        // No tool in the stand-in's rolls is enchanted (level 0): only the binomial formula's
                        // extra tries add to the count; the uniform and ore formulas add nothing at level 0.
                        if (type(fn.has("formula") ? fn.get("formula").getAsString() : "").equals("binomial_with_bonus_count")) {
                            JsonObject p = fn.getAsJsonObject("parameters");
                            int extra = p.get("extra").getAsInt();
                            float probability = p.get("probability").getAsFloat();
                            int add = 0;
                            for (int i = 0; i < extra; i++) {
                                if (random.nextFloat() < probability) add++;
                            }
                            stack.setCount(stack.getCount() + add);
                        }
                    }
                    default -> {
                        // enchanted_count_increase needs enchantments, explosion_decay an
                        // explosion: none in the stand-in's rolls, so they change nothing.
                    }
                }
            }
            return stack;
        }

        <T extends Comparable<T>> net.minecraft.world.item.component.BlockItemStateProperties copied(
                net.minecraft.world.item.component.BlockItemStateProperties props,
                net.minecraft.world.level.block.state.BlockState state,
                net.minecraft.world.level.block.state.properties.Property<T> property) {
            return props.with(property, state.getValue(property));
        }

        /** The cooked form: the item registered as cooked_<path> in its namespace, if any. */
        ItemStack smelted(ItemStack stack) {
            Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            if (id == null) return stack;
            // Minecraft looks the result up among the level's smelting recipes. Here it is only
            // guessed from the name: minecraft:beef becomes minecraft:cooked_beef, and a path
            // starting with raw_ loses that prefix first.
            String path = id.getPath().startsWith("raw_") ? id.getPath().substring(4) : id.getPath();
            Identifier cooked = Identifier.fromNamespaceAndPath(id.getNamespace(), "cooked_" + path);
            if (!BuiltInRegistries.ITEM.containsKey(cooked)) return stack;
            return new ItemStack(BuiltInRegistries.ITEM.getValue(cooked), stack.getCount());
        }

        boolean conditions(JsonObject holder) {
            for (JsonElement c : array(holder, "conditions")) {
                if (!condition(c.getAsJsonObject())) return false;
            }
            return true;
        }

        boolean condition(JsonObject c) {
            String t = type(c.has("condition") ? c.get("condition").getAsString() : "");
            switch (t) {
                case "inverted":
                    return !condition(c.getAsJsonObject("term"));
                case "any_of":
                    for (JsonElement e : array(c, "terms")) {
                        if (condition(e.getAsJsonObject())) return true;
                    }
                    return false;
                case "all_of":
                    for (JsonElement e : array(c, "terms")) {
                        if (!condition(e.getAsJsonObject())) return false;
                    }
                    return true;
                case "survives_explosion":
                    // This is always true here. In Minecraft, when the roll carries an explosion
                    // radius, the drop is kept only with a chance of 1 / radius.
                    return true;
                case "block_state_property": {
                    var state = params.getOptionalParameter(LootContextParams.BLOCK_STATE).orElse(null);
                    if (state == null) return false;
                    if (c.has("block") && !Identifier.parse(c.get("block").getAsString()).equals(BuiltInRegistries.BLOCK.getKey(state.getBlock()))) {
                        return false;
                    }
                    if (c.has("properties")) {
                        for (Map.Entry<String, JsonElement> p : c.getAsJsonObject("properties").entrySet()) {
                            var property = state.getBlock().getStateDefinition().getProperty(p.getKey());
                            if (property == null || !propertyMatches(state, property, p.getValue())) return false;
                        }
                    }
                    return true;
                }
                case "damage_source_properties": {
                    var source = params.getOptionalParameter(LootContextParams.DAMAGE_SOURCE).orElse(null);
                    if (source == null) return false;
                    JsonObject predicate = c.has("predicate") ? c.getAsJsonObject("predicate") : new JsonObject();
                    // Only the tags are tested here. Minecraft also checks the predicate's entity
                    // parts, such as the direct entity, the source entity and is_direct.
                    for (JsonElement tag : array(predicate, "tags")) {
                        JsonObject tagTest = tag.getAsJsonObject();
                        boolean has = source.is(TagKey.create(Registries.DAMAGE_TYPE, Identifier.parse(tagTest.get("id").getAsString())));
                        if (has != (!tagTest.has("expected") || tagTest.get("expected").getAsBoolean())) return false;
                    }
                    return true;
                }
                case "random_chance":
                    return random.nextFloat() < number(c.get("chance"), 1.0);
                case "table_bonus": {
                    // The tool's enchantment level is 0 in the stand-in's rolls: the first chance.
                    JsonArray chances = c.getAsJsonArray("chances");
                    return !chances.isEmpty() && random.nextFloat() < chances.get(0).getAsFloat();
                }
                case "random_chance_with_enchanted_bonus":
                    // The unenchanted chance always applies here. Minecraft uses the enchanted
                    // chance for the attacker's enchantment level when the attacker has the
                    // enchantment.
                    return random.nextFloat() < number(c.get("unenchanted_chance"), 1.0);
                case "killed_by_player": {
                    var source = params.getOptionalParameter(LootContextParams.DAMAGE_SOURCE);
                    // Minecraft tests whether the roll was given a player parameter, the last
                    // player to damage the entity. Here only a damage source whose entity is a
                    // Player counts.
                    return source.isPresent() && source.get().getEntity() instanceof Player;
                }
                case "entity_properties": {
                    // The condition's entity field is ignored, so the roll's own entity is always
                    // tested. Minecraft can test the attacker, the direct attacker or the
                    // attacking player instead.
                    Entity entity = params.getOptionalParameter(LootContextParams.THIS_ENTITY).orElse(null);
                    if (entity == null) return false;
                    JsonObject predicate = c.has("predicate") ? c.getAsJsonObject("predicate") : new JsonObject();
                    if (predicate.has("flags")) {
                        JsonObject flags = predicate.getAsJsonObject("flags");
                        if (flags.has("is_on_fire") && flags.get("is_on_fire").getAsBoolean() != entity.isOnFire()) return false;
                    }
                    if (predicate.has("type_specific")) {
                        JsonObject specific = predicate.getAsJsonObject("type_specific");
                        if (type(specific).equals("slime")) {
                            if (!(entity instanceof net.minecraft.world.entity.monster.Slime slime)) return false;
                            if (specific.has("size") && !sizeMatches(specific.get("size"), slime.getSize())) return false;
                        } else {
                            // Any type-specific predicate other than slime fails here, where
                            // Minecraft would test it.
                            return false;
                        }
                    }
                    return !predicate.has("nbt") || nbtMatches(entity, predicate.get("nbt").getAsString());
                }
                case "match_tool": {
                    ItemStack tool = params.getOptionalParameter(LootContextParams.TOOL).orElse(ItemStack.EMPTY);
                    JsonObject predicate = c.has("predicate") ? c.getAsJsonObject("predicate") : new JsonObject();
                    if (predicate.has("items") && !itemsMatch(predicate.get("items"), tool)) return false;
                    if (predicate.has("predicates") && predicate.getAsJsonObject("predicates").has("minecraft:enchantments")
                            && !enchantmentsMatch(predicate.getAsJsonObject("predicates").getAsJsonArray("minecraft:enchantments"), tool)) return false;
                    // Other parts of the item predicate, such as count or components, are ignored
                    // here, while Minecraft requires them too.
                    return true;
                }
                default:
                    return false;
            }
        }

        /** A size given as a number or as a {"min", "max"} range. */
        boolean sizeMatches(JsonElement wanted, int size) {
            if (wanted.isJsonPrimitive()) return wanted.getAsInt() == size;
            JsonObject range = wanted.getAsJsonObject();
            return (!range.has("min") || size >= range.get("min").getAsInt()) && (!range.has("max") || size <= range.get("max").getAsInt());
        }

        /** The entity's saved data holds each top-level string, number or boolean value of the SNBT text. */
        boolean nbtMatches(Entity entity, String snbt) {
            net.minecraft.nbt.CompoundTag wanted;
            try {
                wanted = net.minecraft.nbt.TagParser.parseCompoundFully(snbt);
            } catch (com.mojang.brigadier.exceptions.CommandSyntaxException e) {
                return false;
            }
            var out = net.minecraft.world.level.storage.TagValueOutput.createWithoutContext(net.minecraft.util.ProblemReporter.DISCARDING);
            entity.saveWithoutId(out);
            var saved = net.minecraft.world.level.storage.TagValueInput.create(net.minecraft.util.ProblemReporter.DISCARDING,
                entity.level().registryAccess(), out.buildResult());
            for (String key : wanted.keySet()) {
                Optional<String> text = wanted.getString(key);
                Optional<Double> number = wanted.getDouble(key);
                Optional<Boolean> flag = wanted.getBoolean(key);
                if (text.isPresent()) {
                    if (!text.get().equals(saved.getStringOr(key, null))) return false;
                } else if (number.isPresent()) {
                    double n = number.get();
                    boolean asFlag = (n == 0 || n == 1) && saved.getBooleanOr(key, n == 0) == (n == 1);
                    if (saved.getDoubleOr(key, Double.NaN) != n && !asFlag) return false;
                } else if (flag.isPresent()) {
                    if (saved.getBooleanOr(key, !flag.get()) != flag.get()) return false;
                }
            }
            return true;
        }

        /** A property value given as its name, or as a {"min", "max"} range of names (numbers). */
        @SuppressWarnings({"unchecked", "rawtypes"})
        boolean propertyMatches(net.minecraft.world.level.block.state.BlockState state,
                                net.minecraft.world.level.block.state.properties.Property property, JsonElement wanted) {
            Comparable value = state.getValue(property);
            String name = property.getName(value);
            if (wanted.isJsonPrimitive()) return name.equals(wanted.getAsString());
            JsonObject range = wanted.getAsJsonObject();
            if (value instanceof Integer i) {
                if (range.has("min") && i < Integer.parseInt(range.get("min").getAsString())) return false;
                return !range.has("max") || i <= Integer.parseInt(range.get("max").getAsString());
            }
            return range.has("min") && name.equals(range.get("min").getAsString());
        }

        /** Each requirement is met by one of the tool's enchantments (id, list or #tag) at a level in its range. */
        boolean enchantmentsMatch(JsonArray wanted, ItemStack tool) {
            for (JsonElement w : wanted) {
                JsonObject o = w.getAsJsonObject();
                boolean found = false;
                for (var e : tool.getEnchantments().entrySet()) {
                    if (o.has("enchantments") && !enchantmentIs(o.get("enchantments"), e.getKey())) continue;
                    if (o.has("levels")) {
                        JsonElement levels = o.get("levels");
                        double min = levels.isJsonObject() ? number(levels.getAsJsonObject().get("min"), Double.NEGATIVE_INFINITY) : levels.getAsDouble();
                        double max = levels.isJsonObject() ? number(levels.getAsJsonObject().get("max"), Double.POSITIVE_INFINITY) : levels.getAsDouble();
                        if (e.getValue() < min || e.getValue() > max) continue;
                    }
                    found = true;
                    break;
                }
                if (!found) return false;
            }
            return true;
        }

        boolean enchantmentIs(JsonElement ids, net.minecraft.core.Holder<net.minecraft.world.item.enchantment.Enchantment> enchantment) {
            if (ids.isJsonArray()) {
                for (JsonElement e : ids.getAsJsonArray()) {
                    if (enchantmentIs(e, enchantment)) return true;
                }
                return false;
            }
            String s = ids.getAsString();
            if (s.startsWith("#")) {
                return enchantment.is(TagKey.create(Registries.ENCHANTMENT, Identifier.parse(s.substring(1))));
            }
            return enchantment.is(Identifier.parse(s));
        }

        boolean itemsMatch(JsonElement items, ItemStack tool) {
            if (items.isJsonArray()) {
                for (JsonElement e : items.getAsJsonArray()) {
                    if (itemsMatch(e, tool)) return true;
                }
                return false;
            }
            String s = items.getAsString();
            if (s.startsWith("#")) {
                return tool.is(TagKey.create(Registries.ITEM, Identifier.parse(s.substring(1))));
            }
            Item item = item(s);
            return item != null && tool.is(item);
        }

        double number(JsonElement e, double fallback) {
            if (e == null) return fallback;
            if (e.isJsonPrimitive()) return e.getAsDouble();
            JsonObject o = e.getAsJsonObject();
            String t = type(o.has("type") ? o.get("type").getAsString() : "constant");
            return switch (t) {
                case "uniform" -> {
                    double min = number(o.get("min"), 0), max = number(o.get("max"), 0);
                    yield min + random.nextFloat() * (max - min);
                }
                case "binomial" -> {
                    int n = (int) number(o.get("n"), 0);
                    double p = number(o.get("p"), 0);
                    int k = 0;
                    for (int i = 0; i < n; i++) if (random.nextFloat() < p) k++;
                    yield k;
                }
                default -> number(o.get("value"), fallback);
            };
        }

        /** An integer: uniform ranges pick a whole number between the floors of their ends, inclusive. */
        int intNumber(JsonElement e, int fallback) {
            if (e == null) return fallback;
            if (e.isJsonObject()) {
                JsonObject o = e.getAsJsonObject();
                if (type(o.has("type") ? o.get("type").getAsString() : "").equals("uniform")) {
                    int min = (int) Math.floor(number(o.get("min"), 0)), max = (int) Math.floor(number(o.get("max"), 0));
                    return max <= min ? min : min + random.nextInt(max - min + 1);
                }
            }
            return (int) Math.round(number(e, fallback));
        }

        static String type(JsonObject o) {
            return type(o.has("type") ? o.get("type").getAsString() : "");
        }

        static String type(String id) {
            return id.startsWith("minecraft:") ? id.substring("minecraft:".length()) : id;
        }

        static JsonArray array(JsonObject o, String key) {
            JsonElement e = o.get(key);
            return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        }

        static Item item(String id) {
            Identifier key = Identifier.parse(id);
            return BuiltInRegistries.ITEM.containsKey(key) ? BuiltInRegistries.ITEM.getValue(key) : null;
        }
    }
}
