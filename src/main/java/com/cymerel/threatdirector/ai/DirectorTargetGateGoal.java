/*
 * A target-selector goal that controls the target while the mob holds an order. MOVE_TO, HOLD and
 * RETREAT call method_5980(null). ENGAGE passes the ordered player if it is found in the server
 * world and passes the three state checks, and passes null otherwise. Like the movement goal, it
 * yields for 100 of field_6012 after method_6065 is a player.
 */
package com.cymerel.threatdirector.ai;

import java.util.EnumSet;
import java.util.Optional;

import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1352;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_3218;

public final class DirectorTargetGateGoal extends class_1352 {

	private final class_1308 mob;
	private final MobOrderStore orderStore;

	public DirectorTargetGateGoal(class_1308 mob, MobOrderStore orderStore) {

		this.mob = mob;
		this.orderStore = orderStore;
		method_6265(EnumSet.of(class_1352.class_4134.field_18408));
	}

	@Override
	public boolean method_6264() {

		return controlledOrder().isPresent();
	}

	@Override
	public boolean method_6266() {

		return controlledOrder().isPresent();
	}

	@Override
	public void method_6269() {

		applyOrder();
	}

	@Override
	public void method_6268() {

		applyOrder();
	}

	private Optional<MobOrder> controlledOrder() {

		if (recentlyAttackedByPlayer()) {

			return Optional.empty();
		}

		return orderStore.current(mob, mob.method_37908().method_8510())
				.filter(order -> order.suppressesAggression() || order.type() == MobOrderType.ENGAGE);
	}

	private void applyOrder() {

		controlledOrder().ifPresent(order -> {
			if (order.type() == MobOrderType.ENGAGE && order.targetPlayerId() != null) {

				class_1937 level = mob.method_37908();

				// Only a class_3218 level can look up the player by UUID here. On any other level,
				// an ENGAGE order leaves the target unchanged.
				if (level instanceof class_3218 world) {

					class_1297 entity = world.method_14190(order.targetPlayerId());

					mob.method_5980(entity instanceof class_1657 target
							&& target.method_5805()
							&& !target.method_7325()
							&& !target.method_7337() ? target : null);
				}

				return;
			}

			mob.method_5980(null);
		});
	}

	private boolean recentlyAttackedByPlayer() {

		return mob.method_6065() instanceof class_1657 && mob.field_6012 - mob.method_6117() <= 100;
	}
}
