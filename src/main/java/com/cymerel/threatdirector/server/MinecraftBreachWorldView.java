/*
 * Answers BreachWorldView queries against a live server world: block snapshots, claim status,
 * spawn protection, obstructions for one step, and whether a position can be stood on. Methods
 * taking an assumedRemoved set treat those positions as already cleared, so callers can test a
 * route through blocks without changing the world. Claim lookups go to ClaimProtectionService and
 * are mapped one-to-one onto ClaimStatus.
 */
package com.cymerel.threatdirector.server;

import com.cymerel.threatdirector.breach.BlockSnapshot;
import com.cymerel.threatdirector.breach.BreachWorldView;
import com.cymerel.threatdirector.breach.ClaimStatus;
import com.cymerel.threatdirector.compatibility.ClaimProtectionService;
import com.cymerel.threatdirector.compatibility.ClaimProtectionStatus;
import com.cymerel.threatdirector.tactical.BlockPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1263;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3481;
import net.minecraft.class_3486;
import net.minecraft.class_7923;

public final class MinecraftBreachWorldView implements BreachWorldView {
  private final class_3218 world;
  private final ClaimProtectionService claims;
  private final int spawnProtectionRadius;
  private final boolean claimSystemPresent;

  public MinecraftBreachWorldView(
      class_3218 world,
      ClaimProtectionService claims,
      int spawnProtectionRadius,
      boolean claimSystemPresent) {
    this.world = world;
    this.claims = claims;
    // Negative radii become 0, which leaves only the spawn's own x/z column protected.
    this.spawnProtectionRadius = Math.max(0, spawnProtectionRadius);
    this.claimSystemPresent = claimSystemPresent;
  }

  @Override
  public BlockSnapshot blockAt(BlockPoint position) {
    class_2338 pos = toBlockPos(position);
    class_2680 state = world.method_8320(pos);
    class_2248 block = state.method_26204();
    class_2586 blockEntity = world.method_8321(pos);
    // Sensitive is true for an isVanillaOre block or any of the seven listed block constants, each
    // compared by identity.
    boolean sensitive =
        isVanillaOre(block)
            || block == class_2246.field_10260
            || block == class_2246.field_10540
            || block == class_2246.field_22423
            || block == class_2246.field_10027
            || block == class_2246.field_10398
            || block == class_2246.field_10316
            || block == class_2246.field_10443;
    // Soft is true when the state carries any of the five tags or is one of the three listed
    // blocks.
    boolean soft =
        state.method_26164(class_3481.field_29822)
            || state.method_26164(class_3481.field_15466)
            || state.method_26164(class_3481.field_15503)
            || state.method_26164(class_3481.field_15481)
            || state.method_26164(class_3481.field_15471)
            || block == class_2246.field_10255
            || block == class_2246.field_10033
            || block == class_2246.field_10285;
    // Hazard combines the adjacentLava test around this position with the same fluid-tag test on
    // the position returned by method_10084.
    boolean hazard =
        adjacentLava(pos)
            || world.method_8316(pos.method_10084()).method_15767(class_3486.field_15518);
    // Arguments follow BlockSnapshot's order: registry id, the state value from method_26214,
    // whether a block entity exists, whether it is a class_1263, then the flags. The seventh
    // argument is always false.
    return new BlockSnapshot(
        class_7923.field_41175.method_10221(block).toString(),
        state.method_26214(world, pos),
        blockEntity != null,
        blockEntity instanceof class_1263,
        sensitive,
        soft,
        false,
        hazard);
  }

  @Override
  public ClaimStatus claimAt(BlockPoint position) {
    ClaimProtectionStatus status = claims.protectionAt(world, toBlockPos(position));
    // The switch has no default, so adding a constant to ClaimProtectionStatus stops this from
    // compiling until it is mapped.
    return switch (status) {
      case PROTECTED -> ClaimStatus.PROTECTED;
      case UNPROTECTED -> ClaimStatus.UNPROTECTED;
      case UNKNOWN -> ClaimStatus.UNKNOWN;
    };
  }

  @Override
  public double distanceToNearestClaim(BlockPoint position) {
    // With a claim system present the distance is unknown (NaN); without one there is no claim.
    return claimSystemPresent ? Double.NaN : Double.POSITIVE_INFINITY;
  }

