/*
 * The saiga entity: a HerdsGrazer subclass that supplies species values (gait spec, attributes,
 * spawn config, flee speed, wariness, food tag, male chance, sounds) to the shared herd code and
 * adds a server-side sneeze while moving. The constructor and gaitSpec() both hand over
 * SaigaGait.SPEC, so a gait change goes through that one constant.
 */
package com.weltatix.primitivecraft.entity.r12.herds;

import com.weltatix.primitivecraft.entity.herd.GaitSpec;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The saiga — a skittish herd grazer that occasionally sneezes while
 * moving over dry, dusty ground.
 */
public class Saiga extends HerdsGrazer {
    /** Registry id. */
    public static final String ID = "saiga";

    /**
     * Passes SaigaGait.SPEC to the base class at construction; gaitSpec() returns the same object,
     * so the two always agree.
     */
    public Saiga(EntityType<? extends Saiga> type, Level level) { super(type, level, SaigaGait.SPEC); }

    /** Saiga attributes. */
    public static AttributeSupplier.Builder createAttributes() {
        // Starts from the shared animal attributes and overrides only health (8) and movement
        // speed (0.23).
        return createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 8.0)
                .add(Attributes.MOVEMENT_SPEED, 0.23);
    }

    /** Spawn rule, driven by the saiga spawn config. */
    public static boolean checkSpawnRules(EntityType<Saiga> type, LevelAccessor level,
                                          EntitySpawnReason reason, BlockPos pos,
                                          RandomSource random) {
        // Spawn logic lives in the shared checkSpawn; only the config entry,
        // HerdsConfig.SAIGA_SPAWNS, is saiga-specific.
        return checkSpawn(type, level, reason, pos, random, HerdsConfig.SAIGA_SPAWNS);
    }

    @Override public GaitSpec gaitSpec() { return SaigaGait.SPEC; }
    @Override protected double fleeSpeed() { return 2.2; }
    @Override protected float wariness() { return 20.0f; }
    @Override protected TagKey<Item> foodTag() { return HerdsTags.SAIGA_FOOD; }
    @Override protected float maleChance() { return 0.3f; }

    @Override
    public void aiStep() {
        // The base AI step runs first, so the sneeze check sees this tick's updated movement.
        super.aiStep();
        // Occasional sneeze on dry, dusty footing while moving, with the
        // vanilla panda sneeze sound. Rare (about once per 40 s in motion).
        if (!level().isClientSide() && tickCount % 20 == 0 && random.nextInt(40) == 0
                && getDeltaMovement().horizontalDistanceSqr() > 1.0e-4
                && onDryDustyGround()) {
            // Guarded to the server side. The squared-speed test 1.0e-4 means horizontal motion
            // above 0.01 blocks per tick; a saiga standing still never sneezes.
            sneeze();
            // Volume 0.5 with pitch randomised between 1.5 and 1.7.
            playSound(SoundEvents.PANDA_SNEEZE, 0.5f, 1.5f + random.nextFloat() * 0.2f);
        }
    }

    /** High, nasal bleat: pitched up over the baseline voice. */
    @Override public float getVoicePitch() { return super.getVoicePitch() * 1.25f; }

    /**
     * The saiga reuses vanilla goat sounds for ambient, hurt and death.
     */
    @Override protected SoundEvent getAmbientSound() { return SoundEvents.GOAT_AMBIENT; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.GOAT_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.GOAT_DEATH; }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // A quiet goat step at fixed pitch 1.3; pos and state are ignored, so the ground block
        // does not change the sound.
        playSound(SoundEvents.GOAT_STEP, 0.1f, 1.3f);
    }
}
