// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.animal.bee;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.FlyingAnimal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Bee extends Animal implements NeutralMob, FlyingAnimal {
    public Bee(EntityType<? extends Bee> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 10.0)
                .add(Attributes.FLYING_SPEED, 0.6F)
                .add(Attributes.MOVEMENT_SPEED, 0.3F)
                .add(Attributes.ATTACK_DAMAGE, 2.0)
                .add(Attributes.FOLLOW_RANGE, 48.0);
    }

    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return (Bee) this.getType().create(level, EntitySpawnReason.BREEDING);
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return stack.is(Items.DANDELION);
    }

    private long persistentAngerEndTime = -1L;
    private EntityReference<LivingEntity> persistentAngerTarget;

    @Override
    public long getPersistentAngerEndTime() {
        return this.persistentAngerEndTime;
    }

    @Override
    public void setPersistentAngerEndTime(long endTime) {
        this.persistentAngerEndTime = endTime;
    }

    @Override
    public EntityReference<LivingEntity> getPersistentAngerTarget() {
        return this.persistentAngerTarget;
    }

    @Override
    public void setPersistentAngerTarget(EntityReference<LivingEntity> target) {
        this.persistentAngerTarget = target;
    }

    @Override
    public void startPersistentAngerTimer() {
        this.setPersistentAngerEndTime(this.level().getGameTime() + 400 + this.random.nextInt(400));
    }

    @Override
    public boolean isFlying() {
        return !this.onGround();
    }

    public static final int TICKS_PER_FLAP = 1;
    /**
     * Nothing in this stub acts on this flag, whereas in Minecraft a bee that has stung dies some
     * time later.
     */
    private boolean hasStung;

    public boolean hasStung() {
        return this.hasStung;
    }

    public void setHasStung(boolean hasStung) {
        this.hasStung = hasStung;
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hurt = super.doHurtTarget(level, target);
        if (hurt) {
            this.setHasStung(true);
            if (target instanceof LivingEntity living) {
                living.setStingerCount(living.getStingerCount() + 1);
                // The sting poisons for 10 s on Normal and 18 s on Hard.
                net.minecraft.world.Difficulty difficulty = this.level().getDifficulty();
                int seconds = difficulty == net.minecraft.world.Difficulty.NORMAL ? 10 : difficulty == net.minecraft.world.Difficulty.HARD ? 18 : 0;
                if (seconds > 0) {
                    living.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.POISON, seconds * 20, 0), this);
                }
            }
            this.stopBeingAngry();
        }
        return hurt;
    }
}
