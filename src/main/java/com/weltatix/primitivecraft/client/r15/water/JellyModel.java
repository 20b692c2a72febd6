/*
 * Builds and animates the jellyfish model: a bell box carrying two crossed zero-thickness arm
 * planes, plus a ring of flat tentacle strips attached to the root. The constructor finds bell and
 * tentacles by the names create gives them, so the "tentacle" + i naming must match in both loops.
 * setupAnim scales the bell over a 40-tick cycle and swings each tentacle with its own phase.
 */
package com.weltatix.primitivecraft.client.r15.water;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.util.Mth;

/**
 * The lion's mane jellyfish: a bell with two crossed arm planes and a ring of
 * tentacles around it. {@code tentacle0..} animate here; the layer registers
 * matching part names.
 */
public class JellyModel extends EntityModel<LivingEntityRenderState> {

    /**
     * create, the constructor and setupAnim all loop to this count, and it also sets the spacing
     * of the ring.
     */
    public static final int TENTACLES = 12;

    private final ModelPart bell;
    private final ModelPart[] tentacles = new ModelPart[TENTACLES];

    public JellyModel(ModelPart root) {
        super(root);
        this.bell = root.getChild("bell");
        for (int i = 0; i < TENTACLES; i++) {
            tentacles[i] = root.getChild("tentacle" + i);
        }
    }

    public static LayerDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The bell spans y -5 to 0 around a pivot at -6, so its underside sits at the height where
        // the tentacles start.
        PartDefinition bell = root.addOrReplaceChild("bell",
                CubeListBuilder.create().texOffs(0, 0).addBox(-5F, -5F, -5F, 10F, 5F, 10F),
                PartPose.offset(0F, -6F, 0F));

        // Two crossed arm planes hanging from the bell.
        for (int i = 0; i < 2; i++) {
            // Plane 0 is turned 0.4 rad and plane 1 another half turn of a right angle further, so
            // the two cross at right angles.
            bell.addOrReplaceChild("arms" + i,
                    CubeListBuilder.create().texOffs(0, 16).addBox(0F, 0F, -3F, 0F, 14F, 6F),
                    PartPose.rotation(0F, i * Mth.HALF_PI + 0.4F, 0F));
        }

        for (int i = 0; i < TENTACLES; i++) {
            // With 12 tentacles the steps are 30 degrees on a radius of 4.5, just inside the
            // bell's half-width of 5; as root children they do not follow the bell's scaling.
            float angle = i * Mth.TWO_PI / TENTACLES;
            root.addOrReplaceChild("tentacle" + i,
                    CubeListBuilder.create().texOffs(16, 16).addBox(-0.5F, 0F, 0F, 1F, 28F, 0F),
                    PartPose.offsetAndRotation(Mth.sin(angle) * 4.5F, -6F, Mth.cos(angle) * 4.5F,
                            0F, angle, 0F));
        }

        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public void setupAnim(LivingEntityRenderState state) {
        super.setupAnim(state);
        float t = state.ageInTicks;

        // Bell pulse with a 40-tick period: it flattens and widens on the stroke.
        float pulse = Mth.sin(t * Mth.TWO_PI / 40F);
        // pulse is in [-1, 1], so height ranges 0.82 to 1.18 and width 0.92 to 1.08; at pulse 1
        // the bell is flattest and widest.
        bell.yScale = 1F - pulse * 0.18F;
        bell.xScale = bell.zScale = 1F + pulse * 0.08F;

        for (int i = 0; i < TENTACLES; i++) {
            ModelPart tentacle = tentacles[i];
            // Different rates (0.08 and 0.07) and per-index phase steps keep neighbouring
            // tentacles out of step; each swings at most 0.12 rad.
            tentacle.xRot = Mth.sin(t * 0.08F + i * 0.9F) * 0.12F;
            tentacle.zRot = Mth.cos(t * 0.07F + i * 1.3F) * 0.12F;
        }
    }
}
