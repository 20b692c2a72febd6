/*
 * Widens the vanilla stable-overworld check. A level stem that ModR12uStrata.stableDeepOverworld
 * accepts is reported stable at once, and every other stem falls through to the unchanged vanilla
 * test. The hook can only turn the result to true, never to false.
 */
package com.weltatix.primitivecraft.mixin.r12u;

import com.weltatix.primitivecraft.world.r12u.strata.ModR12uStrata;

import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.WorldDimensions;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets the deep overworld count as a stable overworld.
 */
@Mixin(WorldDimensions.class)
public abstract class WorldDimensionsMixin {

    @Inject(
            method = "isStableOverworld",
            at = @At("HEAD"),
            cancellable = true)
    private static void primitivecraft$deepIceAgeIsStable(LevelStem dimension, CallbackInfoReturnable<Boolean> cir) {
        if (ModR12uStrata.stableDeepOverworld(dimension)) {
            cir.setReturnValue(true);
        }
    }
}
