// Stand-in for Minecraft's ServerPlayer: a profile, a place in the world and an inventory; what the player is sent
// and game mode changes are printed on the console under the player's name.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Entity {
    private final ServerLevel level;
    private final GameProfile profile;
    private final BlockPos pos;
    private final Inventory inventory = new Inventory();

    public ServerPlayer(ServerLevel level, GameProfile profile, BlockPos pos) {
        super(profile.id());
        this.level = level;
        this.profile = profile;
        this.pos = pos;
    }

    public ServerLevel level() {
        return level;
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public BlockPos blockPosition() {
        return pos;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        // The main hand here is always slot 0, while Minecraft's main hand is whichever hotbar
        // slot the player has selected.
        return inventory.getItem(hand == InteractionHand.MAIN_HAND ? 0 : Inventory.SLOT_OFFHAND);
    }

    public void sendSystemMessage(Component message) {
        System.out.println("[to " + profile.name() + "] " + message.getString());
    }

    /**
     * This always returns true, while Minecraft returns false when the player already has that
     * game mode.
     */
    public boolean setGameMode(GameType gameMode) {
        System.out.println(profile.name() + "'s game mode set to " + gameMode);
        return true;
    }

    public CommandSourceStack createCommandSourceStack() {
        PermissionSet levelZero = permission -> permission.level() == 0;
        return new CommandSourceStack(level.getServer(), levelZero, this::sendSystemMessage);
    }
}
