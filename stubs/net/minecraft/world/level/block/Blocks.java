// Stand-in for Minecraft's Blocks: the blocks the world and a grave are made of.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.SkullBlockEntity;

public final class Blocks {
    public static final Block AIR = new Block("air", null);
    public static final Block STONE = new Block("stone", null);
    public static final Block COBBLESTONE = new Block("cobblestone", null);
    public static final Block BARREL = new Block("barrel", BarrelBlockEntity::new);
    public static final Block PLAYER_HEAD = new Block("player_head", SkullBlockEntity::new);
}
