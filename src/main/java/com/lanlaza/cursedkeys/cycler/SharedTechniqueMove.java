/*
 * Defines a fixed set of borrowed moves, each holding an id, a display select number, a
 * translation key, a skill value, a base cost, passive and physical flags, a cooldown in ticks and
 * a tap-release flag. Constants are found by string id or by display select number through linear
 * scans of values(). Only KASHIMO_RUN_ATTACK reports itself available, and only for technique 7;
 * editor visibility simply follows availability, so the other constants stay hidden in the editor.
 */
package com.lanlaza.cursedkeys.cycler;

import net.minecraft.server.level.ServerPlayer;

public enum SharedTechniqueMove implements BorrowedTechniqueMove {
    JUMPING_ATTACK("shared:jumping_attack", 90, "jujutsu.technique.attack4", 4203.0, 50.0, false, true, 100, true),
    STRONG_OVERHEAD("shared:strong_overhead", 89, "jujutsu.technique.strong_overhead", 1615.0, 100.0, false, true, 150, false),
    FOUR_CONSECUTIVE_ATTACKS("shared:four_consecutive_attacks", 96, "jujutsu.technique.attack9", 2106.0, 100.0, false, true, 50, false),
    OVERHEAD_ATTACK("shared:overhead_attack", 91, "jujutsu.technique.attack7", 4205.0, 50.0, false, true, 100, true),
    SPEED_ATTACK("shared:speed_attack", 92, "jujutsu.technique.attack6", 4206.0, 50.0, false, true, 100, true),
    /**
     * The only constant with a negative skill value; it shares its translation key with TACKLE,
     * and its display select number equals the technique id it requires.
     */
    KASHIMO_RUN_ATTACK("shared:kashimo_run_attack", 7, "jujutsu.technique.attack5", -93.0, 100.0, false, true, 200, true),
    TACKLE("shared:tackle", 93, "jujutsu.technique.attack5", 4204.0, 50.0, false, true, 100, true);

    private final String id;
    private final int displaySelectNumber;
    private final String translationKey;
    private final double skill;
    private final double baseCost;
    private final boolean passive;
    private final boolean physical;
    private final int cooldownTicks;
    private final boolean tapRelease;

    SharedTechniqueMove(String id, int displaySelectNumber, String translationKey, double skill, double baseCost,
                        boolean passive, boolean physical, int cooldownTicks, boolean tapRelease) {
        this.id = id;
        this.displaySelectNumber = displaySelectNumber;
        this.translationKey = translationKey;
        this.skill = skill;
        this.baseCost = baseCost;
        this.passive = passive;
        this.physical = physical;
        this.cooldownTicks = cooldownTicks;
        this.tapRelease = tapRelease;
    }

    @Override public String id() { return id; }
    @Override public int displaySelectNumber() { return displaySelectNumber; }
    @Override public String translationKey() { return translationKey; }
    @Override public double skill() { return skill; }
    @Override public double baseCost() { return baseCost; }
    @Override public boolean passive() { return passive; }
    @Override public boolean physical() { return physical; }
    @Override public int cooldownTicks() { return cooldownTicks; }
    @Override public boolean tapRelease() { return tapRelease; }

    /**
     * The player is not consulted; every constant other than KASHIMO_RUN_ATTACK returns false for
     * any technique id.
     */
    @Override
    public boolean isAvailable(ServerPlayer player, int techniqueId) {
        return this == KASHIMO_RUN_ATTACK && techniqueId == 7;
    }

    @Override public boolean isEditorVisible(ServerPlayer player, int techniqueId) {
        return isAvailable(player, techniqueId);
    }

    /**
     * A null or blank id returns null without scanning; otherwise the match is exact and
     * case-sensitive, and an unknown id also gives null.
     */
    public static SharedTechniqueMove fromId(String id) {
        if (id == null || id.isBlank()) {
            return null;
        }
        for (SharedTechniqueMove move : values()) {
            if (move.id.equals(id)) {
                return move;
            }
        }
        return null;
    }

    /**
     * The shown display select numbers are all distinct, so at most one constant matches; for
     * example 93 returns TACKLE and 94 returns null.
     */
    public static SharedTechniqueMove fromDisplaySelectNumber(int selectNumber) {
        for (SharedTechniqueMove move : values()) {
            if (move.displaySelectNumber == selectNumber) {
                return move;
            }
        }
        return null;
    }
}
