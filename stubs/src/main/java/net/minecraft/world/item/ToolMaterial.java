// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.Weapon;
import net.minecraft.world.level.block.Block;

/** A tool tier: what it cannot drop, durability, mining speed, damage bonus, enchantability, repair items. */
public record ToolMaterial(TagKey<Block> incorrectBlocksForDrops, int durability, float speed, float attackDamageBonus,
        int enchantmentValue, TagKey<Item> repairItems) {
    public static final ToolMaterial WOOD = new ToolMaterial(blockTag("incorrect_for_wooden_tool"), 59, 2.0F, 0.0F, 15, itemTag("wooden_tool_materials"));
    public static final ToolMaterial STONE = new ToolMaterial(blockTag("incorrect_for_stone_tool"), 131, 4.0F, 1.0F, 5, itemTag("stone_tool_materials"));
    public static final ToolMaterial COPPER = new ToolMaterial(blockTag("incorrect_for_copper_tool"), 190, 5.0F, 1.0F, 13, itemTag("copper_tool_materials"));
    public static final ToolMaterial IRON = new ToolMaterial(blockTag("incorrect_for_iron_tool"), 250, 6.0F, 2.0F, 14, itemTag("iron_tool_materials"));
    public static final ToolMaterial DIAMOND = new ToolMaterial(blockTag("incorrect_for_diamond_tool"), 1561, 8.0F, 3.0F, 10, itemTag("diamond_tool_materials"));
    public static final ToolMaterial GOLD = new ToolMaterial(blockTag("incorrect_for_gold_tool"), 32, 12.0F, 0.0F, 22, itemTag("gold_tool_materials"));
    public static final ToolMaterial NETHERITE = new ToolMaterial(blockTag("incorrect_for_netherite_tool"), 2031, 9.0F, 4.0F, 15, itemTag("netherite_tool_materials"));

    static TagKey<Block> blockTag(String path) {
        return TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(path));
    }

    static TagKey<Item> itemTag(String path) {
        return TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace(path));
    }

    private Item.Properties applyCommonProperties(Item.Properties p) {
        return p.durability(durability).repairable(repairItems).enchantable(enchantmentValue);
    }

    /** Digging tool: mines the given blocks at this tier's speed, never drops what the tier cannot. */
    public Item.Properties applyToolProperties(Item.Properties p, TagKey<Block> mineable, float attackDamage, float attackSpeed,
            float disableBlockingSeconds) {
        return applyCommonProperties(p)
                .component(DataComponents.TOOL, new Tool(List.of(Tool.Rule.deniesDrops(incorrectBlocksForDrops),
                        Tool.Rule.minesAndDrops(mineable, speed)), 1.0F, 1, true))
                .attributes(createToolAttributes(attackDamage, attackSpeed))
                .component(DataComponents.WEAPON, new Weapon(2, disableBlockingSeconds));
    }

    public Item.Properties applySwordProperties(Item.Properties p, float attackDamage, float attackSpeed) {
        return applyCommonProperties(p)
                .component(DataComponents.TOOL, new Tool(List.of(
                        Tool.Rule.minesAndDrops(List.of(Identifier.withDefaultNamespace("cobweb")), 15.0F),
                        Tool.Rule.overrideSpeed(blockTag("sword_instantly_mines"), Float.MAX_VALUE),
                        Tool.Rule.overrideSpeed(blockTag("sword_efficient"), 1.5F)), 1.0F, 2, false))
                .attributes(createToolAttributes(attackDamage, attackSpeed))
                .component(DataComponents.WEAPON, new Weapon(1));
    }

    private ItemAttributeModifiers createToolAttributes(float attackDamage, float attackSpeed) {
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(Item.BASE_ATTACK_DAMAGE_ID,
                        attackDamage + attackDamageBonus, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(Item.BASE_ATTACK_SPEED_ID,
                        attackSpeed, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .build();
    }
}
