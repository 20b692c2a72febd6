package com.weltatix.primitivecraft.registry;

import com.weltatix.primitivecraft.entity.AtlatlDart;
import com.weltatix.primitivecraft.entity.Mammoth;
import com.weltatix.primitivecraft.entity.SlingStone;
import com.weltatix.primitivecraft.entity.ThrownBola;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The first entity types: the mammoth and the thrown and slung projectiles of the early arsenal.
 * PrimitiveCraft registers ENTITIES on the mod bus and adds the mammoth's attributes and spawn
 * placement itself.
 */
public final class ModEntities {

    /**
     * Names here share the primitivecraft entity namespace with other entity registers such as
     * ModShells.ENTITIES, so they must not repeat there. The client tracking range counts in
     * chunks: 10 for the mammoth, 4 for each projectile.
     */
    public static final DeferredRegister.Entities ENTITIES = DeferredRegister.createEntities("primitivecraft");

    /** The largest of the ice-age beasts, bigger than the ground sloth. */
    public static final DeferredHolder<EntityType<?>, EntityType<Mammoth>> MAMMOTH =
            ENTITIES.registerEntityType("mammoth", Mammoth::new, MobCategory.CREATURE,
                    b -> b.sized(2.8f, 3.4f).eyeHeight(2.8f).clientTrackingRange(10));

    /** Projectiles are built like the bone harpoon: small, no loot table, tracked close. */
    public static final DeferredHolder<EntityType<?>, EntityType<SlingStone>> SLING_STONE =
            ENTITIES.registerEntityType("sling_stone", SlingStone::new, MobCategory.MISC, b -> b
                    .noLootTable()
                    .sized(0.25F, 0.25F)
                    .clientTrackingRange(4)
                    .updateInterval(20));

    /**
     * The bola sends updates every 10 ticks, twice as often as the stone and the dart at 20. It is
     * also twice the stone's size.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ThrownBola>> BOLA =
            ENTITIES.registerEntityType("bola", ThrownBola::new, MobCategory.MISC, b -> b
                    .noLootTable()
                    .sized(0.5F, 0.5F)
                    .clientTrackingRange(4)
                    .updateInterval(10));

    /**
     * The eye height of 0.13 sits inside the dart's 0.5 box.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AtlatlDart>> ATLATL_DART =
            ENTITIES.registerEntityType("atlatl_dart", AtlatlDart::new, MobCategory.MISC, b -> b
                    .noLootTable()
                    .sized(0.5F, 0.5F)
                    .eyeHeight(0.13F)
                    .clientTrackingRange(4)
                    .updateInterval(20));

    private ModEntities() {
    }
}
