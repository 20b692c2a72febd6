/*
 * Defines the geometry of a 40-mosquito swarm and the fixed per-mosquito tables that
 * MosquitoSwarmModel reads each frame to animate it. create() builds one root child per mosquito,
 * named "m" plus its index, with two wing children and six leg children. The model looks these
 * names up, makes each mosquito visible only when its RANK is below the shown count, and orbits it
 * using RADIUS, PHASE and SPEED in the plane spanned by its U and V vectors. BOB, BOB_FREQ and
 * WING_PHASE add per-mosquito vertical bobbing and desynchronised wing beats.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * 40 individual mosquitoes, each with a body, head, proboscis, abdomen, two wings and six legs,
 * plus the fixed per-mosquito motion parameters used by {@link MosquitoSwarmModel}.
 */
public final class MosquitoSwarmMesh {
    /**
     * The texture offsets in create() fit inside this 64 by 64 sheet; for example, the abdomen at
     * offset (24, 0) with size 3x3x11 spans 2*(11+3) = 28 pixels across, reaching column 52.
     */
    public static final int TEXTURE_WIDTH = 64;
    public static final int TEXTURE_HEIGHT = 64;

    /**
     * The mesh loop and the model's part arrays both run over indices 0 to COUNT-1, so every
     * per-mosquito table here must hold at least COUNT entries.
     */
    public static final int COUNT = 40;

    /** Render scale applied to every mosquito part. */
    public static final float SCALE = 0.075F;

    /** Vertical offset of each mosquito's body. */
    public static final float CENTRE_Y = 19.2F;

    public static final float LEG_THICKNESS = 0.5F;

    /** Relative orbit radius per mosquito. */
    public static final float[] RADIUS = {0.833F, 0.916F, 0.955F, 0.823F, 0.885F, 0.508F, 0.652F, 0.971F, 0.693F, 0.525F, 0.808F, 0.848F, 0.666F, 0.927F, 0.817F, 0.736F, 0.994F, 0.529F, 0.333F, 0.238F, 0.498F, 0.964F, 0.739F, 0.837F, 0.748F, 0.698F, 0.818F, 0.600F, 0.823F, 0.983F, 0.901F, 0.986F, 0.616F, 0.755F, 0.600F, 0.287F, 0.713F, 0.896F, 0.615F, 0.972F};

    /** Initial orbit angles. */
    public static final float[] PHASE = {1.028F, 0.152F, 2.402F, 5.928F, 2.392F, 1.359F, 4.582F, 1.204F, 4.687F, 4.455F, 1.715F, 3.450F, 1.996F, 4.146F, 3.266F, 5.272F, 2.624F, 5.463F, 1.221F, 2.369F, 4.596F, 0.368F, 0.767F, 1.528F, 1.090F, 5.195F, 1.334F, 4.154F, 4.061F, 0.425F, 2.769F, 4.029F, 4.330F, 1.166F, 5.220F, 5.481F, 4.693F, 2.085F, 5.650F, 0.148F};

    /** Orbit rates in rad/tick; the sign gives the direction. */
    public static final float[] SPEED = {0.273F, 0.262F, -0.266F, -0.132F, -0.155F, 0.288F, 0.305F, -0.325F, 0.258F, -0.259F, 0.272F, 0.145F, -0.160F, 0.159F, -0.138F, -0.185F, -0.248F, 0.299F, -0.336F, -0.155F, -0.262F, 0.120F, 0.132F, 0.336F, -0.140F, 0.147F, -0.208F, 0.217F, 0.175F, -0.330F, 0.288F, -0.231F, 0.208F, -0.244F, -0.210F, 0.330F, 0.124F, 0.251F, 0.216F, 0.195F};

    /** Per-mosquito bob amplitude. */
    public static final float[] BOB = {0.641F, 0.802F, 0.606F, 1.123F, 2.385F, 1.231F, 0.881F, 2.241F, 2.622F, 2.052F, 2.640F, 1.503F, 1.554F, 0.668F, 1.241F, 2.107F, 1.324F, 2.410F, 1.362F, 2.036F, 2.795F, 1.716F, 1.230F, 0.842F, 2.410F, 1.825F, 1.633F, 1.695F, 2.193F, 2.306F, 0.854F, 1.139F, 1.358F, 0.760F, 2.176F, 2.776F, 1.894F, 1.801F, 1.272F, 1.838F};

    /** Bob frequencies in rad/tick. */
    public static final float[] BOB_FREQ = {0.250F, 0.232F, 0.180F, 0.234F, 0.129F, 0.157F, 0.415F, 0.322F, 0.344F, 0.128F, 0.378F, 0.407F, 0.164F, 0.202F, 0.376F, 0.352F, 0.367F, 0.183F, 0.135F, 0.397F, 0.269F, 0.182F, 0.263F, 0.196F, 0.305F, 0.310F, 0.337F, 0.360F, 0.306F, 0.146F, 0.208F, 0.386F, 0.334F, 0.375F, 0.233F, 0.223F, 0.394F, 0.363F, 0.308F, 0.223F};

