// Stand-in for Fabric API's ServerLivingEntityEvents: the host lets the damage or death happen only if every listener allows it.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

public final class ServerLivingEntityEvents {
    public static final Event<Allow> ALLOW_DAMAGE = new Event<>();
    public static final Event<Allow> ALLOW_DEATH = new Event<>();

    public interface Allow {
        boolean allow(Entity entity, DamageSource source, float amount);
    }
}
