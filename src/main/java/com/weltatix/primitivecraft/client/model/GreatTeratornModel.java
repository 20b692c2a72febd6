package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.GreatTeratornRenderState;
import com.weltatix.primitivecraft.entity.boss.GreatTeratornAnimation;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * The Great Teratorn over {@link GreatTeratornMesh}, posed from the animation channels of
 * {@link GreatTeratornAnimation} ({@code ch[FLAP..WALK]}, each 0..1) plus the wing-beat clock,
 * the walk clock, and the flight bank and pitch.
 *
 * <p>The mesh rests in the glide pose, wings spread flat and legs hanging; every channel adds
 * its deltas on top of that reset pose, so the channels blend by weight. The left wing extends
 * along +X and the right along -X, so every wing delta is mirrored by {@code side}.
 */
public class GreatTeratornModel extends EntityModel<GreatTeratornRenderState> {
    /**
     * The constructor looks up <side>_primary_0 to _5 under each hand, so the mesh must hold at
     * least this many; any further ones are never posed.
     */
    private static final int PRIMARIES = 6;

    private final ModelPart body;
    private final ModelPart mantle;
    private final ModelPart rump, tail;
    private final ModelPart ruff;
    private final ModelPart neck, neck2, head, jaw;
    private final ModelPart[] arm = new ModelPart[2];
    private final ModelPart[] forearm = new ModelPart[2];
    private final ModelPart[] hand = new ModelPart[2];
    private final ModelPart[][] primary = new ModelPart[2][PRIMARIES];
    private final ModelPart[] thigh = new ModelPart[2];
    private final ModelPart[] shank = new ModelPart[2];
    private final ModelPart[] foot = new ModelPart[2];

