package net.fabricmc.api;

/**
 * Stands in for Fabric Loader's entrypoint type: the loader calls onInitialize once on each class
 * that a mod's fabric.mod.json names under "main".
 */
public interface ModInitializer {
    void onInitialize();
}
