/*
 * Draws the sensitive plant entity with SensitivePlantModel at 1.3 times size, or 0.65 for babies,
 * using one fixed texture and a culling box widened past the entity's hitbox. The per-frame State
 * adds nothing to the inherited render state.
 */
package com.weltatix.primitivecraft.client.r12u.traps1;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.wild.RootedPlantRenderState;
import com.weltatix.primitivecraft.client.wild.RootedPlantRenderer;
import com.weltatix.primitivecraft.entity.r12u.traps1.SensitivePlant;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

public class SensitivePlantRenderer extends RootedPlantRenderer<SensitivePlant, SensitivePlantRenderer.State, SensitivePlantModel> {

    /**
     * Must be the same key Traps1Client registers with SensitivePlantModel::createBodyLayer,
     * because the constructor bakes it.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(PrimitiveCraft.id("sensitive_plant"), "main");
    private static final Identifier TEXTURE = PrimitiveCraft.id("textures/entity/r12u_traps1/sensitive_plant.png");

    public static final float SCALE = 1.3F;

    /** Empty state — the inherited fields carry everything. */
    public static class State extends RootedPlantRenderState {
    }

    public SensitivePlantRenderer(EntityRendererProvider.Context context) {
        super(context, new SensitivePlantModel(context.bakeLayer(LAYER)), 1.0F);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    protected void scale(State state, PoseStack poseStack) {
        // Babies render at half the adult scale, 0.65 against 1.3.
        float s = state.isBaby ? 0.65F : SCALE;
        poseStack.scale(s, s, s);
    }

    @Override
    protected AABB getBoundingBoxForCulling(SensitivePlant entity) {
        // Fronds and leaning stems reach past the hitbox, so the culling box grows 1 block on each
        // horizontal side and 0.4 vertically to keep them from vanishing while still on screen.
        return entity.getBoundingBox().inflate(1.0, 0.4, 1.0);
    }

    @Override
    public Identifier getTextureLocation(State state) {
        return TEXTURE;
    }
}
