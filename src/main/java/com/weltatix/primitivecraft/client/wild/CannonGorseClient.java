package com.weltatix.primitivecraft.client.wild;

import com.weltatix.primitivecraft.client.model.CannonGorseModel;
import com.weltatix.primitivecraft.registry.wild.CannonGorseModule;

import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Client wiring for the cannon gorse (renderers + layers and the seed's item projectile render).
 */
public final class CannonGorseClient {
  /** Scale of the seed's item sprite. */
  public static final float SEED_SCALE = 0.75F;

  /**
   * The seed projectile is drawn as its item sprite, scaled down, by the stock thrown-item
   * renderer.
   */
  public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
    event.registerEntityRenderer(CannonGorseModule.TYPE.get(), CannonGorseRenderer::new);
    event.registerEntityRenderer(CannonGorseModule.SEED.get(),
        context -> new ThrownItemRenderer<>(context, SEED_SCALE, false));
  }

  /**
   * Supplies the baked body layer that the renderer's constructor looks up.
   */
  public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
    event.registerLayerDefinition(CannonGorseRenderer.LAYER, CannonGorseModel::createBodyLayer);
  }

  private CannonGorseClient() {
  }
}
