// Stand-in for Minecraft's CreeperEntity: approaches its target, lights its fuse when close to it in sight and explodes.
package net.minecraft;

public class class_1548 extends class_1588 {
    private int field_7227;
    private int field_7228 = 30;
    private int fuseSpeed = -1;
    private boolean ignited;
    private final int explosionRadius = 3;

    public class_1548(class_1299<? extends class_1548> type, class_1937 world) { super(type, world); }

    @Override
    protected void method_5959() {
        field_6201.method_6277(4, new class_1366(this, 1.0, false));
        field_6185.method_6277(1, new class_1400<>(this, class_1657.class, true));
    }

    @Override
    public boolean method_6121(class_1297 target) { return true; }

    public boolean method_7000() { return ignited; }

    public void method_7004() { ignited = true; }

    public int method_7007() { return fuseSpeed; }

    public void method_7005(int fuseSpeed) { this.fuseSpeed = fuseSpeed; }

    @Override
    public void method_5773() {
        if (method_5805()) {
            class_1309 target = method_5968();
            // Cools once the target is 3 blocks off, where Minecraft's ignite goal, once begun,
            // keeps the fuse rising out to 7 blocks.
            if (!ignited) fuseSpeed = target != null && method_5858(target) < 9.0 && method_5985().method_6369(target) ? 1 : -1;
            else fuseSpeed = 1;
            field_7227 = Math.max(0, field_7227 + fuseSpeed);
            if (field_7227 >= field_7228) {
                field_7227 = field_7228;
                explode();
                return;
            }
        }
        super.method_5773();
    }

    private void explode() {
        method_37908().explode(this, method_23317(), method_23318(), method_23321(), explosionRadius);
        method_31472();
    }
}
