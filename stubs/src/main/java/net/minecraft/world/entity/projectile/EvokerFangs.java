// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.projectile;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Fangs that snap once after a warmup, hurting living things in them, then vanish. */
public class EvokerFangs extends Entity {
    private int warmupDelayTicks;
    private int lifeTicks = 22;

    public EvokerFangs(EntityType<? extends EvokerFangs> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        if (--this.warmupDelayTicks < 0) {
            if (this.warmupDelayTicks == -8 && this.level() instanceof ServerLevel level) {
                for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(0.2, 0.0, 0.2))) {
                    // Every living thing in reach is hit here with ownerless magic damage; in
                    // Minecraft the caster is credited and neither it nor its allies are bitten.
                    e.hurtServer(level, this.damageSources().magic(), 6.0F);
                }
            }
            if (--this.lifeTicks < 0) {
                this.discard();
            }
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        this.warmupDelayTicks = input.getIntOr("Warmup", 0);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("Warmup", this.warmupDelayTicks);
    }

    /** How far the bite has gone, 0 before it starts to 1 at the end of its life. */
    public float getAnimationProgress(float partialTick) {
        if (this.warmupDelayTicks >= 0) {
            return 0.0F;
        }
        int ticks = 22 - this.lifeTicks;
        return Math.max(0.0F, Math.min(1.0F, (ticks - partialTick) / 20.0F));
    }
}
