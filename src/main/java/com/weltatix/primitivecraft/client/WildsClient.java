/*
 * Gathers client-side entity setup for a set of creatures behind two static entry points. Each
 * entry point receives a mod-bus event and passes it, in the same fixed order, to twenty
 * per-creature client classes. Only the renderer path also registers the test plant, with a
 * renderer that draws nothing. The shown renderers bake their model layers in their constructors,
 * so each layer they bake must be registered through the matching registerLayers call. The class
 * holds no state and cannot be instantiated.
 */
package com.weltatix.primitivecraft.client;

import com.weltatix.primitivecraft.client.wild.AdderClient;
import com.weltatix.primitivecraft.client.wild.BloodvineClient;
import com.weltatix.primitivecraft.client.wild.BogGulperClient;
import com.weltatix.primitivecraft.client.wild.CannonGorseClient;
import com.weltatix.primitivecraft.client.wild.DewlashClient;
import com.weltatix.primitivecraft.client.wild.GiantLeechClient;
import com.weltatix.primitivecraft.client.wild.GluewortClient;
import com.weltatix.primitivecraft.client.wild.HornetClient;
import com.weltatix.primitivecraft.client.wild.LashbriarClient;
import com.weltatix.primitivecraft.client.wild.LemmingClient;
import com.weltatix.primitivecraft.client.wild.LynxClient;
import com.weltatix.primitivecraft.client.wild.MosquitoSwarmClient;
import com.weltatix.primitivecraft.client.wild.NooseRootClient;
import com.weltatix.primitivecraft.client.wild.PitMawClient;
import com.weltatix.primitivecraft.client.wild.SnapjawClient;
import com.weltatix.primitivecraft.client.wild.SteppeBisonClient;
import com.weltatix.primitivecraft.client.wild.TumbleThistleClient;
import com.weltatix.primitivecraft.client.wild.WolfSpiderClient;
import com.weltatix.primitivecraft.client.wild.WolverineClient;
import com.weltatix.primitivecraft.client.wild.WoodAntClient;
import com.weltatix.primitivecraft.registry.ModWilds;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Forwards Wild entity renderer and model registration from the mod bus.
 */
public final class WildsClient {

    /**
     * Registers the renderers of every Wild type, including the invisible test plant.
     */
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // NoopRenderer draws nothing and needs no model layer, which is why registerLayers has no
        // matching line for the test plant.
        event.registerEntityRenderer(ModWilds.TEST_PLANT.get(),
                NoopRenderer::new);
        // Each call registers that creature's own renderers. A new creature needs a line here and
        // a matching line in registerLayers, or its renderer may bake a layer that was never
        // defined.
        SteppeBisonClient.registerRenderers(event);
        WolverineClient.registerRenderers(event);
        LemmingClient.registerRenderers(event);
        AdderClient.registerRenderers(event);
        WolfSpiderClient.registerRenderers(event);
        WoodAntClient.registerRenderers(event);
        HornetClient.registerRenderers(event);
        MosquitoSwarmClient.registerRenderers(event);
        GiantLeechClient.registerRenderers(event);
        LynxClient.registerRenderers(event);
        SnapjawClient.registerRenderers(event);
        DewlashClient.registerRenderers(event);
        BogGulperClient.registerRenderers(event);
        LashbriarClient.registerRenderers(event);
        CannonGorseClient.registerRenderers(event);
        GluewortClient.registerRenderers(event);
        BloodvineClient.registerRenderers(event);
        NooseRootClient.registerRenderers(event);
        TumbleThistleClient.registerRenderers(event);
        PitMawClient.registerRenderers(event);
    }

    /**
     * Registers Wild model layer definitions.
     */
    public static void registerLayers(
            EntityRenderersEvent.RegisterLayerDefinitions event) {
        // The same twenty classes in the same order as registerRenderers, which makes a missing
        // pair easy to spot.
        SteppeBisonClient.registerLayers(event);
        WolverineClient.registerLayers(event);
        LemmingClient.registerLayers(event);
        AdderClient.registerLayers(event);
        WolfSpiderClient.registerLayers(event);
        WoodAntClient.registerLayers(event);
        HornetClient.registerLayers(event);
        MosquitoSwarmClient.registerLayers(event);
        GiantLeechClient.registerLayers(event);
        LynxClient.registerLayers(event);
        SnapjawClient.registerLayers(event);
        DewlashClient.registerLayers(event);
        BogGulperClient.registerLayers(event);
        LashbriarClient.registerLayers(event);
        CannonGorseClient.registerLayers(event);
        GluewortClient.registerLayers(event);
        BloodvineClient.registerLayers(event);
        NooseRootClient.registerLayers(event);
        TumbleThistleClient.registerLayers(event);
        PitMawClient.registerLayers(event);
    }

    /** Prevents construction of static holder. */
    private WildsClient() {
    }
}
