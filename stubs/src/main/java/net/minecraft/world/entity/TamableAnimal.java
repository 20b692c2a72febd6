// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** An animal that can be tamed by a player (its owner) and ordered to sit. */
public abstract class TamableAnimal extends Animal implements OwnableEntity {
    /**
     * These are plain fields here, where Minecraft keeps the tame and sitting flags and the owner
     * in synched entity data.
     */
    private boolean tame;
    private boolean orderedToSit;
    private boolean inSittingPose;
    private EntityReference<LivingEntity> owner;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public boolean isTame() {
        return this.tame;
    }

    public void setTame(boolean tame, boolean applyTamingSideEffects) {
        this.tame = tame;
        if (applyTamingSideEffects) {
            this.applyTamingSideEffects();
        }
    }

    protected void applyTamingSideEffects() {
    }

    /**
     * Unlike Minecraft, taming by a server player fires no tame-animal advancement trigger here.
     */
    public void tame(Player player) {
        this.setTame(true, true);
        this.setOwner(player);
    }

    public void setOwner(LivingEntity owner) {
        this.owner = owner != null ? EntityReference.of(owner) : null;
    }

    public void setOwnerReference(EntityReference<LivingEntity> owner) {
        this.owner = owner;
    }

    @Override
    public EntityReference<LivingEntity> getOwnerReference() {
        return this.owner;
    }

    public boolean isOwnedBy(LivingEntity entity) {
        return this.owner != null && this.owner.matches(entity);
    }

    public boolean isOrderedToSit() {
        return this.orderedToSit;
    }

    public void setOrderedToSit(boolean orderedToSit) {
        this.orderedToSit = orderedToSit;
    }

    public boolean isInSittingPose() {
        return this.inSittingPose;
    }

    public void setInSittingPose(boolean inSittingPose) {
        this.inSittingPose = inSittingPose;
    }

    /** Whether it will take up a fight its owner is in against this target. */
    public boolean wantsToAttack(LivingEntity target, LivingEntity owner) {
        return true;
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        return !this.isOwnedBy(target) && super.canAttack(target);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        EntityReference.store(this.owner, output, "Owner");
        output.putBoolean("Sitting", this.orderedToSit);
        output.putBoolean("Tame", this.tame);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.owner = EntityReference.read(input, "Owner");
        this.tame = input.getBooleanOr("Tame", this.owner != null);
        this.orderedToSit = input.getBooleanOr("Sitting", false);
        this.inSittingPose = this.orderedToSit;
    }
}
