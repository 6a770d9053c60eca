// Stand-in of the host mod's change-technique key procedure, with a small move table: the select
// numbers each technique offers, with name, cost and flags. A press moves the selection to the
// technique's next move (0 to 21, wrapping; 21 only inside a domain, 20 only outside); with
// noChangeTechnique set it re-applies the current move if the technique has it. The flag is used up.
// Techniques and select numbers are the ones the mod's code names (Limitless 2 with Purple at 15).
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

import java.util.Map;
import java.util.TreeMap;

public class KeyChangeTechniqueOnKeyPressedProcedure {
    /** One move of the table. */
    public record Move(String key, double cost, boolean physical, boolean passive) {
    }

    private static final Map<Integer, Map<Integer, Move>> TABLE = new TreeMap<>();

    static {
        // Every technique, and no technique (-1), has the three basic attacks.
        for (int technique : new int[] {-1, 2, 5, 6, 7, 18, 19, 21, 27, 29}) {
            add(technique, 0, "jujutsu.technique.attack1", 0, true, false);
            add(technique, 1, "jujutsu.technique.attack2", 0, true, false);
            add(technique, 2, "jujutsu.technique.attack3", 0, true, false);
        }
        add(-1, 6, "jujutsu.technique.attack4", 50, true, false);
        add(-1, 7, "jujutsu.technique.attack5", 100, true, false);
        // 2: Limitless
        add(2, 3, "jujutsu.technique.blue", 100, false, false);
        add(2, 4, "jujutsu.technique.red", 150, false, false);
        add(2, 6, "jujutsu.technique.infinity", 0, false, true);
        add(2, 15, "jujutsu.technique.purple", 400, false, false);
        add(2, 20, "jujutsu.technique.unlimited_void", 1000, false, false);
        add(2, 21, "jujutsu.technique.cancel_domain", 0, false, false);
        // 5: Okkotsu
        add(5, 3, "jujutsu.technique.copy", 80, false, false);
        add(5, 10, "jujutsu.technique.rika", 200, false, false);
        add(5, 20, "jujutsu.technique.authentic_mutual_love", 1000, false, false);
        add(5, 21, "jujutsu.technique.cancel_domain", 0, false, false);
        // 6: Ten Shadows
        add(6, 3, "jujutsu.technique.divine_dogs", 50, false, false);
        add(6, 4, "jujutsu.technique.nue", 60, false, false);
        add(6, 5, "jujutsu.technique.toad", 40, false, false);
        add(6, 7, "jujutsu.technique.max_elephant", 100, false, false);
        add(6, 10, "jujutsu.technique.rabbit_escape", 80, false, false);
        add(6, 20, "jujutsu.technique.chimera_shadow_garden", 1000, false, false);
        add(6, 21, "jujutsu.technique.cancel_domain", 0, false, false);
        // 7: Kashimo
        add(7, 3, "jujutsu.technique.lightning", 100, false, false);
        add(7, 6, "jujutsu.technique.attack4", 50, true, false);
        add(7, 7, "jujutsu.technique.attack5", 100, true, false);
        add(7, 18, "jujutsu.technique.thunder_barrage", 150, false, false);
        add(7, 19, "jujutsu.technique.mythical_beast_amber", 2000, false, false);
        // 18: Cursed Spirit Manipulation
        add(18, 12, "jujutsu.technique.cursed_spirit_manipulation", 0, false, false);
        // 19: Projection Sorcery
        add(19, 7, "jujutsu.technique.speed_is_power", 150, false, false);
        // 21: Itadori
        add(21, 7, "jujutsu.technique.black_flash", 100, true, false);
        // 27: Higuruma
        add(27, 7, "jujutsu.technique.gavel", 100, true, false);
        add(27, 20, "jujutsu.technique.deadly_sentencing", 1000, false, false);
        add(27, 21, "jujutsu.technique.cancel_domain", 0, false, false);
        // 29: Hakari
        add(29, 4, "jujutsu.technique.rough_energy", 100, false, false);
        add(29, 20, "jujutsu.technique.idle_death_gamble", 1000, false, false);
        add(29, 21, "jujutsu.technique.cancel_domain", 0, false, false);
    }

    private static void add(int technique, int select, String key, double cost, boolean physical, boolean passive) {
        TABLE.computeIfAbsent(technique, t -> new TreeMap<>()).put(select, new Move(key, cost, physical, passive));
    }

    /** The technique's move at the select number, or null. */
    public static Move moveOf(int technique, int select) {
        Map<Integer, Move> moves = TABLE.get(technique);
        return moves == null ? null : moves.get(select);
    }

    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (!(entity instanceof LivingEntity living)) {
            return;
        }
        JujutsucraftModVariables.PlayerVariables vars = entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(new JujutsucraftModVariables.PlayerVariables());
        int technique = (int) Math.round(vars.SecondTechnique ? vars.PlayerCurseTechnique2 : vars.PlayerCurseTechnique);
        boolean inDomain = living.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get());
        int select = (int) Math.round(vars.PlayerSelectCurseTechnique);
        if (!vars.noChangeTechnique || !offered(technique, select, inDomain)) {
            int next = select;
            for (int step = 0; step < 22; step++) {
                next = Math.floorMod(next + 1, 22);
                if (offered(technique, next, inDomain)) {
                    break;
                }
            }
            select = next;
        }
        vars.noChangeTechnique = false;
        Move move = moveOf(technique, select);
        if (move == null) {
            vars.PlayerSelectCurseTechnique = select;
            vars.PlayerSelectCurseTechniqueName = "-----";
            vars.syncPlayerVariables(entity);
            return;
        }
        TechniqueDecideProcedure.execute(entity, move.passive(), move.physical(), move.cost(), technique, select,
                Component.m_237115_(move.key()).getString());
    }

    private static boolean offered(int technique, int select, boolean inDomain) {
        if (select == 20 && inDomain || select == 21 && !inDomain) {
            return false;
        }
        return moveOf(technique, select) != null;
    }
}
