/*
 * Poses a humanoid tribesfolk each frame from its render state. setupAnim sets the head look
 * first, then the walk or riding pose and the arm bob, then lets the gesture switch overwrite the
 * arms, so the gesture cases run last and win. Some gestures (BOW, ATLATL_AIM) read the head
 * angles already set above. The static atlatlTilt shares the atlatl angle constants with the arm
 * poses so the gear model can tilt the atlatl against the arm. arm and translateToHand expose the
 * arm transform for held items and gear.
 */
package com.weltatix.primitivecraft.client.tribe;

import com.weltatix.primitivecraft.client.model.TribesfolkMesh;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.AnimationUtils;
import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HeadedModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshTransformer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;

/** The tribesfolk model: a humanoid whose arms are posed by the current gesture. */
public class TribesfolkModel extends EntityModel<TribesfolkRenderState> implements ArmedModel<TribesfolkRenderState>, HeadedModel {
	/**
	 * Set on top of the half-scaled child mesh, so a baby's head is enlarged relative to its body.
	 */
	private static final float CHILD_HEAD = 1.35F;

	private final ModelPart head;
	private final ModelPart rightArm;
	private final ModelPart leftArm;
	private final ModelPart rightLeg;
	private final ModelPart leftLeg;

	// Arm and dart angles for the atlatl poses. The gear is drawn on this arm, so it follows each pose.
	private static final float CARRY_ARM = -0.35F;
	/**
	 * Each DART angle is an absolute target; atlatlTilt subtracts the matching ARM angle, so the
	 * atlatl drawn on the arm ends at that pitch. For carry the tilt is 1.77 - (-0.35) = 2.12.
	 */
	private static final float CARRY_DART = 1.77F;
	private static final float AIM_ARM = -3.35F;
	private static final float AIM_DART = 2.95F;
	private static final float LOAD_ARM = -0.9F;
	private static final float LOAD_DART = 2.1F;

	public TribesfolkModel(ModelPart root) {
		super(root);
		this.head = root.getChild("head");
		this.rightArm = root.getChild("right_arm");
		this.leftArm = root.getChild("left_arm");
		this.rightLeg = root.getChild("right_leg");
		this.leftLeg = root.getChild("left_leg");
	}

	public static LayerDefinition createBodyLayer() {
		return LayerDefinition.create(TribesfolkMesh.create(), 128, 64);
	}

	public static LayerDefinition createChildLayer() {
		return TribesfolkModel.createBodyLayer().apply(MeshTransformer.scaling(0.5F));
	}

