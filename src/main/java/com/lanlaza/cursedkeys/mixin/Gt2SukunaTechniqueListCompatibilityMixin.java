/*
 * Intercepts the head of the targeted procedure's execute, which receives a selection slot and
 * returns a boolean. Slot 10 is handled here, skipping the original, when the player has the
 * Sukuna effect and the jujutsucrafts mod is loaded. Slots 11 through 13 are answered false when
 * the effect is absent. Every other case falls through to the original.
 */
package com.lanlaza.cursedkeys.mixin;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.TechniqueDecideProcedure;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.fml.ModList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "net.mcreator.jujutsukaisengt.SukunaGTProcedure", remap = false)
public class Gt2SukunaTechniqueListCompatibilityMixin {
    private static final int NET_DISMANTLE_SLOT = 10;
    private static final int FIRST_COMBO_SLOT = 11;
    private static final int LAST_COMBO_SLOT = 13;

    @Inject(
        method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/player/Player;I)Z",
        at = @At("HEAD"),
        cancellable = true,
        require = 0
    )
    private static void jjck$restoreJjskSukunaEntries(
        LevelAccessor world,
        Player player,
        int selected,
        CallbackInfoReturnable<Boolean> cir
    ) {
        boolean hasSukunaEffect = player.m_21023_(JujutsucraftModMobEffects.SUKUNA_EFFECT.get());

        // All three conditions must hold; otherwise slot 10 is left to the original procedure.
        if (selected == NET_DISMANTLE_SLOT && hasSukunaEffect && ModList.get().isLoaded("jujutsucrafts")) {
            // Decides the technique with fixed arguments and a display name resolved from the
            // translation key at call time.
            TechniqueDecideProcedure.execute(
                player,
                false,
                false,
                300.0,
                1.0,
                10.0,
                Component.m_237115_("jujutsu.technique.dismantle4").getString()
            );
            // Setting the return value on a cancellable callback skips the original body.
            cir.setReturnValue(true);
            return;
        }

        // The bounds are inclusive, so slots 11, 12 and 13 are refused for a player without the
        // effect.
        if (selected >= FIRST_COMBO_SLOT && selected <= LAST_COMBO_SLOT && !hasSukunaEffect) {
            cir.setReturnValue(false);
        }
    }
}
