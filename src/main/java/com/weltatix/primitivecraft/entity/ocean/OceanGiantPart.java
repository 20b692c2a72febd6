/*
 * Represents one hitbox segment of an ocean giant as a NeoForge part entity, holding its owning
 * giant, a name, a forward offset and fixed dimensions. It has no synced or saved data of its own
 * and is never saved; pick results, damage and identity checks go to the giant, so hitting any
 * segment damages the whole animal.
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

public class OceanGiantPart extends PartEntity<OceanGiant> {

    public final OceanGiant giant;
    public final String name;
    /**
     * Signed distance along the giant's body; in Livyatan's list, positive values lie toward the
     * head.
     */
    public final double forward;
    private final EntityDimensions size;

    public OceanGiantPart(OceanGiant parent, String name, double forward, float width, float height) {
        super(parent);
        this.giant = parent;
        this.name = name;
        this.forward = forward;
        this.size = EntityDimensions.scalable(width, height);
        // Runs after size is assigned so that the bounding box uses getDimensions' value.
        refreshDimensions();
    }

    protected void defineSynchedData(SynchedEntityData.Builder entityData) {}

    protected void readAdditionalSaveData(ValueInput input) {}

    protected void addAdditionalSaveData(ValueOutput output) {}

    public boolean isPickable() {
        return true;
    }

    public @Nullable ItemStack getPickResult() {
        return this.giant.getPickResult();
    }

    // Damage to any part is passed on to the whole giant.
    public final boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // The part's own invulnerability check runs first, and the giant's result is returned.
        return !isInvulnerableToBase(source) && this.giant.hurtServer(level, source, damage);
    }

    public boolean is(Entity other) {
        // Treating the parent as equal lets code that compares entities count the giant and its
        // part as one.
        return this == other || this.giant == other;
    }

    public EntityDimensions getDimensions(Pose pose) {
        return this.size;
    }

    public boolean shouldBeSaved() {
        return false;
    }
}
