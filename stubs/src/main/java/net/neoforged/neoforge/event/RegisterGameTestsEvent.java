// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.neoforge.event;

import java.util.Arrays;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Collects the game test environments and instances; they land in the test registries the start runs from. */
public class RegisterGameTestsEvent extends Event implements IModBusEvent {
    /** Registry of the test environments (data-driven on the host, filled here). */
    public static final ResourceKey<Registry<TestEnvironmentDefinition<?>>> TEST_ENVIRONMENT =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("test_environment"));
    /** Registry of the test instances the start's {@code test} verb runs. */
    public static final ResourceKey<Registry<GameTestInstance>> TEST_INSTANCE =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("test_instance"));

    public Holder<TestEnvironmentDefinition<?>> registerEnvironment(Identifier name, TestEnvironmentDefinition<?>... definitions) {
        TestEnvironmentDefinition<?> definition = definitions.length == 1 ? definitions[0]
                : new TestEnvironmentDefinition.AllOf(Arrays.stream(definitions).<Holder<TestEnvironmentDefinition<?>>>map(Holder::direct).toList());
        return Registry.registerForHolder(MappedRegistry.forKey(TEST_ENVIRONMENT), ResourceKey.create(TEST_ENVIRONMENT, name), definition);
    }

    public Holder<GameTestInstance> registerTest(Identifier name, GameTestInstance test) {
        return Registry.registerForHolder(MappedRegistry.forKey(TEST_INSTANCE), ResourceKey.create(TEST_INSTANCE, name), test);
    }
}
