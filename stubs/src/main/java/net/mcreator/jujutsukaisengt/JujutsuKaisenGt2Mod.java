// Stand-in of the GT2 add-on's main class (jujutsu_kaisen_gt_2): registers the items the mod looks
// up by id on its mod bus.
package net.mcreator.jujutsukaisengt;

import net.minecraft.world.item.Item;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod("jujutsu_kaisen_gt_2")
public class JujutsuKaisenGt2Mod {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "jujutsu_kaisen_gt_2");
    public static final RegistryObject<Item> CURSED_TECHNIQUE_ITEM = ITEMS.register("cursed_technique_item", Item::new);
    public static final RegistryObject<Item> OKKOTSU_RING = ITEMS.register("okkotsu_ring", Item::new);

    public JujutsuKaisenGt2Mod() {
        ITEMS.register(FMLJavaModLoadingContext.get().getModEventBus());
    }
}
