package com.weltatix.primitivecraft.entity.herd;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.herd.gait.GlyptodonGait;
import com.weltatix.primitivecraft.registry.ModHerds;

import java.util.Comparator;
import java.util.function.BiConsumer;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.behavior.BehaviorUtils;
import net.minecraft.world.entity.animal.armadillo.Armadillo;
import net.minecraft.world.item.ItemInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;

import org.jspecify.annotations.Nullable;

/**
 * Glyptodon — a herd animal built on the {@link Armadillo}, keeping its shell and scute behaviour.
 * Shed scutes and brushing use this mod's own {@link #SHED} and {@link #BRUSH} loot tables in place of
 * the armadillo's, and loved glyptodons walk to each other and breed on their own.
 */
public class Glyptodon extends Armadillo implements HerdAnimal {
    /**
     * Used in place of the armadillo's shed table whenever the armadillo's own table is asked for.
     */
    public static final ResourceKey<LootTable> SHED =
            ResourceKey.create(Registries.LOOT_TABLE, PrimitiveCraft.id("gameplay/glyptodon_shed"));
    public static final ResourceKey<LootTable> BRUSH =
            ResourceKey.create(Registries.LOOT_TABLE, PrimitiveCraft.id("brush/glyptodon"));

    private final GaitTracker gait = new GaitTracker(GlyptodonGait.SPEC);
    /* Hunker blend: eased toward the shell state each tick. */
    private float hunkerAnim;
    /**
     * Previous tick's blend, kept so getHunkerAnim can interpolate between ticks.
     */
    private float hunkerAnimO;
    /* Ticks spent close to a mate; a child is spawned after 60. */
    private int pairingTicks;

    public Glyptodon(EntityType<? extends Glyptodon> type, Level level) {
        super(type, level);
    }

    /* ----- own loot tables in place of the armadillo's ----- */

    @Override
    public boolean dropFromGiftLootTable(ServerLevel level, ResourceKey<LootTable> giftTable,
            BiConsumer<ServerLevel, ItemStack> dropConsumer) {
        // Reference equality works because built-in loot table keys are shared constants; any
        // other table passes through unchanged.
        return super.dropFromGiftLootTable(level,
                giftTable == BuiltInLootTables.ARMADILLO_SHED ? SHED : giftTable, dropConsumer);
    }

    @Override
    public boolean dropFromEntityInteractLootTable(ServerLevel level, ResourceKey<LootTable> interactTable,
            @Nullable Entity interactingEntity, ItemInstance tool, BiConsumer<ServerLevel, ItemStack> dropConsumer) {
        // Only the armadillo brush table is swapped out; other interact tables reach the armadillo
        // untouched.
        return super.dropFromEntityInteractLootTable(level,
                interactTable == BuiltInLootTables.ARMADILLO_BRUSH ? BRUSH : interactTable, interactingEntity, tool,
                dropConsumer);
    }

    /* ----- breeding ----- */

    /* While in love and not scared, walks toward the nearest possible mate within 8 blocks; after 60
     * ticks within 3 blocks the one with the lower id spawns the child. */
    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        if (this.isInLove() && !this.isScared()) {
            // Candidates are found in the bounding box grown by 8 blocks on each side, so this is
            // a box, not a sphere; the nearest one by squared distance is picked.
            Glyptodon partner = level.getEntitiesOfClass(Glyptodon.class, this.getBoundingBox().inflate(8.0D),
                            other -> other != this && this.canMate(other))
                    .stream()
                    .min(Comparator.comparingDouble(this::distanceToSqr))
                    .orElse(null);
            if (partner == null) {
                // Returns without clearing pairingTicks, so time already counted is kept while no
                // mate is in range.
                return;
            }
            BehaviorUtils.lockGazeAndWalkToEachOther(this, partner, 1.0F, 1);
            // 9.0 is 3 blocks squared. The counter only advances while within range, and only the
            // lower-id glyptodon spawns the child, so a pair yields one child, not two.
            if (this.distanceToSqr(partner) < 9.0D && ++this.pairingTicks >= 60 && this.getId() < partner.getId()) {
                this.spawnChildFromBreeding(level, partner);
                // The counter restarts after spawning, in case love is still set.
                this.pairingTicks = 0;
            }
            return;
        }
        // Leaving love or becoming scared discards any pairing progress.
        this.pairingTicks = 0;
    }

    @Override
    public @Nullable AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return ModHerds.GLYPTODON.get().create(level, EntitySpawnReason.BREEDING);
    }

    /* Babies use the gait spec's young scale, the same as the mesh. */
    @Override
    public float getAgeScale() {
        // Uses the same value as meshScale so the body size and the rendered mesh stay in step.
        return this.isBaby() ? GlyptodonGait.SPEC.youngScale() : 1.0f;
    }

    /* Adults sound deeper than the armadillo. */
    @Override
    public float getVoicePitch() {
        return super.getVoicePitch() * (this.isBaby() ? 1.0f : 0.7f);
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) {
            this.hunkerAnimO = this.hunkerAnim;
            // Curls up quickly and uncurls more slowly.
            this.hunkerAnim += Mth.clamp((this.shouldHideInShell() ? 1.0f : 0.0f) - this.hunkerAnim, -0.12f, 0.2f);
            HerdAnimal.tickGait(this);
        }
    }

    public float getHunkerAnim(float partialTicks) {
        return Mth.lerp(partialTicks, this.hunkerAnimO, this.hunkerAnim);
    }

    // ----- herd -----

    @Override
    public GaitTracker gait() {
        return gait;
    }

    @Override
    public float meshScale() {
        return this.isBaby() ? GlyptodonGait.SPEC.youngScale() : 1.0f;
    }
}
