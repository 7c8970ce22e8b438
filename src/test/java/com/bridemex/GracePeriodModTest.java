package com.bridemex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Runs the mod in the stand-in server as its start does (see README.md): the host loads it once per JVM, so every
 * test shares one server and begins with nobody online, the default settings and a fresh grace period.
 */
class GracePeriodModTest {
    /**
     * Relative to the working directory; it is deleted before the first start, so the mod must
     * write its defaults.
     */
    private static final Path CONFIG = Path.of("config/grace-period-mod.json");
    /**
     * Kept so restoreConsole can undo the redirect that resetServer makes.
     */
    private static final PrintStream CONSOLE = System.out;
    private static DedicatedServer server;
    /**
     * Captured at once, because resetServer's gp set commands save the settings again before any
     * test runs.
     */
    private static String configWrittenAtFirstStart;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @BeforeAll
    static void startServer() throws Exception {
        Files.deleteIfExists(CONFIG);
        server = new DedicatedServer();
        server.start();
        configWrittenAtFirstStart = Files.readString(CONFIG);
    }

    @BeforeEach
    void resetServer() {
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        // Copied first because leave removes each player from the list being walked.
        for (ServerPlayer player : server.getPlayerList().getPlayers().toArray(new ServerPlayer[0])) {
            server.leave(player.getGameProfile().name());
        }
        // dropItemsOnDeath needs no line, since createCorpse false forces it on. gp start resets
        // the remaining time to the 3600 s duration.
        run("gp set duration 3600", "gp set createCorpse false", "gp set showGraceNotifications true", "gp start");
    }

    @AfterEach
    void restoreConsole() {
        System.setOut(CONSOLE);
    }

