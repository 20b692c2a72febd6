package com.weltatix.primitivecraft.entity.r16;

import com.weltatix.primitivecraft.entity.Smilodon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/**
 * Homotherium, the scimitar cat: a {@link Smilodon} in build and behaviour, stalking, pouncing
 * and pinning alike, but larger, with 40 health and a bite of 7.
 */
public class Homotherium extends Smilodon {

    public Homotherium(EntityType<? extends Homotherium> type, Level level) {
        super(type, level);
    }

    /** The smilodon's attributes with the larger cat's health and bite. */
    public static AttributeSupplier.Builder createHomotheriumAttributes() {
        // Adding an attribute again overrides the smilodon's value; every other attribute stays as
        // the smilodon has it.
        return Smilodon.createAttributes()
            .add(Attributes.MAX_HEALTH, 40.0)
            .add(Attributes.ATTACK_DAMAGE, 7.0);
    }
}
