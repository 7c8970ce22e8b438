// Stand-in for the dedicated server and the Fabric loader that host the mod. It loads the mod's entrypoints from
// fabric.mod.json, fills its command dispatcher, ticks 20 times a second and runs console lines between ticks.
// A console line is a command run as the console, or one of join, give, attack, kill, respawn, as and leave,
// which stand for what players do; stop or the end of input stops the server.
package net.minecraft.server.dedicated;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class DedicatedServer extends MinecraftServer {
    public static final BlockPos SPAWN = new BlockPos(0, 64, 0);
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final CommandSourceStack console = new CommandSourceStack(this, PermissionSet.ALL_PERMISSIONS,
            message -> System.out.println(message.getString()));

    public static void main(String[] args) throws Exception {
        DedicatedServer server = new DedicatedServer();
        server.start();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)).lines().forEach(lines::add);
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            server.tick();
            for (String line; (line = lines.poll()) != null; ) {
                if (line.trim().equals("stop")) {
                    server.stop();
                    return;
                }
                try {
                    server.run(line);
                } catch (RuntimeException e) {
                    System.out.println("Cannot run '" + line + "': " + e.getMessage());
                }
            }
            // Sleeps a fixed 50 ms after each tick and its console lines. Minecraft instead
            // schedules ticks so they average 20 a second, however long each takes.
            Thread.sleep(50);
        }
    }

    /** Loads the mod as the Fabric loader does, then starts the server. */
    public void start() throws Exception {
        JsonObject entrypoints;
        try (Reader in = new InputStreamReader(getClass().getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            entrypoints = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("entrypoints");
        }
        for (JsonElement entrypoint : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) Class.forName(entrypoint.getAsString()).getConstructor().newInstance()).onInitialize();
        }
        for (JsonElement entrypoint : entrypoints.getAsJsonArray("server")) {
            ((DedicatedServerModInitializer) Class.forName(entrypoint.getAsString()).getConstructor().newInstance())
                    .onInitializeServer();
        }
        // registryAccess and environment are null here; Fabric API passes the command build
        // context and the registration environment.
        CommandRegistrationCallback.EVENT.listeners().forEach(listener -> listener.register(dispatcher, null, null));
        ServerLifecycleEvents.SERVER_STARTED.listeners().forEach(listener -> listener.accept(this));
    }

    public void tick() {
        // Only START_SERVER_TICK fires here. A Minecraft tick also ticks the worlds and players
        // and then fires Fabric API's END_SERVER_TICK.
        ServerTickEvents.START_SERVER_TICK.listeners().forEach(listener -> listener.accept(this));
    }

    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.listeners().forEach(listener -> listener.accept(this));
    }

    public void run(String line) {
        String[] words = line.trim().split(" +");
        switch (words[0]) {
            case "join" -> join(words[1], words.length > 4 ? new BlockPos(Integer.parseInt(words[2]),
                    Integer.parseInt(words[3]), Integer.parseInt(words[4])) : SPAWN);
            case "give" -> give(words[1], words[2], Integer.parseInt(words[3]));
            case "attack" -> attack(words[1], words[2]);
            case "kill" -> kill(words[1], words.length > 2 ? words[2] : "generic");
            case "respawn" -> respawn(words[1]);
            case "as" -> runCommand(getPlayerList().getPlayerByName(words[1]).createCommandSourceStack(),
                    line.trim().split(" +", 3)[2]);
            case "leave" -> leave(words[1]);
            default -> runCommand(console, line);
        }
        overworld().printChangedBlockEntities();
    }

    public void runCommand(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command.trim().replaceFirst("^/", ""), source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }

    public void join(String name, BlockPos pos) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(overworld(), new GameProfile(id, name), pos);
        getPlayerList().getPlayers().add(player);
        System.out.println(name + " joined at " + pos);
        ServerPlayConnectionEvents.JOIN.listeners()
                .forEach(listener -> listener.onPlayReady(new ServerGamePacketListenerImpl(player), null, this));
    }

    public void give(String name, String item, int count) {
        Inventory inventory = getPlayerList().getPlayerByName(name).getInventory();
        for (int left = count; left > 0; left -= 64) {
            inventory.add(new ItemStack(item, Math.min(64, left)));
        }
    }

    /** The attacker "-" stands for damage that no player deals. */
    public boolean attack(String attackerName, String victimName) {
        DamageSource source = new DamageSource("generic",
                attackerName.equals("-") ? null : getPlayerList().getPlayerByName(attackerName));
        ServerPlayer victim = getPlayerList().getPlayerByName(victimName);
        boolean allowed = ServerLivingEntityEvents.ALLOW_DAMAGE.listeners().stream()
                .allMatch(listener -> listener.allow(victim, source, 1.0f));
        System.out.println("damage to " + victimName + (allowed ? " went through" : " was cancelled"));
        return allowed;
    }

    /**
     * Fatal damage of the given type, such as generic, or generic_kill for /kill. When the death is allowed, a totem
     * of undying in either hand saves the player, as the game checks it after that hook, unless the damage bypasses
     * it; else the player dies and the server drops what is still in the inventory, as the game does.
     */
    public void kill(String name, String damageType) {
        ServerPlayer player = getPlayerList().getPlayerByName(name);
        DamageSource source = new DamageSource(damageType, null);
        if (!ServerLivingEntityEvents.ALLOW_DEATH.listeners().stream()
                .allMatch(listener -> listener.allow(player, source, Float.MAX_VALUE))) {
            return;
        }
        for (InteractionHand hand : InteractionHand.values()) {
            if (!source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                    && player.getItemInHand(hand).is(Items.TOTEM_OF_UNDYING)) {
                player.getItemInHand(hand).shrink(1);
                System.out.println(name + " was saved by a totem of undying");
                return;
            }
        }
        BlockPos pos = player.blockPosition();
        System.out.println(name + " died at " + pos);
        Inventory inventory = player.getInventory();
        // Drops every non-empty slot regardless of the keepInventory rule, which the game checks
        // before dropping a dead player's inventory.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (!inventory.getItem(i).isEmpty()) {
                overworld().addFreshEntity(new ItemEntity(overworld(), pos.getX(), pos.getY(), pos.getZ(), inventory.getItem(i)));
                inventory.setItem(i, ItemStack.EMPTY);
            }
        }
    }

    public void respawn(String name) {
        ServerPlayer oldPlayer = getPlayerList().getPlayerByName(name);
        ServerPlayer newPlayer = new ServerPlayer(overworld(), oldPlayer.getGameProfile(), SPAWN);
        List<ServerPlayer> players = getPlayerList().getPlayers();
        players.set(players.indexOf(oldPlayer), newPlayer);
        System.out.println(name + " respawned at " + SPAWN);
        ServerPlayerEvents.AFTER_RESPAWN.listeners().forEach(listener -> listener.afterRespawn(oldPlayer, newPlayer, false));
    }

    public void leave(String name) {
        ServerPlayer player = getPlayerList().getPlayerByName(name);
        ServerPlayConnectionEvents.DISCONNECT.listeners()
                .forEach(listener -> listener.accept(new ServerGamePacketListenerImpl(player), this));
        getPlayerList().getPlayers().remove(player);
        System.out.println(name + " left");
    }
}
