package com.weltatix.primitivecraft.client.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.NooseRootModel;
import com.weltatix.primitivecraft.entity.plant.NooseRoot;
import com.weltatix.primitivecraft.entity.plant.RootedPlant;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Renders the Noose Root and works out where its noose points: at the entity it holds, or at its
 * target while telling or striking.
 */
public class NooseRootRenderer extends RootedPlantRenderer<NooseRoot, NooseRootRenderer.State, NooseRootModel> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(PrimitiveCraft.id("noose_root"), "main");
    private static final Identifier TEXTURE = PrimitiveCraft.id("textures/entity/noose_root/noose_root.png");

    /**
     * The aim fields mean anything only when hasAim is true. Angles are in radians and reach is in
     * model pixels.
     */
    public static class State extends RootedPlantRenderState {
        public boolean hasAim;
        public float aimYaw;
        public float aimPitch;
        public float reach;
        /**
         * Default width used when there is no victim.
         */
        public float victimWidth = 0.6F;
    }

    public NooseRootRenderer(EntityRendererProvider.Context context) {
        // Shadow radius 0: no shadow.
        super(context, new NooseRootModel(context.bakeLayer(LAYER)), 0.0F);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(NooseRoot root, State state, float partials) {
        super.extractRenderState(root, state, partials);
        // Aim at the held entity, or at the noose target during the tell and the strike.
        Entity aim = root.getHeldEntity();
        // Without a held entity, the noose target is used only in TELL or STRIKE; in any other
        // state nothing is aimed at.
        if (aim == null && (state.plantState == RootedPlant.State.TELL || state.plantState == RootedPlant.State.STRIKE)) {
            aim = root.getNooseTarget();
        }
        state.hasAim = aim != null;
        // Returns early, so the aim fields keep their previous values; the model must check
        // hasAim.
        if (aim == null) {
            return;
        }

        // Offset from the noose origin to a point 85% up the victim, rotated by the body yaw into
        // model space and scaled to pixels (16 per block).
        Vec3 v = aim.getPosition(partials);
        double dx = v.x - root.getX();
        double dz = v.z - root.getZ();
        // The noose origin sits at root Y + 1.501 − 1.46875 = Y + 0.03225.
        double dy = v.y + aim.getBbHeight() * 0.85 - (root.getY() + 1.501 - 1.46875);
        // The body yaw is in degrees; 180 − bodyRot turns the world offset into the model's
        // facing.
        double h = Math.toRadians(180.0 - state.bodyRot);
        double cos = Math.cos(h);
        double sin = Math.sin(h);
        double mx = -(dx * cos - dz * sin) * 16.0;
        double mz = (dx * sin + dz * cos) * 16.0;
        // Y is negated because model space points +Y downward.
        double my = -dy * 16.0;

        // Yaw around Y, then pitch away from the model's +Y axis; reach is the distance in pixels.
        double horizontal = Math.sqrt(mx * mx + mz * mz);
        state.aimYaw = (float) Math.atan2(mx, mz);
        state.aimPitch = (float) Math.atan2(horizontal, my);
        state.reach = (float) Math.sqrt(horizontal * horizontal + my * my);
        state.victimWidth = aim.getBbWidth();
    }

    /** The noose can reach well below and around the plant. */
    @Override
    protected AABB getBoundingBoxForCulling(NooseRoot root) {
        // Grows 9.5 blocks downward and 2.5 blocks on each horizontal side.
        return root.getBoundingBox().expandTowards(0.0, -9.5, 0.0).inflate(2.5, 0.0, 2.5);
    }

    @Override
    public Identifier getTextureLocation(State state) {
        return TEXTURE;
    }
}
