package com.weltatix.primitivecraft.client.r12u.traps2;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * Procedural model for the zombie fungus.
 *
 * <p>
 * A husk with four stalks ending in spore heads, and six legs.
 * </p>
 *
 * <p>
 * <b>Animation contract:</b> reads ONLY {@link ZombieFungusRenderer.State}.
 * {@link #setupAnim} mutates the baked {@link ModelPart}s in place.
 * </p>
 */
public class ZombieFungusModel extends EntityModel<ZombieFungusRenderer.State> {

    private static final int STALKS = 4;

    private final ModelPart[] stalk = new ModelPart[STALKS];
    private final ModelPart[] tip = new ModelPart[STALKS];
    private final ModelPart[] head = new ModelPart[STALKS];
    private final ModelPart[] legs = new ModelPart[6];

    public ZombieFungusModel(final ModelPart root) {
        super(root);

        ModelPart husk = root.getChild("husk");
        for (int k = 0; k < STALKS; k++) {
            this.stalk[k] = husk.getChild("stalk" + k);
            this.tip[k] = this.stalk[k].getChild("stalk" + k + "_tip");
            this.head[k] = this.tip[k].getChild("spore_head" + k);
        }
        String[] sides = {"l", "r"};
        for (int i = 0; i < 6; i++) {
            // i 0–2 map to leg_l0..l2 and i 3–5 to leg_r0..r2.
            this.legs[i] = husk.getChild("leg_" + sides[i / 3] + (i % 3));
        }
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(ZombieFungusMesh.create(), 64, 64);
    }

    @Override
    public void setupAnim(final ZombieFungusRenderer.State state) {
        super.setupAnim(state);

        float age = state.ageInTicks;
        float t = state.stateTime;

        // Swell/spent by state: govern stalk twitch and spore-head size.
        // TELL ramps the swell up to full; STRIKE deflates the heads;
        // RECOVERING refills them over 600 ticks.
        float swell = 0.0F;
        float spent = 0.0F;
        switch (state.plantState) {
            // TELL reaches full swell at 14.4 ticks; a longer TELL holds it at 1.
            case TELL -> swell = Math.min(1.0F, t / 14.400001F);
            case STRIKE -> spent = Math.min(1.0F, t / 6.0F);
            // The heads start fully spent and refill linearly. Example: t = 300 gives spent 0.5, a
            // size of 0.725.
            case RECOVERING -> spent = Math.max(0.0F, 1.0F - t / 600.0F);
            default -> {
                // Other states keep the idle sway only.
            }
        }

        // Death: the stalks tip over.
        float death = Math.min(1.0F, state.deathTime / 20.0F);

        for (int k = 0; k < STALKS; k++) {
            // Idle sway blended with swell-driven twitch.
            this.stalk[k].zRot += 0.05F * Mth.sin(age * 0.06F + k * 1.7F)
                    + 0.05F * swell * Mth.sin(age * 1.9F + k);
            this.tip[k].xRot += 0.04F * Mth.cos(age * 0.05F + k);

            // Spore heads swell on TELL, shrink on STRIKE and
            // regrow during recovery; normal size otherwise.
            float size = 1.0F + 0.45F * swell - 0.55F * spent;
            this.head[k].xScale = size;
            this.head[k].yScale = size;
            this.head[k].zScale = size;

            // Added after the sway, so a dying stalk tips up to 0.5 rad while it still sways.
            this.stalk[k].xRot += 0.5F * death;
        }

        for (int i = 0; i < 6; i++) {
            // Legs twitch as the swell builds.
            this.legs[i].zRot += 0.06F * swell * Mth.sin(age * 2.3F + i);
        }
    }
}
