/*
 * Renders one BugKind with a BugCritterModel baked from that kind's layer, and one texture per
 * variant. Each frame extractRenderState copies the entity's variant, act byte and horizontal
 * speed into State. BugCritterModel.setupAnim reads those fields to pose jaws, legs and segments,
 * and getTextureLocation clamps the variant to the textures built in the constructor.
 */
package com.weltatix.primitivecraft.client.r13.bugs;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.r13.bugs.BugCritter;
import com.weltatix.primitivecraft.entity.r13.bugs.BugKind;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

/** One renderer for every critter kind, one mesh each. Texture per variant, clamped to the
 * textures there are. */
public class BugCritterRenderer extends MobRenderer<BugCritter, BugCritterRenderer.State, BugCritterModel> {

    /**
     * Built once in the constructor and indexed by variant number.
     */
    private final Identifier[] textures;

    public static class State extends LivingEntityRenderState {
        public int variant;
        public byte act;
        public float speed;
    }

    public static ModelLayerLocation layer(BugKind kind) {
        // The same location is registered with the mesh in BugsClient and baked here.
        return new ModelLayerLocation(PrimitiveCraft.id(kind.id), "main");
    }

    public BugCritterRenderer(EntityRendererProvider.Context context, BugKind kind) {
        // The shadow radius is half the kind's width, capped at 0.3. A width of 0.4 gives 0.2, and
        // a width of 1.0 gives 0.3.
        super(context, new BugCritterModel(context.bakeLayer(layer(kind)), kind), Math.min(0.3f, kind.width * 0.5f));
        String[] variants = kind.variants();
        this.textures = new Identifier[variants.length];
        for (int i = 0; i < variants.length; i++) {
            // An empty variant name maps to the plain kind id. A variant "a" maps to "<id>_a.png".
            String name = variants[i].isEmpty() ? kind.id : kind.id + "_" + variants[i];
            textures[i] = PrimitiveCraft.id("textures/entity/r13_bugs/" + name + ".png");
        }
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(State state) {
        // Clamps out-of-range variants. With two textures, variant 5 uses index 1 and variant −1
        // uses index 0.
        return textures[Math.max(0, Math.min(textures.length - 1, state.variant))];
    }

    @Override
    public void extractRenderState(BugCritter entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.variant = entity.getVariant();
        state.act = entity.getAct();
        // Speed per tick in the horizontal plane, which drives the strider's leg stroke.
        state.speed = (float) entity.getDeltaMovement().horizontalDistance();
    }
}
