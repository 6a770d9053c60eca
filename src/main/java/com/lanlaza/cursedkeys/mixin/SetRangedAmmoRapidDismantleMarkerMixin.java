/*
 * After the ranged-ammo setup procedure returns, a ProjectileSlashEntity is passed to
 * RapidDismantleStunCompatibility.mark when its non-null caster has "skill" 105 and "cnt7" 1; all
 * other ammo and casters are left as they are.
 */
package com.lanlaza.cursedkeys.mixin;

import com.lanlaza.cursedkeys.compat.RapidDismantleStunCompatibility;

import net.mcreator.jujutsucraft.entity.ProjectileSlashEntity;
import net.mcreator.jujutsucraft.procedures.SetRangedAmmoProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SetRangedAmmoProcedure.class, remap = false)
public class SetRangedAmmoRapidDismantleMarkerMixin {
    private static final double DISMANTLE_SKILL = 105.0D;
    private static final double RAPID_FIRE_MODE = 1.0D;

    @Inject(method = "execute", at = @At("RETURN"), require = 0)
    private static void jjck$markRapidDismantleSlash(Entity caster, Entity rangedAmmo, CallbackInfo ci) {
        // The instance and null checks come before any persistent-data read, so a missing caster
        // returns early instead of being dereferenced.
        if (!(rangedAmmo instanceof ProjectileSlashEntity)
                || caster == null
                || caster.getPersistentData().m_128459_("skill") != DISMANTLE_SKILL
                || caster.getPersistentData().m_128459_("cnt7") != RAPID_FIRE_MODE) {
            return;
        }

        RapidDismantleStunCompatibility.mark(rangedAmmo);
    }
}
