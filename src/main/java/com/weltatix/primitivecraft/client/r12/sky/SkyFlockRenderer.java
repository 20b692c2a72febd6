/*
 * Turns a SkyFlock entity into a per-frame State and draws it with a SkyFlockModel built for one
 * SkySpecies. Every creature-specific value comes from that descriptor: model layer, texture path,
 * formation, perch radius and draw radius. extractRenderState copies the bird count, scatter and
 * perch animation, interpolated yaw, per-tick motion and up to six falling birds into the state.
 * When the flock is perching, or its formation is HOP, it first runs findPerches. That method
 * caches per-bird ground offsets on the entity (perchKey and the perchDx/Dy/Dz arrays), so the
 * block scan reruns only when the flock's block position or bird count changes.
 */
package com.weltatix.primitivecraft.client.r12.sky;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.r12.sky.SkyFlock;
import com.weltatix.primitivecraft.entity.r12.sky.SkySpecies;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

/**
 * Renderer for our modelled flying mobs — <b>and one renderer for every
 * species</b>. This class stays totally generic; each type's specifics come from
 * its {@link SkySpecies} descriptor (model layer, texture and flight behaviour).
 * Nothing here mentions a particular creature.
 *
 * <p>{@link #layer(SkySpecies)} derives the model location from the species.</p>
 *
 * <p>The renderer passes its species into the generic {@link SkyFlockModel}.</p>
 */
public class SkyFlockRenderer extends MobRenderer<SkyFlock, SkyFlockRenderer.State, SkyFlockModel> {
    /**
     * Per-frame snapshot filled by extractRenderState and passed to the model; one instance comes
     * from each createRenderState call.
     */
    public static class State extends LivingEntityRenderState {
        public int birds;
        public float scatter;
        public int seed;
        public float flockYaw;
        /**
         * Movement since the previous tick in blocks, not scaled by partialTick; a flock that went
         * from x 10.0 to 10.3 gives vx 0.3.
         */
        public float vx, vy, vz;
        // falling birds: parallel arrays [birdIndex, fallAge(ticks+partial)]
        public int[] fallIndex = new int[6];

        /**
         * Same capacity of six as fallIndex; extractRenderState stops copying at that length, so
         * only the first six falling entries are drawn.
         */
        public float[] fallAge = new float[6];
        public int fallCount;
        public boolean murmur;
        public float perch;
        /**
         * Empty until a perching frame replaces them with the entity's cached arrays, which are
         * assigned by reference and not copied.
         */
        public float[] perchDx = new float[0], perchDy = new float[0], perchDz = new float[0];
    }

    /** Model layer for one species, derived from its id. */
    public static ModelLayerLocation layer(SkySpecies species) {
        // The constructor bakes this same location, so each species needs a layer registered under
        // its id with the name "main".
        return new ModelLayerLocation(PrimitiveCraft.id(species.id), "main");
    }

    private final SkySpecies species;
    private final Identifier texture;

