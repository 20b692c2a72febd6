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
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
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
import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.tutorial.Tutorial;
import net.minecraft.sounds.Music;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.SelectMusicEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.jspecify.annotations.Nullable;

/**
 * The client: no window. In the stand-in it bakes the registered layer definitions and builds the registered entity
 * renderers; once the server's player is in, its client level shows the server's level and its local player stands
 * where the server's player stands ({@link #joinWorld}). Each client tick ({@link #runTick}) it runs the tick
 * listeners, its particles, sounds and music, then one frame: the camera and fog events, and every entity extracted,
 * posed and "drawn" into a counting vertex consumer. What it made is kept and printed by {@link #printRecord}.
 */
public class Minecraft {
    private static Minecraft instance;

    /** The client level and the local player: null until {@link #joinWorld}. */
    public @Nullable ClientLevel level;
    public @Nullable LocalPlayer player;
    public @Nullable Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final LevelRenderer levelRenderer = new LevelRenderer();
    public final ParticleEngine particleEngine = new ParticleEngine();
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
    private int ticks;
    private float cameraRoll;
    private int cameraTurned;
    private float fogNear;
    private float fogFar;
    private final float[] fogColour = new float[3];
    private int fogChanged;
    private final Map<String, int[]> livingRenders = new LinkedHashMap<>();

