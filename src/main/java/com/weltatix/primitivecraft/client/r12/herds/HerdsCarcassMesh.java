/*
 * Builds the carcass geometry as a part tree on a 128 by 64 texture, in model pixels with y
 * pointing down. A spine part at the root carries every other part, so its pose moves the whole
 * carcass. Ribs, skull, pelvis, legs, hide and flesh hang off the spine, tusks hang off the skull,
 * and the tusk tips hang off the tusks. HerdsCarcassRenderer.Model looks up spine, skull,
 * left_tusk, right_tusk, hide and flesh by name, so those names must stay in step with it.
 */
package com.weltatix.primitivecraft.client.r12.herds;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** The shared carcass model: a spine with ribs, skull, tusks, pelvis, legs sticking out, hide and flesh. */
public final class HerdsCarcassMesh {
    /**
     * The texOffs values below are pixel positions in a sheet of this size.
     */
    public static final int TEXTURE_WIDTH = 128;
    public static final int TEXTURE_HEIGHT = 64;

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        PartDefinition spine = root.addOrReplaceChild("spine", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-1.0F, -1.0F, -11.0F, 2.0F, 2.0F, 21.0F),
                PartPose.offsetAndRotation(0.0F, 22.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // Five rib pairs at increasing z, splayed up and out.
        for (int i = 0; i < 5; i++) {
            // Each rib needs a distinct name, since addOrReplaceChild replaces a child of the same
            // name. Pivots land at z -8, -5, -2, 1 and 4 (for i = 4, -8 + 4 * 3 = 4), and each is
            // pitched 0.12 rad. Texture offsets step 8 or 14 pixels per rib so ribs don't share
            // UVs.
            spine.addOrReplaceChild("rib" + i, CubeListBuilder.create()
                    .texOffs(24 + i * 8, 34).addBox(-5.0F, -6.0F, -0.5F, 1.0F, 6.0F, 1.0F)
                    .texOffs(28 + i * 8, 34).addBox(4.0F, -6.0F, -0.5F, 1.0F, 6.0F, 1.0F)
                    .texOffs(16 + i * 8, 41).addBox(-4.0F, -8.0F, -0.5F, 1.0F, 2.0F, 1.0F)
                    .texOffs(20 + i * 8, 41).addBox(3.0F, -8.0F, -0.5F, 1.0F, 2.0F, 1.0F)
                    .texOffs(48 + i * 14, 45).addBox(-3.0F, -9.0F, -0.5F, 6.0F, 1.0F, 1.0F),
                    PartPose.offsetAndRotation(0.0F, 0.0F, -8.0F + i * 3.0F, 0.12F, 0.0F, 0.0F));
        }

        // The skull pivots at z -12, just ahead of the spine box's front end at -11, and its boxes
        // reach forward from there.
        PartDefinition skull = spine.addOrReplaceChild("skull", CubeListBuilder.create()
                .texOffs(0, 23).addBox(-2.5F, -3.0F, -6.0F, 5.0F, 5.0F, 6.0F)
                .texOffs(64, 34).addBox(-2.0F, 0.0F, -6.0F, 4.0F, 1.0F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -12.0F, 0.25F, 0.4F, 0.15F));

        // Tusks, each with an angled tip.
        PartDefinition leftTusk = skull.addOrReplaceChild("left_tusk", CubeListBuilder.create()
                .texOffs(22, 23).addBox(-0.5F, -0.5F, -9.0F, 1.0F, 1.0F, 9.0F),
                PartPose.offsetAndRotation(2.0F, -0.5F, -5.0F, -0.35F, -0.35F, 0.0F));
        // The tip pivots at z -9, the far end of the 9-long tusk box, so it bends from the tusk's
        // end. As a child it inherits the tusk's rotation and visibility, so hiding the tusk hides
        // the tip too.
        leftTusk.addOrReplaceChild("left_tusk_tip", CubeListBuilder.create()
                .texOffs(82, 34).addBox(-0.5F, -0.5F, -5.0F, 1.0F, 1.0F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -9.0F, -0.7F, 0.4F, 0.0F));

        PartDefinition rightTusk = skull.addOrReplaceChild("right_tusk", CubeListBuilder.create()
                .texOffs(42, 23).addBox(-0.5F, -0.5F, -9.0F, 1.0F, 1.0F, 9.0F),
                PartPose.offsetAndRotation(-2.0F, -0.5F, -5.0F, -0.35F, 0.35F, 0.0F));
        rightTusk.addOrReplaceChild("right_tusk_tip", CubeListBuilder.create()
                .texOffs(94, 34).addBox(-0.5F, -0.5F, -5.0F, 1.0F, 1.0F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -9.0F, -0.7F, -0.4F, 0.0F));

        spine.addOrReplaceChild("pelvis", CubeListBuilder.create()
                .texOffs(0, 34).addBox(-4.0F, -2.0F, -2.0F, 8.0F, 3.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, -0.5F, 10.0F, 0.0F, 0.0F, 0.0F));

        // Each leg box starts at its pivot and runs outward along x, with a 2-pixel foot cube
        // overlapping its last pixel. The right legs run toward negative x instead, and the yaw
        // swings each leg around its hip.
        spine.addOrReplaceChild("left_foreleg", CubeListBuilder.create()
                .texOffs(0, 45).addBox(0.0F, -0.5F, -0.5F, 11.0F, 1.0F, 1.0F)
                .texOffs(106, 34).addBox(10.0F, -1.0F, -1.0F, 2.0F, 2.0F, 2.0F),
                PartPose.offsetAndRotation(4.0F, 1.0F, -7.0F, 0.0F, 0.9F, 0.0F));

        spine.addOrReplaceChild("right_foreleg", CubeListBuilder.create()
                .texOffs(24, 45).addBox(-11.0F, -0.5F, -0.5F, 11.0F, 1.0F, 1.0F)
                .texOffs(114, 34).addBox(-12.0F, -1.0F, -1.0F, 2.0F, 2.0F, 2.0F),
                PartPose.offsetAndRotation(-4.0F, 1.0F, -6.0F, 0.0F, -1.2F, 0.0F));

        spine.addOrReplaceChild("left_hindleg", CubeListBuilder.create()
                .texOffs(56, 41).addBox(0.0F, -0.5F, -0.5F, 12.0F, 1.0F, 1.0F)
                .texOffs(0, 41).addBox(11.0F, -1.0F, -1.0F, 2.0F, 2.0F, 2.0F),
                PartPose.offsetAndRotation(4.0F, 1.0F, 9.0F, 0.0F, -0.7F, 0.0F));

        spine.addOrReplaceChild("right_hindleg", CubeListBuilder.create()
                .texOffs(82, 41).addBox(-12.0F, -0.5F, -0.5F, 12.0F, 1.0F, 1.0F)
                .texOffs(8, 41).addBox(-13.0F, -1.0F, -1.0F, 2.0F, 2.0F, 2.0F),
                PartPose.offsetAndRotation(-4.0F, 1.0F, 10.0F, 0.0F, 0.5F, 0.0F));

        // Hide and flesh have a zero pose, so their boxes sit directly in spine space. All boxes
        // of one part show or hide together when the renderer toggles that part.
        spine.addOrReplaceChild("hide", CubeListBuilder.create()
                .texOffs(62, 23).addBox(-5.5F, -9.5F, -9.0F, 11.0F, 1.0F, 7.0F)
                .texOffs(84, 0).addBox(-6.0F, -6.0F, -6.0F, 1.0F, 5.0F, 9.0F)
                .texOffs(104, 0).addBox(5.0F, -7.0F, -9.0F, 1.0F, 6.0F, 8.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        spine.addOrReplaceChild("flesh", CubeListBuilder.create()
                .texOffs(46, 0).addBox(-3.5F, -5.0F, -9.0F, 7.0F, 5.0F, 12.0F)
                .texOffs(98, 23).addBox(-2.5F, -3.0F, 3.0F, 5.0F, 3.0F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        return mesh;
    }

    private HerdsCarcassMesh() {}
}
