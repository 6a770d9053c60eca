/*
 * Tracks which keyboard keys are holding a cycler move, stored under HeldHotkeys in the player's
 * cycler root data. A press passes the move id to CyclerCustomizationService and, if accepted,
 * records "key_<code>" mapped to that id. A release removes the key, and once no keys remain held
 * the customization service is told the move was released. While the player is stunned, presses
 * only send a warning and releases just drop the key's entry. clearDomainHotkeys removes the
 * entries held by two specific native move ids.
 */
package com.lanlaza.cursedkeys.cycler;

import com.lanlaza.cursedkeys.cooldown.TechniqueCooldownService;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

public final class CyclerMoveHotkeyService {
    private static final String HELD_HOTKEYS_KEY = "HeldHotkeys";

    public static void handle(ServerPlayer player, String moveId, int keyCode, boolean held, boolean pressed) {
        if (player == null) {
            return;
        }
        if (TechniqueCooldownService.isStunned(player)) {
            // A stunned press is answered with a message and never reaches the customization
            // service.
            if (pressed) {
                TechniqueCooldownService.sendDontUseMessage(player);
            } else if (!held) {
                // Dropping the entry here skips handleMoveHotkeyRelease, so no release callback
                // fires while stunned.
                getHeldHotkeys(player).m_128473_(keyKey(keyCode));
            }
            return;
        }
        // Neither held nor pressed counts as a key release.
        if (!held && !pressed) {
            releaseHeldMove(player, keyCode);
            return;
        }
        // A held event without a press does nothing; only a fresh press with a non-blank move id
        // goes on.
        if (!pressed || moveId == null || moveId.isBlank()) {
            return;
        }
        boolean accepted = CyclerCustomizationService.handleMoveHotkeyPress(player, moveId);
        if (accepted) {
            // Only accepted presses are recorded, so a rejected press leaves no entry and its
            // later release is ignored.
            getHeldHotkeys(player).m_128359_(keyKey(keyCode), moveId);
        }
    }

    public static boolean clearDomainHotkeys(ServerPlayer player) {
        if (player == null) {
            return false;
        }
        CompoundTag persistentData = player.getPersistentData();
        // Unlike getHeldHotkeys, this path reads the data directly and adds no HeldHotkeys tag
        // when none exists.
        if (!persistentData.m_128425_("JjckCycler", 10)) {
            return false;
        }
        CompoundTag rootData = persistentData.m_128469_("JjckCycler");
        if (!rootData.m_128425_(HELD_HOTKEYS_KEY, 10)) {
            return false;
        }
        CompoundTag heldHotkeys = rootData.m_128469_(HELD_HOTKEYS_KEY);
        boolean changed = false;
        // Loops over a copy of the key set because entries are removed inside the loop.
        for (String key : List.copyOf(heldHotkeys.m_128431_())) {
            String moveId = heldHotkeys.m_128461_(key);
            if ("native:20".equals(moveId) || "native:21".equals(moveId)) {
                heldHotkeys.m_128473_(key);
                changed = true;
            }
        }
        // An emptied HeldHotkeys tag is removed; the result is true only if at least one entry was
        // dropped.
        if (heldHotkeys.m_128431_().isEmpty()) {
            rootData.m_128473_(HELD_HOTKEYS_KEY);
        }
        return changed;
    }

    private static void releaseHeldMove(ServerPlayer player, int keyCode) {
        CompoundTag heldHotkeys = getHeldHotkeys(player);
        String key = keyKey(keyCode);
        // Releases of keys with no stored move id are ignored, so only keys that began an accepted
        // move reach the release path.
        if (!heldHotkeys.m_128425_(key, 8)) {
            return;
        }
        heldHotkeys.m_128473_(key);
        // With several keys held, the release callback waits for the last one: if keys 65 and 66
        // are held, releasing 65 leaves key_66 stored, so nothing fires.
        if (heldHotkeys.m_128431_().isEmpty()) {
            CyclerCustomizationService.handleMoveHotkeyRelease(player);
        }
    }

    private static CompoundTag getHeldHotkeys(ServerPlayer player) {
        CompoundTag rootData = CyclerCustomizationService.getRootDataForRegistry(player);
        // The HeldHotkeys tag is created on demand, so callers always get a tag they can write to.
        if (!rootData.m_128425_(HELD_HOTKEYS_KEY, 10)) {
            rootData.m_128365_(HELD_HOTKEYS_KEY, new CompoundTag());
        }
        return rootData.m_128469_(HELD_HOTKEYS_KEY);
    }

    private static String keyKey(int keyCode) {
        return "key_" + keyCode;
    }
}
