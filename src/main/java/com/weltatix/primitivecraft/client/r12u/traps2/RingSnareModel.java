package com.weltatix.primitivecraft.client.r12u.traps2;

import com.weltatix.primitivecraft.entity.plant.RootedPlant;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * Procedural model for the ring snare.
 *
 * <p>
 * A knot sending eight stalks outward and carrying four loops. The stalks sway
 * in idle, twitch when alert, snap on TELL and droop on death; the loops
 * tighten on TELL and while HOLDING.
 * </p>
 *
 * <p>
 * All animation reads only {@link RingSnareRenderer.State}.
 * </p>
 */
public class RingSnareModel extends EntityModel<RingSnareRenderer.State> {

    private static final int STALKS = 8;
    private static final int LOOPS = 4;

    private final ModelPart[] stalk = new ModelPart[STALKS];
    private final ModelPart[] loop = new ModelPart[LOOPS];

    public RingSnareModel(final ModelPart root) {
        super(root);
        ModelPart knot = root.getChild("knot");
        for (int k = 0; k < STALKS; k++) {
            this.stalk[k] = knot.getChild("stalk" + k);
        }
        for (int k = 0; k < LOOPS; k++) {
            this.loop[k] = knot.getChild("loop" + k);
        }
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(RingSnareMesh.create(), 64, 64);
    }

    @Override
    public void setupAnim(final RingSnareRenderer.State state) {
        super.setupAnim(state);

        float age = state.ageInTicks;
        // Sub-state bit 0 sets the stalks twitching.
        float alert = (state.subState & 1) != 0 ? 1.0F : 0.0F;
        // TELL = the stalks snap and the loops tighten.
        float tuck = state.plantState == RootedPlant.State.TELL ? 1.0F : 0.0F;
        // HOLDING = the loops cinch around the prey.
        float cinch = state.plantState == RootedPlant.State.HOLDING ? 1.0F : 0.0F;
        // DYING = the stalks droop.
        float death = Math.min(1.0F, state.deathTime / 20.0F);

        // --- Stalks: slow sway, nervous twitching, then snap + droop ---
        for (int k = 0; k < STALKS; k++) {
            // Alternating stalks lean to opposite sides.
            float out = k % 2 == 1 ? 1.0F : -1.0F;

            // Idle flutter: slow drift, twitchier when alert.
            float slow = Mth.sin(age * 0.05F + k);
            float quick = Mth.sin(age * 1.3F + k * 2.0F);
            // The alert factor switches between slow drift and a fast twitch; it does not add the
            // two together.
            stalk[k].xRot += 0.03F * slow * (1.0F - alert) + 0.06F * alert * quick;
            stalk[k].zRot += 0.03F * Mth.cos(age * 0.04F + k);

            // Snap on TELL, then droop while dying.
            stalk[k].zRot -= 0.15F * tuck * out;
            // The sign alternates with k, so neighbouring stalks fall to opposite sides. Full
            // death adds 0.8 rad.
            stalk[k].zRot += 0.8F * death * out;

            stalk[k].yScale = 1.0F + 0.1F * alert; // stalks rise a touch when alert
        }

        // --- Loops: open when calm, tightened on TELL and while HOLDING ---
        float tight = Math.max(tuck, cinch);
        // TELL and HOLDING each tighten to 0.6; max keeps the two from stacking to a smaller
        // value.
        float loopScale = 1.0F - 0.4F * tight;
        for (int k = 0; k < LOOPS; k++) {
            // Only x and y are scaled, so the loops shrink in their plane and keep their
            // thickness.
            loop[k].xScale = loopScale;
            loop[k].yScale = loopScale;
        }
    }
}
