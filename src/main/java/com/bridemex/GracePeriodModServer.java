/*
 * Hooks a dedicated-server mod into Fabric: it registers commands and listeners, and hands server
 * start, the start of each tick and stopping to one shared GracePeriodManager instance, whose
 * state links these callbacks.
 */
package com.bridemex;

import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GracePeriodModServer implements DedicatedServerModInitializer {
	private static final Logger LOGGER = LoggerFactory.getLogger("grace-period-mod/server");

	@Override
	public void onInitializeServer() {
		LOGGER.info("Initializing Grace Period Mod Server");

		// Command registration
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
			// Only the dispatcher is used, so commands register the same way in every environment.
			GraceCommands.register(dispatcher);
		});

		// Server lifecycle events
		ServerLifecycleEvents.SERVER_STARTED.register(server -> {
			LOGGER.info("Server started. Grace period duration: {} seconds", GraceConfig.graceDurationSeconds);
			GracePeriodManager.getInstance().onServerStart(server);
		});

		ServerTickEvents.START_SERVER_TICK.register(server -> {
			// Runs before each tick's world update, so the manager sees every tick.
			GracePeriodManager.getInstance().tick(server);
		});

		ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
			GracePeriodManager.getInstance().onServerStop(server);
		});

		// Register event listeners
		GraceEventListeners.register();
	}
}
