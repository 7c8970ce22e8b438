// Stand-in for Minecraft's DamageTypeTags: damage that no totem of undying stops (/kill and the void).
package net.minecraft.tags;

import java.util.Set;

public final class DamageTypeTags {
    public static final TagKey BYPASSES_INVULNERABILITY = new TagKey(Set.of("generic_kill", "out_of_world"));

    private DamageTypeTags() {
    }
}
