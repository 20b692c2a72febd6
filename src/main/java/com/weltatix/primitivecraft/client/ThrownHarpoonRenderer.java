package com.weltatix.primitivecraft.client;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.ThrownHarpoon;

import net.minecraft.client.renderer.entity.ArrowRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.ArrowRenderState;
import net.minecraft.resources.Identifier;

/** Renders the thrown bone harpoon with the arrow model and the harpoon texture. */

public class ThrownHarpoonRenderer extends ArrowRenderer<ThrownHarpoon, ArrowRenderState> {
    /**
     * The texture path is resolved in the mod's namespace through PrimitiveCraft.id.
     */
    private static final Identifier TEXTURE = PrimitiveCraft.id("textures/entity/projectiles/bone_harpoon.png");

    /**
     * The arrow renderer's setup is used unchanged.
     */
    public ThrownHarpoonRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    protected Identifier getTextureLocation(ArrowRenderState state) {
        // Every harpoon uses this one texture, so the render state is not read.
        return TEXTURE;
    }

    @Override
    public ArrowRenderState createRenderState() {
        // The plain ArrowRenderState is enough, since the texture never varies per harpoon.
        return new ArrowRenderState();
    }
}
