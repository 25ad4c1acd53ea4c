// Stand-in for Minecraft's ChestBlockEntity: a block entity that is an inventory.
package net.minecraft;

public class class_2595 extends class_2586 implements class_1263 {
}
