// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity;

/** How a mob converts into another kind (keeping equipment, preserving the can-pick-up-loot flag). */
public record ConversionParams(boolean keepEquipment, boolean preserveCanPickUpLoot) {
    /**
     * The mob is ignored here; Minecraft takes the mob's team from it.
     */
    public static ConversionParams single(Mob mob, boolean keepEquipment, boolean preserveCanPickUpLoot) {
        return new ConversionParams(keepEquipment, preserveCanPickUpLoot);
    }

    @FunctionalInterface
    public interface AfterConversion<T extends Mob> {
        void finalizeConversion(T mob);
    }
}
