// Stand-in of the JJSH add-on's raid manager. Raiders (jjsh_raider, jjsh_raid_id) joining a level
// make up its raids; each player tick ticks the raids of the player's level: the raider count is
// resynced from the raiders within 48 blocks of the centre, and at zero the raid is over. A raider's
// death takes one off its raid's count.
package sho.jjsh.raid;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jjsh")
public class RaidManager {
    private static final double RAID_RADIUS = 48;
    private static final Map<LevelAccessor, Map<Integer, RaidInstance>> RAIDS = new WeakHashMap<>();

    @SubscribeEvent
    public static void onRaiderJoin(EntityJoinLevelEvent event) {
        CompoundTag data = event.getEntity().getPersistentData();
        if (!event.getLevel().m_5776_() && data.m_128471_("jjsh_raider")) {
            Entity raider = event.getEntity();
            RAIDS.computeIfAbsent(event.getLevel(), level -> new HashMap<>())
                    .computeIfAbsent(data.m_128451_("jjsh_raid_id"), id -> new RaidInstance(id, raider.m_20185_(), raider.m_20189_()))
                    .raiders++;
        }
    }

    @SubscribeEvent
    public static void onRaiderDied(LivingDeathEvent event) {
        if (event.getEntity().getPersistentData().m_128471_("jjsh_raider")) {
            onRaiderDeath(event.getEntity().m_9236_(), event.getEntity());
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.END && event.player.m_9236_() instanceof ServerLevel level) {
            for (RaidInstance raid : RAIDS.getOrDefault(level, Map.of()).values()) {
                tickRaid(level, raid);
            }
        }
    }

    public static void tickRaid(LevelAccessor world, RaidInstance raid) {
        if (raid.over) {
            return;
        }
        resyncRaiderCount(world, raid);
        if (raid.raiders <= 0 && world instanceof ServerLevel level) {
            raid.over = true;
            level.m_6907_().forEach(player -> player.m_5661_(Component.m_237113_("Raid " + raid.id + " is over"), false));
        }
    }

    public static void resyncRaiderCount(LevelAccessor world, RaidInstance raid) {
        AABB area = new AABB(raid.x - RAID_RADIUS, -64, raid.z - RAID_RADIUS, raid.x + RAID_RADIUS, 320, raid.z + RAID_RADIUS);
        raid.raiders = world.m_6443_(LivingEntity.class, area, entity -> entity.m_6084_()
                && entity.getPersistentData().m_128471_("jjsh_raider")
                && entity.getPersistentData().m_128451_("jjsh_raid_id") == raid.id).size();
    }

    public static void onRaiderDeath(LevelAccessor world, Entity entity) {
        RaidInstance raid = RAIDS.getOrDefault(world, Map.of()).get(entity.getPersistentData().m_128451_("jjsh_raid_id"));
        if (raid != null && !raid.over) {
            raid.raiders--;
        }
    }
}
