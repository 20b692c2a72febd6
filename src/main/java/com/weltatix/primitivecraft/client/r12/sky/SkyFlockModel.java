package com.weltatix.primitivecraft.client.r12.sky;

import com.weltatix.primitivecraft.client.r12.sky.mesh.SkyMeshes;
import com.weltatix.primitivecraft.entity.r12.sky.SkySpecies;
import com.weltatix.primitivecraft.entity.r12.sky.SkySpecies.Formation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

/**
 * Animates a whole flock as one model: each rank maps to a bone slot through a
 * coprime-stride bijection, and flight is a closed-form function of
 * {@code ageInTicks}, the flock seed and the render state.
 */
public class SkyFlockModel extends EntityModel<SkyFlockRenderer.State> {
    private final SkySpecies species;
    private final int count;
    private final float scale, centreY;
    // per-bone morph index, and whether that morph is a young one that
    // renders at 0.9x
    private final int[] morph;
    private final boolean[] young;
    private final int[] strides;   // coprime to count
    // per-bone model parts, resolved once
    private final ModelPart[] bird, wingL, wingR;
    private final @Nullable ModelPart[] tipL, tipR, hindL, hindR, legs;
    // scratch buffers for place(): current sample and look-ahead sample
    private final float[] sampleNow = new float[3], sampleAhead = new float[3];

    public SkyFlockModel(ModelPart root, SkySpecies species) {
        super(root, SkyMeshes.translucent(species.id)
                ? RenderTypes::entityTranslucent
                : RenderTypes::entityCutout);
        this.species = species;
        this.count = SkyMeshes.count(species.id);
        this.scale = SkyMeshes.scale(species.id);
        this.centreY = 24.016F - species.boxHeight * 8F;      // keep on the flock centre

        int[] m = SkyMeshes.morphs(species.id);
        String[] names = SkyMeshes.morphNames(species.id);
        morph = new int[count];
        young = new boolean[count];
        for (int i = 0; i < count; i++) {
            morph[i] = i < m.length ? m[i] : 0;
            String name = morph[i] < names.length ? names[morph[i]] : "";
            young[i] = name.equals("juvenile") || name.equals("cygnet") || name.equals("subimago");
        }

        List<Integer> co = new ArrayList<>();
        // The bound of at least 2 makes a count of 1 still yield stride 1, so the list is never
        // empty; for count 6 the strides are 1 and 5.
        for (int a = 1; a < Math.max(2, count); a++) {
            if (gcd(a, count) == 1) co.add(a);
        }
        strides = co.stream().mapToInt(Integer::intValue).toArray();

        bird = new ModelPart[count];
        wingL = new ModelPart[count];
        wingR = new ModelPart[count];
        tipL = new ModelPart[count];
        tipR = new ModelPart[count];
        hindL = new ModelPart[count];
        hindR = new ModelPart[count];
        legs = new ModelPart[count];
        for (int i = 0; i < count; i++) {
            ModelPart b = root.getChild("b" + i);
            bird[i] = b;
            wingL[i] = b.getChild("wing_left");
            wingR[i] = b.getChild("wing_right");
            tipL[i] = wingL[i].hasChild("wing_left_tip") ? wingL[i].getChild("wing_left_tip") : null;
            tipR[i] = wingR[i].hasChild("wing_right_tip") ? wingR[i].getChild("wing_right_tip") : null;
            hindL[i] = b.hasChild("hindwing_left") ? b.getChild("hindwing_left") : null;
            hindR[i] = b.hasChild("hindwing_right") ? b.getChild("hindwing_right") : null;
            legs[i] = b.hasChild("legs") ? b.getChild("legs") : null;
        }
    }

    private static int gcd(int a, int b) { return b == 0 ? a : gcd(b, a % b); }

    /** Deterministic per-bone roll in 0..1: integer hash, no drifting RNG. */
    public static float h(int i, int k) {
        // Multiply by large odd constants and xor-shift so nearby (i, k) pairs land far apart; int
        // overflow wraps, and that wrap is part of the mixing.
        int x = i * 374761393 + k * 668265263;
        x = (x ^ (x >>> 13)) * 1274126177;
        x = x ^ (x >>> 16);
        // Keep the low 24 bits, which a float holds exactly, so the result lies in [0, 1) and
        // never reaches 1.
        return (x & 0xFFFFFF) / (float) 0x1000000;
    }

