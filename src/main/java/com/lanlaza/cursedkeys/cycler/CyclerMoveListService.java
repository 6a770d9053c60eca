/*
 * Builds the moves the cycler offers a player for one technique and decides which move is current
 * and which is bound to the main hotkey. Candidates are native select numbers 0 to 21 that pass
 * registry, domain-state and availability filters, followed by custom moves from
 * TechniqueMoveRegistry. The editor variant keeps natives even when they are unavailable and adds
 * back disabled natives. The stored order from CyclerCustomizationService is deduplicated, trimmed
 * to the current candidates and then extended with new ones. The resolution methods also clear a
 * stored selection or configured main move that points at a move no longer offered.
 */
package com.lanlaza.cursedkeys.cycler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.LevelAccessor;

final class CyclerMoveListService {
    /**
     * Loops run from 0 up to and including this value, so 22 select numbers are checked.
     */
    private static final int MAX_SELECT_NUMBER = 21;

    static List<CyclerMoveEntry> getEnabledOrderedEntries(
            ServerPlayer player,
            LevelAccessor world,
            double x,
            double y,
            double z,
            int techniqueId
    ) {
        // Keeps the order produced by getOrderedMoves and removes only the ids disabled for this
        // technique.
        Set<String> disabledIds = CyclerCustomizationService.getDisabledIds(player, techniqueId);
        List<CyclerMoveEntry> enabled = new ArrayList<>();
        for (CyclerMoveEntry move : getOrderedMoves(player, world, x, y, z, techniqueId)) {
            if (!disabledIds.contains(move.id())) {
                enabled.add(move);
            }
        }
        return enabled;
    }

    static List<CyclerMoveEntry> getOrderedMoves(
            ServerPlayer player,
            LevelAccessor world,
            double x,
            double y,
            double z,
            int techniqueId
    ) {
        // resolveAvailableMoves runs here and again inside getOrderedMoveIds, so each native
        // availability check happens twice per call.
        Map<String, CyclerMoveEntry> availableMoves = resolveAvailableMoves(player, world, x, y, z, techniqueId);
        // With no candidates an immutable empty list is returned and the stored order is not read.
        if (availableMoves.isEmpty()) {
            return List.of();
        }

        List<String> orderedIds = getOrderedMoveIds(player, world, x, y, z, techniqueId);
        List<CyclerMoveEntry> orderedMoves = new ArrayList<>(orderedIds.size());
        for (String moveId : orderedIds) {
            // Ids in the order that have no entry in this map are skipped.
            CyclerMoveEntry move = availableMoves.get(moveId);
            if (move != null) {
                orderedMoves.add(move);
            }
        }
        return orderedMoves;
    }

    static List<CyclerMoveEntry> getEditorOrderedMoves(
            ServerPlayer player,
            LevelAccessor world,
            double x,
            double y,
            double z,
            int techniqueId
    ) {
        // Uses the editor candidate set, which can include unavailable and disabled natives, so
        // this list can be longer than getOrderedMoves.
        Map<String, CyclerMoveEntry> editorMoves = resolveEditorMoves(player, world, x, y, z, techniqueId);
        if (editorMoves.isEmpty()) {
            return List.of();
        }

        List<String> orderedIds = getEditorOrderedMoveIds(player, world, x, y, z, techniqueId);
        List<CyclerMoveEntry> orderedMoves = new ArrayList<>(orderedIds.size());
        for (String moveId : orderedIds) {
            CyclerMoveEntry move = editorMoves.get(moveId);
            if (move != null) {
                orderedMoves.add(move);
            }
        }
        return orderedMoves;
    }

    static List<String> getOrderedMoveIds(
            ServerPlayer player,
            LevelAccessor world,
            double x,
            double y,
            double z,
            int techniqueId
    ) {
        Map<String, CyclerMoveEntry> availableMoves = resolveAvailableMoves(player, world, x, y, z, techniqueId);
        List<String> orderedIds = new ArrayList<>();
        Set<String> seenIds = new HashSet<>();

        // The stored order may repeat ids, and the set keeps only the first occurrence: [a, b, a]
        // becomes [a, b].
        for (String moveId : CyclerCustomizationService.readOrder(player, techniqueId)) {
            if (seenIds.add(moveId)) {
                orderedIds.add(moveId);
            }
        }
        // Ids no longer offered are dropped, then any candidate missing from the order is appended
        // in map order. For example, stored [c, z] with candidates {a, c, d} gives [c, a, d].
        orderedIds.removeIf(id -> !availableMoves.containsKey(id));
        for (String moveId : availableMoves.keySet()) {
            if (!orderedIds.contains(moveId)) {
                orderedIds.add(moveId);
            }
        }
        return orderedIds;
    }

