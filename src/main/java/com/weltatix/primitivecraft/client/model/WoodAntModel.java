package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.wild.WoodAntRenderer;
import com.weltatix.primitivecraft.entity.wild.WoodAntGait;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshTransformer;
import net.minecraft.util.Mth;

/**
 * Worker-ant posing over {@link WoodAntMesh}. The layer {@code apply}s a 0.5 scaling to the
 * mesh.
 */
public class WoodAntModel extends EntityModel<WoodAntRenderer.State> {
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart petiole;
    private final ModelPart gaster;
    private final ModelPart[] mandible = new ModelPart[2];
    private final ModelPart[] antenna = new ModelPart[2];
    private final ModelPart[] antennaTip = new ModelPart[2];
    private final InsectLegs legs;

    public WoodAntModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.head = body.getChild("head");
        this.petiole = body.getChild("petiole");
        this.gaster = body.getChild("gaster");
        String[] sides = {"left", "right"};
        for (int i = 0; i < 2; i++) {
            mandible[i] = head.getChild(sides[i] + "_mandible");
            antenna[i] = head.getChild(sides[i] + "_antenna");
            antennaTip[i] = antenna[i].getChild(sides[i] + "_antenna_tip");
        }
        this.legs = new InsectLegs(WoodAntGait.SPEC, root);
    }

    public static LayerDefinition createBodyLayer() {
        // Scaling 0.5 also halves pivot offsets, so the offsets in setupAnim act at mesh scale
        // before halving.
        return LayerDefinition.create(WoodAntMesh.create(), 64, 64).apply(MeshTransformer.scaling(0.5F));
    }

    public ModelPart body() { return body; }

    public ModelPart head() { return head; }

    @Override
    public void setupAnim(WoodAntRenderer.State state) {
        super.setupAnim(state);
        float t = state.ageInTicks;
        float aggro = state.aggro;
        float bite = state.bite;
        float spray = state.spray;
        float carry = state.carrying ? 1.0F : 0.0F;
        float walk = state.amount;

        // Yaw is clamped to 40 degrees, while pitch is used unclamped and halved.
        float cap = Mth.clamp(state.yRot, -40.0F, 40.0F) * Mth.DEG_TO_RAD;
        float capX = state.xRot * Mth.DEG_TO_RAD;

        // Body: a small bob twice per stride; alarm and spraying lower it.
        body.y += 0.15F * walk * Mth.cos(2.0F * Mth.TWO_PI * state.phase) - 0.8F * aggro - 2.2F * spray;
        body.xRot += -0.10F * spray - 0.05F * aggro;
        // Bite is a short forward lunge.
        body.z += -1.2F * bite;

        // Head: alarm raises it, the bite drives it down, carrying dips it,
        // spraying tilts it; look tracks the target.
        head.xRot += -0.25F * aggro + 0.3F * bite - 0.15F * carry + 0.12F * spray + capX * 0.5F;
        head.yRot += cap * 0.6F;
        // Idle: slow head nod.
        head.xRot += 0.05F * Mth.sin(t * 0.13F) * (1.0F - aggro);

        // Mandibles: idle they chew; alarm opens them wide unless biting; carrying closes
        // them. Symmetric clap.
        float chew = Mth.sin(t * 0.21F);
        float idleGape = 0.12F * chew * chew;
        // Biting cancels the alarm gape, so jaws close as the bite weight nears 1; carrying can
        // push the gape below zero.
        float gape = idleGape + 0.55F * aggro * (1.0F - bite) - 0.15F * carry;
        // Mandibles get opposite yaw so they open and close as a mirrored pair.
        mandible[0].yRot += -gape;
        mandible[1].yRot += gape;

        // Gaster: walk rock, alarm tucks it in, spraying curls it under.
        float bend = 0.04F * walk * Mth.sin(2.0F * Mth.TWO_PI * state.phase);
        gaster.xRot += bend - 0.3F * aggro - 0.6F * spray;
        gaster.yRot += 0.03F * Mth.sin(t * 0.1F);
        petiole.xRot += -0.25F * spray;

        // Antennae: idle is a layered wave, damped by alarm; alarm and spraying
        // also tilt them.
        for (int i = 0; i < 2; i++) {
            // Side flips the phase offset and direction so the two antennae wave out of step and
            // mirrored.
            float side = i == 0 ? 1.0F : -1.0F;
            float wave = Mth.sin(t * 0.33F + side * 1.1F) * 0.22F + Mth.sin(t * 0.71F + side) * 0.10F;
            float sweep = wave * (1.0F - 0.5F * aggro);
            antenna[i].yRot += -side * sweep + side * 0.25F * spray;
            antenna[i].xRot += 0.12F * Mth.sin(t * 0.27F + side * 2.0F) - 0.30F * aggro + 0.35F * spray;
            antennaTip[i].xRot += 0.18F * Mth.sin(t * 0.41F + side) * (1.0F - aggro) - 0.25F * aggro;
        }

        // Legs take the movement amount unchanged; alarm, spray and bite do not stop the stride.
        legs.pose(state.phase, state.amount, state.run);
    }
}
