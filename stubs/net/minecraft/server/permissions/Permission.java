// Stand-in for Minecraft's Permission: here only a command level, from 0 (anyone) to 4 (owner).
package net.minecraft.server.permissions;

public record Permission(int level) {
}
