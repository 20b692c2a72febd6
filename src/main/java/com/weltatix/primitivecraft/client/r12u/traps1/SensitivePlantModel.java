package com.weltatix.primitivecraft.client.r12u.traps1;

import com.weltatix.primitivecraft.entity.plant.RootedPlant;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * Sensitive plant: folds the fronds shut while the trap strikes and digests. Also twitches subtly
 * while alert (dormant with the low sub-state bit set) so the trap looks awake.
 */
public class SensitivePlantModel extends EntityModel<SensitivePlantRenderer.State> {

    /** Max fold rotation (radians) at closed-on-prey, applied on top of the clump's rest pose. */
    public static final float FOLD_PITCH = 1.25F;
    /** How much the leaf scales in X at full fold (leaves collapse toward the stem). */
    public static final float FOLD_NARROW = 0.62F;

    private static final String[] STEMS = {"a", "b", "c", "d", "e"};

    private final List<ModelPart> stems = new ArrayList<>();
    private final List<ModelPart> fronds = new ArrayList<>();

    public SensitivePlantModel(ModelPart root) {
        super(root);
        // Relies on the part names built in SensitivePlantMesh. getChild on a missing name fails
        // when the model is constructed.
        ModelPart base = root.getChild("rootstock");
        for (String s : STEMS) {
            ModelPart stem = base.getChild("stem_" + s);
            stems.add(stem);
            // Gather every frond hanging off this stem; each stem owns only some of the indices.
            for (int k = 0; k < 64; k++) {
                if (stem.hasChild("frond_" + k)) {
                    fronds.add(stem.getChild("frond_" + k));
                }
            }
        }
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(SensitivePlantMesh.create(),
                SensitivePlantMesh.TEXTURE_WIDTH, SensitivePlantMesh.TEXTURE_HEIGHT);
    }

    /** 0 = open, 1 = clamped shut on prey. */
    public static float fold(RootedPlant.State state, float stateTime) {
        return switch (state) {
            case STRIKE -> Mth.clamp(stateTime / 5F, 0F, 1F);
            case DIGESTING -> 1F;
            case RECOVERING -> 1F - Mth.clamp(stateTime / 40F, 0F, 1F);
            default -> 0F;
        };
    }

    @Override
    public void setupAnim(SensitivePlantRenderer.State state) {
        // super.setupAnim resets the parts to their rest pose first, which is why the rotations
        // below can use += without building up from frame to frame.
        super.setupAnim(state);
        float age = state.ageInTicks;
        float fold = fold(state.plantState, state.stateTime);
        boolean alert = state.plantState == RootedPlant.State.DORMANT
                && (state.subState & 1) != 0;

        for (int i = 0; i < stems.size(); i++) {
            ModelPart stem = stems.get(i);
            // Stems bend in toward the prey as the trap closes, plus a tiny standing sway.
            stem.xRot += fold * 0.10F + 0.012F * Mth.sin(age * 0.04F + i);
            stem.zRot += 0.012F * Mth.sin(age * 0.05F + i * 2.1F);
        }
        for (int k = 0; k < fronds.size(); k++) {
            ModelPart frond = fronds.get(k);
            // Fold toward vertical and narrow in X: the blade collapses onto its midrib.
            frond.xRot += fold * FOLD_PITCH;
            // At full fold the blade keeps 38% of its width (1 - 0.62).
            frond.xScale = 1F - fold * FOLD_NARROW;
            if (alert) {
                frond.zRot += 0.09F * Mth.sin(age * 1.9F + k * 0.8F);
                frond.xRot += 0.04F * Mth.sin(age * 1.3F + k);
            }
        }
        // Death: the fronds wilt.
        if (state.deathTime > 0F) {
            // Wilt ramps in over 20 ticks of death time and then holds at an extra 0.8 rad of
            // pitch.
            float wilt = Math.min(1F, state.deathTime / 20F);
            for (ModelPart frond : fronds) {
                frond.xRot += 0.8F * wilt;
            }
        }
    }
}
