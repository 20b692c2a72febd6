package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.refuge.StupendemysRenderer;
import com.weltatix.primitivecraft.entity.herd.GaitSpec;
import com.weltatix.primitivecraft.entity.refuge.StupendemysGait;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshTransformer;
import net.minecraft.util.Mth;

/**
 * The Stupendemys in motion. Poses the named parts of {@link StupendemysMesh} from the render
 * state: on land the legs follow the stride through {@link HerdLegs}; in water they blend toward
 * a paddle stroke driven by the swim phase. The neck rears and the jaw opens with the warning
 * display and the bite; the tail sways with the stride on land. The horns show on the males.
 */
public class StupendemysModel extends EntityModel<StupendemysRenderer.State> {
    /**
     * PADDLE is not read in setupAnim; the paddle amplitude is the literal 0.55 below.
     */
    private static final float PADDLE = 0.55F;

    private final ModelPart body;
    private final ModelPart neck;
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart tail;
    private final ModelPart leftHorn;
    private final ModelPart rightHorn;
    private final HerdLegs legs;
    private final GaitSpec.Leg[] legSpecs;
    private final ModelPart[][] legParts; // upper, lower, foot per leg

    public StupendemysModel(final ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.neck = this.body.getChild("neck");
        this.head = this.neck.getChild("head");
        this.jaw = this.head.getChild("jaw");
        this.tail = this.body.getChild("tail");
        this.leftHorn = this.body.getChild("left_horn");
        this.rightHorn = this.body.getChild("right_horn");
        // HerdLegs and the loop below both look parts up by the gait spec's leg names, so the mesh
        // names must follow the "<leg>_upper/_lower/_foot" pattern.
        this.legs = new HerdLegs(StupendemysGait.SPEC, this.body);
        this.legSpecs = StupendemysGait.SPEC.legs();
        this.legParts = new ModelPart[this.legSpecs.length][3];
        for (int i = 0; i < this.legSpecs.length; i++) {
            final String n = this.legSpecs[i].name();
            final ModelPart upper = this.body.getChild(n + "_upper");
            final ModelPart lower = upper.getChild(n + "_lower");
            this.legParts[i] = new ModelPart[]{upper, lower, lower.getChild(n + "_foot")};
        }
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(StupendemysMesh.create(), StupendemysMesh.TEXTURE_WIDTH, StupendemysMesh.TEXTURE_HEIGHT);
    }

    /** The young: the same mesh at the gait spec's young scale. */
    public static LayerDefinition createYoungLayer() {
        // The young scale is applied to the whole mesh at layer build time, not per frame.
        return createBodyLayer().apply(MeshTransformer.scaling(StupendemysGait.SPEC.youngScale()));
    }

    @Override
    public void setupAnim(final StupendemysRenderer.State s) {
        super.setupAnim(s);
        final float twoPi = 2.0F * (float) Math.PI;
        final float phase = twoPi * s.phase;
        final float age = s.ageInTicks;
        final float swim = s.swim;
        final float warn = s.warn;

        // Stride bob on land; the warning display lifts the body and tips it back
        final float land = 1.0F - swim;
        // Frequency 2 gives two bobs per stride. The land factor removes the bob in water, and the
        // warning lift is 2 units at warn 1.
        this.body.y += 0.25F * s.amount * land * Mth.sin(twoPi * 2.0F * s.phase) - 2.0F * warn * land;
        this.body.xRot += -0.12F * warn;

        // The warning display: neck up, jaw gaping, head snapping down on the bite
        this.neck.xRot += -0.55F * warn - 0.25F * s.bite + 0.05F * Mth.sin(age * 0.05F);
        this.head.xRot += 0.35F * warn + 0.45F * s.bite;
        this.neck.yRot += 0.1F * Mth.sin(age * 0.03F) * (1.0F - warn);
        this.jaw.xRot += 0.6F * warn + 0.8F * s.bite;

        // The tail sways with the stride on land
        this.tail.yRot += 0.1F * s.amount * land * Mth.sin(phase);

        // The horns show on the males
        this.leftHorn.visible = s.male;
        this.rightHorn.visible = s.male;

        // Legs: the stride pose on land, blended toward a paddle stroke by the swim amount.
        // The stroke runs off the swim phase, left and right in opposition.
        this.legs.pose(s.phase, s.amount * land, s.run);
        for (int i = 0; i < this.legSpecs.length; i++) {
            final String name = this.legSpecs[i].name();
            final float left = name.startsWith("left") ? 1.0F : -1.0F;
            final boolean front = name.contains("front");
            // Left and right run half a cycle apart, and the hind legs lag the front by 1.2 rad.
            final float stroke = Mth.sin(twoPi * s.swimPhase + (left > 0.0F ? 0.0F : (float) Math.PI)
                    + (front ? 0.0F : 1.2F)); // hind beat lags the front
            final float want = (front ? 0.9F : 1.3F) + 0.55F * stroke;
            final float[] target = {want, -0.4F, 0.2F}; // upper, lower, foot
            final ModelPart[] p = this.legParts[i];
            for (int k = 0; k < 3; k++) {
                // This lerps from the stride pose toward the paddle pose: swim 0 keeps the stride,
                // swim 1 gives exactly the target. It must run after legs.pose.
                p[k].xRot += (target[k] - p[k].xRot) * swim;
            }
            p[0].zRot += left * 0.5F * swim; // splay the paddle sideways
            // In water the upper leg eases back to its hip position
            final float hipZ = this.legSpecs[i].hipZ();
            // With land 0 the hip z snaps back to hipZ; at land 0.5 it sits halfway between the
            // stride offset and the hip.
            p[0].z = hipZ + (p[0].z - hipZ) * land;
        }
    }
}
