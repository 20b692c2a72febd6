package com.weltatix.primitivecraft.mixin.r14;

import com.weltatix.primitivecraft.world.r14.forest.HazardAvoidance;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets the forest's hazards reach the pathfinder: tagged hazard blocks and the zones around
 * anchored plants and webs are reported as damaging path types.
 */
@Mixin(WalkNodeEvaluator.class)
public abstract class WalkNodeEvaluatorMixin {

    /**
     * Runs at the head of the per-block lookup, so a hazard overrides whatever type the block
     * would have had; cells with no hazard fall through to the vanilla lookup.
     */
    @Inject(method = "getPathTypeFromState", at = @At("HEAD"), cancellable = true)
    private static void primitivecraft$hazards(BlockGetter level, BlockPos pos, CallbackInfoReturnable<PathType> cir) {
        // This runs for every cell the walk pathfinder types, so pathType is called very often.
        PathType hazard = HazardAvoidance.pathType(level, pos);
        // A null result means neither the tag nor a zone applies to this cell.
        if (hazard != null) {
            // Setting the return value cancels the method, so the vanilla lookup never runs for
            // this cell.
            cir.setReturnValue(hazard);
        }
    }
}
