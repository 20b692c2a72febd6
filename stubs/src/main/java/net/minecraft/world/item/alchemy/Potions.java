// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/** The vanilla potions the mod names. */
public final class Potions {
    public static final Holder<Potion> WATER = register(new Potion("water"));
    public static final Holder<Potion> MUNDANE = register(new Potion("mundane"));
    public static final Holder<Potion> THICK = register(new Potion("thick"));
    public static final Holder<Potion> AWKWARD = register(new Potion("awkward"));
    public static final Holder<Potion> NIGHT_VISION = register(new Potion("night_vision", new MobEffectInstance(MobEffects.NIGHT_VISION, 3600)));
    public static final Holder<Potion> LONG_NIGHT_VISION = register(new Potion("night_vision", new MobEffectInstance(MobEffects.NIGHT_VISION, 9600)));
    public static final Holder<Potion> WATER_BREATHING = register(new Potion("water_breathing", new MobEffectInstance(MobEffects.WATER_BREATHING, 3600)));
    public static final Holder<Potion> LONG_WATER_BREATHING = register(new Potion("water_breathing", new MobEffectInstance(MobEffects.WATER_BREATHING, 9600)));
    public static final Holder<Potion> POISON = register(new Potion("poison", new MobEffectInstance(MobEffects.POISON, 900)));
    public static final Holder<Potion> LONG_POISON = register(new Potion("poison", new MobEffectInstance(MobEffects.POISON, 1800)));
    public static final Holder<Potion> WEAKNESS = register(new Potion("weakness", new MobEffectInstance(MobEffects.WEAKNESS, 1800)));
    public static final Holder<Potion> LONG_WEAKNESS = register(new Potion("weakness", new MobEffectInstance(MobEffects.WEAKNESS, 4800)));

    private Potions() {
    }

    // TODO(request): register into BuiltInRegistries.POTION once foundations has it (direct holders compare by value meanwhile)
    private static Holder<Potion> register(Potion potion) {
        return Holder.direct(potion);
    }
}
