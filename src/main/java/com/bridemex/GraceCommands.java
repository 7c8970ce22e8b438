/*
 * Registers an operator-only command tree twice, under a long and a short name. The tree reports
 * the grace timer and settings, restarts the timer, reloads the config file and changes three
 * settings. Each leaf reads or writes the static fields of GraceConfig or calls the
 * GracePeriodManager singleton, so a change takes effect on the next check without a restart. Each
 * setter persists its change by saving the file. Handlers return 1 on success and 0 when a reload
 * fails.
 */
package com.bridemex;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.Permissions;

public final class GraceCommands {
    private GraceCommands() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Each call builds a fresh, identical tree, so both names accept the same subcommands and
        // the same permission check.
        dispatcher.register(createRootCommand("graceperiod"));
        dispatcher.register(createRootCommand("gp"));
    }

    /**
     * Only operators with the game master command level, and the console, may run these; every
     * subcommand inherits that check.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> createRootCommand(String name) {
        return Commands.literal(name)
                .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .then(Commands.literal("status")
                        .executes(ctx -> {
                            CommandSourceStack source = ctx.getSource();
                            long remainingMs = GracePeriodManager.getInstance().getRemainingGracePeriodMs(source.getServer());
                            // Integer division drops the fraction: 1999 ms left shows as 1s, and a
                            // stopped timer shows 0s.
                            long remainingSec = remainingMs / 1000;
                            // The false argument sends the reply only to the caller; the
                            // subcommands that change state pass true so other operators also see
                            // it.
                            source.sendSuccess(() -> Component.literal(
                                    "[Grace Period] active=" + GracePeriodManager.getInstance().isGracePeriodActive(source.getServer())
                                            + ", remaining=" + remainingSec + "s"
                                            + ", duration=" + GraceConfig.graceDurationSeconds + "s"
                                            + ", createCorpse=" + GraceConfig.createCorpse
                                            + ", dropItemsOnDeath=" + GraceConfig.dropItemsOnDeath
                                            + ", showNotifications=" + GraceConfig.showGraceNotifications
                            ), false);
                            return 1;
                        }))
                .then(Commands.literal("start")
                        .executes(ctx -> {
                            CommandSourceStack source = ctx.getSource();
                            // Resets elapsed time to zero and marks the timer running, so it
                            // restarts a running period or revives an ended one, and the end will
                            // be announced again.
                            GracePeriodManager.getInstance().activateGracePeriod(source.getServer());
                            source.sendSuccess(() -> Component.literal("[Grace Period] Started for " + GraceConfig.graceDurationSeconds + " seconds."), true);
                            return 1;
                        }))
                .then(Commands.literal("reload")
                        .executes(ctx -> {
                            // Re-reads the file, overwriting any in-memory values; if the file is
                            // missing the current values are written out instead, and if it can't be
                            // read or parsed they stay.
                            if (!GraceConfig.load()) {
                                ctx.getSource().sendFailure(Component.literal("[Grace Period] Config could not be read; see the server log."));
                                return 0;
                            }
                            ctx.getSource().sendSuccess(() -> Component.literal("[Grace Period] Config reloaded."), true);
                            return 1;
                        }))
                .then(Commands.literal("set")
                        .then(Commands.literal("duration")
                                .then(Commands.argument("seconds", IntegerArgumentType.integer(1))
                                        .executes(ctx -> {
                                            int seconds = IntegerArgumentType.getInteger(ctx, "seconds");
                                            // Only the length changes and the elapsed time is
                                            // kept, so a value below the time already spent ends
                                            // the grace period at the next check: 600 s after 700
                                            // s elapsed ends it at once.
                                            GracePeriodManager.getInstance().setGraceDuration(seconds);
                                            ctx.getSource().sendSuccess(() -> Component.literal("[Grace Period] duration set to " + seconds + " seconds."), true);
                                            return 1;
                                        })))
                        .then(Commands.literal("createCorpse")
                                .then(Commands.argument("value", BoolArgumentType.bool())
                                        .executes(ctx -> {
                                            boolean value = BoolArgumentType.getBool(ctx, "value");
                                            // Goes through the setter so dropItemsOnDeath is
                                            // recomputed as the opposite of createCorpse and the
                                            // file is saved; the reply's second sentence reports
                                            // that forced change.
                                            GraceConfig.setCreateCorpse(value);
                                            ctx.getSource().sendSuccess(() -> Component.literal(
                                                    "[Grace Period] createCorpse set to " + value + ". " + (value ? "Corpse graves enabled." : "Item drops forced on.")
                                            ), true);
                                            return 1;
                                        })))
                        .then(Commands.literal("showGraceNotifications")
                                .then(Commands.argument("value", BoolArgumentType.bool())
                                        .executes(ctx -> {
                                            boolean value = BoolArgumentType.getBool(ctx, "value");
                                            // Set directly and then saved; save also reapplies the
                                            // createCorpse rule, which leaves this flag untouched.
                                            GraceConfig.showGraceNotifications = value;
                                            GraceConfig.save();
                                            ctx.getSource().sendSuccess(() -> Component.literal("[Grace Period] showGraceNotifications set to " + value + "."), true);
                                            return 1;
                                        }))));
    }
}
