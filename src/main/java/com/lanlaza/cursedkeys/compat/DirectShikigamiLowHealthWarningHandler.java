/*
 * Warns a player once when their ambush shikigami's health drops to 30% or less. Each living tick
 * checks eligibility, then the health ratio, then a stored warned flag, then whether the owner is
 * found. Eligibility needs all of these: not a Toad2Entity, a positive
 * ReturnTenShadowsNumProcedure value, the Ambush flag set, no domain_entity flag, and a parseable
 * OWNER_UUID. When the warning is sent, the flag is set in the entity's persistent data. The flag
 * is cleared when the ratio climbs back above the threshold, so the next drop warns again.
 */
package com.lanlaza.cursedkeys.compat;

import java.util.UUID;

import net.mcreator.jujutsucraft.entity.Toad2Entity;
import net.mcreator.jujutsucraft.procedures.ReturnTenShadowsNumProcedure;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class DirectShikigamiLowHealthWarningHandler {
    /**
     * Persistent-data key that is true while a warning has been sent for the current low-health
     * spell.
     */
    private static final String WARNING_SENT = "JjckDirectShikigamiLowHealthWarningSent";
    /**
     * The warning fires at or below this ratio. For example, 6 of 20 health gives 0.3 and warns,
     * while 6.2 of 20 gives 0.31 and does not.
     */
    private static final float WARNING_THRESHOLD = 0.3F;

    private DirectShikigamiLowHealthWarningHandler() {
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_() || !entity.m_6084_()) {
            return;
        }

        CompoundTag entityData = entity.getPersistentData();
        float maxHealth = entity.m_21233_();
        // Guards the division below against a zero or negative max health.
        if (maxHealth <= 0.0F) {
            return;
        }

        boolean isEnhancedToad = entity instanceof Toad2Entity;
        double shadowsNumber = ReturnTenShadowsNumProcedure.execute(entity);
        boolean ambush = entityData.m_128471_("Ambush");
        boolean domainEntity = entityData.m_128471_("domain_entity");
        UUID ownerUuid = parseOwnerUuid(entityData.m_128461_("OWNER_UUID"));
        boolean hasOwnerUuid = ownerUuid != null;
        // Null when the UUID lookup finds no player. The flag then stays unset, so a later tick
        // can still warn once the owner is found.
        ServerPlayer directOwner = hasOwnerUuid ? entity.m_9236_().m_7654_().m_6846_().m_11259_(ownerUuid) : null;

        boolean directShikigamiEligible = !isEnhancedToad
                && shadowsNumber > 0.0D
                && ambush
                && !domainEntity
                && hasOwnerUuid;

        float healthRatio = entity.m_21223_() / maxHealth;
        if (!directShikigamiEligible) {
            return;
        }

        if (healthRatio > WARNING_THRESHOLD) {
            // Clearing the flag once health recovers re-arms the warning for the next drop.
            entityData.m_128473_(WARNING_SENT);
            return;
        }

        if (entityData.m_128471_(WARNING_SENT)) {
            return;
        }

        // Returning before the flag is set means a missing owner never uses up the single warning.
        if (directOwner == null) {
            return;
        }

        // Rounding up shows 0.4 health as 1 rather than 0. The max calls keep health at zero or
        // more and the max health shown at one or more.
        int displayedHealth = Math.max(0, (int) Math.ceil(entity.m_21223_()));
        int displayedMaxHealth = Math.max(1, (int) Math.ceil(maxHealth));
        directOwner.m_213846_(Component.m_237110_(
                "message.jjck.shikigami_low_health",
                entity.m_5446_(), displayedHealth, displayedMaxHealth
        ).m_130940_(ChatFormatting.RED));
        entityData.m_128379_(WARNING_SENT, true);
    }

    /**
     * Returns null for a null, blank or malformed string, so a bad OWNER_UUID makes the entity
     * ineligible instead of throwing.
     */
    private static UUID parseOwnerUuid(String ownerUuidValue) {
        if (ownerUuidValue == null || ownerUuidValue.isBlank()) {
            return null;
        }
        try {
            return UUID.fromString(ownerUuidValue);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
