/*
 * A small hitbox that belongs to a GreatTeratorn and sends player clicks and damage to it. The box
 * size is set once in the constructor and returned for every pose. The part is picked with the
 * parent's item. It counts as the same entity as its parent in `is` checks. It has no synced data,
 * reads and writes no save data, and is never saved on its own, so the parent controls its whole
 * life.
 */
package com.weltatix.primitivecraft.entity.boss;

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

/**
 * A clickable sub-hitbox of {@link GreatTeratorn}.
 *
 * Hits on a part are forwarded to the parent, so the parent owns health and
 * invulnerability.
 */
public class GreatTeratornPart extends PartEntity<GreatTeratorn> {

    public final GreatTeratorn parentMob;
    public final String name;
    private final EntityDimensions size;

    public GreatTeratornPart(GreatTeratorn parent, String name, float width, float height) {
        super(parent);
        // The size must be stored before refreshDimensions runs, because refreshDimensions reads
        // getDimensions, and getDimensions returns this field.
        this.size = EntityDimensions.scalable(width, height);
        this.refreshDimensions();
        this.parentMob = parent;
        this.name = name;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {}

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }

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
        // The part's own base invulnerability is checked first and ends the hit with false. Any
        // other hit goes to the parent, and the parent's result is returned. The method is final,
        // so a subclass cannot skip this forwarding.
        if (this.isInvulnerableToBase(source)) return false;
        return this.parentMob.hurtServer(level, source, damage);
    }

    @Override
    public boolean is(Entity other) {
        // Any comparison against the parent matches this part as well, so code that skips "the
        // same entity" skips the parent's parts too.
        return this == other || this.parentMob == other;
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return this.size;
    }

    @Override
    public boolean shouldBeSaved() {
        // Parts are never saved on their own.
        return false;
    }

}
