// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item;

/** A shovel: the tier's shovel tool settings. */
public class ShovelItem extends Item {
    public ShovelItem(ToolMaterial material, float attackDamage, float attackSpeed, Properties properties) {
        super(properties.shovel(material, attackDamage, attackSpeed));
    }

    @Override
    public net.minecraft.world.InteractionResult useOn(net.minecraft.world.item.context.UseOnContext context) {
        // Unlike vanilla, a lit campfire is not doused here.
        return ToolActions.use(context, net.neoforged.neoforge.common.ItemAbility.get("shovel_flatten"), ToolActions.FLATTENABLES, true);
    }

    private static final java.util.Set<String> ABILITIES = java.util.Set.of("shovel_dig", "shovel_flatten", "shovel_douse");

    @Override
    public boolean canPerformAction(ItemStack stack, net.neoforged.neoforge.common.ItemAbility ability) {
        return ABILITIES.contains(ability.name());
    }
}
