// Stand-in of the GT2 add-on's Rika state machine: at the end of each player tick it advances the
// player's gt2_rika_state.
package net.mcreator.jujutsukaisengt.procedures;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsu_kaisen_gt_2")
public class O5Procedure {
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.END) {
            CompoundTag data = event.player.getPersistentData();
            data.m_128347_("gt2_rika_state", data.m_128459_("gt2_rika_state") + 1);
        }
    }
}
