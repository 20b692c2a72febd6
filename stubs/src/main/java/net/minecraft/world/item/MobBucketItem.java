// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.material.Fluid;

/** A bucket holding a mob (emptying it is the entity/level family's part). */
public class MobBucketItem extends Item {
    private final EntityType<? extends Mob> type;
    /**
     * Only stored; the game uses both when emptying.
     */
    private final Fluid content;
    private final SoundEvent emptySound;

    public MobBucketItem(EntityType<? extends Mob> type, Fluid content, SoundEvent emptySound, Properties properties) {
        super(properties);
        this.type = type;
        this.content = content;
        this.emptySound = emptySound;
    }

    public EntityType<? extends Mob> getEntityType() {
        return type;
    }
}