    /** rank -> bone slot, a bijection, coprime stride and seeded base. */
    public int slotOf(int rank, int seed) {
        // With one bone or none, every rank shares slot 0; this guard also keeps floorMod off a
        // zero count.
        if (count <= 1) return 0;
        // Pick the stride from the seed's upper bits and the base from the seed itself, so flocks
        // with different seeds permute differently. Because the stride is coprime to count,
        // a*rank+b mod count visits every slot once for ranks 0..count-1; with count 5, a 2, b 3,
        // ranks 0..4 map to 3,0,2,4,1.
        int a = strides[Math.floorMod(seed >>> 3, strides.length)];
        int b = Math.floorMod(seed, count);
        return Math.floorMod(a * rank + b, count);
    }

    private static float smooth(float x) {
        x = Mth.clamp(x, 0F, 1F);
        return x * x * (3F - 2F * x);
    }

    private static float lerpAngle(float a, float b, float t) {
        // Wrap the radian difference through degrees so the blend takes the short way round: from
        // 3.0 to -3.0 rad it moves about +0.28, not -6.0.
        float d = Mth.wrapDegrees((b - a) * 57.295776F) * Mth.DEG_TO_RAD;
        return a + d * t;
    }

    @Override
    public void setupAnim(SkyFlockRenderer.State state) {
        super.setupAnim(state);
        SkySpecies s = species;
        // a murmuration flag overrides the species' own formation
        Formation formation = state.murmur ? Formation.MURMUR : s.formation;
        // Clamp the living count to at least 1 so the formations that divide by n, MURMUR among
        // them, never divide by zero.
        int n = Math.min(count, Math.max(state.birds, 1));

        int seed = state.seed;
        // Only seed mod 97 reaches the hash, so seeds 97 apart give the same per-bird shapes while
        // still permuting the bones differently.
        int mix = Math.floorMod(seed, 97) * 31; // integer term for h(); shape hash, not a seed
        // Offset time by a seeded amount so two flocks spawned together are out of phase.
        float t = state.ageInTicks + Math.floorMod(seed, 997) * 13.7F;
        float scatter = state.scatter;
        boolean hop = formation == Formation.HOP;   // hoppers are always on the ground
        float perch = hop ? 1F : state.perch;
        // aligned formations ignore the flock velocity for heading
        boolean aligned = formation.aligned;
        float fvx = aligned ? 0F : state.vx;
        float fvz = aligned ? 0F : -state.vz;
        // rotation that carries the perch offsets into the flock's frame
        float theta = (180F - (aligned ? Mth.wrapDegrees(state.flockYaw) : 0F)) * (float) (Math.PI / 180);
        float cth = Mth.cos(theta), sth = Mth.sin(theta);

        for (int i = 0; i < count; i++) bird[i].visible = false;
        // iterate per rank, including falling ranks past the living count
        int drawn = Math.min(count, Math.max(n, state.birds + state.fallCount));
        for (int r = 0; r < drawn; r++) {
            // this rank's fall age, or -1 if it is not falling
            float fall = -1F;
            // If a rank appears more than once in the fall list, the last entry's age wins.
            for (int k = 0; k < state.fallCount; k++) {
                if (state.fallIndex[k] == r) {
                    fall = state.fallAge[k];
                }
            }
            boolean alive = r < state.birds;
            // A dead rank disappears 40 ticks after its fall began, or at once if it never fell.
            if (!alive && !(fall >= 0F && fall < 40F)) continue;
            int slot = slotOf(r, seed);
            ModelPart b = bird[slot];
            b.visible = true;
            int hi = r + mix; // integer hash index for h()
            // a falling bird holds its formation time from the moment it was hit
            float tt = fall >= 0F && !alive ? t - fall : t;
            // sample the deterministic formation; the same place() drives the
            // look-ahead below, so the body and its heading cannot desync
            place(formation, r, hi, n, tt, scatter, sampleNow);

            float byaw, bpitch, broll = 0F;
            if (aligned) {
                // no trajectory to follow, just a gentle sway
                byaw = 0.06F * Mth.sin(tt * 0.05F + r * 1.7F);
                bpitch = -0.04F * Mth.cos(tt * 0.037F + 3.1F * r);
            } else {
                // Look half a tick ahead; doubling the difference turns it into a per-tick
                // velocity before the flock's own velocity is added.
                place(formation, r, hi, n, tt + 0.5F, scatter, sampleAhead);
                float dx = (sampleAhead[0] - sampleNow[0]) * 2F + fvx;
                float dy = (sampleAhead[1] - sampleNow[1]) * 2F + state.vy;
                float dz = (sampleAhead[2] - sampleNow[2]) * 2F + fvz;
                float sp = Mth.sqrt(dx * dx + dy * dy + dz * dz);
                // face the look-ahead direction plus the flock's own velocity
                byaw = (float) Mth.atan2(-dx, -dz);
                // Below 1e-4 the direction is undefined, so the pitch is held level instead of
                // dividing by near zero.
                bpitch = sp < 1e-4F ? 0F
                    : Mth.clamp((float) Math.asin(Mth.clamp(-dy / sp, -1F, 1F)), -0.6F, 0.6F);
                if (formation == Formation.DART) {
                    // a darter faces wherever it is heading next
                    byaw = dartHeading(hi, tt);
                }
            }

            // flight position (model px)
            float px = sampleNow[0] * 16F, py = centreY - sampleNow[1] * 16F, pz = sampleNow[2] * 16F;

            // perching: blend from flight toward the fixed perch offset
            float settle = 0F;
            // Ranks beyond the perch arrays never settle and keep flying.
            if (perch > 0F && r < state.perchDx.length) {
                // stagger the onset per bird so the flock doesn't land in unison
                float delay = 0.35F * h(hi, 23);
                // Onset is delayed by up to 0.35, then eased; with a delay of 0.2 and a perch of
                // 0.6 the raw value is 0.5 and settle is 0.5.
                settle = smooth((perch - delay) / (1F - delay));
                // rotate the perch offset into the flock's frame
                float wx = state.perchDx[r], wz = state.perchDz[r];
                float sx = wx * cth - wz * sth;
                float sz = wx * sth + wz * cth;
                float gx = -sx * 16F, gz = sz * 16F;
                float gy = 24.016F - (state.perchDy[r] + s.perchLift) * 16F;
                // settled heading: a hashed direction that drifts slowly
                float gaze = h(hi, 24) * 6.283F + 0.6F * Mth.sin(t * 0.013F + r * 2.3F);
                // an occasional head dip
                float cock = Math.max(0F, Mth.sin(t * 0.07F + 6.283F * h(hi, 25)) - 0.8F) * 3F;
                px = Mth.lerp(settle, px, gx);
                // occasional small bob (birds only)
                py = Mth.lerp(settle, py, gy)
                    - (s.insect ? 0F
                        : 1.2F * Math.max(0F, Mth.sin(t * 0.21F + 6F * h(hi, 26)) - 0.93F) * 14F);
                pz = Mth.lerp(settle, pz, gz);
                byaw = lerpAngle(byaw, gaze, settle);
                bpitch = Mth.lerp(settle, bpitch, -0.12F + (s.insect ? 0F : cock));
                // ground hopping: a parabolic hop between hashed ground points
                // at the end of each per-bird period
                if (hop) {
                    float period = 40F + 80F * h(hi, 31);
                    float u = (t + 300F * h(hi, 32)) / period;
                    int hopIdx = Mth.floor(u);
                    float frac = u - hopIdx;
                    // Only the last 20% of each period is airborne; 4*phase*(1-phase) peaks at 1
                    // when phase is 0.5, so the hop height is 16*radius px.
                    float phase = frac > 0.80F ? (frac - 0.80F) / 0.20F : 0F;
                    float radius = (0.25F + 0.35F * h(hi, 33)) * (1F + 2F * scatter);   // spooked larger
                    py -= 16F * radius * 4F * phase * (1F - phase);
                    // Consecutive hop indices share a hashed end point, so each hop lands where
                    // the next one starts.
                    px += 8F * (Mth.lerp(phase, h(hi * 7 + hopIdx, 34), h(hi * 7 + hopIdx + 1, 34)) - 0.5F);
                    pz += 8F * (Mth.lerp(phase, h(hi * 7 + hopIdx, 35), h(hi * 7 + hopIdx + 1, 35)) - 0.5F);
                    bpitch = 0F;
                }
            }

            // a falling bird drops and tumbles
            if (fall >= 0F && !alive) {
                // Fall distance grows as the square of age: after 20 ticks, 0.025*400*16 = 160 px.
                py += 0.025F * fall * fall * 16F;
                bpitch = fall * 0.45F;
                broll = fall * 0.3F;
            }

            b.x = px; b.y = py; b.z = pz; b.yRot = byaw; b.xRot = bpitch; b.zRot = broll;

            // Size varies by slot rather than by rank, so a bone keeps its size when ranks change;
            // young morphs shrink to 0.9x on top of that.
            float sc = scale * (0.88F + 0.24F * h(slot * 13 + Math.floorMod(seed, 17), 13))
                * (young[slot] ? 0.9F : 1F);
            b.xScale = sc; b.yScale = sc; b.zScale = sc;

            // wings() adds to the part rotations, so it must run after super.setupAnim has reset
            // the pose this frame.
            wings(slot, r, hi, tt, scatter, fall >= 0F && !alive, settle);
        }
    }

