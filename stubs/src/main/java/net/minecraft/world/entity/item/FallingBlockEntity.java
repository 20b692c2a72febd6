// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A block falling: it falls, lands as its block where it stops (or drops as an item), may hurt what it lands on. */
public class FallingBlockEntity extends Entity {
    private BlockState blockState = Blocks.SAND.defaultBlockState();
    public int time;
    public boolean dropItem = true;
    private boolean hurtEntities;
    private int fallDamageMax = 40;
    private float fallDamagePerDistance;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    private FallingBlockEntity(Level level, double x, double y, double z, BlockState state) {
        this(EntityType.FALLING_BLOCK, level);
        this.blockState = state;
        this.setPos(x, y, z);
        this.setDeltaMovement(0.0, 0.0, 0.0);
        this.setOldPosAndRot();
    }

    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity entity = new FallingBlockEntity(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, state);
        level.setBlock(pos, state.getFluidState().createLegacyBlock(), 3);
        level.addFreshEntity(entity);
        return entity;
    }

    public BlockState getBlockState() {
        return this.blockState;
    }

    public void setHurtsEntities(float damagePerDistance, int maxDamage) {
        this.hurtEntities = true;
        this.fallDamagePerDistance = damagePerDistance;
        this.fallDamageMax = maxDamage;
    }

    public void disableDrop() {
        this.dropItem = false;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected double getDefaultGravity() {
        return 0.04;
    }

    @Override
    public void tick() {
        if (this.blockState.isAir()) {
            this.discard();
            return;
        }
        super.tick();
        this.time++;
        this.applyGravity();
        this.move(MoverType.SELF, this.getDeltaMovement());
        this.setDeltaMovement(this.getDeltaMovement().scale(0.98));
        if (!(this.level() instanceof ServerLevel level)) {
            return;
        }
        BlockPos pos = this.blockPosition();
        if (this.onGround()) {
            this.discard();
            BlockState there = level.getBlockState(pos);
            // Before placing, vanilla also requires the block to survive at this spot and not fall
            // further. It runs the block's landing hook and checks the entity-drops game rule.
            // This stub checks only that the spot is replaceable.
            if (there.canBeReplaced()) {
                level.setBlock(pos, this.blockState, 3);
            } else if (this.dropItem) {
                this.spawnAtLocation(level, new ItemStack(this.blockState.getBlock()));
            }
        } else if (this.time > 600 || pos.getY() < level.getMinY()) {
            if (this.dropItem) {
                this.spawnAtLocation(level, new ItemStack(this.blockState.getBlock()));
            }
            this.discard();
        }
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        if (!this.hurtEntities) {
            return false;
        }
        int blocks = Mth.ceil(fallDistance - 1.0);
        if (blocks < 0 || !(this.level() instanceof ServerLevel level)) {
            return false;
        }
        float damage = Math.min(Mth.floor(blocks * this.fallDamagePerDistance), this.fallDamageMax);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, this.getBoundingBox())) {
            // Vanilla uses a falling-block damage source (or the block's own), skips creative and
            // spectator players, and may crack an anvil. This stub hits every living entity in its
            // box with generic damage.
            e.hurtServer(level, this.damageSources().generic(), damage);
        }
        return false;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Unlike vanilla, the block state itself is not saved, so a reloaded entity falls back to
        // the sand default.
        output.putInt("Time", this.time);
        output.putBoolean("DropItem", this.dropItem);
        output.putBoolean("HurtEntities", this.hurtEntities);
        output.putFloat("FallHurtAmount", this.fallDamagePerDistance);
        output.putInt("FallHurtMax", this.fallDamageMax);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        this.time = input.getIntOr("Time", 0);
        this.dropItem = input.getBooleanOr("DropItem", true);
        this.hurtEntities = input.getBooleanOr("HurtEntities", false);
        this.fallDamagePerDistance = input.getFloatOr("FallHurtAmount", 0.0F);
        this.fallDamageMax = input.getIntOr("FallHurtMax", 40);
    }
}
