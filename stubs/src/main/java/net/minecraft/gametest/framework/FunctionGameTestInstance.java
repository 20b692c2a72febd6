// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.gametest.framework;

import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/** A test that runs a function registered in the TEST_FUNCTION registry. */
public class FunctionGameTestInstance extends GameTestInstance {
    private final ResourceKey<Consumer<GameTestHelper>> function;

    public FunctionGameTestInstance(ResourceKey<Consumer<GameTestHelper>> function, TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        super(info);
        this.function = function;
    }

    public ResourceKey<Consumer<GameTestHelper>> function() {
        return function;
    }

    @Override
    public void run(GameTestHelper helper) {
        Consumer<GameTestHelper> f = BuiltInRegistries.TEST_FUNCTION.getValue(function);
        if (f == null) throw helper.assertionException("Unknown test function " + function.identifier());
        f.accept(helper);
    }
}
