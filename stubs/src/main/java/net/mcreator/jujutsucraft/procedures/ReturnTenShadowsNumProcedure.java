// Stand-in of the host mod's Ten Shadows numbering: above 0 for a Ten Shadows shikigami, 0 for any
// other entity (the mod reads only whether the number is above 0).
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.registries.ForgeRegistries;

import java.util.Set;

public class ReturnTenShadowsNumProcedure {
    private static final Set<String> SHIKIGAMI = Set.of("divine_dog_white", "divine_dog_black", "divine_dog_totality", "nue",
            "toad", "toad_2", "max_elephant", "piercing_ox", "tiger_funeral", "eight_handled_sword_divergent_sila_divine_general_mahoraga");

    public static double execute(Entity entity) {
        if (entity == null) {
            return 0;
        }
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return id != null && id.m_135827_().equals("jujutsucraft") && SHIKIGAMI.contains(id.m_135815_()) ? 1 : 0;
    }
}
