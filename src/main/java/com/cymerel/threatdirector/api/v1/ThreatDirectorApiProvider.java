/*
 * Bridges the public API to one running server runtime: bind attaches a runtime and subscribes to
 * its encounter transitions, unbind detaches it and forgets every tracked encounter. Encounters
 * started through requestEncounter are stored as bindings keyed by encounter ID, linking the
 * caller's handle and request to the targeted player. Update, cancel and inspect resolve a handle
 * through those bindings, while transition callbacks turn state changes into listener events and
 * drop the binding once the encounter reaches COOLDOWN or ABORTED. All state is static, so every
 * instance shares one runtime, binding table and listener list.
 */
package com.cymerel.threatdirector.api.v1;

import com.cymerel.threatdirector.director.EncounterState;
import com.cymerel.threatdirector.director.EncounterTransition;
import com.cymerel.threatdirector.director.TransitionCause;
import com.cymerel.threatdirector.encounter.EncounterController;
import com.cymerel.threatdirector.encounter.EncounterManager;
import com.cymerel.threatdirector.server.PlayerDirectorState;
import com.cymerel.threatdirector.server.ThreatDirectorRuntime;

import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_1309;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class ThreatDirectorApiProvider implements ThreatDirectorApi {
    /**
     * Only encounters recorded here produce listener events from transitions; the concurrent map
     * lets afterDeath iterate while other calls put or remove.
     */
    private static final Map<UUID, Binding> BINDINGS = new ConcurrentHashMap<>();
    /**
     * Copy-on-write gives emit a stable snapshot to iterate even if a listener registers or
     * unregisters during dispatch.
     */
    private static final CopyOnWriteArrayList<ThreatDirectorEncounterListener> LISTENERS = new CopyOnWriteArrayList<>();
    /**
     * Null while unbound; methods copy it into a local once so a concurrent unbind cannot null it
     * partway through a call.
     */
    private static volatile ThreatDirectorRuntime runtime;
    /**
     * Closed on unbind to stop transition callbacks from the runtime's encounter manager.
     */
    private static volatile AutoCloseable transitionSubscription;
    /**
     * Starts non-blank so lastError reports the unbound state before the first bind; blank means
     * no error.
     */
    private static volatile String lastError = "server runtime has not started";

    /**
     * Passing the current runtime to unbind always gets past its guard, so the previous
     * subscription and bindings are cleared before the new runtime is attached.
     */
    public void bind(ThreatDirectorRuntime newRuntime) {
        unbind(runtime);
        runtime = newRuntime;
        transitionSubscription = newRuntime.encounters().addTransitionListener(ThreatDirectorApiProvider::onTransition);
        lastError = "";
    }

    /**
     * Returns early only when a specific runtime is expected and a different one is bound, so a
     * late shutdown of an older runtime cannot detach a newer one.
     */
    public void unbind(ThreatDirectorRuntime expectedRuntime) {
        if (expectedRuntime != null && runtime != null && runtime != expectedRuntime) return;
        // The field is cleared before closing, so a second unbind finds null and does not close
        // the same subscription again.
        AutoCloseable subscription = transitionSubscription;
        transitionSubscription = null;
        if (subscription != null) {
            // A close failure is ignored so teardown still clears the runtime and bindings.
            try { subscription.close(); } catch (Exception ignored) { }
        }
        runtime = null;
        // Bindings are dropped without emitting events; afterwards earlier handles fail lookup, so
        // update and cancel return false and inspect returns empty.
        BINDINGS.clear();
        lastError = "server runtime is stopped";
    }

    /**
     * Emits CAPTAIN_KILLED for every tracked encounter whose request named this entity as
     * captainEntityId; the bindings stay in place.
     */
    public void afterDeath(class_1309 entity) {
        if (entity == null) return;
        // Compares the entity's method_5667 value with captainEntityId; requests with an empty
        // captainEntityId never match.
        BINDINGS.values().stream()
                .filter(binding -> binding.request().captainEntityId().map(entity.method_5667()::equals).orElse(false))
                .forEach(binding -> emit(binding, EncounterEventType.CAPTAIN_KILLED, currentTick(), "captain entity died"));
    }

    @Override public int apiVersion() { return API_VERSION; }
    @Override public boolean isAvailable() { return runtime != null; }

    @Override
    public Optional<String> lastError() {
        // Null and blank both map to empty, which is how a successful call clears the reported
        // error.
        return lastError == null || lastError.isBlank() ? Optional.empty() : Optional.of(lastError);
    }

    @Override
    public Optional<ThreatSnapshot> getThreat(class_3222 player) {
        ThreatDirectorRuntime current = runtime;
        // A player belonging to a different server than the bound runtime's yields empty instead
        // of a reading from the wrong state.
        if (current == null || player == null || player.method_5682() != current.server()) return Optional.empty();
        PlayerDirectorState state = current.observations().state(player.method_5667());
        return Optional.of(new ThreatSnapshot(player.method_5667(), state.intensity(), state.band().name(), state.lastSampleTick()));
    }

    @Override
    public Optional<EncounterHandle> requestEncounter(class_3218 world, EncounterRequest request) {
        ThreatDirectorRuntime current = runtime;
        // Every failure goes through reject, which records lastError and, when a request exists,
        // emits a rejection event.
        if (current == null || world == null || request == null || world.method_8503() != current.server()) {
            reject(request, "Threat Director runtime or world is unavailable", false);
            return Optional.empty();
        }
        // The first online target in the requested world, in UUID string order
        class_3222 target = request.targetPlayers().stream()
                .sorted(Comparator.comparing(UUID::toString))
                .map(current.server().method_3760()::method_14602)
                .filter(candidate -> candidate != null && candidate.method_51469() == world)
                .findFirst().orElse(null);
        if (target == null) {
            reject(request, "no online target player in the requested world", false);
            return Optional.empty();
        }
        // Only the target, config, governor limits and requiredParticipants reach the manager; the
        // request itself is kept in the binding for snapshots and captain matching.
        EncounterManager.StartResult result = current.encounters().forceStartExternal(target, current.config(),
                current.governor().limits(), request.requiredParticipants());
        if (!result.started()) {
            // The event type depends on substrings of the manager's reason text: performance,
            // safety cap or budget give SERVER_LOAD_REJECTED, anything else ENCOUNTER_REJECTED, so
            // rewording those messages changes what callers receive.
            boolean loadRejection = result.reason().contains("performance") || result.reason().contains("safety cap")
                    || result.reason().contains("budget");
            reject(request, result.reason(), loadRejection);
            return Optional.empty();
        }
        // Pairs the manager's encounter ID with the caller's sourceId; later calls must present an
        // equal handle, not just the same encounter ID.
        EncounterHandle handle = new EncounterHandle(result.encounterId(), request.sourceId());
        Binding binding = new Binding(handle, request, target.method_5667());
        // Stored before any event is emitted, so a listener reacting to ENCOUNTER_ACCEPTED can
        // already inspect or cancel through this handle.
        BINDINGS.put(handle.encounterId(), binding);
        lastError = "";
        // Detail reads like members=4, threatBudget=30.
        emit(binding, EncounterEventType.ENCOUNTER_ACCEPTED, current.server().method_3780(),
                "members=" + result.members() + ", threatBudget=" + result.threatBudget());
        // The encounter entered STALKING as it was created, before its binding was stored.
        if (current.encounters().byId(handle.encounterId()).map(controller -> controller.state() == EncounterState.STALKING).orElse(false)) {
            emit(binding, EncounterEventType.STALKING_STARTED, current.server().method_3780(), TransitionCause.ENCOUNTER_ACCEPTED.name());
        }
        return Optional.of(handle);
    }

    @Override
    public boolean updateEncounter(EncounterHandle handle, EncounterUpdate update) {
        ThreatDirectorRuntime current = runtime;
        // Both a matching binding and a live controller for the ID are required; otherwise the
        // call returns false.
        Binding binding = binding(handle).orElse(null);
        EncounterController controller = current == null || binding == null ? null
                : current.encounters().byId(handle.encounterId()).orElse(null);
        if (controller == null || update == null) return false;
        // Retreat is forced only when authorizeRetreat is present and true; empty or false skips
        // to the final return true.
        if (update.authorizeRetreat().orElse(false)) {
            // forceState reports whether the state actually changed, and only then is
            // CAPTAIN_RETREATED emitted with the caller's note as detail.
            boolean changed = controller.forceState(EncounterState.RETREATING, current.server().method_3780(),
                    current.observations().state(binding.targetPlayerId()).intensity());
            if (changed) emit(binding, EncounterEventType.CAPTAIN_RETREATED, current.server().method_3780(), update.note());
            return changed;
        }
        return true;
    }

    @Override
    public boolean cancelEncounter(EncounterHandle handle, EncounterEndReason reason) {
        ThreatDirectorRuntime current = runtime;
        Binding binding = binding(handle).orElse(null);
        if (current == null || binding == null) return false;
        // The manager cancels by target player, using the player ID stored in the binding, not by
        // encounter ID.
        boolean cancelled = current.encounters().cancel(binding.targetPlayerId(), current.server().method_3780());
        if (cancelled) emit(binding, EncounterEventType.ENCOUNTER_ABORTED, current.server().method_3780(), reason == null ? "cancelled" : reason.name());
        // The binding is removed even when cancel returns false, so no further events arrive for
        // this handle either way.
        BINDINGS.remove(handle.encounterId());
        return cancelled;
    }

    @Override
    public Optional<EncounterSnapshot> inspectEncounter(EncounterHandle handle) {
        ThreatDirectorRuntime current = runtime;
        Binding binding = binding(handle).orElse(null);
        if (current == null || binding == null) return Optional.empty();
        // Empty when the manager no longer knows the ID even though the binding remains; active is
        // the inverse of finished.
        return current.encounters().byId(handle.encounterId()).map(controller -> new EncounterSnapshot(
                handle, controller.state().name(), controller.livingCount(), controller.budget().remaining(),
                controller.budget().total(), !controller.finished(), binding.request().factionId(),
                binding.request().operationType(), binding.request().regionId()));
    }

    @Override
    public void registerEncounterListener(ThreatDirectorEncounterListener listener) {
        // addIfAbsent keeps one registration per listener, so each event reaches it once; null is
        // ignored.
        if (listener != null) LISTENERS.addIfAbsent(listener);
    }

    @Override
    public void unregisterEncounterListener(ThreatDirectorEncounterListener listener) { LISTENERS.remove(listener); }

    /**
     * Looks up by encounter ID, then requires the whole handle to be equal, so the right ID with
     * another sourceId finds nothing.
     */
    private static Optional<Binding> binding(EncounterHandle handle) {
        if (handle == null) return Optional.empty();
        Binding binding = BINDINGS.get(handle.encounterId());
        return binding != null && binding.handle().equals(handle) ? Optional.of(binding) : Optional.empty();
    }

    /**
     * lastError is set first, so even a null request leaves an explanation behind.
     */
    private static void reject(EncounterRequest request, String reason, boolean loadRejection) {
        lastError = reason;
        if (request == null) return;
        // Name-based UUIDs are deterministic, so every rejection for the same sourceId carries the
        // same encounter ID; this binding is never stored.
        UUID rejectionId = UUID.nameUUIDFromBytes((request.sourceId() + ":rejected")
                .getBytes(StandardCharsets.UTF_8));
        Binding rejected = new Binding(new EncounterHandle(rejectionId, request.sourceId()), request, new UUID(0L, 0L));
        emit(rejected, loadRejection ? EncounterEventType.SERVER_LOAD_REJECTED : EncounterEventType.ENCOUNTER_REJECTED,
                currentTick(), reason);
    }

    /**
     * Transitions of encounters without a binding, including those not started through this API,
     * are ignored.
     */
    private static void onTransition(EncounterTransition transition) {
        Binding binding = BINDINGS.get(transition.encounterId());
        if (binding == null) return;
        // A GROUP_DEFEATED cause yields its own event before the target-state event, so one
        // transition can produce two events.
        if (transition.cause() == TransitionCause.GROUP_DEFEATED) emit(binding, EncounterEventType.GROUP_DEFEATED,
                transition.serverTick(), transition.cause().name());
        // ABORTED splits on cause: CONTACT_LOST is reported as TARGET_ESCAPED, any other cause as
        // ENCOUNTER_ABORTED.
        EncounterEventType type = switch (transition.to()) {
            case STALKING -> EncounterEventType.STALKING_STARTED;
            case POSITIONING -> EncounterEventType.POSITIONING_STARTED;
            case ENGAGING -> EncounterEventType.ENGAGEMENT_STARTED;
            case CLIMAX -> EncounterEventType.CLIMAX_STARTED;
            case SEARCHING -> EncounterEventType.SEARCH_STARTED;
            case RELIEF -> EncounterEventType.RELIEF_STARTED;
            case RETREATING -> EncounterEventType.RETREAT_STARTED;
            case COOLDOWN -> EncounterEventType.ENCOUNTER_COMPLETED;
            case ABORTED -> transition.cause() == TransitionCause.CONTACT_LOST
                    ? EncounterEventType.TARGET_ESCAPED : EncounterEventType.ENCOUNTER_ABORTED;
            // Unmapped states emit nothing but still reach the cleanup check below.
            default -> null;
        };
        if (type != null) emit(binding, type, transition.serverTick(), transition.cause().name());
        // Removal comes after the final event, so handle lookups still succeed inside that event's
        // listeners and fail afterwards.
        if (transition.to() == EncounterState.COOLDOWN || transition.to() == EncounterState.ABORTED) {
            BINDINGS.remove(transition.encounterId());
        }
    }

    /**
     * Listeners run in registration order; a listener's RuntimeException is dropped so the
     * remaining listeners and the calling method carry on.
     */
    private static void emit(Binding binding, EncounterEventType type, long tick, String detail) {
        EncounterEvent event = new EncounterEvent(binding.handle(), type, tick, detail);
        for (ThreatDirectorEncounterListener listener : LISTENERS) {
            try { listener.onEncounterEvent(event); } catch (RuntimeException ignored) { }
        }
    }

    /**
     * Gives -1 when no runtime is bound, as for a rejection issued after unbind.
     */
    private static long currentTick() {
        ThreatDirectorRuntime current = runtime;
        return current == null ? -1L : current.server().method_3780();
    }

    /**
     * targetPlayerId is what cancel and forced retreat use to reach the encounter and the player's
     * intensity.
     */
    private record Binding(EncounterHandle handle, EncounterRequest request, UUID targetPlayerId) { }
}