    /** Initial wing phase of each mosquito in [0, 2*pi). */
    public static final float[] WING_PHASE = {6.054F, 0.125F, 0.642F, 1.622F, 0.025F, 6.068F, 2.870F, 5.466F, 2.293F, 4.411F, 1.429F, 2.878F, 0.833F, 4.425F, 6.100F, 3.982F, 3.669F, 5.062F, 0.792F, 1.962F, 4.464F, 1.945F, 3.032F, 0.143F, 3.621F, 6.037F, 5.338F, 5.550F, 1.941F, 1.538F, 3.283F, 5.393F, 2.161F, 3.700F, 3.983F, 2.064F, 4.960F, 0.620F, 0.800F, 0.058F};

    /** First direction of each mosquito's orbit plane. */
    public static final float[] U_X = {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F};
    /**
     * The model places a mosquito at r*(cos θ·U + sin θ·V), so U and V span the circle it flies
     * on. U_X is zero for every mosquito, so U always lies in the Y-Z plane. At θ = 0 the offset
     * is simply r*U.
     */
    public static final float[] U_Y = {-0.7091F, 0.3811F, 0.4538F, 0.1506F, -0.1197F, 0.0731F, -0.2955F, -0.1132F, -0.5286F, 0.4735F, -0.6211F, 0.6216F, -0.3346F, 0.0843F, -0.0939F, -0.0463F, 0.6158F, 0.1422F, 0.2225F, 0.4930F, 0.2033F, 0.4283F, -0.0105F, -0.3883F, 0.1781F, 0.3793F, 0.6172F, 0.2675F, -0.2647F, 0.5095F, 0.0687F, 0.6306F, 0.5114F, -0.1140F, -0.5250F, 0.4351F, -0.2904F, 0.5613F, 0.2834F, -0.3681F};
    public static final float[] U_Z = {0.7051F, 0.9245F, -0.8911F, 0.9886F, 0.9928F, 0.9973F, 0.9553F, 0.9936F, 0.8488F, -0.8808F, -0.7837F, 0.7833F, -0.9424F, 0.9964F, 0.9956F, -0.9989F, -0.7879F, -0.9898F, 0.9749F, 0.8700F, -0.9791F, 0.9037F, 0.9999F, 0.9215F, 0.9840F, -0.9253F, 0.7868F, -0.9636F, 0.9643F, -0.8605F, 0.9976F, -0.7761F, 0.8593F, 0.9935F, 0.8511F, -0.9004F, 0.9569F, -0.8276F, -0.9590F, -0.9298F};

    /** Second direction of each mosquito's orbit plane. */
    public static final float[] V_X = {-0.9910F, -0.8616F, -0.8754F, -0.9736F, -0.9999F, -0.6903F, -0.9263F, -0.9224F, -0.9720F, -0.8556F, -0.9923F, -0.9991F, -0.9963F, -0.8880F, -0.9985F, -0.9996F, -0.9959F, -0.9380F, -0.9986F, -0.9494F, -0.8255F, -0.9861F, -0.8083F, -0.9395F, -0.9996F, -0.9738F, -0.8242F, -0.7190F, -0.9222F, -0.9767F, -0.9888F, -0.9629F, -0.9813F, -0.9978F, -0.8408F, -0.8179F, -0.9947F, -0.8795F, -0.8809F, -0.8857F};
    /**
     * The model multiplies only the Y part of this orbit by its stretch factor, which elongates
     * the circle vertically while the swarm envelops. The flight direction it derives uses -sin
     * θ·U + cos θ·V.
     */
    public static final float[] V_Y = {0.0945F, 0.4692F, -0.4308F, -0.2255F, -0.0119F, -0.7216F, -0.3600F, -0.3838F, -0.1994F, -0.4559F, -0.0973F, -0.0331F, 0.0805F, -0.4582F, -0.0554F, -0.0292F, -0.0710F, 0.3430F, 0.0515F, -0.2733F, -0.5527F, -0.1501F, -0.5888F, -0.3158F, 0.0261F, 0.2105F, -0.4456F, -0.6697F, -0.3729F, 0.1847F, -0.1490F, -0.2093F, -0.1656F, -0.0659F, 0.4608F, 0.5181F, 0.0979F, 0.3938F, -0.4538F, 0.4316F};
    public static final float[] V_Z = {0.0950F, -0.1934F, -0.2194F, 0.0343F, -0.0014F, 0.0529F, -0.1114F, -0.0437F, -0.1242F, -0.2451F, 0.0771F, 0.0262F, -0.0286F, 0.0388F, -0.0052F, 0.0014F, -0.0555F, 0.0493F, -0.0118F, 0.1549F, -0.1147F, 0.0711F, -0.0062F, -0.1330F, -0.0047F, 0.0863F, 0.3496F, -0.1859F, -0.1024F, 0.1094F, 0.0103F, -0.1701F, 0.0985F, -0.0076F, 0.2842F, 0.2504F, 0.0297F, 0.2671F, -0.1341F, -0.1709F};

