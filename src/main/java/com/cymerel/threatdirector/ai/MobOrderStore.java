/*
 * Holds at most one order per mob, keyed by the mob's method_5667 UUID in a concurrent map, so
 * issuing a new order replaces the old one. Expiry is lazy: current removes an expired order only
 * when it is read. Its two-argument remove leaves in place any newer order issued in the meantime.
 */
package com.cymerel.threatdirector.ai;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.minecraft.class_1308;

public final class MobOrderStore {

	private final Map<UUID, MobOrder> orders = new ConcurrentHashMap<>();

	public void issue(class_1308 mob, MobOrder order) {

		orders.put(mob.method_5667(), order);
	}

	public Optional<MobOrder> current(class_1308 mob, long serverTick) {

		MobOrder order = orders.get(mob.method_5667());

		if (order != null && order.expired(serverTick)) {

			orders.remove(mob.method_5667(), order);

			return Optional.empty();
		}

		return Optional.ofNullable(order);
	}

	public void clear(class_1308 mob) {

		orders.remove(mob.method_5667());
	}

	public void clearEncounter(UUID encounterId) {

		orders.entrySet().removeIf(entry -> entry.getValue().encounterId().equals(encounterId));
	}

	public void clearMobs(Collection<UUID> mobIds) {

		mobIds.forEach(orders::remove);
	}

	public void clearAll() {

		orders.clear();
	}

	public int size() {

		return orders.size();
	}

	/**
	 * Collects the distinct non-null target players of one encounter's orders, including expired
	 * orders that have not yet been read and removed.
	 */
	public Collection<UUID> targetPlayerIds(UUID encounterId) {

		return orders.values().stream()
				.filter(order -> order.encounterId().equals(encounterId))
				.map(MobOrder::targetPlayerId)
				.filter(Objects::nonNull)
				.collect(Collectors.toUnmodifiableSet());
	}
}
