// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client;

/** One game option's value. */
public class OptionInstance<T> {
    private T value;

    public OptionInstance(T initial) {
        this.value = initial;
    }

    public T get() {
        return value;
    }

    /**
     * Stores any value; the game's option validates it first.
     */
    public void set(T value) {
        this.value = value;
    }
}
