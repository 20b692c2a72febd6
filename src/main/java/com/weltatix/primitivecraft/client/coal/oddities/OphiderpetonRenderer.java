package com.weltatix.primitivecraft.client.coal.oddities;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.coal.oddities.Ophiderpeton;
import com.weltatix.primitivecraft.entity.coal.oddities.OphiderpetonChain;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The {@code ophiderpeton} renderer: fits the body polyline to the model,
 * writes the state as named plain fields, and stretches the culling box to
 * the long body.
 */
public class OphiderpetonRenderer extends MobRenderer<Ophiderpeton, OphiderpetonRenderer.State, OphiderpetonModel>
{
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("ophiderpeton"), "main");

    private static final Identifier TEXTURE =
            PrimitiveCraft.id("textures/entity/ophiderpeton/ophiderpeton.png");

    /** Horizontal growth of the culling box, blocks. */
    private static final float LENGTH = 1.375F;

    /**
     * Render state with plain named fields: the segment poses, the neck, and
     * the three animation amounts.
     *
     * <pre>
     *   state.segments[i * 5 + 0..4]; state.neckX; state.rear / strike / dead;
     * </pre>
     */
    public static class State extends LivingEntityRenderState
    {
        /**
         * Holds 8 segments × 5 floats. It is written whole each frame, so nothing carries over
         * between entities.
         */
        public final float[] segments = new float[40];
        public float neckX;
        public float neckY;
        public float neckZ;
        public float neckYaw;
        public float rear;
        public float strike;
        public float dead;
    }

    /** Spine joints (9 x x,y,z), allocated once. */
    private final double[] joints = new double[27];
    /** Anchor path (9 x x,y,z), allocated once. */
    private final float[] path = new float[27];
    /** The path with the lateral wave applied, allocated once. */
    private final float[] bent = new float[27];

    public OphiderpetonRenderer(EntityRendererProvider.Context ctx)
    {
        super(ctx, new OphiderpetonModel(ctx.bakeLayer(LAYER)), 0.3F);
    }

    @Override
    public State createRenderState()
    {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(State st)
    {
        return TEXTURE;
    }

    @Override
    protected AABB getBoundingBoxForCulling(Ophiderpeton entity)
    {
        // The joints reach well past the entity's own box. Without this the body would vanish when
        // only the box leaves view.
        return super.getBoundingBoxForCulling(entity).inflate(LENGTH, 0.5D, LENGTH);
    }

    @Override
    public void extractRenderState(Ophiderpeton entity, State st, float partialTicks)
    {
        super.extractRenderState(entity, st, partialTicks);

        st.rear = entity.getRearAnim(partialTicks);
        st.strike = entity.getStrikeAnim(partialTicks);
        st.dead = entity.getDeadAnim(partialTicks);

        // The spine: nine joints in world space, starting at the neck.
        double x = Mth.lerp(partialTicks, entity.xo, entity.getX());
        double y = Mth.lerp(partialTicks, entity.yo, entity.getY());
        double z = Mth.lerp(partialTicks, entity.zo, entity.getZ());
        float yawRad = st.bodyRot * Mth.DEG_TO_RAD;
        Vec3 neck = entity.neck(x, y, z, st.bodyRot);
        // This fills joints with 9 world-space points, neck first.
        entity.spine().joints(neck.x, neck.y, neck.z, st.bodyRot, joints);

        // Joints into model space, 16 px per block: sideways, 24 - height,
        // and backwards along the body.
        float fwdX = -Mth.sin(yawRad);
        float fwdZ = Mth.cos(yawRad);
        float rightX = Mth.cos(yawRad);
        float rightZ = Mth.sin(yawRad);
        for (int i = 0; i < 9; i++)
        {
            double dx = joints[i * 3] - x;
            double dy = joints[i * 3 + 1] - y;
            double dz = joints[i * 3 + 2] - z;
            path[i * 3] = (float) (16.0D * (dx * rightX + dz * rightZ));
            // Model y points down, with ground at 24. A joint 0.5 block above the entity gives 24
            // − 8 = 16.
            path[i * 3 + 1] = (float) (24.0D - 16.0D * dy);
            path[i * 3 + 2] = (float) (-16.0D * (dx * fwdX + dz * fwdZ));
        }

        // The rear lift: joints rise by the chain's rear weights.
        float liftGain = st.rear * (1.0F - st.dead);
        // Lower y means higher in model space, so subtracting raises the joint. Only the first
        // REAR_WEIGHTS.length joints rise.
        for (int i = 0; i < OphiderpetonChain.REAR_WEIGHTS.length; i++)
        {
            path[i * 3 + 1] -= 3.0F * liftGain * OphiderpetonChain.REAR_WEIGHTS[i];
        }

        // Moving: a lateral wave travelling down the body, faded in behind
        // the neck; rearing adds a sideways bend to the front.
        float travel = entity.getTravel(partialTicks);
        float amount = entity.getMoveAmount(partialTicks) * (1.0F - st.dead);
        for (int i = 0; i < 9; i++)
        {
            // A central difference with clamped ends gives a tangent even at joints 0 and 8.
            int a = Math.max(0, i - 1);
            int b = Math.min(8, i + 1);
            float dx = path[b * 3] - path[a * 3];
            float dz = path[b * 3 + 2] - path[a * 3 + 2];
            float len = Mth.sqrt(dx * dx + dz * dz);
            // This guards against dividing by zero when neighbours coincide. The lateral offset
            // then falls back to the unnormalised difference.
            if (len < 1.0e-4F)
            {
                len = 1.0F;
            }
            float s = 1.75F * i;
            // The envelope is 0 at the neck and reaches 1 by joint 2 (s ≥ 3), so the head is not
            // thrown sideways.
            float env = smoothstep(s / 3.0F);
            // The wavelength is 11 units of s, so joints 1.75 apart differ by about 1 rad of
            // phase.
            float wave = 1.1F * amount * env * Mth.sin(
                    (float) (Math.PI * 2) * (travel - s) / 11.0F);
            // The rear bend is a half sine that peaks at s = 2.625 (joint 1.5) and stays at sin π
            // ≈ 0 from joint 3 on.
            wave += liftGain * 1.4F * Mth.sin((float) Math.PI * Math.min(1.0F, s / 5.25F));
            // Lateral direction from the path tangent.
            bent[i * 3] = path[i * 3] - wave * (dz / len);
            bent[i * 3 + 1] = path[i * 3 + 1];
            bent[i * 3 + 2] = path[i * 3 + 2] + wave * (dx / len);
        }

        // Per-part pivot and pose: yaw along the chord to the next joint,
        // pitch for its rise.
        for (int i = 0; i < 8; i++)
        {
            float ax = bent[i * 3];
            float ay = bent[i * 3 + 1];
            float az = bent[i * 3 + 2];
            // These read joint i+1, which is why the loop runs 8 times over 9 joints.
            float bx = bent[i * 3 + 3];
            float by = bent[i * 3 + 4];
            float bz = bent[i * 3 + 5];
            float dx = bx - ax;
            float dy = by - ay;
            float dz = bz - az;
            float len = Mth.sqrt(dx * dx + dy * dy + dz * dz);
            int o = i * 5;
            st.segments[o] = ax;
            st.segments[o + 1] = ay;
            st.segments[o + 2] = az;
            // −dy is used because model y points down, so a chord rising upward gives a positive
            // value. The clamp keeps asin defined under rounding.
            st.segments[o + 3] = len > 1.0e-4F ? (float) Math.asin(Mth.clamp(-dy / len, -1.0F, 1.0F)) : 0.0F;
            st.segments[o + 4] = len > 1.0e-4F ? (float) Mth.atan2(dx, dz) : 0.0F;
        }
        st.neckX = bent[0];
        st.neckY = bent[1];
        st.neckZ = bent[2];
        // The head takes the yaw of the first segment, and the model applies half of it.
        st.neckYaw = st.segments[4];
    }

    /** Smoothstep of t clamped to [0,1]. */
    private static float smoothstep(float t)
    {
        float c = Mth.clamp(t, 0.0F, 1.0F);
        // 3c² − 2c³: 0 → 0, 0.5 → 0.5, 1 → 1, with zero slope at both ends.
        return c * c * (3.0F - 2.0F * c);
    }
}
