// Stand-in of Minecraft's net.minecraft.world.entity.LivingEntity: health, max-health attribute,
// effects that tick down, damage and knockback, with the Forge events the game fires for them.
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class LivingEntity extends Entity {
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private float health;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = m_21233_();
    }

    @Override
    public void tick() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) {
            return;
        }
        super.tick();
        tickEffects();
        if (health > m_21233_()) {
            m_21153_(m_21233_());
        }
    }

    private void tickEffects() {
        for (MobEffect effect : List.copyOf(activeEffects.keySet())) {
            MobEffectInstance instance = activeEffects.get(effect);
            // Posts no MobEffectEvent.Expired, unlike Forge, before ending the run-out effect.
            if (instance != null && !instance.m_19552_(this) && activeEffects.remove(effect) != null) {
                effect.m_6386_(this, instance.m_19564_());
            }
        }
    }

    /** getAttribute */
    public AttributeInstance m_21051_(Attribute attribute) {
        // Unlike the game, which gives null for an attribute the entity lacks, any attribute is
        // made on first ask.
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }

    public float m_21233_() { return (float) m_21051_(Attributes.f_22276_).m_22135_(); }
    public float m_21223_() { return health; }
    public void m_21153_(float value) { this.health = Math.max(0.0F, Math.min(value, m_21233_())); }

    /** heal */
    public void m_5634_(float amount) {
        // Posts no LivingHealEvent, unlike Forge, so listeners cannot change or cancel healing.
        if (health > 0.0F) {
            m_21153_(health + amount);
        }
    }

    @Override
    public boolean m_6084_() { return !m_213877_() && health > 0.0F; }

    public boolean m_21023_(MobEffect effect) { return activeEffects.containsKey(effect); }
    public MobEffectInstance m_21124_(MobEffect effect) { return activeEffects.get(effect); }
    public Collection<MobEffectInstance> m_21220_() { return activeEffects.values(); }

    /** addEffect: asks MobEffectEvent.Applicable first, then adds or merges. */
    public boolean m_7292_(MobEffectInstance instance) {
        MobEffectEvent.Applicable applicable = new MobEffectEvent.Applicable(this, instance);
        MinecraftForge.EVENT_BUS.post(applicable);
        if (applicable.getResult() == Event.Result.DENY) {
            return false;
        }
        MobEffectInstance existing = activeEffects.get(instance.m_19544_());
        if (existing == null) {
            activeEffects.put(instance.m_19544_(), new MobEffectInstance(instance));
            return true;
        }
        return existing.m_19558_(instance);
    }

    /** forceAddEffect: replaces without asking (used to mirror the server's effects). */
    public void m_147207_(MobEffectInstance instance) {
        activeEffects.put(instance.m_19544_(), new MobEffectInstance(instance));
    }

    /** removeEffect */
    public boolean m_21195_(MobEffect effect) {
        // Posts no cancellable MobEffectEvent.Remove, unlike Forge.
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed != null) {
            effect.m_6386_(this, removed.m_19564_());
        }
        return removed != null;
    }

    /**
     * Unlike the game, no m_6386_ runs and no event is posted; the effects are just dropped.
     */
    public void m_21219_() { activeEffects.clear(); }

    /** getMainHandItem: mobs here hold nothing. */
    public ItemStack m_21205_() { return ItemStack.f_41583_; }

    /** hurt: LivingAttackEvent, then LivingHurtEvent, then health, knockback and death. */
    public boolean m_6469_(DamageSource source, float amount) {
        if (!m_6084_() || m_20147_()) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) {
            return false;
        }
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt) || hurt.getAmount() <= 0.0F) {
            return false;
        }
        // No armour, absorption or hurt cooldown applies, unlike the game, so three hits of 4 in a
        // row take 12.
        m_21153_(health - hurt.getAmount());
        Entity attacker = source.m_7639_();
        if (attacker != null) {
            m_147240_(0.4D, attacker.m_20185_() - m_20185_(), attacker.m_20189_() - m_20189_());
        }
        if (health <= 0.0F) {
            m_6667_(source);
        }
        return true;
    }

    /** knockback: LivingKnockBackEvent may change or cancel it. */
    public void m_147240_(double strength, double ratioX, double ratioZ) {
        LivingKnockBackEvent event = new LivingKnockBackEvent(this, (float) strength, ratioX, ratioZ);
        if (MinecraftForge.EVENT_BUS.post(event) || event.getStrength() <= 0.0F) {
            return;
        }
        double length = Math.sqrt(event.getRatioX() * event.getRatioX() + event.getRatioZ() * event.getRatioZ());
        if (length < 1.0E-4D) {
            return;
        }
        double scale = event.getStrength() / length;
        m_20334_(m_20184_().f_82479_ / 2.0D - event.getRatioX() * scale,
                m_20096_() ? Math.min(0.4D, m_20184_().f_82480_ / 2.0D + event.getStrength()) : m_20184_().f_82480_,
                m_20184_().f_82481_ / 2.0D - event.getRatioZ() * scale);
        f_19812_ = true;
    }

    /** die: Forge's LivingDeathEvent, then the entity leaves the level. */
    public void m_6667_(DamageSource source) {
        // A cancelled LivingDeathEvent does not stop death here, and the entity goes at once, not
        // after the game's death animation.
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
        m_146870_();
    }
}
