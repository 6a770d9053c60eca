// Stand-in of the GT2 add-on's CT_Num reader: at the end of each player tick the technique number
// (CT_Num) of the held item, when it has one, becomes the player's CT_Num.
package net.mcreator.jujutsukaisengt.procedures;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsu_kaisen_gt_2")
public class Ctn3Procedure {
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        CompoundTag tag = event.player.m_21205_().m_41783_();
        if (event.phase == TickEvent.Phase.END && tag != null && tag.m_128441_("CT_Num")) {
            event.player.getPersistentData().m_128347_("CT_Num", tag.m_128459_("CT_Num"));
        }
    }
}
