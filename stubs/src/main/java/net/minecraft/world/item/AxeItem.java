// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item;

/** A axe: the tier's axe tool settings (the host's block-converting use is not rebuilt). */
public class AxeItem extends Item {
    public AxeItem(ToolMaterial material, float attackDamage, float attackSpeed, Properties properties) {
        super(properties.axe(material, attackDamage, attackSpeed));
    }

    private static final java.util.Set<String> ABILITIES = java.util.Set.of("axe_dig", "axe_strip", "axe_scrape", "axe_wax_off");

    @Override
    public boolean canPerformAction(ItemStack stack, net.neoforged.neoforge.common.ItemAbility ability) {
        return ABILITIES.contains(ability.name());
    }
}
