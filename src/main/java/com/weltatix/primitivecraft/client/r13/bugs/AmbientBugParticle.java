package com.weltatix.primitivecraft.client.r13.bugs;

import com.weltatix.primitivecraft.entity.r13.bugs.AmbientBug;

import java.util.Collections;
import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * The one particle class behind every ambient bug. The species picks the size, look and motion; free
 * flyers steer toward a target that is re-rolled periodically, walkers follow the ground. Every live
 * bug is counted per species in {@link #COUNTS} and listed in {@link #LIVE}, which the spawner reads
 * to top each species up toward its target.
 */
public class AmbientBugParticle extends SingleQuadParticle {

    /** Live bugs per species; a species with none may be missing. */
    public static final Map<AmbientBug, Integer> COUNTS = new EnumMap<>(AmbientBug.class);
    /** Every live bug. */
    public static final Set<AmbientBugParticle> LIVE = Collections.newSetFromMap(new IdentityHashMap<>());

    private final AmbientBug kind;
    private final RandomSource random;
    private final double homeX, homeZ;

    private float heading;
    private float flap, oFlap, phase;

    /** Positive: ticks left sitting still (for a roller, curled up). */
    private int sit;

    private int timer;
    private boolean landing;
    /** A hopper in the air. */
    private boolean airborne;

    /** Navigation target for the flyers, re-rolled near home. */
    private double tx, ty, tz;
    private int behind;

    protected AmbientBugParticle(ClientLevel level, double x, double y, double z, AmbientBug kind,
                                 TextureAtlasSprite sprite, RandomSource random) {
        super(level, x, y, z, sprite);
        this.kind = kind;
        this.random = random;
        this.homeX = x;
        this.homeZ = z;
        this.hasPhysics = false;
        this.gravity = 0;
        this.friction = 1.0F;
        this.zd = 0;
        this.yd = 0;
        this.xd = 0;
        this.quadSize = kind.size * (0.85F + random.nextFloat() * 0.3F);
        this.heading = random.nextFloat() * Mth.TWO_PI;
        this.phase = random.nextFloat() * Mth.TWO_PI;
        this.lifetime = kind.flies() ? 300 + random.nextInt(300) : 400 + random.nextInt(400);
        this.tx = x;
        this.ty = y;
        this.tz = z;
        this.oFlap = this.flap = 0.8F;
        this.setAlpha(0.0F);
        COUNTS.merge(kind, 1, Integer::sum);
        LIVE.add(this);
    }

    /** Where the bug is now. */
    public Vec3 pos() {
        return new Vec3(this.x, this.y, this.z);
    }

    /** Its species. */
    public AmbientBug kind() {
        return this.kind;
    }

    @Override
    public void remove() {
        // The removed check keeps a second remove() from decrementing twice, and the clamp at zero
        // holds the count non-negative even if it gets out of step.
        if (!this.removed) {
            COUNTS.merge(this.kind, -1, (a, b) -> Math.max(0, a + b));
            LIVE.remove(this);
        }
        super.remove();
    }

    private double ground(double x, double z) {
        return this.level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.floor(x), Mth.floor(z));
    }

    @Override
    public void tick() {
        Player p = Minecraft.getInstance().player;
        // Bugs are only meaningful relative to the local player, so with no player they go at once.
        if (p == null) {
            this.remove();
            return;
        }
        double px = this.x - p.getX();
        double pz = this.z - p.getZ();
        double py = this.y - p.getY();
        double d2 = px * px + py * py + pz * pz;
        // The 24-block radius is compared squared to avoid a square root each tick.
        if (d2 > 24 * 24) {
            // remove() also keeps the counts in step
            this.remove();
            return;
        }

        // bugs left behind the camera for a while wind down and fade out, freeing their place for
        // one in view
        Vector3fc fwd = Minecraft.getInstance().gameRenderer.getMainCamera().forwardVector();
        // Behind means the offset points away from the view direction by more than about 0.2 of
        // its length, and only beyond 6 blocks. After 80 such ticks the remaining life is cut to
        // 15, the length of the fade-out.
        if (d2 > 6 * 6 && px * fwd.x() + py * fwd.y() + pz * fwd.z() < -0.2 * Math.sqrt(d2)) {
            if (++this.behind > 80 && this.lifetime - this.age > 15) {
                this.lifetime = this.age + 15;
            }
        } else {
            this.behind = 0;
        }

        // crouching makes the player less of a threat
        double scareR = p.isCrouching() ? 1.0 : (this.kind.flies() ? 2.4 : 1.8);
        // Inside the radius the bug only startles if the player moves horizontally faster than
        // 0.01 blocks per tick, or is within 1 block no matter what.
        boolean scared = d2 < scareR * scareR && (p.getDeltaMovement().horizontalDistanceSqr() > 1.0E-4 || d2 < 1.0);

        // oFlap holds the previous tick's flap so extract can interpolate the wing angle.
        this.oFlap = this.flap;
        switch (this.kind.motion) {
            case FLUTTER -> this.flutter(scared, px, pz, false);
            case MOTH -> this.flutter(scared, px, pz, true);
            case HOVER -> this.hover(scared, px, pz, 2.5, 0.4, 2.0);
            case DAMSEL -> this.damsel(scared, px, pz);
            case CRAWL -> this.crawl(scared, px, pz, 0.016F);
            case ROLLER -> this.roller(scared, px, pz);
            case HOP -> this.hop(scared, px, pz);
        }

        // fade in and out so nothing pops
        int life = this.lifetime - this.age;
        this.setAlpha(Math.min(1.0F, this.age / 10.0F) * Math.min(1.0F, life / 15.0F));
        // super.tick runs last so the velocity set this tick is applied and age advances.
        super.tick();
    }

    // --- navigation ---------------------------------------------------------

    private void newTarget(double range, double lo, double hi) {
        this.tx = this.homeX + (this.random.nextDouble() * 2 - 1) * range;
        this.tz = this.homeZ + (this.random.nextDouble() * 2 - 1) * range;
        // The target height is measured from the ground under the target, so bugs follow the
        // terrain.
        this.ty = this.ground(this.tx, this.tz) + lo + this.random.nextDouble() * (hi - lo);
        this.timer = 40 + this.random.nextInt(60);
        this.landing = false;
    }

    private void steer(double speed, double wobble) {
        double dx = this.tx - this.x, dy = this.ty - this.y, dz = this.tz - this.z;
        // The 0.001 floor avoids dividing by zero when already at the target.
        double l = Math.max(0.001, Math.sqrt(dx * dx + dy * dy + dz * dz));
        // Each tick velocity moves 15% toward the target direction scaled to speed, so turns are
        // smoothed over several ticks; the wobble adds jitter sideways and a sine bob vertically.
        this.xd = Mth.lerp(0.15, this.xd, dx / l * speed) + (this.random.nextDouble() - 0.5) * wobble;
        this.yd = Mth.lerp(0.15, this.yd, dy / l * speed) + Mth.sin(this.age * 0.6F + this.phase) * wobble * 0.5;
        this.zd = Mth.lerp(0.15, this.zd, dz / l * speed) + (this.random.nextDouble() - 0.5) * wobble;
        double floor = this.ground(this.x, this.z) + 0.05;
        // A step that would sink below the floor is turned into a halved upward bounce.
        if (this.y + this.yd < floor) {
            this.yd = Math.abs(this.yd) * 0.5;
        }
        // Heading only updates when horizontal speed is non-negligible, so hovering does not spin
        // the sprite.
        if (this.xd * this.xd + this.zd * this.zd > 1.0E-5) {
            this.heading = (float) Mth.atan2(this.zd, this.xd);
        }
    }

    private void flee(double px, double pz, double far, double up) {
        // direction *from* the player
        double l = Math.max(0.1, Math.sqrt(px * px + pz * pz));
        this.tx = this.x + px / l * far;
        this.tz = this.z + pz / l * far;
        this.ty = this.y + up;
        this.timer = 30;
        this.landing = false;
    }

    // --- motion behaviours --------------------------------------------------

    private void flutter(boolean scared, double px, double pz, boolean moth) {
        if (this.sit > 0) {
            this.sit--;
            this.zd = this.yd = this.xd = 0;
            // Sitting butterflies slowly open and close their wings.
            this.flap = 1.25F + 0.2F * Mth.sin(this.age * 0.12F + this.phase);
            if (scared) {
                this.sit = 0;
            }
            return;
        }
        if (scared) {
            this.flee(px, pz, 4.0, 1.5);
        } else if (--this.timer <= 0 || Math.abs(this.x - this.tx) + Math.abs(this.y - this.ty) + Math.abs(this.z - this.tz) < 0.3) {
            // Reaching a landing target switches to sitting for 60-179 ticks.
            if (this.landing) {
                this.sit = 60 + this.random.nextInt(120);
                this.landing = false;
                return;
            }
            if (moth) {
                this.mothTarget();
            } else {
                this.newTarget(4.0, 0.4, 2.6);
                // now and then, aim for the ground and land
                if (this.random.nextInt(4) == 0) {
                    this.ty = this.ground(this.tx, this.tz) + 0.06;
                    this.landing = true;
                }
            }
        }
        this.steer(scared ? 0.13 : (moth ? 0.07 : 0.05), 0.02);
        this.phase += moth ? 1.5F : 1.1F;
        this.flap = 0.75F + 0.6F * Mth.sin(this.phase);
    }

    /** Moths drift toward block light and circle it once close. */
    private void mothTarget() {
        BlockPos here = BlockPos.containing(this.x, this.y, this.z);
        int best = this.level.getBrightness(LightLayer.BLOCK, here);
        BlockPos bestPos = null;
        // A brighter probe is only taken if strictly brighter than here.
        for (int[] d : new int[][]{{2, 0, 0}, {-2, 0, 0}, {0, 0, 2}, {0, 0, -2}, {0, 1, 0}, {0, -1, 0}}) {
            BlockPos q = here.offset(d[0], d[1], d[2]);
            int b = this.level.getBrightness(LightLayer.BLOCK, q);
            if (b > best) {
                best = b;
                bestPos = q;
            }
        }
        if (best >= 12) {
            // bright enough: circle here instead of flying into the light source
            double a = this.age * 0.25 + this.phase;
            this.tx = this.x + Math.cos(a) * 0.9;
            this.tz = this.z + Math.sin(a) * 0.9;
            this.ty = this.y + (this.random.nextDouble() - 0.5) * 0.6;
            this.timer = 6;
        } else if (bestPos != null) {
            this.tx = bestPos.getX() + 0.5;
            this.ty = bestPos.getY() + 0.5;
            this.tz = bestPos.getZ() + 0.5;
            this.timer = 10;
        } else {
            this.newTarget(5.0, 0.6, 3.5);
            this.timer = 20;
        }
    }

    private void hover(boolean scared, double px, double pz, double range, double lo, double hi) {
        if (scared || --this.timer <= 0) {
            if (scared) {
                this.flee(px, pz, 3.0, 0.8);
            } else {
                this.newTarget(range, lo, hi);
            }
            this.timer = 30 + this.random.nextInt(40);
        }
        // Velocity is proportional to the remaining distance (18% per tick), so hovering slows to
        // a near stop at the target.
        this.xd = (this.tx - this.x) * 0.18 + (this.random.nextDouble() - 0.5) * 0.004;
        this.yd = (this.ty - this.y) * 0.18 + (this.random.nextDouble() - 0.5) * 0.004;
        this.zd = (this.tz - this.z) * 0.18 + (this.random.nextDouble() - 0.5) * 0.004;
        if (this.xd * this.xd + this.zd * this.zd > 1.0E-5) {
            this.heading = (float) Mth.atan2(this.zd, this.xd);
        }
        this.phase += 2.0F;
        this.flap = 0.5F + 0.4F * Mth.sin(this.phase);
    }

    /** Damselflies keep low over the water's edge: short hovers, now and then a perch. */
    private void damsel(boolean scared, double px, double pz) {
        if (this.sit > 0) {
            this.sit--;
            this.zd = this.yd = this.xd = 0;
            if (scared) {
                this.sit = 0;
            }
            return;
        }
        // When a hover runs out, one time in three it settles on a perch instead of moving on.
        if (!scared && this.timer <= 1 && this.random.nextInt(3) == 0) {
            this.sit = 30 + this.random.nextInt(60);
            this.timer = 30 + this.random.nextInt(40);
            this.zd = this.yd = this.xd = 0;
            return;
        }
        this.hover(scared, px, pz, 2.0, 0.3, 1.2);
    }

    private void crawl(boolean scared, double px, double pz, float base) {
        float speed = base;
        if (scared) {
            this.heading = (float) Mth.atan2(pz, px) + (this.random.nextFloat() - 0.5F) * 0.6F;
            speed *= 3.0F;
        } else if (this.random.nextInt(20) == 0) {
            this.heading += (this.random.nextFloat() - 0.5F) * 1.6F;
        } else if (this.random.nextInt(40) == 0) {
            speed = 0;
        }
        // turn back rather than climb or drop more than a block, or walk into water
        double nx = this.x + Math.cos(this.heading) * speed;
        double nz = this.z + Math.sin(this.heading) * speed;
        double g0 = this.ground(this.x, this.z);
        double g1 = this.ground(nx, nz);
        boolean wet = this.level.getFluidState(BlockPos.containing(nx, g1 - 1, nz)).is(FluidTags.WATER);
        if (Math.abs(g1 - g0) > 1.01 || wet) {
            this.heading += Mth.PI;
            this.zd = this.xd = 0;
            g1 = g0;
        } else {
            this.xd = nx - this.x;
            this.zd = nz - this.z;
        }
        this.setPos(this.x, g1 + 0.02, this.z);
        this.yd = 0;
    }

    /** A pill millipede crawls, and curls up where it stands when startled. */
    private void roller(boolean scared, double px, double pz) {
        if (scared && this.sit <= 0) {
            this.sit = 60 + this.random.nextInt(60);
        }
        if (this.sit > 0) {
            this.sit--;
            this.zd = this.xd = this.yd = 0;
            return;
        }
        this.crawl(false, px, pz, 0.010F);
    }

    /** Grasshoppers and crickets sit, then spring off in an arc; a startled one jumps at once. */
    private void hop(boolean scared, double px, double pz) {
        double g = this.ground(this.x, this.z);
        if (this.airborne) {
            this.yd -= 0.04;
            if (this.y + this.yd <= g + 0.02) {
                this.airborne = false;
                this.setPos(this.x, g + 0.02, this.z);
                this.zd = this.yd = this.xd = 0;
                this.sit = 20 + this.random.nextInt(60);
            }
            return;
        }
        this.setPos(this.x, g + 0.02, this.z);
        this.zd = this.yd = this.xd = 0;
        if (scared) {
            this.heading = (float) Mth.atan2(pz, px) + (this.random.nextFloat() - 0.5F) * 0.8F;
        } else if (--this.sit > 0) {
            return;
        } else {
            this.heading += (this.random.nextFloat() - 0.5F) * 2.0F;
        }
        double speed = scared ? 0.18 : 0.09 + this.random.nextDouble() * 0.05;
        this.xd = Math.cos(this.heading) * speed;
        this.zd = Math.sin(this.heading) * speed;
        this.yd = scared ? 0.28 : 0.2;
        this.airborne = true;
    }

    // --- rendering ----------------------------------------------------------

    private void quad(QuadParticleRenderState state, Quaternionf q, float x, float y, float z, float u0, float u1,
                      int color, int light) {
        state.add(this.getLayer(), x, y, z, q.x, q.y, q.z, q.w, this.quadSize,
                u0, u1, this.getV0(), this.getV1(), color, light);
    }

    @Override
    public void extract(QuadParticleRenderState state, Camera camera, float pt) {
        Vec3 cam = camera.position();
        float x = (float) (Mth.lerp(pt, this.xo, this.x) - cam.x());
        float y = (float) (Mth.lerp(pt, this.yo, this.y) - cam.y());
        float z = (float) (Mth.lerp(pt, this.zo, this.z) - cam.z());
        int color = ARGB.colorFromFloat(this.alpha, this.rCol, this.gCol, this.bCol);
        int light = this.getLightCoords(pt);
        float u0 = this.getU0(), u1 = this.getU1();
        // The heading as the yaw used by the flat and wing quads.
        float yaw = (float) Mth.atan2(-Math.cos(this.heading), -Math.sin(this.heading));

        switch (this.kind.look) {
            case CARD -> super.extract(state, camera, pt);

            case FLAT -> {
                Quaternionf q = new Quaternionf().rotateY(yaw).rotateX(-Mth.HALF_PI);
                this.quad(state, q, x, y + 0.01F, z, u0, u1, color, light);
            }

            case SIDE -> {
                // camera-facing, mirrored to face the way it travels
                Quaternionf q = new Quaternionf();
                SingleQuadParticle.FacingCameraMode.LOOKAT_Y.setRotation(q, camera, pt);
                q.normalize();
                Vector3fc left = camera.leftVector();
                boolean goingLeft = Math.cos(this.heading) * left.x() + Math.sin(this.heading) * left.z() >= 0;
                this.quad(state, q, x, y + this.quadSize * 0.6F, z, goingLeft ? u0 : u1, goingLeft ? u1 : u0, color, light);
            }

            case WINGS -> {
                // two wings hinged on the body axis, each drawn from both sides with mirrored UVs
                float f = Mth.lerp(pt, this.oFlap, this.flap);
                Quaternionf body = new Quaternionf().rotateY(yaw).rotateX(-Mth.HALF_PI);
                Quaternionf r = new Quaternionf(body).rotateY(-f);
                Quaternionf l = new Quaternionf(body).rotateY(f);
                Vector3f rc = r.transform(new Vector3f(this.quadSize, 0, 0));
                Vector3f lc = l.transform(new Vector3f(-this.quadSize, 0, 0));
                this.quad(state, r, x + rc.x, y + rc.y, z + rc.z, u0, u1, color, light);
                this.quad(state, new Quaternionf(r).rotateY(Mth.PI), x + rc.x, y + rc.y, z + rc.z, u1, u0, color, light);
                this.quad(state, l, x + lc.x, y + lc.y, z + lc.z, u1, u0, color, light);
                this.quad(state, new Quaternionf(l).rotateY(Mth.PI), x + lc.x, y + lc.y, z + lc.z, u0, u1, color, light);
            }
        }
    }

    @Override
    protected Layer getLayer() {
        return Layer.TRANSLUCENT;
    }

    /** Provider registered per species, so one particle class serves every ambient particle type. */
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        private final AmbientBug kind;

        public Provider(SpriteSet sprites, AmbientBug kind) {
            this.sprites = sprites;
            this.kind = kind;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xd, double yd, double zd, RandomSource random) {
            return new AmbientBugParticle(level, x, y, z, this.kind, this.sprites.get(random), random);
        }
    }
}
