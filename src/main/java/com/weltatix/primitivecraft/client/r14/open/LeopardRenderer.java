/*
 * Renders the leopard as a lynx entity, reusing the lynx model and render state with a leopard
 * mesh and texture. Two baked layers, adult and cub, are built from the same mesh at different
 * scales and registered under LAYER and CUB_LAYER, so the constructor can bake them. Each frame,
 * extractRenderState copies the lynx gait and every animation progress at the partial tick into
 * the shared state, and the model poses itself from that state.
 */
package com.weltatix.primitivecraft.client.r14.open;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.LeopardMesh;
import com.weltatix.primitivecraft.client.model.LynxModel;
import com.weltatix.primitivecraft.client.wild.LynxRenderer;
import com.weltatix.primitivecraft.entity.wild.Lynx;
import com.weltatix.primitivecraft.entity.wild.LynxGait;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshTransformer;
import net.minecraft.client.renderer.entity.AgeableMobRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.Identifier;

/** Leopard mesh on the lynx model, scaled up, with the lynx render state
 * (perch, tell, hiss, leap, climb, feed and the rest). */
public class LeopardRenderer extends AgeableMobRenderer<Lynx, LynxRenderer.State, LynxModel> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(PrimitiveCraft.id("leopard"), "main");
    public static final ModelLayerLocation CUB_LAYER = new ModelLayerLocation(PrimitiveCraft.id("leopard_cub"), "main");
    private static final Identifier TEXTURE = PrimitiveCraft.id("textures/entity/leopard/leopard.png");
    private static final Identifier CUB_TEXTURE = PrimitiveCraft.id("textures/entity/leopard/leopard_cub.png");

    public LeopardRenderer(EntityRendererProvider.Context ctx) {
        // The adult model comes first and the cub model second; 0.6 is the shadow radius.
        super(ctx, new LynxModel(ctx.bakeLayer(LAYER)), new LynxModel(ctx.bakeLayer(CUB_LAYER)), 0.6F);
    }

    public static LayerDefinition createBodyLayer() {
        // A uniform scale applied to every part of the mesh, so the 64×64 texture layout is
        // unchanged while the leopard draws 35% larger than the unscaled mesh.
        float s = 1.35F;
        return LayerDefinition.create(LeopardMesh.create(), 64, 64)
                .apply(MeshTransformer.scaling(s));
    }

    public static LayerDefinition createCubLayer() {
        // The cub takes the adult factor times the lynx young scale; a young scale of 0.5, for
        // example, would give 0.675.
        float s = 1.35F * LynxGait.SPEC.youngScale();
        return LayerDefinition.create(LeopardMesh.create(), 64, 64)
                .apply(MeshTransformer.scaling(s));
    }

    @Override
    public LynxRenderer.State createRenderState() {
        return new LynxRenderer.State();
    }

    @Override
    public Identifier getTextureLocation(LynxRenderer.State s) {
        // Chooses the texture from the same isBaby flag that selects the cub model, so mesh and
        // texture stay paired.
        return s.isBaby ? CUB_TEXTURE : TEXTURE;
    }

    @Override
    public void extractRenderState(Lynx entity, LynxRenderer.State state, float a) {
        // The base living-entity fields, including isBaby, are filled first, and the lynx-specific
        // values are layered on after.
        super.extractRenderState(entity, state, a);
        state.readGait(entity, a);
        state.climb = entity.getClimbAnim(a);
        state.climbPhase = entity.getClimbPhase(a);
        state.perch = entity.getPerchAnim(a);
        state.tell = entity.getTellAnim(a);
        state.leap = entity.getLeapAnim(a);
        state.pin = entity.getPinAnim(a);
        state.feed = entity.getFeedAnim(a);
        state.hiss = entity.getHissAnim(a);
        state.stalk = entity.getStalkAnim(a);
        state.bite = entity.getBiteAnim(a);
    }
}
