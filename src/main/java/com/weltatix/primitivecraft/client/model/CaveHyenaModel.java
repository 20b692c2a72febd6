package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.CaveHyenaRenderer;
import com.weltatix.primitivecraft.entity.herd.gait.CaveHyenaGait;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshTransformer;
import net.minecraft.util.Mth;

/**
 * The cave hyena's pose: the walking and loping body motion, the head-low
 * skulk, the giggle's jaw chatter, the carry pose, the attack snap, ear and
 * tail fidgets, head tracking, and the enlarged cub head. The leg stepping
 * lives in {@link HerdLegs}.
 */
public class CaveHyenaModel extends EntityModel<CaveHyenaRenderer.State> {
    /** How far the body drops at full skulk. */
    private static final float SKULK_DROP = 2f;

    private final ModelPart body;
    private final ModelPart neck;
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart leftEar;
    private final ModelPart rightEar;
    private final ModelPart tail;
    private final HerdLegs legs;

    public CaveHyenaModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.neck = this.body.getChild("neck");
        this.head = this.neck.getChild("head");
        this.jaw = this.head.getChild("jaw");
        this.leftEar = this.head.getChild("left_ear");
        this.rightEar = this.head.getChild("right_ear");
        this.tail = this.body.getChild("tail");
        // HerdLegs receives the body, so leg parts are found as body children, matching the mesh.
        this.legs = new HerdLegs(CaveHyenaGait.SPEC, this.body);
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(CaveHyenaMesh.create(), CaveHyenaMesh.TEXTURE_WIDTH, CaveHyenaMesh.TEXTURE_HEIGHT);
    }

    public static LayerDefinition createCubLayer() {
        // The cub layer is the adult mesh scaled by half; setupAnim enlarges the cub head on top
        // of that.
        return createBodyLayer().apply(MeshTransformer.scaling(0.5f));
    }

    /**
     * Applies the transforms down the chain root, body, neck, head, jaw so a
     * held item can be placed in the mouth.
     */
    public void translateToMouth(PoseStack poseStack) {
        // Order follows the part hierarchy; skipping or reordering a step would put the item away
        // from the mouth.
        this.root().translateAndRotate(poseStack);
        this.body.translateAndRotate(poseStack);
        this.neck.translateAndRotate(poseStack);
        this.head.translateAndRotate(poseStack);
        this.jaw.translateAndRotate(poseStack);
    }

    @Override
    public void setupAnim(CaveHyenaRenderer.State s) {
        super.setupAnim(s);
        float age = s.ageInTicks;
        float phase = s.phase;
        float twoPi = Mth.TWO_PI;
        float walk = s.amount * (1f - s.run);
        float gallop = s.amount * s.run;
        float skulk = s.skulk;
        float giggle = s.giggle;
        // Any held item counts as full carry; there is no partial blend.
        float carry = s.heldItem.isEmpty() ? 0f : 1f;

        // Walk bob at twice the stride rate, and a lope that rocks the body
        // once per stride; neck, head and tail follow the rhythm.
        this.body.y += 0.3f * walk * Mth.cos(2f * twoPi * phase) + gallop * (0.8f * Mth.sin(twoPi * phase) + 0.5f);
        this.body.xRot += 0.1f * gallop * Mth.cos(twoPi * phase);
        this.neck.xRot += 0.06f * walk * Mth.sin(2f * twoPi * phase + 0.7f) - 0.12f * gallop * Mth.cos(twoPi * phase);
        this.head.xRot -= 0.03f * walk * Mth.sin(2f * twoPi * phase + 0.7f) - 0.1f * gallop * Mth.cos(twoPi * phase);
        this.tail.yRot += 0.12f * walk * Mth.sin(twoPi * phase);
        this.tail.xRot -= 0.2f * gallop;

        // The skulk: body lowered, head down, ears back, tail tucked.
        this.body.y += SKULK_DROP * skulk;
        this.neck.xRot += 0.3f * skulk;
        this.head.xRot -= 0.15f * skulk;
        this.leftEar.xRot += 0.6f * skulk;
        this.rightEar.xRot += 0.6f * skulk;
        this.tail.xRot += 0.7f * skulk;

        // The giggle: a chattering jaw with the head tipped up.
        this.jaw.xRot += giggle * (0.25f + 0.2f * Mth.sin(age * 2.2f));
        this.head.xRot -= giggle * (0.15f + 0.08f * Mth.sin(age * 1.1f));
        this.neck.xRot -= 0.1f * giggle;

        // Carrying an item: neck raised, jaw held open.
        this.neck.xRot -= 0.25f * carry;
        this.head.xRot += 0.1f * carry;
        this.jaw.xRot += 0.18f * carry;

        // Attack swing: the jaw snaps open and closes again as the swing ends.
        float swing = s.attack > 0f ? 1f - s.attack : 0f;
        // The bite peaks at swing 0.5; the jaw term also scales by 1 - swing, so its peak comes
        // earlier, about 0.31 at swing 1/3.
        float bite = swing > 0f ? Mth.sin(Mth.PI * swing) : 0f;
        this.jaw.xRot += 0.9f * bite * (1f - swing);
        this.neck.xRot += 0.3f * bite;
        this.head.xRot -= 0.2f * bite;

        // Fidgets: rare sharp ear flicks and a slow tail sway.
        this.leftEar.yRot += 0.2f * (float) Math.pow(Math.max(0f, Mth.sin(age * 0.15f)), 16);
        this.rightEar.yRot -= 0.2f * (float) Math.pow(Math.max(0f, Mth.sin(age * 0.15f + 2f)), 16);
        this.tail.zRot += 0.15f * Mth.sin(age * 0.09f);

        // Head tracking, clamped, shared between neck and head.
        float yaw = Mth.clamp(s.yRot, -45f, 45f) * Mth.DEG_TO_RAD;
        this.neck.yRot += yaw * 0.5f;
        this.head.yRot += yaw * 0.4f;
        this.head.xRot += Mth.clamp(s.xRot, -30f, 30f) * Mth.DEG_TO_RAD * 0.5f;

        // Scale is only set for cubs; adults keep whatever scale the rest pose gives.
        if (s.isBaby) {
            // Cubs get an enlarged head.
            this.head.xScale = 1.35f;
            this.head.yScale = 1.35f;
            this.head.zScale = 1.35f;
        }

        // Legs are posed last, so leg changes are not overwritten by the body motion above.
        this.legs.pose(phase, s.amount, s.run);
    }
}
