// Stand-in for Minecraft's WorldBorder: a square around the origin.
package net.minecraft;

public class class_2784 {
    private double size = 59999968.0;

    public boolean method_11952(class_2338 pos) {
        return Math.abs(pos.method_10263() + 0.5) < size / 2 && Math.abs(pos.method_10260() + 0.5) < size / 2;
    }

    public boolean method_11966(class_238 box) {
        return box.field_1323 > -size / 2 && box.field_1320 < size / 2 && box.field_1321 > -size / 2 && box.field_1324 < size / 2;
    }

}
