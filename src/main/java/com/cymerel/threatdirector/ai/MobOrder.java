/*
 * An immutable order for one mob within an encounter. The factories fix which fields each type
 * uses. MOVE_TO and RETREAT need a destination. ENGAGE needs a target player and uses speed 1.0.
 * HOLD carries neither and uses speed 0.0. The compact constructor rejects a null encounter or
 * type, and any speed that is negative, NaN or infinite.
 */
package com.cymerel.threatdirector.ai;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_243;

public record MobOrder(
		UUID encounterId,
		MobOrderType type,
		class_243 destination,
		UUID targetPlayerId,
		double speed,
		long expiresAtTick
) {
	public MobOrder {
		Objects.requireNonNull(encounterId, "encounterId");
		Objects.requireNonNull(type, "type");
		if (speed < 0.0 || !Double.isFinite(speed)) {

			throw new IllegalArgumentException("speed must be finite and non-negative");
		}
	}

	public static MobOrder moveTo(UUID encounterId, class_243 destination, double speed, long expiresAtTick) {

		return new MobOrder(encounterId, MobOrderType.MOVE_TO, Objects.requireNonNull(destination), null, speed, expiresAtTick);
	}

	public static MobOrder hold(UUID encounterId, long expiresAtTick) {

		return new MobOrder(encounterId, MobOrderType.HOLD, null, null, 0.0, expiresAtTick);
	}

	public static MobOrder engage(UUID encounterId, UUID targetPlayerId, long expiresAtTick) {

		return new MobOrder(encounterId, MobOrderType.ENGAGE, null, Objects.requireNonNull(targetPlayerId), 1.0, expiresAtTick);
	}

	public static MobOrder retreat(UUID encounterId, class_243 destination, double speed, long expiresAtTick) {

		return new MobOrder(encounterId, MobOrderType.RETREAT, Objects.requireNonNull(destination), null, speed, expiresAtTick);
	}

	public Optional<class_243> destinationOptional() {

		return Optional.ofNullable(destination);
	}

	public boolean suppressesAggression() {

		return type == MobOrderType.MOVE_TO || type == MobOrderType.HOLD || type == MobOrderType.RETREAT;
	}

	/**
	 * Inclusive bound: an order still applies on expiresAtTick itself. With expiresAtTick 200, it
	 * first counts as expired at serverTick 201.
	 */
	public boolean expired(long serverTick) {

		return serverTick > expiresAtTick;
	}
}
