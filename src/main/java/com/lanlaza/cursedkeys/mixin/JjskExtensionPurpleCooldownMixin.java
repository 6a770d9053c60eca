/*
 * Ties JJSK's Extension Purple summon procedure to the Gojo Purple cooldown kept by
 * TechniqueCooldownService. At the head, the owner is resolved from the entity's OWNER_UUID tag.
 * If the entity is already flagged or the owner's Purple cooldown still runs, the flag is set and
 * the procedure is cancelled. At the tail, once purplecnt equals 32, a 500-tick Purple cooldown is
 * recorded for the owner.
 */
package com.lanlaza.cursedkeys.mixin;

import com.lanlaza.cursedkeys.cooldown.TechniqueCooldownService;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Shares the 25-second Purple cooldown with JJSK's Extension Purple.
 *
 * <p>The procedure is blocked while the owner's Purple cooldown runs, and the cooldown is recorded
 * once {@code purplecnt} reaches 32 after the procedure body.
 */
@Pseudo
@Mixin(targets = "net.mcreator.jujutsucrafts.procedures.SummonPurpleProcedure", remap = false)
public class JjskExtensionPurpleCooldownMixin {
    private static final int GOJO_TECHNIQUE_ID = 2;
    /**
     * Select index passed when recording the cooldown, while the head check looks the cooldown up
     * by the string id native:15.
     */
    private static final int PURPLE_SELECT = 15;
    private static final int PURPLE_COOLDOWN_TICKS = 500; // 25 seconds.
    private static final String PURPLE_MOVE_ID = "native:15";
    private static final String BLOCKED_FUSION_KEY = "jjck:purple_fusion_blocked";

    /**
     * Cancels the procedure and flags the entity as blocked while the owner's Purple cools down.
     */
    @Inject(
            method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
            at = @At("HEAD"),
            cancellable = true,
            require = 1
    )
    private static void jjck$blockExtensionPurpleWhilePurpleCoolsDown(
            LevelAccessor world,
            double x,
            double y,
            double z,
            Entity entity,
            CallbackInfo ci
    ) {
        ServerPlayer owner = jjck$getOwner(world, entity);
        // Once set, the flag alone cancels every later call, even after the cooldown ends or when
        // no owner is found.
        if (entity.getPersistentData().m_128471_(BLOCKED_FUSION_KEY) ||
                owner != null && TechniqueCooldownService.getRemainingMoveCooldownTicks(
                        owner, GOJO_TECHNIQUE_ID, PURPLE_MOVE_ID) > 0) {
            entity.getPersistentData().m_128379_(BLOCKED_FUSION_KEY, true);
            ci.cancel();
        }
    }

    @Inject(
            method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
            at = @At("TAIL"),
            require = 1
    )
    private static void jjck$shareExtensionPurpleCooldown(
            LevelAccessor world,
            double x,
            double y,
            double z,
            Entity entity,
            CallbackInfo ci
    ) {
        // Only record the cooldown once the Purple counter has reached 32.
        if (Math.abs(entity.getPersistentData().m_128459_("purplecnt") - 32.0) > 0.0001) {
            return;
        }

        ServerPlayer owner = jjck$getOwner(world, entity);
        if (owner != null) {
            TechniqueCooldownService.recordNativeMoveCooldown(
                    owner, GOJO_TECHNIQUE_ID, PURPLE_SELECT, PURPLE_COOLDOWN_TICKS);
        }
    }

    /**
     * Returns null for a world that is not a ServerLevel, a null entity, a blank OWNER_UUID, an id
     * that UUID.fromString rejects, or an owner that is not a ServerPlayer, so callers skip the
     * cooldown in each case.
     */
    private static ServerPlayer jjck$getOwner(LevelAccessor world, Entity entity) {
        if (!(world instanceof ServerLevel serverLevel) || entity == null) {
            return null;
        }
        String ownerId = entity.getPersistentData().m_128461_("OWNER_UUID");
        if (ownerId.isBlank()) {
            return null;
        }
        try {
            Entity owner = serverLevel.m_8791_(UUID.fromString(ownerId));
            return owner instanceof ServerPlayer player ? player : null;
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