    static List<String> getEditorOrderedMoveIds(
            ServerPlayer player,
            LevelAccessor world,
            double x,
            double y,
            double z,
            int techniqueId
    ) {
        // Same ordering rules as getOrderedMoveIds, applied to the editor candidate set instead of
        // the available one.
        Map<String, CyclerMoveEntry> editorMoves = resolveEditorMoves(player, world, x, y, z, techniqueId);
        List<String> orderedIds = new ArrayList<>();
        Set<String> seenIds = new HashSet<>();

        for (String moveId : CyclerCustomizationService.readOrder(player, techniqueId)) {
            if (seenIds.add(moveId)) {
                orderedIds.add(moveId);
            }
        }
        orderedIds.removeIf(id -> !editorMoves.containsKey(id));
        for (String moveId : editorMoves.keySet()) {
            if (!orderedIds.contains(moveId)) {
                orderedIds.add(moveId);
            }
        }
        return orderedIds;
    }

    static CyclerMoveEntry resolveCurrentMove(
            ServerPlayer player,
            List<CyclerMoveEntry> availableMoves,
            int techniqueId
    ) {
        // An empty list returns null and leaves all stored selection state untouched.
        if (availableMoves.isEmpty()) {
            return null;
        }

        // Checked in priority order, first match wins: remembered selection, the registry's
        // selected custom move, the active custom entry, a replacement for the native select
        // number, and finally the native move itself.
        String selectedMoveId = CyclerCustomizationService.getSelectedMoveIdForRegistry(player, techniqueId);
        if (selectedMoveId != null) {
            Optional<CyclerMoveEntry> selectedMove = availableMoves.stream()
                    .filter(move -> move.id().equals(selectedMoveId))
                    .findFirst();
            if (selectedMove.isPresent()) {
                return selectedMove.get();
            }
            // A remembered id that has left the list is cleared, so later calls fall through to
            // the next source.
            CyclerCustomizationService.clearSelectedMoveIdForRegistry(player, techniqueId);
        }

        // A match found through the registry is stored as the remembered selection, so the next
        // call returns at the first check.
        CyclerMoveEntry selectedCustomMove = TechniqueMoveRegistry.resolveSelectedCustomMove(player);
        if (selectedCustomMove != null) {
            Optional<CyclerMoveEntry> matchedCustomMove = availableMoves.stream()
                    .filter(move -> move.id().equals(selectedCustomMove.id()))
                    .findFirst();
            if (matchedCustomMove.isPresent()) {
                CyclerCustomizationService.rememberSelectedMoveForRegistry(
                        player,
                        techniqueId,
                        matchedCustomMove.get().id()
                );
                return matchedCustomMove.get();
            }
        }

        // The active custom entry is returned without being remembered, and it is cleared when it
        // is no longer in the list.
        String activeCustomId = CyclerCustomizationService.getActiveCustomEntryId(player, techniqueId);
        if (activeCustomId != null) {
            Optional<CyclerMoveEntry> customMove = availableMoves.stream()
                    .filter(move -> move.id().equals(activeCustomId))
                    .findFirst();
            if (customMove.isPresent()) {
                return customMove.get();
            }
            CyclerCustomizationService.clearActiveCustomEntry(player);
        }

        // PlayerSelectCurseTechnique is a double and is rounded to the nearest whole select
        // number, so 4.6 becomes 5.
        int currentSelectNumber = (int) Math.round(CyclerCustomizationService.getPlayerVariables(player).PlayerSelectCurseTechnique);
        CyclerMoveEntry replacementMove = TechniqueMoveRegistry.findReplacementMoveForNativeSelect(
                player,
                techniqueId,
                currentSelectNumber
        );
        // The replacement is returned even when it is not in availableMoves, falling back to the
        // registry's own entry, and its id is remembered either way.
        if (replacementMove != null) {
            CyclerMoveEntry move = availableMoves.stream()
                    .filter(entry -> entry.id().equals(replacementMove.id()))
                    .findFirst()
                    .orElse(replacementMove);
            CyclerCustomizationService.rememberSelectedMoveForRegistry(player, techniqueId, move.id());
            return move;
        }

        String nativeId = CyclerCustomizationService.nativeMoveId(currentSelectNumber);
        CyclerMoveEntry nativeMove = availableMoves.stream()
                .filter(move -> move.id().equals(nativeId))
                .findFirst()
                .orElse(null);
        // Null when no available native matches the select number; only a move that is found gets
        // remembered.
        if (nativeMove != null) {
            CyclerCustomizationService.rememberSelectedMoveForRegistry(player, techniqueId, nativeMove.id());
        }
        return nativeMove;
    }

