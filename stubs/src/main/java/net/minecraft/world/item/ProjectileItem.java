// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item;

import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

/** An item a dispenser can fire as a projectile. */
public interface ProjectileItem {
    /**
     * The game's interface also has default dispense methods.
     */
    Projectile asProjectile(Level level, Position pos, ItemStack stack, Direction direction);
}
