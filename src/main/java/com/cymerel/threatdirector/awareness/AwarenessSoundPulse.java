/*
 * One recorded sound: its rules, its block position and tick, and the id of the player credited
 * with it.
 */
package com.cymerel.threatdirector.awareness;

import java.util.UUID;

import net.minecraft.class_2338;

record AwarenessSoundPulse(AwarenessPolicy.SoundRules rules, class_2338 position, UUID sourcePlayerId, long tick) {}
