// Stand-in of Minecraft's net.minecraft.server.PlayerAdvancements: one player's progress.
package net.minecraft.server;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;

import java.util.HashMap;
import java.util.Map;

public class PlayerAdvancements {
    private final Map<Advancement, AdvancementProgress> progress = new HashMap<>();

    /** getOrStartProgress */
    public AdvancementProgress m_135996_(Advancement advancement) {
        return progress.computeIfAbsent(advancement, a -> new AdvancementProgress(a.criteria()));
    }

    /** award */
    public boolean m_135988_(Advancement advancement, String criterion) {
        // Only records the criterion, whereas Minecraft also grants rewards and announces the
        // completed advancement.
        return m_135996_(advancement).m_8196_(criterion);
    }
}
