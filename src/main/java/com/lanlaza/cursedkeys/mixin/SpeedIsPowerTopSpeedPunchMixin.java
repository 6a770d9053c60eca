/*
 * For a server-side Player whose "skill" is 1907, this reworks the charge punch: on the first tick
 * (cnt10 0) it starts protection, during ticks 0 to 20 it keeps the ID of the nearest live entity,
 * and at tick 20 it lands one custom RangeAttackProcedure hit on that entity if it is still close.
 * The redirect on the procedure's own RangeAttackProcedure calls then uses the skip flag to drop
 * one native hit after that custom one, and gives ticks 21 to 25 a range of 5. Both paths share
 * state only through the player's persistent data.
 */
package com.lanlaza.cursedkeys.mixin;

import com.lanlaza.cursedkeys.compat.NaoyaTopSpeedPunchHandler;

import net.mcreator.jujutsucraft.procedures.RangeAttackProcedure;
import net.mcreator.jujutsucraft.procedures.SpeedIsPowerProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SpeedIsPowerProcedure.class, remap = false)
public abstract class SpeedIsPowerTopSpeedPunchMixin {
    private static final String CONTACT_TARGET_ID_KEY = "jjck_naoya_top_speed_contact_target_id";
    private static final String SKIP_NATIVE_RANGE_ATTACK_KEY = "jjck_naoya_top_speed_skip_native_range_attack";

    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"))
    private static void jjck$prepareTopSpeedPunch(LevelAccessor world, Entity entity, CallbackInfo ci) {
        if (!(entity instanceof Player player)
                || world.m_5776_()
                || entity.getPersistentData().m_128459_("skill") != 1907.0D) {
            return;
        }

        if (entity.getPersistentData().m_128459_("cnt10") == 0.0D) {
            NaoyaTopSpeedPunchHandler.beginProtection(player);
        }

        // Read after beginProtection, so the counter value used below comes from the tag as it
        // stands at that point.
        double counter = entity.getPersistentData().m_128459_("cnt10");
        // Runs on every tick in this range, so the last close entity seen before tick 20 is the
        // one that gets hit.
        if (counter >= 0.0D && counter <= 20.0D) {
            jjck$rememberCloseChargeTarget(entity);
        }
        if (counter == 20.0D) {
            jjck$hitRememberedChargeTarget(world, entity);
        }
    }

    private static void jjck$rememberCloseChargeTarget(Entity entity) {
        LivingEntity closest = null;
        double closestDistance = Double.MAX_VALUE;
        // The search box is the player's bounding box grown by 1 on each side; the player and dead
        // entities are filtered out.
        for (LivingEntity candidate : entity.m_9236_().m_6443_(LivingEntity.class,
                entity.m_20191_().m_82400_(1.0D),
                nearby -> nearby != entity && nearby.m_6084_())) {
            double distance = entity.m_20280_(candidate);
            if (distance < closestDistance) {
                closest = candidate;
                closestDistance = distance;
            }
        }
        // If nothing is close this tick, the ID from an earlier tick stays stored.
        if (closest != null) {
            entity.getPersistentData().m_128405_(CONTACT_TARGET_ID_KEY, closest.m_19879_());
        }
    }

    private static void jjck$hitRememberedChargeTarget(LevelAccessor world, Entity entity) {
        CompoundTag data = entity.getPersistentData();
        if (!data.m_128441_(CONTACT_TARGET_ID_KEY)) {
            return;
        }
        Entity remembered = entity.m_9236_().m_6815_(data.m_128451_(CONTACT_TARGET_ID_KEY));
        // Removed before the checks below, so a failed check still clears the target and it cannot
        // be reused.
        data.m_128473_(CONTACT_TARGET_ID_KEY);
        if (!(remembered instanceof LivingEntity target)
                || !target.m_6084_()
                || entity.m_20280_(target) > 6.25D) {
            return;
        }

        // RangeAttackProcedure reads these keys from the same tag, so they are saved here and put
        // back after the custom hit.
        double nativeDamage = data.m_128459_("Damage");
        double nativeRange = data.m_128459_("Range");
        double nativeEffect = data.m_128459_("effect");
        boolean nativeAttack = data.m_128471_("attack");
        // With cnt6 at 5, the damage is 26 × 1.5 = 39.
        data.m_128347_("Damage", 26.0D * (1.0D + data.m_128459_("cnt6") * 0.1D));
        data.m_128347_("Range", 2.0D);
        data.m_128347_("effect", 5.0D);
        data.m_128379_("attack", true);
        RangeAttackProcedure.execute(world, target.m_20185_(), target.m_20186_(),
                target.m_20189_(), entity);
        data.m_128347_("Damage", nativeDamage);
        data.m_128347_("Range", nativeRange);
        data.m_128347_("effect", nativeEffect);
        data.m_128379_("attack", nativeAttack);
        // Consumed by the next redirected call for this player while skill is 1907, whatever cnt10
        // is by then.
        data.m_128379_(SKIP_NATIVE_RANGE_ATTACK_KEY, true);
    }

    @Redirect(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V",
            at = @At(value = "INVOKE",
                    target = "Lnet/mcreator/jujutsucraft/procedures/RangeAttackProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V"))
    private static void jjck$useSingleWiderNativeHit(LevelAccessor world, double x, double y, double z, Entity entity) {
        // Any other caster or skill gets the original call unchanged.
        if (!(entity instanceof Player)
                || entity.getPersistentData().m_128459_("skill") != 1907.0D) {
            RangeAttackProcedure.execute(world, x, y, z, entity);
            return;
        }

        CompoundTag data = entity.getPersistentData();
        if (data.m_128471_(SKIP_NATIVE_RANGE_ATTACK_KEY)) {
            data.m_128473_(SKIP_NATIVE_RANGE_ATTACK_KEY);
            return;
        }

        double counter = data.m_128459_("cnt10");
        // Only ticks 21 to 25 inclusive get the wider hit; others pass through with their own
        // range.
        if (counter < 21.0D || counter > 25.0D) {
            RangeAttackProcedure.execute(world, x, y, z, entity);
            return;
        }

        double nativeRange = data.m_128459_("Range");
        data.m_128347_("Range", 5.0D);
        RangeAttackProcedure.execute(world, x, y, z, entity);
        // Restoring Range keeps the wider value from leaking into later uses of the tag.
        data.m_128347_("Range", nativeRange);
    }
}