    /** Runs the console lines and returns what the console printed for them. */
    private String run(String... lines) {
        // Drops earlier output, such as resetServer's replies.
        out.reset();
        for (String line : lines) {
            server.run(line);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Lets a one-second grace period run out; someone must be online. */
    private void endGrace() throws InterruptedException {
        // Ticks before and after a wait longer than the one-second duration, as the timer test
        // does; with nobody online the timer would not count.
        run("gp set duration 1", "gp start");
        server.tick();
        Thread.sleep(1100);
        server.tick();
    }

    @Test
    void firstStartWritesTheDefaults() {
        // 3600 s is the 60 minutes the join greeting reports.
        assertEquals("""
                {
                  "graceDurationSeconds": 3600,
                  "dropItemsOnDeath": true,
                  "createCorpse": false,
                  "showGraceNotifications": true
                }""", configWrittenAtFirstStart);
    }

    @Test
    void reloadTakesFileEditsWithDefaultsForMissingFieldsAndNoDropsBesideCorpses() throws Exception {
        run("gp set duration 120", "gp set showGraceNotifications false");
        Files.writeString(CONFIG, "{\"createCorpse\": true, \"dropItemsOnDeath\": true}");
        // The file's dropItemsOnDeath true gives way to createCorpse true. Missing fields take the
        // defaults, not the 120 and false just saved, and remaining follows the reloaded 3600 s
        // duration.
        assertEquals("""
                [Grace Period] Config reloaded.
                [Grace Period] active=true, remaining=3600s, duration=3600s, createCorpse=true, dropItemsOnDeath=false, showNotifications=true
                """, run("gp reload", "gp status"));

        // An empty file and a cut-off object both fail and leave the last good settings in place;
        // the input labels which one failed.
        for (String unreadable : new String[] {"", "{\"createCorpse\": false,"}) {
            Files.writeString(CONFIG, unreadable);
            assertEquals("""
                    [Grace Period] Config could not be read; see the server log.
                    [Grace Period] active=true, remaining=3600s, duration=3600s, createCorpse=true, dropItemsOnDeath=false, showNotifications=true
                    """, run("gp reload", "gp status"), unreadable);
        }
    }

    @Test
    void timerCountsOnlyWhileSomeoneIsOnlineAndAnnouncesTheEndOnce() throws Exception {
        // Nobody is online, so over a second passes and yet 1 s is still left.
        run("gp set duration 1", "gp start");
        server.tick();
        Thread.sleep(1100);
        server.tick();
        assertTrue(run("gp status").contains("active=true, remaining=1s"));

        run("join Alex");
        server.tick();
        Thread.sleep(1100);
        // Discards the join greeting and the first tick's output, so exactly one broadcast across
        // the next two ticks shows the end is announced once.
        out.reset();
        server.tick();
        server.tick();
        assertEquals("[broadcast] §c[Grace Period] Grace period has ended! Dying will now lock you in spectator mode.\n",
                out.toString(StandardCharsets.UTF_8));
        assertTrue(run("gp status").contains("active=false, remaining=0s"));
        assertTrue(run("gp start", "gp status").contains("active=true, remaining=1s"));
    }

    @Test
    void setCommandsChangeAndSaveTheSettings() throws Exception {
        // 0 fails the argument's minimum of 1 before the mod runs; the graceperiod alias and a
        // leading slash reach the same commands.
        assertEquals("""
                Integer must not be less than 1, found 0
                [Grace Period] duration set to 120 seconds.
                [Grace Period] createCorpse set to true. Corpse graves enabled.
                [Grace Period] showGraceNotifications set to false.
                [Grace Period] active=true, remaining=120s, duration=120s, createCorpse=true, dropItemsOnDeath=false, showNotifications=false
                """, run("gp set duration 0", "graceperiod set duration 120", "/gp set createCorpse true",
                "gp set showGraceNotifications false", "gp status"));
        assertEquals("""
                {
                  "graceDurationSeconds": 120,
                  "dropItemsOnDeath": false,
                  "createCorpse": true,
                  "showGraceNotifications": false
                }""", Files.readString(CONFIG));

        assertEquals("[Grace Period] createCorpse set to false. Item drops forced on.\n", run("gp set createCorpse false"));
        assertTrue(Files.readString(CONFIG).contains("\"dropItemsOnDeath\": true"));
    }

    @Test
    void playersWhoAreNotOperatorsCannotRunTheCommands() {
        run("join Alex");
        // A failed requirement makes the dispatcher skip the node, so a non-operator sees an
        // unknown command.
        assertEquals("[to Alex] Unknown or incomplete command: gp start\n", run("as Alex gp start"));
    }

    @Test
    void playerAttacksAreCancelledOnlyDuringGrace() throws Exception {
        run("join Alex", "join Bob");
        assertEquals("[to Alex] §c[Grace Period] PvP is disabled during grace period!\ndamage to Bob was cancelled\n",
                run("attack Alex Bob"));
        // Damage with no attacking player, the "-" case, goes through even during grace.
        assertEquals("damage to Bob went through\n", run("attack - Bob"));

        endGrace();
        assertEquals("damage to Bob went through\n", run("attack Alex Bob"));
    }

    @Test
    void deathDropsTheItemsOnceAtTheDeathSpotUnlessATotemSavesThePlayer() {
        // give splits the 100 dirt into 64 and 36, hence two dirt drops.
        run("join Alex 10 64 10", "give Alex totem_of_undying 1", "give Alex diamond 10", "give Alex dirt 100");
        assertEquals("Alex was saved by a totem of undying\n", run("kill Alex"));
        // Drops land at the death block's centre, with 0.5 added on each axis. They are printed
        // before the death line, so the server's own drop loop after it finds an empty inventory.
        assertEquals("""
                spawned item entity at (10.5, 64.5, 10.5): 10 diamond
                spawned item entity at (10.5, 64.5, 10.5): 64 dirt
                spawned item entity at (10.5, 64.5, 10.5): 36 dirt
                Alex died at (10, 64, 10)
                """, run("kill Alex"));

        run("join Bob 10 64 10", "give Bob totem_of_undying 1");
        // generic_kill bypasses the totem, so the totem itself drops.
        assertEquals("""
                spawned item entity at (10.5, 64.5, 10.5): 1 totem_of_undying
                Bob died at (10, 64, 10)
                """, run("kill Bob generic_kill"));
    }

    @Test
    void corpseGraveHoldsTheItemsUnderTheOwnersHeadAndDropsWhatDoesNotFit() {
        // The diamonds merge into one stack of 10, and 1920 dirt is 30 stacks of 64.
        run("gp set createCorpse true", "join Alex 20 100 20", "give Alex diamond 5", "give Alex diamond 5",
                "give Alex dirt 1920");
        assertEquals("Alex died at (20, 100, 20)\n", run("kill Alex"));

        String respawn = run("respawn Alex");
        // A cobblestone floor goes under the death spot, with the barrel on it and the head above.
        // The barrel's 27 expected slots hold the diamonds and 26 dirt stacks, so 30 - 26 = 4
        // stacks drop above it.
        assertTrue(respawn.contains("""
                block at (20, 99, 20) set to cobblestone
                block at (20, 100, 20) set to barrel
                block at (20, 101, 20) set to player_head
                """ + "spawned item entity at (20.5, 101.0, 20.5): 64 dirt\n".repeat(4)
                + "[to Alex] §7[Grace Period] Corpse grave created at death location.\n"), respawn);
        assertTrue(respawn.contains("player_head at (20, 101, 20) owned by Alex\n"), respawn);
        assertTrue(respawn.contains("barrel at (20, 100, 20) holds [10 diamond, " + "64 dirt, ".repeat(25) + "64 dirt]\n"),
                respawn);

        // Corpses are switched off between Bob's death and his respawn, so his diamonds drop at
        // his death spot.
        run("join Bob 25 64 25", "give Bob diamond 4", "kill Bob", "gp set createCorpse false");
        assertTrue(run("respawn Bob").contains("spawned item entity at (25.5, 64.5, 25.5): 4 diamond\n"));
    }

    @Test
    void graveTakesTheNextFreeSpotAndLaysNoFloorOnSolidGround() {
        run("gp set createCorpse true", "join Alex 30 64 30", "kill Alex", "respawn Alex", "leave Alex",
                "join Alex 30 64 30", "give Alex stone 1", "kill Alex");
        String respawn = run("respawn Alex");
        // The first grave fills y 64 and 65, so the new barrel stands at 66 on that head and needs
        // no floor.
        assertTrue(respawn.startsWith("""
                Alex respawned at (0, 64, 0)
                block at (30, 66, 30) set to barrel
                block at (30, 67, 30) set to player_head
                """), respawn);
    }

    @Test
    void respawnIsInSurvivalDuringGraceAndInSpectatorAfter() throws Exception {
        run("join Alex", "kill Alex");
        assertEquals("""
                Alex respawned at (0, 64, 0)
                Alex's game mode set to SURVIVAL
                [to Alex] §a[Grace Period] You respawned! Grace period is still active.
                """, run("respawn Alex"));

        endGrace();
        run("kill Alex");
        assertEquals("""
                Alex respawned at (0, 64, 0)
                Alex's game mode set to SPECTATOR
                [to Alex] §c[Grace Period] Grace period ended. You are now in spectator mode.
                """, run("respawn Alex"));
    }

    @Test
    void graveIsNotBuiltForAPlayerWhoLeftBeforeRespawning() {
        // Leaving before respawning cancels the grave: no block lines follow, though Alex held a
        // diamond.
        run("gp set createCorpse true", "join Alex 40 64 40", "give Alex diamond 1", "kill Alex", "leave Alex",
                "join Alex 40 64 40");
        assertEquals("""
                Alex respawned at (0, 64, 0)
                Alex's game mode set to SURVIVAL
                [to Alex] §a[Grace Period] You respawned! Grace period is still active.
                """, run("respawn Alex"));
    }

    @Test
    void joiningDuringGraceIsWelcomedWithTheMinutesLeftUnlessNotificationsAreOff() throws Exception {
        assertEquals("""
                Alex joined at (0, 64, 0)
                [to Alex] §6[Grace Period] Welcome! Respawning is enabled.
                [to Alex] §6[Grace Period] Time remaining: 60 minutes
                """, run("join Alex"));
        run("gp set showGraceNotifications false");
        // With notifications off, only the server's join line prints.
        assertEquals("Bea joined at (0, 64, 0)\n", run("join Bea"));

        run("gp set showGraceNotifications true");
        endGrace();
        // After grace nobody is greeted, even with notifications on.
        assertEquals("Cid joined at (0, 64, 0)\n", run("join Cid"));
    }
}
