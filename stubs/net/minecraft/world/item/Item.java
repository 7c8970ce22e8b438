// Stand-in for Minecraft's Item: only its id.
package net.minecraft.world.item;

public record Item(String id) {
}
