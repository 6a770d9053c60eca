package com.lanlaza.cursedkeys.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds a brief slowdown and a charge sound to the Kashimo thunder procedure without touching
 * JJSK's power flow.
 */
@Pseudo
@Mixin(targets = "net.mcreator.jujutsucrafts.procedures.KashimoThunderProcedure", remap = false)
public class KashimoThunderBluePunchPresentationMixin {
    /**
     * The sound is looked up by this id at play time. An unregistered id just skips the sound.
     */
    private static final ResourceLocation BLUE_PUNCH_SOUND =
            new ResourceLocation("jujutsucraft", "frame_set");

    /**
     * Applies a two-tick Slowness X on every server call and plays the sound while {@code cnt1} is zero.
     */
    @Inject(
            method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
            at = @At("HEAD"),
            require = 1
    )
    private static void jjck$applyBluePunchPresentation(
            LevelAccessor world,
            double x,
            double y,
            double z,
            Entity entity,
            CallbackInfo ci
    ) {
        if (entity == null) {
            return;
        }
        // Only on the server side; the client call adds no effect.
        if (entity instanceof LivingEntity living && !living.m_9236_().m_5776_()) {
            // Two ticks of amplifier 9, which is Slowness X, with particles hidden. Each call
            // reapplies it, so the slowdown lasts only while calls keep coming.
            living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 2, 9, false, false));
        }

        // Play the sound only while the charge counter is still zero.
        if (entity.getPersistentData().m_128459_("cnt1") == 0.0D
                && world instanceof Level level
                && !level.m_5776_()) {
            SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(BLUE_PUNCH_SOUND);
            // Registry lookup yields null for an unknown id, and nothing is played then.
            if (sound != null) {
                // A null player excludes no listener. Volume 2.0 and pitch 0.5 give a louder,
                // lower sound.
                level.m_5594_(null, BlockPos.m_274446_(entity.m_20182_()), sound,
                        SoundSource.NEUTRAL, 2.0F, 0.5F);
            }
        }
    }
}
