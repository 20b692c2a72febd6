// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client.renderer.state.level;

import net.minecraft.client.particle.SingleQuadParticle;

/** The particle quads of one frame; the stand-in only counts them per layer. */
public class QuadParticleRenderState {
    private final int[] quads = new int[SingleQuadParticle.Layer.values().length];

    public void add(SingleQuadParticle.Layer layer, float x, float y, float z, float qx, float qy, float qz, float qw,
                    float size, float u0, float u1, float v0, float v1, int color, int light) {
        quads[layer.ordinal()]++;
    }

    public int quadCount(SingleQuadParticle.Layer layer) {
        return quads[layer.ordinal()];
    }
}
