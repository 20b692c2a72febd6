/*
 * Holds a fixed table of ground creatures, each constant passing these values to the constructor
 * by position: size, spooked reaction, coat, movement speeds and ranges, diet, active hours,
 * required conditions and five sound IDs. The nested Rung enum ties each creature to a vanilla
 * entity type and attribute factory, both fetched lazily through suppliers. Callers find a kind by
 * its string id with byId and read the public final fields directly. Sounds are resolved at call
 * time against the built-in sound registry, so an ID with no registered event gives null, or a
 * generic fallback for hurt and death.
 */
package com.weltatix.primitivecraft.entity.r12.ground;

import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.armadillo.Armadillo;
import net.minecraft.world.entity.animal.chicken.Chicken;
import net.minecraft.world.entity.animal.fox.Fox;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.animal.rabbit.Rabbit;
import net.minecraft.world.entity.animal.turtle.Turtle;

import org.jspecify.annotations.Nullable;

/**
 * The R-12 ground creatures, described as data.
 *
 * <p>Each entry borrows a <b>rung</b>: an existing vanilla entity type whose attributes it uses.
 * Size, defence, coat variants, speeds, diet, activity hours and sounds are read from here.</p>
 */
public enum GroundKind {

    // --- Rabbit rung ---------------------------------------------------------------------------
    MOUNTAIN_HARE("mountain_hare",     Rung.RABBIT,    0.45f, 0.55f, 0.45f, Defence.RUN,      true,  true,  Coat.SNOW,
            0.60, 1.30, 7.0, 14.0, 80, Diet.NONE,       Active.ANY,       Needs.ANY,
            "entity.rabbit.ambient", "entity.rabbit.hurt", "entity.rabbit.death", "entity.rabbit.jump", null),
    /**
     * Reading STEPPE_PIKA by position: width 0.35, height 0.35, eye 0.28, BURROW, sentinel true,
     * hop false, one coat, stroll 0.50, flee 1.00, fleeRange 6.0, alertRange 12.0, strollInterval
     * 60, then diet, active, needs, and the bat ambient ID used for both the ambient and alarm
     * slots.
     */
    STEPPE_PIKA("steppe_pika",         Rung.RABBIT,    0.35f, 0.35f, 0.28f, Defence.BURROW,   true,  false, Coat.NONE,
            0.50, 1.00, 6.0, 12.0, 60, Diet.NONE,       Active.DAY,       Needs.ANY,
            "entity.bat.ambient", "entity.rabbit.hurt", "entity.rabbit.death", "entity.bat.ambient", null),
    GROUND_SQUIRREL("ground_squirrel", Rung.RABBIT,    0.35f, 0.40f, 0.32f, Defence.BURROW,   true,  false, Coat.NONE,
            0.55, 1.10, 6.0, 14.0, 60, Diet.NONE,       Active.DAY,       Needs.ANY,
            "entity.bat.ambient", "entity.rabbit.hurt", "entity.rabbit.death", "entity.bat.ambient", null),
    /**
     * In these entries alertRange is non-zero exactly where sentinel is true; STEPPE_VOLE has
     * sentinel false and so carries 0.0, and its null alarm slot makes alarmSound return null.
     */
    STEPPE_VOLE("steppe_vole",         Rung.RABBIT,    0.30f, 0.25f, 0.20f, Defence.BURROW,   false, false, Coat.NONE,
            0.50, 0.90, 5.0, 0.0, 40, Diet.NONE,        Active.ANY,       Needs.ANY,
            "entity.bat.ambient", "entity.rabbit.hurt", "entity.rabbit.death", null, null),
    COMMON_SHREW("common_shrew",       Rung.RABBIT,    0.25f, 0.20f, 0.16f, Defence.BURROW,   false, false, Coat.NONE,
            0.70, 1.00, 5.0, 0.0, 20, Diet.INSECTS,     Active.ANY,       Needs.ANY,
            "entity.bat.ambient", "entity.rabbit.hurt", "entity.rabbit.death", null, null),

