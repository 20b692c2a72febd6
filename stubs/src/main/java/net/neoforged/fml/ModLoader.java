// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.fml;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.jarcontents.JarContents;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.renderstate.RegisterRenderStateModifiersEvent;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.BlockEntityTypeAddBlocksEvent;
import net.neoforged.neoforge.event.RegisterCauldronInteractionEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import net.neoforged.neoforge.registries.datamaps.DataMapsUpdatedEvent;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;
import net.neoforged.neoforgespi.language.IModInfo;

/**
 * The host's loading part: finds the @Mod and @EventBusSubscriber classes among the compiled
 * classes, builds each mod with its own bus, registers the subscribers, and posts events.
 */
public final class ModLoader {
    /** Packages of the stand-in and the libraries: never scanned for mods. */
    private static final List<String> SKIPPED = List.of("net/minecraft/", "net/neoforged/", "com/mojang/");

    private static Path root;
    private static Dist side;
    private static final Map<String, ModContainer> MODS = new LinkedHashMap<>();
    private static final List<Class<?>> MOD_CLASSES = new ArrayList<>();
    private static final List<Class<?>> SUBSCRIBERS = new ArrayList<>();

    private ModLoader() {
    }

    public static List<ModContainer> getMods() {
        return List.copyOf(MODS.values());
    }

    /** Finds the mod classes, builds every mod and registers the subscribers. */
    public static void construct(Dist side) {
        ModLoader.side = side;
        root = findRoot();
        List<String> names = scan(root);
        ClassLoader loader = ModLoader.class.getClassLoader();
        for (String name : names) {
            try {
                Class<?> c = Class.forName(name, false, loader);
                Mod mod = c.getAnnotation(Mod.class);
                if (mod != null && List.of(mod.dist()).contains(side)) {
                    MOD_CLASSES.add(c);
                }
                EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
                if (sub != null && List.of(sub.value()).contains(side)) {
                    SUBSCRIBERS.add(c);
                }
            } catch (ClassNotFoundException | LinkageError | RuntimeException e) {
                // A class that cannot be loaded is no mod class.
            }
        }
        // A mod's common class is built before its side-only ones.
        MOD_CLASSES.sort(Comparator.comparingInt(c -> c.getAnnotation(Mod.class).dist().length == 1 ? 1 : 0));
        for (Class<?> c : MOD_CLASSES) {
            String modId = c.getAnnotation(Mod.class).value();
            ModContainer container = container(modId);
            ModLoadingContext.get().setActiveContainer(container);
            try {
                build(c, container, side);
            } finally {
                ModLoadingContext.get().setActiveContainer(null);
            }
        }
        for (Class<?> c : SUBSCRIBERS) {
            String modId = c.getAnnotation(EventBusSubscriber.class).modid();
            ModContainer container = modId.isEmpty() && !MODS.isEmpty()
                    ? MODS.values().iterator().next() : container(modId.isEmpty() ? "unknown" : modId);
            try {
                subscribe(c, container.getEventBus());
            } catch (LinkageError e) {
                // The staged build may lack what a subscriber names: report it and go on without it.
                System.err.println("[loader] skipped subscriber " + c.getName() + ": " + e);
            }
        }
    }

    private static ModContainer container(String modId) {
        return MODS.computeIfAbsent(modId, id -> {
            IEventBus bus = BusBuilder.builder().markerType(IModBusEvent.class).build();
            ModContainer container = new ModContainer(id, bus, new Info(root, version(id)));
            ModList.get().add(container);
            return container;
        });
    }

