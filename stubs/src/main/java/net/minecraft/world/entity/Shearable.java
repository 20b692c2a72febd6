// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.gameevent.GameEvent;

/** An entity shears take something off (a sheep's wool). */
public interface Shearable {
    void shear(ServerLevel level, SoundSource source, ItemStack tool);

    boolean readyForShearing();

    /** A player shears this entity with the shears in that hand: the shearing, its game event, one point of the shears' durability. */
    default void shearWith(ServerLevel level, Player player, InteractionHand hand, ItemStack shears) {
        this.shear(level, SoundSource.PLAYERS, shears);
        ((Entity) this).gameEvent(GameEvent.SHEAR, player);
        shears.hurtAndBreak(1, player, hand.asEquipmentSlot());
    }
}