    // --- other mammals and amphibians ----------------------------------------------------------
    HEDGEHOG("hedgehog",               Rung.ARMADILLO, 0.50f, 0.40f, 0.30f, Defence.ROLL,     false, false, Coat.NONE,
            1.00, 1.40, 5.0, 0.0, 60, Diet.INSECTS,     Active.DUSK_NIGHT, Needs.ANY,
            "entity.armadillo.ambient", "entity.armadillo.hurt", "entity.armadillo.death",
            "entity.armadillo.roll", "entity.armadillo.step"),

    /**
     * STOAT is the only SMALL_GAME eater and the only kind on the FOX rung; its SNOW coat gives it
     * the brown and white variants.
     */
    STOAT("stoat",                     Rung.FOX,       0.35f, 0.30f, 0.25f, Defence.RUN,      true,  false, Coat.SNOW,
            0.70, 1.30, 6.0, 12.0, 40, Diet.SMALL_GAME, Active.ANY,       Needs.ANY,
            "entity.fox.ambient", "entity.fox.hurt", "entity.fox.death", "entity.fox.screech", null),

    /**
     * COMMON_TOAD is the only WATER entry; a null alarm with a non-null step shows that the last
     * two sound slots are set independently.
     */
    COMMON_TOAD("common_toad",         Rung.FROG,      0.45f, 0.30f, 0.25f, Defence.RUN,      false, true,  Coat.NONE,
            0.12, 0.20, 4.0, 0.0, 100, Diet.INSECTS,    Active.DUSK_NIGHT, Needs.WATER,
            "entity.frog.ambient", "entity.frog.hurt", "entity.frog.death", null, "entity.frog.step"),

    // --- reptiles ------------------------------------------------------------------------------
    VIVIPAROUS_LIZARD("viviparous_lizard", Rung.RABBIT,  0.30f, 0.15f, 0.12f, Defence.BURROW, false, false, Coat.NONE,
            0.45, 1.20, 5.0, 0.0, 160, Diet.INSECTS,    Active.DAY,       Needs.ANY,
            null, "entity.frog.hurt", "entity.frog.death", null, "entity.silverfish.step"),
    /**
     * The numbers match VIVIPAROUS_LIZARD; only Coat.SEXES differs, so variants returns male and
     * female, and its null ambient slot makes ambientSound return null.
     */
    SAND_LIZARD("sand_lizard",         Rung.RABBIT,     0.30f, 0.15f, 0.12f, Defence.BURROW, false, false, Coat.SEXES,
            0.45, 1.20, 5.0, 0.0, 160, Diet.INSECTS,    Active.DAY,       Needs.ANY,
            null, "entity.frog.hurt", "entity.frog.death", null, "entity.silverfish.step"),
    /**
     * Sound IDs are not tied to the rung: this TURTLE-rung kind uses an armadillo ID for its alarm
     * slot.
     */
    HORSFIELD_TORTOISE("horsfield_tortoise", Rung.TURTLE, 0.60f, 0.40f, 0.30f, Defence.SHELL, false, false, Coat.NONE,
            0.50, 0.50, 4.0, 0.0, 200, Diet.NONE,        Active.DAY,       Needs.ANY,
            "entity.turtle.ambient_land", "entity.turtle.hurt_baby", "entity.turtle.death_baby",
            "entity.armadillo.roll", "entity.turtle.shamble_baby"),

