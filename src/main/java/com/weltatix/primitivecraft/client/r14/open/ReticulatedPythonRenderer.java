/*
 * Renders the reticulated python as a head followed by a chain of six body segments, each nested
 * in the one before it, so a rotation on one segment carries through to every segment after it.
 * extractRenderState copies the entity's mode byte and its interpolated sway into the state.
 * setupAnim then picks one of three poses from the mode: hanging for modes 1 and 2, coiled for
 * mode 3, and a travelling side-to-side wave otherwise.
 */
package com.weltatix.primitivecraft.client.r14.open;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.ReticulatedPythonMesh;
import com.weltatix.primitivecraft.world.r14.open.ReticulatedPython;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public class ReticulatedPythonRenderer extends MobRenderer<ReticulatedPython, ReticulatedPythonRenderer.State, ReticulatedPythonRenderer.Model> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(PrimitiveCraft.id("reticulated_python"), "main");
    private static final Identifier TEXTURE = PrimitiveCraft.id("textures/entity/reticulated_python/reticulated_python.png");

    public static class State extends LivingEntityRenderState {
        /**
         * The mode byte is read straight from the entity; only 1, 2 and 3 select special poses.
         */
        public byte mode;
        public float sway;
    }

    public static class Model extends EntityModel<State> {
        private final ModelPart head;
        /**
         * Index 0 is seg1, and every entry is the child of the previous one.
         */
        private final ModelPart[] segs = new ModelPart[6];

        public Model(ModelPart root) {
            super(root);
            head = root.getChild("head");
            ModelPart p = head;
            for (int i = 0; i < segs.length; i++) {
                // Each lookup starts from the previous part, so the mesh must nest seg1 under
                // head, seg2 under seg1 and so on; a missing child makes construction fail.
                p = p.getChild("seg" + (i + 1));
                segs[i] = p;
            }
        }

        public static LayerDefinition createLayer() {
            return LayerDefinition.create(ReticulatedPythonMesh.create(), 64, 32);
        }

        @Override
        public void setupAnim(State s) {
            // Resets every part to its baked pose, so values set by one branch on an earlier
            // frame, such as the coiled head.x, do not carry into another branch.
            super.setupAnim(s);
            float t = s.ageInTicks;
            if (s.mode == 2 || s.mode == 1) {
                // Hanging: head points straight down, segment 5 turns back up, segment 6 bends
                // slightly and the rest sway gently.
                head.xRot = (float) Math.PI / 2f;
                head.zRot = s.sway;
                for (int i = 0; i < segs.length; i++) {
                    segs[i].yRot = 0;
                    // Indices 0 to 3 sway by at most 0.04 radians, offset by their index so they
                    // move out of step.
                    segs[i].xRot = i == 4 ? -(float) Math.PI / 2f : i == 5 ? -0.30f : 0.04f * Mth.sin(t * 0.05f + i);
                }
            } else if (s.mode == 3) {
                // Coiled: every segment turns the same way and tilts up a little.
                head.xRot = -0.25f;
                head.x = 5f;
                head.yRot = 0.4f;
                for (int i = 0; i < segs.length; i++) {
                    segs[i].yRot = 1.0f;
                    segs[i].xRot = -0.12f;
                }
            } else {
                // Serpentine glide, growing with speed.
                float amp = 0.15f + 0.35f * Math.min(1, s.walkAnimationSpeed * 2f);
                float phase = s.walkAnimationPos * 0.9f + t * 0.05f;
                for (int i = 0; i < segs.length; i++) {
                    // Each segment lags the one ahead of it by 1.1 radians of phase, so the bend
                    // travels backward along the body.
                    segs[i].yRot = amp * Mth.sin(phase - i * 1.1f);
                    segs[i].xRot = 0;
                }
                // Adds to the head's reset yaw rather than replacing it, at half the segment
                // amplitude and 1.1 radians ahead of the first segment.
                head.yRot += amp * 0.5f * Mth.sin(phase + 1.1f);
            }
        }
    }

    public ReticulatedPythonRenderer(EntityRendererProvider.Context ctx) {
        // 0.5 is the shadow radius.
        super(ctx, new Model(ctx.bakeLayer(LAYER)), 0.5f);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(State s) {
        return TEXTURE;
    }

    @Override
    public void extractRenderState(ReticulatedPython entity, State state, float a) {
        super.extractRenderState(entity, state, a);
        state.mode = entity.getMode();
        state.sway = entity.getSway(a);
    }
}
