// Stand-in for Minecraft's Block, which here is its own block state: only air can be replaced; a block with a
// block entity makes a new one where it is set.
package net.minecraft.world.level.block;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public class Block {
    public static final int UPDATE_ALL = 3;

    private final String name;
    private final Function<BlockPos, BlockEntity> blockEntity;

    public Block(String name, Function<BlockPos, BlockEntity> blockEntity) {
        this.name = name;
        this.blockEntity = blockEntity;
    }

    public Block defaultBlockState() {
        return this;
    }

    /**
     * Only air; in Minecraft water and others too.
     */
    public boolean canBeReplaced() {
        return this == Blocks.AIR;
    }

    public BlockEntity newBlockEntity(BlockPos pos) {
        return blockEntity == null ? null : blockEntity.apply(pos);
    }

    @Override
    public String toString() {
        return name;
    }
}
