/*
 * Order kinds. NONE has no factory in MobOrder, and neither goal acts on it.
 */
package com.cymerel.threatdirector.ai;

public enum MobOrderType {
	MOVE_TO,
	HOLD,
	ENGAGE,
	RETREAT,
	NONE
}
