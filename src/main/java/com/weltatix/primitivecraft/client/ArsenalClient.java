/*
 * Supplies the client-side presentation for the sling, bola, atlatl and bone harpoon. At
 * registration each item gets a Thrower tagged with its style, and the game asks that Thrower for
 * a third-person arm pose and a first-person hand transform. Both paths use the timing helpers in
 * ArsenalArmPoses, so the hand and the arm stay in step. A loaded atlatl that is not being used is
 * shown held at full draw.
 */
package com.weltatix.primitivecraft.client;

import com.weltatix.primitivecraft.item.AtlatlItem;
import com.weltatix.primitivecraft.registry.ModGear;
import com.weltatix.primitivecraft.registry.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import org.jspecify.annotations.Nullable;

/**
 * First-person and third-person thrower presentation for the thrown weapons:
 * the sling and bola whirl on an accelerating circular path, the atlatl and
 * harpoon draw back overhand with an easing curve.
 */
@EventBusSubscriber(modid = "primitivecraft", value = Dist.CLIENT)
public final class ArsenalClient {
    private ArsenalClient() {
    }

    @SubscribeEvent
    static void registerItemExtensions(RegisterClientExtensionsEvent event) {
        // Each item gets its own Thrower, and the record's style field decides every later branch.
        event.registerItem(new Thrower(Style.SLING), new Item[]{ModItems.SLING.get()});
        event.registerItem(new Thrower(Style.BOLA), new Item[]{ModItems.BOLA.get()});
        event.registerItem(new Thrower(Style.ATLATL), new Item[]{ModItems.ATLATL.get()});
        event.registerItem(new Thrower(Style.HARPOON), new Item[]{ModGear.BONE_HARPOON.get()});
    }

    enum Style { SLING, BOLA, ATLATL, HARPOON }

    record Thrower(Style style) implements IClientItemExtensions {
        private static boolean usingIn(LivingEntity entity, InteractionHand hand) {
            // Counts as drawing only while a use is in progress in this same hand with ticks left,
            // so an item in the other hand keeps its normal pose.
            return entity.isUsingItem() && entity.getUsedItemHand() == hand && entity.getUseItemRemainingTicks() > 0;
        }

        @Override
        public HumanoidModel.@Nullable ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
            // While drawing, the style picks its third-person pose; outside use, only a loaded
            // atlatl that is not mid-swing gets the hold pose, and every other case returns null.
            if (usingIn(entity, hand)) {
                return switch (style) {
                    case SLING -> ArsenalArmPoses.SLING_WHIRL.getValue();
                    case BOLA -> ArsenalArmPoses.BOLA_WHIRL.getValue();
                    case ATLATL -> ArsenalArmPoses.ATLATL_THROW.getValue();
                    case HARPOON -> ArsenalArmPoses.HARPOON_THROW.getValue();
                };
            }
            // Held but not drawing: show the loaded atlatl carry.
            return style == Style.ATLATL && AtlatlItem.isLoaded(stack) && !entity.swinging
                    ? ArsenalArmPoses.ATLATL_HOLD.getValue() : null;
        }

        @Override
        public boolean applyForgeHandTransform(PoseStack pose, LocalPlayer player,
                HumanoidArm arm, ItemStack stack, float partialTick, float equipProcess, float swingProcess) {
            // The render arm is mapped back to a hand through the player's main arm, so for a
            // left-handed player the right arm is the off hand.
            InteractionHand hand = arm == player.getMainArm() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
            boolean held = style == Style.ATLATL && AtlatlItem.isLoaded(stack) && swingProcess <= 0f
                    && !usingIn(player, hand);
            // Returning false leaves the default hand transform in place when the item is neither
            // drawing nor held loaded.
            if (!usingIn(player, hand) && !held) {
                return false;
            }

            // While held loaded, start past full draw so the pose stays drawn;
            // the game tick keeps the bob moving.
            float ticks = held ? ArsenalArmPoses.ATLATL_DRAW_TICKS + player.tickCount + partialTick
                    : player.getTicksUsingItem(partialTick);
            float sign = arm == HumanoidArm.RIGHT ? 1f : -1f;

            // Base hand position, lowered while the item is being equipped.
            pose.translate(sign * 0.56f, -0.52f + equipProcess * -0.6f, -0.72f);

            switch (style) {
                case SLING, BOLA -> {
                    // Accelerating circular whirl, in phase with the third-person arm orbit.
                    boolean bola = style == Style.BOLA;
                    // Uses the same aim speeds as the third-person whirl, 1.1 for the sling and
                    // 1.3 for the bola; for the sling at 12 ticks the angle is (0.44 + 1.1) * 12 /
                    // 2 = 9.24 radians.
                    float angle = ArsenalArmPoses.whirlAngle(ticks, bola ? 1.3f : 1.1f);
                    float radius = bola ? 0.14f : 0.1f;
                    pose.translate(sign * -0.1f, bola ? 0.5f : 0.42f, -0.1f);
                    // Moves the hand along an ellipse whose height is 0.8 of its width, then spins
                    // it by the same angle about the view axis.
                    pose.translate(sign * radius * Mth.cos(angle), radius * 0.8f * Mth.sin(angle), 0f);
                    pose.mulPose(Axis.ZP.rotation(sign * -angle));
                }
                case ATLATL -> {
                    // At 12.5 ticks the progress is 0.5 and draw is 0.75; the held path starts at
                    // 25 ticks or more, so draw stays at 1 and the bob below runs.
                    float draw = ArsenalArmPoses.drawn(ticks, ArsenalArmPoses.ATLATL_DRAW_TICKS);
                    pose.translate(sign * -0.18f, 0.3f + 0.18f * draw, 0.1f + 0.22f * draw);
                    pose.mulPose(Axis.XP.rotationDegrees(-25f * draw));
                    pose.mulPose(Axis.ZP.rotationDegrees(sign * 8f * draw));
                    if (draw >= 1f) {
                        // Tiny bob while held at full draw.
                        pose.translate(0f, 0.004f * Mth.sin(ticks * 1.3f), 0f);
                    }
                }
                case HARPOON -> {
                    // Every offset scales with draw, so at zero ticks the harpoon sits at the base
                    // position.
                    float draw = ArsenalArmPoses.drawn(ticks, ArsenalArmPoses.HARPOON_DRAW_TICKS);
                    pose.translate(sign * -0.16f * draw, 0.1f * draw, 0.06f * draw);
                    pose.mulPose(Axis.XP.rotationDegrees(-8f * draw));
                }
            }
            return true;
        }
    }
}
