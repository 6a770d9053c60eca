/*
 * On each server-player tick, when the jujutsucrafts mod is loaded and the player's current
 * technique is 6, keeps the selected technique's name and base cost in line with a variant chosen
 * from the player's state. Only selections 7 and 10 have variants, each either enhanced or plain.
 * TechniqueDecideProcedure.execute runs only when the resolved name or cost differs from what the
 * player variables hold. Players whose current technique has an active custom cycler entry are
 * left alone.
 */
package com.lanlaza.cursedkeys.compat;

import com.lanlaza.cursedkeys.cycler.CyclerCustomizationService;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.TechniqueDecideProcedure;
import net.minecraft.advancements.Advancement;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;

public final class TenShadowsShiftFormCompatibilityHandler {
    private static final String JJSK_MOD_ID = "jujutsucrafts";
    private static final ResourceLocation SPECIAL_GRADE_ADVANCEMENT =
            new ResourceLocation("jujutsucraft", "sorcerer_grade_special");
    private static final ResourceLocation TOAD_ADVANCEMENT =
            new ResourceLocation("jujutsucraft", "skill_toad");
    private static final ResourceLocation NUE_ADVANCEMENT =
            new ResourceLocation("jujutsucraft", "skill_nue");

    private TenShadowsShiftFormCompatibilityHandler() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)
                || !ModList.get().isLoaded(JJSK_MOD_ID)) {
            return;
        }

        JujutsucraftModVariables.PlayerVariables variables =
                player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                        .orElse(null);
        // A missing capability yields null and ends the tick.
        if (variables == null || currentTechnique(variables) != 6
                || CyclerCustomizationService.hasActiveCustomEntryForCurrentTechnique(player)) {
            return;
        }

        // The selection is stored as a double and rounded, so 6.9999 counts as 7.
        int selected = (int) Math.round(variables.PlayerSelectCurseTechnique);
        DisplayVariant variant = getDisplayVariant(player, selected);
        if (variant == null) {
            return;
        }

        // The variant's translation key is turned into a Component, and its string is both
        // compared and passed on.
        String displayName = Component.m_237115_(variant.translationKey()).getString();
        // Matching both name and cost stops the procedure from rerunning every tick. A change in
        // the m_6144_ state, advancements or the Sukuna effect switches the variant and triggers
        // one more call.
        if (displayName.equals(variables.PlayerSelectCurseTechniqueName)
                && variables.PlayerSelectCurseTechniqueCostOrgin == variant.baseCost()) {
            return;
        }

        TechniqueDecideProcedure.execute(
                player,
                false,
                false,
                variant.baseCost(),
                currentTechnique(variables),
                selected,
                displayName
        );
    }

    /**
     * Selection 7 is enhanced when m_6144_ holds and the player has the special-grade advancement
     * or SUKUNA_EFFECT, costing 500 against 400. Selection 10 is enhanced when m_6144_ holds and
     * canUseEnhancedToad passes, costing 200 against 150. Any other selection gives null.
     */
    private static DisplayVariant getDisplayVariant(ServerPlayer player, int selected) {
        if (selected == 7) {
            boolean enhanced =
                    player.m_6144_()
                            && (hasAdvancement(player, SPECIAL_GRADE_ADVANCEMENT)
                            || player.m_21023_(JujutsucraftModMobEffects.SUKUNA_EFFECT.get()));
            return enhanced
                    ? new DisplayVariant("entity.jujutsucrafts.divine_dog_shadow", 500.0D)
                    : new DisplayVariant("entity.jujutsucraft.divine_dog_totality", 400.0D);
        }
        if (selected == 10) {
            boolean enhanced = player.m_6144_() && canUseEnhancedToad(player);
            return enhanced
                    ? new DisplayVariant("entity.jujutsucrafts.the_wells_unknown_abyss", 200.0D)
                    : new DisplayVariant("entity.jujutsucraft.toad", 150.0D);
        }
        return null;
    }

    /**
     * Requires a non-null player, the jujutsucrafts mod, and both the toad and nue advancements.
     * It then needs "TenShadowsTechnique6" of at least 0 and "TenShadowsTechnique4" above -2. For
     * example, 0 and -1 pass, while -1 and 0 fail.
     */
    public static boolean canUseEnhancedToad(ServerPlayer player) {
        if (player == null
                || !ModList.get().isLoaded(JJSK_MOD_ID)
                || !hasAdvancement(player, TOAD_ADVANCEMENT)
                || !hasAdvancement(player, NUE_ADVANCEMENT)) {
            return false;
        }
        return player.getPersistentData().m_128459_("TenShadowsTechnique6") >= 0.0
                && player.getPersistentData().m_128459_("TenShadowsTechnique4") > -2.0;
    }

    /**
     * SecondTechnique decides which technique field counts. The double is rounded, so 6.4 gives 6
     * and 6.5 gives 7.
     */
    private static int currentTechnique(JujutsucraftModVariables.PlayerVariables variables) {
        return (int) Math.round(
                variables.SecondTechnique
                        ? variables.PlayerCurseTechnique2
                        : variables.PlayerCurseTechnique
        );
    }

    /**
     * An advancement id the server does not know gives false.
     */
    private static boolean hasAdvancement(ServerPlayer player, ResourceLocation advancementId) {
        Advancement advancement = player.f_8924_.m_129889_().m_136041_(advancementId);
        return advancement != null && player.m_8960_().m_135996_(advancement).m_8193_();
    }

    private record DisplayVariant(String translationKey, double baseCost) {}
}
