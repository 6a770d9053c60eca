// Stand-in of the host mod's Ten Shadows numbering: which shikigami (by technique number) an entity
// is, or 0 when it is none.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.registries.ForgeRegistries;

import java.util.Map;

public class ReturnTenShadowsNumProcedure {
    private static final Map<String, Double> NUMBERS = Map.of(
            "divine_dog_white", 1.0D, "divine_dog_black", 1.0D, "divine_dog_totality", 2.0D, "nue", 3.0D,
            "toad", 4.0D, "toad_2", 4.0D, "max_elephant", 5.0D, "piercing_ox", 7.0D, "tiger_funeral", 8.0D,
            "eight_handled_sword_divergent_sila_divine_general_mahoraga", 10.0D);

    public static double execute(Entity entity) {
        if (entity == null) {
            return 0;
        }
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return id == null || !id.m_135827_().equals("jujutsucraft") ? 0 : NUMBERS.getOrDefault(id.m_135815_(), 0.0D);
    }
}