	@Override
	public void setupAnim(TribesfolkRenderState s) {
		super.setupAnim(s);
		float age = s.ageInTicks;
		// The state holds look angles in degrees; parts take radians.
		this.head.yRot = s.yRot * ((float) Math.PI / 180F);
		this.head.xRot = s.xRot * ((float) Math.PI / 180F);

		// Overrides the look pitch with a fixed downward tilt and a side-to-side shake.
		if (s.unhappy) {
			this.head.zRot = 0.3F * Mth.sin(0.45F * age);
			this.head.xRot = 0.4F;
		}

		if (s.isBaby) {
			this.head.xScale = this.head.yScale = this.head.zScale = CHILD_HEAD;
		}

		// The walk swing; a gesture below may override the arms.
		float pos = s.walkAnimationPos;
		// Caps the swing amplitude at one radian for the arms.
		float speed = Math.min(1.0F, s.walkAnimationSpeed);

		if (s.riding) {
			this.rightArm.xRot = -0.62831855F;
			this.leftArm.xRot = -0.62831855F;
			this.rightLeg.xRot = -1.4137167F;
			this.rightLeg.yRot = 0.31415927F;
			this.rightLeg.zRot = 0.07853982F;
			this.leftLeg.xRot = -1.4137167F;
			this.leftLeg.yRot = -0.31415927F;
			this.leftLeg.zRot = -0.07853982F;
		} else {
			// The PI offset puts each arm half a cycle from the other, and each leg opposite its
			// arm. Legs swing at 1.4 * 0.5 = 0.7 of the arm amplitude.
			this.rightArm.xRot = Mth.cos(pos * 0.6662F + (float) Math.PI) * speed;
			this.leftArm.xRot = Mth.cos(pos * 0.6662F) * speed;
			this.rightLeg.xRot = Mth.cos(pos * 0.6662F) * 1.4F * speed * 0.5F;
			this.leftLeg.xRot = Mth.cos(pos * 0.6662F + (float) Math.PI) * 1.4F * speed * 0.5F;
		}

		// Hold the arms slightly out from the body.
		this.rightArm.zRot = 0.06F;
		this.leftArm.zRot = -0.06F;

		// Runs after zRot is set, so the bob adds to the outward hold.
		AnimationUtils.bobModelPart(this.rightArm, age, 1.0F);
		AnimationUtils.bobModelPart(this.leftArm, age, -1.0F);

		// Cases replace the walk swing only on the parts they set; IDLE and CROSSED fall to
		// default and keep the swing.
		switch (s.gesture) {
			case HOLD_OUT -> {
				ModelPart arm = this.arm(s.mainArm);
				arm.xRot = -0.75F + 0.05F * Mth.sin(age * 0.1F);
				arm.yRot = s.mainArm == HumanoidArm.RIGHT ? -0.15F : 0.15F;
			}
			case ATTACK_ARMED -> AnimationUtils.swingWeaponDown(this.rightArm, this.leftArm, s.mainArm, s.swing, age);
			case REACH -> {
				float sway = Mth.sin(age * 0.067F) * 0.06F;
				// Aggressive reaching lifts the arms to horizontal (-PI/2); otherwise to -1.25.
				float lift = s.aggressive ? -(float) (Math.PI / 2) : -1.25F;
				this.rightArm.xRot = lift + sway + Mth.sin(s.swing * (float) Math.PI) * 0.6F;
				this.leftArm.xRot = lift - sway + Mth.sin(s.swing * (float) Math.PI) * 0.6F;
				this.rightArm.yRot = -0.1F;
				this.leftArm.yRot = 0.1F;
			}
			case SPELL -> {
				// Moves the arm pivots as well as their rotations, so both arms can be raised
				// outward.
				this.rightArm.z = 0.0F;
				this.rightArm.x = -5.0F;
				this.leftArm.z = 0.0F;
				this.leftArm.x = 5.0F;
				this.rightArm.xRot = Mth.cos(age * 0.6662F) * 0.25F;
				this.leftArm.xRot = Mth.cos(age * 0.6662F) * 0.25F;
				this.rightArm.zRot = 2.3561945F;
				this.leftArm.zRot = -2.3561945F;
				this.rightArm.yRot = 0.0F;
				this.leftArm.yRot = 0.0F;
			}
			case BOW -> {
				this.rightArm.yRot = -0.1F + this.head.yRot;
				this.rightArm.xRot = -(float) (Math.PI / 2) + this.head.xRot;
				this.leftArm.xRot = -0.9424779F + this.head.xRot;
				this.leftArm.yRot = this.head.yRot - 0.4F;
				this.leftArm.zRot = (float) (Math.PI / 2);
			}
			case CROSSBOW_HOLD -> AnimationUtils.animateCrossbowHold(this.rightArm, this.leftArm, this.head, true);
			case CROSSBOW_CHARGE -> AnimationUtils.animateCrossbowCharge(this.rightArm, this.leftArm, s.chargeDuration, s.ticksUsing, true);
			case CELEBRATE -> {
				this.rightArm.z = 0.0F;
				this.rightArm.x = -5.0F;
				this.rightArm.xRot = Mth.cos(age * 0.6662F) * 0.05F;
				this.rightArm.zRot = 2.670354F;
				this.rightArm.yRot = 0.0F;
				this.leftArm.z = 0.0F;
				this.leftArm.x = 5.0F;
				this.leftArm.xRot = Mth.cos(age * 0.6662F) * 0.05F;
				this.leftArm.zRot = -2.3561945F;
				this.leftArm.yRot = 0.0F;
			}
			case DRINK -> {
				ModelPart arm = this.arm(s.mainArm);
				arm.xRot = -1.9F;
				arm.yRot = s.mainArm == HumanoidArm.RIGHT ? -0.5F : 0.5F;
				this.head.xRot = -0.3F;
			}
			case ATLATL_CARRY -> {
				// Raise the throwing arm and damp its walk swing.
				ModelPart throwing = this.arm(s.mainArm);
				// Reads the walk swing plus bob already stored in xRot and keeps 30% of it. A
				// swing of 1.0 gives -0.35 + 0.3 = -0.05.
				throwing.xRot = CARRY_ARM + 0.3F * throwing.xRot;
				throwing.zRot = s.mainArm == HumanoidArm.RIGHT ? 0.12F : -0.12F;
			}
			case ATLATL_AIM -> {
				// Both arms raise the stick along the look direction.
				float side = s.mainArm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
				ModelPart throwing = this.arm(s.mainArm);
				ModelPart leading = this.arm(s.mainArm.getOpposite());
				// Follows only half the head pitch, on top of the raised aim angle.
				throwing.xRot = AIM_ARM + 0.5F * this.head.xRot;
				throwing.yRot = this.head.yRot - 0.1F * side;
				throwing.zRot = 0.12F * side;
				leading.xRot = -(float) (Math.PI / 2) + this.head.xRot;
				leading.yRot = this.head.yRot + 0.3F * side;
				leading.zRot = 0.0F;
			}
			case ATLATL_LOAD -> {
				float side = s.mainArm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
				float p = s.atlatlDraw;
				ModelPart throwing = this.arm(s.mainArm);
				ModelPart leading = this.arm(s.mainArm.getOpposite());
				// atlatlDraw 0 gives the load pose and 1 the aim pose; at 0.5 the throwing arm
				// sits at -2.125.
				throwing.xRot = Mth.lerp(p, LOAD_ARM, AIM_ARM);
				throwing.yRot = -0.1F * side;
				throwing.zRot = 0.12F * side;
				leading.xRot = Mth.lerp(p, -1.1F, -(float) (Math.PI / 2));
				leading.yRot = Mth.lerp(p, 0.5F, 0.3F) * side;
				leading.zRot = 0.0F;
			}
			default -> {
			}
		}
	}

