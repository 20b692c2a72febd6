// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;

/**
 * The one registry class of the stand-in: a map from ids to values (in order of registration) plus tags.
 * Every registry, built-in or data-driven, is found by its key with {@link #forKey}; there is one of each.
 */
public class MappedRegistry<T> implements Registry<T> {
    private static final Map<ResourceKey<?>, MappedRegistry<?>> ALL = new ConcurrentHashMap<>();
    /** The registry of registries: every registry made by forKey, or registered into it, is in it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final MappedRegistry<Registry<?>> ROOT = new MappedRegistry<>((ResourceKey) ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("root")));
    private static volatile boolean tagsLoaded;
    private static volatile boolean vanillaLoaded;
    /** The classes whose static init registers the vanilla constants (loaded before the first lookup). */
    private static final String[] VANILLA = {
        "net.minecraft.sounds.SoundEvents", "net.minecraft.core.particles.ParticleTypes", "net.minecraft.world.level.material.Fluids",
        "net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items", "net.minecraft.world.entity.ai.attributes.Attributes",
        "net.minecraft.world.effect.MobEffects", "net.minecraft.world.entity.EntityType", "net.minecraft.world.level.block.entity.BlockEntityType",
        "net.minecraft.core.component.DataComponents", "net.minecraft.world.level.levelgen.feature.Feature",
        "net.minecraft.world.level.levelgen.placement.PlacementModifierType", "net.minecraft.world.level.levelgen.heightproviders.HeightProviderType",
        "net.minecraft.world.level.levelgen.structure.StructureType",
        "net.minecraft.world.level.biome.Biomes", "net.minecraft.world.level.dimension.BuiltinDimensionTypes",
        "net.minecraft.world.level.levelgen.NoiseGeneratorSettings", "net.minecraft.world.level.levelgen.presets.WorldPresets",
        "net.minecraft.world.item.enchantment.Enchantments", "net.minecraft.world.entity.npc.villager.VillagerProfession",
        "net.minecraft.world.entity.npc.villager.VillagerType", "net.minecraft.world.entity.ai.village.poi.PoiTypes"};

    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final List<Holder.Reference<T>> byNumber = new ArrayList<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, LinkedHashSet<String>> tags = new LinkedHashMap<>();
    private final Map<TagKey<T>, Set<Identifier>> resolvedTags = new java.util.HashMap<>();
    /** For the vanilla defaulted registries (block and item: air, entity type: pig, fluid: empty): what unknown ids give. */
    private Identifier defaultKey;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /** The registry for this key (made empty on first use). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> MappedRegistry<T> forKey(ResourceKey<? extends Registry<? extends T>> key) {
        synchronized (ALL) {
            MappedRegistry<?> r = ALL.get(key);
            if (r == null) {
                r = new MappedRegistry<>((ResourceKey<? extends Registry<T>>) key);
                ALL.put(key, r);
                ROOT.registerHolder((ResourceKey) ResourceKey.create((ResourceKey) ROOT.key, key.identifier()), r);
            }
            return (MappedRegistry<T>) r;
        }
    }

    /** Every registry made so far. */
    public static Stream<MappedRegistry<?>> all() {
        return List.copyOf(ALL.values()).stream();
    }

    /** Makes this a defaulted registry: getValue of an unknown id gives this id's value, getKey of an unknown value gives this id. */
    public MappedRegistry<T> defaultTo(Identifier id) {
        this.defaultKey = id;
        return this;
    }

    public Identifier getDefaultKey() {
        return defaultKey;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public synchronized Holder.Reference<T> registerHolder(ResourceKey<T> elementKey, T value) {
        // Only a duplicate id is refused here. The registry has no frozen state, so writes are
        // accepted at any time, unlike the real MappedRegistry, which refuses writes once it is
        // frozen.
        if (byId.containsKey(elementKey.identifier())) {
            throw new IllegalStateException("Adding duplicate key '" + elementKey + "' to registry " + key.identifier());
        }
        Holder.Reference<T> ref = byValue.get(value);
        if (ref == null) {
            ref = new Holder.Reference<>(this, elementKey, value);
            byValue.put(value, ref);
        } else {
            ref.bind(elementKey, value);
        }
        byId.put(elementKey.identifier(), ref);
        byNumber.add(ref);
        if (this == ROOT && value instanceof MappedRegistry<?> r) ALL.putIfAbsent(r.key, r);
        return ref;
    }

    /** Registers, or puts a data file's value in place of a built-in one (same holder, new value). */
    synchronized Holder.Reference<T> registerOrReplace(ResourceKey<T> elementKey, T value) {
        Holder.Reference<T> ref = byId.get(elementKey.identifier());
        if (ref == null) return registerHolder(elementKey, value);
        byValue.remove(ref.value());
        ref.bind(elementKey, value);
        byValue.put(value, ref);
        return ref;
    }

    @Override
    public synchronized Holder.Reference<T> createIntrusiveHolder(T value) {
        // Every registry of this stub makes intrusive holders. The real class throws unless the
        // registry was built to take them.
        return byValue.computeIfAbsent(value, v -> new Holder.Reference<>(this, null, v));
    }

    @Override
    public synchronized Identifier getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null || !ref.isBound() ? defaultKey : ref.key().identifier();
    }

