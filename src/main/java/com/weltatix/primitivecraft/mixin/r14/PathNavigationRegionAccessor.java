package com.weltatix.primitivecraft.mixin.r14;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.PathNavigationRegion;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the level a path navigation region was taken from.
 */
@Mixin(PathNavigationRegion.class)
public interface PathNavigationRegionAccessor {
    /**
     * The accessor name carries the mod prefix so it cannot clash with methods of the target
     * class.
     */
    @Accessor("level")
    Level primitivecraft$level();
}
