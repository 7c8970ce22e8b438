// Stand-in for Minecraft's BarrelBlockEntity: a container of 27 slots.
package net.minecraft.world.level.block.entity;

import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class BarrelBlockEntity extends BlockEntity implements Container {
    private final SimpleContainer items = new SimpleContainer(27);

    public BarrelBlockEntity(BlockPos pos) {
        super(pos);
    }

    @Override
    public int getContainerSize() {
        return items.getContainerSize();
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.getItem(slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.setItem(slot, stack);
    }

    @Override
    public String toString() {
        return "barrel at " + pos + " holds "
                + IntStream.range(0, 27).mapToObj(items::getItem).filter(s -> !s.isEmpty()).toList();
    }
}
