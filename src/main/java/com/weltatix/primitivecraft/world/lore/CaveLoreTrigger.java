/*
 * Defines an advancement criterion that fires when code calls trigger with an event id and a verse
 * count. Each listening instance matches when its event string equals that id and the count lies
 * within its verse bounds. Instances are read through CODEC, where "player" and "verses" are
 * optional and a missing "verses" accepts any count.
 */
package com.weltatix.primitivecraft.world.lore;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.advancements.criterion.ContextAwarePredicate;
import net.minecraft.advancements.criterion.EntityPredicate;
import net.minecraft.advancements.criterion.MinMaxBounds;
import net.minecraft.advancements.criterion.SimpleCriterionTrigger;
import net.minecraft.server.level.ServerPlayer;

/**
 * Advancement trigger for cave-lore events, matched by event name and an
 * optional range on the number of verses.
 */
public class CaveLoreTrigger extends SimpleCriterionTrigger<CaveLoreTrigger.Instance> {

    @Override
    public Codec<Instance> codec() {
        return Instance.CODEC;
    }

    public void trigger(ServerPlayer player, String mysteryId, int versesRead) {
        // The superclass also checks each instance's player predicate. For example, an instance
        // with event "x" and verses of at least 3 matches trigger(p, "x", 5) but not trigger(p,
        // "x", 2).
        this.trigger(player, instance -> instance.matches(mysteryId, versesRead));
    }

    public record Instance(
            Optional<ContextAwarePredicate> player,
            String event,
            MinMaxBounds.Ints verses
    ) implements SimpleCriterionTrigger.SimpleInstance {

        public static final Codec<Instance> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                EntityPredicate.ADVANCEMENT_CODEC.optionalFieldOf("player").forGetter(Instance::player),
                Codec.STRING.fieldOf("event").forGetter(Instance::event),
                MinMaxBounds.Ints.CODEC.optionalFieldOf("verses", MinMaxBounds.Ints.ANY).forGetter(Instance::verses)
        ).apply(instance, Instance::new));

        public boolean matches(String mysteryId, int versesRead) {
            // The id comparison is exact and case-sensitive, and when the ids differ the bounds
            // are never checked.
            return this.event.equals(mysteryId) && this.verses.matches(versesRead);
        }
    }
}
