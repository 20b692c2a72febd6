// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item;

/** An immutable description of a stack (item and count) that makes fresh stacks. */
public record ItemStackTemplate(Item item, int count) implements ItemInstance {
    public ItemStackTemplate(Item item) {
        this(item, 1);
    }

    public static ItemStackTemplate fromNonEmptyStack(ItemStack stack) {
        if (stack.isEmpty()) {
            throw new IllegalArgumentException("Stack must not be empty");
        }
        return new ItemStackTemplate(stack.getItem(), stack.getCount());
    }

    @Override
    public net.minecraft.core.Holder<Item> typeHolder() {
        return item.builtInRegistryHolder();
    }

    public ItemStack create() {
        return new ItemStack(item, count);
    }
}
