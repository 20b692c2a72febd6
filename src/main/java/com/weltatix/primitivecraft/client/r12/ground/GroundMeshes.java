/*
 * Builds the model geometry for a set of small ground animals, one static factory per kind, and
 * keeps no state between calls. Each factory creates a fresh MeshDefinition, hangs boxes off a
 * "body" part or the root, and wraps the result in a LayerDefinition sized to the texture sheet
 * its texOffs values were laid out for. Parts under "body" take their pivots relative to the body
 * pivot and follow its pose, while parts added straight to the root use absolute model
 * coordinates. For every leg with no x or z rotation, pivot y plus box height comes to 24, so the
 * foot touches the ground.
 */
package com.weltatix.primitivecraft.client.r12.ground;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * The meshes of the ground critters, one factory per kind (the two lizards share one). Each
 * names only the parts GroundCritterModel animates for its kind: body with head (ears), fore legs
 * leg_lf and leg_rf and tail (tail2 for a lizard), hind legs leg_lh and leg_rh at the root, the
 * hedgehog's ball and the dung beetles b0 to b3. Y 24 is the ground; Z- is forward.
 */
final class GroundMeshes {

  /** Common shrew: a long-snouted body on short legs, tail behind. */
  public static LayerDefinition commonShrew() {
    // Each factory starts from its own MeshDefinition, so calling one twice gives two independent
    // definitions and no kind shares parts with another.
    MeshDefinition mesh = new MeshDefinition();
    PartDefinition root = mesh.getRoot();

    // With the pivot at y 22.5 and the box running from -1 to 1, the belly sits at 23.5, half a
    // unit above the ground.
    PartDefinition body = root.addOrReplaceChild("body",
        CubeListBuilder.create().texOffs(0, 0).addBox(-1.2F, -1.0F, -2.0F, 2.4F, 2.0F, 4.0F),
        PartPose.offsetAndRotation(0.0F, 22.5F, 0.0F, 0.0F, 0.0F, 0.0F));
    // The head pivot sits on the body's front face (z -2); the snout box starts at z -1.5, where
    // the head box ends, and runs 1.5 further forward to z -3.0.
    body.addOrReplaceChild("head",
        CubeListBuilder.create()
            .texOffs(13, 0).addBox(-0.9F, -0.8F, -1.5F, 1.8F, 1.6F, 1.5F)
            // snout
            .texOffs(27, 0).addBox(-0.4F, 0.1F, -3.0F, 0.8F, 0.7F, 1.5F),
        PartPose.offsetAndRotation(0.0F, -0.5F, -2.0F, 0.0F, 0.0F, 0.0F));
    // Fore legs hang from the body: pivot 22.5 + 0.5 = 23, plus a box height of 1, ends the foot
    // at y 24.
    body.addOrReplaceChild("leg_lf",
        CubeListBuilder.create().texOffs(8, 6).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 1.0F, 1.0F),
        PartPose.offsetAndRotation(0.7F, 0.5F, -1.0F, 0.0F, 0.0F, 0.0F));
    body.addOrReplaceChild("leg_rf",
        CubeListBuilder.create().texOffs(12, 6).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 1.0F, 1.0F),
        PartPose.offsetAndRotation(-0.7F, 0.5F, -1.0F, 0.0F, 0.0F, 0.0F));
    // The tail pivot is on the body's rear face (z 2) and the box runs 3 units behind it; the x
    // rotation of 0.3 rad, about 17 degrees, pitches it off the body axis.
    body.addOrReplaceChild("tail",
        CubeListBuilder.create().texOffs(20, 0).addBox(-0.25F, -0.25F, 0.0F, 0.5F, 0.5F, 3.0F),
        PartPose.offsetAndRotation(0.0F, -0.5F, 2.0F, 0.3F, 0.0F, 0.0F));

    // Hind legs are root children, so this y 22.5 is absolute and stays put if the body pivot or
    // pose changes; 22.5 + 1.5 box height = 24.
    root.addOrReplaceChild("leg_lh",
        CubeListBuilder.create().texOffs(0, 6).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 1.5F, 1.0F),
        PartPose.offsetAndRotation(0.8F, 22.5F, 1.0F, 0.0F, 0.0F, 0.0F));

    root.addOrReplaceChild("leg_rh",
        CubeListBuilder.create().texOffs(4, 6).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 1.5F, 1.0F),
        PartPose.offsetAndRotation(-0.8F, 22.5F, 1.0F, 0.0F, 0.0F, 0.0F));

    // The 32 by 16 sheet holds every box's unwrapped UVs: the snout at u 27 unwraps 2 × (1.5 +
    // 0.8) = 4.6 wide and ends at u 31.6, just inside the width.
    return LayerDefinition.create(mesh, 32, 16);
  }

  /** Hedgehog: a spiny body with the head, short legs and the ball it rolls into. */
  public static LayerDefinition hedgehog() {
    MeshDefinition mesh = new MeshDefinition();
    PartDefinition root = mesh.getRoot();

    // Both boxes belong to the body part, so the spine mantle moves with it; the mantle reaches
    // 0.8 higher and half a unit wider on each side than the core box, so it wraps over the back.
    PartDefinition body = root.addOrReplaceChild("body",
        CubeListBuilder.create()
            .texOffs(24, 0).addBox(-3.0F, -2.0F, -3.5F, 6.0F, 4.0F, 7.0F)
            // spine mantle
            .texOffs(0, 12).addBox(-3.5F, -2.8F, -3.0F, 7.0F, 1.5F, 7.5F),
        PartPose.offsetAndRotation(0.0F, 21.0F, 0.0F, 0.0F, 0.0F, 0.0F));
    // The head is kept in a variable because the ears are added under it, which makes them follow
    // any head pose.
    PartDefinition head = body.addOrReplaceChild("head",
        CubeListBuilder.create()
            .texOffs(29, 12).addBox(-1.5F, -1.25F, -2.5F, 3.0F, 2.5F, 2.5F)
            // snout
            .texOffs(40, 12).addBox(-0.6F, 0.25F, -4.0F, 1.2F, 1.0F, 1.5F),
        PartPose.offsetAndRotation(0.0F, -1.05F, -3.5F, 0.0F, 0.0F, 0.0F));
    // Ear pivots sit on the head's top face (y -1.25); the z rotation of 0.2 here and -0.2 on the
    // right ear tilts the pair in mirror.
    head.addOrReplaceChild("ear_l",
        CubeListBuilder.create().texOffs(0, 21).addBox(-0.5F, -0.8F, -0.25F, 1.0F, 0.8F, 0.5F),
        PartPose.offsetAndRotation(1.2F, -1.25F, -1.25F, 0.0F, 0.0F, 0.2F));
    head.addOrReplaceChild("ear_r",
        CubeListBuilder.create().texOffs(3, 21).addBox(-0.5F, -0.8F, -0.25F, 1.0F, 0.8F, 0.5F),
        PartPose.offsetAndRotation(-1.2F, -1.25F, -1.25F, 0.0F, 0.0F, -0.2F));
    // Pivot 21 + 1.5 = 22.5, plus a box height of 1.5, ends the fore foot at 24.
    body.addOrReplaceChild("leg_lf",
        CubeListBuilder.create().texOffs(46, 12).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 1.5F, 1.0F),
        PartPose.offsetAndRotation(2.5F, 1.5F, -2.5F, 0.0F, 0.0F, 0.0F));
    body.addOrReplaceChild("leg_rf",
        CubeListBuilder.create().texOffs(50, 12).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 1.5F, 1.0F),
        PartPose.offsetAndRotation(-2.5F, 1.5F, -2.5F, 0.0F, 0.0F, 0.0F));

    // The hind legs are 2 tall instead of 1.5 because their absolute pivot is at 22, and 22 + 2 =
    // 24.
    root.addOrReplaceChild("leg_lh",
        CubeListBuilder.create().texOffs(54, 12).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F),
        PartPose.offsetAndRotation(2.6F, 22.0F, 2.5F, 0.0F, 0.0F, 0.0F));

    root.addOrReplaceChild("leg_rh",
        CubeListBuilder.create().texOffs(58, 12).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F),
        PartPose.offsetAndRotation(-2.6F, 22.0F, 2.5F, 0.0F, 0.0F, 0.0F));

    // Ball: the rolled-up hedgehog, shown instead of the body and hind legs once it hides.
    root.addOrReplaceChild("ball",
        CubeListBuilder.create()
            // rolled-up spiny ball
            .texOffs(0, 0).addBox(-3.0F, -3.0F, -3.0F, 6.0F, 6.0F, 6.0F),
        PartPose.offsetAndRotation(0.0F, 21.0F, 0.0F, 0.0F, 0.0F, 0.0F));

    // The ball is a 6-unit cube centred on y 21, so it spans 18 to 24 and rests on the ground at
    // the same pivot as the body. The sheet must be 64 by 32: the body box at u 24 unwraps 2 × (7
    // + 6) = 26 wide, to u 50, and the mantle at v 12 unwraps 7.5 + 1.5 = 9 tall, down to v 21,
    // where the ears start.
    return LayerDefinition.create(mesh, 64, 32);
  }

  /**
   * Common toad: a squat body with the head and eye bulges, fore legs and folded hind legs for the
   * hop.
   */
  public static LayerDefinition commonToad() {
    MeshDefinition mesh = new MeshDefinition();
    PartDefinition root = mesh.getRoot();

    // The body's pitch of -0.2 rad applies to every part under it as well.
    PartDefinition body = root.addOrReplaceChild("body",
        CubeListBuilder.create()
            // squat warty body
            .texOffs(0, 0).addBox(-2.5F, -1.5F, -3.0F, 5.0F, 3.0F, 6.0F),
        PartPose.offsetAndRotation(0.0F, 21.5F, 0.0F, -0.2F, 0.0F, 0.0F));
    // The head's +0.2 cancels the body's -0.2, so the head sits level in model space. The eye
    // bulges are boxes in the head's own list at x -2..-1 and 1..2, sitting on top of the head
    // from y -1.8 to its top face at -1.2.
    body.addOrReplaceChild("head",
        CubeListBuilder.create()
            .texOffs(0, 9).addBox(-2.2F, -1.2F, -2.5F, 4.4F, 2.0F, 2.5F)
            // left eye bulge
            .texOffs(18, 14).addBox(-2.0F, -1.8F, -1.5F, 1.0F, 0.6F, 1.0F)
            // right eye bulge
            .texOffs(22, 14).addBox(1.0F, -1.8F, -1.5F, 1.0F, 0.6F, 1.0F),
        PartPose.offsetAndRotation(0.0F, -0.5F, -3.0F, 0.2F, 0.0F, 0.0F));
    // This pivot (2, 1, -2) is carried by the body's pitch, and the leg's own -0.2 adds to it for
    // -0.4 in total, so the foot height is not the plain sum used for the unrotated legs.
    body.addOrReplaceChild("leg_lf",
        CubeListBuilder.create().texOffs(10, 14).addBox(-0.4F, 0.0F, -0.4F, 0.8F, 2.0F, 0.8F),
        PartPose.offsetAndRotation(2.0F, 1.0F, -2.0F, -0.2F, 0.0F, 0.0F));
    body.addOrReplaceChild("leg_rf",
        CubeListBuilder.create().texOffs(14, 14).addBox(-0.4F, 0.0F, -0.4F, 0.8F, 2.0F, 0.8F),
        PartPose.offsetAndRotation(-2.0F, 1.0F, -2.0F, -0.2F, 0.0F, 0.0F));

    // Folded hind legs, which drive the hop.
    root.addOrReplaceChild("leg_lh",
        CubeListBuilder.create().texOffs(14, 9).addBox(-0.6F, 0.0F, -2.5F, 1.2F, 1.5F, 3.5F),
        PartPose.offsetAndRotation(2.2F, 22.5F, 2.0F, 0.0F, -0.5F, 0.0F));

    // The hind legs are turned about y by 0.5 and -0.5 rad in mirror, about 29 degrees; a y turn
    // leaves heights unchanged, so 22.5 + 1.5 = 24 still reaches the ground. Each box runs from z
    // -2.5 to 1, mostly forward of its pivot.
    root.addOrReplaceChild("leg_rh",
        CubeListBuilder.create().texOffs(0, 14).addBox(-0.6F, 0.0F, -2.5F, 1.2F, 1.5F, 3.5F),
        PartPose.offsetAndRotation(-2.2F, 22.5F, 2.0F, 0.0F, 0.5F, 0.0F));

    // Height 32 is required: the hind legs at v 14 unwrap 3.5 + 1.5 = 5 tall, down to v 19, past a
    // 16-tall sheet.
    return LayerDefinition.create(mesh, 32, 32);
  }

  /**
   * The lizard mesh shared by the viviparous and sand lizards: a low body with the head, splayed
   * legs and a two-segment tail.
   */
  public static LayerDefinition lizard() {
    MeshDefinition mesh = new MeshDefinition();
    PartDefinition root = mesh.getRoot();

    // A body only 1.2 tall with its pivot at 23 leaves the belly at 23.6, close to the ground.
    PartDefinition body = root.addOrReplaceChild("body",
        CubeListBuilder.create().texOffs(0, 0).addBox(-1.0F, -0.6F, -2.0F, 2.0F, 1.2F, 4.0F),
        PartPose.offsetAndRotation(0.0F, 23.0F, 0.0F, 0.0F, 0.0F, 0.0F));
    body.addOrReplaceChild("head",
        CubeListBuilder.create().texOffs(0, 6).addBox(-0.8F, -0.5F, -1.6F, 1.6F, 1.0F, 1.6F),
        PartPose.offsetAndRotation(0.0F, -0.1F, -2.0F, 0.0F, 0.0F, 0.0F));
    // The z rotation of -1.0 here and +1.0 on the right leg, about 57 degrees, splays the legs
    // sideways; a 1.3-long leg then reaches only about 1.3 × cos 1 ≈ 0.7 below its pivot.
    body.addOrReplaceChild("leg_lf",
        CubeListBuilder.create().texOffs(7, 6).addBox(-0.25F, 0.0F, -0.25F, 0.5F, 1.3F, 0.5F),
        PartPose.offsetAndRotation(0.9F, 0.2F, -1.3F, 0.0F, 0.0F, -1.0F));
    body.addOrReplaceChild("leg_rf",
        CubeListBuilder.create().texOffs(9, 6).addBox(-0.25F, 0.0F, -0.25F, 0.5F, 1.3F, 0.5F),
        PartPose.offsetAndRotation(-0.9F, 0.2F, -1.3F, 0.0F, 0.0F, 1.0F));
    // Tail in two segments; the second one is what breaks off, and it is how the model knows a
    // lizard's sprawling gait.
    PartDefinition tail = body.addOrReplaceChild("tail",
        CubeListBuilder.create().texOffs(20, 0).addBox(-0.5F, -0.4F, 0.0F, 1.0F, 0.8F, 2.5F),
        PartPose.offsetAndRotation(0.0F, -0.1F, 2.0F, 0.0F, 0.0F, 0.0F));
    // tail2 is added under tail, not under the body, so it follows the first segment's pose; its
    // pivot at z 2.4 sits just inside the end of the 2.5-long first box.
    tail.addOrReplaceChild("tail2",
        CubeListBuilder.create().texOffs(12, 0).addBox(-0.3F, -0.3F, 0.0F, 0.6F, 0.6F, 3.0F),
        PartPose.offsetAndRotation(0.0F, 0.0F, 2.4F, 0.0F, 0.0F, 0.0F));

    // Root hind legs at absolute y 23.2; with the same ±1.0 splay their feet end near 23.2 + 0.7 ≈
    // 23.9.
    root.addOrReplaceChild("leg_lh",
        CubeListBuilder.create().texOffs(11, 6).addBox(-0.25F, 0.0F, -0.25F, 0.5F, 1.3F, 0.5F),
        PartPose.offsetAndRotation(0.9F, 23.2F, 1.5F, 0.0F, 0.0F, -1.0F));

    root.addOrReplaceChild("leg_rh",
        CubeListBuilder.create().texOffs(13, 6).addBox(-0.25F, 0.0F, -0.25F, 0.5F, 1.3F, 0.5F),
        PartPose.offsetAndRotation(-0.9F, 23.2F, 1.5F, 0.0F, 0.0F, 1.0F));

    // The 32 by 16 sheet fits: the tail2 box at u 12 unwraps 2 × (3 + 0.6) = 7.2 wide, ending at u
    // 19.2, before the first tail segment at u 20.
    return LayerDefinition.create(mesh, 32, 16);
  }

  /**
   * Horsfield's tortoise: the shell as the body, with the head, stumpy legs and tail that pull in
   * when it hides.
   */
  public static LayerDefinition horsfieldTortoise() {
    MeshDefinition mesh = new MeshDefinition();
    PartDefinition root = mesh.getRoot();

    // Body: the shell; the model seats it down as the tortoise hides.
    PartDefinition body = root.addOrReplaceChild("body",
        CubeListBuilder.create()
            // domed carapace
            .texOffs(0, 0).addBox(-4.0F, -3.0F, -4.5F, 8.0F, 4.0F, 9.0F)
            // plastron
            .texOffs(34, 0).addBox(-3.5F, 1.0F, -4.0F, 7.0F, 0.8F, 8.0F),
        PartPose.offsetAndRotation(0.0F, 20.5F, 0.0F, 0.0F, 0.0F, 0.0F));
    // The head pivot is on the carapace's front face (z -4.5) and its box runs forward from there,
    // so at rest the whole head lies outside the shell.
    body.addOrReplaceChild("head",
        CubeListBuilder.create().texOffs(0, 13).addBox(-1.2F, -1.2F, -2.5F, 2.4F, 2.2F, 2.5F),
        PartPose.offsetAndRotation(0.0F, 0.5F, -4.5F, 0.0F, 0.0F, 0.0F));
    // Fore legs hang from 20.5 + 1.2 = 21.7 and are 2.3 tall, ending at 24; the plastron's
    // underside is at 20.5 + 1.8 = 22.3, so the shell clears the ground by 1.7.
    body.addOrReplaceChild("leg_lf",
        CubeListBuilder.create().texOffs(10, 13).addBox(-0.75F, 0.0F, -0.75F, 1.5F, 2.3F, 1.5F),
        PartPose.offsetAndRotation(3.0F, 1.2F, -3.0F, 0.0F, 0.0F, 0.0F));
    body.addOrReplaceChild("leg_rf",
        CubeListBuilder.create().texOffs(16, 13).addBox(-0.75F, 0.0F, -0.75F, 1.5F, 2.3F, 1.5F),
        PartPose.offsetAndRotation(-3.0F, 1.2F, -3.0F, 0.0F, 0.0F, 0.0F));
    // The tail pivot sits on the shell's rear face (z 4.5); the box is only 1 long and is pitched
    // by 0.5 rad, about 29 degrees.
    body.addOrReplaceChild("tail",
        CubeListBuilder.create().texOffs(34, 13).addBox(-0.4F, -0.4F, 0.0F, 0.8F, 0.8F, 1.0F),
        PartPose.offsetAndRotation(0.0F, 0.5F, 4.5F, 0.5F, 0.0F, 0.0F));

    // Root hind legs: 21.5 + 2.5 = 24. Being root parts, they stay where they are when the body
    // pivot is moved; only the fore legs, head and tail travel with the shell.
    root.addOrReplaceChild("leg_lh",
        CubeListBuilder.create().texOffs(22, 13).addBox(-0.75F, 0.0F, -0.75F, 1.5F, 2.5F, 1.5F),
        PartPose.offsetAndRotation(3.0F, 21.5F, 3.0F, 0.0F, 0.0F, 0.0F));

    root.addOrReplaceChild("leg_rh",
        CubeListBuilder.create().texOffs(28, 13).addBox(-0.75F, 0.0F, -0.75F, 1.5F, 2.5F, 1.5F),
        PartPose.offsetAndRotation(-3.0F, 21.5F, 3.0F, 0.0F, 0.0F, 0.0F));

    // The sheet must be 64 wide: the carapace at u 0 unwraps 2 × (9 + 8) = 34 wide, which is why
    // the plastron starts at u 34.
    return LayerDefinition.create(mesh, 64, 32);
  }

  /** Dung beetles: up to four separate beetles, b0 to b3, that make up the swarm. */
  public static LayerDefinition dungBeetle() {
    // There is no "body" part here; all four beetles are root children with their own absolute
    // pivots, so nothing in the layer moves them together.
    MeshDefinition mesh = new MeshDefinition();
    PartDefinition root = mesh.getRoot();

    // Four dung beetles wandering on their own paths; the model hides the ones beyond the entity's
    // count.
    root.addOrReplaceChild("b0",
        CubeListBuilder.create()
            // round black beetle
            .texOffs(0, 0).addBox(-0.8F, -0.5F, -1.0F, 1.6F, 1.0F, 2.0F)
            // head shield
            .texOffs(0, 3).addBox(-0.5F, -0.3F, -1.5F, 1.0F, 0.6F, 0.5F),
        PartPose.offsetAndRotation(-2.5F, 23.0F, -2.0F, 0.0F, 0.4F, 0.0F));

    // Each beetle repeats the same two boxes, and only texOffs and pose differ. A shell unwraps 2
    // × (2 + 1.6) = 7.2 wide, so the shells step 8 along u (0, 8, 16, 24); a head shield unwraps 2
    // × (0.5 + 1) = 3 wide, so the shields step 3 along v 3.
    root.addOrReplaceChild("b1",
        CubeListBuilder.create()
            // round black beetle
            .texOffs(8, 0).addBox(-0.8F, -0.5F, -1.0F, 1.6F, 1.0F, 2.0F)
            // head shield
            .texOffs(3, 3).addBox(-0.5F, -0.3F, -1.5F, 1.0F, 0.6F, 0.5F),
        PartPose.offsetAndRotation(2.0F, 23.0F, -1.0F, 0.0F, -0.8F, 0.0F));

    // A y rotation of 2.0 rad, about 115 degrees, turns this beetle past sideways; the four values
    // 0.4, -0.8, 2.0 and -2.4 give each beetle a different heading.
    root.addOrReplaceChild("b2",
        CubeListBuilder.create()
            // round black beetle
            .texOffs(16, 0).addBox(-0.8F, -0.5F, -1.0F, 1.6F, 1.0F, 2.0F)
            // head shield
            .texOffs(6, 3).addBox(-0.5F, -0.3F, -1.5F, 1.0F, 0.6F, 0.5F),
        PartPose.offsetAndRotation(-1.0F, 23.0F, 2.5F, 0.0F, 2.0F, 0.0F));

    // The four pivots spread over x -2.5 to 2.5 and z -2 to 2.5, all at y 23; with a shell 1 tall
    // centred on the pivot, each underside sits at 23.5.
    root.addOrReplaceChild("b3",
        CubeListBuilder.create()
            // round black beetle
            .texOffs(24, 0).addBox(-0.8F, -0.5F, -1.0F, 1.6F, 1.0F, 2.0F)
            // head shield
            .texOffs(9, 3).addBox(-0.5F, -0.3F, -1.5F, 1.0F, 0.6F, 0.5F),
        PartPose.offsetAndRotation(2.5F, 23.0F, 2.0F, 0.0F, -2.4F, 0.0F));

    // The last shell at u 24 ends at u 31.2, and the shields end by u 12 and v 4.1, all inside 32
    // by 16.
    return LayerDefinition.create(mesh, 32, 16);
  }

  /**
   * Roman snail: the foot with its shell and the head with eye stalks, which the model pulls in
   * when it hides.
   */
  public static LayerDefinition romanSnail() {
    MeshDefinition mesh = new MeshDefinition();
    PartDefinition root = mesh.getRoot();

    // Body: the foot, which the model stretches along z as the snail crawls; the shell rides on it.
    PartDefinition body = root.addOrReplaceChild("body",
        CubeListBuilder.create()
            // muscular foot
            .texOffs(12, 0).addBox(-1.0F, -0.5F, -2.5F, 2.0F, 1.0F, 5.0F),
        PartPose.offsetAndRotation(0.0F, 23.0F, 0.0F, 0.0F, 0.0F, 0.0F));
    // The shell is a child of the foot, so it rides any pose change applied to the body; its pivot
    // at y -0.5 is on the foot's top face, and the box rises 3.5 above it, to y 19 in model space.
    body.addOrReplaceChild("shell",
        CubeListBuilder.create()
            // coiled shell
            .texOffs(0, 0).addBox(-1.2F, -3.5F, -1.5F, 2.4F, 3.5F, 3.5F),
        PartPose.offsetAndRotation(0.0F, -0.5F, 0.5F, 0.0F, 0.0F, 0.0F));
    // The head pivot is at the foot's front edge (z -2.5); the eye stalks are boxes in the head's
    // own list, at x -0.6..-0.3 and 0.3..0.6, rising from y -0.5 to -2.0, so they move only with
    // the whole head.
    body.addOrReplaceChild("head",
        CubeListBuilder.create()
            .texOffs(26, 0).addBox(-0.6F, -0.6F, -1.0F, 1.2F, 1.0F, 1.0F)
            // left eye stalk
            .texOffs(0, 7).addBox(-0.6F, -2.0F, -1.0F, 0.3F, 1.5F, 0.3F)
            // right eye stalk
            .texOffs(2, 7).addBox(0.3F, -2.0F, -1.0F, 0.3F, 1.5F, 0.3F),
        PartPose.offsetAndRotation(0.0F, 0.0F, -2.5F, 0.0F, 0.0F, 0.0F));

    // The foot's underside is at 23 + 0.5 = 23.5. The shell at u 0 unwraps 2 × (3.5 + 2.4) = 11.8
    // wide, which is why the foot starts at u 12.
    return LayerDefinition.create(mesh, 32, 16);
  }

  /** Ice crawler: a pale wingless insect with the head (antennae), legs and cerci. */
  public static LayerDefinition iceCrawler() {
    MeshDefinition mesh = new MeshDefinition();
    PartDefinition root = mesh.getRoot();

    PartDefinition body = root.addOrReplaceChild("body",
        CubeListBuilder.create()
            // pale wingless body
            .texOffs(0, 0).addBox(-0.7F, -0.5F, -2.0F, 1.4F, 1.0F, 4.5F),
        PartPose.offsetAndRotation(0.0F, 23.2F, 0.0F, 0.0F, 0.0F, 0.0F));
    // The head is kept in a variable because both antennae are added under it.
    PartDefinition head = body.addOrReplaceChild("head",
        CubeListBuilder.create().texOffs(22, 0).addBox(-0.6F, -0.5F, -1.0F, 1.2F, 0.9F, 1.0F),
        PartPose.offsetAndRotation(0.0F, 0.0F, -2.0F, 0.0F, 0.0F, 0.0F));
    // Each antenna runs 2 units toward -z from its pivot; the y rotation of -0.4 here and 0.4 on
    // the right spreads the pair in mirror, with the same -0.2 pitch on both.
    head.addOrReplaceChild("left_antenna",
        CubeListBuilder.create().texOffs(12, 0).addBox(-0.1F, -0.1F, -2.0F, 0.2F, 0.2F, 2.0F),
        PartPose.offsetAndRotation(0.3F, -0.3F, -1.0F, -0.2F, -0.4F, 0.0F));
    head.addOrReplaceChild("right_antenna",
        CubeListBuilder.create().texOffs(17, 0).addBox(-0.1F, -0.1F, -2.0F, 0.2F, 0.2F, 2.0F),
        PartPose.offsetAndRotation(-0.3F, -0.3F, -1.0F, -0.2F, 0.4F, 0.0F));
    // The same ±1.0 z splay as the lizard: a 1.2-long leg reaches only about 1.2 × cos 1 ≈ 0.65
    // below its pivot.
    body.addOrReplaceChild("leg_lf",
        CubeListBuilder.create().texOffs(4, 6).addBox(-0.15F, 0.0F, -0.15F, 0.3F, 1.2F, 0.3F),
        PartPose.offsetAndRotation(0.7F, 0.2F, -1.0F, 0.0F, 0.0F, -1.0F));
    body.addOrReplaceChild("leg_rf",
        CubeListBuilder.create().texOffs(6, 6).addBox(-0.15F, 0.0F, -0.15F, 0.3F, 1.2F, 0.3F),
        PartPose.offsetAndRotation(-0.7F, 0.2F, -1.0F, 0.0F, 0.0F, 1.0F));
    // The "tail" part holds both cerci, so any pose set on the tail moves the two together; they
    // sit on either side of the centre line with a 0.2 gap between them.
    body.addOrReplaceChild("tail",
        CubeListBuilder.create()
            // left cercus
            .texOffs(27, 0).addBox(0.1F, -0.1F, 0.0F, 0.2F, 0.2F, 1.5F)
            // right cercus
            .texOffs(0, 6).addBox(-0.3F, -0.1F, 0.0F, 0.2F, 0.2F, 1.5F),
        PartPose.offsetAndRotation(0.0F, -0.2F, 2.5F, 0.0F, 0.0F, 0.0F));

    // Root hind legs at absolute y 23.4, with the same mirrored splay as the fore legs.
    root.addOrReplaceChild("leg_lh",
        CubeListBuilder.create().texOffs(8, 6).addBox(-0.15F, 0.0F, -0.15F, 0.3F, 1.2F, 0.3F),
        PartPose.offsetAndRotation(0.7F, 23.4F, 1.0F, 0.0F, 0.0F, -1.0F));

    root.addOrReplaceChild("leg_rh",
        CubeListBuilder.create().texOffs(10, 6).addBox(-0.15F, 0.0F, -0.15F, 0.3F, 1.2F, 0.3F),
        PartPose.offsetAndRotation(-0.7F, 23.4F, 1.0F, 0.0F, 0.0F, 1.0F));

    // The body at u 0 unwraps 2 × (4.5 + 1.4) = 11.8 wide, ending just before the left antenna at
    // u 12 on the 32 by 16 sheet.
    return LayerDefinition.create(mesh, 32, 16);
  }

  /**
   * Mountain hare: a body with the head and long ears, fore legs, strong hind legs and a scut of a
   * tail.
   */
  public static LayerDefinition mountainHare() {
    MeshDefinition mesh = new MeshDefinition();
    PartDefinition root = mesh.getRoot();

    // A pivot at 19.5 with a 4-tall box puts the belly at 21.5, leaving room for the longest legs
    // in this set.
    PartDefinition body = root.addOrReplaceChild("body",
        CubeListBuilder.create().texOffs(0, 0).addBox(-2.0F, -2.0F, -3.5F, 4.0F, 4.0F, 7.0F),
        PartPose.offsetAndRotation(0.0F, 19.5F, 0.0F, 0.0F, 0.0F, 0.0F));
    PartDefinition head = body.addOrReplaceChild("head",
        CubeListBuilder.create()
            .texOffs(22, 0).addBox(-1.3F, -1.3F, -3.0F, 2.6F, 2.6F, 3.0F)
            // snout
            .texOffs(4, 11).addBox(-0.8F, -0.1F, -4.0F, 1.6F, 1.4F, 1.0F),
        PartPose.offsetAndRotation(0.0F, -1.0F, -3.5F, 0.0F, 0.0F, 0.0F));
    // Each ear box runs from y -4.5 up to the pivot on the head's top face, so the ear stands
    // upward; the ±0.2 z tilt is mirrored between the two ears.
    head.addOrReplaceChild("ear_l",
        CubeListBuilder.create().texOffs(46, 0).addBox(-0.5F, -4.5F, -0.25F, 1.0F, 4.5F, 0.5F),
        PartPose.offsetAndRotation(0.8F, -1.3F, -1.5F, 0.0F, 0.0F, 0.2F));
    head.addOrReplaceChild("ear_r",
        CubeListBuilder.create().texOffs(49, 0).addBox(-0.5F, -4.5F, -0.25F, 1.0F, 4.5F, 0.5F),
        PartPose.offsetAndRotation(-0.8F, -1.3F, -1.5F, 0.0F, 0.0F, -0.2F));
    // Pivot 19.5 + 1.5 = 21, plus a 3-tall box, ends the fore foot at 24; this box at u 59 unwraps
    // 4 wide, to u 63.
    body.addOrReplaceChild("leg_lf",
        CubeListBuilder.create().texOffs(59, 0).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 3.0F, 1.0F),
        PartPose.offsetAndRotation(1.5F, 1.5F, -2.5F, 0.0F, 0.0F, 0.0F));
    body.addOrReplaceChild("leg_rf",
        CubeListBuilder.create().texOffs(0, 11).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 3.0F, 1.0F),
        PartPose.offsetAndRotation(-1.5F, 1.5F, -2.5F, 0.0F, 0.0F, 0.0F));
    // The tail pivot is on the body's rear face (z 3.5), and the short box is pitched by 0.8 rad,
    // about 46 degrees.
    body.addOrReplaceChild("tail",
        CubeListBuilder.create().texOffs(52, 0).addBox(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 1.5F),
        PartPose.offsetAndRotation(0.0F, -1.5F, 3.5F, 0.8F, 0.0F, 0.0F));

    // Hind legs are thicker (1.5) and 3.5 tall; from the absolute pivot at 20.5 they end at 24.
    root.addOrReplaceChild("leg_lh",
        CubeListBuilder.create().texOffs(34, 0).addBox(-0.75F, 0.0F, -0.75F, 1.5F, 3.5F, 1.5F),
        PartPose.offsetAndRotation(1.6F, 20.5F, 2.5F, 0.0F, 0.0F, 0.0F));

    root.addOrReplaceChild("leg_rh",
        CubeListBuilder.create().texOffs(40, 0).addBox(-0.75F, 0.0F, -0.75F, 1.5F, 3.5F, 1.5F),
        PartPose.offsetAndRotation(-1.6F, 20.5F, 2.5F, 0.0F, 0.0F, 0.0F));

    // The body unwraps 2 × (7 + 4) = 22 wide and 7 + 4 = 11 tall, which is why the snout and right
    // fore leg start at v 11 on the 64 by 32 sheet.
    return LayerDefinition.create(mesh, 64, 32);
  }

  /** Steppe pika: a round body with the head and round ears on short legs, no tail. */
  public static LayerDefinition steppePika() {
    MeshDefinition mesh = new MeshDefinition();
    PartDefinition root = mesh.getRoot();

    // This kind adds no tail part; pivot 22.2 with a 2.6-tall box leaves the belly at 23.5.
    PartDefinition body = root.addOrReplaceChild("body",
        CubeListBuilder.create().texOffs(0, 0).addBox(-1.5F, -1.3F, -2.0F, 3.0F, 2.6F, 4.0F),
        PartPose.offsetAndRotation(0.0F, 22.2F, 0.0F, 0.0F, 0.0F, 0.0F));
    PartDefinition head = body.addOrReplaceChild("head",
        CubeListBuilder.create()
            .texOffs(14, 0).addBox(-1.1F, -1.0F, -1.8F, 2.2F, 2.0F, 1.8F)
            // snout
            .texOffs(8, 7).addBox(-0.5F, 0.2F, -2.3F, 1.0F, 0.8F, 0.5F),
        PartPose.offsetAndRotation(0.0F, -0.6F, -2.0F, 0.0F, 0.0F, 0.0F));
    // Ears are 1 unit tall, pivoted on the head's top face with a mirrored ±0.2 tilt.
    head.addOrReplaceChild("ear_l",
        CubeListBuilder.create().texOffs(11, 7).addBox(-0.5F, -1.0F, -0.25F, 1.0F, 1.0F, 0.5F),
        PartPose.offsetAndRotation(0.8F, -1.0F, -0.9F, 0.0F, 0.0F, 0.2F));
    head.addOrReplaceChild("ear_r",
        CubeListBuilder.create().texOffs(14, 7).addBox(-0.5F, -1.0F, -0.25F, 1.0F, 1.0F, 0.5F),
        PartPose.offsetAndRotation(-0.8F, -1.0F, -0.9F, 0.0F, 0.0F, -0.2F));
    // Pivot 22.2 + 0.8 = 23, plus a 1-tall box, ends the fore foot at 24.
    body.addOrReplaceChild("leg_lf",
        CubeListBuilder.create().texOffs(0, 7).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 1.0F, 1.0F),
        PartPose.offsetAndRotation(1.0F, 0.8F, -1.0F, 0.0F, 0.0F, 0.0F));
    body.addOrReplaceChild("leg_rf",
        CubeListBuilder.create().texOffs(4, 7).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 1.0F, 1.0F),
        PartPose.offsetAndRotation(-1.0F, 0.8F, -1.0F, 0.0F, 0.0F, 0.0F));

    // Root hind legs: 22.5 + 1.5 = 24.
    root.addOrReplaceChild("leg_lh",
        CubeListBuilder.create().texOffs(22, 0).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 1.5F, 1.0F),
        PartPose.offsetAndRotation(1.1F, 22.5F, 1.0F, 0.0F, 0.0F, 0.0F));

    root.addOrReplaceChild("leg_rh",
        CubeListBuilder.create().texOffs(26, 0).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 1.5F, 1.0F),
        PartPose.offsetAndRotation(-1.1F, 22.5F, 1.0F, 0.0F, 0.0F, 0.0F));

    return LayerDefinition.create(mesh, 32, 16);
  }

  /** Ground squirrel: a slim body with the head and small ears, legs and a short tail. */
  public static LayerDefinition groundSquirrel() {
    MeshDefinition mesh = new MeshDefinition();
    PartDefinition root = mesh.getRoot();

    // Pivot 21.1 with a 2.8-tall box puts the belly at 22.5.
    PartDefinition body = root.addOrReplaceChild("body",
        CubeListBuilder.create().texOffs(0, 0).addBox(-1.5F, -1.4F, -2.75F, 3.0F, 2.8F, 5.5F),
        PartPose.offsetAndRotation(0.0F, 21.1F, 0.0F, 0.0F, 0.0F, 0.0F));
    // The snout box spans z -2.8 to -2.2, starting where the 2.2-deep head box ends.
    PartDefinition head = body.addOrReplaceChild("head",
        CubeListBuilder.create()
            .texOffs(17, 0).addBox(-1.1F, -1.0F, -2.2F, 2.2F, 2.0F, 2.2F)
            // snout
            .texOffs(24, 9).addBox(-0.6F, 0.0F, -2.8F, 1.2F, 1.0F, 0.6F),
        PartPose.offsetAndRotation(0.0F, -0.7F, -2.75F, 0.0F, 0.0F, 0.0F));
    head.addOrReplaceChild("ear_l",
        CubeListBuilder.create().texOffs(28, 9).addBox(-0.4F, -0.8F, -0.25F, 0.8F, 0.8F, 0.5F),
        PartPose.offsetAndRotation(0.7F, -1.0F, -1.1F, 0.0F, 0.0F, 0.2F));
    head.addOrReplaceChild("ear_r",
        CubeListBuilder.create().texOffs(0, 13).addBox(-0.4F, -0.8F, -0.25F, 0.8F, 0.8F, 0.5F),
        PartPose.offsetAndRotation(-0.7F, -1.0F, -1.1F, 0.0F, 0.0F, -0.2F));
    // Pivot 21.1 + 0.9 = 22, plus a 2-tall box, ends the fore foot at 24.
    body.addOrReplaceChild("leg_lf",
        CubeListBuilder.create().texOffs(16, 9).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F),
        PartPose.offsetAndRotation(1.0F, 0.9F, -1.75F, 0.0F, 0.0F, 0.0F));
    body.addOrReplaceChild("leg_rf",
        CubeListBuilder.create().texOffs(20, 9).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F),
        PartPose.offsetAndRotation(-1.0F, 0.9F, -1.75F, 0.0F, 0.0F, 0.0F));
    // The tail is pitched by -0.3 rad, the opposite sign to the shrew's and vole's 0.3.
    body.addOrReplaceChild("tail",
        CubeListBuilder.create().texOffs(0, 9).addBox(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 3.0F),
        PartPose.offsetAndRotation(0.0F, -0.9F, 2.75F, -0.3F, 0.0F, 0.0F));

    // Root hind legs: 21.5 + 2.5 = 24.
    root.addOrReplaceChild("leg_lh",
        CubeListBuilder.create().texOffs(8, 9).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 2.5F, 1.0F),
        PartPose.offsetAndRotation(1.1F, 21.5F, 1.75F, 0.0F, 0.0F, 0.0F));

    root.addOrReplaceChild("leg_rh",
        CubeListBuilder.create().texOffs(12, 9).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 2.5F, 1.0F),
        PartPose.offsetAndRotation(-1.1F, 21.5F, 1.75F, 0.0F, 0.0F, 0.0F));

    // The sheet is 32 by 32; ear_r at v 13 unwraps 0.5 + 0.8 = 1.3 tall, down to about v 14.3.
    return LayerDefinition.create(mesh, 32, 32);
  }

  /** Steppe vole: a rounded body with the head and small ears, short legs and a stub tail. */
  public static LayerDefinition steppeVole() {
    MeshDefinition mesh = new MeshDefinition();
    PartDefinition root = mesh.getRoot();

    // Pivot 22.4 with a 2.2-tall box puts the belly at 23.5.
    PartDefinition body = root.addOrReplaceChild("body",
        CubeListBuilder.create().texOffs(0, 0).addBox(-1.3F, -1.1F, -2.0F, 2.6F, 2.2F, 4.0F),
        PartPose.offsetAndRotation(0.0F, 22.4F, 0.0F, 0.0F, 0.0F, 0.0F));
    PartDefinition head = body.addOrReplaceChild("head",
        CubeListBuilder.create()
            .texOffs(14, 0).addBox(-1.0F, -0.9F, -1.6F, 2.0F, 1.8F, 1.6F)
            // snout
            .texOffs(12, 7).addBox(-0.45F, 0.1F, -2.2F, 0.9F, 0.8F, 0.6F),
        PartPose.offsetAndRotation(0.0F, -0.5F, -2.0F, 0.0F, 0.0F, 0.0F));
    head.addOrReplaceChild("ear_l",
        CubeListBuilder.create().texOffs(15, 7).addBox(-0.35F, -0.7F, -0.25F, 0.7F, 0.7F, 0.5F),
        PartPose.offsetAndRotation(0.7F, -0.9F, -0.8F, 0.0F, 0.0F, 0.2F));
    head.addOrReplaceChild("ear_r",
        CubeListBuilder.create().texOffs(18, 7).addBox(-0.35F, -0.7F, -0.25F, 0.7F, 0.7F, 0.5F),
        PartPose.offsetAndRotation(-0.7F, -0.9F, -0.8F, 0.0F, 0.0F, -0.2F));
    // Pivot 22.4 + 0.6 = 23, plus a 1-tall box, ends the fore foot at 24.
    body.addOrReplaceChild("leg_lf",
        CubeListBuilder.create().texOffs(0, 7).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 1.0F, 1.0F),
        PartPose.offsetAndRotation(0.8F, 0.6F, -1.0F, 0.0F, 0.0F, 0.0F));
    body.addOrReplaceChild("leg_rf",
        CubeListBuilder.create().texOffs(4, 7).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 1.0F, 1.0F),
        PartPose.offsetAndRotation(-0.8F, 0.6F, -1.0F, 0.0F, 0.0F, 0.0F));
    // A stub tail only 1.2 long, pitched by 0.3 rad from the body's rear face.
    body.addOrReplaceChild("tail",
        CubeListBuilder.create().texOffs(8, 7).addBox(-0.25F, -0.25F, 0.0F, 0.5F, 0.5F, 1.2F),
        PartPose.offsetAndRotation(0.0F, -0.6F, 2.0F, 0.3F, 0.0F, 0.0F));

    // Root hind legs: 22.5 + 1.5 = 24.
    root.addOrReplaceChild("leg_lh",
        CubeListBuilder.create().texOffs(22, 0).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 1.5F, 1.0F),
        PartPose.offsetAndRotation(0.9F, 22.5F, 1.0F, 0.0F, 0.0F, 0.0F));

    root.addOrReplaceChild("leg_rh",
        CubeListBuilder.create().texOffs(26, 0).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 1.5F, 1.0F),
        PartPose.offsetAndRotation(-0.9F, 22.5F, 1.0F, 0.0F, 0.0F, 0.0F));

    return LayerDefinition.create(mesh, 32, 16);
  }

  /** Stoat: a long low body with the head and round ears, short legs and a black-tipped tail. */
  public static LayerDefinition stoat() {
    MeshDefinition mesh = new MeshDefinition();
    PartDefinition root = mesh.getRoot();

    // At 7 units long, this body box is the longest of the furred kinds; pivot 21.2 with a
    // 2.6-tall box puts the belly at 22.5.
    PartDefinition body = root.addOrReplaceChild("body",
        CubeListBuilder.create().texOffs(0, 0).addBox(-1.3F, -1.3F, -3.5F, 2.6F, 2.6F, 7.0F),
        PartPose.offsetAndRotation(0.0F, 21.2F, 0.0F, 0.0F, 0.0F, 0.0F));
    PartDefinition head = body.addOrReplaceChild("head",
        CubeListBuilder.create()
            .texOffs(30, 0).addBox(-1.1F, -1.0F, -2.0F, 2.2F, 2.0F, 2.0F)
            // snout
            .texOffs(55, 0).addBox(-0.6F, 0.0F, -3.0F, 1.2F, 1.0F, 1.0F),
        PartPose.offsetAndRotation(0.0F, -0.6F, -3.5F, 0.0F, 0.0F, 0.0F));
    head.addOrReplaceChild("ear_l",
        CubeListBuilder.create().texOffs(60, 0).addBox(-0.4F, -0.8F, -0.25F, 0.8F, 0.8F, 0.5F),
        PartPose.offsetAndRotation(0.8F, -1.0F, -1.0F, 0.0F, 0.0F, 0.2F));
    head.addOrReplaceChild("ear_r",
        CubeListBuilder.create().texOffs(0, 10).addBox(-0.4F, -0.8F, -0.25F, 0.8F, 0.8F, 0.5F),
        PartPose.offsetAndRotation(-0.8F, -1.0F, -1.0F, 0.0F, 0.0F, -0.2F));
    // Pivot 21.2 + 0.8 = 22, plus a 2-tall box, ends the fore foot at 24.
    body.addOrReplaceChild("leg_lf",
        CubeListBuilder.create().texOffs(47, 0).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F),
        PartPose.offsetAndRotation(0.8F, 0.8F, -2.5F, 0.0F, 0.0F, 0.0F));
    body.addOrReplaceChild("leg_rf",
        CubeListBuilder.create().texOffs(51, 0).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F),
        PartPose.offsetAndRotation(-0.8F, 0.8F, -2.5F, 0.0F, 0.0F, 0.0F));
    // The tail runs 4 units back from the body's rear face with only a 0.1 rad pitch, so it stays
    // close to the body axis.
    body.addOrReplaceChild("tail",
        CubeListBuilder.create().texOffs(20, 0).addBox(-0.4F, -0.4F, 0.0F, 0.8F, 0.8F, 4.0F),
        PartPose.offsetAndRotation(0.0F, -0.8F, 3.5F, 0.1F, 0.0F, 0.0F));

    // Root hind legs: 21.5 + 2.5 = 24.
    root.addOrReplaceChild("leg_lh",
        CubeListBuilder.create().texOffs(39, 0).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 2.5F, 1.0F),
        PartPose.offsetAndRotation(0.9F, 21.5F, 2.5F, 0.0F, 0.0F, 0.0F));

    root.addOrReplaceChild("leg_rh",
        CubeListBuilder.create().texOffs(43, 0).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 2.5F, 1.0F),
        PartPose.offsetAndRotation(-0.9F, 21.5F, 2.5F, 0.0F, 0.0F, 0.0F));

    // The body unwraps 2.6 + 7 = 9.6 tall, so ear_r starts at v 10; ear_l at u 60 unwraps 2 × (0.5
    // + 0.8) = 2.6 wide, to u 62.6, inside the 64-wide sheet.
    return LayerDefinition.create(mesh, 64, 32);
  }

  /**
   * A private constructor keeps the class from being instantiated; all access goes through the
   * static factories.
   */
  private GroundMeshes() {}
}
