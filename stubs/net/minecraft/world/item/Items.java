// Stand-in for Minecraft's Items: the item that the mod names.
package net.minecraft.world.item;

public final class Items {
    public static final Item TOTEM_OF_UNDYING = new Item("totem_of_undying");

    private Items() {
    }
}
