// Stand-in for Minecraft's Ownable: an entity that names the entity it came from (a projectile's shooter, primed TNT's igniter).
package net.minecraft;

public interface class_8046 {
    class_1297 method_24921();
}