    /** Deterministic flight sample into {@code out} (blocks): slot r of n at
     *  time t, steered into the formation and roughed out by scatter. */
    private void place(Formation formation, int r, int hi, int n, float t, float scatter,
                              float[] out) {
        SkySpecies s = species;
        float x, y, z;
        switch (formation) {
            case V -> {
                // a chevron: rank 0 is the apex, the others alternate sides
                int k = (r + 1) / 2;                 // 0,1,1,2,2,...
                int side = r == 0 ? 0 : (r % 2 == 1 ? 1 : -1);
                int kmax = n / 2;
                float sp = (float) s.spacing;
                x = side * k * sp * 0.85F * (1F + 0.08F * Mth.sin(t * 0.013F))
                    + 0.25F * Mth.sin(t * 0.05F + r * 7F);
                y = 0.35F * Mth.sin(t * 0.037F + r * 3.1F);
                z = k * sp - kmax * sp * 0.5F + 0.30F * Mth.sin(t * 0.031F + r * 5F);
            }
            case LINE -> {
                // a single file along the centreline with a sideways ripple
                float sp = (float) s.spacing;
                z = r * sp - (n - 1) * sp * 0.5F;
                x = 1.2F * Mth.sin(t * 0.06F - r * 0.7F);
                y = 0.3F * Mth.sin(t * 0.08F + r * 1.0F);
            }
            case BUNCH -> {
                // The cube root of a uniform roll and an arccos polar angle spread points evenly
                // through the ball rather than bunching them at the centre.
                float rad = (float) s.orbitRadius * (float) Math.cbrt(h(hi, 1));
                float az = 6.283F * h(hi, 2), pol = (float) Math.acos(2F * h(hi, 3) - 1F);
                x = rad * Mth.sin(pol) * Mth.cos(az) + 0.6F * Mth.sin(t * 0.07F + h(hi, 4) * 6F);
                y = 0.5F * rad * Mth.cos(pol) + 0.4F * Mth.sin(t * 0.09F + h(hi, 5) * 6F);
                z = rad * Mth.sin(pol) * Mth.sin(az) + 0.6F * Mth.cos(t * 0.06F + h(hi, 6) * 6F);
            }
            case MURMUR -> {
                // points on a Fibonacci sphere, stretched into a pulsing
                // ellipsoid that slowly turns about the vertical, then warped
                float go = (float) Math.acos(Math.max(-1.0, 1.0 - 2.0 * (r + 0.5) / n));     // polar
                // Stepping by the golden angle keeps successive ranks from lining up in azimuth.
                float ga = (float) (Math.PI * (1.0 + Math.sqrt(5.0)) * r);   // azimuth spiral
                float ux = Mth.sin(go) * Mth.cos(ga), uy = Mth.cos(go), uz = Mth.sin(go) * Mth.sin(ga);
                float rr = 9.0F;
                float ra = rr + 4.0F * Mth.sin(t * 0.011F);
                float rb = 3.0F + 1.5F * Mth.sin(t * 0.017F + 1F);
                float rc = rr * 0.66F + 3.0F * Mth.sin(t * 0.013F + 2F);
                float vx = ux * ra, vy = uy * rb, vz = uz * rc;
                // slow overall yaw (varies a little so the turn never stalls)
                float yaw = t * 0.004F + 0.8F * Mth.sin(t * 0.006F);
                float cy = Mth.cos(yaw), sy = Mth.sin(yaw);
                x = vx * cy - vz * sy; z = vx * sy + vz * cy; y = vy;
                x += 2.5F * Mth.sin(t * 0.050F + z * 0.25F + y * 0.30F);
                y += 1.8F * Mth.sin(t * 0.060F + x * 0.20F);
                z += 2.0F * Mth.sin(t * 0.045F + x * 0.22F);
            }
            case COLUMN -> {
                // a tight vertical column, each bird circling in either direction
                float rad = 0.9F * h(hi, 1);
                float ang = 6.283F * h(hi, 2) + 0.3F * t * (h(hi, 3) < 0.5F ? 1F : -1F);
                x = rad * Mth.cos(ang) + 0.15F * Mth.sin(t * 0.9F + r);
                z = rad * Mth.sin(ang);
                // stagger heights so the column reads as a shaft, not a ring
                y = 3.0F * h(hi, 4) - 1.5F + 0.6F * Mth.sin(t * 0.25F + h(hi, 5) * 6F);
            }
            case DANCE -> {
                // each bird climbs, then sinks back, on its own seeded period
                float period = 60F + 30F * h(hi, 1);
                // Java's % keeps the sign of the dividend, so a negative t is folded back into [0,
                // 1).
                float ph = ((t + 100F * h(hi, 2)) / period) % 1F;
                if (ph < 0F) ph += 1F;
                // Rise over the first 35% of the period, then sink over the remaining 65%; both
                // legs meet at 3.
                float climb = ph < 0.35F ? ph / 0.35F * 3F : 3F * (1F - (ph - 0.35F) / 0.65F);
                y = climb - 1.5F;
                // small slowly turning cloud
                float rad = 2.0F * h(hi, 3), ang = 6.283F * h(hi, 4) + 0.01F * t;
                x = rad * Mth.cos(ang);
                z = rad * Mth.sin(ang);
            }
            case DART -> {
                // hold a station, then dart (eased) to the next hashed one
                float dwell = 40F;
                // Each bird's hashed phase offset spreads the darts, so the flock never jumps all
                // at once.
                float st = (t + dwell * h(hi, 9)) / dwell;
                int seg = Mth.floor(st);
                float ph = st - seg;
                // A bird holds its station for 75% of each 40-tick segment and moves during the
                // last 25%.
                float lag = ph < 0.75F ? 0F : (ph - 0.75F) / 0.25F;
                float eased = lag * lag * (3F - 2F * lag);
                x = Mth.lerp(eased, dartX(hi, seg), dartX(hi, seg + 1));
                y = Mth.lerp(eased, dartY(hi, seg), dartY(hi, seg + 1));
                z = Mth.lerp(eased, dartZ(hi, seg), dartZ(hi, seg + 1));
                x += 0.05F * Mth.sin(t * 1.3F + r);
                y += 0.05F * Mth.sin(t * 1.7F + r * 2F);
            }
            case FLUTTER -> {
                // each flier wanders on its own erratic path: per-axis
                // frequencies and hashed phases
                x = 2.2F * Mth.sin(t * 0.031F * (0.7F + 0.6F * h(hi, 1)) + h(hi, 2) * 6F)
                    + 0.8F * Mth.sin(t * 0.110F + h(hi, 3) * 6F);
                y = 0.7F * Mth.sin(t * 0.050F + h(hi, 4) * 6F)
                    + 0.3F * Mth.sin(t * 0.230F + h(hi, 5) * 6F);
                z = 2.2F * Mth.sin(t * 0.027F * (0.7F + 0.6F * h(hi, 6)) + h(hi, 7) * 6F)
                    + 0.8F * Mth.cos(t * 0.130F + h(hi, 8) * 6F);
            }
            default -> {
            float rad = (float) s.orbitRadius * (0.35F + 0.65F * h(hi, 1));
            boolean ket = formation == Formation.KETTLE;
            boolean retro = h(hi, 3) < 0.5F;
            // KETTLE always circles one way; the other orbits pick a direction per bird.
            float dir = ket || retro ? 1F : -1F;
            float ang = 6.283F * h(hi, 2) + (float) s.orbitSpeed * (0.7F + 0.6F * h(hi, 4)) * dir * t;
            float dx0 = 0.3F * rad * Mth.cos(6.283F * h(hi, 5));
            float dz0 = 0.3F * rad * Mth.sin(6.283F * h(hi, 5));
            x = dx0 + rad * Mth.cos(ang);

            z = dz0 + rad * Mth.sin(ang) * (formation == Formation.SWIRL ? 0.6F : 0.8F);
            if (formation == Formation.SWIRL) z += 0.25F * rad * Mth.sin(2F * ang);

            y = (float) s.vertSpread * (h(hi, 6) - 0.5F) + (float) s.bob * Mth.sin(t * 0.04F + h(hi, 7) * 6F);
            // KETTLE replaces the hashed height with evenly stacked ranks 1.8 apart, centred on
            // the middle rank.
            if (ket) y = (r - (n - 1) * 0.5F) * 1.8F + (float) s.bob * Mth.sin(t * 0.03F + r);
            if (formation == Formation.BATS) {
                // extra fast jitter on top of the orbit
                x += 1.2F * Mth.sin(t * 0.35F + r);
                y += 1.0F * Mth.sin(t * 0.27F + r);
            }
            if (formation == Formation.TUMBLE && h(hi, 8) < 0.3F) {
                // some birds periodically drop out of the orbit
                y -= 1.5F * Math.max(0F, Mth.sin(t * 0.02F + 6.283F * h(hi, 9)) - 0.8F) * 5F;
            }
            }
        }

        // scatter roughs the formation out by radius/altitude and a lateral
        // offset, smoothly from calm to panic
        if (scatter > 0F) {
            // Scatter scales the spread up to 3.2x at full panic and adds a per-bird lift and
            // offset; insects shift less.
            float grow = 1F + 2.2F * scatter;
            float rise = scatter * (s.insect ? 1.0F : 3.0F) * (0.5F + h(hi, 10));
            float side = (h(hi, 14) - 0.5F) * (s.insect ? 1.5F : 6F) * scatter;
            float fwd = (h(hi, 15) - 0.5F) * (s.insect ? 1.5F : 6F) * scatter;
            x = x * grow + side;
            z = z * grow + fwd;
            y = y * (1F + scatter) + rise;
        }
        out[0] = x; out[1] = y; out[2] = z;
    }

