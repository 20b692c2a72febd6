/*
 * Registers tribe renderers on the client event bus so they replace the vanilla drawing of
 * villager-line and illager-line entities. TribeConfig.villagers() and TribeConfig.illagers()
 * separately gate the two groups when the renderer event fires, and the vanilla renderer stays for
 * any gated-off group. Layer definitions are registered without any gate, so the layers these
 * renderers bake exist whichever groups are enabled.
 */
package com.weltatix.primitivecraft.client.tribe;

import com.weltatix.primitivecraft.tribe.TribeConfig;

import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Client registrations for the folk-tribes overhaul: the {@link TribesfolkRenderer} variants for the
 * villager and illager lines, and the beast renderers (mammoths, war-rhino, raven + bone spikes).
 */
@EventBusSubscriber(modid = "primitivecraft", value = Dist.CLIENT)
public final class TribeClient {

    @SubscribeEvent
    static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The villager switch also covers the Iron Golem and the Trader Llama, so mammoths appear
        // only alongside the tribesfolk villagers.
        if (TribeConfig.villagers()) {
            // The villager line, reskinned as tribesfolk.
            event.registerEntityRenderer(EntityType.VILLAGER, TribesfolkRenderer.Tribesperson::new);
            event.registerEntityRenderer(EntityType.ZOMBIE_VILLAGER, TribesfolkRenderer.Fevered::new);
            event.registerEntityRenderer(EntityType.WANDERING_TRADER, TribesfolkRenderer.Trader::new);
            // The Iron Golem and the trader llama become mammoths, gated with the villagers.
            event.registerEntityRenderer(EntityType.IRON_GOLEM, TribeBeastRenderers.GuardianMammoth::new);
            event.registerEntityRenderer(EntityType.TRADER_LLAMA, TribeBeastRenderers.PackMammoth::new);
        }
        // The illager switch covers the Witch and the Ravager, Vex and Evoker Fangs renderers as
        // well as the illagers.
        if (TribeConfig.illagers()) {
            // The illagers, reskinned as rival tribesfolk.
            event.registerEntityRenderer(EntityType.VINDICATOR, TribesfolkRenderer.Rival::axeWarrior);
            event.registerEntityRenderer(EntityType.PILLAGER, TribesfolkRenderer.Rival::dartThrower);
            event.registerEntityRenderer(EntityType.EVOKER, TribesfolkRenderer.Rival::shaman);
            event.registerEntityRenderer(EntityType.ILLUSIONER, TribesfolkRenderer.Rival::trickster);
            event.registerEntityRenderer(EntityType.WITCH, TribesfolkRenderer.HerbWoman::new);
            // The illagers' beasts.
            event.registerEntityRenderer(EntityType.RAVAGER, TribeBeastRenderers.WarRhino::new);
            event.registerEntityRenderer(EntityType.VEX, TribeBeastRenderers.Raven::new);
            event.registerEntityRenderer(EntityType.EVOKER_FANGS, TribeBeastRenderers.BoneSpikes::new);
        }
    }

    /**
     * Every definition is registered whatever the config, so bakeLayer finds
     * TribesfolkRenderer.LAYER, CHILD_LAYER, TribeGearModel.LAYER, RAVEN_LAYER and
     * BONE_SPIKES_LAYER for any gated group.
     */
    @SubscribeEvent
    static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(TribesfolkRenderer.LAYER, TribesfolkModel::createBodyLayer);
        event.registerLayerDefinition(TribesfolkRenderer.CHILD_LAYER, TribesfolkModel::createChildLayer);
        event.registerLayerDefinition(TribeGearModel.LAYER, TribeGearModel::createLayer);
        // RavenModel and BoneSpikesModel supply the definitions baked by the Raven and BoneSpikes
        // constructors.
        event.registerLayerDefinition(TribeBeastRenderers.RAVEN_LAYER, RavenModel::createBodyLayer);
        event.registerLayerDefinition(TribeBeastRenderers.BONE_SPIKES_LAYER, BoneSpikesModel::createBodyLayer);
    }

    private TribeClient() {}
}
