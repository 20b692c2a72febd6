// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.core.particles;

import net.minecraft.world.item.ItemStackTemplate;

public class ItemParticleOption implements ParticleOptions {
    private final ParticleType<ItemParticleOption> type;
    private final ItemStackTemplate item;

    public ItemParticleOption(ParticleType<ItemParticleOption> type, ItemStackTemplate item) {
        this.type = type;
        this.item = item;
    }

    public ItemParticleOption(ParticleType<ItemParticleOption> type, net.minecraft.world.item.Item item) {
        this(type, new ItemStackTemplate(item));
    }

    @Override
    public ParticleType<ItemParticleOption> getType() {
        return type;
    }

    public ItemStackTemplate getItem() {
        return item;
    }
}
