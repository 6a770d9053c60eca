/*
 * Guards the targeted procedure's END-phase player tick in the same way as the read-side mixin,
 * cancelling it unless the main hand holds the GT2 cursed technique item. Before that check, each
 * END tick sweeps the player's inventory and strips a CT_Num value of exactly 1 from every item
 * except the two preserved ones. Because the sweep comes first, it runs whether or not the
 * original handler is cancelled. @Pseudo and require = 0 let this load when the target is absent.
 */
package com.lanlaza.cursedkeys.mixin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "net.mcreator.jujutsukaisengt.procedures.Ctn4Procedure", remap = false)
public class Gt2CtNumWriteScopeMixin {
    private static final ResourceLocation GT2_CURSED_TECHNIQUE_ITEM =
        new ResourceLocation("jujutsu_kaisen_gt_2", "cursed_technique_item");
    private static final ResourceLocation JJHB_BLOOD_ITEM =
        new ResourceLocation("jjhb", "blood");

    @Inject(
        method = "onPlayerTick(Lnet/minecraftforge/event/TickEvent$PlayerTickEvent;)V",
        at = @At("HEAD"),
        cancellable = true,
        require = 0
    )
    private static void jjck$scopeCtNumWrites(TickEvent.PlayerTickEvent event, CallbackInfo ci) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        removeLegacyCtNumPollution(event.player.m_150109_());
        if (!isGt2CursedTechniqueItem(event.player.m_21205_())) {
            ci.cancel();
        }
    }

    private static void removeLegacyCtNumPollution(Inventory inventory) {
        // Walks every container slot the inventory reports, not only the hotbar.
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            if (stack.m_41619_() || preservesCtNum(stack)) {
                continue;
            }

            CompoundTag tag = stack.m_41783_();
            // Only a CT_Num equal to exactly 1 is removed; stacks with no tag, no key or any other
            // value are left alone.
            if (tag == null || !tag.m_128441_("CT_Num") || tag.m_128459_("CT_Num") != 1) {
                continue;
            }

            tag.m_128473_("CT_Num");
            // If removing the key leaves the tag empty, the tag is cleared so the stack carries no
            // empty tag.
            if (tag.m_128456_()) {
                stack.m_41751_(null);
            }
        }
    }

    /**
     * Items whose CT_Num is never stripped, matched by registry key.
     */
    private static boolean preservesCtNum(ItemStack stack) {
        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return GT2_CURSED_TECHNIQUE_ITEM.equals(itemId) || JJHB_BLOOD_ITEM.equals(itemId);
    }

    private static boolean isGt2CursedTechniqueItem(ItemStack stack) {
        return GT2_CURSED_TECHNIQUE_ITEM.equals(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
    }
}
