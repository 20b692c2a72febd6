package com.weltatix.primitivecraft.client.coal.oddities;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * The {@code ophiderpeton} snake: eight body parts set elementwise from the
 * render state, the head on the neck pivot, the jaw and the strike/rear lift.
 */
public class OphiderpetonModel extends EntityModel<OphiderpetonRenderer.State>
{
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart[] segments = new ModelPart[8];

    public OphiderpetonModel(ModelPart root)
    {
        super(root);
        this.head = root.getChild("head");
        this.jaw = head.getChild("jaw");
        for (int i = 0; i < segments.length; i++)
        {
            // The names must match the seg_0..seg_7 children of OphiderpetonMesh.
            segments[i] = root.getChild("seg_" + i);
        }
    }

    public static LayerDefinition createBodyLayer()
    {
        return LayerDefinition.create(OphiderpetonMesh.create(), OphiderpetonMesh.TEXTURE_WIDTH,
                OphiderpetonMesh.TEXTURE_HEIGHT);
    }

    @Override
    public void setupAnim(OphiderpetonRenderer.State st)
    {
        super.setupAnim(st);
        float[] p = st.segments;
        float dead = st.dead;

        // The body: x/y/z pivot, pitch/yaw along the line, rolled to one
        // side when dead; parts further back roll more.
        for (int i = 0; i < segments.length; i++)
        {
            ModelPart m = segments[i];
            // Five floats per segment: pivot x, y, z, then pitch and yaw. This is the layout
            // OphiderpetonRenderer writes.
            m.x = p[i * 5];
            m.y = p[i * 5 + 1];
            m.z = p[i * 5 + 2];
            m.xRot = p[i * 5 + 3];
            m.yRot = p[i * 5 + 4];
            // The roll grows with index and is capped at factor 1 from i = 3 on. Dead at 1 gives
            // 1.04 rad at the neck and 2.6 rad from the fourth segment.
            m.zRot = 2.6F * dead * Math.min(1.0F, 0.4F + 0.2F * i);
        }

        // Head: carried on the neck pivot, lifted when rearing, lunging on a strike.
        float rear = st.rear;
        float strike = st.strike;
        // Full rearing cranes the head only 0.3, while a strike cranes it fully. The larger of the
        // two wins, not their sum.
        float crane = Math.max(0.30F * rear, strike);
        head.x = st.neckX;
        head.y = st.neckY;
        // The head lunges 2.5 px forward at full strike.
        head.z = st.neckZ + -0.5F - 2.5F * strike;
        head.yRot += 0.5F * st.neckYaw
                + Mth.clamp(st.yRot, -40F, 40F) * Mth.DEG_TO_RAD * 0.5F * (1F - dead);
        head.xRot += st.xRot * Mth.DEG_TO_RAD + -0.45F * rear + -0.25F * crane;
        head.zRot += 1.04F * dead;

        // The jaw: a small gape when rearing, wide on the strike, slack when dead.
        jaw.xRot += 0.6F * crane + 0.25F * dead;
    }
}
