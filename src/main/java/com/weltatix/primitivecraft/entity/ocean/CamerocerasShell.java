/*
 * A Cameroceras body part that serves as an extra hitbox: a cube of the given diameter that hands
 * damage and the pick item to its parent mob. Its is() check treats it as the same entity as that
 * parent. It syncs no data and is never written to a save.
 */
package com.weltatix.primitivecraft.entity.ocean;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.entity.PartEntity;

import org.jspecify.annotations.Nullable;

public class CamerocerasShell extends PartEntity<Cameroceras> {

    public final Cameroceras parentMob;

    public final float behind;

    private final EntityDimensions size;

    public CamerocerasShell(Cameroceras parent, float behind, float diameter) {
        super(parent);
        this.parentMob = parent;
        this.behind = behind;
        this.size = EntityDimensions.scalable(diameter, diameter);
        // The size field is only assigned after super() returns, so the bounding box is recomputed
        // here to pick up the value getDimensions now returns.
        this.refreshDimensions();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {}

    @Override
    protected void readAdditionalSaveData(ValueInput input) {}

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {}

    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public @Nullable ItemStack getPickResult() {
        return this.parentMob.getPickResult();
    }

    @Override
    public final boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // The shell's own base invulnerability is checked first. The damage itself goes to the
        // parent, and the result reports whether the parent accepted it.
        return !this.isInvulnerableToBase(source) && this.parentMob.hurtFromShell(level, source, damage);
    }

    @Override
    public boolean is(Entity other) {
        // Matching the parent as well as itself lets code that compares entities count a hit on
        // the shell as a hit on the Cameroceras.
        return this == other || this.parentMob == other;
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return this.size;
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }
}
