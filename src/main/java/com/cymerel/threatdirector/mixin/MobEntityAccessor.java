/*
 * Exposes the goalSelector and targetSelector fields of class_1308 through Mixin-generated
 * getters, so code can cast a mob to this interface to reach them.
 */
package com.cymerel.threatdirector.mixin;

import net.minecraft.class_1308;
import net.minecraft.class_1355;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1308.class)
public interface MobEntityAccessor {
    @Accessor("goalSelector")
    class_1355 threatdirector$getGoalSelector();

    @Accessor("targetSelector")
    class_1355 threatdirector$getTargetSelector();
}
