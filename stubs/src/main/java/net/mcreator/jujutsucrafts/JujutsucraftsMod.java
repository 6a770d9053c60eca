// Stand-in of the JJSK add-on's main class (jujutsucrafts): registers its Rikafication effect on its
// mod bus.
package net.mcreator.jujutsucrafts;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod("jujutsucrafts")
public class JujutsucraftsMod {
    public static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "jujutsucrafts");
    public static final RegistryObject<MobEffect> RIKAFICATION = MOB_EFFECTS.register("rikafication",
            () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0xE0E0FF) {
            });

    public JujutsucraftsMod() {
        MOB_EFFECTS.register(FMLJavaModLoadingContext.get().getModEventBus());
    }
}
