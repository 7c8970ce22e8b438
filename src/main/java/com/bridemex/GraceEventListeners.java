/*
 * Hooks server events to apply the grace rules. It blocks player-on-player damage while the grace
 * timer runs and moves a dying player's items either to drops at the death spot or into a barrel
 * grave. On respawn it puts the player in survival during grace and in spectator after it. Death
 * handling is split across two events that share the playerDeathLocations map: the death hook
 * snapshots and clears the inventory and, when corpses are on, stores a record, and the respawn
 * hook builds the grave from that record and removes it. Grave building finds a free spot, places
 * the blocks and sets the head's owner by reflection.
 */
package com.bridemex;

import com.mojang.authlib.GameProfile;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SkullBlockEntity;

public class GraceEventListeners {
    /**
     * Pending deaths keyed by player UUID. Entries are written in the death hook only when corpses
     * are on and removed at respawn or disconnect; a second death before respawning overwrites the
     * first record.
     */
    private static final Map<UUID, DeathRecord> playerDeathLocations = new HashMap<>();

    public static void register() {
        registerDeathListener();
        registerDamageListener();
        registerPlayerJoinListener();
        registerPlayerLeaveListener();
    }

    private static void registerPlayerJoinListener() {
        // Login is the hook here, so the join time and welcome message come once per connection.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            ServerPlayer player = handler.player;
            GracePeriodManager.getInstance().onPlayerJoin(player);

            if (GraceConfig.showGraceNotifications && GracePeriodManager.getInstance().isGracePeriodActive(player)) {
                player.sendSystemMessage(Component.literal("§6[Grace Period] Welcome! Respawning is enabled."));
                long remainingMs = GracePeriodManager.getInstance().getRemainingGracePeriodMs(player.level().getServer());
                // Whole minutes, rounded down: 119999 ms shows 1, and anything under a minute
                // shows 0.
                long remainingMin = remainingMs / 60000;
                player.sendSystemMessage(Component.literal("§6[Grace Period] Time remaining: " + remainingMin + " minutes"));
            }
        });
    }

    private static void registerPlayerLeaveListener() {
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            ServerPlayer player = handler.player;
            GracePeriodManager.getInstance().onPlayerLeave(player);
            // Discards any pending death record, so a player who leaves between death and respawn
            // gets no grave from it.
            playerDeathLocations.remove(player.getUUID());
        });
    }

    private static void registerDeathListener() {
        // The hook always returns true, so it never prevents a death; it only moves the items out
        // of the inventory.
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, damageSource, damageAmount) -> {
            // The game checks for a totem of undying after this hook, so a player it will save is
            // left with the inventory, totem included.
            if (entity instanceof ServerPlayer player && !isSavedByTotem(player, damageSource)) {
                // The copies outlive the clear below; the record or the drops use them rather than
                // the now-empty inventory.
                List<ItemStack> snapshot = snapshotInventory(player);
                ServerLevel level = player.level();
                BlockPos deathPos = player.blockPosition().immutable();

                if (GraceConfig.createCorpse) {
                    playerDeathLocations.put(player.getUUID(), new DeathRecord(level, deathPos, player.getGameProfile(), snapshot));
                    // Emptying the inventory leaves nothing for the game's own death handling to
                    // drop, so items appear only where this code puts them.
                    clearPlayerInventory(player);
                } else {
                    // Drops any stale record from an earlier death so the respawn hook's fallback
                    // branch cannot spawn it again.
                    playerDeathLocations.remove(player.getUUID());
                    if (GraceConfig.dropItemsOnDeath) {
                        spawnSnapshotDrops(level, deathPos, snapshot);
                    }
                    clearPlayerInventory(player);
                }
            }

            return true;
        });

        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            // alive is true for a respawn that did not follow a death, such as leaving the End, so
            // graves and game-mode changes are skipped.
            if (alive) {
                return;
            }

            GracePeriodManager mgr = GracePeriodManager.getInstance();

            if (GraceConfig.createCorpse) {
                DeathRecord record = playerDeathLocations.get(oldPlayer.getUUID());
                if (record != null) {
                    BlockPos gravePos = placeCorpseGrave(record);
                    // Null means none of the eight candidate spots was free; in that case no
                    // barrel is filled and nothing is stored.
                    if (gravePos != null) {
                        storeSnapshotLootInGrave(record.level(), gravePos, record.loot());
                    }

                    if (GraceConfig.showGraceNotifications) {
                        newPlayer.sendSystemMessage(Component.literal("§7[Grace Period] Corpse grave created at death location."));
                    }
                }

                // Removed whether or not a record existed, so the map holds no entry for this
                // player after the respawn.
                playerDeathLocations.remove(oldPlayer.getUUID());
            } else {
                // A record left here means corpses were turned off between death and respawn; the
                // inventory is already cleared, so its items drop at the death spot instead.
                DeathRecord record = playerDeathLocations.remove(oldPlayer.getUUID());
                if (record != null) {
                    spawnSnapshotDrops(record.level(), record.pos(), record.loot());
                }
            }

            // Checked on every death respawn; a death after the timer has run out puts the player
            // into spectator mode.
            if (mgr.isGracePeriodActive(newPlayer)) {
                newPlayer.setGameMode(GameType.SURVIVAL);
                if (GraceConfig.showGraceNotifications) {
                    newPlayer.sendSystemMessage(Component.literal("§a[Grace Period] You respawned! Grace period is still active."));
                }
            } else {
                newPlayer.setGameMode(GameType.SPECTATOR);
                if (GraceConfig.showGraceNotifications) {
                    newPlayer.sendSystemMessage(Component.literal("§c[Grace Period] Grace period ended. You are now in spectator mode."));
                }
            }
        });
    }

    /**
     * Mirrors the game's totem check: a totem of undying in either hand saves the player unless the
     * damage bypasses invulnerability, as /kill and the void do.
     */
    private static boolean isSavedByTotem(ServerPlayer player, DamageSource damageSource) {
        if (damageSource.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return false;
        }

        // Covers both the main hand and the off hand.
        for (InteractionHand hand : InteractionHand.values()) {
            if (player.getItemInHand(hand).is(Items.TOTEM_OF_UNDYING)) {
                return true;
            }
        }
        return false;
    }

    private static void registerDamageListener() {
        // Returning false cancels the damage. Only a hit whose responsible entity is another
        // player is cancelled, and only while the grace timer runs, so mobs, falls and other
        // sources still hurt.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            if (entity instanceof ServerPlayer player) {
                GracePeriodManager mgr = GracePeriodManager.getInstance();
                if (!mgr.isGracePeriodActive(player)) {
                    return true;
                }

                // getEntity is the entity responsible rather than the direct one, so an arrow shot
                // by a player is blocked too; the attacker gets the message on every blocked hit.
                Entity sourceEntity = source.getEntity();
                if (sourceEntity instanceof ServerPlayer attacker) {
                    attacker.sendSystemMessage(Component.literal("§c[Grace Period] PvP is disabled during grace period!"));
                    return false;
                }
            }

            return true;
        });
    }

    /**
     * Builds the grave as a column: cobblestone under the spot when that block is replaceable, a
     * barrel at the spot and the dead player's head on top. Returns the barrel position, or null
     * when findGravePos found none.
     */
    private static BlockPos placeCorpseGrave(DeathRecord record) {
        ServerLevel level = record.level();
        BlockPos gravePos = findGravePos(level, record.pos());
        if (gravePos == null) {
            return null;
        }

        BlockPos below = gravePos.below();
        if (level.getBlockState(below).canBeReplaced()) {
            // UPDATE_ALL updates neighbours and sends the change to clients.
            level.setBlock(below, Blocks.COBBLESTONE.defaultBlockState(), Block.UPDATE_ALL);
        }

        level.setBlock(gravePos, Blocks.BARREL.defaultBlockState(), Block.UPDATE_ALL);
        BlockPos headPos = gravePos.above();
        level.setBlock(headPos, Blocks.PLAYER_HEAD.defaultBlockState(), Block.UPDATE_ALL);

        // The head block is placed first so that its block entity exists to receive the profile.
        BlockEntity headEntity = level.getBlockEntity(headPos);
        if (headEntity instanceof SkullBlockEntity skull) {
            applySkullProfile(skull, record.profile());
            skull.setChanged();
        }

        return gravePos;
    }

    /**
     * Copies each non-empty stack into the barrel at gravePos; what does not fit is spawned as an
     * item entity one block above the barrel's base. A barrel has 27 slots, so a snapshot of 30
     * stacks that cannot merge leaves 3 to be spawned.
     */
    private static void storeSnapshotLootInGrave(ServerLevel level, BlockPos gravePos, List<ItemStack> snapshotLoot) {
        BlockEntity graveEntity = level.getBlockEntity(gravePos);
        if (!(graveEntity instanceof Container container)) {
            return;
        }

        for (ItemStack stack : snapshotLoot) {
            if (stack.isEmpty()) {
                continue;
            }

            ItemStack remaining = insertIntoContainer(container, stack.copy());
            if (!remaining.isEmpty()) {
                ItemEntity overflow = new ItemEntity(level, gravePos.getX() + 0.5, gravePos.getY() + 1.0, gravePos.getZ() + 0.5, remaining);
                level.addFreshEntity(overflow);
            }
        }
    }

    /**
     * Fills the container in two passes and returns the leftover, which is empty when everything
     * fit. The first pass tops up existing stacks of the same item and components; the second puts
     * the rest into empty slots. With 40 arrows and one slot holding 50, 14 go into that slot and
     * the remaining 26 go into the first empty slot.
     */
    private static ItemStack insertIntoContainer(Container container, ItemStack stack) {
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }

        for (int i = 0; i < container.getContainerSize() && !stack.isEmpty(); i++) {
            ItemStack slot = container.getItem(i);
            // Skips empty slots, other items and full stacks; empty slots are handled by the
            // second pass.
            if (slot.isEmpty() || !ItemStack.isSameItemSameComponents(slot, stack) || slot.getCount() >= slot.getMaxStackSize()) {
                continue;
            }

            int transfer = Math.min(slot.getMaxStackSize() - slot.getCount(), stack.getCount());
            // The slot stack is changed in place; setItem afterwards still tells the container
            // about it.
            slot.grow(transfer);
            stack.shrink(transfer);
            container.setItem(i, slot);
        }

        for (int i = 0; i < container.getContainerSize() && !stack.isEmpty(); i++) {
            ItemStack slot = container.getItem(i);
            if (!slot.isEmpty()) {
                continue;
            }

            // Capped at the item's own maximum, so one oversize stack is split over several empty
            // slots.
            int transfer = Math.min(stack.getMaxStackSize(), stack.getCount());
            ItemStack moved = stack.copy();
            moved.setCount(transfer);
            container.setItem(i, moved);
            stack.shrink(transfer);
        }

        // Marks the block entity as changed so the new contents are saved with the chunk.
        container.setChanged();
        return stack;
    }

    private static void spawnSnapshotDrops(ServerLevel level, BlockPos deathPos, List<ItemStack> snapshotLoot) {
        for (ItemStack stack : snapshotLoot) {
            if (stack.isEmpty()) {
                continue;
            }

            // Each stack spawns at the centre of the death block; the copies leave the snapshot
            // list unchanged.
            ItemEntity drop = new ItemEntity(level,
                    deathPos.getX() + 0.5,
                    deathPos.getY() + 0.5,
                    deathPos.getZ() + 0.5,
                    stack.copy());
            level.addFreshEntity(drop);
        }
    }

    /**
     * Tries the death block, one and two blocks above it, one below, then the four horizontal
     * neighbours, in that order. It returns the first spot where both that block and the block
     * above it are replaceable, such as air, or null if none qualifies.
     */
    private static BlockPos findGravePos(ServerLevel level, BlockPos basePos) {
        BlockPos[] candidates = new BlockPos[] {
                basePos,
                basePos.above(),
                basePos.above(2),
                basePos.below(),
                basePos.north(),
                basePos.south(),
                basePos.east(),
                basePos.west()
        };

        for (BlockPos pos : candidates) {
            // Keeps the spot and the block above it within the level's vertical bounds as this
            // code compares them, so the barrel and head are never placed outside the world.
            if (pos.getY() < level.getMinY() || pos.getY() >= level.getMaxY()) {
                continue;
            }

            BlockPos above = pos.above();
            if (above.getY() >= level.getMaxY()) {
                continue;
            }

            if (level.getBlockState(pos).canBeReplaced() && level.getBlockState(above).canBeReplaced()) {
                return pos.immutable();
            }
        }

        return null;
    }

    /**
     * Sets the head's owner by reflection. It first tries any public one-argument method, whatever
     * its name, whose parameter is GameProfile or a type named ResolvableProfile, then a field of
     * either type declared on the skull class itself. The first that succeeds wins. Exceptions are
     * swallowed, and if nothing fits the head keeps its default look; a null profile leaves the
     * head unchanged.
     */
    private static void applySkullProfile(SkullBlockEntity skull, GameProfile profile) {
        if (profile == null) {
            return;
        }

        // getMethods lists public methods, including inherited ones, in no guaranteed order, so
        // which matching method runs first is not fixed.
        Method[] methods = skull.getClass().getMethods();
        for (Method method : methods) {
            if (method.getParameterCount() != 1) {
                continue;
            }

            Class<?> paramType = method.getParameterTypes()[0];
            try {
                if (paramType == GameProfile.class) {
                    method.setAccessible(true);
                    method.invoke(skull, profile);
                    return;
                }

                if (paramType.getSimpleName().equals("ResolvableProfile")) {
                    Object resolvable = tryCreateResolvableProfile(paramType, profile);
                    if (resolvable == null) {
                        continue;
                    }

                    method.setAccessible(true);
                    method.invoke(skull, resolvable);
                    return;
                }
            } catch (Throwable ignored) {
                // Continue trying other methods.
            }
        }

        // getDeclaredFields covers only fields declared on the skull's own class, not inherited
        // ones; setAccessible lets private ones be set.
        Field[] fields = skull.getClass().getDeclaredFields();
        for (Field field : fields) {
            try {
                if (field.getType() == GameProfile.class) {
                    field.setAccessible(true);
                    field.set(skull, profile);
                    return;
                }

                if (field.getType().getSimpleName().equals("ResolvableProfile")) {
                    Object resolvable = tryCreateResolvableProfile(field.getType(), profile);
                    if (resolvable == null) {
                        continue;
                    }

                    field.setAccessible(true);
                    field.set(skull, resolvable);
                    return;
                }
            } catch (Throwable ignored) {
                // Continue trying other fields.
            }
        }
    }

    /**
     * Builds an instance of the given profile type from a GameProfile. It first uses any static
     * method returning that type whose parameters buildArguments can fill, then any constructor it
     * can fill. The first candidate found is invoked; if that call throws, the method returns null
     * rather than trying the next candidate.
     */
    private static Object tryCreateResolvableProfile(Class<?> type, GameProfile profile) {
        try {
            for (Method method : type.getDeclaredMethods()) {
                if (!Modifier.isStatic(method.getModifiers())) {
                    continue;
                }

                if (!type.isAssignableFrom(method.getReturnType())) {
                    continue;
                }

                Object[] args = buildArguments(method.getParameterTypes(), profile);
                if (args == null) {
                    continue;
                }

                method.setAccessible(true);
                return method.invoke(null, args);
            }

            for (Constructor<?> ctor : type.getDeclaredConstructors()) {
                Object[] args = buildArguments(ctor.getParameterTypes(), profile);
                if (args == null) {
                    continue;
                }

                ctor.setAccessible(true);
                return ctor.newInstance(args);
            }
        } catch (Throwable ignored) {
            return null;
        }

        return null;
    }

    /**
     * Maps each parameter type to a value from the profile and returns null as soon as a type has
     * no mapping, which rules that method or constructor out. A zero-parameter signature yields an
     * empty array and so matches.
     */
    private static Object[] buildArguments(Class<?>[] paramTypes, GameProfile profile) {
        Object[] args = new Object[paramTypes.length];
        for (int i = 0; i < paramTypes.length; i++) {
            Class<?> p = paramTypes[i];
            if (p == GameProfile.class) {
                args[i] = profile;
            } else if (p == UUID.class) {
                args[i] = profile.id();
            } else if (p == String.class) {
                args[i] = profile.name();
            } else if (p == Optional.class) {
                // Optional gets the id, or the name when the id is null; the element type is
                // erased, so an Optional parameter of either kind receives the same value.
                args[i] = profile.id() != null ? Optional.of(profile.id()) : Optional.ofNullable(profile.name());
            } else {
                return null;
            }
        }
        return args;
    }

    /**
     * Copies every non-empty slot the inventory exposes as a container, so the snapshot is
     * unaffected when the inventory is cleared next.
     */
    private static List<ItemStack> snapshotInventory(ServerPlayer player) {
        List<ItemStack> snapshot = new ArrayList<>();
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (!stack.isEmpty()) {
                snapshot.add(stack.copy());
            }
        }
        return snapshot;
    }

    private static void clearPlayerInventory(ServerPlayer player) {
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            inv.setItem(i, ItemStack.EMPTY);
        }
    }

    /**
     * One pending death: where it happened, whose head to place, and the copied items for the
     * grave.
     */
    private record DeathRecord(ServerLevel level, BlockPos pos, GameProfile profile, List<ItemStack> loot) {
    }
}
