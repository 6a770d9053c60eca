// Stand-in of the JJSK add-on's main class (jujutsucrafts): registers its Rikafication effect and
// its Masakado cursed spirit on its mod bus.
package net.mcreator.jujutsucrafts;

import net.mcreator.jujutsucrafts.entity.MasakadoCursedSpiritEntity;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod("jujutsucrafts")
public class JujutsucraftsMod {
    public static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "jujutsucrafts");
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "jujutsucrafts");
    public static final RegistryObject<MobEffect> RIKAFICATION = MOB_EFFECTS.register("rikafication",
            () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0xE0E0FF) {
            });
    public static final RegistryObject<EntityType<MasakadoCursedSpiritEntity>> MASAKADO_CURSED_SPIRIT = ENTITIES.register("masakado_cursed_spirit",
            () -> new EntityType<>(MasakadoCursedSpiritEntity::new, 1.0F, 2.0F));

    public JujutsucraftsMod() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        MOB_EFFECTS.register(bus);
        ENTITIES.register(bus);
    }
}
