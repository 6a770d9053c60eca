// Stand-in of the JJSH add-on's raider AI: a raider counts the ticks it is without its target
// (jjsh_raid_target, a player within 32 blocks) in cnt_target; after 100 it takes the nearest player.
package sho.jjsh.raid;

import java.util.Comparator;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jjsh")
public class RaidRaiderAiHandler {
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity raider = event.getEntity();
        CompoundTag data = raider.getPersistentData();
        if (!data.m_128471_("jjsh_raider") || !(raider.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        String targetId = data.m_128461_("jjsh_raid_target");
        Entity target = targetId.isEmpty() ? null : level.m_8791_(UUID.fromString(targetId));
        boolean lost = target == null || raider.m_20280_(target) > 32 * 32;
        data.m_128347_("cnt_target", lost ? data.m_128459_("cnt_target") + 1 : 0);
        if (data.m_128459_("cnt_target") >= 100) {
            data.m_128347_("cnt_target", 0);
            level.m_6907_().stream().min(Comparator.comparingDouble(raider::m_20280_))
                    .ifPresent(player -> data.m_128359_("jjsh_raid_target", player.m_20149_()));
        }
    }
}
