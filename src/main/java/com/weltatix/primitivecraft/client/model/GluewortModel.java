package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.wild.GluewortRenderer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * Animates {@link GluewortMesh} from the {@link GluewortRenderer.State} rig
 * numerics, blending these layers onto the rest pose:
 *
 * <ol>
 *   <li><b>Rosette sway</b> — the open leaves rock gently.</li>
 *   <li><b>Tell</b> — the leaves lift and quiver before a strike.</li>
 *   <li><b>The strike</b> — tips curl home and lips clamp shut.</li>
 *   <li><b>Digestion</b> — a slow throbbing shudder in the closed leaves.</li>
 *   <li><b>Death</b> — the curl relaxes, the lips spread and the scapes tip
 *       over.</li>
 * </ol>
 *
 * <p>Up to three crawlers pace along the leaves, shown according to the
 * state's sub-state count.
 */
public class GluewortModel extends EntityModel<GluewortRenderer.State> {

    /**
     * Parallel arrays indexed by leaf number 0-7: tip, lipL and lipR entry k are children of leaf
     * entry k.
     */
    private final ModelPart[] leaf = new ModelPart[8];
    private final ModelPart[] tip  = new ModelPart[8];
    private final ModelPart[] lipL = new ModelPart[8];
    private final ModelPart[] lipR = new ModelPart[8];
    private final ModelPart[] scape = new ModelPart[2];
    private final ModelPart[] flower = new ModelPart[2];
    private final ModelPart[] crawler = new ModelPart[3];

    public GluewortModel(ModelPart root) {
        super(root);
        ModelPart base = root.getChild("base");
        // Looking up a child name the mesh does not define throws, so a missing leaf, tip or lip
        // part fails here at construction rather than mid-frame.
        for (int k = 0; k < 8; k++) {
            leaf[k] = base.getChild("leaf" + k);
            tip[k] = leaf[k].getChild("leaf" + k + "_tip");
            lipL[k] = leaf[k].getChild("leaf" + k + "_lip_l");
            lipR[k] = leaf[k].getChild("leaf" + k + "_lip_r");
        }
        String[] tags = {"a", "b"};
        for (int i = 0; i < 2; i++) {
            scape[i] = base.getChild("scape_" + tags[i]);
            // Each flower sits two levels below its scape, under the "_top" part, so it inherits
            // the scape's sway and death tip-over.
            flower[i] = scape[i].getChild("scape_" + tags[i] + "_top").getChild("flower_" + tags[i]);
        }
        for (int i = 0; i < 3; i++) {
            crawler[i] = findCrawler(base, "crawler" + i);
        }
    }

    // all crawlers hang under the eight leaf panels - find them wherever
    private static ModelPart findCrawler(ModelPart base, String name) {
        // Searches leaves in order 0-7 and returns the first match, so if a name appears under two
        // leaves the lower-numbered leaf wins.
        for (int k = 0; k < 8; k++) {
            ModelPart leafK = base.getChild("leaf" + k);
            if (leafK.hasChild(name)) return leafK.getChild(name);
        }
        // A crawler under no leaf is a mesh mismatch; failing here keeps the per-frame loop free
        // of null checks.
        throw new IllegalStateException("no " + name + " in the gluewort mesh");
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(GluewortMesh.create(), 128, 128);
    }

    @Override
    public void setupAnim(GluewortRenderer.State state) {
        super.setupAnim(state);
        float age = state.ageInTicks;
        float t = state.stateTime;

        // jaw amounts from the sim phase: open -> strike -> closed -> digest -> open
        float lift = 0.0F;      // open rosette, leaves readied
        float curl = 0.0F;      // tips home, lips over the prey
        float throb = 0.0F;     // digestion shudder
        switch (state.plantState) {
            // Lift ramps from 0 to 1 over the first 8 ticks of the tell, e.g. t = 4 gives 0.5,
            // then stays at 1.
            case TELL -> lift = Math.min(1.0F, t / 8.0F);
            case STRIKE -> {
                // The strike closes over 3 ticks, and lift falls as curl rises, so lift + curl
                // stays 1 and the leaves never read as both readied and shut.
                curl = Math.min(1.0F, t / 3.0F);
                lift = 1.0F - curl;
            }
            case HOLDING, DIGESTING -> { curl = 1.0F; throb = 1.0F; }
            // Recovery reopens linearly over 40 ticks, clamped at 0; at t = 20 the curl is 0.5.
            case RECOVERING -> curl = Math.max(0.0F, 1.0F - t / 40.0F);
            default -> { }
        }
        // Death ramps over 20 ticks, e.g. deathTime 10 gives 0.5, and scales the curl down toward
        // the open pose while lift is dropped at once.
        float death = Math.min(1.0F, state.deathTime / 20.0F);
        if (death > 0.0F) { curl *= 1.0F - death; lift = 0.0F; }

        for (int k = 0; k < 8; k++) {
            // The 0.8 per-leaf phase step keeps the eight leaves from swaying in unison.
            float ph = age * 0.05F + k * 0.8F;
            // fast quiver while the leaves are lifted
            float quiver = lift * 0.06F * Mth.sin(age * 1.7F + k * 1.3F);
            float squeeze = throb * Mth.sin(age * 0.3F + k); // digestion: slow shudder
            // All rotations are added to the reset pose, so each term is an offset; the sway term
            // vanishes once the leaves are fully curled.
            leaf[k].xRot += 0.015F * Mth.sin(ph) * (1.0F - curl)   // rosette sway (open only)
                    - 0.18F * lift                                  // claws angled up toward prey
                    - 0.05F * curl;                                 // faintly flattened over the find
            float blade = -0.35F * lift - 0.95F * curl - 0.08F * squeeze + quiver;
            tip[k].xRot += blade;
            // lips: clamp shut on the strike, throb while digesting, spread at death
            float lip = -0.7F * lift - 1.75F * curl - 0.12F * squeeze + quiver + 0.9F * death;
            lipL[k].zRot += lip;
            // The right lip takes the negated angle so both lips close toward, or spread from, the
            // leaf's centre line together.
            lipR[k].zRot -= lip;
        }

        for (int i = 0; i < 2; i++) {
            float off = i * 1.7F;
            scape[i].zRot += 0.05F * Mth.sin(age * 0.07F + off) * (1.0F - death);
            scape[i].xRot += 0.03F * Mth.sin(age * 0.05F + off)
                    + 1.1F * death; // the shaft tips over too: dead plants keel over
            flower[i].xRot += 0.08F * Mth.sin(age * 0.09F + off);
        }

        for (int i = 0; i < 3; i++) {
            ModelPart c = crawler[i];
            // subState sets how many crawlers show: 0 hides all and 3 or more shows all three; any
            // death hides them all.
            c.visible = i < state.subState && death <= 0.0F;
            // pace back and forth along the leaf, turning round at each end
            float w = age * 0.06F + i * 2.1F;
            c.z += 2.5F * Mth.sin(w);
            // The crawler faces its direction of travel: cos(w) is the sign of the offset's rate
            // of change, so it flips by pi as the sine turns at each end.
            c.yRot += Mth.cos(w) >= 0.0F ? 0.0F : (float) Math.PI;
        }
    }
}
