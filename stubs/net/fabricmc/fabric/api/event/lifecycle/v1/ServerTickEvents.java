// Stand-in for Fabric API's ServerTickEvents, fired by the host at the start of every tick.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerTickEvents {
    public static final Event<Consumer<MinecraftServer>> START_SERVER_TICK = new Event<>();
}
