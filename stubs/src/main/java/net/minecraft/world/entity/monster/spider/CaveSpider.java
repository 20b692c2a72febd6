// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.monster.spider;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class CaveSpider extends Spider {
    public CaveSpider(EntityType<? extends CaveSpider> type, Level level) {
        super(type, level);
    }

    /** The bite poisons for 7 s on Normal and 15 s on Hard. */
    @Override
    public boolean doHurtTarget(net.minecraft.server.level.ServerLevel level, net.minecraft.world.entity.Entity target) {
        if (!super.doHurtTarget(level, target)) {
            return false;
        }
        if (target instanceof net.minecraft.world.entity.LivingEntity living) {
            net.minecraft.world.Difficulty difficulty = this.level().getDifficulty();
            int seconds = difficulty == net.minecraft.world.Difficulty.NORMAL ? 7 : difficulty == net.minecraft.world.Difficulty.HARD ? 15 : 0;
            if (seconds > 0) {
                living.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.POISON, seconds * 20, 0), this);
            }
        }
        return true;
    }

    public static AttributeSupplier.Builder createCaveSpider() {
        return Spider.createAttributes()
                .add(Attributes.MAX_HEALTH, 12.0);
    }
}
