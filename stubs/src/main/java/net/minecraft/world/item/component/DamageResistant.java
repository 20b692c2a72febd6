// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item.component;

import net.minecraft.core.HolderSet;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;

/** Damage types an item (entity) is immune to. */
public record DamageResistant(HolderSet<DamageType> types) {
}
