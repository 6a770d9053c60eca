/*
 * Scales parts of JJSK's Kashimo thunder procedure by 1.3. Three numeric arguments of the second
 * ParticleGeneratorPProcedure call in execute are multiplied before that call runs. Just before
 * RangeAttackPProcedure is invoked, the entity's stored Damage and Range are multiplied in place,
 * so the range attack reads the larger values.
 */
package com.lanlaza.cursedkeys.mixin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

/**
 * Enlarges one of JJSK's Kashimo thunder lightning effects and scales the stored Damage and Range
 * used by its range attack by 1.3x.
 */
@Pseudo
@Mixin(targets = "net.mcreator.jujutsucrafts.procedures.KashimoThunderProcedure", remap = false)
public class KashimoThunderScaleMixin {
    /**
     * One factor serves the particle arguments and the Damage and Range values alike.
     */
    private static final double THUNDERBOLT_SCALE = 1.3D;

    /**
     * Scales arguments 5, 7 and 8 of the second particle generator call in {@code execute}.
     */
    @ModifyArgs(
            method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/mcreator/jujutsucrafts/procedures/ParticleGeneratorPProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;DDDDDDDDDDLjava/lang/String;)V",
                    ordinal = 1,
                    remap = false
            ),
            require = 1
    )
    private static void jjck$scalePurpleLightningEffect(Args args) {
        // Argument indexes count from zero, so index 5 is the first of the ten doubles after the
        // entity; an original 2.0 reaches the call as 2.6.
        args.set(5, ((Double) args.get(5)).doubleValue() * THUNDERBOLT_SCALE);
        args.set(7, ((Double) args.get(7)).doubleValue() * THUNDERBOLT_SCALE);
        args.set(8, ((Double) args.get(8)).doubleValue() * THUNDERBOLT_SCALE);
    }

    @Inject(
            method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/mcreator/jujutsucrafts/procedures/RangeAttackPProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
                    shift = At.Shift.BEFORE,
                    remap = false
            ),
            require = 1
    )
    private static void jjck$scaleDamageAndHitRange(
            LevelAccessor world,
            double x,
            double y,
            double z,
            Entity entity,
            CallbackInfo ci
    ) {
        // The products are written back into the entity's persistent data, so a Damage of 10 is 13
        // when the range attack reads it and stays stored on the entity afterwards.
        CompoundTag data = entity.getPersistentData();
        data.m_128347_("Damage", data.m_128459_("Damage") * THUNDERBOLT_SCALE);
        data.m_128347_("Range", data.m_128459_("Range") * THUNDERBOLT_SCALE);
    }
}
