package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.GlyptodonRenderer;
import com.weltatix.primitivecraft.entity.herd.gait.GlyptodonGait;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshTransformer;
import net.minecraft.util.Mth;

/**
 * Animates {@link GlyptodonMesh} from the walk/run phase, plus a
 * {@code hunker}: the body sinks, the head draws back and the tail curls up,
 * while head look and leg motion fade out.
 */
public class GlyptodonModel extends EntityModel<GlyptodonRenderer.State> {
    // how far the body sinks when fully hunkered
    private static final float HUNKER_DROP = 5.5F;

    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart tail;
    private final ModelPart tailTip;
    private final HerdLegs legs;

    public GlyptodonModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.head = body.getChild("head");
        this.tail = body.getChild("tail");
        this.tailTip = tail.getChild("tail_tip");
        this.legs = new HerdLegs(GlyptodonGait.SPEC, body);
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(GlyptodonMesh.create(), GlyptodonMesh.TEXTURE_WIDTH, GlyptodonMesh.TEXTURE_HEIGHT);
    }

    // baby layer, scaled per the gait spec
    public static LayerDefinition createYoungLayer() {
        // The young layer is the adult layer scaled whole, so the baby shares the adult's texture
        // and part names.
        return createBodyLayer().apply(MeshTransformer.scaling(GlyptodonGait.SPEC.youngScale()));
    }

    @Override
    public void setupAnim(GlyptodonRenderer.State state) {
        super.setupAnim(state);
        float pos = state.phase;
        float amount = state.amount;
        float run = state.run;
        float time = state.ageInTicks;
        float hunker = state.hunker;

        float walk = amount * (1.0F - run);
        // The doubled frequency bobs the body twice per stride phase, once for each footfall pair.
        body.y += 0.15F * amount * Mth.cos(2.0F * (2.0F * (float) Math.PI) * pos);
        head.xRot += 0.06F * walk * Mth.sin(2.0F * (2.0F * (float) Math.PI) * pos);

        // head look, fading out as it hunkers
        head.yRot += Mth.clamp(state.yRot, -32.5F, 32.5F) * ((float) Math.PI / 180F) * (1.0F - hunker);
        head.xRot += state.xRot * ((float) Math.PI / 180F) * 0.5F * (1.0F - hunker);
        tail.yRot += 0.2F * Mth.sin(2.0F * (float) Math.PI * pos) * amount + 0.08F * Mth.sin(0.05F * time);
        // hunker: body sinks, head draws back, tail curls up
        body.y += HUNKER_DROP * hunker;
        head.z += 3.5F * hunker;
        head.y -= 0.5F * hunker;
        tail.xRot += 0.6F * hunker;
        tailTip.xRot += 0.5F * hunker;

        if (state.isBaby) { // bigger head for babies
            // Scale is set rather than added, on the assumption that the reset pose restores 1 for
            // adults each frame.
            head.xScale = 1.3F;
            head.yScale = 1.3F;
            head.zScale = 1.3F;
        }

        // The leg swing fades with hunker, so a fully hunkered glyptodon keeps its legs still even
        // while moving.
        legs.pose(pos, amount * (1.0F - hunker), run);
    }
}
