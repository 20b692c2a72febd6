package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.ocean.CamerocerasRenderer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * Cameroceras swim pose. A ring of ten tentacles hangs from the head,
 * each built {@code t{i}_0 → t{i}_1 → t{i}_2 → t{i}_3} so the arm bends
 * along its length.
 *
 * <p>The swim, reach, ram and hold weights blend continuously: the base
 * segment of every tentacle is spread or drawn in, the outer segments
 * curl under hold, and all of them wander and sway idly. Tentacle 0's
 * base is hidden while the renderer shows it reaching.
 */
public class CamerocerasModel extends EntityModel<CamerocerasRenderer.State> {

    public static final int TENTACLES = 10;

    private final ModelPart head;
    private final ModelPart hood;
    private final ModelPart funnel;
    private final ModelPart[][] tentacles = new ModelPart[TENTACLES][4];

    /**
     * Each tentacle chain is nested: t{i}_0 is a child of the head and each later segment a child
     * of the one before, so the lookup walks down from the head and a renamed or reparented
     * segment throws here.
     */
    public CamerocerasModel(ModelPart root) {
        super(root);
        ModelPart body = root.getChild("body");
        this.head = body.getChild("head");
        this.hood = head.getChild("hood");
        this.funnel = head.getChild("funnel");
        for (int i = 0; i < TENTACLES; i++) {
            ModelPart p = head;
            for (int n = 0; n < 4; n++) {
                p = p.getChild("t" + i + "_" + n);
                tentacles[i][n] = p;
            }
        }
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(CamerocerasMesh.create(), 512, 256);
    }

    @Override
    public void setupAnim(CamerocerasRenderer.State s) {
        super.setupAnim(s);
        float t = s.ageInTicks;
        float swim = s.swim, reach = s.reach, ram = s.ram, hold = s.hold;

        // Spread of the base segments (radians), shared by all tentacles.
        float droop = -0.22f * swim + 0.40f * reach - 0.40f * ram + 0.10f * hold;
        // Idle wander: braced or ramming arms move less.
        float wander = (0.11f - 0.06f * swim - 0.08f * ram + 0.05f * reach)
                * (1f - 0.6f * hold);

        for (int i = 0; i < TENTACLES; i++) {
            // Spaces the ten tentacles evenly round the ring; with TENTACLES = 10 each step is
            // 0.628 rad, so tentacle 0 sits at angle 0 (ux = 0, uy = 1).
            float ang = Mth.TWO_PI * i / TENTACLES;
            float ux = Mth.sin(ang), uy = Mth.cos(ang);
            for (int n = 0; n < 4; n++) {
                // The phase falls by 0.85 per segment, so the wave travels outward along each arm,
                // and the 0.63 offset per tentacle keeps neighbours out of step.
                float idle = wander * Mth.sin(t * 0.11f + i * 0.63f - n * 0.85f);
                // Base segment spreads, outer segments curl in under hold.
                float bend = idle + (n == 0 ? droop : 0f) - (n > 0 ? 0.62f * hold : 0f);
                float sway = 0.06f * (1f - ram) * Mth.sin(t * 0.07f + i * 1.1f - n * 0.6f);
                ModelPart p = tentacles[i][n];
                // Bend along the tentacle's own radial direction, sway across it.
                p.xRot += bend * uy + sway * ux;
                p.yRot += -bend * ux + sway * uy;
            }
        }
        // Tentacle 0's base is hidden while reaching.
        tentacles[0][0].visible = !s.reaching;

        // Hood: soft trailing skirt, drawn tight over the head under ram.
        head.xRot += 0.03f * Mth.sin(t * 0.05f);          // slow breathing
        // Pulls the head back 3 units at full ram.
        head.z += 3f * ram;
        hood.xRot += -0.05f * Mth.sin(t * 0.09f) - 0.10f * ram;

        // Funnel: breathes constantly; pulses fast under ram.
        float breathe = Mth.sin(t * 0.25f) * (0.10f + 0.10f * swim)
                + 0.30f * ram * Mth.sin(t * 0.9f);
        funnel.xRot += -0.45f * ram;
        // Stretches the funnel lengthwise while narrowing it sideways by half as much, so it reads
        // as a pulse and not a plain swell.
        funnel.zScale = 1f + breathe;
        funnel.xScale = 1f - 0.5f * breathe;
    }
}