    // --- invertebrates -------------------------------------------------------------------------
    DUNG_BEETLE("dung_beetle",         Rung.BAT,       0.60f, 0.20f, 0.10f, Defence.BURROW,   false, false, Coat.NONE,
            0.15, 0.30, 3.0, 0.0, 30, Diet.NONE,        Active.DAY,       Needs.ANY,
            null, "entity.silverfish.hurt", "entity.silverfish.death", null, "entity.silverfish.step"),
    /**
     * ROMAN_SNAIL is the only RAIN entry and the only kind on the CHICKEN rung.
     */
    ROMAN_SNAIL("roman_snail",         Rung.CHICKEN,   0.30f, 0.30f, 0.20f, Defence.SHELL,   false, false, Coat.NONE,
            0.20, 0.20, 3.0, 0.0, 120, Diet.NONE,       Active.ANY,       Needs.RAIN,
            null, "entity.slime.hurt_small", "entity.slime.death_small", "entity.slime.squish_small", null),
    /**
     * ICE_CRAWLER and DUNG_BEETLE are the kinds on the BAT rung, so both get animalXp false.
     */
    ICE_CRAWLER("ice_crawler",         Rung.BAT,       0.40f, 0.15f, 0.10f, Defence.BURROW,   false, false, Coat.NONE,
            0.30, 0.70, 4.0, 0.0, 80, Diet.NONE,        Active.DUSK_NIGHT, Needs.ANY,
            null, "entity.silverfish.hurt", "entity.silverfish.death", null, "entity.silverfish.step");

    /** Vanilla entity type and attributes a kind borrows. */
    public enum Rung {
        /**
         * Neither the lambda nor the method reference runs until type() or attributes() is called,
         * so initialising this enum does not read any EntityType field.
         */
        RABBIT (() -> EntityType.RABBIT,    Rabbit::createAttributes,     true),
        FOX    (() -> EntityType.FOX,       Fox::createAttributes,        true),
        ARMADILLO (() -> EntityType.ARMADILLO, Armadillo::createAttributes, true),
        TURTLE (() -> EntityType.TURTLE,    Turtle::createAttributes,     true),
        FROG   (() -> EntityType.FROG,      Frog::createAttributes,       true),
        /**
         * BAT is the only rung with animalXp false.
         */
        BAT    (() -> EntityType.BAT,       Bat::createAttributes,        false),
        CHICKEN (() -> EntityType.CHICKEN,  Chicken::createAttributes,    true);

        private final Supplier<EntityType<?>> type;
        private final Supplier<AttributeSupplier.Builder> attributes;
        /** Whether kinds on this rung give animal experience. */
        public final boolean animalXp;

        Rung(Supplier<EntityType<?>> type, Supplier<AttributeSupplier.Builder> attributes, boolean animalXp) {
            this.type = type;
            this.attributes = attributes;
            this.animalXp = animalXp;
        }

        /**
         * Evaluates the supplier on every call rather than caching the type.
         */
        public EntityType<?> type() {
            return this.type.get();
        }

        /**
         * Calls the rung's createAttributes factory on every call and returns whatever builder it
         * produces.
         */
        public AttributeSupplier.Builder attributes() {
            return this.attributes.get();
        }
    }

    /** How each member reacts when spooked. */
    public enum Defence {
        RUN,
        BURROW,
        SHELL,
        ROLL
    }

    /** Colour variants a kind comes in. */
    public enum Coat {
        /** One look. */
        NONE,
        /** {@code brown} or {@code white}. */
        SNOW,
        /** {@code male} or {@code female}. */
        SEXES
    }

    /** What the creature eats. */
    public enum Diet {
        NONE,
        SMALL_GAME,
        INSECTS
    }

    /** Hours the species is active. */
    public enum Active {
        ANY,
        DAY,
        DUSK_NIGHT
    }

    /** Conditions the species needs. */
    public enum Needs {
        ANY,
        WATER,
        RAIN
    }

