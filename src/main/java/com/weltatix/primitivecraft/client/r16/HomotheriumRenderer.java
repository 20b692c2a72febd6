/*
 * Renders Homotherium entities through SmilodonRenderer, overriding only the texture and the final
 * scale.
 */
package com.weltatix.primitivecraft.client.r16;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.SmilodonRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.Identifier;

/**
 * Reuses the Smilodon renderer with its own texture, drawn 1.12× on top of the
 * base scaling.
 */
public class HomotheriumRenderer extends SmilodonRenderer {

    private static final Identifier TEXTURE =
            PrimitiveCraft.id("textures/entity/homotherium/homotherium.png");

    public HomotheriumRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public Identifier getTextureLocation(SmilodonRenderer.State state) {
        // Every state gets the same texture.
        return TEXTURE;
    }

    @Override
    protected void scale(SmilodonRenderer.State state, PoseStack pose) {
        super.scale(state, pose);
        // This runs after super.scale, so it multiplies whatever scaling the base set. A base of
        // 1.0 ends at 1.12, and a base of 0.5 ends at 0.56.
        pose.scale(1.12f, 1.12f, 1.12f);
    }
}
