// Stand-in for Minecraft's TagKey: the ids that the tag holds, written here in place of the game's data files.
package net.minecraft.tags;

import java.util.Set;

public record TagKey(Set<String> ids) {
}
