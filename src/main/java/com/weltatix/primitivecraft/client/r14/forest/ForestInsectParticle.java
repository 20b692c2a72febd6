/*
 * Simulates and draws one ambient forest insect on the client. The provider resolves a catalogue
 * kind and its sprites, takes the one-shot nextAnchor and builds the particle. Each tick then
 * checks distance and view against the local player and runs one motion routine for the kind. That
 * routine writes velocity or position through shared target, timer and sit state, and a fade is
 * applied before the base tick moves the particle. extract turns heading and wing flap into one or
 * more oriented quads for the kind's look. A static per-kind live counter in ForestInsects goes up
 * on construction and down on first removal.
 */
package com.weltatix.primitivecraft.client.r14.forest;

import com.weltatix.primitivecraft.world.r14.forest.ForestInsectOptions;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * The one particle class behind every forest insect. The catalogue kind picks the size, lifetime, motion
 * and look; all free movement is velocity steering toward a target that is re-rolled periodically.
 */
public class ForestInsectParticle extends SingleQuadParticle {

    /**
     * Anchor for the next particle the provider creates (a log face or a host entity id), or -1 for none.
     * The provider reads it once and resets it.
     */
    static int nextAnchor = -1;

    private final ForestInsects.Kind kind;
    /**
     * Random source passed in by the provider and used for every roll this particle makes.
     */
    private final RandomSource random;
    private final TextureAtlasSprite main;
    private final TextureAtlasSprite alt;
    /**
     * Spawn point; wandering, swarming and fallback hovering pick their targets around it, not
     * around the current position.
     */
    private final double homeX, homeY, homeZ;
    /**
     * Copy of nextAnchor taken at creation. TRUNK reads values 2 to 5 as a face, and FOLLOW uses
     * it as an entity id.
     */
    private final int anchor;

    /**
     * Travel direction in radians on the XZ plane, as atan2(z, x). TRUNK reuses it as an up/down
     * flag, where above half pi means heading down.
     */
    private float heading;
    /**
     * flap is the wing hinge angle and oFlap holds last tick's value for interpolation. phase is a
     * random per-particle offset that several motions also advance as a wing clock.
     */
    private float flap, oFlap, phase;

    /** Positive: ticks left sitting still. Negative: ticks left of a fleeing dash. */
    private int sit;

    /**
     * Countdown until the next re-target or light toggle; routines count it down and reset it to
     * their own ranges.
     */
    private int timer;
    /**
     * Set when the current target is on the ground; reaching it makes a FLUTTER insect sit instead
     * of picking a new target.
     */
    private boolean landing;
    /**
     * GLOW only: when true the insect uses the main sprite and full-bright light, otherwise the
     * alt sprite.
     */
    private boolean lit = true;

    /** Navigation target for all free movers, re-rolled near home. */
    private double tx, ty, tz;
    /**
     * Consecutive ticks spent behind the camera beyond 6 blocks; it drops back to zero once the
     * insect is in view or close.
     */
    private int behind;

    protected ForestInsectParticle(ClientLevel level, double x, double y, double z, ForestInsects.Kind kind,
                                   TextureAtlasSprite main, TextureAtlasSprite alt, int anchor, RandomSource random) {
        super(level, x, y, z, main);
        this.kind = kind;
        this.main = main;
        this.alt = alt;
        this.anchor = anchor;
        this.random = random;
        this.homeX = x;
        this.homeY = y;
        this.homeZ = z;
        // With no collision, no gravity and friction 1, the velocity each motion routine sets is
        // kept exactly, so the base tick just adds it to the position.
        this.hasPhysics = false;
        this.gravity = 0;
        this.friction = 1.0F;
        this.zd = 0;
        this.yd = 0;
        this.xd = 0;
        // Size varies by ±15% around the catalogue size, e.g. 0.1 gives 0.085 to 0.115.
        this.quadSize = kind.size() * (0.85F + random.nextFloat() * 0.3F);
        this.heading = random.nextFloat() * Mth.TWO_PI;
        this.phase = random.nextFloat() * Mth.TWO_PI;
        // Fliers live 300 to 599 ticks, others 400 to 799.
        this.lifetime = kind.flies() ? 300 + random.nextInt(300) : 400 + random.nextInt(400);
        this.tx = x;
        this.ty = y;
        this.tz = z;
        this.oFlap = this.flap = 0.8F;
        // Starts invisible; tick raises alpha over the first 10 ticks.
        this.setAlpha(0.0F);
        // Kinds whose index falls outside the live array are simply not counted.
        if (kind.index() < ForestInsects.live.length) {
            ForestInsects.live[kind.index()]++;
        }
    }

