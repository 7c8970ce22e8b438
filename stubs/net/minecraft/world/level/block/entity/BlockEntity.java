// Stand-in for Minecraft's BlockEntity: a block's own data, marked when changed.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

public abstract class BlockEntity {
    protected final BlockPos pos;
    public boolean changed;

    protected BlockEntity(BlockPos pos) {
        this.pos = pos;
    }

    public void setChanged() {
        changed = true;
    }
}
