/*
 * Keeps one global grace timer as a singleton. tick advances it by wall-clock milliseconds, but
 * only while someone is online, and each query compares the total against the duration read from
 * GraceConfig at that moment. onServerStart or activateGracePeriod starts the timer from zero, and
 * onServerStop stops and clears it. tick also broadcasts the end of the period once.
 */
package com.bridemex;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class GracePeriodManager {
    private static final GracePeriodManager INSTANCE = new GracePeriodManager();

    private boolean gracePeriodRunning = false;
    private long activeGraceElapsedMs = 0;
    private long lastTickTimeMs = 0;
    /**
     * Login times per player UUID, added on join and removed on leave.
     */
    private final Map<UUID, Long> playerJoinTimes = new HashMap<>();
    private boolean gracePeriodEndAnnounced = false;

    public static GracePeriodManager getInstance() {
        return INSTANCE;
    }

    public void onServerStart(MinecraftServer server) {
        gracePeriodRunning = true;
        activeGraceElapsedMs = 0;
        // Starting the clock now keeps time before the start from being counted by the first tick.
        lastTickTimeMs = System.currentTimeMillis();
        gracePeriodEndAnnounced = false;
    }

    public void onServerStop(MinecraftServer server) {
        gracePeriodRunning = false;
        activeGraceElapsedMs = 0;
        lastTickTimeMs = 0;
        playerJoinTimes.clear();
        gracePeriodEndAnnounced = false;
    }

    public void activateGracePeriod(MinecraftServer server) {
        gracePeriodRunning = true;
        activeGraceElapsedMs = 0;
        lastTickTimeMs = System.currentTimeMillis();
        gracePeriodEndAnnounced = false;
    }

    public void onPlayerJoin(ServerPlayer player) {
        playerJoinTimes.put(player.getUUID(), System.currentTimeMillis());
    }

    public void onPlayerLeave(ServerPlayer player) {
        playerJoinTimes.remove(player.getUUID());
    }

    public void tick(MinecraftServer server) {
        if (!gracePeriodRunning) return;

        long currentTimeMs = System.currentTimeMillis();
        if (lastTickTimeMs <= 0) {
            lastTickTimeMs = currentTimeMs;
        }

        // The clamp keeps a backwards clock step from subtracting time. lastTickTimeMs is updated
        // even when no one is online, so an empty stretch is never added later; at 50 ms per tick
        // with one player online, 20 ticks add 1000 ms.
        long elapsedSinceLastTickMs = Math.max(0, currentTimeMs - lastTickTimeMs);
        lastTickTimeMs = currentTimeMs;

        // Grace timer only advances while at least one player is online.
        if (server.getPlayerList().getPlayerCount() > 0 && isGracePeriodActive(server)) {
            activeGraceElapsedMs += elapsedSinceLastTickMs;
        }

        // Notify all players when grace period expires
        if (!gracePeriodEndAnnounced && !isGracePeriodActive(server)) {
            gracePeriodEndAnnounced = true;
            if (GraceConfig.showGraceNotifications) {
                Component msg = Component.literal("§c[Grace Period] Grace period has ended! Dying will now lock you in spectator mode.");
                server.getPlayerList().broadcastSystemMessage(msg, false);
            }
        }
    }

    /**
     * The answer comes from the global timer and is the same for every player.
     */
    public boolean isGracePeriodActive(ServerPlayer player) {
        if (!gracePeriodRunning) return false;

        // Seconds become milliseconds in long arithmetic: 3600 gives 3,600,000.
        long graceDurationMs = GraceConfig.graceDurationSeconds * 1000L;
        return activeGraceElapsedMs < graceDurationMs;
    }

    public boolean isGracePeriodActive(MinecraftServer server) {
        if (!gracePeriodRunning) return false;
        long graceDurationMs = GraceConfig.graceDurationSeconds * 1000L;
        return activeGraceElapsedMs < graceDurationMs;
    }

    public long getRemainingGracePeriodMs(MinecraftServer server) {
        if (!gracePeriodRunning) return 0;

        long graceDurationMs = GraceConfig.graceDurationSeconds * 1000L;
        // 3,600,000 ms configured minus 3,000,000 elapsed leaves 600,000; a duration shortened
        // below the elapsed time gives 0.
        return Math.max(0, graceDurationMs - activeGraceElapsedMs);
    }

    public void setGraceDuration(long seconds) {
        GraceConfig.graceDurationSeconds = seconds;
        GraceConfig.save();
    }
}
