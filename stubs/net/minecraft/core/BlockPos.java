// Stand-in for Minecraft's BlockPos: a block's position; north is -z, east is +x.
package net.minecraft.core;

public record BlockPos(int getX, int getY, int getZ) {
    public BlockPos above() {
        return above(1);
    }

    public BlockPos above(int n) {
        return new BlockPos(getX, getY + n, getZ);
    }

    public BlockPos below() {
        return above(-1);
    }

    public BlockPos north() {
        return new BlockPos(getX, getY, getZ - 1);
    }

    public BlockPos south() {
        return new BlockPos(getX, getY, getZ + 1);
    }

    public BlockPos east() {
        return new BlockPos(getX + 1, getY, getZ);
    }

    public BlockPos west() {
        return new BlockPos(getX - 1, getY, getZ);
    }

    public BlockPos immutable() {
        return this;
    }

    /**
     * Minecraft's BlockPos prints as BlockPos{x=0, y=64, z=0}; this stub prints (0, 64, 0).
     */
    @Override
    public String toString() {
        return "(" + getX + ", " + getY + ", " + getZ + ")";
    }
}
