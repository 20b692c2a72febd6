// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.PlayerSkinRenderCache;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.entity.Entity;

/** Builds the renderer of one entity type. */
@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    /** What renderer constructors get: the baked layers and the shared resolvers. */
    class Context {
        private final EntityModelSet modelSet;
        /**
         * Each context makes its own resolver here. In the game every context shares the client's
         * one.
         */
        private final ItemModelResolver itemModelResolver = new ItemModelResolver();
        private final PlayerSkinRenderCache playerSkinRenderCache = new PlayerSkinRenderCache();

        public Context(EntityModelSet modelSet) {
            this.modelSet = modelSet;
        }

        public ModelPart bakeLayer(ModelLayerLocation location) {
            return modelSet.bakeLayer(location);
        }

        public EntityModelSet getModelSet() {
            return modelSet;
        }

        public ItemModelResolver getItemModelResolver() {
            return itemModelResolver;
        }

        public PlayerSkinRenderCache getPlayerSkinRenderCache() {
            return playerSkinRenderCache;
        }
    }
}
