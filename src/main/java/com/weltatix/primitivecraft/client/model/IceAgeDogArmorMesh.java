/*
 * Builds the armour overlay's mesh. The body part carries four boxes and has a mane child with one
 * box, while the head, jaw, ears, tail and three-segment legs hold only pivots. Each call to
 * create() returns a new MeshDefinition whose part names, offsets and rotations are identical to
 * IceAgeDogCollarMesh. IceAgeDogModel.createArmorLayer wraps it at 64 by 64 texels.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** Armour overlay for the Ice Age Dog: the same part names and pivots the
 *  dog model animates, with plates on the body (back, rump and two side
 *  skirts) and a patch over the mane. Everything else is a bare pivot. */
public final class IceAgeDogArmorMesh {
    /**
     * These match the 64 by 64 that createArmorLayer passes as literals. Every box's UV fits
     * inside; the lowest is the mane patch, which starts at v 26 and spans depth 4 plus height 4,
     * ending at v 34.
     */
    public static final int TEXTURE_WIDTH = 64;
    public static final int TEXTURE_HEIGHT = 64;

    private IceAgeDogArmorMesh() {}

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The body pivot sits 13 units below the root. With the usual box layout (u span 2 ×
        // (depth + width), v span depth + height), the back plate uses u 0..28 and v 15..26, and
        // the rump uses u 28..52 and v 15..24. The side skirts have zero width and stand at x
        // ±3.55, just outside the back plate's ±3.5 faces, hanging 3 units below it over z
        // -6.5..5.5.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 15)
                        .addBox(-3.5F, -4.0F, -6.5F, 7.0F, 4.0F, 7.0F)
                        .texOffs(28, 15)
                        .addBox(-3.0F, -3.5F, 0.0F, 6.0F, 3.0F, 6.0F)
                        .texOffs(0, 0)
                        .addBox(3.55F, 0.0F, -6.5F, 0.0F, 3.0F, 12.0F)
                        .texOffs(24, 0)
                        .addBox(-3.55F, 0.0F, -6.5F, 0.0F, 3.0F, 12.0F),
                PartPose.offsetAndRotation(0.0F, 13.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // The mane patch is a child of body, so it follows body's bob and pitch. Relative to body
        // it spans y -5.2..-1.2 and z -7..-3.
        body.addOrReplaceChild("mane",
                CubeListBuilder.create().texOffs(0, 26)
                        .addBox(-4.0F, -4.2F, -2.0F, 8.0F, 4.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, -1.0F, -5.0F, 0.0F, 0.0F, 0.0F));

        // Pivots only — the head and legs carry no cubes here.
        PartDefinition head = body.addOrReplaceChild("head", CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0F, -2.5F, -7.5F, 0.0F, 0.0F, 0.0F));
        head.addOrReplaceChild("jaw", CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0F, 2.5F, -3.5F, 0.0F, 0.0F, 0.0F));
        head.addOrReplaceChild("left_ear", CubeListBuilder.create(),
                PartPose.offsetAndRotation(2.0F, -3.0F, -1.0F, 0.0F, 0.0F, 0.15F));
        head.addOrReplaceChild("right_ear", CubeListBuilder.create(),
                PartPose.offsetAndRotation(-2.0F, -3.0F, -1.0F, 0.0F, 0.0F, -0.15F));

        body.addOrReplaceChild("tail", CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0F, -2.0F, 7.0F, 0.75F, 0.0F, 0.0F));

        // Each leg is a chain of three empty pivots, upper, lower and foot, each child 4 units
        // below its parent. Their pitches are -0.3176, 0.6351 and -0.3176 on the front legs, with
        // the signs flipped on the hind legs. These sum to about zero, so the foot ends up level
        // with the body.
        PartDefinition left_front_upper = body.addOrReplaceChild("left_front_upper", CubeListBuilder.create(),
                PartPose.offsetAndRotation(2.0F, 2.4F, -4.5F, -0.3176F, 0.0F, 0.0F));
        PartDefinition left_front_lower = left_front_upper.addOrReplaceChild("left_front_lower", CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0F, 4.0F, 0.0F, 0.6351F, 0.0F, 0.0F));
        left_front_lower.addOrReplaceChild("left_front_foot", CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0F, 4.0F, 0.0F, -0.3176F, 0.0F, 0.0F));

        PartDefinition right_front_upper = body.addOrReplaceChild("right_front_upper", CubeListBuilder.create(),
                PartPose.offsetAndRotation(-2.0F, 2.4F, -4.5F, -0.3176F, 0.0F, 0.0F));
        PartDefinition right_front_lower = right_front_upper.addOrReplaceChild("right_front_lower", CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0F, 4.0F, 0.0F, 0.6351F, 0.0F, 0.0F));
        right_front_lower.addOrReplaceChild("right_front_foot", CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0F, 4.0F, 0.0F, -0.3176F, 0.0F, 0.0F));

        PartDefinition left_hind_upper = body.addOrReplaceChild("left_hind_upper", CubeListBuilder.create(),
                PartPose.offsetAndRotation(1.8F, 2.4F, 5.5F, 0.3176F, 0.0F, 0.0F));
        PartDefinition left_hind_lower = left_hind_upper.addOrReplaceChild("left_hind_lower", CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0F, 4.0F, 0.0F, -0.6351F, 0.0F, 0.0F));
        left_hind_lower.addOrReplaceChild("left_hind_foot", CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0F, 4.0F, 0.0F, 0.3176F, 0.0F, 0.0F));

        PartDefinition right_hind_upper = body.addOrReplaceChild("right_hind_upper", CubeListBuilder.create(),
                PartPose.offsetAndRotation(-1.8F, 2.4F, 5.5F, 0.3176F, 0.0F, 0.0F));
        PartDefinition right_hind_lower = right_hind_upper.addOrReplaceChild("right_hind_lower", CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0F, 4.0F, 0.0F, -0.6351F, 0.0F, 0.0F));
        right_hind_lower.addOrReplaceChild("right_hind_foot", CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0F, 4.0F, 0.0F, 0.3176F, 0.0F, 0.0F));

        return mesh;
    }
}
