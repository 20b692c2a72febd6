/*
 * Hooks the strata generation into the vanilla noise chunk generator at two points. Before the
 * generator builds its fluid picker, settings that StrataGen.deep accepts get StrataGen's picker
 * instead, and the vanilla one is never made. After the carvers have finished a chunk,
 * StrataGen.repairSeals runs on that chunk, but only while StrataConfig.sealRepair is on, which is
 * read again for each chunk.
 */
package com.weltatix.primitivecraft.mixin.r12u;

import com.weltatix.primitivecraft.world.r12u.strata.StrataConfig;
import com.weltatix.primitivecraft.world.r12u.strata.StrataGen;

import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Aquifer;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks the strata generation into the noise generator: deep settings get the strata's own
 * fluid picker, and after carving, seals are repaired in the chunk when that option is on.
 */
@Mixin(NoiseBasedChunkGenerator.class)
public abstract class NoiseBasedChunkGeneratorMixin {

    /**
     * Injecting at HEAD with cancellable lets setReturnValue return early and skip the vanilla
     * body.
     */
    @Inject(method = "createFluidPicker", at = @At("HEAD"), cancellable = true)
    private static void primitivecraft$deepLavaSea(NoiseGeneratorSettings settings,
            CallbackInfoReturnable<Aquifer.FluidPicker> cir) {
        if (StrataGen.deep(settings)) {
            cir.setReturnValue(StrataGen.fluidPicker(settings));
        }
    }

    @Inject(method = "applyCarvers", at = @At("TAIL"))
    private void primitivecraft$closeSeals(
            WorldGenRegion level,
            long seed,
            RandomState random,
            BiomeManager biomes,
            StructureManager structures,
            ChunkAccess chunk,
            CallbackInfo ci) {
        if (StrataConfig.sealRepair()) {
            // The detour through Object is needed because the mixin class is not a subtype of the
            // generator at compile time; at run time this is the generator.
            StrataGen.repairSeals((NoiseBasedChunkGenerator) (Object) this, chunk);
        }
    }
}
