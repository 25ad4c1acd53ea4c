// Stand-in for Minecraft's Difficulty.
package net.minecraft;

/**
 * method_16691 gives null for a name that matches no lower-case name exactly.
 */
public enum class_1267 {
    field_5801(0, "peaceful"),
    field_5805(1, "easy"),
    field_5802(2, "normal"),
    field_5807(3, "hard");

    private final int id;
    private final String name;

    class_1267(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int method_5461() { return id; }

    public String method_5460() { return name; }

    public static class_1267 method_16691(String name) {
        for (class_1267 d : values()) if (d.name.equals(name)) return d;
        return null;
    }
}
