// Stand-in for Minecraft's Random.
package net.minecraft;

public interface class_5819 {
    int method_43048(int bound);

    int method_39332(int min, int max);

    boolean method_43056();

    float method_43057();

    double method_43058();

    static class_5819 method_43053() { return method_43049(new java.util.Random().nextLong()); }

    static class_5819 method_43049(long seed) {
        java.util.Random random = new java.util.Random(seed);
        return new class_5819() {
            @Override
            public int method_43048(int bound) { return random.nextInt(bound); }

            @Override
            public int method_39332(int min, int max) { return min + random.nextInt(max - min + 1); }

            @Override
            public boolean method_43056() { return random.nextBoolean(); }

            @Override
            public float method_43057() { return random.nextFloat(); }

            @Override
            public double method_43058() { return random.nextDouble(); }
        };
    }
}
