package com.weltatix.primitivecraft.client.coal.oddities;

import com.weltatix.primitivecraft.client.model.InsectLegs;
import com.weltatix.primitivecraft.entity.coal.oddities.WeigeltisaurusGait;
import com.weltatix.primitivecraft.entity.fauna.InsectGait;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * {@code weigeltisaurus}: {@link InsectLegs}, the walk sway, the wing fans
 * folded along the body and spread for the glide or the display, and the
 * frill raised for the display.
 */
public class WeigeltisaurusModel extends EntityModel<WeigeltisaurusRenderer.State>
{
    /** Body sway while walking, rad. */
    private static final float WAVE = 0.16F;
    /** Wing fold angle (toward the body), rad. */
    private static final float FOLD_YAW = 1.35F;
    /** Wing fold roll, rad. */
    private static final float FOLD_ROLL = 1.2F;
    /** Dihedral while gliding (raise the tips), rad. */
    private static final float GLIDE_DIHEDRAL = 0.12F;
    /** Frill furled against the nape at rest, rad on {@code xRot}. */
    private static final float FRILL_REST = 0.9F;
    /** Foot lift of every leg when gliding. */
    private static final float SPLAY_LIFT = 1.6F;

    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart frill;
    private final ModelPart[] tails = new ModelPart[3];
    private final ModelPart[] fans = new ModelPart[4];
    /** +1 for a left fan, -1 for a right one. */
    private static final float[] FAN_SIDE = {1F, 1F, -1F, -1F};
    /** Extra fold yaw of each fan (the rear fans fold further). */
    private static final float[] FAN_EXTRA = {0F, GLIDE_DIHEDRAL, 0F, GLIDE_DIHEDRAL};

    private final InsectLegs legs;
    private final Map<String, float[]> plant = new HashMap<>();

    public WeigeltisaurusModel(ModelPart root)
    {
        super(root);
        this.body = root.getChild("body");
        this.head = body.getChild("head");
        this.frill = head.getChild("frill");
        this.tails[0] = body.getChild("tail1");
        this.tails[1] = tails[0].getChild("tail2");
        this.tails[2] = tails[1].getChild("tail3");
        this.fans[0] = body.getChild("left_fan_front");
        this.fans[1] = body.getChild("left_fan_rear");
        this.fans[2] = body.getChild("right_fan_front");
        this.fans[3] = body.getChild("right_fan_rear");
        this.legs = new InsectLegs(WeigeltisaurusGait.SPEC, root);
    }

    public static LayerDefinition createBodyLayer()
    {
        return LayerDefinition.create(WeigeltisaurusMesh.create(), 64, 32);
    }

    @Override
    public void setupAnim(WeigeltisaurusRenderer.State st)
    {
        super.setupAnim(st);
        float t = st.ageInTicks;
        float tau = (float) Math.PI * 2F;
        float glide = st.glide;
        // This is the display amount, despite the local name.
        float rest = st.display;

        // Walking: the body sway and the trailing tail, not while gliding.
        float dry = 1F - glide;
        float walk = st.amount * dry;
        body.yRot += WAVE * walk * Mth.sin(tau * st.phase);
        for (int i = 0; i < 3; i++)
        {
            tails[i].yRot += walk * 0.22F * Mth.sin(tau * st.phase - 1.0F - 0.6F * i);
            // Gliding tilts the tail slightly.
            tails[i].xRot -= glide * 0.05F;
        }

        // Wings: folded along the body at rest, spread by the glide and
        // partly by the display.
        float spread = Math.max(glide, 0.55F * rest);
        float fold = 1F - spread;
        for (int i = 0; i < 4; i++)
        {
            float side = FAN_SIDE[i];
            // Fold swings the fan toward the body; the glide lifts it to a dihedral.
            fans[i].yRot += -side * (FOLD_YAW + FAN_EXTRA[i]) * fold;
            // At fold 0 only the glide dihedral remains. At fold 1 with no glide the fan rolls the
            // full 1.2 rad toward the body.
            fans[i].zRot += -side * FOLD_ROLL * fold - side * GLIDE_DIHEDRAL * glide;
            // A slow roll while gliding.
            fans[i].zRot += -side * 0.08F * glide * Mth.sin(t * 0.7F);
        }

        // Frill: furled against the nape at rest, raised for the display.
        frill.xRot += FRILL_REST * (1F - rest);

        // Head and body pitch with the display and the glide; the head turns
        // toward the look yaw.
        head.xRot -= 0.25F * rest + 0.15F * glide;
        body.xRot -= 0.12F * rest;
        head.yRot += Mth.clamp(st.yRot, -40F, 40F) * Mth.DEG_TO_RAD * 0.5F;

        // The IK step, every foot lifted while gliding.
        plant.clear();
        if (glide > 0F)
        {
            // The feet lift but do not move forward or back, unlike the tuck in AmphibamusModel.
            float[] splay = {0F, SPLAY_LIFT * glide};
            for (InsectGait.Leg leg : WeigeltisaurusGait.SPEC.legs())
            {
                plant.put(leg.name(), splay);
            }
        }
        // The stride uses walk, already faded by glide. AmphibamusModel uses amount × dry for the
        // same purpose.
        legs.pose(st.phase, walk, st.run, plant);
    }
}
