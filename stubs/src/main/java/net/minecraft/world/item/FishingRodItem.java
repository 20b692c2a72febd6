// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item;

/** A fishing rod (casting a hook is not rebuilt). */
public class FishingRodItem extends Item {
    public FishingRodItem(Properties properties) {
        super(properties);
    }

    private static final java.util.Set<String> ABILITIES = java.util.Set.of("fishing_rod_cast");

    @Override
    public boolean canPerformAction(ItemStack stack, net.neoforged.neoforge.common.ItemAbility ability) {
        return ABILITIES.contains(ability.name());
    }
}