    /** Calls the @Mod class's constructor, giving it the bus, container and dist it asks for. */
    private static void build(Class<?> c, ModContainer container, Dist dist) {
        // This stub accepts any number of constructors and uses the first declared one, which need
        // not be public, while FML requires the mod class to have exactly one public constructor.
        Constructor<?>[] ctors = c.getDeclaredConstructors();
        Constructor<?> ctor = ctors[0];
        Object[] args = new Object[ctor.getParameterCount()];
        Class<?>[] types = ctor.getParameterTypes();
        for (int i = 0; i < types.length; i++) {
            if (types[i] == IEventBus.class) {
                args[i] = container.getEventBus();
            } else if (types[i] == ModContainer.class) {
                args[i] = container;
            } else if (types[i] == Dist.class) {
                args[i] = dist;
            } else {
                throw new IllegalStateException("Mod constructor " + ctor + " asks for an unknown " + types[i].getName());
            }
        }
        try {
            ctor.setAccessible(true);
            ctor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot build mod " + c.getName(), e);
        }
    }

    /** Registers the static @SubscribeEvent methods, each on the mod bus or the game bus by its event type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void subscribe(Class<?> c, IEventBus modBus) {
        for (Method m : c.getDeclaredMethods()) {
            SubscribeEvent s = m.getAnnotation(SubscribeEvent.class);
            if (s == null) {
                continue;
            }
            if (!Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                throw new IllegalStateException("@SubscribeEvent method " + m + " must be static and take one event");
            }
            Class<? extends Event> type = (Class<? extends Event>) m.getParameterTypes()[0];
            IEventBus bus = IModBusEvent.class.isAssignableFrom(type) ? modBus : NeoForge.EVENT_BUS;
            m.setAccessible(true);
            bus.addListener(s.priority(), s.receiveCanceled(), (Class) type, e -> {
                try {
                    m.invoke(null, e);
                } catch (InvocationTargetException ex) {
                    throw rethrow(ex.getCause());
                } catch (IllegalAccessException ex) {
                    throw new IllegalStateException(ex);
                }
            });
        }
    }

    /** Fires RegisterEvent once for every registry: the built-in ones and those the mod's DeferredRegisters name. */
    public static void registerAll() {
        Registry<Registry<?>> root = BuiltInRegistries.REGISTRY; // makes the built-in registries
        // Filled first, in the host's order (items need blocks, entity types and components).
        List<ResourceKey<? extends Registry<?>>> keys = new ArrayList<>(List.of(Registries.DATA_COMPONENT_TYPE,
                Registries.SOUND_EVENT, Registries.MOB_EFFECT, Registries.BLOCK, Registries.ENTITY_TYPE, Registries.ITEM));
        for (DeferredRegister<?> register : DeferredRegister.attached()) {
            MappedRegistry.forKey(register.getRegistryKey());
        }
        for (Registry<?> registry : root.stream().toList()) {
            if (!keys.contains(registry.key())) {
                keys.add(registry.key());
            }
        }
        for (ResourceKey<? extends Registry<?>> key : keys) {
            step("RegisterEvent " + key.identifier(), () -> postModBus(new RegisterEvent(key, MappedRegistry.forKey(key))));
        }
    }

    /**
     * The registration events after the registries (attributes, spawn placements, the other
     * registration events), then the configs and FMLCommonSetupEvent.
     */
    public static void commonSetup() {
        step("EntityAttributeCreationEvent", () -> postModBus(new EntityAttributeCreationEvent()).getAttributes()
                .forEach(DefaultAttributes::put));
        step("RegisterSpawnPlacementsEvent", () -> postModBus(new RegisterSpawnPlacementsEvent()).apply());
        step("BlockEntityTypeAddBlocksEvent", () -> postModBus(new BlockEntityTypeAddBlocksEvent()).getAdded()
                .forEach((type, blocks) -> blocks.forEach(type::addValidBlock)));
        step("RegisterDataMapTypesEvent", () -> postModBus(new RegisterDataMapTypesEvent()));
        step("RegisterPayloadHandlersEvent", () -> postModBus(new RegisterPayloadHandlersEvent()));
        step("RegisterCauldronInteractionEvent", () -> postModBus(new RegisterCauldronInteractionEvent.Interaction()));
        for (PackType type : PackType.values()) {
            step("AddPackFindersEvent " + type, () -> postModBus(new AddPackFindersEvent(type)));
        }
        step("config loading", ModLoader::loadConfigs);
        step("FMLCommonSetupEvent", () -> postModBus(new FMLCommonSetupEvent()).runQueuedWork());
    }

