/*
 * A tameable wolf variant with a coat, a work role, scute body armour and a gait tracker. The coat
 * is synced as an enum ordinal but saved by name; the role is saved by name only. On load, an
 * unknown or missing name falls back to NONE or TAWNY. When scute armour is worn, actuallyHurt
 * sends hits into the armour's durability instead of the dog's health, and plays a crack sound and
 * particles when the crackiness stage changes. Breeding pairs only with other ice-age dogs; a tame
 * parent passes on its owner and a mixed collar, and the coat comes from either parent.
 */
package com.weltatix.primitivecraft.entity.herd;

import com.weltatix.primitivecraft.entity.herd.gait.IceAgeDogGait;
import com.weltatix.primitivecraft.registry.ModHerds;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Crackiness;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Ice-age dog — a tameable {@link Wolf} with a synced coat that is inherited on breeding, a saved
 * {@link Role}, and scute dog armour that absorbs damage like wolf armour.
 */
public class IceAgeDog extends Wolf implements HerdAnimal {
    /**
     * Persisted by constant name, so renaming a constant makes older saves load as NONE.
     */
    public enum Role {
        NONE,
        HERDING,
        SLED,
        GUARD
    }

    /**
     * The ordinal is synced and the name is saved, so reordering changes the synced numbers but
     * not saved dogs.
     */
    public enum Coat {
        TAWNY,
        GREY,
        BLACK,
        CREAM,
        RUSSET
    }

    /**
     * Holds the coat ordinal; getCoat maps any int back into range.
     */
    private static final EntityDataAccessor<Integer> DATA_COAT =
            SynchedEntityData.defineId(IceAgeDog.class, EntityDataSerializers.INT);

    /**
     * Advanced each tick through HerdAnimal.tickGait, which itself does nothing on the server.
     */
    private final GaitTracker gait = new GaitTracker(IceAgeDogGait.SPEC);
    // Work role; saved with the dog, not synced.
    private Role role = Role.NONE;

    public IceAgeDog(EntityType<? extends IceAgeDog> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        // Coat, stored as its ordinal.
        entityData.define(DATA_COAT, Coat.TAWNY.ordinal());
    }

    public Coat getCoat() {
        Coat[] coats = Coat.values();
        // floorMod keeps any stored int in range: 7 gives 2 (BLACK) and -1 gives 4 (RUSSET).
        return coats[Math.floorMod(this.entityData.get(DATA_COAT), coats.length)];
    }

    public void setCoat(Coat coat) {
        this.entityData.set(DATA_COAT, coat.ordinal());
    }

    public Role getRole() {
        return this.role;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Names rather than ordinals are written, so saves survive enum reordering.
        output.putString("Role", this.role.name());
        output.putString("Coat", this.getCoat().name());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        try {
            // A missing key yields NONE; an unrecognised name throws and is caught, also giving
            // NONE.
            this.role = Role.valueOf(input.getStringOr("Role", Role.NONE.name()));
        } catch (IllegalArgumentException unknownRole) {
            this.role = Role.NONE;
        }
        try {
            // The same fallback applies to the coat, defaulting to TAWNY.
            this.setCoat(Coat.valueOf(input.getStringOr("Coat", Coat.TAWNY.name())));
        } catch (IllegalArgumentException unknownCoat) {
            this.setCoat(Coat.TAWNY);
        }
    }

    // Scute dog armour takes the damage, except from sources that bypass wolf armour.
    private boolean canArmorAbsorb(DamageSource source) {
        // Absorbs only with the scute armour item equipped, and never for damage types tagged to
        // bypass wolf armour.
        return this.getBodyArmorItem().is(ModHerds.SCUTE_DOG_ARMOR.get())
                && !source.is(DamageTypeTags.BYPASSES_WOLF_ARMOR);
    }

    @Override
    protected void actuallyHurt(ServerLevel level, DamageSource source, float amount) {
        // Without absorbing armour, the normal wolf damage path runs.
        if (!canArmorAbsorb(source)) {
            super.actuallyHurt(level, source, amount);
            return;
        }

        ItemStack armor = this.getBodyArmorItem();
        // Captured before the hit so the crack stage can be compared before and after.
        int damage_before = armor.getDamageValue();
        int max_damage = armor.getMaxDamage();
        // The whole hit goes into durability, rounded up: 2.3 damage costs 3 points, and the dog's
        // health is not touched.
        armor.hurtAndBreak(Mth.ceil(amount), this, EquipmentSlot.BODY);

        // The slot is read again after the hit; effects play only when the crack stage changes,
        // not on every hit.
        if (Crackiness.WOLF_ARMOR.byDamage(damage_before, max_damage)
                != Crackiness.WOLF_ARMOR.byDamage(this.getBodyArmorItem())) {
            this.playSound(SoundEvents.WOLF_ARMOR_CRACK);
            // Sends 20 scute item particles, centred one block above the dog's feet.
            level.sendParticles(
                    new ItemParticleOption(ParticleTypes.ITEM, ModHerds.GLYPTODON_SCUTE.get()),
                    this.getX(),
                    this.getY() + 1.0D,
                    this.getZ(),
                    20,
                    0.2D,
                    0.1D,
                    0.2D,
                    0.1D);
        }
    }

    // ----- breeding -----

    /* Only pairs with another ice-age dog, on top of the wolf's own rules. */
    @Override
    public boolean canMate(Animal partner) {
        // The type check runs first, so the wolf's rules only see ice-age dog partners.
        return partner instanceof IceAgeDog && super.canMate(partner);
    }

    @Override
    public @Nullable IceAgeDog getBreedOffspring(ServerLevel level, AgeableMob partner) {
        IceAgeDog pup = ModHerds.ICE_AGE_DOG.get().create(level, EntitySpawnReason.BREEDING);
        // Only this parent's tameness is checked; the partner must also be an ice-age dog.
        if (pup != null && partner instanceof IceAgeDog other && this.isTame()) {
            // A tame parent passes on its owner, tameness and a mixed collar colour.
            pup.setOwnerReference(this.getOwnerReference());
            pup.setTame(true, true);
            // The collar mixes both parents' collar colours.
            pup.setCollar(net.minecraft.world.item.DyeColor.getMixedColor(level, this.getCollarColor(), other.getCollarColor()));
        }
        if (pup != null && partner instanceof IceAgeDog other) {
            // A 50/50 pick of either parent's coat, applied whether or not the parents are tame.
            pup.setCoat(this.random.nextBoolean() ? this.getCoat() : other.getCoat());
        }
        return pup;
    }

    // Sets the collar colour.
    public void setCollar(DyeColor color) {
        this.applyImplicitComponent(DataComponents.WOLF_COLLAR, color);
    }

    // ----- growth / locomotion -----

    // Puppies are half size, eye height halved to match.
    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        EntityDimensions adult = this.getType().getDimensions();
        // Same halving as the adult type: for example, a 0.8-block tall adult gives a 0.4-block
        // puppy.
        return this.isBaby() ? adult.scale(0.5f).withEyeHeight(adult.eyeHeight() * 0.5f) : adult;
    }

    @Override
    public void tick() {
        super.tick();
        HerdAnimal.tickGait(this);
    }

    // ----- herd -----

    @Override
    public GaitTracker gait() {
        return gait;
    }

    @Override
    public float meshScale() {
        // Passed to the gait tracker as the mesh scale on each tick.
        return this.isBaby() ? IceAgeDogGait.SPEC.youngScale() : 1.0f;
    }
}
