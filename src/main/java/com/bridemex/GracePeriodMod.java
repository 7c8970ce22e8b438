/*
 * Mod entry point that logs startup and loads the settings file once.
 */
package com.bridemex;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GracePeriodMod implements ModInitializer {
    public static final String MOD_ID = "grace-period-mod";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("Initializing Grace Period Mod");
        // The success flag is ignored; on failure the built-in defaults stay in effect.
        GraceConfig.load();
    }
}
