/*
 * Registers the client renderers and model layers of the water mobs through two mod-bus event
 * handlers. Both walk WaterSpecies.values(): one registers FishModel.create under a layer location
 * built from the species id, the other maps each species to its entity type and gives it a
 * FishRenderer that bakes the layer at that same location. The jellyfish gets its own layer,
 * JELLY, built by JellyModel, and its own renderer. Layer registration and renderer baking must
 * use the same location for each model.
 */
package com.weltatix.primitivecraft.client.r15.water;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.r15.water.LionsMane;
import com.weltatix.primitivecraft.entity.r15.water.WaterSpecies;
import com.weltatix.primitivecraft.world.r15.water.ModR15Water;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Client registration of the water mobs' renderers and model layers. Every
 * {@link WaterSpecies} shares {@link FishRenderer}; the lion's mane jellyfish
 * has its own renderer.
 */
@EventBusSubscriber(modid = "primitivecraft", value = Dist.CLIENT)
public final class WaterClient {

    private WaterClient() {}

    static final ModelLayerLocation JELLY =
            new ModelLayerLocation(PrimitiveCraft.id("lions_mane_jellyfish"), "main");

    /**
     * The species id with layer name "main" gives the location under which registerLayers stores
     * the model and FishRenderer bakes it.
     */
    static ModelLayerLocation layer(WaterSpecies species) {
        return new ModelLayerLocation(PrimitiveCraft.id(species.id), "main");
    }

    @SubscribeEvent
    static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        for (WaterSpecies species : WaterSpecies.values()) {
            // The cast is unchecked, so it relies on every type typeOf returns producing a Mob.
            EntityType<? extends Mob> type = (EntityType<? extends Mob>) typeOf(species);
            // The lambda captures the loop's species, so each entity type's renderer builds the
            // model and texture of its own species.
            event.registerEntityRenderer(type, context -> new FishRenderer<>(context, species));
        }
        event.registerEntityRenderer(ModR15Water.LIONS_MANE.get(), JellyRenderer::new);
    }

    private static EntityType<?> typeOf(WaterSpecies species) {
        // The switch expression has no default, so a new WaterSpecies constant will not compile
        // until it is mapped to its entity type here.
        return switch (species) {
            case COMMON_MINNOW -> ModR15Water.COMMON_MINNOW.get();
            case ATLANTIC_HERRING -> ModR15Water.ATLANTIC_HERRING.get();
            case NORTHERN_PIKE -> ModR15Water.NORTHERN_PIKE.get();
            case WELS_CATFISH -> ModR15Water.WELS_CATFISH.get();
            case BELUGA_STURGEON -> ModR15Water.BELUGA_STURGEON.get();
            case ARCTIC_CHAR -> ModR15Water.ARCTIC_CHAR.get();
            case TAIMEN -> ModR15Water.TAIMEN.get();
            case GREENLAND_SHARK -> ModR15Water.GREENLAND_SHARK.get();
            case ORCA -> ModR15Water.ORCA.get();
            case BOWHEAD_WHALE -> ModR15Water.BOWHEAD_WHALE.get();
            case STELLER_SEA_COW -> ModR15Water.STELLER_SEA_COW.get();
            case RINGED_SEAL -> ModR15Water.RINGED_SEAL.get();
            case WALRUS -> ModR15Water.WALRUS.get();
        };
    }

    @SubscribeEvent
    static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        for (WaterSpecies species : WaterSpecies.values()) {
            event.registerLayerDefinition(layer(species), () -> FishModel.create(species));
        }
        event.registerLayerDefinition(JELLY, JellyModel::create);
    }

    /**
     * Renders any {@link WaterSpecies}. Fishes wiggle and flop onto their side
     * out of water; seals pitch with their swim angle while in water.
     */
    public static class FishRenderer<T extends Mob> extends MobRenderer<T, LivingEntityRenderState, FishModel> {

        private final Identifier texture;
        private final WaterSpecies species;

        public FishRenderer(EntityRendererProvider.Context context, WaterSpecies species) {
            // The shadow radius is half the species width.
            super(context, new FishModel(context.bakeLayer(layer(species)), species),
                    species.width * 0.5F);
            this.species = species;
            // The texture path repeats the species id as both folder and file name under
            // textures/entity.
            this.texture = PrimitiveCraft.id("textures/entity/" + species.id + "/" + species.id + ".png");
        }

        @Override
        public LivingEntityRenderState createRenderState() {
            return new LivingEntityRenderState();
        }

        @Override
        public Identifier getTextureLocation(LivingEntityRenderState state) {
            return texture;
        }

        @Override
        protected void scale(LivingEntityRenderState state, PoseStack poseStack) {
            // Uniform scale on all three axes, so proportions from FishModel are kept.
            poseStack.scale(species.scale, species.scale, species.scale);
        }

        @Override
        protected void setupRotations(LivingEntityRenderState state, PoseStack poseStack, float bodyRot, float entityScale) {
            super.setupRotations(state, poseStack, bodyRot, entityScale);
            if (species.plan == WaterSpecies.Plan.FISH) {
                // Every fish wobbles up to 3 degrees of yaw, in or out of water, on top of the
                // model's own sway.
                poseStack.mulPose(Axis.YP.rotationDegrees(3F * Mth.sin(0.5F * state.ageInTicks)));
                // A landed fish flops onto its flank.
                if (!state.isInWater) {
                    // This shift comes before the 90-degree roll, so the fish lies on its flank
                    // slightly offset instead of turning about its base.
                    poseStack.translate(0.1F, 0.1F, -0.1F);
                    poseStack.mulPose(Axis.ZP.rotationDegrees(90F));
                }
            } else if (state.isInWater && species.plan == WaterSpecies.Plan.SEAL) {
                // Seals in water pitch with their swim angle around their middle.
                poseStack.translate(0F, state.boundingBoxHeight * 0.5F, 0F);
                // The surrounding translations move the pivot to half the bounding-box height, and
                // the pitch is negated before it is applied.
                poseStack.mulPose(Axis.XP.rotationDegrees(-state.xRot));
                poseStack.translate(0F, -state.boundingBoxHeight * 0.5F, 0F);
            }
        }
    }

    public static class JellyRenderer extends MobRenderer<LionsMane, LivingEntityRenderState, JellyModel> {

        /**
         * One fixed texture, since the jellyfish has a single look.
         */
        private static final Identifier TEXTURE =
                PrimitiveCraft.id("textures/entity/lions_mane_jellyfish/lions_mane_jellyfish.png");

        public JellyRenderer(EntityRendererProvider.Context context) {
            // A shadow radius of zero means no shadow.
            super(context, new JellyModel(context.bakeLayer(JELLY)), 0F);
        }

        @Override
        public LivingEntityRenderState createRenderState() {
            return new LivingEntityRenderState();
        }

        @Override
        public Identifier getTextureLocation(LivingEntityRenderState state) {
            return TEXTURE;
        }

        @Override
        protected void scale(LivingEntityRenderState state, PoseStack poseStack) {
            // The jellyfish is stretched 1.4 times in x and z while its height stays unchanged.
            poseStack.scale(1.4F, 1.0F, 1.4F);
        }
    }
}