    static CyclerMoveEntry resolveEffectiveMainMove(
            ServerPlayer player,
            List<CyclerMoveEntry> availableMoves,
            int techniqueId
    ) {
        // A valid configured main move takes precedence, and no stored state changes on the
        // default path below.
        CyclerMoveEntry configuredMove = resolveConfiguredMainMove(player, availableMoves, techniqueId);
        if (configuredMove != null) {
            return configuredMove;
        }

        String defaultMainId = CyclerCustomizationService.resolveDefaultMainMoveId(player, techniqueId);
        if (defaultMainId == null || defaultMainId.isBlank()) {
            return null;
        }

        // The default id is first looked up in the list; if it is missing, it is parsed as a
        // native id and a registry replacement is asked for, and a negative parse result gives
        // null.
        CyclerMoveEntry directMove = availableMoves.stream()
                .filter(move -> move.id().equals(defaultMainId))
                .findFirst()
                .orElse(null);
        if (directMove != null) {
            return directMove;
        }

        int defaultSelectNumber = CyclerCustomizationService.parseNativeMoveSelectNumber(defaultMainId);
        return defaultSelectNumber >= 0
                ? TechniqueMoveRegistry.findReplacementMoveForNativeSelect(player, techniqueId, defaultSelectNumber)
                : null;
    }

    static CyclerMoveEntry resolveConfiguredMainMove(
            ServerPlayer player,
            List<CyclerMoveEntry> availableMoves,
            int techniqueId
    ) {
        String configuredMainId = CyclerCustomizationService.readConfiguredMainMoveId(player, techniqueId);
        // A blank id means no main move is configured; the value is dereferenced directly, so
        // readConfiguredMainMoveId must not return null.
        if (configuredMainId.isBlank()) {
            return null;
        }

        Optional<CyclerMoveEntry> configuredMove = availableMoves.stream()
                .filter(move -> move.id().equals(configuredMainId))
                .findFirst();
        if (configuredMove.isPresent()) {
            // An available move that is not eligible for the main hotkey clears the configuration
            // instead of being returned.
            if (CyclerCustomizationService.isMainHotkeyEligible(configuredMove.get())) {
                return configuredMove.get();
            }
            CyclerCustomizationService.clearConfiguredMainMove(player, techniqueId);
            return null;
        }

        // An id missing from the list can still resolve when it parses as a native id and the
        // registry offers an eligible replacement.
        int configuredSelectNumber = CyclerCustomizationService.parseNativeMoveSelectNumber(configuredMainId);
        if (configuredSelectNumber >= 0) {
            CyclerMoveEntry replacementMove = TechniqueMoveRegistry.findReplacementMoveForNativeSelect(
                    player,
                    techniqueId,
                    configuredSelectNumber
            );
            if (replacementMove != null && CyclerCustomizationService.isMainHotkeyEligible(replacementMove)) {
                return replacementMove;
            }
        }

        // Every other outcome clears the stored main move, so a missing or ineligible move is
        // forgotten rather than retried on each call.
        CyclerCustomizationService.clearConfiguredMainMove(player, techniqueId);
        return null;
    }

    static CyclerMoveEntry findFirstAvailableNativeMove(ServerPlayer player, LevelAccessor world, double x, double y, double z) {
        // Uses the player's current technique and returns the first available non-custom native,
        // lowest select number first, skipping the registry and domain-state filters used by
        // resolveAvailableMoves.
        int techniqueId = CyclerCustomizationService.getCurrentTechniqueId(player);
        for (int selectNumber = 0; selectNumber <= MAX_SELECT_NUMBER; selectNumber++) {
            if (!CyclerCustomizationService.isNativeMoveAvailable(world, x, y, z, player, techniqueId, selectNumber)) {
                continue;
            }
            CyclerMoveEntry move = CyclerCustomizationService.resolveNativeMove(world, x, y, z, player, selectNumber);
            if (move != null && !move.custom()) {
                return move;
            }
        }
        return null;
    }

