// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.projectile.hurtingprojectile.windcharge;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.hurtingprojectile.AbstractHurtingProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public class WindCharge extends AbstractHurtingProjectile {
    public WindCharge(EntityType<? extends WindCharge> type, Level level) {
        super(type, level);
    }

    @Override
    protected boolean shouldBurn() {
        return false;
    }

    /**
     * No wind burst, unlike the host's charge.
     */
    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        this.discard();
    }
}
