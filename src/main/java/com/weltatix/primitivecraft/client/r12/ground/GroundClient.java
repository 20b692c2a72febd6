/*
 * Registers, on the client, a renderer and a model layer for each GroundKind value. Both events
 * loop over the same kinds, and GroundCritterRenderer.layer gives the key that ties them:
 * registerLayers fills each key with the mesh chosen by mesh, and each renderer bakes its model
 * from that key.
 */
package com.weltatix.primitivecraft.client.r12.ground;

import com.weltatix.primitivecraft.entity.r12.ground.GroundKind;
import com.weltatix.primitivecraft.entity.r12.ground.ModR12Ground;

import java.util.function.Supplier;

import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Binds every ground critter to its renderer and its mesh. */
@EventBusSubscriber(modid = "primitivecraft", value = Dist.CLIENT)
public final class GroundClient {

  @SubscribeEvent
  static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
    for (GroundKind k : GroundKind.values()) {
      // Each renderer keeps its kind, so one renderer class serves every critter type.
      event.registerEntityRenderer(ModR12Ground.type(k), ctx -> new GroundCritterRenderer(ctx, k));
    }
  }

  @SubscribeEvent
  static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
    for (GroundKind k : GroundKind.values()) {
      // The key must match the one the renderer's constructor bakes, or that kind's layer would
      // have no definition.
      event.registerLayerDefinition(GroundCritterRenderer.layer(k), mesh(k));
    }
  }

  /**
   * The switch has no default, so a new GroundKind constant without a case here fails to compile
   * instead of being left without a mesh.
   */
  private static Supplier<LayerDefinition> mesh(GroundKind k) {
    return switch (k) {
      case COMMON_SHREW -> GroundMeshes::commonShrew;
      case HEDGEHOG -> GroundMeshes::hedgehog;
      case COMMON_TOAD -> GroundMeshes::commonToad;
      case VIVIPAROUS_LIZARD -> GroundMeshes::lizard;  // both lizards share one mesh
      case SAND_LIZARD -> GroundMeshes::lizard;
      case HORSFIELD_TORTOISE -> GroundMeshes::horsfieldTortoise;
      case DUNG_BEETLE -> GroundMeshes::dungBeetle;
      case ROMAN_SNAIL -> GroundMeshes::romanSnail;
      case ICE_CRAWLER -> GroundMeshes::iceCrawler;
      case MOUNTAIN_HARE -> GroundMeshes::mountainHare;
      case STEPPE_PIKA -> GroundMeshes::steppePika;
      case GROUND_SQUIRREL -> GroundMeshes::groundSquirrel;
      case STEPPE_VOLE -> GroundMeshes::steppeVole;
      case STOAT -> GroundMeshes::stoat;
    };
  }

  private GroundClient() {}
}