    /**
     * The client registration events (with --client): tints, layers then renderers (handed to
     * Minecraft to bake and build), particles, HUD layers, item extensions, render state
     * modifiers, reload listeners, then FMLClientSetupEvent.
     */
    public static void clientSetup() {
        Minecraft mc = Minecraft.getInstance();
        step("RegisterColorHandlersEvent", () -> postModBus(new RegisterColorHandlersEvent.BlockTintSources()));
        step("RegisterLayerDefinitions", () -> mc.bakeLayers(postModBus(new EntityRenderersEvent.RegisterLayerDefinitions()).getLayers()));
        step("RegisterRenderers", () -> mc.buildRenderers(postModBus(new EntityRenderersEvent.RegisterRenderers()).getRenderers()));
        step("RegisterParticleProvidersEvent", () -> postModBus(new RegisterParticleProvidersEvent()));
        step("RegisterGuiLayersEvent", () -> postModBus(new RegisterGuiLayersEvent()));
        step("RegisterClientExtensionsEvent", () -> postModBus(new RegisterClientExtensionsEvent()));
        step("RegisterSpecialModelRendererEvent",
                () -> mc.bakeSpecialRenderers(postModBus(new RegisterSpecialModelRendererEvent()).getRenderers()));
        step("RegisterRenderStateModifiersEvent",
                () -> mc.setRenderStateModifiers(postModBus(new RegisterRenderStateModifiersEvent()).getModifiers()));
        step("RegisterClientPayloadHandlersEvent", () -> postModBus(new RegisterClientPayloadHandlersEvent()));
        step("AddClientReloadListenersEvent", () -> {
            ResourceManager resources = new ClasspathResourceManager(PackType.CLIENT_RESOURCES);
            postModBus(new AddClientReloadListenersEvent()).getListeners().values()
                    .forEach(listener -> listener.reloadNow(resources));
        });
        step("FMLClientSetupEvent", () -> postModBus(new FMLClientSetupEvent()));
    }

