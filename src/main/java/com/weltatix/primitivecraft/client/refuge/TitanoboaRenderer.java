package com.weltatix.primitivecraft.client.refuge;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.TitanoboaModel;
import com.weltatix.primitivecraft.entity.refuge.Titanoboa;
import com.weltatix.primitivecraft.entity.refuge.TitanoboaChain;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Draws the Titanoboa from its spine chain. The joint positions are read off the entity, converted to model
 * space, lifted at the front while rearing, bent by a lateral travelling wave while moving, and packed into
 * per-segment position, pitch, yaw and scale for the model. */
public class TitanoboaRenderer extends MobRenderer<Titanoboa, TitanoboaRenderer.State, TitanoboaModel> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(PrimitiveCraft.id("titanoboa"), "main");
    private static final Identifier TEXTURE = PrimitiveCraft.id("textures/entity/titanoboa/titanoboa.png");
    /** Full body length, for not culling it before the head or tail crosses the frustum. */
    private static final float LENGTH = 14.75f;

    public static class State extends LivingEntityRenderState {
        /** The body, packed {@code x,y,z,pitch,yaw,scale} per segment. */
        public final float[] segments = new float[72];
        /** Model-space position of the neck joint. */
        public float neckX, neckY, neckZ;
        /** Eased rear-lift pose. */
        public float rear;
        /** Eased jaw-gape pose. */
        public float gape;
        /** Eased tongue pose. */
        public float tongue;
    }

    // Scratch reused across frames so rendering allocates nothing.
    private final double[] joints = new double[39];
    /**
     * path and bent hold 13 joints of x,y,z each, which is 39 floats; segments holds 12 segments
     * of six floats each, which is 72.
     */
    private final float[] path = new float[39];
    private final float[] bent = new float[39];

    public TitanoboaRenderer(EntityRendererProvider.Context context) {
        super(context, new TitanoboaModel(context.bakeLayer(LAYER)), 0.9f);
    }

    @Override public State createRenderState() { return new State(); }

    @Override public Identifier getTextureLocation(State state) { return TEXTURE; }

    @Override
    protected AABB getBoundingBoxForCulling(Titanoboa entity) {
        // The body trails up to LENGTH blocks behind the entity in any horizontal direction, so
        // the box grows by that much on both sides; only 3 blocks are added vertically.
        return super.getBoundingBoxForCulling(entity).inflate(LENGTH, 3.0, LENGTH);
    }

    @Override
    public void extractRenderState(Titanoboa e, State s, float partial) {
        super.extractRenderState(e, s, partial);
        s.rear = e.getRearAnim(partial);
        s.gape = e.getGapeAnim(partial);
        s.tongue = e.getTongue(partial);

        // Partial-tick entity position - the model origin - and the body yaw it walks and bends along.
        double ex = Mth.lerp(partial, e.xo, e.getX());
        double ey = Mth.lerp(partial, e.yo, e.getY());
        double ez = Mth.lerp(partial, e.zo, e.getZ());
        float yaw = s.bodyRot;

        // World joint positions to model coordinates: horizontal -> px about the origin, rise measured up from the
        // origin's world height mapped to 24px.
        Vec3 nk = Titanoboa.neck(ex, ey, ez, yaw, s.xRot);
        // This fills joints with 13 world-space x,y,z triples, starting at the neck; the loop
        // below reads exactly that many.
        e.spine().joints(nk.x, nk.y, nk.z, yaw, joints);
        float yr = yaw * Mth.DEG_TO_RAD;
        // These are the forward and right unit vectors for the body yaw. At yaw 0, forward is (0,
        // 1) and right is (1, 0), so a joint one block behind along -Z maps to path z = 16.
        double fX = -Mth.sin(yr), fZ = Mth.cos(yr), rX = Mth.cos(yr), rZ = Mth.sin(yr);
        int n = 13;
        for (int i = 0; i < n; i++) {
            double dx = joints[3 * i] - ex, dy = joints[3 * i + 1] - ey, dz = joints[3 * i + 2] - ez;
            path[3 * i] = (float) (16.0 * (dx * rX + dz * rZ));
            // Model y points down with 24 px at the ground, so a joint 0.5 blocks above the origin
            // maps to 24 - 8 = 16.
            path[3 * i + 1] = (float) (24.0 - 16.0 * dy);
            path[3 * i + 2] = (float) (-16.0 * (dx * fX + dz * fZ));
        }
        // Rearing lifts the front joints by their weights (model y grows downward).
        for (int i = 0; i < TitanoboaChain.REAR_WEIGHTS.length; i++)
            path[3 * i + 1] -= (11.0f * s.rear) * TitanoboaChain.REAR_WEIGHTS[i];

        // Locomotion: a lateral sine wave travels from head to tail so the boa slithers with no limbs, its
        // amplitude easing in over the first joints behind the head.
        float travel = e.getTravel(partial);
        float swim = e.getMoveAmount();
        for (int i = 0; i < n; i++) {
            // The tangent comes from the neighbours on each side, and from one neighbour at each
            // end, so the offset is perpendicular to the local run of the body.
            int a = Math.max(0, i - 1), b = Math.min(n - 1, i + 1);
            float tx = path[3 * b] - path[3 * a], tz = path[3 * b + 2] - path[3 * a + 2];
            float tl = Mth.sqrt(tx * tx + tz * tz);
            // Two neighbours in the same spot would divide by zero; a length of 1 keeps the offset
            // finite, though its direction is then meaningless.
            if (tl < 1.0e-4f) tl = 1.0f;
            float ds = 17.0f * i; // distance behind the head, in model pixels
            // The wave travels 72 px per cycle. smoothstep keeps the head still: at ds 0 the
            // amplitude is 0, and by joint 2 (ds 34 > 22) it reaches the full 5 px times swim.
            float lift = 5.0f * swim * (smoothstep(ds / 22.0f)) * Mth.sin((2.0f * Mth.PI) * (travel - ds) / 72.0f);
            // Adding (-tz, tx)/tl pushes the joint sideways along the horizontal normal; height
            // stays as it was.
            bent[3 * i] = path[3 * i] - tz / tl * lift;
            bent[3 * i + 1] = path[3 * i + 1];
            bent[3 * i + 2] = path[3 * i + 2] + tx / tl * lift;
        }
        s.neckX = bent[0];
        s.neckY = bent[1];
        s.neckZ = bent[2];

        // A gaussian swell centred on the prey bulge, and an overall girth boost while squeezing.
        float bulge = e.getBulge(partial);
        float girth = e.getSqueeze(partial);
        // The 12 segments join consecutive joints, so bent[3*(i+1)] reaches joint 12 and never
        // goes past it.
        for (int i = 0; i < 12; i++) {
            float ax = bent[3 * i], ay = bent[3 * i + 1], az = bent[3 * i + 2];
            float bx = bent[3 * (i + 1)], by = bent[3 * (i + 1) + 1], bz = bent[3 * (i + 1) + 2];
            float dx = bx - ax, dy = by - ay, dz = bz - az;
            float len = Mth.sqrt(dx * dx + dy * dy + dz * dz);
            int o = i * 6;
            s.segments[o] = ax;
            s.segments[o + 1] = ay;
            s.segments[o + 2] = az;
            // Clamping guards asin against rounding just past ±1. A segment that has collapsed
            // gets zero pitch and yaw, so no NaN is produced.
            s.segments[o + 3] = len > 1.0e-4f ? (float) Math.asin(Mth.clamp(-dy / len, -1.0f, 1.0f)) : 0.0f;
            s.segments[o + 4] = len > 1.0e-4f ? (float) Mth.atan2(dx, dz) : 0.0f;
            // A negative bulge means no prey, and the swell is 0. Otherwise a segment sitting at
            // bulge swells by 55%, and one a single index away by about 55% × e^(-1/1.2) ≈ 24%.
            float swell = bulge >= 0.0f ? 0.55f * (float) Math.exp(-((i - bulge) * (i - bulge)) / 1.2f) : 0.0f;
            // Both factors multiply together, so full bulge plus full squeeze gives 1.55 × 1.12 ≈
            // 1.74 at the peak.
            s.segments[o + 5] = (1.0f + swell) * (1.0f + 0.12f * girth);
        }
    }

    /**
     * Hermite smoothstep clamped to [0,1]: 0 maps to 0, 0.5 to 0.5, 1 to 1, with zero slope at
     * both ends.
     */
    private static float smoothstep(float t) {
        float c = Mth.clamp(t, 0.0f, 1.0f);
        return c * c * (3.0f - 2.0f * c);
    }
}
