// Stand-in of the host mod's HUD overlay: each frame it draws the selected move's name, cost,
// cooldowns and category icon, as its procedures give them. Icons are drawn as text labels here.
package net.mcreator.jujutsucraft.client.screens;

import net.mcreator.jujutsucraft.procedures.OCoolTimeCombatProcedure;
import net.mcreator.jujutsucraft.procedures.OCoolTimeProcedure;
import net.mcreator.jujutsucraft.procedures.OCoolTimeSelectingProcedure;
import net.mcreator.jujutsucraft.procedures.OCostProcedure;
import net.mcreator.jujutsucraft.procedures.OTechniqueNameProcedure;
import net.mcreator.jujutsucraft.procedures.OverlayCooldown2Procedure;
import net.mcreator.jujutsucraft.procedures.OverlayCursedSkillProcedure;
import net.mcreator.jujutsucraft.procedures.OverlayDefaultSkillProcedure;
import net.mcreator.jujutsucraft.procedures.OverlayDomainSkillProcedure;
import net.mcreator.jujutsucraft.procedures.OverlayPassiveProcedure;
import net.mcreator.jujutsucraft.procedures.OverlayPhysicalSkillProcedure;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber({Dist.CLIENT})
public class OverlayDefaultOverlay {
    @SubscribeEvent
    public static void eventHandler(RenderGuiEvent.Pre event) {
        Player entity = Minecraft.m_91087_().f_91074_;
        if (entity == null) {
            return;
        }
        GuiGraphics graphics = event.getGuiGraphics();
        Font font = Minecraft.m_91087_().font();
        graphics.m_280056_(font, "technique: " + OTechniqueNameProcedure.execute(entity), 10, 200, 0xFFFFFFFF, false);
        graphics.m_280056_(font, OCostProcedure.execute(entity), 10, 210, 0xFFFFFFFF, false);
        graphics.m_280056_(font, "cooldown: " + OCoolTimeProcedure.execute(entity), 10, 220, 0xFFFFFFFF, false);
        graphics.m_280056_(font, "combat cooldown: " + OCoolTimeCombatProcedure.execute(entity), 10, 230, 0xFFFFFFFF, false);
        graphics.m_280056_(font, "selected cooldown: " + OCoolTimeSelectingProcedure.execute(entity), 10, 240, 0xFFFFFFFF, false);
        String icon = OverlayDomainSkillProcedure.execute(entity) ? "domain"
                : OverlayPassiveProcedure.execute(entity) ? "passive"
                : OverlayPhysicalSkillProcedure.execute(entity) ? "physical"
                : OverlayDefaultSkillProcedure.execute(entity) ? "default"
                : OverlayCursedSkillProcedure.execute(entity) ? "cursed" : "none";
        graphics.m_280056_(font, "icon: " + icon, 10, 250, 0xFFFFFFFF, false);
        if (OverlayCooldown2Procedure.execute(entity)) {
            graphics.m_280056_(font, "X", 10, 260, 0xFFFF0000, false);
        }
    }
}
