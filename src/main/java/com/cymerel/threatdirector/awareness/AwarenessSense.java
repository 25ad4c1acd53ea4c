/*
 * The three senses that roll can assign and the tags persist.
 */
package com.cymerel.threatdirector.awareness;

public enum AwarenessSense { MOVEMENT, SOUND, LIGHT }
