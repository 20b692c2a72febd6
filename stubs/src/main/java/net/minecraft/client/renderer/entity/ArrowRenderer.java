// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.ArrowRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;

/** Draws an arrow as two crossed quads along its flight direction. */
public abstract class ArrowRenderer<T extends AbstractArrow, S extends ArrowRenderState> extends EntityRenderer<T, S> {
    public ArrowRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    protected abstract Identifier getTextureLocation(S state);

    @Override
    public void extractRenderState(T entity, S state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.xRot = entity.getXRot(partialTick);
        state.yRot = entity.getYRot(partialTick);
    }

    @Override
    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(state.yRot - 90.0F));
        poseStack.mulPose(Axis.ZP.rotationDegrees(state.xRot));
        int light = state.lightCoords;
        // Draws only two crossed quads, full length and unscaled, with no shake; the game's arrow
        // renderer scales the arrow down, adds the square end cap and shakes it after a hit.
        collector.submitCustomGeometry(poseStack, RenderTypes.entityCutout(getTextureLocation(state)), (pose, buffer) -> {
            for (int i = 0; i < 2; i++) {
                float a = i == 0 ? 1.0F : 0.0F;
                float b = 1.0F - a;
                vertex(pose, buffer, -0.5F, -0.0625F * a, -0.0625F * b, 0.0F, 0.0F, light);
                vertex(pose, buffer, 0.5F, -0.0625F * a, -0.0625F * b, 0.5F, 0.0F, light);
                vertex(pose, buffer, 0.5F, 0.0625F * a, 0.0625F * b, 0.5F, 0.15625F, light);
                vertex(pose, buffer, -0.5F, 0.0625F * a, 0.0625F * b, 0.0F, 0.15625F, light);
            }
        });
        poseStack.popPose();
        super.submit(state, poseStack, collector, camera);
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer buffer, float x, float y, float z,
                               float u, float v, int light) {
        buffer.addVertex(pose, x, y, z).setColor(-1).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light).setNormal(pose, 0.0F, 1.0F, 0.0F);
    }
}
