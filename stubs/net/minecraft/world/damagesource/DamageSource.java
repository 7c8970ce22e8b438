// Stand-in for Minecraft's DamageSource: the damage type's id and the entity that dealt the damage, or null for a
// fall or a mob.
package net.minecraft.world.damagesource;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String type;
    private final Entity entity;

    public DamageSource(String type, Entity entity) {
        this.type = type;
        this.entity = entity;
    }

    public boolean is(TagKey tag) {
        return tag.ids().contains(type);
    }

    public Entity getEntity() {
        return entity;
    }
}
