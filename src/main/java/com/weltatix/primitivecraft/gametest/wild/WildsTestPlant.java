/*
 * A rooted plant that adds no behaviour of its own; its constructor only hands type and level to
 * RootedPlant.
 */
package com.weltatix.primitivecraft.gametest.wild;

import com.weltatix.primitivecraft.entity.plant.RootedPlant;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * A test-only rooted plant.
 */
public class WildsTestPlant extends RootedPlant {

    public WildsTestPlant(EntityType<? extends WildsTestPlant> type, Level level) {
        super(type, level);
    }
}
