// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/**
 * The stand-in's reading of data-pack files on the class path (the mod's resources and any jar):
 * data/NS/tags/REGISTRY/PATH.json fill tags, data/NS/damage_type/NAME.json add damage types;
 * when the server starts, data/NS/worldgen/... fill the worldgen registries (loadWorldgen).
 */
public final class DataFiles {
    private static boolean worldgenLoaded;
    /** What scan() read, filled on its first call (the class path does not change while the game runs). */
    private static Map<String, String> scanned;
    private static final Object SCAN_LOCK = new Object();

    private DataFiles() {
    }

    /**
     * The class path entries (directories and jars) that may hold DIR/ ("data" or "assets"): those of java.class.path
     * and those the class loader finds DIR in (under `mvn exec:java`, java.class.path is Maven's own launcher path).
     */
    public static List<String> classPathEntries(String dir) {
        java.util.LinkedHashSet<String> entries = new java.util.LinkedHashSet<>();
        try {
            var urls = DataFiles.class.getClassLoader().getResources(dir);
            while (urls.hasMoreElements()) {
                java.net.URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) {
                    entries.add(Path.of(url.toURI()).getParent().toString());
                } else if ("jar".equals(url.getProtocol())) {
                    String spec = url.getPath();
                    int bang = spec.indexOf("!/");
                    if (bang > 0) entries.add(Path.of(new java.net.URI(spec.substring(0, bang))).toString());
                }
            }
        } catch (IOException | java.net.URISyntaxException | RuntimeException ignored) {
            // then only java.class.path is read
        }
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            // as absolute paths, so a relative entry (target/classes) is not read again beside the class loader's
            if (!entry.isEmpty()) entries.add(Path.of(entry).toAbsolutePath().normalize().toString());
        }
        return new ArrayList<>(entries);
    }

    /** Every data/ file on the class path: its path ("data/...") and text, by path (read once, then kept; read-only). */
    static Map<String, String> scan() {
        synchronized (SCAN_LOCK) {
            if (scanned == null) scanned = java.util.Collections.unmodifiableMap(readClassPath());
            return scanned;
        }
    }

    private static Map<String, String> readClassPath() {
        Map<String, String> files = new TreeMap<>();
        for (String entry : classPathEntries("data")) {
            File f = new File(entry);
            try {
                if (f.isDirectory()) {
                    Path root = f.toPath();
                    Path data = root.resolve("data");
                    if (!Files.isDirectory(data)) continue;
                    try (Stream<Path> walk = Files.walk(data)) {
                        for (Path p : walk.filter(p -> p.toString().endsWith(".json")).toList()) {
                            files.putIfAbsent(root.relativize(p).toString().replace(File.separatorChar, '/'), Files.readString(p));
                        }
                    }
                } else if (f.isFile() && entry.endsWith(".jar")) {
                    try (JarFile jar = new JarFile(f)) {
                        for (JarEntry e : java.util.Collections.list(jar.entries())) {
                            if (e.getName().startsWith("data/") && e.getName().endsWith(".json")) {
                                try (InputStream in = jar.getInputStream(e)) {
                                    files.putIfAbsent(e.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
                                }
                            }
                        }
                    }
                }
            } catch (IOException | RuntimeException ignored) {
                // an unreadable class path entry holds no data for the stand-in
            }
        }
        return files;
    }

    /** The registry keys declared in Registries, longest path first (so "worldgen/biome" wins over a shorter match). */
    private static List<ResourceKey<?>> registryKeys() {
        List<ResourceKey<?>> keys = new ArrayList<>();
        for (var field : Registries.class.getFields()) {
            try {
                if (field.get(null) instanceof ResourceKey<?> k) keys.add(k);
            } catch (IllegalAccessException ignored) {
                // public constants only
            }
        }
        keys.sort((a, b) -> b.identifier().getPath().length() - a.identifier().getPath().length());
        return keys;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static void load() {
        Map<String, String> files = scan();
        if (files.isEmpty()) return;
        List<ResourceKey<?>> keys = registryKeys();
        for (Map.Entry<String, String> file : files.entrySet()) {
            String[] parts = file.getKey().split("/", 3);
            if (parts.length < 3) continue;
            String ns = parts[1];
            String rest = parts[2];
            try {
                if (rest.startsWith("tags/")) {
                    String inTags = rest.substring(5, rest.length() - 5);
                    for (ResourceKey<?> key : keys) {
                        String reg = key.identifier().getPath() + "/";
                        if (!inTags.startsWith(reg)) continue;
                        TagKey tag = TagKey.create((ResourceKey) key, Identifier.fromNamespaceAndPath(ns, inTags.substring(reg.length())));
                        MappedRegistry<?> registry = MappedRegistry.forKey((ResourceKey) key);
                        JsonObject json = JsonParser.parseString(file.getValue()).getAsJsonObject();
                        if (json.has("replace") && json.get("replace").getAsBoolean()) registry.clearTag(tag);
                        registry.addToTag(tag); // the file binds its tag, even with no values
                        for (JsonElement v : json.getAsJsonArray("values")) {
                            String id = v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString();
                            registry.addToTag(tag, id);
                        }
                        break;
                    }
                } else if (rest.startsWith("loot_table/")) {
                    String name = rest.substring("loot_table/".length(), rest.length() - 5);
                    var registry = MappedRegistry.<net.minecraft.world.level.storage.loot.LootTable>forKey(Registries.LOOT_TABLE);
                    Identifier id = Identifier.fromNamespaceAndPath(ns, name);
                    var table = net.minecraft.world.level.storage.loot.LootTable.DIRECT_CODEC.parse(
                        com.mojang.serialization.JsonOps.INSTANCE, JsonParser.parseString(file.getValue())).getOrThrow();
                    table.setLootTableId(id);
                    if (!registry.containsKey(id)) Registry.register(registry, id, table);
                } else if (rest.startsWith("damage_type/")) {
                    String name = rest.substring("damage_type/".length(), rest.length() - 5);
                    JsonObject json = JsonParser.parseString(file.getValue()).getAsJsonObject();
                    // The game requires scaling and exhaustion in a damage type file; this stub
                    // gives a missing scaling the default below and a missing exhaustion 0.
                    var scaling = json.has("scaling")
                        ? net.minecraft.world.damagesource.DamageScaling.valueOf(json.get("scaling").getAsString().toUpperCase(java.util.Locale.ROOT))
                        : net.minecraft.world.damagesource.DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER;
                    var effects = json.has("effects")
                        ? net.minecraft.world.damagesource.DamageEffects.valueOf(json.get("effects").getAsString().toUpperCase(java.util.Locale.ROOT))
                        : net.minecraft.world.damagesource.DamageEffects.HURT;
                    // death_message_type is not kept: the stand-in has one death message form.
                    var type = new net.minecraft.world.damagesource.DamageType(json.get("message_id").getAsString(), scaling,
                        json.has("exhaustion") ? json.get("exhaustion").getAsFloat() : 0.0F, effects);
                    MappedRegistry<net.minecraft.world.damagesource.DamageType> registry = MappedRegistry.forKey(Registries.DAMAGE_TYPE);
                    Identifier id = Identifier.fromNamespaceAndPath(ns, name);
                    if (!registry.containsKey(id)) Registry.register(registry, id, type);
                }
            } catch (RuntimeException e) {
                System.err.println("[stand-in] skipped data file " + file.getKey() + ": " + e);
            }
        }
    }

    /**
     * The data-driven worldgen registries from data/NS/worldgen/KIND/PATH.json, read once when the server starts
     * (after registration, so the mod's feature, structure and biome source types are known). Kinds are read in an
     * order where each refers only to earlier ones; a file for an existing id (a vanilla one) replaces its value.
     */
    public static synchronized void loadWorldgen() {
        if (worldgenLoaded) return;
        worldgenLoaded = true;
        MappedRegistry.forKey(Registries.BIOME).size(); // the vanilla entries first
        Map<String, String> files = scan();
        var json = com.mojang.serialization.JsonOps.INSTANCE;
        readKind(files, "dimension_type", Registries.DIMENSION_TYPE,
            j -> net.minecraft.world.level.dimension.DimensionType.DIRECT_CODEC.parse(json, j).getOrThrow());
        readKind(files, "worldgen/noise", Registries.NOISE,
            j -> net.minecraft.world.level.levelgen.synth.NormalNoise.NoiseParameters.DIRECT_CODEC.parse(json, j).getOrThrow());
        readKind(files, "worldgen/noise_settings", Registries.NOISE_SETTINGS, DataFiles::noiseSettings);
        readKind(files, "worldgen/configured_carver", Registries.CONFIGURED_CARVER,
            j -> net.minecraft.world.level.levelgen.carver.ConfiguredWorldCarver.DIRECT_CODEC.parse(json, j).getOrThrow());
        readKind(files, "worldgen/configured_feature", Registries.CONFIGURED_FEATURE,
            j -> net.minecraft.world.level.levelgen.feature.ConfiguredFeature.DIRECT_CODEC.parse(json, j).getOrThrow());
        readKind(files, "worldgen/placed_feature", Registries.PLACED_FEATURE,
            j -> net.minecraft.world.level.levelgen.placement.PlacedFeature.DIRECT_CODEC.parse(json, j).getOrThrow());
        readKind(files, "worldgen/biome", Registries.BIOME, DataFiles::biome);
        readKind(files, "worldgen/structure", Registries.STRUCTURE,
            j -> net.minecraft.world.level.levelgen.structure.Structure.DIRECT_CODEC.parse(json, j).getOrThrow());
        readKind(files, "worldgen/structure_set", Registries.STRUCTURE_SET, DataFiles::structureSet);
        readKind(files, "worldgen/template_pool", Registries.TEMPLATE_POOL, DataFiles::templatePool);
        readKind(files, "worldgen/world_preset", Registries.WORLD_PRESET, DataFiles::worldPreset);
        readKind(files, "neoforge/biome_modifier", net.neoforged.neoforge.registries.NeoForgeRegistries.Keys.BIOME_MODIFIERS,
            j -> net.neoforged.neoforge.common.world.BiomeModifiers.DIRECT_CODEC.parse(json, j).getOrThrow());
        applyBiomeModifiers();
    }

    /** The advancement files, data/NS/advancement/PATH.json, by id (those whose load conditions pass). */
    public static Map<Identifier, JsonObject> advancements() {
        Map<Identifier, JsonObject> out = new TreeMap<>();
        for (Map.Entry<String, String> file : scan().entrySet()) {
            String[] parts = file.getKey().split("/", 3);
            if (parts.length < 3 || !parts[2].startsWith("advancement/")) continue;
            try {
                JsonElement json = JsonParser.parseString(file.getValue());
                if (!conditionsPass(json)) continue;
                out.put(Identifier.fromNamespaceAndPath(parts[1], parts[2].substring("advancement/".length(), parts[2].length() - 5)),
                    json.getAsJsonObject());
            } catch (RuntimeException e) {
                System.err.println("[stand-in] skipped data file " + file.getKey() + ": " + e);
            }
        }
        return out;
    }

    /** As the host when the server starts: every biome runs every biome modifier (in the order of their ids). */
    private static void applyBiomeModifiers() {
        List<net.neoforged.neoforge.common.world.BiomeModifier> modifiers = MappedRegistry.<net.neoforged.neoforge.common.world.BiomeModifier>forKey(
            net.neoforged.neoforge.registries.NeoForgeRegistries.Keys.BIOME_MODIFIERS).stream().toList();
        MappedRegistry.<net.minecraft.world.level.biome.Biome>forKey(Registries.BIOME).listElements()
            .forEach(biome -> biome.value().modifiableBiomeInfo().applyBiomeModifiers(biome, modifiers));
    }

    /**
     * NeoForge's load conditions of a data file: its "neoforge:conditions" list, each {"type": id, ...} of a registered
     * condition type; all must pass (a file without the list always loads).
     */
    public static boolean conditionsPass(JsonElement element) {
        if (!element.isJsonObject() || !element.getAsJsonObject().has("neoforge:conditions")) return true;
        for (JsonElement c : element.getAsJsonObject().getAsJsonArray("neoforge:conditions")) {
            var condition = ConditionCodec.CODEC.parse(com.mojang.serialization.JsonOps.INSTANCE, c).getOrThrow();
            if (!condition.test(net.neoforged.neoforge.common.conditions.ICondition.IContext.EMPTY)) return false;
        }
        return true;
    }

    /** The load-condition codec, made on first use (holder class: NeoForge's registries are not touched before). */
    private static final class ConditionCodec {
        @SuppressWarnings({"unchecked", "rawtypes"})
        static final com.mojang.serialization.Codec<net.neoforged.neoforge.common.conditions.ICondition> CODEC =
            net.neoforged.neoforge.registries.NeoForgeRegistries.CONDITION_SERIALIZERS.byNameCodec()
                .dispatch(net.neoforged.neoforge.common.conditions.ICondition::codec, c -> (com.mojang.serialization.MapCodec) c);
    }

    private static <T> void readKind(Map<String, String> files, String kind, ResourceKey<? extends Registry<T>> registryKey,
            java.util.function.Function<JsonElement, T> read) {
        MappedRegistry<T> registry = MappedRegistry.forKey(registryKey);
        // Files of one kind may name each other (a feature that picks among other features): a file that fails is
        // tried again after the others, as long as a pass still reads some file.
        Map<String, RuntimeException> failed = new java.util.LinkedHashMap<>();
        List<Map.Entry<String, String>> pending = new ArrayList<>();
        for (Map.Entry<String, String> file : files.entrySet()) {
            String[] parts = file.getKey().split("/", 3);
            if (parts.length >= 3 && parts[2].startsWith(kind + "/")) pending.add(file);
        }
        boolean progress = true;
        while (!pending.isEmpty() && progress) {
            progress = false;
            failed.clear();
            List<Map.Entry<String, String>> again = new ArrayList<>();
            for (Map.Entry<String, String> file : pending) {
                String[] parts = file.getKey().split("/", 3);
                String name = parts[2].substring(kind.length() + 1, parts[2].length() - 5);
                try {
                    JsonElement element = JsonParser.parseString(file.getValue());
                    if (!conditionsPass(element)) continue;
                    T value = read.apply(element);
                    registry.registerOrReplace(ResourceKey.create(registryKey, Identifier.fromNamespaceAndPath(parts[1], name)), value);
                    progress = true;
                } catch (RuntimeException e) {
                    failed.put(file.getKey(), e);
                    again.add(file);
                }
            }
            pending = again;
        }
        failed.forEach((file, e) -> System.err.println("[stand-in] skipped data file " + file + ": " + e));
    }

    /** A colour written as a number or as "#rrggbb". */
    private static int color(JsonElement e) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String t = e.getAsString();
            return (int) Long.parseLong(t.startsWith("#") ? t.substring(1) : t, 16);
        }
        return e.getAsInt();
    }

    /** A biome file: climate, colours, spawners, spawn costs, carvers and the placed features of each step. */
    private static net.minecraft.world.level.biome.Biome biome(JsonElement element) {
        JsonObject o = element.getAsJsonObject();
        var json = com.mojang.serialization.JsonOps.INSTANCE;
        JsonObject effects = o.has("effects") ? o.getAsJsonObject("effects") : new JsonObject();
        int water = effects.has("water_color") ? color(effects.get("water_color")) : 0x3F76E4;
        // When grass_color is absent, the game takes grass colour from its colour map by
        // temperature and downfall; this stub uses one fixed value.
        int grass = effects.has("grass_color") ? color(effects.get("grass_color")) : 0x91BD59;
        java.util.Map<net.minecraft.world.entity.MobCategory, net.minecraft.util.random.WeightedList<
            net.minecraft.world.level.biome.MobSpawnSettings.SpawnerData>> spawners = new java.util.HashMap<>();
        if (o.has("spawners")) {
            for (var category : o.getAsJsonObject("spawners").entrySet()) {
                var mobCategory = java.util.Arrays.stream(net.minecraft.world.entity.MobCategory.values())
                    .filter(c -> c.getSerializedName().equals(category.getKey())).findFirst().orElseThrow(
                        () -> new IllegalArgumentException("unknown mob category " + category.getKey()));
                List<net.minecraft.util.random.Weighted<net.minecraft.world.level.biome.MobSpawnSettings.SpawnerData>> list = new ArrayList<>();
                for (JsonElement entry : category.getValue().getAsJsonArray()) {
                    JsonObject eo = entry.getAsJsonObject();
                    JsonElement data = eo.has("data") ? eo.get("data") : eo;
                    var spawner = net.minecraft.world.level.biome.MobSpawnSettings.SpawnerData.CODEC.parse(json, data).getOrThrow();
                    list.add(new net.minecraft.util.random.Weighted<>(spawner, eo.has("weight") ? eo.get("weight").getAsInt() : 1));
                }
                spawners.put(mobCategory, net.minecraft.util.random.WeightedList.of(list));
            }
        }
        java.util.Map<net.minecraft.world.entity.EntityType<?>, net.minecraft.world.level.biome.MobSpawnSettings.MobSpawnCost> costs =
            new java.util.HashMap<>();
        if (o.has("spawn_costs")) {
            for (var cost : o.getAsJsonObject("spawn_costs").entrySet()) {
                costs.put(net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(cost.getKey())),
                    net.minecraft.world.level.biome.MobSpawnSettings.MobSpawnCost.CODEC.parse(json, cost.getValue()).getOrThrow());
            }
        }
        List<HolderSet<net.minecraft.world.level.levelgen.placement.PlacedFeature>> features = new ArrayList<>();
        if (o.has("features")) {
            for (JsonElement step : o.getAsJsonArray("features")) {
                features.add(net.minecraft.world.level.levelgen.placement.PlacedFeature.LIST_CODEC.parse(json, step).getOrThrow());
            }
        }
        // Carvers: a list of configured carver ids (a "#tag" is not read).
        List<Holder<net.minecraft.world.level.levelgen.carver.ConfiguredWorldCarver<?>>> carvers = new ArrayList<>();
        if (o.has("carvers") && o.get("carvers").isJsonArray()) {
            MappedRegistry<net.minecraft.world.level.levelgen.carver.ConfiguredWorldCarver<?>> carverRegistry =
                MappedRegistry.forKey(Registries.CONFIGURED_CARVER);
            for (JsonElement carver : o.getAsJsonArray("carvers")) {
                String id = carver.getAsString();
                if (id.startsWith("#")) continue;
                carvers.add(carverRegistry.get(Identifier.parse(id)).orElseThrow(
                    () -> new IllegalArgumentException("unknown configured carver " + id)));
            }
        }
        float creatureProbability = o.has("creature_spawn_probability") ? o.get("creature_spawn_probability").getAsFloat() : 0.1F;
        // Plain sky and fog colours, as the stand-in's vanilla biomes have.
        var attributes = net.minecraft.world.attribute.EnvironmentAttributeMap.builder()
            .set(net.minecraft.world.attribute.EnvironmentAttributes.SKY_COLOR, 0x78A7FF)
            .set(net.minecraft.world.attribute.EnvironmentAttributes.FOG_COLOR, 0xC0D8FF)
            .build();
        // The game requires has_precipitation, temperature and downfall; this stub lets them
        // default to true, 0.8 and 0.4.
        net.minecraft.world.level.biome.Biome biome = new net.minecraft.world.level.biome.Biome(!o.has("has_precipitation") || o.get("has_precipitation").getAsBoolean(),
            o.has("temperature") ? o.get("temperature").getAsFloat() : 0.8F, o.has("downfall") ? o.get("downfall").getAsFloat() : 0.4F,
            grass, water, attributes, new net.minecraft.world.level.biome.BiomeGenerationSettings(carvers, features),
            new net.minecraft.world.level.biome.MobSpawnSettings(creatureProbability, spawners, costs));
        biome.frozenTemperature = o.has("temperature_modifier") && o.get("temperature_modifier").getAsString().equals("frozen");
        return biome;
    }

    /**
     * A noise settings file: its heights, sea level, default block and fluid, switches and its noise router, if it
     * writes one (else the stand-in overworld's plain router). The surface rule is not read.
     */
    private static net.minecraft.world.level.levelgen.NoiseGeneratorSettings noiseSettings(JsonElement element) {
        JsonObject o = element.getAsJsonObject();
        var json = com.mojang.serialization.JsonOps.INSTANCE;
        JsonObject noise = o.getAsJsonObject("noise");
        var plain = MappedRegistry.<net.minecraft.world.level.levelgen.NoiseGeneratorSettings>forKey(Registries.NOISE_SETTINGS)
            .getValue(net.minecraft.world.level.levelgen.NoiseGeneratorSettings.OVERWORLD);
        // The game requires size_horizontal, size_vertical, noise_router, aquifers_enabled and
        // ore_veins_enabled; this stub gives missing ones 1, 2, the overworld's router and false.
        return new net.minecraft.world.level.levelgen.NoiseGeneratorSettings(
            new net.minecraft.world.level.levelgen.NoiseSettings(noise.get("min_y").getAsInt(), noise.get("height").getAsInt(),
                noise.has("size_horizontal") ? noise.get("size_horizontal").getAsInt() : 1,
                noise.has("size_vertical") ? noise.get("size_vertical").getAsInt() : 2),
            net.minecraft.world.level.block.state.BlockState.CODEC.parse(json, o.get("default_block")).getOrThrow(),
            net.minecraft.world.level.block.state.BlockState.CODEC.parse(json, o.get("default_fluid")).getOrThrow(),
            o.has("noise_router") ? net.minecraft.world.level.levelgen.NoiseRouter.CODEC.parse(json, o.get("noise_router")).getOrThrow()
                : plain.noiseRouter(), null, o.get("sea_level").getAsInt(),
            o.has("aquifers_enabled") && o.get("aquifers_enabled").getAsBoolean(),
            o.has("ore_veins_enabled") && o.get("ore_veins_enabled").getAsBoolean());
    }

    /** A structure set: its structures (weights are not kept) and its placement (random spread only). */
    private static net.minecraft.world.level.levelgen.structure.StructureSet structureSet(JsonElement element) {
        JsonObject o = element.getAsJsonObject();
        MappedRegistry<net.minecraft.world.level.levelgen.structure.Structure> structures = MappedRegistry.forKey(Registries.STRUCTURE);
        List<Holder<net.minecraft.world.level.levelgen.structure.Structure>> list = new ArrayList<>();
        for (JsonElement entry : o.getAsJsonArray("structures")) {
            String id = entry.getAsJsonObject().get("structure").getAsString();
            list.add(structures.get(Identifier.parse(id)).orElseThrow(() -> new IllegalArgumentException("unknown structure " + id)));
        }
        JsonObject p = o.getAsJsonObject("placement");
        String type = p.get("type").getAsString();
        if (!type.endsWith("random_spread")) throw new IllegalArgumentException("unread structure placement " + type);
        return new net.minecraft.world.level.levelgen.structure.StructureSet(list,
            new net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement(p.get("spacing").getAsInt(),
                p.get("separation").getAsInt(), p.get("salt").getAsInt()));
    }

    /** A template pool: each single element's template, repeated by its weight. */
    private static net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool templatePool(JsonElement element) {
        List<Identifier> templates = new ArrayList<>();
        for (JsonElement entry : element.getAsJsonObject().getAsJsonArray("elements")) {
            JsonObject eo = entry.getAsJsonObject();
            JsonObject el = eo.getAsJsonObject("element");
            // Elements without a location, such as the game's empty, feature and list pool
            // elements, are left out here, and the pool's fallback is not read.
            if (!el.has("location")) continue;
            JsonElement location = el.get("location");
            String id = location.isJsonObject() ? location.getAsJsonObject().get("id").getAsString() : location.getAsString();
            int weight = eo.has("weight") ? eo.get("weight").getAsInt() : 1;
            for (int i = 0; i < weight; i++) templates.add(Identifier.parse(id));
        }
        return new net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool(templates);
    }

    /** A world preset: its dimensions, each a dimension type id and a generator. */
    private static net.minecraft.world.level.levelgen.presets.WorldPreset worldPreset(JsonElement element) {
        var json = com.mojang.serialization.JsonOps.INSTANCE;
        Map<ResourceKey<net.minecraft.world.level.dimension.LevelStem>, net.minecraft.world.level.dimension.LevelStem> dims =
            new java.util.LinkedHashMap<>();
        for (var dim : element.getAsJsonObject().getAsJsonObject("dimensions").entrySet()) {
            JsonObject d = dim.getValue().getAsJsonObject();
            Holder<net.minecraft.world.level.dimension.DimensionType> type = MappedRegistry.<net.minecraft.world.level.dimension.DimensionType>forKey(
                Registries.DIMENSION_TYPE).get(Identifier.parse(d.get("type").getAsString())).orElseThrow(
                    () -> new IllegalArgumentException("unknown dimension type " + d.get("type")));
            var generator = net.minecraft.world.level.chunk.ChunkGenerator.CODEC.parse(json, d.get("generator")).getOrThrow();
            dims.put(ResourceKey.create(Registries.LEVEL_STEM, Identifier.parse(dim.getKey())),
                new net.minecraft.world.level.dimension.LevelStem(type, generator));
        }
        return new net.minecraft.world.level.levelgen.presets.WorldPreset(dims);
    }
}
