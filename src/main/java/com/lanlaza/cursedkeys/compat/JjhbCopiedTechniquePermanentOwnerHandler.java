/*
 * While the jjhb mod is loaded, rewrites copied_cursed_technique stacks for a ServerPlayer whose
 * first or second technique rounds to 5. This runs at the end of each of that player's ticks. Each
 * matching stack in the inventory gets its Owner tag set to the player's UUID string. Its Used and
 * used_item flags are removed when they hold false. Every slot is scanned on every qualifying
 * tick.
 */
package com.lanlaza.cursedkeys.compat;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

public final class JjhbCopiedTechniquePermanentOwnerHandler {
    private static final String JJHB_MOD_ID = "jjhb";
    private static final ResourceLocation COPIED_TECHNIQUE_ITEM =
            new ResourceLocation("jujutsucraft", "copied_cursed_technique");

    private JjhbCopiedTechniquePermanentOwnerHandler() {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Limiting the work to the END phase runs the scan once per tick rather than once per
        // phase.
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)
                || !ModList.get().isLoaded(JJHB_MOD_ID)
                || !isOkkotsu(player)) {
            return;
        }

        String permanentOwner = player.m_20148_().toString();
        Inventory inventory = player.m_150109_();
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            // Empty stacks are skipped before the registry lookup. Other items are matched by
            // registry id only.
            if (stack.m_41619_() || !COPIED_TECHNIQUE_ITEM.equals(ForgeRegistries.ITEMS.getKey(stack.m_41720_()))) {
                continue;
            }

            CompoundTag tag = stack.m_41784_();
            // The tag is written only when the owner differs, so an already correct stack is left
            // untouched.
            if (!permanentOwner.equals(tag.m_128461_("Owner"))) {
                tag.m_128359_("Owner", permanentOwner);
            }

            removeFalseBoolean(tag, "Used");
            removeFalseBoolean(tag, "used_item");
        }
    }

    /**
     * Removes the key only when it exists as a byte tag that reads false. A true value, an absent
     * key or a key of another type stays as it is.
     */
    private static void removeFalseBoolean(CompoundTag tag, String key) {
        // 1 is the NBT byte tag type, which booleans are stored as
        if (tag.m_128425_(key, 1) && !tag.m_128471_(key)) {
            tag.m_128473_(key);
        }
    }

    /**
     * Rounding lets values such as 4.6 or 5.4 count as technique 5. A missing capability gives
     * false.
     */
    private static boolean isOkkotsu(ServerPlayer player) {
        JujutsucraftModVariables.PlayerVariables variables = player.getCapability(
                JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY,
                null).orElse(null);
        return variables != null
                && (Math.round(variables.PlayerCurseTechnique) == 5L
                || Math.round(variables.PlayerCurseTechnique2) == 5L);
    }
}