  @Override
  public boolean isSpawnProtected(BlockPoint position) {
    // Only the world whose key equals class_1937.field_25179 has spawn protection, and every other
    // world returns false.
    if (world.method_27983() != class_1937.field_25179) return false;
    class_2338 spawn = world.method_8503().method_30002().method_43126();
    // The check is square on x and z, inclusive of the radius, and ignores y. With radius 16, an x
    // offset of 16 is protected and 17 is not.
    return Math.abs(position.x() - spawn.method_10263()) <= spawnProtectionRadius
        && Math.abs(position.z() - spawn.method_10260()) <= spawnProtectionRadius;
  }

  @Override
  public List<BlockPoint> obstructionsForStep(
      BlockPoint from, BlockPoint to, Set<BlockPoint> assumedRemoved) {
    // Only the destination's feet and head cells are tested, in that order, so the list holds 0 to
    // 2 entries.
    ArrayList<BlockPoint> obstructions = new ArrayList<>(2);
    BlockPoint feet = to;
    BlockPoint head = new BlockPoint(to.x(), to.y() + 1, to.z());
    if (!assumedRemoved.contains(feet) && blocksMovement(feet)) obstructions.add(feet);
    if (!assumedRemoved.contains(head) && blocksMovement(head)) obstructions.add(head);
    return List.copyOf(obstructions);
  }

  @Override
  public boolean isSafeStandable(BlockPoint feet, Set<BlockPoint> assumedRemoved) {
    BlockPoint head = new BlockPoint(feet.x(), feet.y() + 1, feet.z());
    BlockPoint floor = new BlockPoint(feet.x(), feet.y() - 1, feet.z());
    if (!assumedRemoved.contains(feet) && blocksMovement(feet)) return false;
    if (!assumedRemoved.contains(head) && blocksMovement(head)) return false;
    // A floor that is planned for removal cannot support the mob, so the position fails before the
    // world is read.
    if (assumedRemoved.contains(floor)) return false;
    class_2338 floorPos = toBlockPos(floor);
    class_2680 floorState = world.method_8320(floorPos);
    // Standing needs the floor to pass method_26206, the fluid states at feet and head to pass
    // method_15769, and no adjacentLava around the feet.
    return floorState.method_26206(world, floorPos, class_2350.field_11036)
        && world.method_8316(toBlockPos(feet)).method_15769()
        && world.method_8316(toBlockPos(head)).method_15769()
        && !adjacentLava(toBlockPos(feet));
  }

  private boolean blocksMovement(BlockPoint point) {
    class_2338 position = toBlockPos(point);
    // A cell blocks movement unless the shape returned by method_26220 reports method_1110.
    return !world.method_8320(position).method_26220(world, position).method_1110();
  }

  private boolean adjacentLava(class_2338 position) {
    // Tests the neighbour in each class_2350 value and returns on the first fluid-tag match.
    for (class_2350 direction : class_2350.values()) {
      if (world.method_8316(position.method_10093(direction)).method_15767(class_3486.field_15518)) return true;
    }
    return false;
  }

  /**
   * Identity comparison against a fixed list of 19 block constants. Any block not listed is not
   * counted as an ore here.
   */
  private static boolean isVanillaOre(class_2248 block) {
    return block == class_2246.field_10418
        || block == class_2246.field_29219
        || block == class_2246.field_10212
        || block == class_2246.field_29027
        || block == class_2246.field_27120
        || block == class_2246.field_29221
        || block == class_2246.field_10571
        || block == class_2246.field_29026
        || block == class_2246.field_10080
        || block == class_2246.field_29030
        || block == class_2246.field_10013
        || block == class_2246.field_29220
        || block == class_2246.field_10090
        || block == class_2246.field_29028
        || block == class_2246.field_10442
        || block == class_2246.field_29029
        || block == class_2246.field_23077
        || block == class_2246.field_10213
        || block == class_2246.field_22109;
  }

  private static class_2338 toBlockPos(BlockPoint point) {
    return new class_2338(point.x(), point.y(), point.z());
  }
}
