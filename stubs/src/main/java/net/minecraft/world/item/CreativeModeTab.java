// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ItemLike;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

/** A creative inventory tab: title, icon, position and the items its generator lists. */
public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private final List<ResourceKey<CreativeModeTab>> tabsBefore;
    private List<ItemStack> displayItems = List.of();
    private List<ItemStack> displayItemsSearchTab = List.of();
    private ItemStack icon;

    CreativeModeTab(Builder b) {
        this.displayName = b.displayName;
        this.iconGenerator = b.iconGenerator;
        this.displayItemsGenerator = b.displayItemsGenerator;
        this.tabsBefore = List.copyOf(b.tabsBefore);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Component getDisplayName() {
        return displayName;
    }

    public ItemStack getIconItem() {
        if (icon == null) {
            icon = iconGenerator.get();
        }
        return icon;
    }

    public List<ResourceKey<CreativeModeTab>> tabsBefore() {
        return tabsBefore;
    }

    /**
     * Runs the generator, then posts BuildCreativeModeTabContentsEvent for the listeners to add
     * theirs, and keeps what they list (in order, empty stacks left out): the tab's own items and
     * those the search tab shows.
     */
    public void buildContents(ItemDisplayParameters parameters) {
        BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(this,
                BuiltInRegistries.CREATIVE_MODE_TAB.getResourceKey(this).orElseThrow());
        displayItemsGenerator.accept(parameters, event);
        ModLoader.postModBus(event);
        displayItems = Collections.unmodifiableList(event.getParentEntries());
        displayItemsSearchTab = Collections.unmodifiableList(event.getSearchEntries());
    }

    public List<ItemStack> getDisplayItems() {
        return displayItems;
    }

    public List<ItemStack> getSearchTabDisplayItems() {
        return displayItemsSearchTab;
    }

    /**
     * The public class looks the stack up in the search-tab set, but this scans the parent-tab
     * list, so a stack added with SEARCH_TAB_ONLY is not found.
     */
    public boolean contains(ItemStack stack) {
        for (ItemStack s : displayItems) {
            if (ItemStack.isSameItemSameComponents(s, stack)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The public record also carries the enabled feature flags and a registry lookup. Only the
     * permission flag exists here.
     */
    public record ItemDisplayParameters(boolean hasPermissions) {
    }

    public enum TabVisibility {
        PARENT_AND_SEARCH_TABS,
        PARENT_TAB_ONLY,
        SEARCH_TAB_ONLY
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public interface Output {
        void accept(ItemStack stack, TabVisibility visibility);

        default void accept(ItemStack stack) {
            accept(stack, TabVisibility.PARENT_AND_SEARCH_TABS);
        }

        default void accept(ItemLike item, TabVisibility visibility) {
            accept(new ItemStack(item), visibility);
        }

        default void accept(ItemLike item) {
            accept(new ItemStack(item), TabVisibility.PARENT_AND_SEARCH_TABS);
        }

        default void acceptAll(java.util.Collection<ItemStack> stacks) {
            stacks.forEach(this::accept);
        }
    }

    public static class Builder {
        private Component displayName = Component.empty();
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator displayItemsGenerator = (parameters, output) -> {
        };
        private final List<ResourceKey<CreativeModeTab>> tabsBefore = new ArrayList<>();

        public Builder title(Component title) {
            this.displayName = title;
            return this;
        }

        public Builder icon(Supplier<ItemStack> icon) {
            this.iconGenerator = icon;
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator generator) {
            this.displayItemsGenerator = generator;
            return this;
        }

        @SafeVarargs
        public final Builder withTabsBefore(ResourceKey<CreativeModeTab>... tabs) {
            this.tabsBefore.addAll(List.of(tabs));
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(this);
        }
    }
}
