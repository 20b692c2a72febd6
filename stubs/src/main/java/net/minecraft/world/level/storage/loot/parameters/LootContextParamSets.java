// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.storage.loot.parameters;


/** Which values each kind of loot roll requires and allows. */
public final class LootContextParamSets {
    public static final LootContextParamSet CHEST = new LootContextParamSet.Builder().required(LootContextParams.ORIGIN)
            .optional(LootContextParams.THIS_ENTITY).build();
    public static final LootContextParamSet GIFT = new LootContextParamSet.Builder().required(LootContextParams.ORIGIN)
            .required(LootContextParams.THIS_ENTITY).build();
    /**
     * The host's ENTITY and BLOCK sets allow more optional keys.
     */
    public static final LootContextParamSet ENTITY = new LootContextParamSet.Builder().required(LootContextParams.THIS_ENTITY)
            .required(LootContextParams.ORIGIN).required(LootContextParams.DAMAGE_SOURCE).build();
    public static final LootContextParamSet BLOCK = new LootContextParamSet.Builder().required(LootContextParams.BLOCK_STATE)
            .required(LootContextParams.ORIGIN).required(LootContextParams.TOOL).optional(LootContextParams.THIS_ENTITY).build();

    private LootContextParamSets() {
    }
}
