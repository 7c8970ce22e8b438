// Stand-in for Minecraft's PermissionSet: players hold NO_PERMISSIONS (none is an operator here), the console ALL_PERMISSIONS.
package net.minecraft.server.permissions;

public final class PermissionSet {
    public static final PermissionSet NO_PERMISSIONS = new PermissionSet();
    public static final PermissionSet ALL_PERMISSIONS = new PermissionSet();
}
