/*
 * Before the trident's vanilla hit handling, if the trident is on the server, was thrown by a
 * drowned and the world's night profile allows breaking boats, a boat is dealt 100 damage credited
 * to the trident and the drowned. The boat is either the entity that was hit or the vehicle the
 * hit entity is riding. A debug event then records both UUIDs and whether the boat was hit
 * directly.
 */
package com.cymerel.threatdirector.mixin;

import com.cymerel.threatdirector.drowned.DrownedNightAbilities;
import com.cymerel.threatdirector.telemetry.GameplayDebugEvents;

import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1551;
import net.minecraft.class_1685;
import net.minecraft.class_1690;
import net.minecraft.class_3218;
import net.minecraft.class_3966;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1685.class)
public abstract class DrownedTridentBoatMixin {
    @Inject(method = "onEntityHit", at = @At("HEAD"))
    private void threatdirector$breakBoatOnDrownedTrident(
        class_3966 hit, CallbackInfo callback
    ) {
        class_1685 trident = (class_1685) (Object) this;
        if (!(trident.method_37908() instanceof class_3218 world)
            || !(trident.method_24921() instanceof class_1551 drowned)
            || !DrownedNightAbilities.profile(world).breaksBoats()) return;

        class_1297 hitEntity = hit.method_17782();
        // A direct hit on a boat takes priority; otherwise the vehicle of the hit entity is used
        // if it is a boat, and if neither applies nothing happens.
        class_1690 boat = hitEntity instanceof class_1690 directBoat ? directBoat
            : hitEntity.method_5854() instanceof class_1690 riddenBoat ? riddenBoat : null;
        if (boat != null && boat.method_5805()) {
            boat.method_5643(
                world.method_48963().method_48799(trident, drowned), 100.0f);
            // Every map value here is non-null, which Map.of requires.
            GameplayDebugEvents.record("drowned.boat_broken", Map.of(
                "drowned", drowned.method_5667().toString(),
                "boat", boat.method_5667().toString(),
                "directHit", hitEntity instanceof class_1690
            ));
        }
    }
}
