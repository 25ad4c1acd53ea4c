/*
 * Classifies class_1308 mobs for the other-hostile module. isSupported admits any class_1569
 * instance, and familyOf picks a Family through instanceof checks in a fixed order, falling back
 * to OTHER.
 */
package com.cymerel.threatdirector.apocalypse.other;

import net.minecraft.class_1308;
import net.minecraft.class_1545;
import net.minecraft.class_1551;
import net.minecraft.class_1559;
import net.minecraft.class_1569;
import net.minecraft.class_1571;
import net.minecraft.class_1576;
import net.minecraft.class_1577;
import net.minecraft.class_1584;
import net.minecraft.class_1589;
import net.minecraft.class_1593;
import net.minecraft.class_1614;
import net.minecraft.class_1621;
import net.minecraft.class_1640;
import net.minecraft.class_3763;
import net.minecraft.class_5419;

/** Maps hostile mob types to their pressure families. */
final class OtherHostileFamilies {
	private OtherHostileFamilies() {
	}

	static boolean isSupported(class_1308 mob) {
		return mob instanceof class_1569;
	}

	/**
	 * The first match wins, so a mob that is an instance of classes from two checks gets the
	 * family tested earlier. Support is not checked here; the module calls isSupported before
	 * this.
	 */
	static OtherHostilePolicy.Family familyOf(class_1308 mob) {
		if (mob instanceof class_1584 || mob instanceof class_5419) {
			return OtherHostilePolicy.Family.BRUTE;
		}
		if (mob instanceof class_1640 || mob instanceof class_3763) {
			return OtherHostilePolicy.Family.WITCH_ILLAGER;
		}
		if (mob instanceof class_1593 || mob instanceof class_1545 || mob instanceof class_1571) {
			return OtherHostilePolicy.Family.AERIAL_FIRE;
		}
		if (mob instanceof class_1577) {
			return OtherHostilePolicy.Family.GUARDIAN;
		}
		if (mob instanceof class_1551 || mob instanceof class_1576) {
			return OtherHostilePolicy.Family.DROWNED_HUSK;
		}
		// Four unrelated types share SWARM.
		if (mob instanceof class_1614 || mob instanceof class_1559
				|| mob instanceof class_1621
				|| mob instanceof class_1589) {
			return OtherHostilePolicy.Family.SWARM;
		}
		// Any supported mob without a listed type lands here and gets targeting but no family
		// abilities.
		return OtherHostilePolicy.Family.OTHER;
	}
}
