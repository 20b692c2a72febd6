package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Build plan (model units, nose toward -Z, tail toward +Z):
 * <ul>
 *   <li>{@code body} — horizontal barrel (9×9×12) with a raised plate on top, a rear plate
 *       and a belly plank underneath.</li>
 *   <li>{@code head} — cranium, cheek wedge and snout with a slight forward tilt baked in
 *       ({@code xRot 0.12}); children {@code jaw}, {@code teeth}, {@code left_ear} and
 *       {@code right_ear}.</li>
 *   <li>{@code tail} — short lobe behind the rump; {@code tail_blade} is the flat paddle
 *       trailing behind it.</li>
 *   <li>Legs — four limbs, each an upper leg, a lower leg and a foot, hanging from the
 *       body. {@link HerdLegs} owns their gait.</li>
 * </ul>
 */
public final class GiantBeaverMesh {
    /**
     * Texture sheet size; every texOffs in create() must fit inside 128 by 64, and createBodyLayer
     * passes these same values to the layer.
     */
    public static final int TEXTURE_WIDTH = 128;
    public static final int TEXTURE_HEIGHT = 64;

    private GiantBeaverMesh() {}

    /**
     * Part names here are a contract: GiantBeaverModel looks up body, head, jaw, left_ear, tail,
     * tail_blade and the front feet by these exact strings, and HerdLegs is given the body, so
     * renaming a part breaks the lookups that use it.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Barrel body — main box spans x/y [-4.5..4.5], z [-6..6].
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
            .texOffs(0, 0).addBox(-4.5F, -4.5F, -6.0F, 9.0F, 9.0F, 12.0F)
            // raised plate on top of the back
            .texOffs(76, 0).addBox(-4.0F, -5.5F, -2.0F, 8.0F, 1.0F, 9.0F)
            // rear plate closing off the rump
            .texOffs(22, 21).addBox(-4.0F, -4.0F, 6.0F, 8.0F, 8.0F, 2.0F)
            // belly plank under the barrel
            .texOffs(42, 0).addBox(-3.5F, 3.5F, -5.0F, 7.0F, 2.0F, 10.0F),
            PartPose.offsetAndRotation(0.0F, 15.0F, 1.0F, 0.0F, 0.0F, 0.0F));

        // Head — parented to the front of the body so it moves with it; slight forward tilt.
        PartDefinition head = body.addOrReplaceChild("head", CubeListBuilder.create()
            .texOffs(0, 21).addBox(-3.0F, -3.0F, -5.0F, 6.0F, 5.0F, 5.0F)
            .texOffs(40, 31).addBox(-3.5F, -0.5F, -4.0F, 7.0F, 3.0F, 3.0F)   // cheek wedge, full width
            .texOffs(74, 31).addBox(-2.0F, -1.5F, -7.0F, 4.0F, 3.0F, 2.0F),  // snout
            PartPose.offsetAndRotation(0.0F, -1.5F, -6.0F, 0.12F, 0.0F, 0.0F));

        // Lower jaw — hinged under the snout, opened for the gnaw pose.
        head.addOrReplaceChild("jaw", CubeListBuilder.create()
            .texOffs(0, 38).addBox(-1.5F, 0.0F, -3.0F, 3.0F, 1.0F, 3.0F),
            PartPose.offsetAndRotation(0.0F, 1.5F, -4.0F, 0.0F, 0.0F, 0.0F));

        // Front teeth — at the tip of the snout, slightly angled.
        head.addOrReplaceChild("teeth", CubeListBuilder.create()
            .texOffs(36, 38).addBox(-1.0F, -0.5F, 0.0F, 2.0F, 2.0F, 1.0F),
            PartPose.offsetAndRotation(0.0F, 1.5F, -7.0F, -0.15F, 0.0F, 0.0F));

        // Small ears on the top corners of the head, canted outward.
        head.addOrReplaceChild("left_ear", CubeListBuilder.create()
            .texOffs(42, 38).addBox(-1.0F, -1.5F, -0.5F, 2.0F, 2.0F, 1.0F),
            PartPose.offsetAndRotation(2.5F, -3.0F, -1.5F, 0.0F, 0.0F, 0.3F));
        // Right ear mirrors the left: x offset and zRot are negated so both ears cant outward.
        head.addOrReplaceChild("right_ear", CubeListBuilder.create()
            .texOffs(48, 38).addBox(-1.0F, -1.5F, -0.5F, 2.0F, 2.0F, 1.0F),
            PartPose.offsetAndRotation(-2.5F, -3.0F, -1.5F, 0.0F, 0.0F, -0.3F));

        // Tail lobe — short stub behind the rump, pitched down.
        PartDefinition tail = body.addOrReplaceChild("tail", CubeListBuilder.create()
            .texOffs(60, 31).addBox(-2.0F, -1.0F, 0.0F, 4.0F, 2.0F, 3.0F),
            PartPose.offsetAndRotation(0.0F, 0.5F, 8.0F, 0.55F, 0.0F, 0.0F));
        // Tail blade — flat paddle continuing from the lobe toward +Z.
        tail.addOrReplaceChild("tail_blade", CubeListBuilder.create()
            .texOffs(42, 21).addBox(-2.5F, -0.5F, 0.0F, 5.0F, 1.0F, 8.0F),
            PartPose.offsetAndRotation(0.0F, 0.0F, 3.0F, -0.35F, 0.0F, 0.0F));

        // ----- front-left foreleg: upper → lower → foot -----
        PartDefinition flUpper = body.addOrReplaceChild("left_front_upper", CubeListBuilder.create()
            .texOffs(100, 21).addBox(-1.5F, -1.0F, -1.5F, 3.0F, 4.5F, 3.0F),
            PartPose.offsetAndRotation(3.0F, 2.8F, -4.0F, -0.433F, 0.0F, 0.0F));
        // The lower leg hangs 3.5 below the upper pivot with a strong forward bend (1.061) that
        // offsets the upper leg's backward tilt (-0.433), so the chain reads as a bent knee at
        // rest.
        PartDefinition flLower = flUpper.addOrReplaceChild("left_front_lower", CubeListBuilder.create()
            .texOffs(86, 31).addBox(-1.0F, -0.5F, -1.0F, 2.0F, 3.0F, 2.0F),
            PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 1.061F, 0.0F, 0.0F));
        // The foot box runs from z -2.5 to 0.5, so most of it lies ahead of the ankle, and its
        // -0.628 pitch brings it back toward level after the two bends above.
        flLower.addOrReplaceChild("left_front_foot", CubeListBuilder.create()
            .texOffs(12, 38).addBox(-1.5F, 0.0F, -2.5F, 3.0F, 1.0F, 3.0F),
            PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, -0.628F, 0.0F, 0.0F));

        // ----- front-right foreleg (mirror of front-left) -----
        PartDefinition frUpper = body.addOrReplaceChild("right_front_upper", CubeListBuilder.create()
            .texOffs(112, 21).addBox(-1.5F, -1.0F, -1.5F, 3.0F, 4.5F, 3.0F),
            PartPose.offsetAndRotation(-3.0F, 2.8F, -4.0F, -0.433F, 0.0F, 0.0F));
        // Same pose values as the left foreleg with x negated; keep both sides in step when tuning
        // one.
        PartDefinition frLower = frUpper.addOrReplaceChild("right_front_lower", CubeListBuilder.create()
            .texOffs(94, 31).addBox(-1.0F, -0.5F, -1.0F, 2.0F, 3.0F, 2.0F),
            PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 1.061F, 0.0F, 0.0F));
        frLower.addOrReplaceChild("right_front_foot", CubeListBuilder.create()
            .texOffs(24, 38).addBox(-1.5F, 0.0F, -2.5F, 3.0F, 1.0F, 3.0F),
            PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, -0.628F, 0.0F, 0.0F));

        // ----- hind-left: thick thigh, short shank and a long flat foot -----
        PartDefinition hlUpper = body.addOrReplaceChild("left_hind_upper", CubeListBuilder.create()
            .texOffs(68, 21).addBox(-2.0F, -1.0F, -2.0F, 4.0F, 4.5F, 4.0F),
            PartPose.offsetAndRotation(3.3F, 2.8F, 4.0F, 0.2476F, 0.0F, 0.0F));
        // Hind chain bends the other way from the forelegs: thigh tilts forward (0.2476), shank
        // back (-0.6908), foot forward again (0.4432).
        PartDefinition hlLower = hlUpper.addOrReplaceChild("left_hind_lower", CubeListBuilder.create()
            .texOffs(102, 31).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 3.0F, 2.0F),
            PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, -0.6908F, 0.0F, 0.0F));
        // Hind foot is 6 long and extends entirely toward -Z from the ankle, giving the long flat
        // foot.
        hlLower.addOrReplaceChild("left_hind_foot", CubeListBuilder.create()
            .texOffs(0, 31).addBox(-2.0F, 0.0F, -6.0F, 4.0F, 1.0F, 6.0F),
            PartPose.offsetAndRotation(0.0F, 2.0F, 0.0F, 0.4432F, 0.0F, 0.0F));

        // ----- hind-right (mirror of hind-left) -----
        PartDefinition hrUpper = body.addOrReplaceChild("right_hind_upper", CubeListBuilder.create()
            .texOffs(84, 21).addBox(-2.0F, -1.0F, -2.0F, 4.0F, 4.5F, 4.0F),
            PartPose.offsetAndRotation(-3.3F, 2.8F, 4.0F, 0.2476F, 0.0F, 0.0F));
        PartDefinition hrLower = hrUpper.addOrReplaceChild("right_hind_lower", CubeListBuilder.create()
            .texOffs(110, 31).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 3.0F, 2.0F),
            PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, -0.6908F, 0.0F, 0.0F));
        // Mirror of left_hind_foot with its own texture offset; geometry is identical.
        hrLower.addOrReplaceChild("right_hind_foot", CubeListBuilder.create()
            .texOffs(20, 31).addBox(-2.0F, 0.0F, -6.0F, 4.0F, 1.0F, 6.0F),
            PartPose.offsetAndRotation(0.0F, 2.0F, 0.0F, 0.4432F, 0.0F, 0.0F));

        // Hierarchy is body-rooted: head, tail and all legs inherit body motion, so body offsets
        // set in the model carry every other part with them.
        return mesh;
    }
}