    public GreatTeratornModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.mantle = body.getChild("mantle");
        this.rump = body.getChild("rump");
        this.tail = rump.getChild("tail");
        this.ruff = body.getChild("ruff");
        this.neck = body.getChild("neck");
        this.neck2 = neck.getChild("neck2");
        this.head = neck2.getChild("head");
        this.jaw = head.getChild("jaw");
        // Index 0 is left and 1 right. setupAnim relies on this order to give the left wing side =
        // +1.
        String[] sides = {"left", "right"};
        for (int i = 0; i < 2; i++) {
            String s = sides[i];
            arm[i] = body.getChild(s + "_arm");
            forearm[i] = arm[i].getChild(s + "_forearm");
            hand[i] = forearm[i].getChild(s + "_hand");
            for (int k = 0; k < PRIMARIES; k++) {
                primary[i][k] = hand[i].getChild(s + "_primary_" + k);
            }
            thigh[i] = body.getChild(s + "_thigh");
            shank[i] = thigh[i].getChild(s + "_shank");
            foot[i] = shank[i].getChild(s + "_foot");
        }
    }

    public static LayerDefinition createBodyLayer() {
        // 512x512 is the texture size; it must match the teratorn texture and the mesh's UVs.
        return LayerDefinition.create(GreatTeratornMesh.create(), 512, 512);
    }

    @Override
    public void setupAnim(GreatTeratornRenderState s) {
        // This must run first. It resets every part to the mesh pose that all the += and *= below
        // build on; without it the deltas would pile up frame after frame.
        super.setupAnim(s);
        float[] ch = s.ch;
        float flap = ch[GreatTeratornAnimation.FLAP];
        float glide = ch[GreatTeratornAnimation.GLIDE];
        float dive = ch[GreatTeratornAnimation.DIVE];
        float fold = ch[GreatTeratornAnimation.FOLD];
        float mantling = ch[GreatTeratornAnimation.MANTLE];
        float flare = ch[GreatTeratornAnimation.FLARE];
        float ground = ch[GreatTeratornAnimation.GROUND];
        float carry = ch[GreatTeratornAnimation.CARRY];
        float grip = ch[GreatTeratornAnimation.GRIP];
        float retch = ch[GreatTeratornAnimation.RETCH];
        float gape = ch[GreatTeratornAnimation.GAPE];
        float screech = ch[GreatTeratornAnimation.SCREECH];
        float dead = ch[GreatTeratornAnimation.DEAD];
        float walk = ch[GreatTeratornAnimation.WALK];
        float age = s.ageInTicks;
        // Airborne weight: legs trail and the body follows the flight bank and pitch.
        float air = 1.0F - ground;
        // Wings held in (folded or mantled) do not beat as far.
        float held = Math.min(1.0F, fold + 0.5F * mantling);

        // ---- Body ---------------------------------------------------------------
        // The bank rolls the body into the turn; the pitch follows the vertical speed (positive
        // dips the nose). A dive tips further over, a flare rears back.
        body.zRot += s.bank;
        body.xRot += s.pitch + 0.45F * dive - 0.35F * flare + 0.12F * mantling;
        // Each downstroke lifts the body a little against the wings.
        body.y += 1.2F * flap * Mth.sin(s.beat) * (1.0F - held);
        // Walking bobs twice per stride.
        float stride = s.walkPhase * Mth.TWO_PI;
        // walkPhase counts strides, 1.0 per stride. |sin| peaks at phases 0.25 and 0.75, where
        // walk 1 lifts the body by 0.8 (model y grows downward).
        body.y += -0.8F * walk * Math.abs(Mth.sin(stride));
        body.zRot += 0.05F * walk * Mth.sin(stride);
        // The corpse lies on its side, sunk to the ground.
        body.zRot += 1.35F * dead;
        // Full death rolls the body 1.35 rad (about 77°) and lowers it 6 units.
        body.y += 6.0F * dead;

        // ---- Wings --------------------------------------------------------------
        for (int i = 0; i < 2; i++) {
            float side = i == 0 ? 1.0F : -1.0F;
            // Positive "down" lowers the left wing's tip; the right wing mirrors it.
            // The beat crosses pi on the downstroke, so the wing is highest at pi/2 and lowest at
            // 3pi/2; the outer joints lag so the stroke travels out to the tip.
            float amp = flap * (1.0F - held);
            // held is capped at 1, so amp never goes negative. Fold 0 with mantling 1 gives held
            // 0.5 and halves the beat.
            float armDown = -0.75F * amp * Mth.sin(s.beat)
                    // glide: a shallow dihedral; mantle: drooped over the ground; flare: cupped up.
                    - 0.08F * glide + 0.50F * mantling - 0.25F * flare + 0.30F * fold + 0.25F * dead;
            // The forearm lags the arm by 0.6 rad and the hand by 1.2; the primaries follow at
            // 1.6.
            float foreDown = -0.40F * amp * Mth.sin(s.beat - 0.6F) + 0.35F * mantling + 0.15F * dead;
            float handDown = -0.30F * amp * Mth.sin(s.beat - 1.2F) + 0.30F * mantling + 0.35F * flare;
            arm[i].zRot += side * armDown;
            forearm[i].zRot += side * foreDown;
            hand[i].zRot += side * handDown;

            // Sweep: negative turns the left wing back towards the tail. The dive sweeps the wings
            // back, the flare and the mantle reach forward, and the fold lays the wing along the
            // flank (arm back, forearm forward, hand back).
            float armSweep = -0.70F * dive + 0.35F * flare + 0.25F * mantling - 1.20F * fold
                    // the arm also swings slightly forward on the downstroke
                    + 0.12F * amp * Mth.cos(s.beat);
            // Summing only the yaw, a full fold gives arm -1.2, forearm -1.2 + 2.4 = +1.2 and hand
            // +1.2 - 2.4 = -1.2. That zigzag is what lays the wing along the flank.
            float foreSweep = 0.30F * dive + 2.40F * fold;
            float handSweep = -0.35F * dive - 2.40F * fold;
            arm[i].yRot += side * armSweep;
            forearm[i].yRot += side * foreSweep;
            hand[i].yRot += side * handSweep;

            // The primaries fan open on the flare and close up in the dive and the fold.
            float fan = 1.0F + 0.35F * flare - 0.60F * dive - 0.80F * fold;
            // The glide term grows outward: (k + 1) / PRIMARIES is 1/6 at k 0 and 1 at k 5. It
            // stays float because the float factors are multiplied first.
            for (int k = 0; k < PRIMARIES; k++) {
                // This scales each primary's rest spread from the mesh rather than adding to it. A
                // primary with rest yRot 0 never fans, and flare 1 gives 1.35 times the spread.
                primary[i][k].yRot *= fan;
                // Tips flex up on the downstroke and separate while gliding.
                primary[i][k].zRot += side * (0.12F * amp * Mth.sin(s.beat - 1.6F)
                        - 0.03F * glide * (k + 1) / PRIMARIES);
            }
        }

        // ---- Legs ---------------------------------------------------------------
        for (int i = 0; i < 2; i++) {
            // The two legs step half a stride apart.
            float legPhase = stride + (i == 0 ? 0.0F : Mth.PI);
            // The right leg is shifted by π, so its swing is always the left leg's negated.
            float swing = Mth.sin(legPhase);
            // Negative pitch swings the foot forward. In flight the legs trail back; carrying
            // they reach forward and down to hold the load, and the toes curl shut on the grip.
            thigh[i].xRot += 0.95F * air * (1.0F - carry) - 0.45F * carry
                    + 0.55F * walk * swing + 0.4F * dead;
            // The knee bends as the foot lifts through the forward swing.
            shank[i].xRot += 0.45F * walk * Math.max(0.0F, -Mth.cos(legPhase)) + 0.25F * carry;
            // Carry 1 cancels the airborne trail on both thigh and foot, since both terms scale by
            // (1 - carry).
            foot[i].xRot += 0.50F * air * (1.0F - carry) + 0.6F * grip - 0.3F * walk * swing;
        }

        // ---- Neck and head -----------------------------------------------------
        // Look tracking, shared between the neck and the head.
        float lookY = Mth.clamp(s.yRot, -60.0F, 60.0F) * Mth.DEG_TO_RAD;
        // Yaw is clamped to ±60° and pitch to ±40° before conversion. The neck takes 0.4 and the
        // head 0.6 of the yaw, together the full clamped angle; e.g. 60° gives 24° + 36°. Dead 1
        // removes the tracking.
        float lookX = Mth.clamp(s.xRot, -40.0F, 40.0F) * Mth.DEG_TO_RAD;
        neck.yRot += 0.4F * lookY * (1.0F - dead);
        head.yRot += 0.6F * lookY * (1.0F - dead);
        head.xRot += 0.5F * lookX * (1.0F - dead);
        // In flight the neck stretches forward; mantling it hunches low over the prey; retching
        // it heaves forward and down; screeching it rears up; dead it hangs limp.
        neck.xRot += 0.15F * air - 0.10F * dive + 0.25F * mantling + 0.55F * retch
                - 0.45F * screech + 0.60F * dead;
        neck2.xRot += -0.10F * mantling + 0.25F * retch - 0.20F * screech + 0.40F * dead;
        head.xRot += -0.15F * air + 0.30F * retch - 0.35F * screech + 0.20F * dead;
        // Walking nods the head with each step.
        neck2.xRot += 0.08F * walk * Mth.sin(2.0F * stride);
        // The screech trembles.
        head.zRot += 0.04F * screech * Mth.sin(age * 2.5F);
        // The jaw drops for the retch, the gape and the screech, whichever is widest.
        jaw.xRot += 0.75F * Math.max(retch, Math.max(gape, screech)) + 0.3F * dead;
        // The ruff and mantle feathers rise with the screech and the mantle display.
        float ruffle = 1.0F + 0.18F * screech + 0.10F * mantling;
        // These scales are assigned, not added, so any scale the mesh gives the ruff is replaced
        // each frame. Screech 1 with mantling 1 gives 1.28, and zScale is left alone.
        ruff.xScale = ruffle;
        ruff.yScale = ruffle;
        mantle.yScale = 1.0F + 0.15F * mantling;

        // ---- Tail ---------------------------------------------------------------
        // The tail steers into the bank, spreads and drops on the flare, and tucks for the dive.
        tail.yRot += -0.6F * s.bank;
        tail.xRot += 0.35F * flare - 0.20F * dive + 0.15F * dead;
        // Flare 1 widens the tail to 1.35 and dive 1 narrows it to 0.75; both together give 1.1.
        tail.xScale = 1.0F + 0.35F * flare - 0.25F * dive;
        // age x 0.07 repeats every 2π / 0.07 ≈ 90 ticks. The sway only shows on the ground and
        // stops for the corpse.
        rump.xRot += 0.05F * Mth.sin(age * 0.07F) * ground * (1.0F - dead);
    }
}
