/*
 * Draws the dog from a DogRenderState that extractRenderState fills each frame. The coat and baby
 * flag pick the model and texture, the body is darkened while the dog is wet, and two extra layers
 * add a collar and armor. extractRenderState must run before getTextureLocation, getModelTint and
 * the layers' submit, because those read only the state. The static block builds the
 * coat-to-texture table once, when the class loads, and the constructor bakes adult and pup models
 * from the layer locations declared here.
 */
package com.weltatix.primitivecraft.client;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.IceAgeDogModel;
import com.weltatix.primitivecraft.entity.herd.HerdAnimal;
import com.weltatix.primitivecraft.entity.herd.IceAgeDog;
import com.weltatix.primitivecraft.registry.ModHerds;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.AgeableMobRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.world.entity.animal.wolf.Wolf;

/** The dog renderer — one texture pair per coat, baby-aware, with collar and
 * scute-armor layers. */
public class IceAgeDogRenderer
        extends AgeableMobRenderer<IceAgeDog, DogRenderState, IceAgeDogModel> {

    /**
     * Adult and pup bodies use separate model layers. The collar and armor locations reuse the
     * same ids under other layer names, and armor has only an adult form.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            PrimitiveCraft.id("ice_age_dog"), "main");
    public static final ModelLayerLocation PUP_LAYER = new ModelLayerLocation(
            PrimitiveCraft.id("ice_age_dog_pup"), "main");
    public static final ModelLayerLocation COLLAR_LAYER = new ModelLayerLocation(
            PrimitiveCraft.id("ice_age_dog"), "collar");
    public static final ModelLayerLocation PUP_COLLAR_LAYER = new ModelLayerLocation(
            PrimitiveCraft.id("ice_age_dog_pup"), "collar");
    public static final ModelLayerLocation ARMOR_LAYER = new ModelLayerLocation(
            PrimitiveCraft.id("ice_age_dog"), "armor");

    private static final Identifier TEXTURE = PrimitiveCraft.id("textures/entity/ice_age_dog/ice_age_dog.png");
    private static final Identifier PUP_TEXTURE = PrimitiveCraft.id("textures/entity/ice_age_dog/ice_age_dog_pup.png");
    /** [adult, pup] per coat. */
    private static final Map<IceAgeDog.Coat, Identifier[]> COAT_TEXTURES = new EnumMap<>(IceAgeDog.Coat.class);
    private static final Identifier COLLAR_TEXTURE;
    private static final Identifier ARMOR_TEXTURE;

    static {
        // Every Coat constant gets an entry, so the lookup in getTextureLocation finds a pair for
        // any non-null coat. TAWNY reuses the base textures, and each other coat builds its paths
        // from its lowercased name plus a pup suffix. Locale.ROOT keeps that lowercasing
        // independent of the user's locale.
        for (IceAgeDog.Coat coat : IceAgeDog.Coat.values()) {
            String name = coat.name().toLowerCase(Locale.ROOT);
            COAT_TEXTURES.put(coat, coat == IceAgeDog.Coat.TAWNY
                    ? new Identifier[]{TEXTURE, PUP_TEXTURE}
                    : new Identifier[]{
                            PrimitiveCraft.id("textures/entity/ice_age_dog/ice_age_dog_" + name + ".png"),
                            PrimitiveCraft.id("textures/entity/ice_age_dog/ice_age_dog_" + name + "_pup.png")});
        }
        COLLAR_TEXTURE = PrimitiveCraft.id("textures/entity/ice_age_dog/ice_age_dog_collar.png");
        ARMOR_TEXTURE = PrimitiveCraft.id("textures/entity/ice_age_dog/scute_dog_armor.png");
    }

    public IceAgeDogRenderer(EntityRendererProvider.Context context) {
        super(context,
                new IceAgeDogModel(context.bakeLayer(LAYER)),
                new IceAgeDogModel(context.bakeLayer(PUP_LAYER)),
                0.5F);
        this.addLayer(new CollarLayer(this, context.getModelSet()));
        this.addLayer(new ArmorLayer(this, context.getModelSet()));
    }

    @Override
    public DogRenderState createRenderState() {
        return new DogRenderState();
    }

    @Override
    public Identifier getTextureLocation(DogRenderState state) {
        // Index 1 picks the pup texture and 0 the adult one, matching the [adult, pup] order of
        // each array. state.coat must already be set by extractRenderState.
        return COAT_TEXTURES.get(state.coat)[state.isBaby ? 1 : 0];
    }

    @Override
    protected int getModelTint(DogRenderState state) {
        // Alpha stays at 1 and all three colour channels equal wetShade. A value of 1.0 leaves the
        // texture unchanged, while 0.75 darkens every channel to three quarters.
        return ARGB.colorFromFloat(1.0F, state.wetShade, state.wetShade, state.wetShade);
    }

    @Override
    public void extractRenderState(IceAgeDog entity, DogRenderState state, float partialTicks) {
        // The superclass fills shared fields such as isBaby first, and the texture lookup and both
        // layers read them.
        super.extractRenderState(entity, state, partialTicks);
        extractDog(entity, state, partialTicks);
        // Untamed dogs store 0, which CollarLayer treats as no collar.
        state.collarColor = entity.isTame() ? entity.getCollarColor().getTextureDiffuseColor() : 0;
        // Only the scute dog armor item counts. Any other body armor leaves the flag false and the
        // armor layer draws nothing.
        state.armored = entity.getBodyArmorItem().is(ModHerds.SCUTE_DOG_ARMOR.get());
        state.coat = entity.getCoat();
    }

    /** Shared wolf-family extraction — gait, head roll, tail, shake, wet shade,
     * and sit/anger poses. */
    static <T extends Wolf & HerdAnimal> void extractDog(
            T entity, DogRenderState state, float partialTicks) {
        // The Wolf & HerdAnimal bound lets any wolf-family herd animal share this extraction, with
        // readGait taking the entity itself. Getters that take partialTicks return values blended
        // between ticks.
        state.readGait(entity, partialTicks);
        state.sitting = entity.isInSittingPose();
        state.angry = entity.isAngry();
        state.tailAngle = entity.getTailAngle();
        state.headRoll = entity.getHeadRollAngle(partialTicks);
        state.shakeAnim = entity.getShakeAnim(partialTicks);
        state.wetShade = entity.getWetShade(partialTicks);
    }

    /** Dye-tinted collar, drawn only for tamed dogs. */
    static class CollarLayer extends RenderLayer<DogRenderState, IceAgeDogModel> {
        /**
         * Collar models are baked separately for adult and pup so each fits its own body.
         */
        private final IceAgeDogModel adult;
        private final IceAgeDogModel pup;

        CollarLayer(RenderLayerParent<DogRenderState, IceAgeDogModel> parent, EntityModelSet models) {
            super(parent);
            this.adult = new IceAgeDogModel(models.bakeLayer(COLLAR_LAYER));
            this.pup = new IceAgeDogModel(models.bakeLayer(PUP_COLLAR_LAYER));
        }

        @Override
        public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light,
                DogRenderState state, float yRot, float xRot) {
            // A collarColor of 0 marks an untamed dog, so nothing is submitted.
            if (state.collarColor != 0) {
                // The helper draws the layer model with the parent's render state and tints the
                // collar texture by the stored dye colour.
                coloredCutoutModelCopyLayerRender(state.isBaby ? pup : adult, COLLAR_TEXTURE,
                        poseStack, collector, light, state, state.collarColor, 1);
            }
        }
    }

    /** The scute-armor plate, drawn only on armored adults. */
    static class ArmorLayer extends RenderLayer<DogRenderState, IceAgeDogModel> {
        private final IceAgeDogModel model;

        ArmorLayer(RenderLayerParent<DogRenderState, IceAgeDogModel> parent, EntityModelSet models) {
            super(parent);
            this.model = new IceAgeDogModel(models.bakeLayer(ARMOR_LAYER));
        }

        @Override
        public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light,
                DogRenderState state, float yRot, float xRot) {
            // Only one adult-sized armor model exists, so babies are skipped even when armored.
            // The colour -1 is opaque white, which leaves the armor texture untinted.
            if (state.armored && !state.isBaby) {
                coloredCutoutModelCopyLayerRender(model, ARMOR_TEXTURE, poseStack, collector,
                        light, state, -1, 2);
            }
        }
    }
}
