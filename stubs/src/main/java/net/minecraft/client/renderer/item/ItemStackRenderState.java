// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** What an item looks like in one hand or slot: here the stack and the display context it is shown in. */
public class ItemStackRenderState {
    private @Nullable ItemStack stack;
    private @Nullable ItemDisplayContext displayContext;

    public boolean isEmpty() {
        return stack == null;
    }

    public void clear() {
        stack = null;
        displayContext = null;
    }

    /** Keeps the stack, or clears the state when the stack is empty. */
    void set(@Nullable ItemStack stack, boolean empty, ItemDisplayContext context) {
        this.stack = empty ? null : stack;
        this.displayContext = empty ? null : context;
    }

    public @Nullable ItemStack stack() {
        return stack;
    }

    public @Nullable ItemDisplayContext displayContext() {
        return displayContext;
    }

    /** Item models are not rebuilt: a held item is handed to the collector, which only counts it. */
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {
        if (!isEmpty()) {
            collector.submitItem(this, poseStack, light, overlay, outlineColor);
        }
    }
}
