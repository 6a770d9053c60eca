/*
 * Turns client key and mouse-button input into cycler move presses and releases. A press looks up
 * the move bound to the input code, records it in HELD_MOVES, runs the local press hook and sends
 * a press packet. The matching release removes that entry, sends a release packet, and runs the
 * local release hook only once nothing else is held. While the player is stunned, new presses are
 * ignored but releases of moves already held still finish, and attack interactions are canceled.
 * Opening a screen releases every held move, while logging out just empties the map.
 */
package com.lanlaza.cursedkeys.client;

import com.lanlaza.cursedkeys.cooldown.TechniqueCooldownService;
import com.lanlaza.cursedkeys.cycler.CyclerCustomizationService;
import com.lanlaza.cursedkeys.network.CursedKeysNetwork;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Forge runs these static handlers on the client only, with no manual registration.
 */
@Mod.EventBusSubscriber(modid = "jjck", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class CyclerMoveHotkeyInputHandler {
    // Input code (key or encoded mouse button) -> move id currently held down
    private static final Map<Integer, String> HELD_MOVES = new HashMap<>();

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Input is dropped while minecraft.f_91080_ is set, releases included, so moves still held
        // then are ended by onScreenOpen instead.
        if (minecraft.f_91080_ != null) {
            return;
        }
        var player = minecraft.f_91074_;
        if (player == null) {
            return;
        }
        int key = event.getKey();
        // Negative key codes are dropped before any binding lookup.
        if (key < 0) {
            return;
        }
        // While stunned, only releases of already held moves go through, so a move pressed before
        // the stun can still end cleanly.
        if (TechniqueCooldownService.isStunned(player)) {
            releaseHeldMoveDuringStun(key, event.getAction());
            return;
        }
        // Action 1 is a press, action 0 a release
        if (event.getAction() == 1) {
            String moveId = CyclerClientState.getEffectiveMoveIdForHotkey(key);
            // A blank id means no binding, so nothing is stored and the later release of this key
            // finds no entry and exits.
            if (moveId.isBlank()) {
                return;
            }
            // The move id is stored at press time, so the release sends the same id even if the
            // binding changes while the key is down.
            HELD_MOVES.put(key, moveId);
            CyclerCustomizationService.handleClientMoveHotkeyPress(player, moveId);
            CursedKeysNetwork.sendCyclerMoveHotkey(moveId, key, true, true);
        } else if (event.getAction() == 0) {
            String moveId = HELD_MOVES.remove(key);
            if (moveId == null || moveId.isBlank()) {
                return;
            }
            // If keys A and B are held and A is released, A's release packet goes out but the
            // local release hook waits until B is released too.
            if (HELD_MOVES.isEmpty()) {
                CyclerCustomizationService.handleClientMoveHotkeyRelease(player);
            }
            CursedKeysNetwork.sendCyclerMoveHotkey(moveId, key, false, false);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMouseInput(InputEvent.MouseButton.Pre event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91080_ != null) {
            return;
        }
        var player = minecraft.f_91074_;
        if (player == null) {
            return;
        }
        int mouseCode = CyclerScreen.encodeMouseButton(event.getButton());
        if (TechniqueCooldownService.isStunned(player)) {
            releaseHeldMoveDuringStun(mouseCode, event.getAction());
            // Under stun, button 0 events are canceled whether or not they release a held move.
            if (event.getButton() == 0) {
                event.setCanceled(true);
            }
            return;
        }
        if (event.getAction() == 1) {
            String moveId = CyclerClientState.getEffectiveMoveIdForHotkey(mouseCode);
            if (moveId.isBlank()) {
                return;
            }
            // Checked after the binding lookup; a rejected press stores nothing and leaves the
            // event uncanceled.
            if (!CyclerMouseModeState.shouldHandleMouseHotkey(event.getButton(), player, minecraft)) {
                return;
            }
            HELD_MOVES.put(mouseCode, moveId);
            CyclerCustomizationService.handleClientMoveHotkeyPress(player, moveId);
            CursedKeysNetwork.sendCyclerMoveHotkey(moveId, mouseCode, true, true);
            // Run at HIGHEST priority, so canceling here keeps a handled mouse press from reaching
            // later listeners.
            event.setCanceled(true);
        } else if (event.getAction() == 0) {
            String moveId = HELD_MOVES.remove(mouseCode);
            if (moveId == null || moveId.isBlank()) {
                return;
            }
            if (HELD_MOVES.isEmpty()) {
                CyclerCustomizationService.handleClientMoveHotkeyRelease(player);
            }
            CursedKeysNetwork.sendCyclerMoveHotkey(moveId, mouseCode, false, false);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onInteractionKeyMapping(InputEvent.InteractionKeyMappingTriggered event) {
        var player = Minecraft.m_91087_().f_91074_;
        // Attack interactions are blocked during stun, and the hand swing is turned off as well.
        if (player != null && TechniqueCooldownService.isStunned(player) && event.isAttack()) {
            event.setSwingHand(false);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onScreenOpen(ScreenEvent.Opening event) {
        if (event.getScreen() != null) {
            releaseAllHeldMoves();
        }
    }

    @SubscribeEvent
    public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Only the map is cleared here, with no release packets and no local release hook.
        HELD_MOVES.clear();
    }

    private static void releaseAllHeldMoves() {
        // Each held entry gets a release packet, then the local hook runs once, and the map is
        // cleared only after the loop.
        for (Map.Entry<Integer, String> entry : HELD_MOVES.entrySet()) {
            CursedKeysNetwork.sendCyclerMoveHotkey(entry.getValue(), entry.getKey(), false, false);
        }
        if (!HELD_MOVES.isEmpty()) {
            CyclerCustomizationService.handleClientMoveHotkeyRelease(Minecraft.m_91087_().f_91074_);
        }
        HELD_MOVES.clear();
    }

    private static void releaseHeldMoveDuringStun(int inputCode, int action) {
        // Only action 0 (release) passes, and stunned presses are discarded.
        if (action != 0) {
            return;
        }
        String moveId = HELD_MOVES.remove(inputCode);
        if (moveId == null || moveId.isBlank()) {
            return;
        }
        if (HELD_MOVES.isEmpty()) {
            CyclerCustomizationService.handleClientMoveHotkeyRelease(Minecraft.m_91087_().f_91074_);
        }
        CursedKeysNetwork.sendCyclerMoveHotkey(moveId, inputCode, false, false);
    }
}
