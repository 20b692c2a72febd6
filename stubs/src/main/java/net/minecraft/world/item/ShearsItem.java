// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.component.Tool;

/**
 * Unlike vanilla shears, this stub has no useOn, so shearing a growing plant head does not stop
 * its growth.
 */
public class ShearsItem extends Item {
    public ShearsItem(Properties properties) {
        super(properties);
    }

    public static Tool createToolProperties() {
        return new Tool(List.of(
                Tool.Rule.minesAndDrops(List.of(Identifier.withDefaultNamespace("cobweb")), 15.0F),
                Tool.Rule.overrideSpeed(TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("leaves")), 15.0F),
                Tool.Rule.overrideSpeed(TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("wool")), 5.0F),
                Tool.Rule.overrideSpeed(List.of(Identifier.withDefaultNamespace("vine"), Identifier.withDefaultNamespace("glow_lichen")), 2.0F)),
                1.0F, 1, true);
    }

    /** NeoForge: shears used on a shearable entity shear it (one durability). */
    @Override
    public net.minecraft.world.InteractionResult interactLivingEntity(ItemStack stack, net.minecraft.world.entity.player.Player player,
            net.minecraft.world.entity.LivingEntity entity, net.minecraft.world.InteractionHand hand) {
        if (entity instanceof net.minecraft.world.entity.Shearable target && target.readyForShearing()) {
            if (entity.level() instanceof net.minecraft.server.level.ServerLevel level) {
                target.shearWith(level, player, hand, stack);
            }
            return net.minecraft.world.InteractionResult.SUCCESS;
        }
        return net.minecraft.world.InteractionResult.PASS;
    }

    private static final java.util.Set<String> ABILITIES = java.util.Set.of("shears_dig", "shears_harvest", "shears_remove_armor", "shears_carve", "shears_disarm", "shears_trim");

    @Override
    public boolean canPerformAction(ItemStack stack, net.neoforged.neoforge.common.ItemAbility ability) {
        return ABILITIES.contains(ability.name());
    }
}
