/*
 * Hitbox entities attached to a Great Mammoth, each with a fixed width and height and a name
 * label. Hits on a part go to the parent's hurt method, with the part passed along as the struck
 * segment. Parts define no synced data, read and write nothing, and return false from
 * shouldBeSaved, so they never persist on their own.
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
 * Hitbox segment for the Great Mammoth. Damage taken by a segment is redirected to the parent mob.
 */
public class GreatMammothPart extends PartEntity<GreatMammoth> {
    public final GreatMammoth parentMob;
    public final String name;
    private final EntityDimensions size;

    public GreatMammothPart(GreatMammoth parent, String name, float width, float height) {
        super(parent);
        // size must be assigned before refreshDimensions, which reads getDimensions and therefore
        // this field.
        this.size = EntityDimensions.scalable(width, height);
        refreshDimensions();
        this.parentMob = parent;
        this.name = name;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
    }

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

    @Nullable
    public ItemStack getPickResult() {
        // Pick-block on any part yields the parent's item.
        return this.parentMob.getPickResult();
    }

    @Override
    public final boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Base invulnerability on the part returns false without reaching the parent. Otherwise
        // the parent's hurt decides the result.
        return this.isInvulnerableToBase(source) ? false : this.parentMob.hurt(level, this, source, amount);
    }

    @Override
    public boolean is(Entity entity) {
        // Makes a part match both itself and its parent in entity comparisons.
        return this == entity || this.parentMob == entity;
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // Same box in every pose.
        return this.size;
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }
}
