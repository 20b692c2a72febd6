// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client.model.geom;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.core.Direction;

import org.joml.Quaternionf;

/** A baked part: pose fields the models write, its boxes and its named children. */
public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1.0F;
    public float yScale = 1.0F;
    public float zScale = 1.0F;
    public boolean visible = true;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = List.copyOf(cubes);
        // Map.copyOf keeps no order, so the children are rendered and listed by getAllParts in an
        // unspecified order, unlike Minecraft, which keeps the map it is given in the order it was
        // given.
        this.children = Map.copyOf(children);
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    public boolean hasChild(String name) {
        return children.containsKey(name);
    }

    public PartPose getInitialPose() {
        return initialPose;
    }

    public void setInitialPose(PartPose pose) {
        this.initialPose = pose;
    }

    public void resetPose() {
        loadPose(initialPose);
    }

    public void loadPose(PartPose pose) {
        x = pose.x();
        y = pose.y();
        z = pose.z();
        xRot = pose.xRot();
        yRot = pose.yRot();
        zRot = pose.zRot();
        xScale = pose.xScale();
        yScale = pose.yScale();
        zScale = pose.zScale();
    }

    public void setPos(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setRotation(float xRot, float yRot, float zRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        this.zRot = zRot;
    }

    /** Moves the pose stack to this part's pivot, then rotates (z, y, x) and scales as the part is posed. */
    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
        if (xScale != 1.0F || yScale != 1.0F || zScale != 1.0F) {
            poseStack.scale(xScale, yScale, zScale);
        }
    }

    public void render(PoseStack poseStack, VertexConsumer buffer, int light, int overlay) {
        render(poseStack, buffer, light, overlay, -1);
    }

    /** Draws this part's faces and then its children's into the buffer; hidden parts hide their subtree. */
    public void render(PoseStack poseStack, VertexConsumer buffer, int light, int overlay, int color) {
        if (!visible || (cubes.isEmpty() && children.isEmpty())) {
            return;
        }
        poseStack.pushPose();
        translateAndRotate(poseStack);
        PoseStack.Pose pose = poseStack.last();
        for (Cube cube : cubes) {
            cube.draw(pose, buffer, light, overlay, color);
        }
        for (ModelPart child : children.values()) {
            child.render(poseStack, buffer, light, overlay, color);
        }
        poseStack.popPose();
    }

    /** Every cube corner of the visible subtree, in the pose stack's space (blocks, not pixels). */
    public void getExtentsForGui(PoseStack poseStack, java.util.function.Consumer<org.joml.Vector3fc> output) {
        if (!visible) {
            return;
        }
        poseStack.pushPose();
        translateAndRotate(poseStack);
        org.joml.Matrix4f matrix = poseStack.last().pose();
        for (Cube cube : cubes) {
            for (int i = 0; i < 8; i++) {
                float cx = ((i & 1) == 0 ? cube.minX : cube.maxX) / 16.0F;
                float cy = ((i & 2) == 0 ? cube.minY : cube.maxY) / 16.0F;
                float cz = ((i & 4) == 0 ? cube.minZ : cube.maxZ) / 16.0F;
                output.accept(matrix.transformPosition(new org.joml.Vector3f(cx, cy, cz)));
            }
        }
        for (ModelPart child : children.values()) {
            child.getExtentsForGui(poseStack, output);
        }
        poseStack.popPose();
    }

    public List<Cube> cubes() {
        return cubes;
    }

    /** This part and every part below it, depth first. */
    public List<ModelPart> getAllParts() {
        List<ModelPart> all = new ArrayList<>();
        collect(all);
        return all;
    }

    private void collect(List<ModelPart> out) {
        out.add(this);
        for (ModelPart child : children.values()) {
            child.collect(out);
        }
    }

    /** One baked box: its corners in model pixels, its texture rectangle and the faces it draws. */
    public static final class Cube {
        public final float minX;
        public final float minY;
        public final float minZ;
        public final float maxX;
        public final float maxY;
        public final float maxZ;
        private final float u;
        private final float v;
        private final boolean mirror;
        private final float texWidth;
        private final float texHeight;
        private final Set<Direction> faces;

        public Cube(CubeListBuilder.CubeDefinition def, int texWidth, int texHeight) {
            minX = def.x();
            minY = def.y();
            minZ = def.z();
            maxX = def.x() + def.width();
            maxY = def.y() + def.height();
            maxZ = def.z() + def.depth();
            u = def.u();
            v = def.v();
            mirror = def.mirror();
            this.texWidth = texWidth;
            this.texHeight = texHeight;
            faces = def.faces();
        }

        /** Draws each face as a quad: 4 vertices with colour, uv, overlay, light and normal. */
        void draw(PoseStack.Pose pose, VertexConsumer buffer, int light, int overlay, int color) {
            float x0 = minX / 16.0F, y0 = minY / 16.0F, z0 = minZ / 16.0F;
            float x1 = maxX / 16.0F, y1 = maxY / 16.0F, z1 = maxZ / 16.0F;
            float w = maxX - minX, h = maxY - minY, d = maxZ - minZ;
            // Box layout of the texture: a top row with the bottom and top faces, below it the four sides.
            face(Direction.DOWN, pose, buffer, light, overlay, color, 0, -1, 0, u + d, v, u + d + w, v + d,
                    x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1);
            face(Direction.UP, pose, buffer, light, overlay, color, 0, 1, 0, u + d + w, v, u + d + w + w, v + d,
                    x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0);
            face(Direction.NORTH, pose, buffer, light, overlay, color, 0, 0, -1, u + d, v + d, u + d + w, v + d + h,
                    x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0);
            face(Direction.SOUTH, pose, buffer, light, overlay, color, 0, 0, 1,
                    u + d + w + d, v + d, u + d + w + d + w, v + d + h,
                    x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1);
            face(Direction.WEST, pose, buffer, light, overlay, color, -1, 0, 0, u, v + d, u + d, v + d + h,
                    x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0);
            face(Direction.EAST, pose, buffer, light, overlay, color, 1, 0, 0, u + d + w, v + d, u + d + w + d, v + d + h,
                    x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1);
        }

        private void face(Direction side, PoseStack.Pose pose, VertexConsumer buffer, int light, int overlay, int color,
                          float nx, float ny, float nz, float u0, float v0, float u1, float v1, float... corners) {
            if (faces != null && !faces.contains(side)) {
                return;
            }
            // Mirroring here only swaps each face's u range, unlike Minecraft's cube, which swaps
            // its x bounds, reverses each face's vertices and flips the x of the normals.
            if (mirror) {
                float t = u0;
                u0 = u1;
                u1 = t;
            }
            float[] us = {u1, u0, u0, u1};
            float[] vs = {v0, v0, v1, v1};
            for (int i = 0; i < 4; i++) {
                buffer.addVertex(pose, corners[i * 3], corners[i * 3 + 1], corners[i * 3 + 2])
                        .setColor(color)
                        .setUv(us[i] / texWidth, vs[i] / texHeight)
                        .setOverlay(overlay)
                        .setLight(light)
                        .setNormal(pose, nx, ny, nz);
            }
        }
    }
}
