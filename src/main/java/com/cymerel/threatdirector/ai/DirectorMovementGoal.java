/*
 * A mob goal that moves a mob according to its MOVE_TO, HOLD or RETREAT order from the
 * MobOrderStore. method_6264 and method_6266 both ask whether such an order is current, and
 * method_6269 and method_6268 both run applyOrder. applyOrder calls method_5980(null), stops
 * navigation on HOLD or on arrival, and otherwise looks at the destination and requests a path at
 * most every 15 ticks. The last* fields remember the order being followed, so a changed order
 * resets the path cooldown.
 */
package com.cymerel.threatdirector.ai;

import java.util.EnumSet;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1308;
import net.minecraft.class_1352;
import net.minecraft.class_1657;
import net.minecraft.class_243;

public final class DirectorMovementGoal extends class_1352 {

	private static final double ARRIVAL_DISTANCE_SQUARED = 1.5 * 1.5;

	private final class_1308 mob;
	private final MobOrderStore orderStore;
	private UUID lastEncounterId;
	private MobOrderType lastOrderType;
	private class_243 lastDestination;
	/**
	 * The field_6012 value from which the next path request may be made. A new order sets it to
	 * the current value, so its first request happens at once.
	 */
	private int nextPathAttemptAge;

	public DirectorMovementGoal(class_1308 mob, MobOrderStore orderStore) {

		this.mob = mob;
		this.orderStore = orderStore;
		method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
	}

	@Override
	public boolean method_6264() {

		return tacticalOrder().isPresent();
	}

	@Override
	public boolean method_6266() {

		return tacticalOrder().isPresent();
	}

	@Override
	public boolean method_6267() {

		return true;
	}

	@Override
	public void method_6269() {

		applyOrder();
	}

	@Override
	public void method_6268() {

		applyOrder();
	}

	@Override
	public void method_6270() {

		mob.method_5942().method_6340();
		lastEncounterId = null;
		lastOrderType = null;
		lastDestination = null;
		nextPathAttemptAge = mob.field_6012;
	}

	private Optional<MobOrder> tacticalOrder() {

		// If method_6065 is a player and field_6012 minus method_6117 is 100 or less, no order is
		// returned. For example, 1000 minus 905 gives 95 and suppresses orders, while 1006 minus
		// 905 gives 101 and lets them apply again.
		if (mob.method_6065() instanceof class_1657 && mob.field_6012 - mob.method_6117() <= 100) {

			return Optional.empty();
		}

		long tick = mob.method_37908().method_8510();

		return orderStore.current(mob, tick).filter(order ->
				order.type() == MobOrderType.MOVE_TO
						|| order.type() == MobOrderType.HOLD
						|| order.type() == MobOrderType.RETREAT);
	}

	private void applyOrder() {

		tacticalOrder().ifPresent(order -> {
			if (orderChanged(order)) {

				lastEncounterId = order.encounterId();
				lastOrderType = order.type();
				lastDestination = order.destination();
				nextPathAttemptAge = mob.field_6012;
			}

			mob.method_5980(null);

			if (order.type() == MobOrderType.HOLD) {

				mob.method_5942().method_6340();

				return;
			}

			class_243 destination = order.destination();

			if (destination == null || mob.method_5707(destination) <= ARRIVAL_DISTANCE_SQUARED) {

				mob.method_5942().method_6340();

				return;
			}

			// Look at the destination every tick, but only request a new path every 15 ticks.
			mob.method_5988().method_20248(destination.field_1352, destination.field_1351, destination.field_1350);

			if (mob.field_6012 >= nextPathAttemptAge) {

				mob.method_5942().method_6337(destination.field_1352, destination.field_1351, destination.field_1350, order.speed());
				nextPathAttemptAge = mob.field_6012 + 15;
			}
		});
	}

	private boolean orderChanged(MobOrder order) {

		if (!order.encounterId().equals(lastEncounterId) || order.type() != lastOrderType) {

			return true;
		}

		class_243 destination = order.destination();

		// When either destination is null, the order counts as changed only if exactly one of them
		// is null.
		if (destination == null || lastDestination == null) {

			return destination != lastDestination;
		}

		// Shifts at or under 0.25 by method_1025 keep the current cooldown instead of forcing an
		// immediate new path.
		return destination.method_1025(lastDestination) > 0.25;
	}
}
