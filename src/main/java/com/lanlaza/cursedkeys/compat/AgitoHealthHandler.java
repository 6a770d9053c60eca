/*
 * Keeps every MergedBeastAgitoEntity at a maximum health of 325, checked when it joins a level and
 * again on every living tick, skipping levels where the first level check returns true. Entities
 * whose persistent data flags "domain_entity" get a base of 40 plus a fixed-UUID addition modifier
 * of 285; all others get a base of 325 and no modifier. Current health keeps its old fraction of
 * the maximum.
 */
package com.lanlaza.cursedkeys.compat;

import java.util.UUID;

import net.mcreator.jujutsucraft.entity.MergedBeastAgitoEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class AgitoHealthHandler {

    private static final UUID DOMAIN_HEALTH_MODIFIER_ID = UUID.fromString("fbb55736-82db-47b5-b97d-059dcc0325a0");
    private static final String DOMAIN_HEALTH_MODIFIER_NAME = "jjck_agito_domain_health_325";
    private static final double GT2_DOMAIN_BASE_HEALTH = 40.0D;
    private static final double GT2_DOMAIN_HEALTH_BONUS = 285.0D;
    /**
     * Equals the domain base plus bonus (40 + 285), so both kinds end at the same maximum.
     */
    private static final double TARGET_MAX_HEALTH = 325.0D;

    private AgitoHealthHandler() {}

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        if (!(event.getEntity() instanceof MergedBeastAgitoEntity agito)) return;
        applyHealth(agito);
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (!(event.getEntity() instanceof MergedBeastAgitoEntity agito)) return;
        // Runs every tick, so the early return in applyHealth keeps the usual case to a few
        // comparisons.
        applyHealth(agito);
    }

    // Domain copies reach the target max health through a lower base plus a modifier;
    // regular Agito gets the full amount as its base value.
    private static void applyHealth(MergedBeastAgitoEntity agito) {
        AttributeInstance maxHealth = agito.m_21051_(Attributes.f_22276_);
        if (maxHealth == null) return;

        boolean domainCopy = agito.getPersistentData().m_128471_("domain_entity");
        AttributeModifier domainModifier = maxHealth.m_22111_(DOMAIN_HEALTH_MODIFIER_ID);
        double targetBase = domainCopy ? GT2_DOMAIN_BASE_HEALTH : TARGET_MAX_HEALTH;
        // A small tolerance stops floating-point noise from forcing a rebuild every tick.
        boolean needsBaseChange = Math.abs(maxHealth.m_22115_() - targetBase) > 1.0E-6D;
        boolean needsModifierChange = domainCopy
                ? domainModifier == null || Math.abs(domainModifier.m_22218_() - GT2_DOMAIN_HEALTH_BONUS) > 1.0E-6D
                : domainModifier != null;
        if (!needsBaseChange && !needsModifierChange) return;

        float previousHealth = agito.m_21223_();
        float previousMaxHealth = agito.m_21233_();
        // Example: 100 of 200 gives 0.5, so health becomes 162.5; a zero maximum falls back to
        // 1.0, full health.
        double healthRatio = previousMaxHealth > 0.0F ? previousHealth / previousMaxHealth : 1.0D;

        // The old modifier is dropped first so that adding one with the same UUID does not clash.
        if (domainModifier != null) maxHealth.m_22120_(DOMAIN_HEALTH_MODIFIER_ID);
        maxHealth.m_22100_(targetBase);
        if (domainCopy) {
            maxHealth.m_22125_(new AttributeModifier(
                    DOMAIN_HEALTH_MODIFIER_ID,
                    DOMAIN_HEALTH_MODIFIER_NAME,
                    GT2_DOMAIN_HEALTH_BONUS,
                    AttributeModifier.Operation.ADDITION
            ));
        }
        // The min clamps ratios above 1 to the 325 maximum.
        agito.m_21153_((float) Math.min(TARGET_MAX_HEALTH, TARGET_MAX_HEALTH * healthRatio));
    }
}
