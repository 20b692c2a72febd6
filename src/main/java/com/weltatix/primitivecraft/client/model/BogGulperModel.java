package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.wild.BogGulperRenderer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.util.Mth;

/**
 * The bog gulper plant. See {@link BogGulperMesh} for the animation hooks.
 * States:
 * <ul>
 *   <li>{@code DORMANT} — the trap breathes slowly.</li>
 *   <li>{@code TELL} — over 12 ticks the sway damps, the trap contracts,
 *       the hairs flare and the fronds lift.</li>
 *   <li>{@code STRIKE} — over 3 ticks the door swings open, the trap swells,
 *       the hairs fold back and the fronds curl down.</li>
 *   <li>{@code HOLDING} — door open, trap full with a slow pulse and a squeeze
 *       every 60 ticks after the first 60.</li>
 *   <li>{@code DIGESTING} — the trap stays swollen with a slow breath.</li>
 *   <li>{@code RECOVERING} — the deflated trap refills over 400 ticks.</li>
 * </ul>
 */
public class BogGulperModel extends EntityModel<BogGulperRenderer.State> {
    /**
     * Counts must equal the number of parts built in BogGulperMesh, or getChild fails for a
     * missing index.
     */
    private static final int FRONDS = 7;
    private static final int STEMS = 3;
    private static final int SCAPES = 2;

    /**
     * The scape length formula gives 2 * 16 - 3 = 29 px at this depth.
     */
    private static final int DEFAULT_DEPTH = 2;

    // Per-hair [xRot, yRot, zRot] flare directions, scaled by the flare amount
    private static final float[][] HAIR_FLARE = {
            {-1.0F, 0.0F, 0.0F}, {-1.0F, 0.0F, 0.0F},   // upper pair lifts
            {0.0F, 1.0F, 0.0F}, {0.0F, -1.0F, 0.0F}};   // lower pair swings sideways

    private final ModelPart[] fronds = new ModelPart[FRONDS];
    private final ModelPart[] stems = new ModelPart[STEMS];
    private final ModelPart[] scapes = new ModelPart[SCAPES];
    private final ModelPart[] blooms = new ModelPart[SCAPES];
    private final ModelPart[] hairs = new ModelPart[4];
    private final ModelPart trap;
    private final ModelPart door;

    public BogGulperModel(ModelPart root) {
        // Translucent render type, so texture alpha shows through the fronds and blades.
        super(root, RenderTypes::entityTranslucent);
        ModelPart base = root.getChild("base");
        for (int i = 0; i < FRONDS; i++) fronds[i] = base.getChild("frond" + i);
        for (int i = 0; i < STEMS; i++) stems[i] = base.getChild("stem" + i);
        for (int i = 0; i < SCAPES; i++) {
            scapes[i] = base.getChild("scape" + i);
            blooms[i] = base.getChild("bloom" + i);
        }
        trap = base.getChild("trap");
        door = trap.getChild("door");
        for (int i = 0; i < 4; i++) hairs[i] = trap.getChild("hair" + i);
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(BogGulperMesh.create(), BogGulperMesh.TEXTURE_WIDTH, BogGulperMesh.TEXTURE_HEIGHT);
    }

