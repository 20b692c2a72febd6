/*
 * Draws the tumble thistle by copying per-frame values from the entity into a State, then reading
 * them back to choose a texture, scale the pose and size the shadow. createRenderState supplies
 * the State subclass and extractRenderState fills it. scale, getShadowRadius and
 * getTextureLocation then work only from that State, never from the entity. Size drives three
 * things at once: the overall growth factor, how strongly squish distorts the plant, and the
 * shadow radius.
 */
package com.weltatix.primitivecraft.client.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.TumbleThistleModel;
import com.weltatix.primitivecraft.entity.plant.TumbleThistle;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.Identifier;

import org.joml.Quaternionf;

/** Tumble thistle: scaled by size, squished while it moves, and dry-textured while rolling. */
public class TumbleThistleRenderer
        extends RootedPlantRenderer<TumbleThistle, TumbleThistleRenderer.State, TumbleThistleModel> {
    /**
     * The same key is passed to registerLayerDefinition in TumbleThistleClient, which pairs it
     * with TumbleThistleModel::createBodyLayer.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("tumble_thistle"), "main");
    private static final Identifier DRY = texture("tumble_thistle");
    private static final Identifier BUSH = texture("tumble_thistle_bush");
    private static final Identifier YOUNG = texture("tumble_thistle_young");

    private static Identifier texture(final String name) {
        return PrimitiveCraft.id("textures/entity/tumble_thistle/" + name + ".png");
    }

    public static class State extends RootedPlantRenderState {
        /**
         * The default of 2 gives a growth factor of 1 and the bush texture; extractRenderState
         * overwrites it before any read.
         */
        public int size = 2;
        public boolean rolling;
        public float windYaw;
        public float windStrength;
        /**
         * Final and reused: getSpin receives this instance as its target each frame instead of
         * returning a new quaternion.
         */
        public final Quaternionf spin = new Quaternionf();
        public float squish;
    }

    public TumbleThistleRenderer(final EntityRendererProvider.Context context) {
        super(context, new TumbleThistleModel(context.bakeLayer(LAYER)), 0.5F);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(final TumbleThistle plant, final State state, final float partialTicks) {
        super.extractRenderState(plant, state, partialTicks);
        state.size = plant.getSize();
        state.rolling = plant.isRolling();
        state.windYaw = plant.getWindYaw();
        state.windStrength = plant.getWindStrength();
        plant.getSpin(partialTicks, state.spin);
        state.squish = plant.getSquish(partialTicks);
    }

    @Override
    protected void setupRotations(
            final State state, final PoseStack poseStack, final float bodyRot, final float entityScale) {
        // super is not called, so this fixed half-turn about Y is the only rotation applied here.
        poseStack.mulPose(Axis.YP.rotationDegrees(180F));
    }

    @Override
    protected void scale(final State state, final PoseStack poseStack) {
        // grow is size / 2, so size 2 draws at model scale and size 4 at double.
        float grow = state.size / 2F;
        // Squish narrows and stretches the plant; smaller plants are affected more strongly.
        float ss = state.squish / (state.size * 0.5F + 1F);
        // Width and height trade inversely: x and z are multiplied by w while y is divided by it.
        // For example, size 2 with squish 1 gives ss = 0.5 and w ≈ 0.667, so the plant is drawn at
        // 0.667 wide and 1.5 tall. With squish 0, w is 1 and only grow applies.
        float w = 1F / (ss + 1F);
        poseStack.scale(w * grow, grow / w, w * grow);
    }

    @Override
    protected float getShadowRadius(final State state) {
        // Scales linearly with size: size 2 gives 0.5, matching the 0.5 passed to the constructor,
        // and size 4 gives 1.0.
        return 0.25F * state.size;
    }

    @Override
    public Identifier getTextureLocation(final State state) {
        // Rolling takes precedence over size, so a rolling plant of any size shows the dry
        // texture.
        if (state.rolling) {
            return DRY;
        }
        // Sizes below 2 show the young texture, and 2 or more show the bush texture.
        return state.size < 2 ? YOUNG : BUSH;
    }
}
