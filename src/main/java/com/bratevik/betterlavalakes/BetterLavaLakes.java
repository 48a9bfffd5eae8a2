/*
 * Mod entry point that logs one message at startup and builds identifiers under the mod's
 * namespace.
 */
package com.bratevik.betterlavalakes;

import net.fabricmc.api.ModInitializer;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BetterLavaLakes implements ModInitializer {
    public static final String MOD_ID = "better-lava-lakes";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("Better Lava Lakes initialized successfully!");
    }

    /**
     * Uses MOD_ID as the namespace, so id("x") yields better-lava-lakes:x.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
