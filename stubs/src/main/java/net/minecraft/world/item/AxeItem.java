// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item;

/** An axe: the tier's axe tool settings. */
public class AxeItem extends Item {
    public AxeItem(ToolMaterial material, float attackDamage, float attackSpeed, Properties properties) {
        super(properties.axe(material, attackDamage, attackSpeed));
    }

    @Override
    public net.minecraft.world.InteractionResult useOn(net.minecraft.world.item.context.UseOnContext context) {
        // Only strips; the host's axe also scrapes and unwaxes.
        return ToolActions.use(context, net.neoforged.neoforge.common.ItemAbility.get("axe_strip"), ToolActions.STRIPPABLES, false);
    }

    private static final java.util.Set<String> ABILITIES = java.util.Set.of("axe_dig", "axe_strip", "axe_scrape", "axe_wax_off");

    @Override
    public boolean canPerformAction(ItemStack stack, net.neoforged.neoforge.common.ItemAbility ability) {
        return ABILITIES.contains(ability.name());
    }
}
