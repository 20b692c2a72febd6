// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item.component;

import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public record UseCooldown(float seconds, Optional<Identifier> cooldownGroup) {
    public UseCooldown(float seconds) {
        this(seconds, Optional.empty());
    }

    public int ticks() {
        return (int) (seconds * 20.0F);
    }

    /** Puts the stack's item (or group) on cooldown for a player user. */
    public void apply(ItemStack stack, LivingEntity user) {
        if (user instanceof Player player) {
            player.getCooldowns().addCooldown(stack, ticks());
        }
    }
}
