// Stand-in of the JJSH add-on's Geto absorb: a Geto player (technique 18) right-clicking a living
// non-player entity stores it in the next free slot of his cursed spirit storage and owns it.
package sho.jjsh.geto;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jjsh")
public class GetoSorcererAbsorbHandler {
    private static final String SLOT_PREFIX = "data_cursed_spirit_manipulation";

    @SubscribeEvent
    public static void onRightClickEntity(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getEntity();
        JujutsucraftModVariables.PlayerVariables vars = player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getTarget() instanceof LivingEntity target)
                || target instanceof Player || vars == null || vars.PlayerCurseTechnique != 18 && vars.PlayerCurseTechnique2 != 18) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        int slot = 1;
        while (data.m_128459_(SLOT_PREFIX + slot) != 0) {
            slot++;
        }
        double storageY = 100 + 4 * slot;
        data.m_128347_(SLOT_PREFIX + slot, storageY);
        data.m_128359_(SLOT_PREFIX + slot + "_name", target.m_7755_().getString());
        GetoSpiritRegistry.storeLivingInDimension(level, target, storageY);
        target.getPersistentData().m_128359_("OWNER_UUID", player.m_20149_());
        target.getPersistentData().m_128347_("friend_num_worker", data.m_128459_("friend_num"));
    }
}
