package com.weltatix.primitivecraft.client.r13.bugs;

import com.weltatix.primitivecraft.entity.r13.bugs.BugKind;

import java.util.Arrays;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

/** The critter models. Each animates from the state the entity synced: the beetle's jaw snap
 * when it snips, the strider's paddle stroke with the speed, the locust's flash gesture.
 */
public class BugCritterModel extends EntityModel<BugCritterRenderer.State> {

    private final BugKind kind;
    private final ModelPart body;
    /**
     * Each optional part is null when this kind's mesh lacks it, and every animation step checks
     * for that.
     */
    private final @Nullable ModelPart head;
    private final @Nullable ModelPart jawL;
    private final @Nullable ModelPart jawR;
    private final @Nullable ModelPart legs;
    private final @Nullable ModelPart legLf;
    private final @Nullable ModelPart legRf;
    private final @Nullable ModelPart legLh;
    private final @Nullable ModelPart legRh;
    /**
     * A chain of nested parts s1..s6, each the child of the one before; it stops at the first
     * missing link.
     */
    private final ModelPart[] segments;

    public BugCritterModel(ModelPart root, BugKind kind) {
        super(root);
        this.kind = kind;
        this.body = root.getChild("body");
        this.head = opt(body, "head");
        this.jawL = head == null ? null : opt(head, "jaw_l");
        this.jawR = head == null ? null : opt(head, "jaw_r");
        this.legs = opt(body, "legs");
        this.legLf = opt(body, "leg_lf");
        this.legRf = opt(body, "leg_rf");
        // The hind legs hang from the root, not the body, so the body's tilt does not move them.
        this.legLh = opt(root, "leg_lh");
        this.legRh = opt(root, "leg_rh");
        ModelPart[] seg = new ModelPart[6];
        int n = 0;
        ModelPart p = body;
        for (int i = 1; i <= 6 && p.hasChild("s" + i); i++) {
            p = p.getChild("s" + i);
            seg[n++] = p;
        }
        this.segments = Arrays.copyOf(seg, n);
    }

    private static @Nullable ModelPart opt(ModelPart parent, String name) {
        return parent.hasChild(name) ? parent.getChild(name) : null;
    }

    @Override
    public void setupAnim(BugCritterRenderer.State s) {
        // The parts are reset to their rest pose first, so the += offsets below don't build up
        // from frame to frame.
        super.setupAnim(s);
        float age = s.ageInTicks;
        // Walk speed is doubled and capped at 1, so a speed of 0.5 or more gives the full swing.
        float walk = Math.min(1f, s.walkAnimationSpeed * 2f);
        float c = Mth.cos(s.walkAnimationPos * 3f);
        switch (kind) {
            case STAG_BEETLE -> {
                if (legs != null) {
                    legs.yRot += c * 0.12f * walk;
                }
                // Variant 1 is taken as the female.
                boolean female = s.variant == 1;
                if (jawL != null && jawR != null) {
                    // The female has no combat jaws: reuse the same tree, shrink them small.
                    float sc = female ? 0.4f : 1f;
                    jawL.xScale = jawL.yScale = jawL.zScale = sc;
                    jawR.xScale = jawR.yScale = jawR.zScale = sc;
                    if (s.act == 2) {
                        // The pinch: the jaws work open and shut.
                        float snap = 0.3f + 0.15f * Mth.sin(age * 0.6f);
                        jawL.yRot += snap;
                        jawR.yRot -= snap;
                    }
                }
                // The rearing display: cock the head up and the body with it.
                if (head != null && s.act == 2) {
                    head.xRot -= 0.45f;
                    body.xRot -= 0.18f;
                }
            }
            case MIGRATORY_LOCUST -> {
                if (s.act == 1) {
                    // The flash pose: up-rise, hind legs cocked.
                    body.xRot -= 0.3f;
                    swing(legLh, 0.7f);
                    swing(legRh, 0.7f);
                    body.y += Mth.sin(age * 2.5f) * 0.2f; // quivering with tension
                } else {
                    swing(legLf, c * 0.6f * walk);
                    swing(legRf, -c * 0.6f * walk);
                }
            }
            case WATER_STRIDER -> {
                if (legs != null) {
                    // Flex runs 1 to 1.15, reached at a speed of 0.1875; zScale mirrors it down to
                    // 0.85.
                    float flex = 1f + Math.min(0.15f, s.speed * 0.8f);
                    legs.xScale = flex;
                    legs.zScale = 2f - flex; // the stroke: reach out, pull in, with the speed
                }
            }
            case WILD_SILKMOTH -> {
                // The crawler: a hump ripples rearward along the segments.
                for (int i = 0; i < segments.length; i++) {
                    // Only the positive half of the sine lifts; the phase lag of 0.9 per segment
                    // carries the hump rearward.
                    float ripple = Math.max(0f, Mth.sin(age * 0.25f - i * 0.9f));
                    // Even standing still the ripple keeps 0.3 of its height.
                    segments[i].y -= ripple * 0.6f * (0.3f + walk);
                }
            }
        }
    }

    private static void swing(@Nullable ModelPart p, float a) {
        if (p != null) {
            p.xRot += a;
        }
    }
}
