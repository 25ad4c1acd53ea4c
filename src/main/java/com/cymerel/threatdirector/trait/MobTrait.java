/*
 * Combat-role tags that the registry assigns to mob types and that providers adjust.
 */
package com.cymerel.threatdirector.trait;

public enum MobTrait {
    MELEE, RANGED, FAST, TANKY, EXPLOSIVE, FLYING, CLIMBING,
    SUPPORT, SPELLCASTER, BREACH_CAPABLE, STEALTHY, HIGH_VALUE
}
