// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item;

/** A hoe: the tier's hoe tool settings. */
public class HoeItem extends Item {
    public HoeItem(ToolMaterial material, float attackDamage, float attackSpeed, Properties properties) {
        super(properties.hoe(material, attackDamage, attackSpeed));
    }

    @Override
    public net.minecraft.world.InteractionResult useOn(net.minecraft.world.item.context.UseOnContext context) {
        return ToolActions.use(context, net.neoforged.neoforge.common.ItemAbility.get("hoe_till"), ToolActions.TILLABLES, true);
    }

    private static final java.util.Set<String> ABILITIES = java.util.Set.of("hoe_dig", "hoe_till");

    @Override
    public boolean canPerformAction(ItemStack stack, net.neoforged.neoforge.common.ItemAbility ability) {
        return ABILITIES.contains(ability.name());
    }
}
