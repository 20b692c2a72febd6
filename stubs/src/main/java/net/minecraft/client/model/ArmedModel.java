// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.HumanoidArm;

/** A model that can move a pose stack into one of its hands. */
public interface ArmedModel<S extends EntityRenderState> {
    void translateToHand(S state, HumanoidArm arm, PoseStack poseStack);
}
