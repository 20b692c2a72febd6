// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client.renderer.special;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;
import java.util.function.Consumer;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import org.jspecify.annotations.Nullable;
import org.joml.Vector3fc;

/** Draws an item by code instead of a baked block model; T is what it reads from the stack. */
public interface SpecialModelRenderer<T> {
    void submit(@Nullable T argument, ItemDisplayContext displayContext, PoseStack poseStack, SubmitNodeCollector collector,
            int light, int overlay, boolean hasFoil, int outlineColor);

    void getExtents(Consumer<Vector3fc> output);

    @Nullable T extractArgument(ItemStack stack);

    /** The form named by an item model; baked once the entity models are. */
    interface Unbaked {
        @Nullable SpecialModelRenderer<?> bake(BakingContext context);

        MapCodec<? extends Unbaked> type();
    }

    interface BakingContext {
        EntityModelSet entityModelSet();

        /** The stand-in's context: just the baked entity models. */
        record Simple(EntityModelSet entityModelSet) implements BakingContext {
        }
    }
}
