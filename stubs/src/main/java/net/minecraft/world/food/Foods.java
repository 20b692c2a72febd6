// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.food;

/** The vanilla foods the stand-in needs (nutrition, saturation modifier). */
public final class Foods {
    public static final FoodProperties APPLE = food(4, 0.3F);
    public static final FoodProperties BAKED_POTATO = food(5, 0.6F);
    public static final FoodProperties BEEF = food(3, 0.3F);
    public static final FoodProperties BEETROOT = food(1, 0.6F);
    public static final FoodProperties BREAD = food(5, 0.6F);
    public static final FoodProperties CARROT = food(3, 0.6F);
    public static final FoodProperties CHICKEN = food(2, 0.3F);
    public static final FoodProperties COD = food(2, 0.1F);
    public static final FoodProperties COOKED_BEEF = food(8, 0.8F);
    public static final FoodProperties COOKED_CHICKEN = food(6, 0.6F);
    public static final FoodProperties COOKED_COD = food(5, 0.6F);
    public static final FoodProperties COOKED_MUTTON = food(6, 0.8F);
    public static final FoodProperties COOKED_PORKCHOP = food(8, 0.8F);
    public static final FoodProperties COOKED_RABBIT = food(5, 0.6F);
    public static final FoodProperties COOKED_SALMON = food(6, 0.8F);
    public static final FoodProperties GLOW_BERRIES = food(2, 0.1F);
    public static final FoodProperties GOLDEN_APPLE = new FoodProperties.Builder().nutrition(4).saturationModifier(1.2F).alwaysEdible().build();
    public static final FoodProperties GOLDEN_CARROT = food(6, 1.2F);
    public static final FoodProperties HONEY_BOTTLE = food(6, 0.1F);
    public static final FoodProperties MUTTON = food(2, 0.3F);
    public static final FoodProperties POISONOUS_POTATO = food(2, 0.3F);
    public static final FoodProperties PORKCHOP = food(3, 0.3F);
    public static final FoodProperties RABBIT = food(3, 0.3F);
    public static final FoodProperties ROTTEN_FLESH = food(4, 0.1F);
    public static final FoodProperties SALMON = food(2, 0.1F);
    public static final FoodProperties SPIDER_EYE = food(2, 0.8F);
    public static final FoodProperties SWEET_BERRIES = food(2, 0.1F);

    private Foods() {
    }

    private static FoodProperties food(int nutrition, float saturationModifier) {
        return new FoodProperties.Builder().nutrition(nutrition).saturationModifier(saturationModifier).build();
    }
}