    // dart stations -- seeded hash field per segment
    private static float dartX(int i, int seg) { return 8F * (h(i * 31 + seg, 1) - 0.5F); }
    private static float dartY(int i, int seg) { return 2F * h(i * 31 + seg, 2) - 1F; }
    private static float dartZ(int i, int seg) { return 8F * (h(i * 31 + seg, 3) - 0.5F); }

    /** Current dart heading from this bird's present segment, for alignment. */
    private float dartHeading(int i, float t) {
        // This uses the same 40-tick dwell and h(i, 9) phase as the DART case in place(), so the
        // heading matches the segment being flown.
        int seg = Mth.floor((t + 40F * h(i, 9)) / 40F);
        float dx = dartX(i, seg + 1) - dartX(i, seg);
        float dz = dartZ(i, seg + 1) - dartZ(i, seg);
        return (float) Mth.atan2(-dx, -dz);
    }

    /** Adds the flap, glide and fold pose of one bone's wings and legs. */
    private void wings(int slot, int r, int hi, float t, float scatter, boolean falling, float settle) {
        SkySpecies s = species;
        ModelPart l = wingL[slot], rw = wingR[slot];
        ModelPart tl = tipL[slot], tr = tipR[slot];
        ModelPart lg = legs[slot];
        // legs drop to grip as the bird settles
        if (lg != null) lg.xRot -= 1.45F * settle;
        // Falling birds skip flapping, but the leg grip above still applies.
        if (falling) { l.zRot += 0.40F; rw.zRot -= 0.40F; return; } // limp wings while falling

        float active = s.flapRate * (0.88F + 0.24F * h(hi, 18)) * (1F + 0.6F * scatter);
        float ph = active * t + 6.283F * h(hi, 11);
        // a shallow per-rank drift breaks the lock-step stamp across a V
        if (s.formation == Formation.V) ph -= ((r + 1) / 2) * 0.9F;
        float amp = s.flapAmp * (1F + 0.3F * scatter) * (0.92F + 0.16F * h(hi, 16));

        // flap/glide cadence: the glide share sets how much of the cycle coasts
        float coast = 0F;
        // Once scatter reaches 0.3 there is no gliding at all.
        if (s.glideShare > 0F && scatter < 0.3F) {   // panic overrides gliding
            float period = s.glidePeriod * (0.80F + 0.40F * h(hi, 19));
            float g = Mth.sin(t * 6.283F / period + 6.283F * h(hi, 12))
                - (1F - 2F * s.glideShare);
            // The factor 4 gives a quick ramp instead of a hard switch between flapping and
            // coasting.
            coast = Mth.clamp(g * 4F, 0F, 1F);
        }
        // a settled bird stops flapping and gliding
        float flying = 1F - settle;
        float flap = (1F - coast) * flying;
        coast *= flying;

        float wingSweep = 0F, bank = 0F;
        // Wing poses follow the species' formation, not the murmuration override used in
        // setupAnim.
        Formation formation = s.formation;
        float wingLift, tipOff;
        switch (formation) {
            case DANCE -> {
                // flap while climbing, hold the wings raised while sinking
                float period = 60F + 30F * h(hi, 1);
                // This must match the DANCE period and phase in place() so the wings beat only
                // while the bird climbs.
                float ph2 = ((t + 100F * h(hi, 2)) / period) % 1F;
                if (ph2 < 0F) ph2 += 1F;
                wingLift = ph2 < 0.35F ? amp * Mth.sin(ph) : 0.7F + 0.05F * Mth.sin(ph * 2F);
                tipOff = 0F;
            }
            case FLUTTER -> {
                // wobbly beat; wings rise as the flier settles
                float p = ph + 0.6F * Mth.sin(t * 0.07F + 6F * h(hi, 17));
                wingLift = (0.55F + amp * Mth.sin(p)) * flying + 1.4F * settle;
                tipOff = 0F;
            }
            case GLIDE -> {
                wingLift = flap * amp * Mth.sin(ph) + coast * 0.20F;
                tipOff = flap * 0.45F * amp * Mth.sin(ph - 0.9F) - coast * 0.40F;
            }
            case KETTLE -> {
                wingLift = flap * amp * Mth.sin(ph) + coast * (0.08F + 0.03F * Mth.sin(t * 0.07F + r));
                tipOff = flap * 0.40F * amp * Mth.sin(ph - 0.9F) + coast * 0.16F;
                bank = 0.3F * coast;
            }
            case SWIRL -> {
                wingLift = flap * amp * Mth.sin(ph) + coast * 0.04F;
                tipOff = flap * 0.30F * amp * Mth.sin(ph - 0.7F);
                wingSweep = coast * 0.5F;
            }
            default -> {
                wingLift = flap * amp * Mth.sin(ph) + coast * 0.06F + 0.03F * flying;
                tipOff = flap * 0.45F * amp * Mth.sin(ph - 0.9F) + coast * 0.04F;
            }
        }

        // birds fold their wings back when settled
        if (!s.insect) {
            wingSweep += 1.3F * settle;
            wingLift -= 0.2F * settle;
        }
        l.zRot += -wingLift + bank;
        rw.zRot += wingLift + bank;
        l.yRot += -wingSweep;
        rw.yRot += wingSweep;

        // Wing tips and hind wings are posed only when both sides exist.
        if (tl != null && tr != null) {
            tl.zRot += -tipOff;
            tr.zRot += tipOff;
            tl.yRot += -wingSweep * (0.8F - 0.4F * settle);
            tr.yRot += wingSweep * (0.8F - 0.4F * settle);
        }
        ModelPart hl = hindL[slot], hr = hindR[slot];
        if (hl != null && hr != null) {
            float hind = amp * Mth.sin(ph + 1.6F) * flying;
            hl.zRot += -hind;
            hr.zRot += hind;
        }
    }

}
