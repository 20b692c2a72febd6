/*
 * Hooks the herd animals into the client on the mod event bus, through two handlers. One maps each
 * herd entity type to the constructor of its renderer. The other gives every model layer location
 * that those renderers bake a factory that builds its geometry. A renderer that bakes a layer
 * needs a matching definition registered here, so adding a model variant means adding a line to
 * both places.
 */
package com.weltatix.primitivecraft.client;

import com.weltatix.primitivecraft.client.model.AurochsModel;
import com.weltatix.primitivecraft.client.model.GiantElkModel;
import com.weltatix.primitivecraft.client.model.GlyptodonModel;
import com.weltatix.primitivecraft.client.model.IceAgeDogModel;
import com.weltatix.primitivecraft.client.model.MuskOxModel;
import com.weltatix.primitivecraft.client.model.SnowGrouseModel;
import com.weltatix.primitivecraft.client.model.WildBoarModel;
import com.weltatix.primitivecraft.registry.ModHerds;

import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Client wiring for the herd animals: entity renderers, including the thrown grouse egg,
 * and their model layer definitions.
 */
@EventBusSubscriber(modid = "primitivecraft", value = Dist.CLIENT)
public final class HerdsClient {

	/**
	 * Static holder only; the annotation finds the handlers, so no instance is made.
	 */
	private HerdsClient() {
	}

	@SubscribeEvent
	static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
		// Each .get() reads the registered entity type at the moment the event fires.
		event.registerEntityRenderer(ModHerds.AUROCHS.get(), AurochsRenderer::new);
		event.registerEntityRenderer(ModHerds.MUSK_OX.get(), MuskOxRenderer::new);
		event.registerEntityRenderer(ModHerds.WILD_BOAR.get(), WildBoarRenderer::new);
		event.registerEntityRenderer(ModHerds.SNOW_GROUSE.get(), SnowGrouseRenderer::new);
		event.registerEntityRenderer(ModHerds.GIANT_ELK.get(), GiantElkRenderer::new);
		event.registerEntityRenderer(ModHerds.DIRE_WOLF.get(), DireWolfRenderer::new);
		// Ice age dogs and camp dogs share one renderer.
		event.registerEntityRenderer(ModHerds.ICE_AGE_DOG.get(), IceAgeDogRenderer::new);
		event.registerEntityRenderer(ModHerds.CAMP_DOG.get(), IceAgeDogRenderer::new);
		event.registerEntityRenderer(ModHerds.GLYPTODON.get(), GlyptodonRenderer::new);
		// The egg uses the vanilla item renderer, which draws its item form, so it needs no model
		// layer below.
		event.registerEntityRenderer(ModHerds.THROWN_GROUSE_EGG.get(), ThrownItemRenderer::new);
	}

	@SubscribeEvent
	static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
		// Every adult layer is paired with a young-form layer of its own, so each body has two
		// separately built models.
		event.registerLayerDefinition(AurochsRenderer.LAYER, AurochsModel::createBodyLayer);
		event.registerLayerDefinition(AurochsRenderer.CALF_LAYER, AurochsModel::createCalfLayer);
		event.registerLayerDefinition(MuskOxRenderer.LAYER, MuskOxModel::createBodyLayer);
		event.registerLayerDefinition(MuskOxRenderer.CALF_LAYER, MuskOxModel::createCalfLayer);
		// The musk ox has an extra coat layer for both adult and calf, on top of the body layers.
		event.registerLayerDefinition(MuskOxRenderer.COAT_LAYER, MuskOxModel::createCoatLayer);
		event.registerLayerDefinition(MuskOxRenderer.CALF_COAT_LAYER, MuskOxModel::createCalfCoatLayer);
		event.registerLayerDefinition(WildBoarRenderer.LAYER, WildBoarModel::createBodyLayer);
		event.registerLayerDefinition(WildBoarRenderer.PIGLET_LAYER, WildBoarModel::createPigletLayer);
		event.registerLayerDefinition(SnowGrouseRenderer.LAYER, SnowGrouseModel::createBodyLayer);
		event.registerLayerDefinition(SnowGrouseRenderer.CHICK_LAYER, SnowGrouseModel::createChickLayer);
		event.registerLayerDefinition(GiantElkRenderer.LAYER, GiantElkModel::createBodyLayer);
		event.registerLayerDefinition(GiantElkRenderer.CALF_LAYER, GiantElkModel::createCalfLayer);
		event.registerLayerDefinition(IceAgeDogRenderer.LAYER, IceAgeDogModel::createBodyLayer);
		event.registerLayerDefinition(IceAgeDogRenderer.PUP_LAYER, IceAgeDogModel::createPupLayer);
		// The dog has extra collar layers for adult and pup, plus an armor layer with no pup
		// version.
		event.registerLayerDefinition(IceAgeDogRenderer.COLLAR_LAYER, IceAgeDogModel::createCollarLayer);
		event.registerLayerDefinition(IceAgeDogRenderer.PUP_COLLAR_LAYER, IceAgeDogModel::createPupCollarLayer);
		event.registerLayerDefinition(IceAgeDogRenderer.ARMOR_LAYER, IceAgeDogModel::createArmorLayer);
		event.registerLayerDefinition(GlyptodonRenderer.LAYER, GlyptodonModel::createBodyLayer);
		event.registerLayerDefinition(GlyptodonRenderer.YOUNG_LAYER, GlyptodonModel::createYoungLayer);
	}
}
