package com.weltatix.primitivecraft.client.r14.forest;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/** The orb-weaver: a body with abdomen and two fangs, four legs on each side, and a thread
 *  above it that is scaled to the length of the line the spider hangs on.
 *
 *  <p>Hanging in a web or on a line the body turns belly-up, the legs sway slowly, shiver with
 *  the body when it tells and throw when it rushes; on the ground the legs walk in alternating
 *  pairs, the amplitude following the walk speed. */
public class OrbWeaverModel extends EntityModel<OrbWeaverRenderer.State> {
    private final ModelPart body;
    private final ModelPart thread;
    private final ModelPart[] left = new ModelPart[4];
    private final ModelPart[] right = new ModelPart[4];

    // Alternating sweep: first pair forward, hind pair laid back.
    private static final float[] SPREAD = {-0.65F, -0.2F, 0.2F, 0.65F};

    public OrbWeaverModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.thread = root.getChild("thread");
        // The child names must match those created in createBodyLayer, or getChild fails.
        for (int i = 0; i < 4; i++) {
            left[i] = body.getChild("left_leg_" + i);
            right[i] = body.getChild("right_leg_" + i);
        }
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 16).addBox(-3.0F, -2.0F, -5.0F, 6.0F, 4.0F, 5.0F),
                PartPose.offset(0.0F, 20.0F, 0.0F));
        // The abdomen behind the body, tilted slightly.
        body.addOrReplaceChild("abdomen",
                CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -4.5F, 0.0F, 8.0F, 7.0F, 9.0F),
                PartPose.offsetAndRotation(0.0F, -0.5F, -0.5F, 0.15F, 0.0F, 0.0F));
        // Fangs at the front of the body.
        body.addOrReplaceChild("left_fang",
                CubeListBuilder.create().texOffs(36, 12).addBox(-0.5F, 0.0F, -2.0F, 1.0F, 1.0F, 2.0F),
                PartPose.offsetAndRotation(1.0F, 1.0F, -5.0F, 0.3F, 0.0F, 0.0F));
        body.addOrReplaceChild("right_fang",
                CubeListBuilder.create().texOffs(36, 12).addBox(-0.5F, 0.0F, -2.0F, 1.0F, 1.0F, 2.0F),
                PartPose.offsetAndRotation(-1.0F, 1.0F, -5.0F, 0.3F, 0.0F, 0.0F));
        for (int i = 0; i < 4; i++) {
            // Legs sit at z -4.5, -3.4, -2.3 and -1.2 along the body.
            float z = -4.5F + i * 1.1F;
            body.addOrReplaceChild("left_leg_" + i,
                    CubeListBuilder.create().texOffs(36, 0).addBox(0.0F, -0.5F, -0.5F, 10.0F, 1.0F, 1.0F),
                    PartPose.offsetAndRotation(2.5F, 0.5F, z, 0.0F, SPREAD[i], 0.55F));
            body.addOrReplaceChild("right_leg_" + i,
                    CubeListBuilder.create().texOffs(36, 0).mirror().addBox(-10.0F, -0.5F, -0.5F, 10.0F, 1.0F, 1.0F),
                    PartPose.offsetAndRotation(-2.5F, 0.5F, z, 0.0F, -SPREAD[i], -0.55F));
        }
        // The line above the body, scaled by the line length in setupAnim.
        root.addOrReplaceChild("thread",
                CubeListBuilder.create().texOffs(44, 14).addBox(-0.5F, -16.0F, -0.5F, 1.0F, 16.0F, 1.0F),
                PartPose.offset(0.0F, 11.0F, 0.0F));
        // Texture size 64x32; the texOffs values above must fit inside it.
        return LayerDefinition.create(mesh, 64, 32);
    }

    @Override
    public void setupAnim(OrbWeaverRenderer.State s) {
        // The base call resets the poses, so the adjustments below start from the rest pose each
        // frame instead of piling up.
        super.setupAnim(s);
        float t = s.ageInTicks;
        boolean hanging = s.inWeb || s.onLine;

        thread.visible = s.onLine && s.lineLength > 0.05F;
        // Scale is never allowed to reach zero, even while the thread is hidden.
        thread.yScale = Math.max(0.01F, s.lineLength);

        if (hanging) {
            // Belly-up under the web, the legs swaying slowly.
            body.xRot = Mth.HALF_PI;
            // Lifts the belly-up body toward the web.
            body.y = 13.0F;
            float twitch = s.tell ? Mth.sin(t * 3.1F) * 0.12F : 0.0F;
            body.zRot = twitch;
            for (int i = 0; i < 4; i++) {
                float sway = s.onLine ? -0.35F : 0.0F;   // legs drawn in while on the line
                left[i].zRot += sway;
                right[i].zRot -= sway;
                left[i].yRot += Mth.sin(t * 0.05F + i) * 0.03F;
                right[i].yRot -= Mth.sin(t * 0.05F + i) * 0.03F;
            }
            if (s.rushing) {
                // Rushing on the web: wide leg throws, each leg a quarter phase after the last.
                float burst = t * 1.6F;
                for (int i = 0; i < 4; i++) {
                    // Each leg is a quarter period later than the one before; both sides add the
                    // same value, so they throw together rather than mirrored.
                    float thrown = Mth.sin(burst + i * Mth.HALF_PI) * 0.35F;
                    left[i].yRot += thrown;
                    right[i].yRot += thrown;
                }
            }
        } else {
            // On the ground: alternating leg pairs, amplitude by walk speed.
            float walkTime = s.walkAnimationPos * 1.6F;
            float amp = Math.min(1.0F, s.walkAnimationSpeed * 1.5F);
            for (int i = 0; i < 4; i++) {
                // Legs 0 and 2 swing opposite to 1 and 3, giving the alternating pairs.
                float phase = (i % 2 == 0) ? 0.0F : Mth.PI;
                float swing = Mth.cos(walkTime + phase) * 0.4F * amp;
                // Lift uses the absolute sine so legs only ever rise, never sink below their rest
                // angle.
                float lift = Math.abs(Mth.sin(walkTime + phase)) * 0.3F * amp;
                left[i].yRot += swing;
                right[i].yRot += swing;
                left[i].zRot += lift;
                right[i].zRot -= lift;
            }
        }
    }
}
