package com.weltatix.primitivecraft.client.coal.oddities;

import com.weltatix.primitivecraft.client.model.InsectLegs;
import com.weltatix.primitivecraft.entity.coal.oddities.AmphibamusGait;
import com.weltatix.primitivecraft.entity.fauna.InsectGait;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * {@code amphibamus}: the {@link InsectLegs} step, a body sway while walking,
 * the throat swelling, the body drop, the head snap, and the tail undulation
 * when swimming.
 */
public class AmphibamusModel extends EntityModel<AmphibamusRenderer.State>
{
    /** Body sway while walking, rad. */
    private static final float WAVE = 0.14F;

    /** Tail undulation rate when swimming. */
    private static final float SWIM_RATE = 0.45F;
    /** Throat swell when croaking (linear scale add). */
    private static final float CROAK_SWELL = 0.7F;
    /** Body drop when hushing, px. */
    private static final float HUSH_DROP = 1.2F;
    /** Body drop when telling, px. */
    private static final float TELL_DROP = 0.7F;
    /** Head lunge on a snap, px. */
    private static final float SNAP_REACH = 2.0F;
    /** The leg tuck offsets when swimming. */
    private static final float TUCK_DZ = 2.5F;
    /**
     * Tuck offsets are scaled by the swim amount, so a dry animal (swim 0) gets no tuck and the
     * map stays empty.
     */
    private static final float TUCK_LIFT = 1.0F;

    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart throat;
    private final ModelPart[] tails = new ModelPart[2];
    private final InsectLegs legs;
    /**
     * Reused every frame to avoid allocation; it is cleared before each pose, so entries from a
     * previous swim never linger.
     */
    private final Map<String, float[]> plant = new HashMap<>();

    public AmphibamusModel(ModelPart root)
    {
        super(root);
        this.body = root.getChild("body");
        this.head = body.getChild("head");
        this.jaw = head.getChild("jaw");
        this.throat = jaw.getChild("throat");
        this.tails[0] = body.getChild("tail1");
        // tail2 hangs off tail1, so its yaw adds on top of the first segment's.
        this.tails[1] = tails[0].getChild("tail2");
        this.legs = new InsectLegs(AmphibamusGait.SPEC, root);
    }

    public static LayerDefinition createBodyLayer()
    {
        return LayerDefinition.create(AmphibamusMesh.create(), 64, 32);
    }

    @Override
    public void setupAnim(AmphibamusRenderer.State st)
    {
        super.setupAnim(st);
        float t = st.ageInTicks;
        float tau = (float) Math.PI * 2F;

        // Walking: the body sway and the swinging tail.
        float swim = st.swim;
        // Walking and swimming cross-fade: at swim 0.25 the walk terms run at 75% and the swim
        // terms at 25%.
        float dry = 1F - swim;
        float walk = st.amount * dry;
        body.yRot += WAVE * walk * Mth.sin(tau * st.phase);
        for (int i = 0; i < 2; i++)
        {
            // Each tail segment lags the body sway by a further 0.7 rad of phase, so the swing
            // travels down the tail.
            tails[i].yRot += walk * 0.22F * Mth.sin(tau * st.phase - 1.0F - 0.7F * i);
            // Swimming: a wave running down the tail.
            tails[i].yRot += swim * 0.5F * Mth.sin(t * SWIM_RATE - 0.9F * (i + 1));
        }
        body.yRot += swim * 0.10F * Mth.sin(t * SWIM_RATE);

        // Croak: the throat swells.
        float c = 1.0F + CROAK_SWELL * st.croak;
        throat.xScale = c;
        // The throat swells taller than it does wide: at croak 1 the y scale is 1.91 against 1.7
        // for x and z.
        throat.yScale = 1.0F + CROAK_SWELL * 1.3F * st.croak;
        throat.zScale = c;

        // Hush and tell: the body sinks and the head tips; tell pulses the throat.
        head.xRot -= 0.12F * st.croak;
        body.y += HUSH_DROP * st.hush;
        head.xRot += 0.15F * st.hush;
        body.y += TELL_DROP * st.tell;
        head.xRot += 0.10F * st.tell;
        // This is added after the croak scale is set, so a tell pulse stacks on any croak swell.
        // The pulse ranges from 0 to 0.3 times tell.
        throat.yScale += 0.30F * st.tell * (0.5F + 0.5F * Mth.sin(t * 1.6F));

        // Snap: lunge the head forward with the jaw open.
        head.z -= SNAP_REACH * st.snap;
        head.xRot -= 0.20F * st.snap;
        jaw.xRot += 0.75F * st.snap;

        // Head tracking, faded out while snapping.
        head.yRot += Mth.clamp(st.yRot, -40F, 40F) * Mth.DEG_TO_RAD * 0.5F * (1F - st.snap);

        // The IK step, with the tuck folded into every foot when swimming.
        plant.clear();
        if (swim > 0F)
        {
            // One array is shared by every leg. Entries must not be changed per leg.
            float[] tuck = {TUCK_DZ * swim, TUCK_LIFT * swim};
            for (InsectGait.Leg leg : AmphibamusGait.SPEC.legs())
            {
                plant.put(leg.name(), tuck);
            }
        }
        // The stride amount is faded by dry, so the feet stop stepping while fully swimming.
        legs.pose(st.phase, st.amount * dry, st.run, plant);
    }
}