    /** Rank of each mosquito in a fixed shuffle; ranks at or above the visible count are hidden. */
    public static final int[] RANK = {10, 17, 24, 30, 36, 4, 25, 11, 0, 38, 16, 14, 12, 3, 39, 34, 20, 26, 22, 8, 23, 2, 15, 18, 27, 19, 21, 32, 5, 33, 31, 37, 9, 1, 35, 6, 29, 28, 13, 7};

    /**
     * Builds a new mesh on each call. The part names "m"+i, "wing_left" and "wing_right" must
     * match the names MosquitoSwarmModel passes to getChild.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        for (int i = 0; i < COUNT; i++) {
            // A single part holds four boxes: the thorax around the origin, the head in front from
            // z -5.5 to -2.5, the proboscis out to z -12.5, and the abdomen behind from z 2.5 to
            // 13.5. Every mosquito shares the rest offset (0, CENTRE_Y, 0), and the model adds its
            // orbit position on top. The front of the body is at negative Z, which is why the
            // model's yaw atan2(-tx, -tz) turns that end along the flight tangent.
            PartDefinition mosquito = root.addOrReplaceChild("m" + i, CubeListBuilder.create()
                    .texOffs(36, 34).addBox(-2.0F, -2.0F, -2.5F, 4.0F, 4.0F, 5.0F)
                    .texOffs(16, 47).addBox(-1.5F, -1.5F, -5.5F, 3.0F, 3.0F, 3.0F)
                    .texOffs(0, 47).addBox(-0.5F, 0.0F, -12.5F, 1.0F, 1.0F, 7.0F)
                    .texOffs(24, 0).addBox(-1.5F, -1.0F, 2.5F, 3.0F, 3.0F, 11.0F), PartPose.offset(0.0F, CENTRE_Y, 0.0F));

            // Each wing is a flat 5x13 plane with zero height, hinged at its inner edge on top of
            // the thorax and swept back by a rest yaw of 0.3 rad. The model assigns zRot directly
            // each frame, between 0.25 and 0.8 rad, so the rest zRot of zero here is replaced
            // rather than added to.
            mosquito.addOrReplaceChild("wing_left", CubeListBuilder.create()
                    .texOffs(0, 21).addBox(0.0F, 0.0F, 0.0F, 5.0F, 0.0F, 13.0F), PartPose.offsetAndRotation(1.0F, -2.0F, -1.5F, 0.0F, 0.3F, 0.0F));
            // This box extends towards -X from its hinge, and its offset and yaw are negated, so
            // it mirrors the left wing.
            mosquito.addOrReplaceChild("wing_right", CubeListBuilder.create()
                    .texOffs(0, 34).addBox(-5.0F, 0.0F, 0.0F, 5.0F, 0.0F, 13.0F), PartPose.offsetAndRotation(-1.0F, -2.0F, -1.5F, 0.0F, -0.3F, 0.0F));

            // Legs are thinned on X and Z by the pose scale.
            mosquito.addOrReplaceChild("leg_front_left", CubeListBuilder.create().texOffs(8, 0).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 16.0F, 1.0F), new PartPose(1.5F, 1.8F, -1.5F, -0.5F, 0.0F, -0.2F, 0.5F, 1.0F, 0.5F));
            // Each right leg repeats its left partner with the X offset and Z rotation negated.
            // The last three pose arguments are the X, Y and Z scale.
            mosquito.addOrReplaceChild("leg_front_right", CubeListBuilder.create().texOffs(12, 0).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 16.0F, 1.0F), new PartPose(-1.5F, 1.8F, -1.5F, -0.5F, 0.0F, 0.2F, 0.5F, 1.0F, 0.5F));
            mosquito.addOrReplaceChild("leg_middle_left", CubeListBuilder.create().texOffs(16, 0).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 16.0F, 1.0F), new PartPose(1.8F, 1.9F, 0.0F, 0.25F, 0.0F, -0.3F, 0.5F, 1.0F, 0.5F));
            mosquito.addOrReplaceChild("leg_middle_right", CubeListBuilder.create().texOffs(20, 0).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 16.0F, 1.0F), new PartPose(-1.8F, 1.9F, 0.0F, 0.25F, 0.0F, 0.3F, 0.5F, 1.0F, 0.5F));
            // Hind legs are 20 units long instead of 16 and are pitched back 0.95 rad. Middle legs
            // tilt 0.25 rad and front legs tilt -0.5 rad forward, which splays the six legs under
            // the body.
            mosquito.addOrReplaceChild("leg_hind_left", CubeListBuilder.create().texOffs(0, 0).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 20.0F, 1.0F), new PartPose(1.5F, 1.8F, 1.5F, 0.95F, 0.0F, -0.2F, 0.5F, 1.0F, 0.5F));
            mosquito.addOrReplaceChild("leg_hind_right", CubeListBuilder.create().texOffs(4, 0).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 20.0F, 1.0F), new PartPose(-1.5F, 1.8F, 1.5F, 0.95F, 0.0F, 0.2F, 0.5F, 1.0F, 0.5F));
        }
        return mesh;
    }

    /**
     * Only the static tables and create() are used, so no instance is ever needed.
     */
    private MosquitoSwarmMesh() {
    }
}
