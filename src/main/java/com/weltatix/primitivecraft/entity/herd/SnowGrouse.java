/*
 * Snow grouse that swaps the chicken's egg loot for its own lay table, breeds into its own entity
 * type, and shrinks to half size as a chick. Pecking runs only on the client: tick() counts down a
 * 24-tick peck, may start a new one when the bird is still and on the ground, and getPeckAnim()
 * turns the remaining ticks into a renderer envelope. Gait state lives in the per-entity
 * GaitTracker, which HerdAnimal.tickGait advances every tick.
 */
package com.weltatix.primitivecraft.entity.herd;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.herd.gait.SnowGrouseGait;
import com.weltatix.primitivecraft.registry.ModHerds;

import java.util.function.BiConsumer;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.animal.chicken.Chicken;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;

import org.jspecify.annotations.Nullable;

/**
 * The snow grouse.
 *
 * <p>Builds on vanilla {@link Chicken}: lays on the chicken's egg clock but from its own loot
 * table, and pecks at the ground now and then while standing still.</p>
 */
public class SnowGrouse extends Chicken implements HerdAnimal {

    /**
     * Loot table used in place of the vanilla chicken lay table.
     */
    public static final ResourceKey<LootTable> LAY = ResourceKey.create(
            Registries.LOOT_TABLE,
            PrimitiveCraft.id("gameplay/snow_grouse_lay"));

    private final GaitTracker gait = new GaitTracker(SnowGrouseGait.SPEC);
    /**
     * Ticks left in the current peck; 0 means not pecking.
     */
    private int peckTicks;

    public SnowGrouse(EntityType<? extends SnowGrouse> type, Level level) {
        super(type, level);
    }

    /** Swaps the vanilla chicken lay table for the grouse's own. */
    @Override
    public boolean dropFromGiftLootTable(ServerLevel level, ResourceKey<LootTable> lootTable,
                                         BiConsumer<ServerLevel, ItemStack> drop) {
        // The key is compared by reference against the vanilla chicken lay key. Any other gift
        // table is passed through unchanged.
        return super.dropFromGiftLootTable(level,
                lootTable == BuiltInLootTables.CHICKEN_LAY ? LAY : lootTable, drop);
    }

    @Override
    public @Nullable SnowGrouse getBreedOffspring(ServerLevel level, AgeableMob partner) {
        // The partner is ignored; the chick is a fresh grouse. It may be null if the type cannot
        // be created.
        return ModHerds.SNOW_GROUSE.get().create(level, EntitySpawnReason.BREEDING);
    }

    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        EntityDimensions adult = getType().getDimensions();
        // Chicks get half the adult box and half the eye height.
        return isBaby() ? adult.scale(0.5F).withEyeHeight(adult.eyeHeight() * 0.5F) : adult;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            if (peckTicks > 0) {
                peckTicks--;
            } else if (gait.speed() < 0.01F && onGround() && random.nextInt(200) == 0) {
                peckTicks = 24;
            }
        }
        // Runs on both sides, outside the client-only block.
        HerdAnimal.tickGait(this);
    }

    /** 0..1: the peck envelope over the 24-tick peck. */
    public float getPeckAnim(float partialTicks) {
        float t = peckTicks - partialTicks;
        if (t <= 0.0F) return 0.0F;
        // Ramps up over the first 4 ticks and down over the last 4. Examples: t=22 gives min(22,
        // 2)/4 = 0.5; t=12 gives min(12, 12)/4 = 3, capped to 1.
        return Math.min(1.0F, Math.min(t, 24.0F - t) / 4.0F);
    }

    // ----- Gait -----

    @Override
    public GaitTracker gait() {
        return gait;
    }

    @Override
    public float meshScale() {
        return isBaby() ? SnowGrouseGait.SPEC.youngScale() : 1.0F;
    }
}