    /**
     * The server events up to the levels: about to start, the reload listeners, commands, game
     * tests, tags and data maps, starting.
     */
    public static void serverStarting(MinecraftServer server) {
        step("ServerAboutToStartEvent", () -> NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(server)));
        step("AddServerReloadListenersEvent", () -> NeoForge.EVENT_BUS.post(new AddServerReloadListenersEvent())
                .getListeners().values().forEach(listener -> listener.reloadNow(server.getResourceManager())));
        step("RegisterCommandsEvent", () -> NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher())));
        step("RegisterGameTestsEvent", () -> postModBus(new RegisterGameTestsEvent()));
        step("TagsUpdatedEvent", () -> NeoForge.EVENT_BUS.post(new TagsUpdatedEvent(server.registryAccess())));
        step("data maps", () -> {
            for (DataMapType<?, ?> type : RegisterDataMapTypesEvent.types()) {
                type.load(ModLoader.class.getClassLoader());
            }
            for (ResourceKey<? extends Registry<?>> key : RegisterDataMapTypesEvent.types().stream()
                    .<ResourceKey<? extends Registry<?>>>map(DataMapType::registryKey).distinct().toList()) {
                NeoForge.EVENT_BUS.post(new DataMapsUpdatedEvent(server.registryAccess(), MappedRegistry.forKey(key)));
            }
        });
        step("ServerStartingEvent", () -> NeoForge.EVENT_BUS.post(new ServerStartingEvent(server)));
    }

    /**
     * The levels are loaded and the player is in: the creative tabs' contents are built (each
     * tab's generator, then BuildCreativeModeTabContentsEvent), level load, then started.
     */
    public static void serverStarted(MinecraftServer server) {
        for (Holder.Reference<CreativeModeTab> tab : BuiltInRegistries.CREATIVE_MODE_TAB.listElements().toList()) {
            step("creative tab contents " + tab.key().identifier(),
                    () -> tab.value().buildContents(new CreativeModeTab.ItemDisplayParameters(false)));
        }
        for (ServerLevel level : server.getAllLevels()) {
            step("LevelEvent.Load", () -> NeoForge.EVENT_BUS.post(new LevelEvent.Load(level)));
        }
        step("ServerStartedEvent", () -> NeoForge.EVENT_BUS.post(new ServerStartedEvent(server)));
    }

    /**
     * One loading step. The host would stop at a failing listener; the stand-in reports it and
     * goes on, so the start keeps working while parts of the mod or the stand-in are missing.
     */
    private static void step(String name, Runnable action) {
        try {
            action.run();
        } catch (RuntimeException | LinkageError e) {
            System.err.println("[loader] " + name + " failed: " + e);
            e.printStackTrace();
        }
    }

    /** Posts a mod bus event on every mod's bus (also for the host's classes that post one). */
    public static <T extends Event & IModBusEvent> T postModBus(T event) {
        for (ModContainer c : MODS.values()) {
            c.getEventBus().post(event);
        }
        return event;
    }

    /**
     * Loads every registered config from its file in config/ (written with the defaults when
     * absent); client configs only on the client side.
     */
    private static void loadConfigs() {
        for (ModContainer c : MODS.values()) {
            for (ModConfig config : c.getConfigs()) {
                // Server configs load here from config/ with the common ones, while NeoForge loads
                // server configs per world from its serverconfig folder when a server starts.
                if (!config.spec().isLoaded() && (config.type() != ModConfig.Type.CLIENT || side == Dist.CLIENT)) {
                    config.load();
                }
            }
        }
    }

    private static RuntimeException rethrow(Throwable t) {
        if (t instanceof RuntimeException r) {
            throw r;
        }
        if (t instanceof Error e) {
            throw e;
        }
        throw new RuntimeException(t);
    }

    /** The classes root holding META-INF/neoforge.mods.toml, else the root this class was loaded from. */
    private static Path findRoot() {
        try {
            URL toml = ModLoader.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
            if (toml != null && "file".equals(toml.getProtocol())) {
                return Path.of(toml.toURI()).getParent().getParent();
            }
            return Path.of(ModLoader.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<String> scan(Path dir) {
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> files = Files.walk(dir)) {
            return files.filter(p -> p.toString().endsWith(".class"))
                    .map(p -> dir.relativize(p).toString().replace('\\', '/'))
                    .filter(n -> SKIPPED.stream().noneMatch(n::startsWith) && !n.endsWith("module-info.class"))
                    .sorted(Comparator.naturalOrder())
                    .map(n -> n.substring(0, n.length() - ".class".length()).replace('/', '.'))
                    .toList();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot scan " + dir, e);
        }
    }

    /** The mod's version from META-INF/neoforge.mods.toml (the first version after its modId), else "0.0.0". */
    private static String version(String modId) {
        Path toml = root.resolve("META-INF/neoforge.mods.toml");
        try {
            String text = Files.isRegularFile(toml) ? Files.readString(toml) : "";
            // The version text is taken as written, so a placeholder such as ${file.jarVersion}
            // stays unresolved here, where FML fills it from the jar's manifest.
            Matcher m = Pattern.compile("modId\\s*=\\s*\"" + Pattern.quote(modId) + "\"[\\s\\S]*?version\\s*=\\s*\"([^\"]*)\"")
                    .matcher(text);
            return m.find() ? m.group(1) : "0.0.0";
        } catch (IOException e) {
            return "0.0.0";
        }
    }

    /** What the loader knows of a mod: its version and its files (the classes root). */
    private record Info(Path root, String version) implements IModInfo {
        @Override
        public Object getVersion() {
            return version;
        }

        @Override
        public IModFileInfo getOwningFile() {
            return () -> () -> new JarContents(root);
        }
    }
}