    private static Map<String, CyclerMoveEntry> resolveAvailableMoves(
            ServerPlayer player,
            LevelAccessor world,
            double x,
            double y,
            double z,
            int techniqueId
    ) {
        // Insertion order decides where new moves land when getOrderedMoveIds appends them:
        // natives by select number, then custom moves.
        LinkedHashMap<String, CyclerMoveEntry> availableMoves = new LinkedHashMap<>();

        for (int selectNumber = 0; selectNumber <= MAX_SELECT_NUMBER; selectNumber++) {
            // A native must pass registry inclusion, the domain-state rule and the availability
            // check, in that order.
            if (!TechniqueMoveRegistry.shouldIncludeNativeMove(player, techniqueId, selectNumber)) {
                continue;
            }
            if (!shouldIncludeDomainStateMove(player, selectNumber)) {
                continue;
            }
            if (!CyclerCustomizationService.isNativeMoveAvailable(world, x, y, z, player, techniqueId, selectNumber)) {
                continue;
            }
            CyclerMoveEntry move = CyclerCustomizationService.resolveNativeMove(world, x, y, z, player, selectNumber);
            if (move != null) {
                availableMoves.put(move.id(), move);
            }
        }

        // Custom moves are added last; one sharing an id with a native replaces that value but
        // keeps the native's position in the map.
        for (CyclerMoveEntry move : TechniqueMoveRegistry.getCustomMoves(player, techniqueId)) {
            availableMoves.put(move.id(), move);
        }

        return availableMoves;
    }

    private static Map<String, CyclerMoveEntry> resolveEditorMoves(
            ServerPlayer player,
            LevelAccessor world,
            double x,
            double y,
            double z,
            int techniqueId
    ) {
        LinkedHashMap<String, CyclerMoveEntry> editorMoves = new LinkedHashMap<>();

        for (int selectNumber = 0; selectNumber <= MAX_SELECT_NUMBER; selectNumber++) {
            if (!TechniqueMoveRegistry.shouldIncludeNativeMove(player, techniqueId, selectNumber)) {
                continue;
            }
            if (!shouldIncludeDomainStateMove(player, selectNumber)) {
                continue;
            }
            // No availability check here, so the editor lists natives the player cannot currently
            // use.
            CyclerMoveEntry move = CyclerCustomizationService.resolveNativeMove(world, x, y, z, player, selectNumber);
            if (move != null) {
                editorMoves.put(move.id(), move);
            }
        }

        // Runs after the scan, so only disabled natives the scan did not already add are appended,
        // after the scanned natives and before custom moves.
        addPersistedHiddenNativeMoves(editorMoves, player, world, x, y, z, techniqueId);

        // Custom entries go last and overwrite any earlier entry with the same id.
        for (CyclerMoveEntry move : TechniqueMoveRegistry.getEditorCustomMoves(player, techniqueId)) {
            editorMoves.put(move.id(), move);
        }

        return editorMoves;
    }

    private static void addPersistedHiddenNativeMoves(
            LinkedHashMap<String, CyclerMoveEntry> editorMoves,
            ServerPlayer player,
            LevelAccessor world,
            double x,
            double y,
            double z,
            int techniqueId
    ) {
        for (String moveId : CyclerCustomizationService.getDisabledIds(player, techniqueId)) {
            if (editorMoves.containsKey(moveId)) {
                continue;
            }
            // Ids that do not parse as native (negative result) and domain-state mismatches are
            // skipped; the registry inclusion filter is not applied to these.
            int selectNumber = CyclerCustomizationService.parseNativeMoveSelectNumber(moveId);
            if (selectNumber < 0 || !shouldIncludeDomainStateMove(player, selectNumber)) {
                continue;
            }
            CyclerMoveEntry persistedMove = CyclerCustomizationService.resolveNativeMove(
                    world,
                    x,
                    y,
                    z,
                    player,
                    selectNumber
            );
            if (persistedMove != null) {
                editorMoves.put(persistedMove.id(), persistedMove);
            }
        }
    }

    private static boolean shouldIncludeDomainStateMove(ServerPlayer player, int selectNumber) {
        // Select 20 is offered only without the domain expansion effect, select 21 only with it,
        // and every other number always passes; with the effect active, 20 gives false, 21 true
        // and 5 true.
        boolean domainActive = player.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get());
        if (selectNumber == 20) {
            return !domainActive;
        }
        return selectNumber != 21 || domainActive;
    }

}
