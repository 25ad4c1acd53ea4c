// Stand-in for Minecraft's Entity: position, velocity, tags, riding and a plain movement step.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps position, velocity and riding in plain fields; method_5773 either follows the vehicle or
 * runs the simplified move step.
 */
public abstract class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    public int field_6012;
    public boolean field_6037;
    public boolean field_5976;
    private final class_1299<?> type;
    private class_1937 world;
    private final int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private class_243 velocity = class_243.field_1353;
    private final Set<String> commandTags = new LinkedHashSet<>();
    private boolean removed;
    private boolean onGround;
    private boolean sneaking;
    private boolean sprinting;
    private class_1297 vehicle;
    private final List<class_1297> passengers = new ArrayList<>();
    private class_4050 pose = class_4050.field_18076;
    private String customName;
    private double stepDistance;

    protected class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    public class_1299<?> method_5864() { return type; }

    public class_1937 method_37908() { return world; }

    public void setWorld(class_1937 world) { this.world = world; }

    public int method_5628() { return id; }

    public UUID method_5667() { return uuid; }

    public void method_5826(UUID uuid) { this.uuid = uuid; }

    public String method_5845() { return uuid.toString(); }

    public double method_23317() { return x; }

    public double method_23318() { return y; }

    public double method_23321() { return z; }

    public int method_31477() { return (int) Math.floor(x); }

    public int method_31478() { return (int) Math.floor(y); }

    public int method_31479() { return (int) Math.floor(z); }

    public class_243 method_19538() { return new class_243(x, y, z); }

    public class_2338 method_24515() { return class_2338.method_49637(x, y, z); }

    public double method_23323(double heightScale) { return y + method_17682() * heightScale; }

    public double method_23320() { return y + method_5751(); }

    public class_243 method_33571() { return new class_243(x, y + method_5751(), z); }

    public float method_36454() { return yaw; }

    public float method_36455() { return pitch; }

    public void method_36456(float yaw) { this.yaw = yaw; }

    public void method_36457(float pitch) { this.pitch = pitch; }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_5814(x, y, z);
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public void method_24203(double x, double y, double z) { method_5814(x, y, z); }

    public class_243 method_5720() { return method_5828(1.0F); }

    /**
     * tickDelta is ignored here, unlike Minecraft, which blends toward the previous tick's angles;
     * yaw 90 and pitch 0 give (-1, 0, 0).
     */
    public class_243 method_5828(float tickDelta) {
        double yawRad = Math.toRadians(yaw);
        double pitchRad = Math.toRadians(pitch);
        double horizontal = Math.cos(pitchRad);
        return new class_243(-Math.sin(yawRad) * horizontal, -Math.sin(pitchRad), Math.cos(yawRad) * horizontal);
    }

    public class_243 method_18798() { return velocity; }

    public void method_18799(class_243 velocity) { this.velocity = velocity; }

    public void method_18800(double x, double y, double z) { this.velocity = new class_243(x, y, z); }

    public class_4048 method_18377(class_4050 pose) { return type.method_18386(); }

    public float method_17681() { return method_18377(pose).field_18067; }

    public float method_17682() { return method_18377(pose).field_18068; }

    protected float method_18394(class_4050 pose, class_4048 dimensions) { return dimensions.field_18068 * 0.85F; }

    public float method_5751() { return method_18394(pose, method_18377(pose)); }

    public class_238 method_5829() {
        double half = method_17681() / 2.0;
        return new class_238(x - half, y, z - half, x + half, y + method_17682(), z + half);
    }

    public class_4050 method_18376() { return pose; }

    public void method_18380(class_4050 pose) { this.pose = pose; }

    public double method_5649(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double method_5707(class_243 pos) { return method_5649(pos.field_1352, pos.field_1351, pos.field_1350); }

    public double method_5858(class_1297 other) { return method_5649(other.x, other.y, other.z); }

    public float method_5739(class_1297 other) { return (float) Math.sqrt(method_5858(other)); }

    public Set<String> method_5752() { return commandTags; }

    public boolean method_5780(String tag) { return commandTags.size() < 1024 && commandTags.add(tag); }

    public boolean method_5738(String tag) { return commandTags.remove(tag); }

    public boolean method_5805() { return !removed; }

    public boolean method_31481() { return removed; }

    public void method_31472() {
        removed = true;
        method_5772();
        method_5848();
    }

    public boolean method_24828() { return onGround; }

    /**
     * Only the block at the feet is checked, through the world's isWater.
     */
    public boolean method_5799() { return world != null && world.isWater(method_24515()); }

    public boolean method_5869() { return world != null && world.isWater(class_2338.method_49638(method_33571())); }

    public boolean method_5809() { return false; }

    public boolean method_5624() { return sprinting; }

    public boolean method_5715() { return sneaking; }

    public boolean method_7325() { return false; }

    public boolean method_16914() { return customName != null; }

    public boolean method_5765() { return vehicle != null; }

    public class_1297 method_5854() { return vehicle; }

    public class_1297 method_5668() { return vehicle == null ? this : vehicle.method_5668(); }

    public boolean method_5782() { return !passengers.isEmpty(); }

    public boolean method_5804(class_1297 mount) {
        if (mount == this || mount.method_31481()) return false;
        method_5848();
        vehicle = mount;
        mount.passengers.add(this);
        method_5814(mount.x, mount.y, mount.z);
        return true;
    }

    public void method_5848() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public void method_5772() {
        for (class_1297 passenger : new ArrayList<>(passengers)) passenger.method_5848();
    }

    public void method_5783(class_3414 sound, float volume, float pitch) {
        if (world != null) world.method_43128(null, x, y, z, sound, class_3419.field_15251, volume, pitch);
    }

    /**
     * In this stub this is always the same sound at 0.15 volume, whatever the block state, unlike
     * Minecraft, which uses the block's step sound.
     */
    protected void method_5712(class_2338 pos, class_2680 state) {
        method_5783(class_3417.field_14621, 0.15F, 1.0F);
    }

    public boolean method_5643(class_1282 source, float amount) { return false; }

    /** One game tick: the plain movement step. */
    public void method_5773() {
        field_6012++;
        if (vehicle != null) {
            method_5814(vehicle.x, vehicle.y, vehicle.z);
            return;
        }
        move();
    }

    /** Moves by the velocity, stops at solid blocks, falls without support and plays step sounds. */
    protected void move() {
        if (world == null) return;
        double nx = x + velocity.field_1352;
        double nz = z + velocity.field_1350;
        field_5976 = false;
        // A horizontal move is cancelled entirely if the block at the new feet (0.01 up) or the
        // block above it blocks movement.
        if (velocity.field_1352 != 0 || velocity.field_1350 != 0) {
            class_2338 feet = class_2338.method_49637(nx, y + 0.01, nz);
            if (world.method_8320(feet).blocksMovement() || world.method_8320(feet.method_10084()).blocksMovement()) {
                field_5976 = true;
                nx = x;
                nz = z;
            }
        }
        double ny = y + velocity.field_1351;
        boolean support = world.method_8320(class_2338.method_49637(nx, ny - 0.01, nz)).blocksMovement();
        boolean inWater = world.isWater(class_2338.method_49637(nx, ny, nz));
        double vy = velocity.field_1351;
        // Landing snaps onto the block top: at y 64.0 over a solid block at 63, floor(63.99)+1
        // gives 64.
        if (support && vy <= 0) {
            ny = Math.floor(ny - 0.01) + 1.0;
            vy = 0;
        } else if (!hasNoGravity()) {
            vy = inWater ? Math.max(vy - 0.02, -0.1) : vy - 0.08;
        }
        double moved = Math.hypot(nx - x, nz - z);
        method_5814(nx, ny, nz);
        onGround = support;
        // Horizontal speed keeps 60% each tick (99% without gravity) and drops to zero below
        // 0.003, so 0.5 becomes 0.3, then 0.18.
        double friction = hasNoGravity() ? 0.99 : 0.6;
        velocity = new class_243(velocity.field_1352 * friction, vy, velocity.field_1350 * friction);
        if (Math.abs(velocity.field_1352) < 0.003) velocity = new class_243(0, velocity.field_1351, velocity.field_1350);
        if (Math.abs(velocity.field_1350) < 0.003) velocity = new class_243(velocity.field_1352, velocity.field_1351, 0);
        // A step sound plays each time a full block of ground travel builds up, which is every
        // second tick at 0.5 a tick.
        if (onGround && moved > 0) {
            stepDistance += moved;
            if (stepDistance >= 1.0) {
                stepDistance = 0;
                class_2338 below = method_24515().method_10074();
                method_5712(below, world.method_8320(below));
            }
        }
    }

    protected boolean hasNoGravity() { return false; }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + class_7923.field_41177.method_10221(type) + ", " + uuid + "]";
    }
}
