// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Unlike vanilla Arrow, this stub carries no potion contents, so it neither tints, trails
 * particles nor applies effects on hit.
 */
public class Arrow extends AbstractArrow {
    public Arrow(EntityType<? extends Arrow> type, Level level) {
        super(type, level);
    }

    public Arrow(Level level, double x, double y, double z, ItemStack pickup, ItemStack weapon) {
        super(EntityType.ARROW, x, y, z, level, pickup, weapon);
    }

    public Arrow(Level level, LivingEntity owner, ItemStack pickup, ItemStack weapon) {
        super(EntityType.ARROW, owner, level, pickup, weapon);
    }

    @Override
    protected ItemStack getDefaultPickupItem() {
        return new ItemStack(Items.ARROW);
    }
}
