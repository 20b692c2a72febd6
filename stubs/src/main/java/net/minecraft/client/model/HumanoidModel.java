// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.neoforge.client.IArmPoseTransformer;

import org.jspecify.annotations.Nullable;

/** A head, a body, two arms and two legs, found by their usual part names. */
public class HumanoidModel<T extends HumanoidRenderState> extends EntityModel<T> {
    public final ModelPart head;
    public final ModelPart rightArm;
    public final ModelPart leftArm;

    public HumanoidModel(ModelPart root) {
        super(root);
        this.head = root.getChild("head");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
    }

    /** How a held item poses the arms (NeoForge extends it with EnumProxy constants). */
    public enum ArmPose {
        /**
         * Only EMPTY and ITEM here; the game also has BLOCK, BOW_AND_ARROW, CROSSBOW_HOLD and
         * more.
         */
        EMPTY(false, false, null),
        ITEM(false, false, null);

        private final boolean twoHanded;
        private final boolean affectsOffhandPose;
        private final @Nullable IArmPoseTransformer transformer;

        ArmPose(boolean twoHanded, boolean affectsOffhandPose, @Nullable IArmPoseTransformer transformer) {
            this.twoHanded = twoHanded;
            this.affectsOffhandPose = affectsOffhandPose;
            this.transformer = transformer;
        }

        public boolean isTwoHanded() {
            return twoHanded;
        }

        public boolean affectsOffhandPose() {
            return affectsOffhandPose;
        }

        /** Poses the arm with the extension's transformer, if the pose has one. */
        public void applyTransform(HumanoidModel<?> model, HumanoidRenderState state, HumanoidArm arm) {
            if (transformer != null) {
                transformer.applyTransform(model, state, arm);
            }
        }
    }
}
