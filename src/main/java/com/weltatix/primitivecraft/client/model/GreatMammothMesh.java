/*
 * Builds the layered part tree for the Great Mammoth model, giving each part its cube geometry,
 * texture offset, pivot offset and rest rotation. Every part hangs under one root-level "body"
 * part, so moving or rotating body carries the whole creature, and each nested part inherits the
 * pose of every part above it. The tree is built entirely inside create() from literal
 * coordinates, with no shared state, and create() returns a fresh MeshDefinition on each call.
 * Part names are the keys that addOrReplaceChild stores the parts under, so they must stay unique
 * among siblings.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Mesh definition for the Great Mammoth: body sections with hide flaps and shafts,
 * a head with a segmented trunk and two segmented tusks, and four three-part legs.
 */
public final class GreatMammothMesh {

    /** Texture resolution the UV offsets are laid out for. */
    public static final int TEXTURE_WIDTH = 512;
    /**
     * The footprints never reach the far edges of this area: the widest row ends at u=504, where
     * right_skirt_rear starts at 418 and adds 2*(42+1)=86, and the lowest row, v=356, ends near
     * v=368.
     */
    public static final int TEXTURE_HEIGHT = 512;

    /**
     * Builds the tree top-down, so a parent's PartDefinition must exist before its children are
     * attached. Offsets are relative to the parent's pivot, rotations are in radians and compose
     * with the parent's, and +Y points down in model space. A repeated name under the same parent
     * replaces the earlier child and its whole subtree.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The body carries no cubes of its own and acts only as a shared pivot. Its children
        // (chest, hump, barrel, neck, head and the four upper legs) are all placed relative to it.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0F, -19.2F, 23.2F, 0.0F, 0.0F, 0.0F));
        // A cube's UV footprint is 2*(depth+width) wide and depth+height tall, so this 44x38x42
        // box fills u 0..172 and v 0..80. That is why the next flap starts at u=172 and the barrel
        // starts at v=80.
        PartDefinition chest = body.addOrReplaceChild("chest", CubeListBuilder.create().texOffs(0, 0)
                        .addBox(-22.0F, 0.0F, 0.0F, 44.0F, 38.0F, 42.0F),
                PartPose.offsetAndRotation(0.0F, -31.2F, -60.0F, 0.0F, 0.0F, 0.0F));
        // The hump has two stacked boxes on one pivot. The second, smaller box sits at y
        // -14.4..-9.4, so it overlaps the top of the first box (-10.8..0.2) and forms a raised
        // ridge.
        PartDefinition hump = body.addOrReplaceChild("hump", CubeListBuilder.create().texOffs(0, 209)
                        .addBox(-17.2F, -10.8F, 0.0F, 34.0F, 11.0F, 28.0F)
                        .texOffs(0, 281).addBox(-11.6F, -14.4F, 4.8F, 23.0F, 5.0F, 18.0F),
                PartPose.offsetAndRotation(0.0F, -28.8F, -55.2F, 0.06F, 0.0F, 0.0F));
        // The barrel's -0.11 tilt is inherited by everything attached to it, including the rump,
        // the rear flaps and shafts 2 and 5.
        PartDefinition barrel = body.addOrReplaceChild("barrel", CubeListBuilder.create().texOffs(0, 80)
                        .addBox(-20.8F, 0.0F, 0.0F, 42.0F, 34.0F, 38.0F),
                PartPose.offsetAndRotation(0.0F, -28.8F, -21.6F, -0.11F, 0.0F, 0.0F));
        // The rump is a child of the barrel rather than the body, so its net pitch is -0.11 +
        // -0.22 = -0.33 radians relative to the body.
        PartDefinition rump = barrel.addOrReplaceChild("rump", CubeListBuilder.create().texOffs(124, 209)
                        .addBox(-18.8F, 0.0F, 0.0F, 38.0F, 26.0F, 12.0F),
                PartPose.offsetAndRotation(0.0F, 6.4F, 32.8F, -0.22F, 0.0F, 0.0F));
        // The neck is a leaf with no children, so the head does not follow it; the head hangs
        // directly off the body.
        body.addOrReplaceChild("neck", CubeListBuilder.create().texOffs(224, 209)
                        .addBox(-16.4F, 0.0F, 0.0F, 33.0F, 25.0F, 12.0F),
                PartPose.offsetAndRotation(0.0F, -29.6F, -68.8F, 0.0F, 0.0F, 0.0F));
        // The offset x=22.24 sits just past the chest's half-width of 22, so this one-unit-thick
        // flap starts 0.24 outside the chest wall instead of z-fighting with it. Its UV footprint
        // is 2*(39+1)=80 wide, which puts the next offset at u=172+80=252.
        chest.addOrReplaceChild("left_skirt_front", CubeListBuilder.create().texOffs(172, 0)
                        .addBox(0.0F, 0.0F, 0.0F, 1.0F, 39.0F, 39.0F),
                PartPose.offsetAndRotation(22.24F, 11.2F, 1.6F, 0.00F, 0.00F, 0.00F));
        // This flap sits on the barrel, not the chest, so it follows the barrel's tilt. Its u=332
        // follows from 252 plus the previous flap's 80-wide footprint.
        barrel.addOrReplaceChild("left_skirt_rear", CubeListBuilder.create().texOffs(332, 0)
                        .addBox(0.0F, 0.0F, 0.0F, 1.0F, 35.0F, 42.0F),
                PartPose.offsetAndRotation(20.96F, 10.4F, -0.8F, 0.00F, 0.00F, 0.00F));
        chest.addOrReplaceChild("left_cape_front", CubeListBuilder.create().texOffs(160, 80)
                        .addBox(0.0F, 0.0F, 0.0F, 1.0F, 26.0F, 33.0F),
                PartPose.offsetAndRotation(23.36F, 0.00F, 1.6F, 0.00F, 0.00F, 0.00F));
        barrel.addOrReplaceChild("left_cape_rear", CubeListBuilder.create().texOffs(404, 80)
                        .addBox(0.0F, 0.0F, 0.0F, 1.0F, 20.0F, 37.0F),
                PartPose.offsetAndRotation(22.08F, 0.4F, 0.8F, 0.00F, 0.00F, 0.00F));
        // Each right-side part mirrors its left twin by negating the x offset and shifting the box
        // to x -1..0. Together these keep the flap growing outward, away from the body's centre.
        chest.addOrReplaceChild("right_skirt_front", CubeListBuilder.create().texOffs(252, 0)
                        .addBox(-1.0F, 0.0F, 0.0F, 1.0F, 39.0F, 39.0F),
                PartPose.offsetAndRotation(-22.24F, 11.2F, 1.6F, 0.00F, 0.00F, 0.00F));
        barrel.addOrReplaceChild("right_skirt_rear", CubeListBuilder.create().texOffs(418, 0)
                        .addBox(-1.0F, 0.0F, 0.0F, 1.0F, 35.0F, 42.0F),
                PartPose.offsetAndRotation(-20.96F, 10.4F, -0.8F, 0.00F, 0.00F, 0.00F));
        chest.addOrReplaceChild("right_cape_front", CubeListBuilder.create().texOffs(228, 80)
                        .addBox(-1.0F, 0.0F, 0.0F, 1.0F, 26.0F, 33.0F),
                PartPose.offsetAndRotation(-23.36F, 0.00F, 1.6F, 0.00F, 0.00F, 0.00F));
        barrel.addOrReplaceChild("right_cape_rear", CubeListBuilder.create().texOffs(0, 152)
                        .addBox(-1.0F, 0.0F, 0.0F, 1.0F, 20.0F, 37.0F),
                PartPose.offsetAndRotation(-22.08F, 0.4F, 0.8F, 0.00F, 0.00F, 0.00F));
        // Offset z -0.8 plus box z -0.2..0.8 places this sheet at chest z -1..0, directly in front
        // of the chest's front face at z=0.
        chest.addOrReplaceChild("chest_mane", CubeListBuilder.create().texOffs(308, 152)
                        .addBox(-20.0F, 0.0F, -0.2F, 40.0F, 40.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 7.2F, -0.8F, 0.00F, 0.00F, 0.00F));
        // The rump box spans z 0..12, so offset z=12 with a one-unit-deep box puts this sheet
        // flush against the rump's back face.
        rump.addOrReplaceChild("rump_mane", CubeListBuilder.create().texOffs(318, 209)
                        .addBox(-17.2F, 0.0F, 0.0F, 34.0F, 34.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 2.4F, 12.0F, 0.00F, 0.00F, 0.00F));
        hump.addOrReplaceChild("hump_shag", CubeListBuilder.create().texOffs(48, 356)
                        .addBox(-12.8F, -2.8F, -1.0F, 26.0F, 6.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, -14.4F, 0.8F, 0.00F, 0.00F, 0.00F));
        // Tail rotation 0.32 nearly cancels the inherited -0.33 from barrel and rump, so the tail
        // hangs about -0.01 radians from the body's vertical.
        PartDefinition tail = rump.addOrReplaceChild("tail", CubeListBuilder.create().texOffs(336, 323)
                        .addBox(-1.5F, 0.0F, -1.5F, 3.0F, 14.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 6.4F, 11.2F, 0.32F, 0.0F, 0.0F));
        // The tail box is 14 tall and the tuft's pivot sits at 13, so the two overlap by one unit.
        // This hides a gap when the tail bends.
        tail.addOrReplaceChild("tail_tuft", CubeListBuilder.create().texOffs(466, 341)
                        .addBox(-2.0F, 0.0F, -2.0F, 4.0F, 9.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 13.0F, 0.0F, 0.00F, 0.00F, 0.00F));
        // All later head parts (face, dome, trunk, tusks and the rest) are its children and turn
        // with it about this pivot.
        PartDefinition head = body.addOrReplaceChild("head", CubeListBuilder.create().texOffs(296, 80)
                        .addBox(-14.8F, -12.8F, -24.0F, 30.0F, 33.0F, 24.0F),
                PartPose.offsetAndRotation(0.0F, -25.6F, -63.2F, 0.0F, 0.0F, 0.0F));
        // Parts with an all-zero pose share the head's pivot, so only their box coordinates place
        // them. Rotating them on their own would swing them about the head's centre point.
        head.addOrReplaceChild("dome", CubeListBuilder.create().texOffs(196, 248)
                        .addBox(-12.4F, -22.4F, -20.8F, 25.0F, 11.0F, 19.0F)
                        .texOffs(92, 304).addBox(-8.8F, -26.0F, -17.6F, 18.0F, 5.0F, 13.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        head.addOrReplaceChild("forelock", CubeListBuilder.create().texOffs(196, 341)
                        .addBox(-10.4F, -20.0F, -21.8F, 21.0F, 13.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        head.addOrReplaceChild("face", CubeListBuilder.create().texOffs(388, 209)
                        .addBox(-12.0F, -6.4F, -29.2F, 24.0F, 29.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        head.addOrReplaceChild("brow", CubeListBuilder.create().texOffs(128, 341)
                        .addBox(-14.0F, -10.8F, -26.4F, 28.0F, 8.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // Unlike most head details, the forehead has its own pivot and a -0.42 pitch, so it leans
        // back from the face. Changing its pivot moves the axis it tilts about.
        head.addOrReplaceChild("forehead", CubeListBuilder.create().texOffs(448, 209)
                        .addBox(-12.8F, -15.2F, 0.0F, 26.0F, 29.0F, 5.0F),
                PartPose.offsetAndRotation(0.0F, -8.8F, -24.4F, -0.42F, 0.0F, 0.0F));
        head.addOrReplaceChild("nape", CubeListBuilder.create().texOffs(376, 248)
                        .addBox(-13.6F, -6.4F, -5.2F, 27.0F, 21.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, -14.4F, -2.4F, 0.50F, 0.00F, 0.00F));
        // The box spans y 20.8..26.8, while the head box ends at y 20.2, so the lip hangs just
        // below the head's underside.
        head.addOrReplaceChild("lip", CubeListBuilder.create().texOffs(348, 341)
                        .addBox(-6.0F, 20.8F, -24.0F, 12.0F, 6.0F, 7.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The sheaths sit at y 9.6..26.6 in head space, which puts them level with the tusk roots
        // at y 21.2 so the bases are covered.
        head.addOrReplaceChild("left_sheath", CubeListBuilder.create().texOffs(284, 248)
                        .addBox(4.8F, 9.6F, -30.8F, 11.0F, 17.0F, 12.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        head.addOrReplaceChild("left_cheek", CubeListBuilder.create().texOffs(390, 152)
                        .addBox(15.2F, 7.2F, -21.6F, 1.0F, 22.0F, 19.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The head box spans x -14.8..15.2, so with this offset the left ear (x 14.8..16.8)
        // overlaps the head by 0.4. The right ear starts exactly at the head's edge.
        head.addOrReplaceChild("left_ear", CubeListBuilder.create().texOffs(166, 281)
                        .addBox(0.0F, -0.8F, -5.6F, 2.0F, 11.0F, 10.0F),
                PartPose.offsetAndRotation(14.8F, -7.2F, -5.6F, 0.0F, 0.0F, 0.0F));
        head.addOrReplaceChild("right_sheath", CubeListBuilder.create().texOffs(330, 248)
                        .addBox(-15.6F, 9.6F, -30.8F, 11.0F, 17.0F, 12.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        head.addOrReplaceChild("right_cheek", CubeListBuilder.create().texOffs(430, 152)
                        .addBox(-16.2F, 7.2F, -21.6F, 1.0F, 22.0F, 19.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        head.addOrReplaceChild("right_ear", CubeListBuilder.create().texOffs(190, 281)
                        .addBox(-2.0F, -0.8F, -5.6F, 2.0F, 11.0F, 10.0F),
                PartPose.offsetAndRotation(-14.8F, -7.2F, -5.6F, 0.0F, 0.0F, 0.0F));
        // The trunk's five segments (trunk to trunk_tip) form a chain. In each one the child's
        // pivot sits 0.5 above the parent box's bottom face, and the child box starts at y=-1, so
        // neighbouring segments overlap by 1.5 units. For example, this box ends at y=13, and
        // trunk_2 is placed at 12.5.
        PartDefinition trunk = head.addOrReplaceChild("trunk", CubeListBuilder.create().texOffs(442, 248)
                        .addBox(-6.5F, -1.0F, -6.5F, 13.0F, 14.0F, 13.0F),
                PartPose.offsetAndRotation(0.0F, 18.4F, -27.2F, -0.12F, 0.0F, 0.0F));
        // Pitches add down the chain: -0.12 + 0.06 + 0.08 - 0.16 - 0.55 = -0.69 radians at the
        // tip. Changing an early segment's angle swings every segment after it.
        PartDefinition trunk_2 = trunk.addOrReplaceChild("trunk_2", CubeListBuilder.create().texOffs(82, 281)
                        .addBox(-5.5F, -1.0F, -5.5F, 11.0F, 12.0F, 11.0F),
                PartPose.offsetAndRotation(0.0F, 12.5F, 0.0F, 0.06F, 0.0F, 0.0F));
        PartDefinition trunk_3 = trunk_2.addOrReplaceChild("trunk_3", CubeListBuilder.create().texOffs(126, 281)
                        .addBox(-5.0F, -1.0F, -5.0F, 10.0F, 11.0F, 10.0F),
                PartPose.offsetAndRotation(0.0F, 10.5F, 0.0F, 0.08F, 0.0F, 0.0F));
        PartDefinition trunk_4 = trunk_3.addOrReplaceChild("trunk_4", CubeListBuilder.create().texOffs(160, 323)
                        .addBox(-4.0F, -1.0F, -4.0F, 8.0F, 10.0F, 8.0F),
                PartPose.offsetAndRotation(0.0F, 9.5F, 0.0F, -0.16F, 0.0F, 0.0F));
        trunk_4.addOrReplaceChild("trunk_tip", CubeListBuilder.create().texOffs(480, 323)
                        .addBox(-3.5F, -1.0F, -3.5F, 7.0F, 8.0F, 7.0F),
                PartPose.offsetAndRotation(0.0F, 8.5F, 0.0F, -0.55F, 0.0F, 0.0F));
        // Each leg has three levels: an upper part on the body, a lower part on the upper, and a
        // foot on the lower. The upper box ends at y=22, and the lower part's pivot is at 22 with
        // its box starting at -2, giving a two-unit overlap at the knee.
        PartDefinition left_front_upper = body.addOrReplaceChild("left_front_upper", CubeListBuilder.create().texOffs(76, 152)
                        .addBox(-7.0F, -5.0F, -7.5F, 14.0F, 27.0F, 15.0F),
                PartPose.offsetAndRotation(13.2F, 1.6F, -46.4F, -0.3135F, 0.0F, 0.0F));
        // The lower box ends at y=18, where the foot's pivot and box start, so the foot meets it
        // flush.
        PartDefinition left_front_lower = left_front_upper.addOrReplaceChild("left_front_lower", CubeListBuilder.create().texOffs(4, 248)
                        .addBox(-6.0F, -2.0F, -6.0F, 12.0F, 20.0F, 12.0F),
                PartPose.offsetAndRotation(0.0F, 22.0F, 0.0F, 0.70F, 0.0F, 0.0F));
        // Front-leg pitches sum to -0.3135 + 0.70 - 0.3865 = 0, so the foot rests level with the
        // body. Changing one of the three angles without the others tips the sole.
        left_front_lower.addOrReplaceChild("left_front_foot", CubeListBuilder.create().texOffs(154, 304)
                        .addBox(-7.0F, 0.0F, -7.8F, 14.0F, 4.0F, 14.0F),
                PartPose.offsetAndRotation(0.0F, 18.0F, 0.0F, -0.3865F, 0.0F, 0.0F));
        // The hind legs use the front legs' angles with signs reversed (0.3135 - 0.70 + 0.3865 =
        // 0), bending the joints the other way while still keeping the feet level.
        PartDefinition left_hind_upper = body.addOrReplaceChild("left_hind_upper", CubeListBuilder.create().texOffs(134, 152)
                        .addBox(-7.0F, -5.0F, -7.5F, 14.0F, 27.0F, 15.0F),
                PartPose.offsetAndRotation(12.4F, 1.6F, 0.8F, 0.3135F, 0.0F, 0.0F));
        PartDefinition left_hind_lower = left_hind_upper.addOrReplaceChild("left_hind_lower", CubeListBuilder.create().texOffs(52, 248)
                        .addBox(-6.0F, -2.0F, -6.0F, 12.0F, 20.0F, 12.0F),
                PartPose.offsetAndRotation(0.0F, 22.0F, 0.0F, -0.70F, 0.0F, 0.0F));
        left_hind_lower.addOrReplaceChild("left_hind_foot", CubeListBuilder.create().texOffs(210, 304)
                        .addBox(-7.0F, 0.0F, -7.8F, 14.0F, 4.0F, 14.0F),
                PartPose.offsetAndRotation(0.0F, 18.0F, 0.0F, 0.3865F, 0.0F, 0.0F));
        // The right legs differ from the left only in the negated x offsets (-13.2 and -12.4) and
        // in their texture offsets.
        PartDefinition right_front_upper = body.addOrReplaceChild("right_front_upper", CubeListBuilder.create().texOffs(192, 152)
                        .addBox(-7.0F, -5.0F, -7.5F, 14.0F, 27.0F, 15.0F),
                PartPose.offsetAndRotation(-13.2F, 1.6F, -46.4F, -0.3135F, 0.0F, 0.0F));
        PartDefinition right_front_lower = right_front_upper.addOrReplaceChild("right_front_lower", CubeListBuilder.create().texOffs(100, 248)
                        .addBox(-6.0F, -2.0F, -6.0F, 12.0F, 20.0F, 12.0F),
                PartPose.offsetAndRotation(0.0F, 22.0F, 0.0F, 0.70F, 0.0F, 0.0F));
        right_front_lower.addOrReplaceChild("right_front_foot", CubeListBuilder.create().texOffs(266, 304)
                        .addBox(-7.0F, 0.0F, -7.8F, 14.0F, 4.0F, 14.0F),
                PartPose.offsetAndRotation(0.0F, 18.0F, 0.0F, -0.3865F, 0.0F, 0.0F));
        PartDefinition right_hind_upper = body.addOrReplaceChild("right_hind_upper", CubeListBuilder.create().texOffs(250, 152)
                        .addBox(-7.0F, -5.0F, -7.5F, 14.0F, 27.0F, 15.0F),
                PartPose.offsetAndRotation(-12.4F, 1.6F, 0.8F, 0.3135F, 0.0F, 0.0F));
        PartDefinition right_hind_lower = right_hind_upper.addOrReplaceChild("right_hind_lower", CubeListBuilder.create().texOffs(148, 248)
                        .addBox(-6.0F, -2.0F, -6.0F, 12.0F, 20.0F, 12.0F),
                PartPose.offsetAndRotation(0.0F, 22.0F, 0.0F, -0.70F, 0.0F, 0.0F));
        right_hind_lower.addOrReplaceChild("right_hind_foot", CubeListBuilder.create().texOffs(322, 304)
                        .addBox(-7.0F, 0.0F, -7.8F, 14.0F, 4.0F, 14.0F),
                PartPose.offsetAndRotation(0.0F, 18.0F, 0.0F, 0.3865F, 0.0F, 0.0F));
        // Each shaft is a 1x1 rod whose box runs from -(length-2) to 2. Its pivot is therefore two
        // units from the base end, and the x and z rotations lean it about that point. Each shaft
        // follows the part it is attached to: chest, barrel or hump.
        chest.addOrReplaceChild("shaft_0", CubeListBuilder.create().texOffs(0, 248)
                        .addBox(-0.5F, -30.0F, -0.5F, 1.0F, 32.0F, 1.0F),
                PartPose.offsetAndRotation(22.0F, 10.4F, 13.6F, -0.35F, 0.0F, 0.95F));
        chest.addOrReplaceChild("shaft_1", CubeListBuilder.create().texOffs(348, 323)
                        .addBox(-0.5F, -14.0F, -0.5F, 1.0F, 16.0F, 1.0F),
                PartPose.offsetAndRotation(22.0F, 21.6F, 24.0F, 0.20F, 0.0F, 1.15F));
        barrel.addOrReplaceChild("shaft_2", CubeListBuilder.create().texOffs(214, 281)
                        .addBox(-0.5F, -18.0F, -0.5F, 1.0F, 20.0F, 1.0F),
                PartPose.offsetAndRotation(20.8F, 12.8F, 19.2F, -0.6F, 0.0F, 0.75F));
        // This is the longest shaft (36) and the only one on the hump, so the hump's own 0.06
        // pitch adds to the -0.5 given here.
        hump.addOrReplaceChild("shaft_3", CubeListBuilder.create().texOffs(314, 209)
                        .addBox(-0.5F, -34.0F, -0.5F, 1.0F, 36.0F, 1.0F),
                PartPose.offsetAndRotation(-9.6F, -10.4F, 14.4F, -0.5F, 0.0F, -0.45F));
        chest.addOrReplaceChild("shaft_4", CubeListBuilder.create().texOffs(124, 341)
                        .addBox(-0.5F, -12.0F, -0.5F, 1.0F, 14.0F, 1.0F),
                PartPose.offsetAndRotation(-22.0F, 16.8F, 9.6F, 0.30F, 0.0F, -1.0F));
        barrel.addOrReplaceChild("shaft_5", CubeListBuilder.create().texOffs(88, 304)
                        .addBox(-0.5F, -16.0F, -0.5F, 1.0F, 18.0F, 1.0F),
                PartPose.offsetAndRotation(-20.8F, 20.0F, 29.6F, -0.75F, 0.0F, -0.85F));
        // Each tusk is a chain of twenty segments, numbered 0 to 19. This root carries the large
        // base rotation, and each later segment adds a small turn, so the curve builds up along
        // the chain.
        PartDefinition left_tusk_0 = head.addOrReplaceChild("left_tusk_0", CubeListBuilder.create().texOffs(378, 304)
                        .addBox(-6.0F, 0.0F, -6.0F, 12.0F, 6.0F, 12.0F),
                PartPose.offsetAndRotation(10.0F, 21.2F, -20.4F, -0.5863F, -0.2258F, -0.3251F));
        // From here on, each segment's box starts at y=-2 and its pivot is at the parent's y=6.
        // Each box starts 2 units before its parent's box ends, so the segments overlap and no
        // seam opens as the curve turns.
        PartDefinition left_tusk_1 = left_tusk_0.addOrReplaceChild("left_tusk_1", CubeListBuilder.create().texOffs(218, 281)
                        .addBox(-6.0F, -2.0F, -6.0F, 12.0F, 8.0F, 12.0F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, -0.0308F, -0.0005F, -0.0333F));
        PartDefinition left_tusk_2 = left_tusk_1.addOrReplaceChild("left_tusk_2", CubeListBuilder.create().texOffs(314, 281)
                        .addBox(-5.5F, -2.0F, -5.5F, 11.0F, 8.0F, 11.0F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, -0.069F, -0.0031F, -0.0907F));
        PartDefinition left_tusk_3 = left_tusk_2.addOrReplaceChild("left_tusk_3", CubeListBuilder.create().texOffs(358, 281)
                        .addBox(-5.5F, -2.0F, -5.5F, 11.0F, 8.0F, 11.0F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, -0.0481F, -0.0015F, -0.0623F));
        PartDefinition left_tusk_4 = left_tusk_3.addOrReplaceChild("left_tusk_4", CubeListBuilder.create().texOffs(402, 281)
                        .addBox(-5.5F, -2.0F, -5.5F, 11.0F, 8.0F, 11.0F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, -0.1166F, -0.0026F, -0.0443F));
        PartDefinition left_tusk_5 = left_tusk_4.addOrReplaceChild("left_tusk_5", CubeListBuilder.create().texOffs(0, 323)
                        .addBox(-5.0F, -2.0F, -5.0F, 10.0F, 8.0F, 10.0F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, -0.1345F, -0.0041F, -0.0603F));
        PartDefinition left_tusk_6 = left_tusk_5.addOrReplaceChild("left_tusk_6", CubeListBuilder.create().texOffs(40, 323)
                        .addBox(-5.0F, -2.0F, -5.0F, 10.0F, 8.0F, 10.0F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, -0.1647F, -0.0032F, -0.0389F));
        PartDefinition left_tusk_7 = left_tusk_6.addOrReplaceChild("left_tusk_7", CubeListBuilder.create().texOffs(192, 323)
                        .addBox(-4.5F, -2.0F, -4.5F, 9.0F, 8.0F, 9.0F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, -0.3212F, -0.0023F, -0.0143F));
        PartDefinition left_tusk_8 = left_tusk_7.addOrReplaceChild("left_tusk_8", CubeListBuilder.create().texOffs(228, 323)
                        .addBox(-4.5F, -2.0F, -4.5F, 9.0F, 8.0F, 9.0F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, -0.3322F, -0.0038F, -0.0225F));
        // Segments 7 to 10 carry the largest pitch steps (about -0.31 to -0.35 radians each),
        // which makes this middle stretch bend the most.
        PartDefinition left_tusk_9 = left_tusk_8.addOrReplaceChild("left_tusk_9", CubeListBuilder.create().texOffs(352, 323)
                        .addBox(-4.0F, -2.0F, -4.0F, 8.0F, 8.0F, 8.0F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, -0.3543F, -0.0003F, -0.0019F));
        PartDefinition left_tusk_10 = left_tusk_9.addOrReplaceChild("left_tusk_10", CubeListBuilder.create().texOffs(384, 323)
                        .addBox(-4.0F, -2.0F, -4.0F, 8.0F, 8.0F, 8.0F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, -0.3123F, -0.001F, -0.0066F));
        PartDefinition left_tusk_11 = left_tusk_10.addOrReplaceChild("left_tusk_11", CubeListBuilder.create().texOffs(0, 341)
                        .addBox(-3.5F, -2.0F, -3.5F, 7.0F, 8.0F, 7.0F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, -0.1803F, 0.004F, 0.0441F));
        PartDefinition left_tusk_12 = left_tusk_11.addOrReplaceChild("left_tusk_12", CubeListBuilder.create().texOffs(28, 341)
                        .addBox(-3.5F, -2.0F, -3.5F, 7.0F, 8.0F, 7.0F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, -0.1986F, 0.0066F, 0.0668F));
        PartDefinition left_tusk_13 = left_tusk_12.addOrReplaceChild("left_tusk_13", CubeListBuilder.create().texOffs(240, 341)
                        .addBox(-3.0F, -2.0F, -3.0F, 6.0F, 8.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, -0.16F, 0.0026F, 0.0319F));
        PartDefinition left_tusk_14 = left_tusk_13.addOrReplaceChild("left_tusk_14", CubeListBuilder.create().texOffs(264, 341)
                        .addBox(-3.0F, -2.0F, -3.0F, 6.0F, 8.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, -0.1502F, 0.0013F, 0.017F));
        PartDefinition left_tusk_15 = left_tusk_14.addOrReplaceChild("left_tusk_15", CubeListBuilder.create().texOffs(386, 341)
                        .addBox(-2.5F, -2.0F, -2.5F, 5.0F, 8.0F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, -0.1462F, 0.0018F, 0.0238F));
        PartDefinition left_tusk_16 = left_tusk_15.addOrReplaceChild("left_tusk_16", CubeListBuilder.create().texOffs(406, 341)
                        .addBox(-2.5F, -2.0F, -2.5F, 5.0F, 8.0F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, -0.1301F, 0.0014F, 0.0219F));
        PartDefinition left_tusk_17 = left_tusk_16.addOrReplaceChild("left_tusk_17", CubeListBuilder.create().texOffs(482, 341)
                        .addBox(-2.0F, -2.0F, -2.0F, 4.0F, 8.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, -0.1446F, 0.0019F, 0.0261F));
        PartDefinition left_tusk_18 = left_tusk_17.addOrReplaceChild("left_tusk_18", CubeListBuilder.create().texOffs(0, 356)
                        .addBox(-2.0F, -2.0F, -2.0F, 4.0F, 8.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, -0.0968F, 0.0035F, 0.0713F));
        // The last segment is 12 tall instead of 8, so the tip extends 4 units past the even
        // stride of the earlier segments.
        left_tusk_18.addOrReplaceChild("left_tusk_19", CubeListBuilder.create().texOffs(112, 341)
                        .addBox(-1.5F, -2.0F, -1.5F, 3.0F, 12.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, -0.1056F, 0.004F, 0.0752F));
        // The base rotation here is far from a sign-flipped copy of the left root (-0.5863,
        // -0.2258, -0.3251). The segment pitches after it are also positive where the left ones
        // are negative, so negating left-tusk values alone would not reproduce this side.
        PartDefinition right_tusk_0 = head.addOrReplaceChild("right_tusk_0", CubeListBuilder.create().texOffs(426, 304)
                        .addBox(-6.0F, 0.0F, -6.0F, 12.0F, 6.0F, 12.0F),
                PartPose.offsetAndRotation(-10.0F, 21.2F, -20.4F, -2.5564F, -0.2251F, -2.8168F));
        // The right chain follows the same layout as the left: an 8-tall box from y=-2 and a pivot
        // at 6, with the width shrinking from 12 down to 3.
        PartDefinition right_tusk_1 = right_tusk_0.addOrReplaceChild("right_tusk_1", CubeListBuilder.create().texOffs(266, 281)
                        .addBox(-6.0F, -2.0F, -6.0F, 12.0F, 8.0F, 12.0F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, 0.03F, 0.0005F, -0.0327F));
        PartDefinition right_tusk_2 = right_tusk_1.addOrReplaceChild("right_tusk_2", CubeListBuilder.create().texOffs(446, 281)
                        .addBox(-5.5F, -2.0F, -5.5F, 11.0F, 8.0F, 11.0F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, 0.0673F, 0.003F, -0.0893F));
        PartDefinition right_tusk_3 = right_tusk_2.addOrReplaceChild("right_tusk_3", CubeListBuilder.create().texOffs(0, 304)
                        .addBox(-5.5F, -2.0F, -5.5F, 11.0F, 8.0F, 11.0F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, 0.0463F, 0.0014F, -0.0614F));
        PartDefinition right_tusk_4 = right_tusk_3.addOrReplaceChild("right_tusk_4", CubeListBuilder.create().texOffs(44, 304)
                        .addBox(-5.5F, -2.0F, -5.5F, 11.0F, 8.0F, 11.0F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, 0.1131F, 0.0024F, -0.043F));
        PartDefinition right_tusk_5 = right_tusk_4.addOrReplaceChild("right_tusk_5", CubeListBuilder.create().texOffs(80, 323)
                        .addBox(-5.0F, -2.0F, -5.0F, 10.0F, 8.0F, 10.0F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, 0.1324F, 0.0039F, -0.0588F));
        PartDefinition right_tusk_6 = right_tusk_5.addOrReplaceChild("right_tusk_6", CubeListBuilder.create().texOffs(120, 323)
                        .addBox(-5.0F, -2.0F, -5.0F, 10.0F, 8.0F, 10.0F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, 0.1592F, 0.003F, -0.0381F));
        PartDefinition right_tusk_7 = right_tusk_6.addOrReplaceChild("right_tusk_7", CubeListBuilder.create().texOffs(264, 323)
                        .addBox(-4.5F, -2.0F, -4.5F, 9.0F, 8.0F, 9.0F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, 0.3144F, 0.0019F, -0.0119F));
        PartDefinition right_tusk_8 = right_tusk_7.addOrReplaceChild("right_tusk_8", CubeListBuilder.create().texOffs(300, 323)
                        .addBox(-4.5F, -2.0F, -4.5F, 9.0F, 8.0F, 9.0F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, 0.3338F, 0.0034F, -0.0203F));
        PartDefinition right_tusk_9 = right_tusk_8.addOrReplaceChild("right_tusk_9", CubeListBuilder.create().texOffs(416, 323)
                        .addBox(-4.0F, -2.0F, -4.0F, 8.0F, 8.0F, 8.0F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, 0.3591F, -0.0003F, 0.0019F));
        PartDefinition right_tusk_10 = right_tusk_9.addOrReplaceChild("right_tusk_10", CubeListBuilder.create().texOffs(448, 323)
                        .addBox(-4.0F, -2.0F, -4.0F, 8.0F, 8.0F, 8.0F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, 0.3222F, 0.0005F, -0.0031F));
        PartDefinition right_tusk_11 = right_tusk_10.addOrReplaceChild("right_tusk_11", CubeListBuilder.create().texOffs(56, 341)
                        .addBox(-3.5F, -2.0F, -3.5F, 7.0F, 8.0F, 7.0F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, 0.1863F, -0.0048F, 0.0514F));
        PartDefinition right_tusk_12 = right_tusk_11.addOrReplaceChild("right_tusk_12", CubeListBuilder.create().texOffs(84, 341)
                        .addBox(-3.5F, -2.0F, -3.5F, 7.0F, 8.0F, 7.0F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, 0.2051F, -0.0075F, 0.0732F));
        PartDefinition right_tusk_13 = right_tusk_12.addOrReplaceChild("right_tusk_13", CubeListBuilder.create().texOffs(288, 341)
                        .addBox(-3.0F, -2.0F, -3.0F, 6.0F, 8.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, 0.1644F, -0.003F, 0.0364F));
        PartDefinition right_tusk_14 = right_tusk_13.addOrReplaceChild("right_tusk_14", CubeListBuilder.create().texOffs(312, 341)
                        .addBox(-3.0F, -2.0F, -3.0F, 6.0F, 8.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, 0.1602F, -0.0019F, 0.0242F));
        PartDefinition right_tusk_15 = right_tusk_14.addOrReplaceChild("right_tusk_15", CubeListBuilder.create().texOffs(426, 341)
                        .addBox(-2.5F, -2.0F, -2.5F, 5.0F, 8.0F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, 0.1492F, -0.0023F, 0.0309F));
        PartDefinition right_tusk_16 = right_tusk_15.addOrReplaceChild("right_tusk_16", CubeListBuilder.create().texOffs(446, 341)
                        .addBox(-2.5F, -2.0F, -2.5F, 5.0F, 8.0F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, 0.1422F, -0.0021F, 0.0292F));
        PartDefinition right_tusk_17 = right_tusk_16.addOrReplaceChild("right_tusk_17", CubeListBuilder.create().texOffs(16, 356)
                        .addBox(-2.0F, -2.0F, -2.0F, 4.0F, 8.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, 0.1448F, -0.003F, 0.0408F));
        PartDefinition right_tusk_18 = right_tusk_17.addOrReplaceChild("right_tusk_18", CubeListBuilder.create().texOffs(32, 356)
                        .addBox(-2.0F, -2.0F, -2.0F, 4.0F, 8.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, 0.0996F, -0.0044F, 0.0881F));
        // This tip is 11 tall, one unit shorter than the left tip's 12, so the two tusks end at
        // slightly different lengths.
        right_tusk_18.addOrReplaceChild("right_tusk_19", CubeListBuilder.create().texOffs(336, 341)
                        .addBox(-1.5F, -2.0F, -1.5F, 3.0F, 11.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, 0.0882F, -0.0029F, 0.0653F));

        // The caller receives the finished tree. Later code that looks parts up by these names
        // will fail to find any part whose name is changed here.
        return mesh;
    }

    /**
     * A private constructor with no other constructor prevents instances, so create() is used only
     * as a static call.
     */
    private GreatMammothMesh() {
    }
}