    @Override
    public void setupAnim(BogGulperRenderer.State state) {
        // Restores the rest pose first, which is why most channels below use += instead of plain
        // assignment.
        super.setupAnim(state);
        float t = state.ageInTicks;
        float st = state.stateTime;

        // per-state amounts: sway, door opening, trap scale, hair flare, frond/stem curl
        float sway = 1.0F;
        float doorOpen = 0.0F;
        float trapXz = 1.0F;
        float trapY = 1.0F;
        float hairFlare = 0.0F;
        float stemLean = 0.0F;
        switch (state.plantState) {
            case DORMANT -> {
                // idle breath
                trapXz = 1.0F + 0.02F * Mth.sin(t * 0.08F);
                trapY = trapXz;
            }
            case TELL -> {
                // sway damps, the sac contracts, the hairs flare
                float tell = Math.min(1.0F, st / 12.0F);
                sway = 1.0F - 0.6F * tell;
                trapXz = 1.0F - 0.12F * tell;
                trapY = 1.0F - 0.08F * tell;
                hairFlare = 0.55F * tell;
                stemLean = -0.16F * tell;
            }
            case STRIKE -> {
                // the door opens and the sac swells over ~3 ticks
                float strike = Math.min(1.0F, st / 3.0F);
                sway = 0.3F;
                doorOpen = 1.25F * strike;
                // Starts at 0.88, the fully contracted size from the end of TELL, and reaches 1.22
                // at full strike, so the trap does not jump.
                trapXz = 0.88F + 0.34F * strike;
                trapY = trapXz;
                // The flare starts at 0.55, TELL's end value, and folds back to 0 as strike
                // reaches 1.
                hairFlare = 0.55F * (1.0F - strike);
                stemLean = 0.38F * strike;
            }
            case HOLDING -> {
                // full sac with a slow pulse; after the first 60 ticks it
                // squeezes briefly at the start of every 60-tick cycle
                float gobble = st % 60.0F;
                float swallow = st >= 60.0F ? 0.1F * Math.max(0.0F, 1.0F - gobble / 8.0F) : 0.0F;
                sway = 0.4F;
                doorOpen = 0.95F;
                trapXz = 1.18F + 0.03F * Mth.sin(st * 0.15F) - swallow;
                // Height loses only 60% of the squeeze, so the sac flattens a little while it
                // contracts.
                trapY = 1.16F + 0.03F * Mth.sin(st * 0.15F) - swallow * 0.6F;
                stemLean = 0.3F;
                hairFlare = 0.0F;
            }
            case DIGESTING -> {
                // swollen sac with a slow breath
                sway = 0.6F;
                trapXz = 1.14F + 0.02F * Mth.sin(t * 0.06F);
                trapY = trapXz;
                stemLean = 0.1F;
                hairFlare = 0.0F;
            }
            case RECOVERING -> {
                // the deflated sac refills over 400 ticks
                float rec = Math.min(1.0F, st / 400.0F);
                sway = 0.8F;
                // At rec=1 both scales reach exactly 1, matching the untouched rest size.
                trapXz = 0.82F + 0.18F * rec;
                trapY = 0.78F + 0.22F * rec;
                stemLean = 0.1F * (1.0F - rec);
            }
            default -> {
            }
        }

        // offsets are added on top of the rest pose restored by super.setupAnim
        for (int i = 0; i < FRONDS; i++) {
            fronds[i].xRot += stemLean + 0.07F * sway * Mth.sin(t * 0.06F + i * 0.9F);
            fronds[i].yRot += 0.05F * sway * Mth.sin(t * 0.045F + i * 1.7F);
        }
        for (int i = 0; i < STEMS; i++) {
            stems[i].xRot += stemLean * 0.6F + 0.04F * sway * Mth.sin(t * 0.04F + i);
            stems[i].zRot += 0.05F * sway * Mth.sin(t * 0.05F + i * 2.1F);
        }
        // Example: a depth of 2 blocks gives 29 px, so yScale is 29/16, about 1.81. A depth below
        // 3/16 block gives a negative length and flips the scape.
        float depth = state.waterDepth * 16.0F - 3.0F;   // scape length in px, 16 px per block less the base
        for (int i = 0; i < SCAPES; i++) {
            // gentle tremor of the scape; y-scale stretches it to the depth
            float ax = 0.02F * Mth.sin(t * 0.037F + 1 + i);
            float az = 0.025F * Mth.sin(t * 0.05F + i * 1.3F);
            scapes[i].xRot += ax;
            scapes[i].zRot += az;
            scapes[i].yScale = depth / 16.0F;
            // the bloom follows the tilted scape's tip
            blooms[i].x += depth * Mth.sin(az) * Mth.cos(ax);
            blooms[i].y = -3.0F - depth * Mth.cos(az) * Mth.cos(ax);
            blooms[i].z += -depth * Mth.sin(ax);
            blooms[i].zRot += 0.06F * Mth.sin(t * 0.07F + i);
        }

        // These are assigned, not added, since the per-state values are absolute scale factors.
        trap.xScale = trapXz;
        trap.yScale = trapY;
        trap.zScale = trapXz;
        door.xRot += doorOpen;
        for (int i = 0; i < 4; i++) {
            hairs[i].xRot += HAIR_FLARE[i][0] * hairFlare;
            hairs[i].yRot += HAIR_FLARE[i][1] * hairFlare;
            hairs[i].zRot += HAIR_FLARE[i][2] * hairFlare;
        }
    }

    /**
     * The default water depth, in blocks.
     */
    public static int defaultDepth() {
        return DEFAULT_DEPTH;
    }
}
