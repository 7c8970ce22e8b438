// Stand-in for Minecraft's ItemEntity: a stack lying in the world.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class ItemEntity extends Entity {
    private final double x;
    private final double y;
    private final double z;
    private final ItemStack item;

    /**
     * The level is ignored and the item gets no starting motion, while Minecraft gives a dropped
     * item a small random velocity.
     */
    public ItemEntity(ServerLevel level, double x, double y, double z, ItemStack item) {
        super(UUID.randomUUID());
        this.x = x;
        this.y = y;
        this.z = z;
        this.item = item;
    }

    @Override
    public String toString() {
        return "item entity at (" + x + ", " + y + ", " + z + "): " + item;
    }
}
