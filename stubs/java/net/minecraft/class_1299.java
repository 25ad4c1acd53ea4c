// Stand-in for Minecraft's EntityType: a registered factory with its spawn group and size.
package net.minecraft;

/**
 * Each constant registers itself in class_7923.field_41177 under its id during class
 * initialization, in declaration order; toString looks that id up.
 */
public final class class_1299<T extends class_1297> {
    public interface Factory<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }

    public static final class_1299<class_1642> field_6051 = register("zombie", class_1642::new, class_1311.field_6302, 0.6F, 1.95F);
    public static final class_1299<class_1576> field_6071 = register("husk", class_1576::new, class_1311.field_6302, 0.6F, 1.95F);
    public static final class_1299<class_1551> field_6123 = register("drowned", class_1551::new, class_1311.field_6302, 0.6F, 1.95F);
    public static final class_1299<class_1613> field_6137 = register("skeleton", class_1613::new, class_1311.field_6302, 0.6F, 1.99F);
    /**
     * In this stub, stray reuses the skeleton's class, and evoker, pillager and vindicator share
     * one class, so only method_5864 tells them apart; in Minecraft each has its own class.
     */
    public static final class_1299<class_1613> field_6098 = register("stray", class_1613::new, class_1311.field_6302, 0.6F, 1.99F);
    public static final class_1299<class_1548> field_6046 = register("creeper", class_1548::new, class_1311.field_6302, 0.6F, 1.7F);
    public static final class_1299<class_1628> field_6079 = register("spider", class_1628::new, class_1311.field_6302, 1.4F, 0.9F);
    public static final class_1299<class_1549> field_6084 = register("cave_spider", class_1549::new, class_1311.field_6302, 0.7F, 0.5F);
    public static final class_1299<class_1560> field_6091 = register("enderman", class_1560::new, class_1311.field_6302, 0.6F, 2.9F);
    public static final class_1299<class_1559> field_6128 = register("endermite", class_1559::new, class_1311.field_6302, 0.4F, 0.3F);
    public static final class_1299<class_1614> field_6125 = register("silverfish", class_1614::new, class_1311.field_6302, 0.4F, 0.3F);
    public static final class_1299<class_1640> field_6145 = register("witch", class_1640::new, class_1311.field_6302, 0.6F, 1.95F);
    public static final class_1299<class_1543> field_6090 = register("evoker", class_1543::new, class_1311.field_6302, 0.6F, 1.95F);
    public static final class_1299<class_1543> field_6105 = register("pillager", class_1543::new, class_1311.field_6302, 0.6F, 1.95F);
    public static final class_1299<class_1543> field_6117 = register("vindicator", class_1543::new, class_1311.field_6302, 0.6F, 1.95F);
    public static final class_1299<class_1584> field_6134 = register("ravager", class_1584::new, class_1311.field_6302, 1.95F, 2.2F);
    public static final class_1299<class_1545> field_6099 = register("blaze", class_1545::new, class_1311.field_6302, 0.6F, 1.8F);
    public static final class_1299<class_1577> field_6118 = register("guardian", class_1577::new, class_1311.field_6302, 0.85F, 0.85F);
    public static final class_1299<class_1571> field_6107 = register("ghast", class_1571::new, class_1311.field_6302, 4.0F, 4.0F);
    public static final class_1299<class_1593> field_6078 = register("phantom", class_1593::new, class_1311.field_6302, 0.9F, 0.5F);
    public static final class_1299<class_1621> field_6069 = register("slime", class_1621::new, class_1311.field_6302, 1.04F, 1.04F);
    public static final class_1299<class_1589> field_6102 = register("magma_cube", class_1589::new, class_1311.field_6302, 1.04F, 1.04F);
    public static final class_1299<class_5419> field_25751 = register("piglin_brute", class_5419::new, class_1311.field_6302, 0.6F, 1.95F);
    public static final class_1299<class_1538> field_6112 = register("lightning_bolt", class_1538::new, class_1311.field_17715, 0.0F, 0.0F);
    public static final class_1299<class_1667> field_6122 = register("arrow", class_1667::new, class_1311.field_17715, 0.5F, 0.5F);
    public static final class_1299<class_1685> field_6127 = register("trident", class_1685::new, class_1311.field_17715, 0.5F, 0.5F);
    public static final class_1299<class_1690> field_6121 = register("boat", class_1690::new, class_1311.field_17715, 1.375F, 0.5625F);
    /**
     * With no factory, method_5883 gives null for this type.
     */
    public static final class_1299<class_3222> field_6097 = register("player", null, class_1311.field_17715, 0.6F, 1.8F);

    private final Factory<T> factory;
    private final class_1311 spawnGroup;
    private final class_4048 dimensions;

    private class_1299(Factory<T> factory, class_1311 spawnGroup, class_4048 dimensions) {
        this.factory = factory;
        this.spawnGroup = spawnGroup;
        this.dimensions = dimensions;
    }

    private static <T extends class_1297> class_1299<T> register(String id, Factory<T> factory, class_1311 group, float width, float height) {
        class_1299<T> type = new class_1299<>(factory, group, class_4048.method_18384(width, height));
        class_7923.field_41177.register(id, type);
        return type;
    }

    public T method_5883(class_1937 world) { return factory == null ? null : factory.create(this, world); }

    public class_1311 method_5891() { return spawnGroup; }

    public class_4048 method_18386() { return dimensions; }

    @Override
    public String toString() { return String.valueOf(class_7923.field_41177.method_10221(this)); }
}
