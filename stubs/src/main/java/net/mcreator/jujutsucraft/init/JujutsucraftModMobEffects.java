// Stand-in of the host mod's effect registry. CURSED_TECHNIQUE runs the selected technique while it
// lasts; DOMAIN_EXPANSION calls Chimera Shadow Garden's shikigami every 20 ticks for a Ten Shadows
// domain (skill_domain 6) and leaves UNSTABLE and the technique cooldown when it ends.
package net.mcreator.jujutsucraft.init;

import net.mcreator.jujutsucraft.potion.JujutsucraftMobEffect;
import net.mcreator.jujutsucraft.procedures.ChimeraShadowGardenActiveProcedure;
import net.mcreator.jujutsucraft.procedures.CursedTechniqueOnEffectActiveTickProcedure;
import net.mcreator.jujutsucraft.procedures.DomainExpansionEffectExpiresProcedure;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Only CURSED_TECHNIQUE and DOMAIN_EXPANSION get tick and end callbacks. CURSED_TECHNIQUE's end
 * callback does nothing, and the other nine effects are built from a category and colour alone.
 */
public class JujutsucraftModMobEffects {
    public static final DeferredRegister<MobEffect> REGISTRY = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "jujutsucraft");

    public static final RegistryObject<MobEffect> CURSED_TECHNIQUE = REGISTRY.register("cursed_technique",
            () -> new JujutsucraftMobEffect(MobEffectCategory.NEUTRAL, 0x9933FF, CursedTechniqueOnEffectActiveTickProcedure::execute, entity -> { }));
    public static final RegistryObject<MobEffect> DOMAIN_EXPANSION = REGISTRY.register("domain_expansion",
            () -> new JujutsucraftMobEffect(MobEffectCategory.NEUTRAL, 0x330066, entity -> {
                if (entity.getPersistentData().m_128459_("skill_domain") == 6 && entity.tickCount % 20 == 0) {
                    ChimeraShadowGardenActiveProcedure.execute(entity.m_9236_(), entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity);
                }
            }, DomainExpansionEffectExpiresProcedure::execute));
    public static final RegistryObject<MobEffect> COOLDOWN_TIME = REGISTRY.register("cooldown_time",
            () -> new JujutsucraftMobEffect(MobEffectCategory.HARMFUL, 0x666666));
    public static final RegistryObject<MobEffect> COOLDOWN_TIME_COMBAT = REGISTRY.register("cooldown_time_combat",
            () -> new JujutsucraftMobEffect(MobEffectCategory.HARMFUL, 0x996666));
    public static final RegistryObject<MobEffect> UNSTABLE = REGISTRY.register("unstable",
            () -> new JujutsucraftMobEffect(MobEffectCategory.HARMFUL, 0x660000));
    public static final RegistryObject<MobEffect> STUN = REGISTRY.register("stun",
            () -> new JujutsucraftMobEffect(MobEffectCategory.HARMFUL, 0xFFFF00));
    public static final RegistryObject<MobEffect> PHYSICAL_GIFTED_EFFECT = REGISTRY.register("physical_gifted_effect",
            () -> new JujutsucraftMobEffect(MobEffectCategory.BENEFICIAL, 0xCC0000));
    public static final RegistryObject<MobEffect> SIX_EYES = REGISTRY.register("six_eyes",
            () -> new JujutsucraftMobEffect(MobEffectCategory.BENEFICIAL, 0x66CCFF));
    public static final RegistryObject<MobEffect> STAR_RAGE = REGISTRY.register("star_rage",
            () -> new JujutsucraftMobEffect(MobEffectCategory.BENEFICIAL, 0xFF9900));
    public static final RegistryObject<MobEffect> MYTHICAL_BEAST_AMBER = REGISTRY.register("mythical_beast_amber",
            () -> new JujutsucraftMobEffect(MobEffectCategory.BENEFICIAL, 0x66FFFF));
    public static final RegistryObject<MobEffect> SUKUNA_EFFECT = REGISTRY.register("sukuna_effect",
            () -> new JujutsucraftMobEffect(MobEffectCategory.BENEFICIAL, 0x990000));
}
