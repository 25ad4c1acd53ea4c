/*
 * The sound categories that classifyGameEvent assigns to game events.
 */
package com.cymerel.threatdirector.awareness;

public enum AwarenessSoundType { MINING, EXPLOSION, DOOR, CONTAINER, COMBAT }