    @Override
    public void remove() {
        // The removed check makes the decrement happen once per particle even if remove runs
        // again, and the floor at zero stops the count from going negative.
        if (!this.removed && this.kind.index() < ForestInsects.live.length) {
            ForestInsects.live[this.kind.index()] = Math.max(0, ForestInsects.live[this.kind.index()] - 1);
        }
        super.remove();
    }

    private double ground(double x, double z) {
        // Top of the motion-blocking column, ignoring leaves, at the block containing x, z, so
        // leaf canopies never count as ground.
        return this.level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.floor(x), Mth.floor(z));
    }

    @Override
    public void tick() {
        Player p = Minecraft.getInstance().player;
        // With no local player there is nothing to measure against, so the particle is dropped.
        if (p == null) {
            this.remove();
            return;
        }
        // Offsets point from the player to the insect; the behaviours use them as the
        // away-from-player direction.
        double px = this.x - p.getX();
        double pz = this.z - p.getZ();
        double py = this.y - p.getY();
        double d2 = px * px + py * py + pz * pz;
        // Compared squared to avoid a square root: 24 blocks is a d2 of 576.
        if (d2 > 24 * 24) {
            // remove() also keeps the live count in step
            this.remove();
            return;
        }

        // insects left behind the camera for a while wind down and fade out
        Vector3fc fwd = Minecraft.getInstance().gameRenderer.getMainCamera().forwardVector();
        // Behind means more than 6 blocks away with the offset's part along the camera forward
        // below -0.2 of its length, about 101 degrees off the view. After 80 such ticks in a row,
        // lifetime is cut to 15 ticks from now, which the fade-out then covers.
        if (d2 > 6 * 6 && px * fwd.x() + py * fwd.y() + pz * fwd.z() < -0.2 * Math.sqrt(d2)) {
            if (++this.behind > 80 && this.lifetime - this.age > 15) {
                this.lifetime = this.age + 15;
            }
        } else {
            this.behind = 0;
        }

        // crouching or standing still makes the player less of a threat
        double scareR = p.isCrouching() ? 1.0 : (this.kind.flies() ? 2.4 : 1.8);
        // Scared needs the player inside scareR and either moving (squared horizontal speed above
        // 1e-4) or within one block. For example, a still player 1.5 blocks from a flier is
        // ignored, but a walking one is not.
        boolean scared = d2 < scareR * scareR && (p.getDeltaMovement().horizontalDistanceSqr() > 1.0E-4 || d2 < 1.0);

        // Saved before the motion routines change flap so extract can interpolate between ticks.
        this.oFlap = this.flap;
        switch (this.kind.motion()) {
            case FLUTTER -> this.flutter(scared, px, pz, false);
            case MOTH -> this.flutter(scared, px, pz, true);
            case HOVER -> this.hover(scared, px, pz, 2.5, 0.4, 2.0);
            case DRIFT -> this.drift(scared, px, pz);
            case SWARM -> this.swarm();
            case CRAWL -> this.crawl(scared, px, pz, 0.016F);
            case RUN -> this.run(scared, px, pz);
            case TRUNK -> this.trunk(scared);
            case WHIRL -> this.whirl(scared, px, pz);
            case FOLLOW -> this.follow(p);
            case BITE -> this.bite(p);
            case GLOW -> this.glow(scared);
            default -> {
            }
        }

        // fade in and out so nothing pops
        int life = this.lifetime - this.age;
        // Alpha is the product of a 10-tick fade-in and a 15-tick fade-out, e.g. age 5 with 100
        // left gives 0.5, and 6 ticks before the end gives 0.4.
        this.setAlpha(Math.min(1.0F, this.age / 10.0F) * Math.min(1.0F, life / 15.0F));
        // The base tick ages the particle, removes it at lifetime and moves it by the velocity
        // just set.
        super.tick();
    }

    // --- navigation ---------------------------------------------------------

    private void newTarget(double range, double lo, double hi) {
        // Target is a random point in a square of half-width range around home, e.g. range 4 keeps
        // x and z within 4 blocks of home, at lo to hi above the ground there.
        this.tx = this.homeX + (this.random.nextDouble() * 2 - 1) * range;
        this.tz = this.homeZ + (this.random.nextDouble() * 2 - 1) * range;
        this.ty = this.ground(this.tx, this.tz) + lo + this.random.nextDouble() * (hi - lo);
        // If the target is not reached first, it is re-rolled after 40 to 99 ticks.
        this.timer = 40 + this.random.nextInt(60);
        this.landing = false;
    }

    /**
     * Eases velocity 15% per tick toward a vector of length speed aimed at the target, then adds
     * random XZ jitter and a sine bob of half the wobble.
     */
    private void steer(double speed, double wobble) {
        double dx = this.tx - this.x, dy = this.ty - this.y, dz = this.tz - this.z;
        // The 0.001 floor avoids dividing by zero when already on the target.
        double l = Math.max(0.001, Math.sqrt(dx * dx + dy * dy + dz * dz));
        this.xd = Mth.lerp(0.15, this.xd, dx / l * speed) + (this.random.nextDouble() - 0.5) * wobble;
        this.yd = Mth.lerp(0.15, this.yd, dy / l * speed) + Mth.sin(this.age * 0.6F + this.phase) * wobble * 0.5;
        this.zd = Mth.lerp(0.15, this.zd, dz / l * speed) + (this.random.nextDouble() - 0.5) * wobble;
        double floor = this.ground(this.x, this.z) + 0.05;
        // Bounces upward at half speed rather than sink below 0.05 above the ground.
        if (this.y + this.yd < floor) {
            this.yd = Math.abs(this.yd) * 0.5;
        }
        // Heading only updates when horizontal speed exceeds about 0.003, so near-still hovering
        // does not spin the sprite.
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
        // Clearing landing means a flutterer reaching a flee target flies on instead of sitting.
        this.landing = false;
    }

    // --- motion behaviours --------------------------------------------------

    private void flutter(boolean scared, double px, double pz, boolean moth) {
        // While sitting, velocity is zero and the wings rest wide near 1.25 with a slow pulse. A
        // scare ends the sit, and the flee starts on the next tick.
        if (this.sit > 0) {
            this.sit--;
            this.zd = this.yd = this.xd = 0;
            this.flap = 1.25F + 0.2F * Mth.sin(this.age * 0.12F + this.phase);
            if (scared) {
                this.sit = 0;
            }
            return;
        }
        if (scared) {
            this.flee(px, pz, 4.0, 1.5);
        } else if (--this.timer <= 0 || Math.abs(this.x - this.tx) + Math.abs(this.y - this.ty) + Math.abs(this.z - this.tz) < 0.3) {
            if (this.landing) {
                // Arriving at a landing target starts a 60 to 179 tick sit.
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
                    // 0.06 above the ground sits just over steer's 0.05 floor, so the target can
                    // actually be reached.
                    this.ty = this.ground(this.tx, this.tz) + 0.06;
                    this.landing = true;
                }
            }
        }
        // Flees at 0.13 blocks per tick; otherwise moths fly at 0.07 and others at 0.05.
        this.steer(scared ? 0.13 : (moth ? 0.07 : 0.05), 0.02);
        this.phase += moth ? 1.5F : 1.1F;
        // Flap swings between 0.15 and 1.35 with phase, which moves faster for moths.
        this.flap = 0.75F + 0.6F * Mth.sin(this.phase);
    }

    private void mothTarget() {
        // Compares block light here with six neighbours (two blocks out on each horizontal axis,
        // one up, one down) and keeps only one strictly brighter than here.
        BlockPos here = BlockPos.containing(this.x, this.y, this.z);
        int best = this.level.getBrightness(LightLayer.BLOCK, here);
        BlockPos bestPos = null;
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
            // The 6-tick timer keeps the target a point 0.9 blocks off that turns with age,
            // tracing a loose circle.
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
            // With no brighter neighbour it wanders wider and higher than flutterers, checking the
            // light again after 20 ticks.
            this.newTarget(5.0, 0.6, 3.5);
            this.timer = 20;
        }
    }

    private void hover(boolean scared, double px, double pz, double range, double lo, double hi) {
        // A scared insect flees again every tick, and in both cases the timer restarts at 30 to
        // 69.
        if (scared || --this.timer <= 0) {
            if (scared) {
                this.flee(px, pz, 3.0, 0.8);
            } else {
                this.newTarget(range, lo, hi);
            }
            this.timer = 30 + this.random.nextInt(40);
        }
        // Unlike steer, velocity is set straight to 18% of the remaining offset, so it closes in
        // exponentially, e.g. 1 block away moves 0.18 and then about 0.15.
        this.xd = (this.tx - this.x) * 0.18 + (this.random.nextDouble() - 0.5) * 0.004;
        this.yd = (this.ty - this.y) * 0.18 + (this.random.nextDouble() - 0.5) * 0.004;
        this.zd = (this.tz - this.z) * 0.18 + (this.random.nextDouble() - 0.5) * 0.004;
        this.phase += 2.0F;
        this.flap = 0.5F + 0.4F * Mth.sin(this.phase);
    }

    /**
     * A slower flutter without landing or sitting, with targets within 3 blocks of home and 0.3 to
     * 1.4 above the ground.
     */
    private void drift(boolean scared, double px, double pz) {
        if (scared) {
            this.flee(px, pz, 2.5, 0.6);
        } else if (--this.timer <= 0) {
            this.newTarget(3.0, 0.3, 1.4);
        }
        this.steer(scared ? 0.06 : 0.025, 0.012);
        this.phase += 0.9F;
        this.flap = 0.6F + 0.3F * Mth.sin(this.phase);
    }

    private void swarm() {
        // a wobbling ring around the spawn point with a sine height
        double a = this.age * 0.07 + this.phase;
        // The target moves every tick, so steer chases a point circling home at radius 0.7 to 2.5
        // and within 0.8 of home's height rather than the ground.
        double r = 1.6 + Math.sin(this.age * 0.031 + this.phase) * 0.9;
        this.tx = this.homeX + Math.cos(a) * r;
        this.tz = this.homeZ + Math.sin(a) * r;
        this.ty = this.homeY + Math.sin(this.age * 0.05 + this.phase * 2) * 0.8;
        this.steer(0.09, 0.01);
        this.phase += 0.0F;
        this.flap = 0.5F + 0.5F * Mth.sin(this.age * 2.2F);
    }

    /**
     * Ground walker: height is pinned to the ground each tick and only xd and zd carry the step.
     */
    private void crawl(boolean scared, double px, double pz, float base) {
        float speed = base;
        if (scared) {
            // When scared it faces away from the player (atan2 of the offset) with up to ±0.3 rad
            // spread, at triple speed.
            this.heading = (float) Mth.atan2(pz, px) + (this.random.nextFloat() - 0.5F) * 0.6F;
            speed *= 3.0F;
        } else if (this.random.nextInt(20) == 0) {
            this.heading += (this.random.nextFloat() - 0.5F) * 1.6F;
        } else if (this.random.nextInt(40) == 0) {
            speed = 0;
        }
        // turn back rather than climb or drop more than a block
        double nx = this.x + Math.cos(this.heading) * speed;
        double nz = this.z + Math.sin(this.heading) * speed;
        double g0 = this.ground(this.x, this.z);
        double g1 = this.ground(nx, nz);
        if (Math.abs(g1 - g0) > 1.01) {
            this.heading += Mth.PI;
            this.zd = this.xd = 0;
        } else {
            this.xd = nx - this.x;
            this.zd = nz - this.z;
        }
        // Snaps to 0.02 above the ground at the probed spot, with yd zeroed so the base tick adds
        // no vertical move.
        this.setPos(this.x, g1 + 0.02, this.z);
        this.yd = 0;
    }

    private void run(boolean scared, double px, double pz) {
        // A negative sit counts down a 25-tick flying dash toward the flee target, and the insect
        // drops back onto the ground when it reaches zero.
        if (this.sit < 0) {
            this.sit++;
            this.steer(0.16, 0.01);
            if (this.sit == 0) {
                this.setPos(this.x, this.ground(this.x, this.z) + 0.02, this.z);
            }
            return;
        }
        if (scared) {
            this.flee(px, pz, 4.0, 0.8);
            this.sit = -25;
            return;
        }
        // Walks at 0.06 or pauses in 12-tick slots, two walking slots in every three, shifted per
        // particle by phase.
        boolean dash = (this.age / 12 + (int) (this.phase * 3)) % 3 != 0;
        this.crawl(false, px, pz, dash ? 0.06F : 0.0F);
    }

    private void trunk(boolean scared) {
        // wall dweller: stays on its face of the log, climbs or descends along the bark
        Direction face = (this.anchor >= 2 && this.anchor <= 5) ? Direction.from3DDataValue(this.anchor) : Direction.NORTH;
        float speed = scared ? 0.03F : (this.random.nextInt(30) == 0 ? 0.0F : 0.008F);
        // A 1 in 60 chance, or 1 in 4 when scared, flips between climbing and descending.
        if (this.random.nextInt(60) == 0 || (scared && this.random.nextInt(4) == 0)) {
            this.heading = this.heading > Mth.HALF_PI ? 0.0F : Mth.PI;
        }
        double ny = this.y + (this.heading > Mth.HALF_PI ? -speed : speed);
        // The block 0.6 behind the insect, into the log, must be a log and the block in front of
        // it on this face must be air, or it reverses.
        BlockPos bark = BlockPos.containing(this.x - face.getStepX() * 0.6, ny, this.z - face.getStepZ() * 0.6);
        if (this.level.getBlockState(bark).is(BlockTags.LOGS) && this.level.getBlockState(bark.relative(face)).isAir()) {
            this.yd = ny - this.y;
        } else {
            this.heading = this.heading > Mth.HALF_PI ? 0.0F : Mth.PI;
            this.yd = 0;
        }
        this.zd = this.xd = 0;
    }

    private void whirl(boolean scared, double px, double pz) {
        // Circles by turning 0.15 to 0.55 rad a tick at speed 0.03. When scared it turns slowly at
        // 0.12 and is pushed by 2% of the offset away from the player.
        this.heading += scared ? 0.05F : 0.35F + Mth.sin(this.age * 0.1F + this.phase) * 0.2F;
        float speed = scared ? 0.12F : 0.03F;
        double nx = this.x + Math.cos(this.heading) * speed + (scared ? px * 0.02 : 0);
        double nz = this.z + Math.sin(this.heading) * speed + (scared ? pz * 0.02 : 0);
        BlockPos under = BlockPos.containing(nx, this.y - 0.2, nz);
        // Checks the fluid just below the next spot; an empty fluid state there means the step
        // would leave the water.
        if (this.level.getFluidState(under).isEmpty()) {
            this.heading += Mth.PI; // stay on the water
            this.zd = this.xd = 0;
        } else {
            this.xd = nx - this.x;
            this.zd = nz - this.z;
        }
        this.yd = 0;
    }

    private void follow(Player p) {
        // Here the anchor is used as an entity id.
        Entity host = this.level.getEntity(this.anchor);
        if (host == null || !host.isAlive()) {
            // no living host: hover around home instead
            this.hover(false, 0, 0, 2.0, 0.6, 2.2);
            return;
        }
        double a = this.age * 0.12 + this.phase;
        // Circles the host at 0.7 of its width plus 0.4, e.g. 1.03 blocks for a 0.9-wide host,
        // 0.15 above its top with a 0.3 bob.
        this.tx = host.getX() + Math.cos(a) * (host.getBbWidth() * 0.7 + 0.4);
        this.tz = host.getZ() + Math.sin(a) * (host.getBbWidth() * 0.7 + 0.4);
        this.ty = host.getY() + host.getBbHeight() + 0.15 + Math.sin(this.age * 0.2 + this.phase) * 0.3;
        this.steer(0.16, 0.02);
        this.flap = 0.5F + 0.4F * Mth.sin(this.age * 2.5F);
    }

    private void bite(Player p) {
        if (--this.timer <= 0) {
            // mostly close around the player's head, sometimes further out
            boolean in = this.random.nextInt(3) > 0;
            double a = this.random.nextDouble() * Mth.TWO_PI;
            double r = in ? 0.5 + this.random.nextDouble() * 0.6 : 2.0 + this.random.nextDouble() * 2.0;
            this.tx = p.getX() + Math.cos(a) * r;
            this.tz = p.getZ() + Math.sin(a) * r;
            this.ty = p.getEyeY() + (this.random.nextDouble() - 0.5) * 0.8;
            this.timer = in ? 15 + this.random.nextInt(20) : 20 + this.random.nextInt(30);
        }
        // A squared horizontal speed above 0.01, about 0.1 blocks a tick, gives a 1 in 8 chance
        // each tick.
        if (p.getDeltaMovement().horizontalDistanceSqr() > 0.01 && this.random.nextInt(8) == 0) {
            this.timer = 0; // re-target now and then while the player moves
        }
        this.steer(0.11, 0.03);
        this.flap = 0.5F + 0.4F * Mth.sin(this.age * 3.0F);
    }

    private void glow(boolean scared) {
        // Stationary blinker: a scare darkens it for 60 ticks.
        if (scared) {
            this.lit = false; // startled: goes dark instead of running
            this.timer = 60;
        } else if (--this.timer <= 0) {
            // From dark it always relights, and from lit it stays lit three times in four; lit
            // spells last 80 to 199 ticks and dark ones 20 to 59.
            this.lit = !this.lit || this.random.nextInt(4) > 0;
            this.timer = this.lit ? 80 + this.random.nextInt(120) : 20 + this.random.nextInt(40);
        }
        // alt equals main when the kind lists only one sprite, so blinking then shows no sprite
        // change.
        this.setSprite(this.lit ? this.main : this.alt);
        this.zd = this.yd = this.xd = 0;
    }

    // --- rendering ----------------------------------------------------------

    @Override
    public int getLightCoords(float partialTick) {
        // glowing insects render at full brightness while lit
        return this.kind.motion() == ForestInsects.Motion.GLOW && this.lit ? 0xF000F0 : super.getLightCoords(partialTick);
    }

    /**
     * Adds one quad with the given rotation and camera-relative centre; v always spans the whole
     * sprite, while callers pass u0 and u1 swapped to mirror it.
     */
    private void quad(QuadParticleRenderState state, Quaternionf q, float x, float y, float z, float u0, float u1,
                      int color, int light) {
        state.add(this.getLayer(), x, y, z, q.x, q.y, q.z, q.w, this.quadSize,
                u0, u1, this.getV0(), this.getV1(), color, light);
    }

    @Override
    public void extract(QuadParticleRenderState state, Camera camera, float pt) {
        Vec3 cam = camera.position();
        // Position is interpolated between last and current tick by pt and made relative to the
        // camera for the render state.
        float x = (float) (Mth.lerp(pt, this.xo, this.x) - cam.x());
        float y = (float) (Mth.lerp(pt, this.yo, this.y) - cam.y());
        float z = (float) (Mth.lerp(pt, this.zo, this.z) - cam.z());
        int color = ARGB.colorFromFloat(this.alpha, this.rCol, this.gCol, this.bCol);
        int light = this.getLightCoords(pt);
        float u0 = this.getU0(), u1 = this.getU1();
        // A Y rotation derived from heading that FLAT and WINGS use to turn the body toward the
        // travel direction.
        float yaw = (float) Mth.atan2(-Math.cos(this.heading), -Math.sin(this.heading));

        switch (this.kind.look()) {
            // CARD keeps the base camera-facing billboard.
            case CARD -> super.extract(state, camera, pt);

            case FLAT -> {
                // Lies flat, turned to the heading and tipped 90 degrees onto the ground, drawn
                // 0.01 up so it sits just above the surface.
                Quaternionf q = new Quaternionf().rotateY(yaw).rotateX(-Mth.HALF_PI);
                this.quad(state, q, x, y + 0.01F, z, u0, u1, color, light);
            }

            case SIDE -> {
                // camera-facing, mirrored to face the way it travels
                Quaternionf q = new Quaternionf();
                SingleQuadParticle.FacingCameraMode.LOOKAT_Y.setRotation(q, camera, pt);
                q.normalize();
                Vector3fc left = camera.leftVector();
                // The sign of the heading's dot with the camera's left vector decides whether u is
                // flipped.
                boolean goingLeft = Math.cos(this.heading) * left.x() + Math.sin(this.heading) * left.z() >= 0;
                this.quad(state, q, x, y + this.quadSize * 0.6F, z, goingLeft ? u0 : u1, goingLeft ? u1 : u0, color, light);
            }

            case WINGS -> {
                // two wings hinged on the body axis, each drawn from both sides with mirrored UVs
                float f = Mth.lerp(pt, this.oFlap, this.flap);
                Quaternionf body = new Quaternionf().rotateY(yaw).rotateX(-Mth.HALF_PI);
                Quaternionf r = new Quaternionf(body).rotateY(-f);
                Quaternionf l = new Quaternionf(body).rotateY(f);
                // Each wing is pushed one quad size out along its own rotated X axis, so the two
                // wings spread to either side of the body instead of overlapping.
                Vector3f rc = r.transform(new Vector3f(this.quadSize, 0, 0));
                Vector3f lc = l.transform(new Vector3f(-this.quadSize, 0, 0));
                this.quad(state, r, x + rc.x, y + rc.y, z + rc.z, u0, u1, color, light);
                this.quad(state, new Quaternionf(r).rotateY(Mth.PI), x + rc.x, y + rc.y, z + rc.z, u1, u0, color, light);
                this.quad(state, l, x + lc.x, y + lc.y, z + lc.z, u1, u0, color, light);
                this.quad(state, new Quaternionf(l).rotateY(Mth.PI), x + lc.x, y + lc.y, z + lc.z, u0, u1, color, light);
            }

            case TRUNK -> {
                // flat against the log face, turned head up or head down
                Direction face = (this.anchor >= 2 && this.anchor <= 5) ? Direction.from3DDataValue(this.anchor) : Direction.NORTH;
                float faceYaw = switch (face) {
                    case SOUTH -> 0.0F;
                    case NORTH -> Mth.PI;
                    case EAST -> Mth.HALF_PI;
                    default -> -Mth.HALF_PI; // WEST
                };
                // faceYaw turns the quad onto the anchored face, and a half turn about Z flips it
                // head down when heading marks a descent.
                Quaternionf q = new Quaternionf().rotateY(faceYaw).rotateZ(this.heading > Mth.HALF_PI ? Mth.PI : 0.0F);
                this.quad(state, q, x, y, z, u0, u1, color, light);
            }
        }
    }

    @Override
    protected Layer getLayer() {
        // Translucent so the fade alpha shows.
        return Layer.TRANSLUCENT;
    }

    /**
     * Builds the particle for the options' catalogue kind from the particles atlas, taking the anchor the
     * spawner left in {@link ForestInsectParticle#nextAnchor}.
     */
    public static class Provider implements ParticleProvider<ForestInsectOptions> {
        private static final Identifier ATLAS = Identifier.withDefaultNamespace("particles");

        @Override
        public Particle createParticle(ForestInsectOptions options, ClientLevel level, double x, double y, double z,
                                       double xa, double ya, double za, RandomSource s) {
            // A null result means the catalogue has no such kind.
            ForestInsects.Kind kind = ForestInsects.kind(options.kind());
            // Reset before any early return so a stale anchor never carries over to a later
            // particle.
            int anchor = ForestInsectParticle.nextAnchor;
            ForestInsectParticle.nextAnchor = -1;
            if (kind == null || kind.sprites().isEmpty()) {
                // Returning null spawns nothing.
                return null;
            }
            TextureAtlas atlas = Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(ATLAS);
            TextureAtlasSprite main = atlas.getSprite(kind.sprites().getFirst());
            // Uses the second sprite if listed, otherwise reuses the first.
            TextureAtlasSprite alt = kind.sprites().size() > 1 ? atlas.getSprite(kind.sprites().get(1)) : main;
            return new ForestInsectParticle(level, x, y, z, kind, main, alt, anchor, s);
        }
    }
}
