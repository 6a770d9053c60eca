// Stand-in of the GT2 add-on's CT_Num writer: at the end of each player tick a held item without a
// CT_Num gets the player's (1 when the player has none).
package net.mcreator.jujutsukaisengt.procedures;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsu_kaisen_gt_2")
public class Ctn4Procedure {
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        ItemStack held = event.player.m_21205_();
        if (event.phase != TickEvent.Phase.END || held.m_41619_() || held.m_41783_() != null && held.m_41783_().m_128441_("CT_Num")) {
            return;
        }
        double number = event.player.getPersistentData().m_128459_("CT_Num");
        held.m_41784_().m_128347_("CT_Num", number == 0 ? 1 : number);
    }
}
