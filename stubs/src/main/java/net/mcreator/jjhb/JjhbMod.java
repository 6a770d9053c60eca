// Stand-in of the JJHB add-on's main class (jjhb): registers its blood item on its mod bus and loads
// its game rules.
package net.mcreator.jjhb;

import java.lang.invoke.MethodHandles;

import net.mcreator.jjhb.init.JjhbModGameRules;
import net.minecraft.world.item.Item;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod("jjhb")
public class JjhbMod {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "jjhb");
    public static final RegistryObject<Item> BLOOD = ITEMS.register("blood", Item::new);

    public JjhbMod() throws IllegalAccessException {
        ITEMS.register(FMLJavaModLoadingContext.get().getModEventBus());
        MethodHandles.lookup().ensureInitialized(JjhbModGameRules.class);
    }
}