    @Override
    public synchronized Optional<ResourceKey<T>> getResourceKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? Optional.empty() : ref.unwrapKey();
    }

    @Override
    public synchronized int getId(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? -1 : byNumber.indexOf(ref);
    }

    @Override
    public T byId(int id) {
        // Reads on this registry first load the vanilla constant classes, the data files and the
        // damage types, once for all registries. The real registries are filled at bootstrap and
        // do no such work on a lookup.
        loadVanilla();
        synchronized (this) {
            return id >= 0 && id < byNumber.size() ? byNumber.get(id).value() : null;
        }
    }

    @Override
    public int size() {
        loadVanilla();
        synchronized (this) {
            return byNumber.size();
        }
    }

    @Override
    public T getValue(Identifier id) {
        loadVanilla();
        synchronized (this) {
            Holder.Reference<T> ref = id == null ? null : byId.get(id);
            if (ref == null && defaultKey != null) ref = byId.get(defaultKey);
            return ref == null ? null : ref.value();
        }
    }

    @Override
    public T getValue(ResourceKey<T> elementKey) {
        return elementKey == null ? null : getValue(elementKey.identifier());
    }

    @Override
    public Optional<Holder.Reference<T>> get(Identifier id) {
        loadVanilla();
        synchronized (this) {
            return Optional.ofNullable(byId.get(id));
        }
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> elementKey) {
        return get(elementKey.identifier());
    }

    /** The tag, if bound: one the host declares or a tag file names, even with no members; else absent. */
    @Override
    public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
        loadTags();
        synchronized (this) {
            return tags.containsKey(tag) ? Optional.of(new HolderSet.Named<>(this, tag)) : Optional.empty();
        }
    }

    @Override
    public boolean containsKey(Identifier id) {
        loadVanilla();
        synchronized (this) {
            return byId.containsKey(id);
        }
    }

    @Override
    public boolean containsKey(ResourceKey<T> elementKey) {
        return containsKey(elementKey.identifier());
    }

    @Override
    public Set<Identifier> keySet() {
        loadVanilla();
        synchronized (this) {
            return Collections.unmodifiableSet(new LinkedHashSet<>(byId.keySet()));
        }
    }

    @Override
    public Set<ResourceKey<T>> registryKeySet() {
        loadVanilla();
        synchronized (this) {
            return byNumber.stream().map(Holder.Reference::key).collect(Collectors.toCollection(LinkedHashSet::new));
        }
    }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        loadVanilla();
        synchronized (this) {
            Map<ResourceKey<T>, T> map = new LinkedHashMap<>();
            for (Holder.Reference<T> ref : byNumber) map.put(ref.key(), ref.value());
            return Collections.unmodifiableSet(map.entrySet());
        }
    }

    @Override
    public Stream<T> stream() {
        loadVanilla();
        synchronized (this) {
            return byNumber.stream().map(Holder.Reference::value).toList().stream();
        }
    }

    @Override
    public Iterator<T> iterator() {
        return stream().iterator();
    }

    @Override
    public Stream<Holder.Reference<T>> listElements() {
        loadVanilla();
        synchronized (this) {
            return List.copyOf(byNumber).stream();
        }
    }

    @Override
    public Iterable<Holder<T>> asHolderIdMap() {
        loadVanilla();
        synchronized (this) {
            return List.copyOf(byNumber);
        }
    }

    @Override
    public Optional<Holder.Reference<T>> getRandom(RandomSource random) {
        loadVanilla();
        synchronized (this) {
            return byNumber.isEmpty() ? Optional.empty() : Optional.of(byNumber.get(random.nextInt(byNumber.size())));
        }
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        synchronized (this) {
            Holder.Reference<T> ref = byValue.get(value);
            if (ref != null) return ref;
        }
        return Holder.direct(value);
    }

    // ---- tags: each tag is a list of ids and "#tag" ids, kept as text so tags can be filled before their members exist

    /** Adds ids ("minecraft:stone", "stone", or "#minecraft:logs" for another tag) to a tag. */
    public synchronized void addToTag(TagKey<T> tag, String... entries) {
        resolvedTags.clear();
        LinkedHashSet<String> set = tags.computeIfAbsent(tag, t -> new LinkedHashSet<>());
        for (String e : entries) {
            set.add(e.startsWith("#") ? "#" + Identifier.parse(e.substring(1)) : Identifier.parse(e).toString());
        }
    }

    /** Empties a tag (a data file with "replace": true). */
    public synchronized void clearTag(TagKey<T> tag) {
        resolvedTags.clear();
        tags.remove(tag);
    }

    private static void loadVanilla() {
        if (vanillaLoaded) return;
        vanillaLoaded = true;
        for (String c : VANILLA) {
            try {
                Class.forName(c, true, MappedRegistry.class.getClassLoader());
            } catch (ClassNotFoundException | LinkageError ignored) {
                // not written (yet): nothing to register
            }
        }
        DataFiles.load();
        net.minecraft.world.damagesource.DamageTypes.bootstrap(forKey(net.minecraft.core.registries.Registries.DAMAGE_TYPE));
    }

    private static void loadTags() {
        loadVanilla();
        if (tagsLoaded) return;
        tagsLoaded = true;
        for (String c : new String[] {"net.minecraft.tags.BlockTags", "net.minecraft.tags.ItemTags", "net.minecraft.tags.EntityTypeTags",
            "net.minecraft.tags.BiomeTags", "net.minecraft.tags.FluidTags", "net.minecraft.tags.DamageTypeTags", "net.minecraft.tags.GameEventTags",
            "net.neoforged.neoforge.common.Tags$Biomes", "net.neoforged.neoforge.common.Tags$Blocks", "net.neoforged.neoforge.common.Tags$EntityTypes",
            "net.neoforged.neoforge.common.Tags$Items"}) {
            try {
                Class.forName(c, true, MappedRegistry.class.getClassLoader());
            } catch (ClassNotFoundException | LinkageError ignored) {
                // a tag class that does not exist has nothing to fill
            }
        }
    }

    public boolean tagContains(TagKey<T> tag, Identifier id) {
        loadTags();
        synchronized (this) {
            return resolved(tag).contains(id);
        }
    }

    /** The ids in the tag, nested tags included (cached until a tag changes). */
    private Set<Identifier> resolved(TagKey<T> tag) {
        Set<Identifier> ids = resolvedTags.get(tag);
        if (ids == null) {
            ids = new java.util.HashSet<>();
            collect(tag, ids, new java.util.HashSet<>());
            resolvedTags.put(tag, ids);
        }
        return ids;
    }

    private void collect(TagKey<T> tag, Set<Identifier> into, Set<TagKey<T>> seen) {
        if (!seen.add(tag)) return;
        LinkedHashSet<String> set = tags.get(tag);
        if (set == null) return;
        for (String e : set) {
            if (e.startsWith("#")) {
                collect(TagKey.create(key, Identifier.parse(e.substring(1))), into, seen);
            } else {
                into.add(Identifier.parse(e));
            }
        }
    }

    public Stream<TagKey<T>> tagsOf(Identifier id) {
        loadTags();
        synchronized (this) {
            List<TagKey<T>> out = new ArrayList<>();
            for (TagKey<T> tag : tags.keySet()) {
                if (resolved(tag).contains(id)) out.add(tag);
            }
            return out.stream();
        }
    }

    public List<Holder<T>> tagMembers(TagKey<T> tag) {
        loadTags();
        synchronized (this) {
            Set<Identifier> ids = resolved(tag);
            List<Holder<T>> out = new ArrayList<>();
            for (Holder.Reference<T> ref : byNumber) {
                if (ids.contains(ref.key().identifier())) out.add(ref);
            }
            return out;
        }
    }

    @Override
    public Stream<HolderSet.Named<T>> getTags() {
        loadTags();
        synchronized (this) {
            return tags.keySet().stream().map(t -> new HolderSet.Named<>(this, t)).toList().stream();
        }
    }

    @Override
    public String toString() {
        return "Registry[" + key.identifier() + "]";
    }
}
