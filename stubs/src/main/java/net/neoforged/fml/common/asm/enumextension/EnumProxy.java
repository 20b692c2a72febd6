// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.fml.common.asm.enumextension;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An extra constant of an enum, made on first use with the enum's constructor that takes these
 * arguments (the host adds it at class load; its ordinal follows the declared constants).
 */
public class EnumProxy<E extends Enum<E>> {
    private static final Map<Class<?>, Integer> EXTENDED = new HashMap<>();
    private final Class<E> enumClass;
    private final List<Object> parameters;
    private E value;

    public EnumProxy(Class<E> enumClass, Object... parameters) {
        this.enumClass = enumClass;
        this.parameters = List.of(parameters);
    }

    public E getValue() {
        if (value == null) {
            value = create();
        }
        return value;
    }

    /**
     * The constant made here is not added to values(), unlike NeoForge, where extended constants
     * appear in values().
     */
    private synchronized E create() {
        int ordinal = enumClass.getEnumConstants().length + EXTENDED.getOrDefault(enumClass, 0);
        for (Constructor<?> ctor : enumClass.getDeclaredConstructors()) {
            if (ctor.getParameterCount() != parameters.size() + 2) {
                continue;
            }
            List<Object> args = new ArrayList<>();
            args.add("EXTENDED_" + ordinal);
            args.add(ordinal);
            args.addAll(parameters);
            try {
                Object made = MethodHandles.privateLookupIn(enumClass, MethodHandles.lookup())
                        .unreflectConstructor(ctor).invokeWithArguments(args);
                EXTENDED.merge(enumClass, 1, Integer::sum);
                return enumClass.cast(made);
            } catch (Throwable e) {
                throw new IllegalStateException("Cannot extend " + enumClass.getName() + " with " + parameters, e);
            }
        }
        throw new IllegalStateException(enumClass.getName() + " has no constructor taking " + parameters);
    }
}
