/*
 * Models a small tree-climbing animal that flees players, follows carriers of squirrel food and
 * breeds with that food. Each server tick it restores gravity once the climb goal stops perching.
 * It then computes a climbing flag and syncs it to clients, where onClimbable reads it, so both
 * sides apply the same ladder-style movement. The climb goal is kept in a field so tick can ask it
 * whether it is perching. The sounds reuse vanilla fox and rabbit sounds at a raised pitch and low
 * volume.
 */
package com.weltatix.primitivecraft.world.r10.forestlife;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WallClimberNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.rabbit.Rabbit;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.jspecify.annotations.Nullable;

/**
 * Eurasian red squirrel - a small, shy forest animal that climbs trees.
 *
 * <p>AI:
 * <ul>
 *   <li>Climbs trees ({@link ForestClimbing.ClimbTreeGoal})</li>
 *   <li>Flees from players (AvoidEntityGoal)</li>
 *   <li>Follows players who carry squirrel food</li>
 * </ul>
 */
public class RedSquirrel extends Animal {

    public static final String ID = "red_squirrel";
    public static final MobCategory CATEGORY = MobCategory.CREATURE;

    /**
     * The climbing state is synced entity data, so clients get the server's value instead of
     * guessing it from collisions they may not see.
     */
    private static final EntityDataAccessor<Boolean> DATA_CLIMBING =
            SynchedEntityData.defineId(RedSquirrel.class, EntityDataSerializers.BOOLEAN);

    /**
     * Stays null until registerGoals runs. tick treats null as "not perching".
     */
    private ForestClimbing.@Nullable ClimbTreeGoal climb;

    public RedSquirrel(EntityType<? extends RedSquirrel> type, Level level) {
        super(type, level);
    }

    /**
     * 0.4 blocks wide and 0.5 tall, with eyes at 0.38, and tracked by clients within 8 chunks.
     */
    public static EntityType.Builder<RedSquirrel> configure(EntityType.Builder<RedSquirrel> builder) {
        return builder
                .sized(0.4F, 0.5F)
                .eyeHeight(0.38F)
                .clientTrackingRange(8);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Uses the rabbit's attribute set unchanged, with the same health and speed.
        return Rabbit.createAttributes();
    }

    public static boolean checkSpawnRules(
            EntityType<RedSquirrel> type,
            ServerLevelAccessor level,
            EntitySpawnReason reason,
            BlockPos pos,
            RandomSource random) {
        // The block below must be in the overworld substrate tag or be leaves, so squirrels can
        // also spawn on a canopy. Light matters only for spawn reasons that do not ignore it. For
        // example, a natural spawn on leaves still needs isBrightEnoughToSpawn to pass.
        return (level.getBlockState(pos.below()).is(BlockTags.SUBSTRATE_OVERWORLD)
                || level.getBlockState(pos.below()).is(BlockTags.LEAVES))
                && (EntitySpawnReason.ignoresLightRequirements(reason) || isBrightEnoughToSpawn(level, pos));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Starts false, so a new squirrel does not climb until tick computes the flag.
        builder.define(DATA_CLIMBING, false);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        // Wall-climber navigation plans paths straight up vertical surfaces, which the climb goal
        // depends on.
        return new WallClimberNavigation(this, level);
    }

    @Override
    protected void registerGoals() {
        // A lower priority number wins when goals compete for the same controls. Climbing at 1
        // therefore outranks panic, breeding and fleeing.
        climb = new ForestClimbing.ClimbTreeGoal(this, 1.2, 160, 6.0);
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, climb);
        goalSelector.addGoal(2, new PanicGoal(this, 2.0));
        goalSelector.addGoal(3, new BreedGoal(this, 0.8));
        // The last argument, false, means the squirrel is not scared off by sudden player movement
        // while it follows the food.
        goalSelector.addGoal(4, new TemptGoal(this, 1.0,
                stack -> stack.is(ModR10Forestlife.SQUIRREL_FOOD), false));
        // The squirrel flees players within 8 blocks, at 1.6× speed while far and 1.8× once a
        // player is close.
        goalSelector.addGoal(5, new AvoidEntityGoal<>(this, Player.class, 8.0F, 1.6, 1.8));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 1.0));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 6.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    @Override
    public void tick() {
        super.tick();
        // The flag and gravity are decided only on the server. The client reads the synced flag.
        if (!level().isClientSide()) {
            // Restore gravity once the climb goal is no longer perching.
            if (isNoGravity() && (climb == null || !climb.perching())) {
                setNoGravity(false);
            }
            // The squirrel climbs only when it touches a wall sideways or is floating, and it is
            // also against a tree. Walking into a log trunk sets horizontalCollision, while
            // pushing against a stone wall fails the tree check.
            entityData.set(DATA_CLIMBING, (horizontalCollision || isNoGravity()) && ForestClimbing.againstTree(this));
        }
    }

    /**
     * Removes all goals so tests can drive the squirrel without its own AI.
     */
    public void quietForTest() {
        // Every goal is removed, but the climb field keeps its reference, so tick still asks that
        // goal about perching.
        goalSelector.removeAllGoals(goal -> true);
    }

    // ---- Climbing -----------------------------------------------------------------

    public boolean isClimbing() {
        // Reads the synced value, so it gives the same answer on the client and the server.
        return entityData.get(DATA_CLIMBING);
    }

    @Override
    public boolean onClimbable() {
        // Reporting climbable lets vanilla ladder movement carry the squirrel up the trunk.
        return isClimbing();
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float damageModifier, DamageSource damageSource) {
        // Returning false means falls never hurt the squirrel, even from a tree crown.
        return false;
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return stack.is(ModR10Forestlife.SQUIRREL_FOOD);
    }

    @Override
    public @Nullable RedSquirrel getBreedOffspring(ServerLevel level, AgeableMob partner) {
        // The entity type's create may return null, which is why the return type is nullable.
        return ModR10Forestlife.RED_SQUIRREL.get().create(level, EntitySpawnReason.BREEDING);
    }

    // ---- Sounds (high-pitched chatter) ---------------------------------------------

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        return SoundEvents.FOX_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.RABBIT_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.RABBIT_DEATH;
    }

    @Override
    public float getVoicePitch() {
        // The pitch is 1.8 plus up to ±0.15, so it ranges from 1.65 to 1.95, higher than the fox
        // sound it borrows.
        return 1.8F + (random.nextFloat() - 0.5F) * 0.3F;
    }

    @Override
    protected float getSoundVolume() {
        return 0.4F;
    }

    @Override
    public int getAmbientSoundInterval() {
        // 160 ticks is 8 seconds, the base gap between ambient chatter.
        return 160;
    }
}
