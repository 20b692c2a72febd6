// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A mob with an age: negative while a baby (counting up to 0), positive while it may not breed again. */
public abstract class AgeableMob extends PathfinderMob {
    private static final EntityDataAccessor<Boolean> DATA_BABY_ID = SynchedEntityData.defineId(AgeableMob.class, EntityDataSerializers.BOOLEAN);
    public static final int BABY_START_AGE = -24000;
    protected int age;
    protected int forcedAge;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    public abstract AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner);

    /** Spawn-group data of ageable mobs: how many of the group spawned, and the chance each next one is a baby. */
    public static class AgeableMobGroupData implements SpawnGroupData {
        private int groupSize;
        private final boolean shouldSpawnBaby;
        private final float babySpawnChance;

        public AgeableMobGroupData(boolean shouldSpawnBaby, float babySpawnChance) {
            this.shouldSpawnBaby = shouldSpawnBaby;
            this.babySpawnChance = babySpawnChance;
        }

        public AgeableMobGroupData(boolean shouldSpawnBaby) {
            this(shouldSpawnBaby, 0.05F);
        }

        public AgeableMobGroupData(float babySpawnChance) {
            this(true, babySpawnChance);
        }

        public int getGroupSize() {
            return this.groupSize;
        }

        public void increaseGroupSizeByOne() {
            this.groupSize++;
        }

        public boolean isShouldSpawnBaby() {
            return this.shouldSpawnBaby;
        }

        public float getBabySpawnChance() {
            return this.babySpawnChance;
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_BABY_ID, false);
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason,
            SpawnGroupData groupData) {
        if (groupData == null) {
            groupData = new AgeableMobGroupData(true);
        }
        AgeableMobGroupData data = (AgeableMobGroupData) groupData;
        if (data.isShouldSpawnBaby() && data.getGroupSize() > 0 && level.getRandom().nextFloat() <= data.getBabySpawnChance()) {
            this.setAge(BABY_START_AGE);
        }
        data.increaseGroupSizeByOne();
        return super.finalizeSpawn(level, difficulty, reason, groupData);
    }

    public int getAge() {
        // This returns the field on both sides. Minecraft's getAge on the client instead gives -1
        // or 1 from the synced baby flag.
        return this.age;
    }

    public void setAge(int age) {
        boolean wasBaby = this.isBaby();
        this.age = age;
        if (wasBaby != age < 0) {
            this.entityData.set(DATA_BABY_ID, age < 0);
            this.ageBoundaryReached();
        }
    }

    public void ageUp(int seconds, boolean forced) {
        int before = this.age;
        int after = before + seconds * 20;
        if (after > 0) {
            after = 0;
        }
        // The stub stops at this point. When the age reaches 0, Minecraft goes on to set it to
        // forcedAge, and a forced age-up starts a particle timer; neither happens here.
        this.setAge(after);
        if (forced) {
            this.forcedAge += after - before;
        }
    }

    public void ageUp(int seconds) {
        this.ageUp(seconds, false);
    }

    protected void ageBoundaryReached() {
        this.refreshDimensions();
    }

    @Override
    public boolean isBaby() {
        return this.entityData.get(DATA_BABY_ID);
    }

    @Override
    public void setBaby(boolean baby) {
        this.setAge(baby ? BABY_START_AGE : 0);
    }

    public static int getSpeedUpSecondsWhenFeeding(int ticksUntilAdult) {
        return (int) (ticksUntilAdult / 20 * 0.1F);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (this.isAlive() && !this.level().isClientSide()) {
            if (this.age < 0) {
                this.setAge(this.age + 1);
            } else if (this.age > 0) {
                this.setAge(this.age - 1);
            }
        }
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
        if (DATA_BABY_ID.equals(accessor)) {
            this.refreshDimensions();
        }
        super.onSyncedDataUpdated(accessor);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("Age", this.getAge());
        output.putInt("ForcedAge", this.forcedAge);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.setAge(input.getIntOr("Age", 0));
        this.forcedAge = input.getIntOr("ForcedAge", 0);
    }

    public boolean isAgeLocked() {
        return false;
    }
}
