// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/** The vanilla effects the mod names, registered into BuiltInRegistries.MOB_EFFECT with their ids. */
public final class MobEffects {
    public static final Holder<MobEffect> SPEED = register("speed",
            new MobEffect(MobEffectCategory.BENEFICIAL, 0x33EBFF).addAttributeModifier(Attributes.MOVEMENT_SPEED,
                    Identifier.withDefaultNamespace("effect.speed"), 0.2, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> SLOWNESS = register("slowness",
            new MobEffect(MobEffectCategory.HARMFUL, 0x8BAFE0).addAttributeModifier(Attributes.MOVEMENT_SPEED,
                    Identifier.withDefaultNamespace("effect.slowness"), -0.15, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> MINING_FATIGUE = register("mining_fatigue",
            new MobEffect(MobEffectCategory.HARMFUL, 0x4A4217).addAttributeModifier(Attributes.ATTACK_SPEED,
                    Identifier.withDefaultNamespace("effect.mining_fatigue"), -0.1, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> JUMP_BOOST = register("jump_boost",
            new MobEffect(MobEffectCategory.BENEFICIAL, 0xFDFF84)
                    .addAttributeModifier(Attributes.SAFE_FALL_DISTANCE,
                            Identifier.withDefaultNamespace("effect.jump_boost"), 1.0, AttributeModifier.Operation.ADD_VALUE)
                    .addAttributeModifier(Attributes.JUMP_STRENGTH,
                            Identifier.withDefaultNamespace("effect.jump_boost_strength"), 0.1, AttributeModifier.Operation.ADD_VALUE));
    public static final Holder<MobEffect> NAUSEA = register("nausea", new MobEffect(MobEffectCategory.HARMFUL, 0x551D4A));
    public static final Holder<MobEffect> REGENERATION = register("regeneration",
            new Ticking(MobEffectCategory.BENEFICIAL, 0xCD5CAB, 50, (level, entity, amplifier) -> {
                if (entity.getHealth() < entity.getMaxHealth()) {
                    entity.heal(1.0F);
                }
                return true;
            }));
    public static final Holder<MobEffect> FIRE_RESISTANCE = register("fire_resistance", new MobEffect(MobEffectCategory.BENEFICIAL, 0xFF9900));
    public static final Holder<MobEffect> WATER_BREATHING = register("water_breathing", new MobEffect(MobEffectCategory.BENEFICIAL, 0x98DAC0));
    public static final Holder<MobEffect> BLINDNESS = register("blindness", new MobEffect(MobEffectCategory.HARMFUL, 0x1F1F23));
    public static final Holder<MobEffect> NIGHT_VISION = register("night_vision", new MobEffect(MobEffectCategory.BENEFICIAL, 0xC2FF66));
    public static final Holder<MobEffect> HUNGER = register("hunger",
            new Ticking(MobEffectCategory.HARMFUL, 0x587653, 1, (level, entity, amplifier) -> {
                if (entity instanceof Player player) {
                    player.getFoodData().addExhaustion(0.005F * (amplifier + 1));
                }
                return true;
            }));
    public static final Holder<MobEffect> WEAKNESS = register("weakness",
            new MobEffect(MobEffectCategory.HARMFUL, 0x484D48).addAttributeModifier(Attributes.ATTACK_DAMAGE,
                    Identifier.withDefaultNamespace("effect.weakness"), -4.0, AttributeModifier.Operation.ADD_VALUE));
    public static final Holder<MobEffect> POISON = register("poison",
            new Ticking(MobEffectCategory.HARMFUL, 0x87A363, 25, (level, entity, amplifier) -> {
                if (entity.getHealth() > 1.0F) {
                    entity.hurtServer(level, entity.damageSources().magic(), 1.0F);
                }
                return true;
            }));
    public static final Holder<MobEffect> WITHER = register("wither",
            new Ticking(MobEffectCategory.HARMFUL, 0x736156, 40, (level, entity, amplifier) -> {
                entity.hurtServer(level, entity.damageSources().wither(), 1.0F);
                return true;
            }));
    public static final Holder<MobEffect> SATURATION = register("saturation",
            new Ticking(MobEffectCategory.BENEFICIAL, 0xF82423, 1, (level, entity, amplifier) -> {
                if (entity instanceof Player player) {
                    player.getFoodData().eat(amplifier + 1, 1.0F);
                }
                return true;
            }));
    public static final Holder<MobEffect> GLOWING = register("glowing", new MobEffect(MobEffectCategory.NEUTRAL, 0x94A061));
    /**
     * Luck here has no attribute modifier. In Minecraft it adds 1.0 to the luck attribute for each
     * level.
     */
    public static final Holder<MobEffect> LUCK = register("luck", new MobEffect(MobEffectCategory.BENEFICIAL, 0x59C106));
    public static final Holder<MobEffect> DOLPHINS_GRACE = register("dolphins_grace", new MobEffect(MobEffectCategory.BENEFICIAL, 0x88A3BE));
    /**
     * In Minecraft, weaving places cobwebs around an entity that dies with it. This plain stub
     * effect has no such hook.
     */
    public static final Holder<MobEffect> WEAVING = register("weaving", new MobEffect(MobEffectCategory.HARMFUL, 0x78695A));

    private MobEffects() {
    }

    private static Holder<MobEffect> register(String id, MobEffect effect) {
        return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, Identifier.withDefaultNamespace(id), effect);
    }

    @FunctionalInterface
    private interface Hook {
        boolean apply(ServerLevel level, LivingEntity entity, int amplifier);
    }

    /** An effect whose hook runs every (interval >> amplifier) ticks (at least every tick). */
    private static final class Ticking extends MobEffect {
        private final int interval;
        private final Hook hook;

        Ticking(MobEffectCategory category, int color, int interval, Hook hook) {
            super(category, color);
            this.interval = interval;
            this.hook = hook;
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int tickCount, int amplifier) {
            int every = interval >> amplifier;
            return every <= 0 || tickCount % every == 0;
        }

        @Override
        public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
            return hook.apply(level, entity, amplifier);
        }
    }
}
