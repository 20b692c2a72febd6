/*
 * Builds the unbaked part tree for the birdcatcher tree on a 256 by 256 texture. The trunk is the
 * root's sole child, with the branches, crown and six chains under it, and one seeds part under
 * each chain. Each call returns a new MeshDefinition, which BirdcatcherTreeModel.createBodyLayer
 * turns into a layer. The model then looks up trunk, crown, chain_i and seeds_i by these exact
 * names, so renaming a part here breaks that lookup. Child offsets are in the parent's space, so
 * every position below is measured from the trunk pivot.
 */
package com.weltatix.primitivecraft.client.r12u.traps1;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Hand-coded parts for the birdcatcher tree: a trunk with a cross-shaped foot,
 * four angled branches, a crown and six chains hanging from under the crown,
 * each carrying its own seeds part.
 */
public final class BirdcatcherTreeMesh {
	/**
	 * Both sizes bound every texOffs below, and the widest footprint ends exactly at the edge:
	 * seeds_4's 4x5x4 box at U 240 spans 2*(4+4) = 16 texels, reaching U 256.
	 */
	public static final int TEXTURE_WIDTH = 256;
	public static final int TEXTURE_HEIGHT = 256;

	/**
	 * Only the static create is used, so no instance is made.
	 */
	private BirdcatcherTreeMesh() {}

