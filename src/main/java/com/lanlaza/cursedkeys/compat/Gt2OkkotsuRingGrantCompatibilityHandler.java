/*
 * Gives the owner the okkotsu_ring item when a Rika2Entity joins a server level while the
 * jujutsu_kaisen_gt_2 mod is loaded. The owner comes from the Rika's OWNER_UUID. It must be a
 * ServerPlayer whose friend_num exactly equals the Rika's. Nothing happens in these cases: the
 * complete_manifestation advancement is not found, its progress check returns true, or the ring id
 * is not in the item registry. Otherwise the ring is given, the fixed message is shown, and every
 * criterion listed by the progress is awarded to the player.
 */
package com.lanlaza.cursedkeys.compat;

import java.util.UUID;

import net.mcreator.jujutsucraft.entity.Rika2Entity;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.registries.ForgeRegistries;

public final class Gt2OkkotsuRingGrantCompatibilityHandler {
    /**
     * Used both for the loaded-mod check and as the namespace of the advancement id and the ring
     * id.
     */
    private static final String GT2_MOD_ID = "jujutsu_kaisen_gt_2";
    private static final ResourceLocation COMPLETE_MANIFESTATION =
            new ResourceLocation(GT2_MOD_ID, "complete_manifestation");
    private static final ResourceLocation OKKOTSU_RING =
            new ResourceLocation(GT2_MOD_ID, "okkotsu_ring");
    private static final String MANIFESTATION_MESSAGE =
            "While connected to Rika through his ring, Yuta can fully manifest Rika, use his copied cursed techniques, " +
            "and access her supply of cursed energy to replenish his own. " +
            "Yuta can maintain a sustained connection with Rika and remain in this state for five minutes at a time.";

    private Gt2OkkotsuRingGrantCompatibilityHandler() {
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_() || !ModList.get().isLoaded(GT2_MOD_ID)) {
            return;
        }
        if (!(event.getLevel() instanceof ServerLevel serverLevel)
                || !(event.getEntity() instanceof Rika2Entity rika)) {
            return;
        }

        ServerPlayer player = findOwner(serverLevel, rika);
        // The friend numbers are compared as exact doubles. A Rika whose friend_num differs from
        // the player's grants nothing, even when its OWNER_UUID names that player.
        if (player == null
                || player.getPersistentData().m_128459_("friend_num")
                        != rika.getPersistentData().m_128459_("friend_num")) {
            return;
        }

        Advancement advancement = player.f_8924_.m_129889_().m_136041_(COMPLETE_MANIFESTATION);
        if (advancement == null) {
            return;
        }

        AdvancementProgress progress = player.m_8960_().m_135996_(advancement);
        if (progress.m_8193_()) {
            return;
        }

        Item ring = ForgeRegistries.ITEMS.getValue(OKKOTSU_RING);
        // Covers a ring id that has no entry in the item registry.
        if (ring == null) {
            return;
        }

        // If the ring does not fit in the inventory, the Forge helper drops it near the player.
        ItemHandlerHelper.giveItemToPlayer(player, new ItemStack(ring));
        player.m_5661_(Component.m_237113_(MANIFESTATION_MESSAGE), false);

        // Each criterion is awarded in turn. The m_8193_ check above is what gates later Rika
        // spawns for this player.
        for (String criterion : progress.m_8219_()) {
            player.m_8960_().m_135988_(advancement, criterion);
        }
    }

    /**
     * Searches only the given level for the UUID. A blank or malformed OWNER_UUID, or a match that
     * is not a ServerPlayer, yields null.
     */
    private static ServerPlayer findOwner(ServerLevel level, Rika2Entity rika) {
        String ownerUuid = rika.getPersistentData().m_128461_("OWNER_UUID");
        if (ownerUuid.isBlank()) {
            return null;
        }
        try {
            Entity owner = level.m_8791_(UUID.fromString(ownerUuid));
            return owner instanceof ServerPlayer player ? player : null;
        } catch (IllegalArgumentException invalidUuid) {
            return null;
        }
    }
}
