// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item;

/** A shield: blocking comes from its BLOCKS_ATTACKS component. */
public class ShieldItem extends Item {
    public ShieldItem(Properties properties) {
        super(properties);
    }

    private static final java.util.Set<String> ABILITIES = java.util.Set.of("shield_block");

    @Override
    public boolean canPerformAction(ItemStack stack, net.neoforged.neoforge.common.ItemAbility ability) {
        return ABILITIES.contains(ability.name());
    }
}
