package com.weltatix.primitivecraft.client;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import java.util.function.Consumer;

import net.minecraft.client.model.ShieldModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Unit;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;
import org.joml.Vector3fc;

/**
 * Draws the hide shield item: the vanilla shield geometry (board and handle) with the hide texture.
 * Registered under {@code primitivecraft:hide_shield}, the special model type its item model names.
 */
public class HideShieldSpecialRenderer implements SpecialModelRenderer<Void> {
    /**
     * Only the texture differs from the vanilla shield; the geometry comes from the vanilla layer
     * baked in Unbaked.
     */
    private static final Identifier TEXTURE = PrimitiveCraft.id("textures/entity/shield/hide_shield.png");

    private final ShieldModel model;

    public HideShieldSpecialRenderer(ShieldModel model) {
        this.model = model;
    }

    /** The hide shield draws the same whatever the stack carries, so nothing is extracted. */
    @Override
    public @Nullable Void extractArgument(ItemStack stack) {
        // The null argument goes straight to submit, which ignores it.
        return null;
    }

    @Override
    public void submit(@Nullable Void argument, ItemDisplayContext displayContext, PoseStack poseStack,
            SubmitNodeCollector collector, int light, int overlay, boolean hasFoil, int outlineColor) {
        poseStack.pushPose();
        // The shield model is authored y-down and facing -Z, as the vanilla shield is drawn.
        poseStack.scale(1.0F, -1.0F, -1.0F);
        // A tint of -1 is opaque white, so the texture shows untinted.
        collector.submitModel(this.model, Unit.INSTANCE, poseStack, this.model.renderType(TEXTURE), light, overlay,
                -1, null, outlineColor, null);
        // Popped so the caller's pose stack is left as it was.
        poseStack.popPose();
    }

    @Override
    public void getExtents(Consumer<Vector3fc> output) {
        PoseStack poseStack = new PoseStack();
        // The same flip as in submit, so the GUI extents match the drawn geometry.
        poseStack.scale(1.0F, -1.0F, -1.0F);
        this.model.root().getExtentsForGui(poseStack, output);
    }

    /** The unbaked form named by the item model; it bakes the vanilla shield layer. */
    public record Unbaked() implements SpecialModelRenderer.Unbaked {
        /**
         * A unit codec: the type has no fields to read, and every item model decodes to this one
         * instance.
         */
        public static final MapCodec<HideShieldSpecialRenderer.Unbaked> MAP_CODEC =
                MapCodec.unit(new HideShieldSpecialRenderer.Unbaked());

        @Override
        public MapCodec<HideShieldSpecialRenderer.Unbaked> type() {
            return MAP_CODEC;
        }

        @Override
        public SpecialModelRenderer<?> bake(SpecialModelRenderer.BakingContext context) {
            // Each bake makes a new ShieldModel from the vanilla shield layer.
            return new HideShieldSpecialRenderer(new ShieldModel(context.entityModelSet().bakeLayer(ModelLayers.SHIELD)));
        }
    }
}
