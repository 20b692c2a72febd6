package com.weltatix.primitivecraft.client.tribe;

import com.weltatix.primitivecraft.client.model.RavenMesh;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.state.VexRenderState;
import net.minecraft.util.Mth;

/**
 * The Vex, reforged as a raven. Animated from the {@link VexRenderState}: a cruising flap, or a
 * diving glide while {@code isCharging}.
 */
public class RavenModel extends EntityModel<VexRenderState> {

    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart tail;
    private final ModelPart leftWing;
    private final ModelPart rightWing;

    public RavenModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.head = body.getChild("head");
        this.tail = body.getChild("tail");
        this.leftWing = body.getChild("left_wing");
        this.rightWing = body.getChild("right_wing");
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(RavenMesh.create(), 64, 32);
    }

    @Override
    public void setupAnim(VexRenderState s) {
        super.setupAnim(s);

        float age = s.ageInTicks;
        // The flap uses a period of about 5.7 ticks, and both branches share it.
        float wingBeat = Mth.sin(age * 1.1f); // the fast flap

        // The wing, body and head rotations are set absolutely and are not added, so each branch
        // has to set every value it uses.
        head.yRot = Mth.clamp(s.yRot, -40f, 40f) * ((float) Math.PI / 180f);
        head.xRot = s.xRot * ((float) Math.PI / 180f) * 0.6f;

        if (s.isCharging) {
            // Diving at a target: drop the body into an attack angle and sweep the wings to a glide.
            body.xRot = 0.45f;
            leftWing.zRot = -0.15f - 0.25f * wingBeat;
            rightWing.zRot = 0.15f + 0.25f * wingBeat;
            // The wings sweep back only while charging. The cruising branch leaves yRot at its
            // reset value.
            leftWing.yRot = 0.7f;
            rightWing.yRot = -0.7f;
        } else {
            // Cruising flap: both wings beat symmetrically, bird level.
            body.xRot = 0.1f * Mth.sin(age * 0.2f);
            leftWing.zRot = -0.9f * wingBeat;
            rightWing.zRot = 0.9f * wingBeat;
        }

        // Gentle bob and tail balance.
        body.y += Mth.sin(age * 0.2f) * 0.8f;
        tail.xRot += 0.15f * Mth.sin(age * 0.3f);
    }
}