    public static synchronized Minecraft getInstance() {
        // Created on first call here; vanilla's getInstance only returns the instance its own
        // constructor stored and never makes one.
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    public boolean isPaused() {
        // Always false here; vanilla reports true while a single-player game is paused, such as
        // behind the pause menu.
        return false;
    }

    /** Opens the screen (null closes it); an opened screen is drawn once and what it drew is printed. */
    public void setScreen(@Nullable Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        // A null screen stays null here; vanilla opens the title screen when no level is loaded
        // and the death screen for a dead player.
        this.screen = screen;
        if (screen != null) {
            // Fixed at 320 by 240 here; vanilla passes the window's scaled GUI width and height.
            screen.init(this, 320, 240);
            GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(320, 240);
            screen.extractBackground(graphics, -1, -1, 1.0F);
            screen.extractRenderState(graphics, -1, -1, 1.0F);
            System.out.println("[client] screen " + screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString()
                    + "\" drew: " + String.join(", ", graphics.drawn()));
        }
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public MusicManager getMusicManager() {
        return musicManager;
    }

    /**
     * The music for the moment: the stand-in has no music of its own for places, so it is what the SelectMusicEvent
     * listeners choose, or none.
     */
    public @Nullable Music getSituationalMusic() {
        return NeoForge.EVENT_BUS.post(new SelectMusicEvent(null)).getMusic();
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

    /** The server's player is in: the client level shows the server's level, the local player stands for that player. */
    public void joinWorld(Level serverLevel, Player serverPlayer) {
        level = new ClientLevel(serverLevel);
        player = new LocalPlayer(level, serverPlayer);
        placeCamera();
    }

    /**
     * One client tick: the client level and local player catch up with the server, ClientTickEvent.Pre, the sounds,
     * particles and music tick, ClientTickEvent.Post; then one frame.
     */
    public void runTick() {
        if (level != null && player != null) {
            level.sync();
            player.sync();
        }
        placeCamera();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        soundManager.tick();
        particleEngine.tick();
        musicManager.tick(getSituationalMusic());
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        ticks++;
        // One frame per tick here; vanilla draws frames apart from ticks, often several per tick.
        if (level != null) {
            renderFrame();
        }
    }

    /** The camera at the local player's eyes, looking where it looks. */
    private void placeCamera() {
        if (player != null) {
            Camera camera = gameRenderer.getMainCamera();
            camera.setPosition(new Vec3(player.getX(), player.getEyeY(), player.getZ()));
            camera.setRotation(player.getYRot(), player.getXRot());
        }
    }

    /**
     * One frame at the end of the tick: the camera angles and the fog (the view distance's, in the colour the
     * environment gives at the camera) go through their events and the camera keeps what the listeners set; then
     * every entity of the level with a renderer is extracted, posed and drawn once.
     */
    private void renderFrame() {
        Camera camera = gameRenderer.getMainCamera();
        // The partial tick is always 1.0 here, in these events and in createRenderState; vanilla
        // passes the frame's own partial tick.
        var angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(camera, 1.0, camera.yRot(), camera.xRot(), 0.0F));
        if (angles.getYaw() != camera.yRot() || angles.getPitch() != camera.xRot() || angles.getRoll() != 0.0F) {
            cameraTurned++;
        }
        camera.setRotation(angles.getYaw(), angles.getPitch());
        cameraRoll = angles.getRoll();
        float far = options.renderDistance().get() * 16.0F;
        var fog = NeoForge.EVENT_BUS.post(new ViewportEvent.RenderFog(camera, 1.0, far - 16.0F, far));
        int colour = level.environmentAttributes().getValue(EnvironmentAttributes.FOG_COLOR, camera.position());
        float red = (colour >> 16 & 0xFF) / 255.0F;
        float green = (colour >> 8 & 0xFF) / 255.0F;
        float blue = (colour & 0xFF) / 255.0F;
        var fogColor = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(camera, 1.0, red, green, blue));
        if (fog.getNearPlaneDistance() != far - 16.0F || fog.getFarPlaneDistance() != far || fogColor.getRed() != red
                || fogColor.getGreen() != green || fogColor.getBlue() != blue) {
            fogChanged++;
        }
        fogNear = fog.getNearPlaneDistance();
        fogFar = fog.getFarPlaneDistance();
        fogColour[0] = fogColor.getRed();
        fogColour[1] = fogColor.getGreen();
        fogColour[2] = fogColor.getBlue();
        for (Entity entity : level.getAllEntities()) {
            EntityRenderer<?, ?> renderer = renderers.get(entity.getType());
            if (renderer == null || failed.containsKey(entity.getType())) {
                continue;
            }
            // Vanilla turns an entity render failure into a crash report rather than skipping the
            // type.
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

    /** A living entity of the type was drawn between RenderLivingEvent.Pre and Post; turned: the Pre listeners moved its pose. */
    public void livingRendered(EntityType<?> type, boolean turned) {
        int[] counts = livingRenders.computeIfAbsent(String.valueOf(EntityType.getKey(type)), k -> new int[2]);
        counts[0]++;
        if (turned) {
            counts[1]++;
        }
    }

    /** Prints what the client made so far, one line per kind. */
    public void printRecord() {
        if (level == null || player == null) {
            return;
        }
        System.out.println("[client] " + ticks + " client ticks; player at " + player.blockPosition().toShortString() + " in "
                + level.getBiome(player.blockPosition()).unwrapKey().map(k -> k.identifier().toString()).orElse("?"));
        particleEngine.made().forEach((id, n) -> System.out.println("[client] particle " + id + ": " + n + " made"));
        System.out.println("[client] particles alive: " + particleEngine.liveCount());
        Map<String, Integer> sounds = new LinkedHashMap<>(level.soundsPlayed());
        for (var sound : soundManager.played()) {
            String id = sound instanceof AbstractSoundInstance instance ? String.valueOf(instance.getSound().location())
                    : sound.getClass().getSimpleName();
            sounds.merge(id, 1, Integer::sum);
        }
        sounds.forEach((id, n) -> System.out.println("[client] sound " + id + ": " + n + " played"));
        musicManager.started().forEach((id, n) -> System.out.println("[client] music " + id + ": started " + n + " times"));
        System.out.println("[client] music playing: " + (musicManager.playing() == null ? "none" : musicManager.playing()));
        Camera camera = gameRenderer.getMainCamera();
        System.out.println(String.format(java.util.Locale.ROOT,
                "[client] camera: yaw %.1f, pitch %.1f, roll %.1f; turned by ComputeCameraAngles listeners in %d of %d frames",
                camera.yRot(), camera.xRot(), cameraRoll, cameraTurned, ticks));
        System.out.println(String.format(java.util.Locale.ROOT,
                "[client] fog: %.1f to %.1f, colour %.2f %.2f %.2f; changed by RenderFog/ComputeFogColor listeners in %d of %d frames",
                fogNear, fogFar, fogColour[0], fogColour[1], fogColour[2], fogChanged, ticks));
        livingRenders.forEach((id, counts) -> System.out.println("[client] rendered " + id + ": " + counts[0] + " times"
                + (counts[1] > 0 ? ", turned by RenderLivingEvent.Pre listeners " + counts[1] + " times" : "")));
        System.out.println("[client] vertices drawn: " + vertices.vertexCount());
    }

    @SuppressWarnings("unchecked")
    private <T extends Entity, S extends EntityRenderState> void renderOne(EntityRenderer<T, S> renderer, Entity entity) {
        T e = (T) entity;
        // The camera coordinates are 0, 0, 0 here; vanilla passes the camera's position.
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