	/**
	 * Nothing is cached, so each call builds every part again.
	 */
	public static MeshDefinition create() {
		final MeshDefinition mesh = new MeshDefinition();
		final PartDefinition root = mesh.getRoot();

		// The trunk box runs from y -60 to 0 above its pivot at y 24. The foot arms (y -5 to 0)
		// therefore sit at its base, and the crown at -58 sits near its top.
		final PartDefinition trunk = root.addOrReplaceChild("trunk",
			CubeListBuilder.create()
				.texOffs(0, 0).addBox(-5.0F, -60.0F, -5.0F, 10.0F, 60.0F, 10.0F)
					// cross-shaped foot at the base of the trunk
					.texOffs(172, 96).addBox(-8.0F, -5.0F, -3.0F, 16.0F, 5.0F, 6.0F) // arm along X
					.texOffs(212, 70).addBox(-3.0F, -5.0F, -8.0F, 6.0F, 5.0F, 16.0F), // arm along Z
			PartPose.offsetAndRotation(0.0F, 24.0F, 0.0F, 0.0F, 0.0F, 0.0F));

		// four branches angled outward near the top of the trunk
		trunk.addOrReplaceChild("branch_0",
			CubeListBuilder.create().texOffs(124, 96).addBox(-1.5F, -16.0F, -1.5F, 3.0F, 16.0F, 3.0F),
			PartPose.offsetAndRotation(0.0F, -50.0F, 0.0F, 0.95F, 0.0F, 0.0F));
		// All four branches share the pivot at -50 and the 0.95 rad tilt. Only the yaw changes, by
		// about a quarter turn each (0, 1.5708, 3.1416, -1.5708), which fans them out to four
		// sides.
		trunk.addOrReplaceChild("branch_1",
			CubeListBuilder.create().texOffs(136, 96).addBox(-1.5F, -16.0F, -1.5F, 3.0F, 16.0F, 3.0F),
			PartPose.offsetAndRotation(0.0F, -50.0F, 0.0F, 0.95F, 1.5708F, 0.0F));
		trunk.addOrReplaceChild("branch_2",
			CubeListBuilder.create().texOffs(148, 96).addBox(-1.5F, -16.0F, -1.5F, 3.0F, 16.0F, 3.0F),
			PartPose.offsetAndRotation(0.0F, -50.0F, 0.0F, 0.95F, 3.1416F, 0.0F));
		trunk.addOrReplaceChild("branch_3",
			CubeListBuilder.create().texOffs(160, 96).addBox(-1.5F, -16.0F, -1.5F, 3.0F, 16.0F, 3.0F),
			PartPose.offsetAndRotation(0.0F, -50.0F, 0.0F, 0.95F, -1.5708F, 0.0F));

		// bushy crown at the top of the trunk
		trunk.addOrReplaceChild("crown",
			CubeListBuilder.create()
				.texOffs(40, 0).addBox(-15.0F, -9.0F, -15.0F, 30.0F, 10.0F, 30.0F)
				.texOffs(88, 70).addBox(-28.0F, -6.0F, -9.0F, 13.0F, 7.0F, 18.0F)
				.texOffs(150, 70).addBox(15.0F, -6.0F, -10.0F, 13.0F, 7.0F, 18.0F)
				.texOffs(0, 96).addBox(-10.0F, -6.0F, -28.0F, 18.0F, 7.0F, 13.0F)
				.texOffs(62, 96).addBox(-9.0F, -6.0F, 15.0F, 18.0F, 7.0F, 13.0F)
				.texOffs(0, 70).addBox(-11.0F, -13.0F, -11.0F, 22.0F, 4.0F, 22.0F),
			PartPose.offsetAndRotation(0.0F, -58.0F, 0.0F, 0.0F, 0.0F, 0.0F));

		// ---- six chains hanging around the crown, each with its seeds as a child
		final PartDefinition chain0 = trunk.addOrReplaceChild("chain_0",
			CubeListBuilder.create().texOffs(160, 0).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 31.0F, 1.0F),
			PartPose.offsetAndRotation(0.0F, -56.0F, -28.0F, 0.0F, 0.0F, 0.0F));
		// A zero offset puts the seeds pivot on the chain's own pivot, so the four boxes (y 6 to
		// 31) follow every rotation the chain gets. The last box ends at 31, the chain's length.
		chain0.addOrReplaceChild("seeds_0",
			CubeListBuilder.create()
				.texOffs(176, 116).addBox(-2.0F, 6.0F, -2.0F, 4.0F, 5.0F, 4.0F)
				.texOffs(216, 96).addBox(-2.5F, 14.0F, -2.5F, 5.0F, 5.0F, 5.0F)
				.texOffs(80, 116).addBox(-2.0F, 23.0F, -2.0F, 4.0F, 6.0F, 4.0F)
				.texOffs(16, 126).addBox(-1.5F, 29.0F, -1.5F, 3.0F, 2.0F, 3.0F),
			PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

		// The six chain pivots form a hexagon of radius 28 around the trunk, 60 degrees apart. X
		// is 28*sin 60 ≈ 24.25 and Z is 28*cos 60 = 14, so chain_1 sits at (-24.25, -14).
		final PartDefinition chain1 = trunk.addOrReplaceChild("chain_1",
			CubeListBuilder.create().texOffs(164, 0).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 31.0F, 1.0F),
			PartPose.offsetAndRotation(-24.25F, -56.0F, -14.0F, 0.0F, 0.0F, 0.0F));
		// Each seeds part has its own texture offsets, so the six sets are painted separately
		// while their box sizes stay identical.
		chain1.addOrReplaceChild("seeds_1",
			CubeListBuilder.create()
				.texOffs(192, 116).addBox(-2.0F, 6.0F, -2.0F, 4.0F, 5.0F, 4.0F)
				.texOffs(236, 96).addBox(-2.5F, 14.0F, -2.5F, 5.0F, 5.0F, 5.0F)
				.texOffs(96, 116).addBox(-2.0F, 23.0F, -2.0F, 4.0F, 6.0F, 4.0F)
				.texOffs(28, 126).addBox(-1.5F, 29.0F, -1.5F, 3.0F, 2.0F, 3.0F),
			PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

		// Chains are children of the trunk, not the crown, so changes the model makes to the
		// crown's pose leave them in place. Their pivot at y -56 lies just under the crown's
		// lowest face at -57, and each 31-long box hangs downward from there.
		final PartDefinition chain2 = trunk.addOrReplaceChild("chain_2",
			CubeListBuilder.create().texOffs(168, 0).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 31.0F, 1.0F),
			PartPose.offsetAndRotation(-24.25F, -56.0F, 14.0F, 0.0F, 0.0F, 0.0F));
		chain2.addOrReplaceChild("seeds_2",
			CubeListBuilder.create()
				.texOffs(208, 116).addBox(-2.0F, 6.0F, -2.0F, 4.0F, 5.0F, 4.0F)
				.texOffs(0, 116).addBox(-2.5F, 14.0F, -2.5F, 5.0F, 5.0F, 5.0F)
				.texOffs(112, 116).addBox(-2.0F, 23.0F, -2.0F, 4.0F, 6.0F, 4.0F)
				.texOffs(40, 126).addBox(-1.5F, 29.0F, -1.5F, 3.0F, 2.0F, 3.0F),
			PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

		final PartDefinition chain3 = trunk.addOrReplaceChild("chain_3",
			CubeListBuilder.create().texOffs(172, 0).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 31.0F, 1.0F),
			PartPose.offsetAndRotation(0.0F, -56.0F, 28.0F, 0.0F, 0.0F, 0.0F));
		chain3.addOrReplaceChild("seeds_3",
			CubeListBuilder.create()
				.texOffs(224, 116).addBox(-2.0F, 6.0F, -2.0F, 4.0F, 5.0F, 4.0F)
				.texOffs(20, 116).addBox(-2.5F, 14.0F, -2.5F, 5.0F, 5.0F, 5.0F)
				.texOffs(128, 116).addBox(-2.0F, 23.0F, -2.0F, 4.0F, 6.0F, 4.0F)
				.texOffs(52, 126).addBox(-1.5F, 29.0F, -1.5F, 3.0F, 2.0F, 3.0F),
			PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

		final PartDefinition chain4 = trunk.addOrReplaceChild("chain_4",
			CubeListBuilder.create().texOffs(176, 0).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 31.0F, 1.0F),
			PartPose.offsetAndRotation(24.25F, -56.0F, 14.0F, 0.0F, 0.0F, 0.0F));
		chain4.addOrReplaceChild("seeds_4",
			CubeListBuilder.create()
				.texOffs(240, 116).addBox(-2.0F, 6.0F, -2.0F, 4.0F, 5.0F, 4.0F)
				.texOffs(40, 116).addBox(-2.5F, 14.0F, -2.5F, 5.0F, 5.0F, 5.0F)
				.texOffs(144, 116).addBox(-2.0F, 23.0F, -2.0F, 4.0F, 6.0F, 4.0F)
				.texOffs(64, 126).addBox(-1.5F, 29.0F, -1.5F, 3.0F, 2.0F, 3.0F),
			PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

		final PartDefinition chain5 = trunk.addOrReplaceChild("chain_5",
			CubeListBuilder.create().texOffs(180, 0).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 31.0F, 1.0F),
			PartPose.offsetAndRotation(24.25F, -56.0F, -14.0F, 0.0F, 0.0F, 0.0F));
		chain5.addOrReplaceChild("seeds_5",
			CubeListBuilder.create()
				.texOffs(0, 126).addBox(-2.0F, 6.0F, -2.0F, 4.0F, 5.0F, 4.0F)
				.texOffs(60, 116).addBox(-2.5F, 14.0F, -2.5F, 5.0F, 5.0F, 5.0F)
				.texOffs(160, 116).addBox(-2.0F, 23.0F, -2.0F, 4.0F, 6.0F, 4.0F)
				.texOffs(76, 126).addBox(-1.5F, 29.0F, -1.5F, 3.0F, 2.0F, 3.0F),
			PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

		// The root holds only the trunk, and every other part is reached through it.
		return mesh;
	}

}