    public SkyFlockRenderer(EntityRendererProvider.Context context, SkySpecies species) {
        // The third argument is the shadow radius, so flocks cast no entity shadow.
        super(context, new SkyFlockModel(context.bakeLayer(layer(species)), species), 0.0F);
        this.species = species;
        // For a species id of "arctic_skuas" this resolves to
        // textures/entity/arctic_skuas/arctic_skuas.png.
        this.texture = PrimitiveCraft.id("textures/entity/" + species.id + "/" + species.id + ".png");
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(State state) {
        return this.texture;
    }

    @Override
    public void extractRenderState(SkyFlock entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.hasRedOverlay = false; // no "hurt" flash overlay
        state.birds = entity.getBirds();
        state.scatter = entity.getScatterAnim(partialTick);
        // The entity id gives a per-flock seed that stays fixed between frames; findPerches hashes
        // the same value.
        state.seed = entity.getId();
        state.flockYaw = entity.getYRot(partialTick);
        state.vx = (float) (entity.getX() - entity.xo);
        state.vy = (float) (entity.getY() - entity.yo);
        state.vz = (float) (entity.getZ() - entity.zo);
        state.murmur = entity.isMurmuration();

        // perching posture: settle onto the surface below each bird
        state.perch = entity.getPerchAnim(partialTick);
        // A perch animation at or below 0.001 counts as not perching, but HOP formations scan
        // regardless.
        if (state.perch > 0.001F || this.species.formation == SkySpecies.Formation.HOP) {
            findPerches(entity);
            state.perchDx = entity.perchDx;
            state.perchDy = entity.perchDy;
            state.perchDz = entity.perchDz;
        }

        // Reset on every frame and refilled in the entity's iteration order. Age is whole ticks
        // since the start tick plus the partial tick; a start at tick 100, seen at tickCount 105
        // with partialTick 0.4, gives 5.4.
        state.fallCount = 0;
        for (int[] f : entity.falling) {
            if (state.fallCount >= state.fallIndex.length) {
                break;
            }
            state.fallIndex[state.fallCount] = f[0];
            state.fallAge[state.fallCount] = (entity.tickCount - f[1]) + partialTick;
            state.fallCount++;
        }
    }

    /** Cached ground scan: the top surface under each bird's intended roost. */
    private void findPerches(SkyFlock flock) {
        // Each bird gets a roost point on a disc of perchRadius around the flock and a vertical
        // drop to the first fluid surface or collision top beneath it.
        int birds = flock.getBirds();
        net.minecraft.core.BlockPos c = flock.blockPosition();
        // Mixes block position and bird count, so growing or shrinking the flock on the same block
        // still forces a rescan.
        long key = c.asLong() * 31L + birds;
        // Both the key and the array length must match before the cached offsets are reused.
        if (flock.perchKey == key && flock.perchDx.length == birds) {
            return; // cached for this roost/size
        }
        flock.perchKey = key;
        float[] dx = new float[birds], dy = new float[birds], dz = new float[birds];
        net.minecraft.world.level.Level level = flock.level();
        double cx = flock.getX(), cy = flock.getY(), cz = flock.getZ();
        int seed = flock.getId();
        net.minecraft.core.BlockPos.MutableBlockPos p = new net.minecraft.core.BlockPos.MutableBlockPos();
        for (int i = 0; i < birds; i++) {
            // Shifts the hash input per flock; floorMod keeps negative ids in 0..96. An id of 200
            // gives 200 mod 97 = 6, so bird i hashes as i + 186.
            int b = i + Math.floorMod(seed, 97) * 31;
            float ang = 6.283f * SkyFlockModel.h(b, 21);
            // The angle is 2π times one hash. The radius uses the square root of another hash,
            // which spreads points over the disc's area instead of bunching them at the centre.
            // Bird 0 keeps only 0.3 of the radius.
            float rad = (float) (this.species.perchRadius * Math.sqrt(SkyFlockModel.h(b, 22)))
                * (i == 0 ? 0.3f : 1f);
            double wx = cx + net.minecraft.util.Mth.cos(ang) * rad;
            double wz = cz + net.minecraft.util.Mth.sin(ang) * rad;
            // If the scan finds nothing, support stays at the flock's own height and dy is 0.
            double support = cy;
            // Ten levels are scanned downward from 2.5 above the flock; cy 64.2 gives y0 66 and
            // checks 66 down to 57.
            int y0 = net.minecraft.util.Mth.floor(cy + 2.5);
            for (int y = y0; y >= y0 - 9; y--) {
                p.set(net.minecraft.util.Mth.floor(wx), y, net.minecraft.util.Mth.floor(wz));
                net.minecraft.world.level.material.FluidState fl = level.getFluidState(p);
                // Fluid is tested before the block, so a bird over water sits on the fluid's
                // surface height and not on the bed below.
                if (!fl.isEmpty()) {
                    support = y + fl.getHeight(level, p);
                    break; // fluid surface
                }
                net.minecraft.world.level.block.state.BlockState st = level.getBlockState(p);
                net.minecraft.world.phys.shapes.VoxelShape vs = st.getCollisionShape(level, p);
                if (!vs.isEmpty()) {
                    // Top of the collision shape; a bottom slab at y 63 gives 63.5.
                    support = y + vs.max(net.minecraft.core.Direction.Axis.Y);
                    break;
                }
            }
            // Offsets are stored relative to the flock's exact position, so the model can add them
            // to each bird directly.
            dx[i] = (float) (wx - cx);
            dy[i] = (float) (support - cy);
            dz[i] = (float) (wz - cz);
        }
        flock.perchDx = dx;
        flock.perchDy = dy;
        flock.perchDz = dz;
    }

    @Override
    protected void setupRotations(State state, com.mojang.blaze3d.vertex.PoseStack poseStack, float pBodyRot, float pScale) {
        // pBodyRot is ignored. Aligned formations face the wrapped flock yaw; the rest keep a
        // fixed heading of 0. A yaw of 370 wraps to 10 and gives a 170 degree turn.
        boolean aligns = this.species.formation.aligned;
        float heading = aligns ? net.minecraft.util.Mth.wrapDegrees(state.flockYaw) : 0f;
        poseStack.mulPose(com.mojang.math.Axis.YP.rotationDegrees(180.0f - heading));
    }

    /**
     * Sized per species: the flock's box inflated by the species' draw radius,
     * a little less vertically.
     */
    @Override
    protected net.minecraft.world.phys.AABB getBoundingBoxForCulling(SkyFlock flock) {
        // A draw radius of 4 widens the box by 4 horizontally and by 2.4 vertically on each side.
        return flock.getBoundingBox().inflate(this.species.drawRadius, this.species.drawRadius * 0.6, this.species.drawRadius);
    }
}
