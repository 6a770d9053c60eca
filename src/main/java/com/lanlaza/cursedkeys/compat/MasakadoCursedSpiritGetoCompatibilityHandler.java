/*
 * Marks each Masakado cursed spirit entity with a boolean "CursedSpirit" persistent-data flag when
 * it joins a level, so code reading that flag sees it as a cursed spirit. The handler is
 * registered on the Forge event bus for mod id "jjck" by its annotation.
 */
package com.lanlaza.cursedkeys.compat;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "jjck", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MasakadoCursedSpiritGetoCompatibilityHandler {
    private static final ResourceLocation MASAKADO_ID =
            new ResourceLocation("jujutsucrafts", "masakado_cursed_spirit");

    private MasakadoCursedSpiritGetoCompatibilityHandler() {}

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Tagging is skipped when the level's m_5776_ check holds.
        if (event.getLevel().m_5776_()) {
            return;
        }

        Entity entity = event.getEntity();
        // The type's registry key is compared by equals, so a type without a matching key is
        // simply skipped.
        ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        if (!MASAKADO_ID.equals(entityId)) {
            return;
        }

        // Tag every Masakado spirit joining the server level as a cursed spirit.
        entity.getPersistentData().m_128379_("CursedSpirit", true);
    }
}
