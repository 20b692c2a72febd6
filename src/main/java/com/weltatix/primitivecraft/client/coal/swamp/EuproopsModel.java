package com.weltatix.primitivecraft.client.coal.swamp;

import com.weltatix.primitivecraft.client.model.EuproopsMesh;
import com.weltatix.primitivecraft.client.model.InsectLegs;
import com.weltatix.primitivecraft.entity.fauna.InsectGait;
import com.weltatix.primitivecraft.entity.fauna.gait.EuproopsGait;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * Shield with an abdomen and telson behind, walked on the gait legs.
 * Modes: the default <b>walk</b> with a shield bob, <b>climbing</b> with the
 * shield pitched vertical and the legs tucked, and the <b>fall</b> that
 * drops the telson and splays the legs.
 */
public class EuproopsModel extends EntityModel<EuproopsRenderer.State> {
    /**
     * Pitching by this amount times climb turns the shield 90° when climb is 1.
     */
    private static final float CLIMB_PITCH = 1.5708F; // vertical
    private static final float CLIMB_RISE = 2F;
    /**
     * The zero forward offsets mean that tucking and splaying only lift the legs.
     */
    private static final float TUCK_DZ = 0F;
    private static final float TUCK_LIFT = 1.4F;
    private static final float SPLAY_DZ = 0F;
    private static final float SPLAY_LIFT = 0.9F;
    private static final float TELSON_LIFT = 0.55F;

    private final ModelPart shield;
    private final ModelPart abdomen;
    private final ModelPart telson;
    private final InsectLegs legs;
    private final Map<String, float[]> plant = new HashMap<>();

    public EuproopsModel(ModelPart root) {
        super(root);
        shield = root.getChild("shield");
        abdomen = shield.getChild("abdomen");
        telson = abdomen.getChild("telson");
        this.legs = new InsectLegs(EuproopsGait.SPEC, root);
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(EuproopsMesh.create(), 64, 64);
    }

    @Override
    public void setupAnim(EuproopsRenderer.State state) {
        super.setupAnim(state);

        final float climb = state.climb;
        final float fall = state.fall;
        // Climbing fades the walk gait out, so the legs stop stepping as climb reaches 1.
        final float walk = state.amount * (1F - climb);

        // Shield bob: a small vertical bounce twice per gait cycle.
        shield.y += 0.15F * walk * Math.abs(Mth.sin(Mth.TWO_PI * state.phase * 2));
        // Telson sway, replaced by a droop while falling.
        telson.yRot += 0.12F * Mth.sin(state.ageInTicks * 0.06F) * (1F - fall);
        // The sway above fades out by the same fall weight that drives the droop here.
        telson.xRot -= 0.55F * fall;

        // Climb: pitch the shield toward vertical and raise it.
        shield.xRot -= CLIMB_PITCH * climb;
        // Raised 2 units at full climb. The bob above still adds on top whenever walk is non-zero.
        shield.y -= CLIMB_RISE * climb;
        abdomen.xRot += 0.12F * climb;

        plant.clear();
        if (climb > 0F || fall > 0F) {
            // Climb and fall blend additively into one shared tip offset. With both at 1 the lift
            // is 1.4 + 0.9 = 2.3.
            float[] tip = new float[]{
                    TUCK_DZ * climb + SPLAY_DZ * fall,
                    TUCK_LIFT * climb + SPLAY_LIFT * fall};
            for (InsectGait.Leg leg : EuproopsGait.SPEC.legs()) {
                plant.put(leg.name(), tip);
            }
        }
        this.legs.pose(state.phase, walk, state.run, plant);

    }
}
