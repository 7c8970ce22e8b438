// Stand-in for Minecraft's ServerLevel: a flat world, stone below y=64 and air from 64 up, built from -64 to 320.
// It keeps the blocks set in it, their block entities and the entities added, and prints each on the console.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ServerLevel {
    private final MinecraftServer server;
    private final Map<BlockPos, Block> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public ServerLevel(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public int getMinY() {
        return -64;
    }

    public int getMaxY() {
        return 320;
    }

    public Block getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, pos.getY() < 64 ? Blocks.STONE : Blocks.AIR);
    }

    /**
     * Flags are ignored and true is always returned, unlike Minecraft, which returns false when
     * nothing changed.
     */
    public boolean setBlock(BlockPos pos, Block state, int flags) {
        blocks.put(pos, state);
        blockEntities.remove(pos);
        BlockEntity blockEntity = state.newBlockEntity(pos);
        if (blockEntity != null) {
            blockEntities.put(pos, blockEntity);
        }
        System.out.println("block at " + pos + " set to " + state);
        return true;
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        System.out.println("spawned " + entity);
        return true;
    }

    /** Prints each block entity changed since the last call. */
    public void printChangedBlockEntities() {
        blockEntities.values().stream().filter(blockEntity -> blockEntity.changed).forEach(blockEntity -> {
            System.out.println(blockEntity);
            blockEntity.changed = false;
        });
    }
}
