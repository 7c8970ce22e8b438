// Stand-in for Minecraft's SkullBlockEntity: a head, owned by a player's profile once set.
package net.minecraft.world.level.block.entity;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;

public class SkullBlockEntity extends BlockEntity {
    private GameProfile owner;

    public SkullBlockEntity(BlockPos pos) {
        super(pos);
    }

    public void setOwner(GameProfile owner) {
        this.owner = owner;
    }

    @Override
    public String toString() {
        return "player_head at " + pos + " owned by " + (owner == null ? "nobody" : owner.name());
    }
}
