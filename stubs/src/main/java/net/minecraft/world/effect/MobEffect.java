// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/** A status effect: category, colour, attribute modifiers scaled by amplifier, and a per-tick hook. */
public class MobEffect {
    /** A registered effect, saved by its id. */
    public static final Codec<Holder<MobEffect>> CODEC = BuiltInRegistries.MOB_EFFECT.holderByNameCodec();

    private final MobEffectCategory category;
    private final int color;
    private final Map<Holder<Attribute>, Template> attributeModifiers = new LinkedHashMap<>();
    private String descriptionId;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    /** Runs on the ticks chosen by shouldApplyEffectTickThisTick; false removes the effect. */
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        return true;
    }

    /** Whether applyEffectTick runs this tick (the argument is the remaining duration). */
    public boolean shouldApplyEffectTickThisTick(int tickCount, int amplifier) {
        return false;
    }

    public void onEffectStarted(LivingEntity entity, int amplifier) {
    }

    public MobEffect addAttributeModifier(Holder<Attribute> attribute, Identifier id, double amount, AttributeModifier.Operation operation) {
        attributeModifiers.put(attribute, new Template(id, amount, operation));
        return this;
    }

    /** The modifiers at this amplifier: each amount times (amplifier + 1). */
    public void createModifiers(int amplifier, BiConsumer<Holder<Attribute>, AttributeModifier> output) {
        attributeModifiers.forEach((attribute, t) -> output.accept(attribute,
                new AttributeModifier(t.id, t.amount * (amplifier + 1), t.operation)));
    }

    /** Puts this effect's modifiers on the entity's attributes (replacing older ones with the same id). */
    public void addAttributeModifiers(LivingEntity entity, int amplifier) {
        createModifiers(amplifier, (attribute, modifier) -> {
            AttributeInstance instance = entity.getAttribute(attribute);
            if (instance != null) {
                instance.addOrUpdateTransientModifier(modifier);
            }
        });
    }

    public void removeAttributeModifiers(LivingEntity entity) {
        attributeModifiers.forEach((attribute, t) -> {
            AttributeInstance instance = entity.getAttribute(attribute);
            if (instance != null) {
                instance.removeModifier(t.id);
            }
        });
    }

    public MobEffectCategory getCategory() {
        return category;
    }

    public int getColor() {
        return color;
    }

    public String getDescriptionId() {
        if (descriptionId == null) {
            Identifier id = BuiltInRegistries.MOB_EFFECT.getKey(this);
            // An unregistered effect gets effect.unregistered here; the host gives
            // effect.unregistered_sadface.
            descriptionId = id == null ? "effect.unregistered" : id.toLanguageKey("effect");
        }
        return descriptionId;
    }

    private record Template(Identifier id, double amount, AttributeModifier.Operation operation) {
    }
}
