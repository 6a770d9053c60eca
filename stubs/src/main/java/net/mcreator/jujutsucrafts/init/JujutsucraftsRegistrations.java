// Stand-in of what the JJSK add-on (jujutsucrafts) registers that the host compat handlers look up
// by id: the Masakado cursed spirit entity and the Rikafication effect.
package net.mcreator.jujutsucrafts.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "jujutsucrafts", bus = Mod.EventBusSubscriber.Bus.MOD)
public class JujutsucraftsRegistrations {
    public static final EntityType<MasakadoCursedSpiritEntity> MASAKADO_CURSED_SPIRIT = new EntityType<>(MasakadoCursedSpiritEntity::new, 1.0F, 2.0F);
    public static final MobEffect RIKAFICATION = new MobEffect(MobEffectCategory.BENEFICIAL, 0xE0E0FF) {
    };

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        if (event.getForgeRegistry() == ForgeRegistries.ENTITY_TYPES) {
            ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("jujutsucrafts", "masakado_cursed_spirit"), MASAKADO_CURSED_SPIRIT);
        } else if (event.getForgeRegistry() == ForgeRegistries.MOB_EFFECTS) {
            ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation("jujutsucrafts", "rikafication"), RIKAFICATION);
        }
    }

    public static class MasakadoCursedSpiritEntity extends Mob {
        public MasakadoCursedSpiritEntity(EntityType<? extends MasakadoCursedSpiritEntity> type, Level level) {
            super(type, level);
        }
    }
}
