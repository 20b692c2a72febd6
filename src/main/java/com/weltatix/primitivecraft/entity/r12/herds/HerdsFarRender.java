package com.weltatix.primitivecraft.entity.r12.herds;

import net.minecraft.world.entity.Entity;

/**
 * Per-entity far-render distance: scales with box size, with the configured
 * {@code far_render} distance as a minimum, both scaled by the entity view
 * distance.
 */
public final class HerdsFarRender {

    /** @return true if the entity at this (squared) distance from the camera
     *  should render. */
    public static boolean shouldRender(Entity entity, double sqrDistance) {
        double size = entity.getBoundingBox().getSize();
        // A NaN size from a degenerate box falls back to 1 block, which becomes 64 after scaling.
        if (Double.isNaN(size)) size = 1.0;
        size *= 64.0;
        // Example: a 2-block box gives 128; with far_render 96 and view scale 1.0, it renders
        // under 128² = 16384 squared distance.
        double range = Math.max(size, HerdsConfig.num(HerdsConfig.FAR_RENDER)) * Entity.getViewScale();
        return sqrDistance < range * range;
    }

    private HerdsFarRender() {}
}
