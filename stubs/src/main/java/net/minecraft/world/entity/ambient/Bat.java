// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.ambient;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Bat extends AmbientCreature {
    public Bat(EntityType<? extends Bat> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 6.0);
    }

    private boolean resting;

    public boolean isResting() {
        return this.resting;
    }

    public void setResting(boolean resting) {
        this.resting = resting;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    /** A bat flits over pressure plates and tripwires without setting them off. */
    @Override
    public boolean isIgnoringBlockTriggers() {
        return true;
    }

    @Override
    public boolean isNoGravity() {
        return !this.isResting() || super.isNoGravity();
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // Flight here is only random nudges. Minecraft's bat steers toward random spots, hangs
        // from ceilings and wakes when a player comes near, while here resting changes only
        // through setResting.
        if (!this.isResting() && this.random.nextInt(20) == 0) {
            this.setDeltaMovement(this.getDeltaMovement().add((this.random.nextDouble() - 0.5) * 0.2,
                    (this.random.nextDouble() - 0.45) * 0.2, (this.random.nextDouble() - 0.5) * 0.2));
            this.setYRot(this.getYRot() + (this.random.nextFloat() - 0.5F) * 90.0F);
        }
    }

    @Override
    public void travel(Vec3 input) {
        this.move(MoverType.SELF, this.getDeltaMovement());
        this.setDeltaMovement(this.getDeltaMovement().scale(0.91));
    }
}
