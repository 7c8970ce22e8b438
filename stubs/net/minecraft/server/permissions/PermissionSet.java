// Stand-in for Minecraft's PermissionSet: what a command source may do. The console holds ALL_PERMISSIONS; a player,
// none of whom is an operator here, holds level 0, a set of its own and not NO_PERMISSIONS.
package net.minecraft.server.permissions;

public interface PermissionSet {
    PermissionSet NO_PERMISSIONS = permission -> false;
    PermissionSet ALL_PERMISSIONS = permission -> true;

    boolean hasPermission(Permission permission);
}