    /**
     * In every entry this equals the constant name in lower case, so byId(k.lowerName()) returns
     * k.
     */
    public final String id;
    public final Rung rung;
    public final float width, height, eye;
    public final Defence defence;
    public final boolean sentinel;
    public final boolean hop;
    public final Coat coat;
    /**
     * In every entry flee is at least stroll; they are equal for HORSFIELD_TORTOISE and
     * ROMAN_SNAIL.
     */
    public final double stroll;
    public final double flee;
    public final double fleeRange, alertRange;
    public final int strollInterval;
    public final Diet diet;
    public final Active active;
    public final Needs needs;

    /**
     * Raw sound IDs without namespace; hurt and deathSound are non-null in every constant, while
     * the other three may be null.
     */
    private final @Nullable String amb, hurt, deathSound, alarm, step;

    /**
     * Arguments are positional, so swapping two same-typed values, such as width and height or
     * stroll and flee, still compiles but changes the creature.
     */
    GroundKind(String id, Rung rung, float width, float height, float eye, Defence defence,
               boolean sentinel, boolean hop, Coat coat, double stroll, double flee,
               double fleeRange, double alertRange, int strollInterval, Diet diet, Active active, Needs needs,
               @Nullable String amb, String hurt, String deathSound, @Nullable String alarm, @Nullable String step) {
        this.id = id;
        this.rung = rung;
        this.width = width;
        this.height = height;
        this.eye = eye;
        this.defence = defence;
        this.sentinel = sentinel;
        this.hop = hop;
        this.coat = coat;
        this.stroll = stroll;
        this.flee = flee;
        this.fleeRange = fleeRange;
        this.alertRange = alertRange;
        this.strollInterval = strollInterval;
        this.diet = diet;
        this.active = active;
        this.needs = needs;
        this.amb = amb;
        this.hurt = hurt;
        this.deathSound = deathSound;
        this.alarm = alarm;
        this.step = step;
    }

    /** Texture variant names for this kind's coat; a single empty name when it has one look. */
    public String[] variants() {
        // The switch has no default, so adding a Coat constant breaks compilation here until it is
        // handled; NONE yields one empty name so that loops over the variants still run once.
        return switch (this.coat) {
            case NONE -> new String[] { "" };
            case SNOW -> new String[] { "brown", "white" };
            case SEXES -> new String[] { "male", "female" };
        };
    }

    /**
     * Linear scan over values() that returns the first id match; an unknown id, or null, matches
     * nothing and returns null.
     */
    public static @Nullable GroundKind byId(String id) {
        for (GroundKind k : values()) {
            if (k.id.equals(id)) {
                return k;
            }
        }
        return null;
    }

    // --- assets --------------------------------------------------------------------------------

    public String lowerName() {
        // Locale.ROOT keeps the case conversion the same whatever the JVM's default locale is.
        return name().toLowerCase(Locale.ROOT);
    }

    /** Sounds are looked up by their vanilla-namespace IDs; missing ones resolve to null. */
    public @Nullable SoundEvent ambientSound() {
        return sound(this.amb);
    }

    public SoundEvent hurtSound() {
        // Falls back to GENERIC_HURT when the ID is not registered, so this never returns null.
        SoundEvent s = sound(this.hurt);
        return s != null ? s : SoundEvents.GENERIC_HURT;
    }

    public SoundEvent deathSound() {
        // Falls back to GENERIC_DEATH in the same way as hurtSound.
        SoundEvent s = sound(this.deathSound);
        return s != null ? s : SoundEvents.GENERIC_DEATH;
    }

    public @Nullable SoundEvent alarmSound() {
        return sound(this.alarm);
    }

    public @Nullable SoundEvent stepSound() {
        return sound(this.step);
    }

    /**
     * Public, so other code can resolve IDs the same way; every ID gets the minecraft namespace,
     * for example "entity.rabbit.hurt" becomes minecraft:entity.rabbit.hurt.
     */
    public static @Nullable SoundEvent sound(@Nullable String id) {
        if (id == null) {
            return null;
        }
        return BuiltInRegistries.SOUND_EVENT.getOptional(Identifier.withDefaultNamespace(id)).orElse(null);
    }
}
