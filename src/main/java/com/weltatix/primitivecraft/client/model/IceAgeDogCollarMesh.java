/*
 * Builds the collar overlay's mesh. Every part has the same name, offset and rotation as in
 * IceAgeDogArmorMesh, but the only cubes are one ring box on the mane, and the body itself is an
 * empty pivot. createCollarLayer wraps it at 32 by 16 texels, and createPupCollarLayer scales that
 * result.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** Collar overlay for the Ice Age Dog: the same part names and pivots the
 *  dog model animates, with no cubes except one ring box on the mane. */
public final class IceAgeDogCollarMesh {
    /**
     * With box UV layout, the 8 by 8 by 2 ring at (0,0) spans u 0..20 and v 0..10, inside this 32
     * by 16 sheet. Enlarging the ring past that needs a bigger texture and matching numbers in
     * createCollarLayer, which passes its own literals.
     */
    public static final int TEXTURE_WIDTH = 32;
    public static final int TEXTURE_HEIGHT = 16;

    private IceAgeDogCollarMesh() {}

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The body keeps the dog's pivot 13 units below the root even with no cubes. The mane,
        // head, tail and legs hang from it and inherit that offset.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0F, 13.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // A flat ring around the neck at the mane.
        body.addOrReplaceChild("mane",
                CubeListBuilder.create().texOffs(0, 0)
                        .addBox(-4.0F, -4.0F, -1.5F, 8.0F, 8.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, -1.0F, -5.0F, 0.0F, 0.0F, 0.0F));

        // The head, jaw and ears add no cubes; they exist so the part tree matches the armour
        // mesh. Calling addOrReplaceChild with a repeated name replaces that part rather than
        // adding a second one.
        PartDefinition head = body.addOrReplaceChild("head", CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0F, -2.5F, -7.5F, 0.0F, 0.0F, 0.0F));
        head.addOrReplaceChild("jaw", CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0F, 2.5F, -3.5F, 0.0F, 0.0F, 0.0F));
        head.addOrReplaceChild("left_ear", CubeListBuilder.create(),
                PartPose.offsetAndRotation(2.0F, -3.0F, -1.0F, 0.0F, 0.0F, 0.15F));
        head.addOrReplaceChild("right_ear", CubeListBuilder.create(),
                PartPose.offsetAndRotation(-2.0F, -3.0F, -1.0F, 0.0F, 0.0F, -0.15F));

        // The tail pivot sits 7 units behind the body's origin and is pitched 0.75 radians, as in
        // the armour mesh.
        body.addOrReplaceChild("tail", CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0F, -2.0F, 7.0F, 0.75F, 0.0F, 0.0F));

        // Front legs sit at x ±2.0 and hind legs at x ±1.8. Each chain runs upper, lower, foot,
        // with every child pivot 4 units below its parent.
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
