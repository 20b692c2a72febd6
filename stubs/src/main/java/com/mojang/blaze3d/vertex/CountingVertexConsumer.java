// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package com.mojang.blaze3d.vertex;

/** Draws nothing: counts the vertices given to it (the stand-in does not render to a screen). */
public class CountingVertexConsumer implements VertexConsumer {
    private int vertexCount;

    public int vertexCount() {
        return vertexCount;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        vertexCount++;
        return this;
    }

    @Override
    public VertexConsumer setColor(int argb) {
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        return this;
    }

    @Override
    public VertexConsumer setOverlay(int overlay) {
        return this;
    }

    @Override
    public VertexConsumer setLight(int light) {
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        return this;
    }
}
