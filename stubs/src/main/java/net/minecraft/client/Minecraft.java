// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.CountingVertexConsumer;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.resources.model.AtlasManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.tutorial.Tutorial;
import net.minecraft.sounds.Music;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelStorageSource;

import org.jspecify.annotations.Nullable;

/**
 * The client: no window, no client world. In the stand-in it bakes the registered layer definitions,
 * builds the registered entity renderers, and each tick extracts, poses and "draws" every entity of
 * the server's level into a counting vertex consumer (see the three methods at the end).
 */
public class Minecraft {
    private static Minecraft instance;

    /** No client world or local player exists in the stand-in: these stay null. */
    public @Nullable ClientLevel level;
    public @Nullable LocalPlayer player;
    public @Nullable Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final LevelRenderer levelRenderer = new LevelRenderer();
    public final File gameDirectory = new File(".");
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager();
    private final AtlasManager atlasManager = new AtlasManager();
    private final ToastManager toastManager = new ToastManager();
    private final Tutorial tutorial = new Tutorial();
    private final Window window = new Window(854, 480);
    private final RenderTarget mainRenderTarget = new RenderTarget(854, 480);
    private final LevelStorageSource levelSource = new LevelStorageSource(gameDirectory.toPath().resolve("saves"));
    private boolean running = true;

    private EntityModelSet entityModels = new EntityModelSet(Map.of());
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new LinkedHashMap<>();
    private final CountingVertexConsumer vertices = new CountingVertexConsumer();
    private final SubmitNodeCollector collector = new SubmitNodeCollector(vertices);
    private final Frustum frustum = new Frustum();
    private final CameraRenderState camera = new CameraRenderState();
    private final Map<EntityType<?>, String> failed = new LinkedHashMap<>();
    private Map<Class<?>, List<BiConsumer<?, ?>>> renderStateModifiers = Map.of();
    private final Map<net.minecraft.resources.Identifier, net.minecraft.client.renderer.special.SpecialModelRenderer<?>> specialRenderers =
            new LinkedHashMap<>();

    public static synchronized Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    public boolean isPaused() {
        return false;
    }