	/** The atlatl's tilt relative to the throwing arm for the current gesture. */
	public static float atlatlTilt(TribesfolkRenderState s) {
		// At draw 0.5 in ATLATL_LOAD, the tilt is 2.525 - (-2.125) = 4.65. At draw 1 it reaches
		// 6.3, matching ATLATL_AIM, so the aim pose follows on from a full load without a jump.
		return switch (s.gesture) {
			case ATLATL_AIM -> AIM_DART - AIM_ARM;
			case ATLATL_LOAD -> Mth.lerp(s.atlatlDraw, LOAD_DART, AIM_DART) - Mth.lerp(s.atlatlDraw, LOAD_ARM, AIM_ARM);
			default -> CARRY_DART - CARRY_ARM;
		};
	}

	/**
	 * Any value other than LEFT selects the right arm.
	 */
	public ModelPart arm(HumanoidArm arm) {
		return arm == HumanoidArm.LEFT ? this.leftArm : this.rightArm;
	}

	@Override
	public ModelPart getHead() {
		return this.head;
	}

	// Held items sit on the arm, following it through the root transform.
	@Override
	public void translateToHand(TribesfolkRenderState state, HumanoidArm arm, PoseStack poseStack) {
		// The root transform goes first, so the item follows the whole body and then the arm.
		this.root().translateAndRotate(poseStack);
		this.arm(arm).translateAndRotate(poseStack);
	}
}
