package com.weltatix.primitivecraft.world.r12u.traps3;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.plant.RootedPlant;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * Rules shared by every layer 3 organism trap: damage types, tags, targeting and damage.
 */
public final class Traps3Rules {
    public static final ResourceKey<DamageType> ACID = ResourceKey.create(Registries.DAMAGE_TYPE,
            PrimitiveCraft.id("traps3_acid"));
    public static final ResourceKey<DamageType> SCALD = ResourceKey.create(Registries.DAMAGE_TYPE,
            PrimitiveCraft.id("traps3_scald"));
    public static final ResourceKey<DamageType> FIREDAMP = ResourceKey.create(Registries.DAMAGE_TYPE,
            PrimitiveCraft.id("traps3_firedamp"));

    /** Items the floc rusts. */
    public static final TagKey<Item> RUSTS = TagKey.create(Registries.ITEM,
            PrimitiveCraft.id("traps3_rusts"));
    /** Held items that count as an open flame for the firedamp. */
    public static final TagKey<Item> OPEN_FLAMES = TagKey.create(Registries.ITEM,
            PrimitiveCraft.id("traps3_open_flames"));
    /** Blocks that count as an igniter. */
    public static final TagKey<Block> IGNITERS = TagKey.create(Registries.BLOCK,
            PrimitiveCraft.id("traps3_igniters"));
    /** Blocks that count as vent heat. */
    public static final TagKey<Block> VENT_HEAT = TagKey.create(Registries.BLOCK,
            PrimitiveCraft.id("traps3_vent_heat"));
    /** Blocks the traps keep away from. */
    public static final TagKey<Block> AVOID = TagKey.create(Registries.BLOCK,
            PrimitiveCraft.id("traps3_avoid"));
    /** Entity types an owned trap catches besides hostile mobs, unless they are tamed. */
    public static final TagKey<EntityType<?>> OWNED_TARGETS = TagKey.create(Registries.ENTITY_TYPE,
            PrimitiveCraft.id("traps3_owned_targets"));

    /** The targeting rule for one entity. Only living, present, non-spectator entities that are not
     * armor stands or rooted plants count. Owned traps catch hostiles and untamed tagged types;
     * wild traps catch everything, players only outside creative and when the config allows. */
    public static boolean isVictim(boolean owned, Entity entity) {
        // Dead, removed, spectator and armor-stand entities are never victims, owned trap or not.
        if (!(entity instanceof LivingEntity living) || !living.isAlive() || living.isRemoved()
                || living.isSpectator() || living instanceof ArmorStand) {
            return false;
        }
        if (living instanceof RootedPlant) {
            return false;
        }
        if (owned) {
            // Owned traps never catch players unless a player type is in the tag; tamed or
            // owner-held tagged mobs are spared.
            return living instanceof Enemy
                    || living.getType().builtInRegistryHolder().is(OWNED_TARGETS) && !tamed(living);
        }
        if (living instanceof Player player) {
            // Wild traps spare creative players and, when the config says so, all players;
            // Peaceful is checked separately in hurt().
            return !player.isCreative() && Traps3Config.hurtPlayers();
        }
        return true;
    }

    /** Whether the entity has an owner or is a tamed animal. */
    public static boolean tamed(Entity entity) {
        // An entity counts as tamed if it has an owner reference or is a tamed animal.
        return (entity instanceof OwnableEntity own && own.getOwnerReference() != null)
                || (entity instanceof TamableAnimal tame && tame.isTame());
    }

    /** The trigger test used by the steppers: a victim that is not sneaking. */
    public static boolean triggers(boolean owned, Entity entity) {
        // Sneaking victims do not set off steppers.
        return isVictim(owned, entity) && !entity.isSteppingCarefully();
    }

    /** Players are never hurt on Peaceful. */
    public static boolean mayDamage(Entity target, Difficulty difficulty) {
        return !(target instanceof Player) || difficulty != Difficulty.PEACEFUL;
    }

    public static DamageSource source(Level level, ResourceKey<DamageType> type) {
        return level.damageSources().source(type);
    }

    /** Hurt one victim, with the difficulty gate and the damage scale applied. */
    public static boolean hurt(ServerLevel level, LivingEntity victim, ResourceKey<DamageType> type, float amount) {
        if (!mayDamage(victim, level.getDifficulty())) {
            return false;
        }
        float scaled = amount * Traps3Config.damageScale();
        // With damageScale at 0 the victim is not hurt at all, and false is returned, rather than
        // taking a zero-damage hit.
        return scaled > 0.0f && victim.hurtServer(level, source(level, type), scaled);
    }

    /** Damage the item in one slot, optionally only if it is in {@code only}. False when the slot
     * holds nothing eligible. */
    public static boolean wear(LivingEntity victim, EquipmentSlot slot, int amount, TagKey<Item> only) {
        ItemStack stack = victim.getItemBySlot(slot);
        // A null only means any damageable item in the slot counts.
        if (stack.isEmpty() || !stack.isDamageableItem() || only != null && !stack.is(only)) {
            return false;
        }
        stack.hurtAndBreak(amount, victim, slot);
        return true;
    }

    private Traps3Rules() {
    }
}