    public void setScreen(@Nullable Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        this.screen = screen;
        if (screen != null) {
            screen.init(this, 320, 240);
        }
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public MusicManager getMusicManager() {
        return musicManager;
    }

    /** No situational music without a client world. */
    public @Nullable Music getSituationalMusic() {
        return null;
    }

    public AtlasManager getAtlasManager() {
        return atlasManager;
    }

    /** No single-player world server: the stand-in's server is net.minecraft.server.Main's. */
    public @Nullable IntegratedServer getSingleplayerServer() {
        return null;
    }

    /** No loading overlay is ever shown. */
    public @Nullable Overlay getOverlay() {
        return null;
    }

    /** A window that is never opened (handle 0). */
    public Window getWindow() {
        return window;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    /** Where single-player worlds would be saved (nothing is saved to disk in the stand-in). */
    public LevelStorageSource getLevelSource() {
        return levelSource;
    }

    public ToastManager getToastManager() {
        return toastManager;
    }

    public Tutorial getTutorial() {
        return tutorial;
    }

    public WorldOpenFlows createWorldOpenFlows() {
        return new WorldOpenFlows();
    }

    /** Resources are not reloaded in the stand-in (they are read from the code). */
    public CompletableFuture<Void> reloadResourcePacks() {
        return CompletableFuture.completedFuture(null);
    }

    /** Runs the task at once (the stand-in has one thread for client and server). */
    public void execute(Runnable task) {
        task.run();
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    // ---- the stand-in's client side, driven by net.minecraft.server.Main with --client ----

    /** Bakes every registered layer definition; a definition that fails is reported and left out. */
    public void bakeLayers(Map<ModelLayerLocation, Supplier<LayerDefinition>> definitions) {
        Map<ModelLayerLocation, LayerDefinition> baked = new LinkedHashMap<>();
        Map<ModelLayerLocation, Supplier<LayerDefinition>> all = new LinkedHashMap<>(net.minecraft.client.model.geom.ModelLayers.vanillaDefinitions());
        all.putAll(definitions);
        all.forEach((location, supplier) -> {
            try {
                LayerDefinition def = supplier.get();
                def.bakeRoot();
                baked.put(location, def);
            } catch (RuntimeException e) {
                System.err.println("[client] layer " + location + " failed to bake: " + e);
            }
        });
        entityModels = new EntityModelSet(baked);
    }

    /** Builds every registered renderer with a context serving the baked layers. */
    public void buildRenderers(Map<EntityType<?>, EntityRendererProvider<?>> providers) {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(entityModels);
        providers.forEach((type, provider) -> {
            try {
                renderers.put(type, provider.create(context));
            } catch (RuntimeException e) {
                System.err.println("[client] renderer for " + type + " failed to build: " + e);
            }
        });
    }

    /**
     * Bakes every registered special item model renderer (NeoForge's RegisterSpecialModelRendererEvent): its unit codec
     * is decoded from an empty object, baked with the entity models, and drawn once for an empty stack.
     */
    public void bakeSpecialRenderers(Map<net.minecraft.resources.Identifier, com.mojang.serialization.MapCodec<?>> codecs) {
        var context = new net.minecraft.client.renderer.special.SpecialModelRenderer.BakingContext.Simple(entityModels);
        codecs.forEach((id, codec) -> {
            try {
                Object decoded = codec.codec().parse(com.mojang.serialization.JsonOps.INSTANCE, new com.google.gson.JsonObject())
                        .getOrThrow();
                if (decoded instanceof net.minecraft.client.renderer.special.SpecialModelRenderer.Unbaked unbaked) {
                    var renderer = unbaked.bake(context);
                    if (renderer != null) {
                        specialRenderers.put(id, renderer);
                        drawSpecialOnce(renderer);
                    }
                }
            } catch (RuntimeException e) {
                System.err.println("[client] special model renderer " + id + " failed to bake: " + e);
            }
        });
    }

    private <T> void drawSpecialOnce(net.minecraft.client.renderer.special.SpecialModelRenderer<T> renderer) {
        T argument = renderer.extractArgument(net.minecraft.world.item.ItemStack.EMPTY);
        renderer.submit(argument, net.minecraft.world.item.ItemDisplayContext.GUI, new PoseStack(), collector,
                0xF000F0, 0, false, 0);
        renderer.getExtents(v -> { });
    }

    public Map<net.minecraft.resources.Identifier, net.minecraft.client.renderer.special.SpecialModelRenderer<?>> getSpecialRenderers() {
        return specialRenderers;
    }

    /** Modifiers run on a render state after its renderer extracted it, keyed by renderer class (NeoForge's RegisterRenderStateModifiersEvent). */
    public void setRenderStateModifiers(Map<Class<?>, List<BiConsumer<?, ?>>> modifiers) {
        this.renderStateModifiers = modifiers;
    }

    /** One client tick: sounds tick, and every entity of the level with a renderer is extracted, posed and drawn once. */
    public void clientTick(Level level) {
        soundManager.tick();
        for (Entity entity : level.getAllEntities()) {
            EntityRenderer<?, ?> renderer = renderers.get(entity.getType());
            if (renderer == null || failed.containsKey(entity.getType())) {
                continue;
            }
            try {
                renderOne(renderer, entity);
            } catch (RuntimeException e) {
                // Reported once per type; that type is then skipped.
                failed.put(entity.getType(), e.toString());
                System.err.println("[client] rendering " + entity.getType() + " failed: " + e);
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends Entity, S extends EntityRenderState> void renderOne(EntityRenderer<T, S> renderer, Entity entity) {
        T e = (T) entity;
        if (!renderer.shouldRender(e, frustum, 0.0, 0.0, 0.0)) {
            return;
        }
        S state = renderer.createRenderState(e, 1.0F);
        renderStateModifiers.forEach((rendererClass, list) -> {
            if (rendererClass.isInstance(renderer)) {
                for (BiConsumer<?, ?> modifier : list) {
                    ((BiConsumer<Entity, EntityRenderState>) modifier).accept(entity, state);
                }
            }
        });
        PoseStack poseStack = new PoseStack();
        renderer.submit(state, poseStack, collector, camera);
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public Map<EntityType<?>, EntityRenderer<?, ?>> getEntityRenderers() {
        return renderers;
    }

    /** Vertices drawn so far by all renderers. */
    public int drawnVertexCount() {
        return vertices.vertexCount();
    }

    /** Per entity type, the error that stopped its rendering. */
    public Map<EntityType<?>, String> failedRenderers() {
        return failed;
    }
}
