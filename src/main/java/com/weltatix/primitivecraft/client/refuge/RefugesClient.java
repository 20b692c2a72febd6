/*
 * Client-side wiring for the refuge animals. One method maps each of the five entity types to its
 * renderer constructor. The other, annotated as a subscriber to the layer-definition event,
 * registers the model layer definitions those renderers bake.
 */
package com.weltatix.primitivecraft.client.refuge;

import com.weltatix.primitivecraft.client.model.MegalaniaModel;
import com.weltatix.primitivecraft.client.model.PurussaurusModel;
import com.weltatix.primitivecraft.client.model.StupendemysModel;
import com.weltatix.primitivecraft.client.model.TerrorBirdModel;
import com.weltatix.primitivecraft.client.model.TitanoboaModel;
import com.weltatix.primitivecraft.registry.ModRefuges;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Client-only refuge wiring: entity renderers plus their model layers. */
@EventBusSubscriber(modid = "primitivecraft", value = Dist.CLIENT)
public final class RefugesClient {

    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each factory takes the renderer Context. A renderer that bakes a layer with no
        // definition registered below fails when it is constructed.
        event.registerEntityRenderer(ModRefuges.TITANOBOA.get(), TitanoboaRenderer::new);
        event.registerEntityRenderer(ModRefuges.PURUSSAURUS.get(), PurussaurusRenderer::new);
        event.registerEntityRenderer(ModRefuges.STUPENDEMYS.get(), StupendemysRenderer::new);
        event.registerEntityRenderer(ModRefuges.MEGALANIA.get(), MegalaniaRenderer::new);
        event.registerEntityRenderer(ModRefuges.TERROR_BIRD.get(), TerrorBirdRenderer::new);
    }

    @SubscribeEvent
    static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(TitanoboaRenderer.LAYER, TitanoboaModel::createBodyLayer);
        event.registerLayerDefinition(PurussaurusRenderer.LAYER, PurussaurusModel::createBodyLayer);
        event.registerLayerDefinition(StupendemysRenderer.LAYER, StupendemysModel::createBodyLayer);
        // Stupendemys is the only entity here with two definitions, because its renderer bakes an
        // adult and a young model from separate layers.
        event.registerLayerDefinition(StupendemysRenderer.YOUNG_LAYER, StupendemysModel::createYoungLayer);
        event.registerLayerDefinition(MegalaniaRenderer.LAYER, MegalaniaModel::createBodyLayer);
        event.registerLayerDefinition(TerrorBirdRenderer.LAYER, TerrorBirdModel::createBodyLayer);
    }

    private RefugesClient() {}
}
