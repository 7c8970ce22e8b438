// Stand-in for the Fabric loader's DedicatedServerModInitializer: a "server" entrypoint, called after the "main" ones.
package net.fabricmc.api;

public interface DedicatedServerModInitializer {
    void onInitializeServer();
}
