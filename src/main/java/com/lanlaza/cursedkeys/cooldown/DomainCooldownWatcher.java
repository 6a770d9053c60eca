/*
 * Tracks in a shared static set of UUIDs which server players have the DOMAIN_EXPANSION effect. On
 * the first END-phase tick after the effect is gone, it calls
 * TechniqueCooldownService.recordDomainCooldownOnExpire. Other players flagged
 * "jjck:domain_blocking" get syncDomainCooldownWithEffect each tick instead. Logout drops the
 * player's entry, so no expiry cooldown is recorded for a domain still active at logout.
 */
package com.lanlaza.cursedkeys.cooldown;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jjck", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DomainCooldownWatcher {
    /**
     * Holds one entry per player, since re-adding an id on every domain tick leaves a single
     * entry.
     */
    private static final Set<UUID> ACTIVE_DOMAIN_PLAYERS = new HashSet<>();

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }

        UUID id = player.m_20148_();
        boolean hasDomain = player.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get());
        boolean wasTrackedAsDomainPlayer = ACTIVE_DOMAIN_PLAYERS.contains(id);

        if (hasDomain) {
            ACTIVE_DOMAIN_PLAYERS.add(id);
            return;
        }

        // Removing the id before recording makes the expiry call happen once per domain.
        if (wasTrackedAsDomainPlayer) {
            ACTIVE_DOMAIN_PLAYERS.remove(id);
            TechniqueCooldownService.recordDomainCooldownOnExpire(player);
            return;
        }

        // Reached only on ticks with no domain active and no pending expiry.
        if (player.getPersistentData().m_128471_("jjck:domain_blocking")) {
            TechniqueCooldownService.syncDomainCooldownWithEffect(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        ACTIVE_DOMAIN_PLAYERS.remove(event.getEntity().m_20148_());
    }
}
