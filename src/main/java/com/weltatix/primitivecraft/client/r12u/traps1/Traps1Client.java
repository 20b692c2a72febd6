/*
 * Registers, on the client only, renderers for the six entity types of this group, plus model
 * layers for the four that use their own models. The layer keys registered here are the ones each
 * renderer's constructor bakes, so the two lists must stay in step.
 */
package com.weltatix.primitivecraft.client.r12u.traps1;

import com.weltatix.primitivecraft.entity.r12u.traps1.ModR12uTraps1;

import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@EventBusSubscriber(modid = "primitivecraft", value = Dist.CLIENT)
public final class Traps1Client {

    @SubscribeEvent
    static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The raw EntityType cast lets each registry entry pair with its renderer factory
        // regardless of its generic parameter.
        event.registerEntityRenderer((EntityType) ModR12uTraps1.HAT_THROWER.get(), HatThrowerRenderer::new);
        event.registerEntityRenderer((EntityType) ModR12uTraps1.SENSITIVE_PLANT.get(), SensitivePlantRenderer::new);
        event.registerEntityRenderer((EntityType) ModR12uTraps1.BIRDCATCHER_TREE.get(), BirdcatcherTreeRenderer::new);
        event.registerEntityRenderer((EntityType) ModR12uTraps1.WATERMELON_SNOW.get(), WatermelonSnowRenderer::new);
        // Projectiles reuse the stock thrown-item renderer.
        event.registerEntityRenderer((EntityType) ModR12uTraps1.GLUE_SHOT.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer((EntityType) ModR12uTraps1.THROWN_SEED_CLUSTER.get(), ThrownItemRenderer::new);
    }

    /**
     * The two projectiles get no layer because ThrownItemRenderer draws their item instead of a
     * baked model.
     */
    @SubscribeEvent
    static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(HatThrowerRenderer.LAYER, HatThrowerModel::createBodyLayer);
        event.registerLayerDefinition(SensitivePlantRenderer.LAYER, SensitivePlantModel::createBodyLayer);
        event.registerLayerDefinition(BirdcatcherTreeRenderer.LAYER, BirdcatcherTreeModel::createBodyLayer);
        event.registerLayerDefinition(WatermelonSnowRenderer.LAYER, WatermelonSnowModel::createBodyLayer);
    }

    /**
     * No instances; both event handlers are static.
     */
    private Traps1Client() {
    }
}
