/*
 * Runs at the head of the targeted procedure's player-tick handler and cancels its END-phase work
 * unless the main hand holds the item registered as jujutsu_kaisen_gt_2:cursed_technique_item.
 * @Pseudo together with require = 0 lets this apply without error when the target class or method
 * is absent.
 */
package com.lanlaza.cursedkeys.mixin;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "net.mcreator.jujutsukaisengt.procedures.Ctn3Procedure", remap = false)
public class Gt2CtNumReadScopeMixin {
    private static final ResourceLocation GT2_CURSED_TECHNIQUE_ITEM =
        new ResourceLocation("jujutsu_kaisen_gt_2", "cursed_technique_item");

    @Inject(
        method = "onPlayerTick(Lnet/minecraftforge/event/TickEvent$PlayerTickEvent;)V",
        at = @At("HEAD"),
        cancellable = true,
        require = 0
    )
    private static void jjck$scopeCtNumReads(TickEvent.PlayerTickEvent event, CallbackInfo ci) {
        // START-phase ticks pass through, so the handler runs as usual in that phase.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        ItemStack mainHandItem = event.player.m_21205_();
        // Compared by registry key rather than by item instance, so no class from the other mod is
        // needed at compile time.
        if (!GT2_CURSED_TECHNIQUE_ITEM.equals(ForgeRegistries.ITEMS.getKey(mainHandItem.m_41720_()))) {
            ci.cancel();
        }
    }
}
