// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.neoforge.event.entity.player;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted when a fishing hook is reeled in with a catch; cancelling keeps the catch from the player. */
public class ItemFishedEvent extends PlayerEvent implements ICancellableEvent {
    private final List<ItemStack> stacks = new ArrayList<>();
    private final FishingHook hook;
    private int rodDamage;

    public ItemFishedEvent(List<ItemStack> stacks, int rodDamage, FishingHook hook) {
        super(hook.getPlayerOwner());
        this.stacks.addAll(stacks);
        this.rodDamage = rodDamage;
        this.hook = hook;
    }

    public List<ItemStack> getDrops() {
        return stacks;
    }

    /**
     * Rod damage stays as passed here; NeoForge's class lets listeners change it with damageRodBy.
     */
    public FishingHook getHookEntity() {
        return hook;
    }

    public int getRodDamage() {
        return rodDamage;
    }
}
