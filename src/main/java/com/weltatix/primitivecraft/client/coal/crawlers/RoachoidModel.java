package com.weltatix.primitivecraft.client.coal.crawlers;

import com.weltatix.primitivecraft.client.model.InsectLegs;
import com.weltatix.primitivecraft.client.model.RoachoidMesh;
import com.weltatix.primitivecraft.entity.fauna.gait.RoachoidGait;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshTransformer;
import net.minecraft.util.Mth;

/** Roachoid model posing: flared wings, tell posture and antenna motion. */
public class RoachoidModel extends EntityModel<RoachoidRenderer.State> {

    /** Wing-case roll in radians when flared during the tell. */
    private static final float FLARE = 0.55F;
    /** Body rise under the tell, in model pixels. */
    private static final float REAR = 1.2F;

    private final ModelPart body;
    private final ModelPart pronotum;
    private final ModelPart head;
    private final ModelPart[] antenna = new ModelPart[2];
    private final ModelPart[] antennaTip = new ModelPart[2];
    private final ModelPart[] wing = new ModelPart[2];
    private final ModelPart[] cercus = new ModelPart[2];
    private final InsectLegs legs;

    public RoachoidModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.pronotum = this.body.getChild("pronotum");
        this.head = this.body.getChild("head");
        String[] sides = {"left", "right"};
        for (int i = 0; i < 2; i++) {
            this.antenna[i] = this.head.getChild(sides[i] + "_antenna");
            this.antennaTip[i] = this.antenna[i].getChild(sides[i] + "_antenna_tip");
            this.wing[i] = this.body.getChild(sides[i] + "_wing");
            this.cercus[i] = this.body.getChild(sides[i] + "_cercus");
        }
        this.legs = new InsectLegs(RoachoidGait.SPEC, root);
    }

    public static LayerDefinition createBodyLayer() {
        // The mesh is scaled down to 75%.
        return LayerDefinition.create(RoachoidMesh.create(), 64, 64)
                .apply(MeshTransformer.scaling(0.75F));
    }

    @Override
    public void setupAnim(RoachoidRenderer.State state) {
        super.setupAnim(state);
        float age = state.ageInTicks;
        float tell = state.tell;
        float eat = state.eat;
        // Walk bob fades out as run rises, so sprinting uses the leg gait without the body bob.
        float walk = state.amount * (1.0F - state.run);

        // Walking bob, plus the tell posture.
        body.y += 0.1F * walk * Mth.cos(12.566371F * state.phase);
        // Subtraction raises the body under the tell, since model y points down.
        body.y -= REAR * tell;
        body.xRot += -0.18F * tell;
        pronotum.xRot += -0.12F * tell;
        // The tell flares the wing-cases open.
        wing[0].zRot += FLARE * tell;
        wing[0].yRot += -0.3F * FLARE * tell;
        wing[1].zRot += -FLARE * tell;
        wing[1].yRot += 0.3F * FLARE * tell;

        // Head: feeding nods while eating, a slight idle drift and head-tracking.
        float bob = Math.max(0.0F, Mth.sin(age * 0.9F));
        head.xRot += 0.25F * eat * bob + 0.06F * Mth.sin(age * 0.13F);
        head.yRot += Mth.clamp(state.yRot, -40.0F, 40.0F) * Mth.DEG_TO_RAD * 0.4F;

        // Antennae: two out-of-phase harmonics make the searching sweep, the
        // tell spreads and raises them, and eating dips them with the nod.
        // Cercus tips wag a touch.
        for (int i = 0; i < 2; i++) {
            // The side sign mirrors the left and right antennae and offsets their phase.
            float side = i == 0 ? 1.0F : -1.0F;
            float sweep = Mth.sin(age * 0.21F + side * 1.1F) * 0.22F
                    + Mth.sin(age * 0.47F + side) * 0.08F;
            antenna[i].yRot += side * sweep + side * 0.25F * tell;
            antenna[i].xRot += 0.12F * Mth.sin(age * 0.15F + side)
                    - 0.35F * tell - 0.25F * eat * bob;
            antennaTip[i].xRot += 0.12F * Mth.sin(age * 0.29F + side * 2.0F);
            cercus[i].yRot += side * 0.1F * Mth.sin(age * 0.25F);
        }

        // No plant overrides are passed, so the legs always follow the free gait.
        legs.pose(state.phase, state.amount, state.run);
    }
}
