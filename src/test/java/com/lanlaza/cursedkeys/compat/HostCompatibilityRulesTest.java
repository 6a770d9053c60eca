/*
 * Pins down the edge rules behind the host compatibility jobs, each test in its own fresh
 * GameSession. It covers exact health thresholds, flags set only once or only for the right owner,
 * and which Ten Shadows slots a domain schedule picks. It also covers how long protections last
 * and when an effect is refused. Besides reading command output, it reads the player's persistent
 * data and effects directly to get exact values. It reuses DEV, STORAGE and names from
 * HostCompatibilityJobsTest.
 */
package com.lanlaza.cursedkeys.compat;

import static com.lanlaza.cursedkeys.compat.HostCompatibilityJobsTest.DEV;
import static com.lanlaza.cursedkeys.compat.HostCompatibilityJobsTest.STORAGE;
import static com.lanlaza.cursedkeys.GameSession.summoned;
import static com.lanlaza.cursedkeys.compat.HostCompatibilityJobsTest.names;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlaza.cursedkeys.GameSession;

import java.util.List;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;

/** The rules the host compatibility jobs rest on: thresholds, once-only flags, choices. */
class HostCompatibilityRulesTest {
    /**
     * Opening of a data merge that sets skill_domain 6 and the domain centre; callers append Ten
     * Shadows states and the closing brace.
     */
    private static final String DOMAIN = "data merge @s {skill_domain:6.0d,x_pos_doma:0.5d,y_pos_doma:64.0d,z_pos_doma:0.5d,";

    @Test
    void lowHealthWarningStartsAtExactly30PercentAndOnlyForOnlineOwnersOfAmbushShikigami() {
        try (GameSession session = GameSession.start()) {
            // Six shikigami that each differ in one condition; only the first should produce a
            // warning.
            String atThreshold = summoned(session.run("summon jujutsucraft:nue {Ambush:1b," + DEV + "}"));
            String above = summoned(session.run("summon jujutsucraft:nue {Ambush:1b," + DEV + "}"));
            String toad = summoned(session.run("summon jujutsucraft:toad_2 {Ambush:1b," + DEV + "}"));
            String domain = summoned(session.run("summon jujutsucraft:nue {Ambush:1b,domain_entity:1b," + DEV + "}"));
            String notAmbush = summoned(session.run("summon jujutsucraft:nue {" + DEV + "}"));
            String offline = summoned(session.run("summon jujutsucraft:nue {Ambush:1b,OWNER_UUID:\"00000000-0000-0000-0000-000000000001\"}"));
            // 20 - 14 = 6 is exactly 30 percent and warns, while 20 - 13.9 = 6.1 stays above it;
            // the Toad, the domain copy, the non-Ambush Nue and the one with an offline owner stay
            // silent.
            String out = session.run("damage " + atThreshold + " 14", "damage " + above + " 13.9", "damage " + toad + " 15",
                    "damage " + domain + " 15", "damage " + notAmbush + " 15", "damage " + offline + " 15", "tick");
            assertEquals(List.of("[chat] Nue is at 6/20 health! (red)"), out.lines().filter(line -> line.startsWith("[chat]")).toList());
            // The offline owner's Nue does not get the sent flag either.
            assertFalse(session.run("data get " + offline).contains("JjckDirectShikigamiLowHealthWarningSent"));
        }
    }

    /** Types (registry paths) of the entities in the level other than the player, in join order. */
    private static List<String> domainSchedule(String states) {
        // Each call starts its own session, so the three schedules never share states or spawned
        // entities.
        try (GameSession session = GameSession.start()) {
            session.run("vars PlayerCurseTechnique 6", DOMAIN + states + "}", "effect give @s jujutsucraft:domain_expansion 482", "tick 3");
            // skip(1) drops the player, who joined first; every other entity is mapped to the path
            // of its type's registry key.
            return session.game().level().entities().stream().skip(1)
                    .map(entity -> net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()).m_135815_()).toList();
        }
    }

    @Test
    void domainScheduleChoosesMahoragaAloneThenAgitoThenTotalityAndTheEnhancedToad() {
        // The first active tick spawns the 200 slot; duration 480 fires the 160, 120 and 80 slots.
        assertEquals(List.of("eight_handled_sword_divergent_sila_divine_general_mahoraga"),
                domainSchedule("TenShadowsTechnique14:1.0d,TenShadowsTechnique7:1.0d"));
        // With Mahoraga's slot 14 unset, Agito is chosen and Max Elephant follows.
        assertEquals(List.of("merged_beast_agito", "max_elephant"),
                domainSchedule("TenShadowsTechnique13:1.0d,TenShadowsTechnique7:1.0d,TenShadowsTechnique11:1.0d,TenShadowsTechnique4:1.0d"));
        // With slot 13 at -2 instead of 1, Totality takes Agito's place, paired with toad_2.
        assertEquals(List.of("divine_dog_totality", "toad_2"),
                domainSchedule("TenShadowsTechnique13:-2.0d,TenShadowsTechnique3:-1.0d,TenShadowsTechnique1:1.0d,TenShadowsTechnique6:1.0d"));
    }

    @Test
    void legacyStatesAreRestoredOnlyForMaskedTechniquesAndAllSnapshotsAreDropped() {
        try (GameSession session = GameSession.start()) {
            // The mask 512 is 1 << 9, so only slot 9's saved -2 is written back; slot 5's snapshot
            // falls outside the mask.
            session.run("data merge @s {TenShadowsTechnique5:0.0d,JjckChimeraShadowGardenEligibleMask:512,"
                    + "JjckChimeraShadowGardenDestroyedState9:-2.0d,JjckChimeraShadowGardenDestroyedState5:-2.0d}", "tick");
            CompoundTag data = session.player().getPersistentData();
            assertEquals(-2.0D, data.m_128459_("TenShadowsTechnique9"));
            // Slot 5 keeps its 0 even though its snapshot held -2.
            assertEquals(0.0D, data.m_128459_("TenShadowsTechnique5"));
            // After the tick, both the unused snapshot and the mask itself are gone.
            assertFalse(data.m_128441_("JjckChimeraShadowGardenDestroyedState5") || data.m_128441_("JjckChimeraShadowGardenEligibleMask"));
        }
    }

    @Test
    void topSpeedProtectionDeniesHarmfulEffectsOnlyUntil40TicksAfterItStarts() {
        try (GameSession session = GameSession.start()) {
            // Protection starts when SpeedIsPowerProcedure runs with skill 1907.
            session.run("tick", "data merge @s {skill:1907.0d}", "procedure SpeedIsPowerProcedure");
            assertTrue(session.run("effect give @s jujutsucraft:stun 20").contains("not applied"));
            // Regeneration is not harmful, so it is given even while protection is on.
            assertTrue(session.run("effect give @s minecraft:regeneration 20").contains("given"));
            // The stun is still refused 40 ticks after the start and given one tick later, so the
            // window ends after tick 40.
            assertTrue(session.run("tick 40", "effect give @s jujutsucraft:stun 20").contains("not applied"));
            assertTrue(session.run("tick", "effect give @s jujutsucraft:stun 20").contains("given"));
        }
    }

    @Test
    void kashimoBarrageStacksTripleOnlyWhileCnt5IsBetween0And100() {
        try (GameSession session = GameSession.start()) {
            String counting = summoned(session.run("summon jujutsucraft:rika {skill:702.0d,cnt5:50.0d}"));
            String idle = summoned(session.run("summon jujutsucraft:rika {skill:4202.0d,cnt5:100.0d}"));
            session.run("procedure EffectAttackProcedure " + counting);
            // cnt5 at 50 lies between 0 and 100, so the stack is tripled to 0.3.
            assertEquals(0.3D, session.player().getPersistentData().m_128459_("Thunder"), 1.0E-9D);
            session.run("procedure EffectAttackProcedure " + idle);
            // The second Rika, with cnt5 at 100, adds only 0.1: 0.3 + 0.1 = 0.4.
            assertEquals(0.4D, session.player().getPersistentData().m_128459_("Thunder"), 1.0E-9D);
        }
    }

    @Test
    void stunNeedsAnotherEntityWhoseSkillIs718WithinTolerance() {
        try (GameSession session = GameSession.start()) {
            // 718.00005 lies within the tolerance around 718; 719 does not.
            String near = summoned(session.run("summon jujutsucraft:rika {skill:718.00005d}"));
            String other = summoned(session.run("summon jujutsucraft:rika {skill:719.0d}"));
            session.run("damage @s 1 by " + near);
            // Checks for the stun effect on the player directly, not through command output.
            assertTrue(session.player().m_21023_(JujutsucraftModMobEffects.STUN.get()));
            // A Rika hitting itself does not count even at 718, and 719 does not stun, so no stun
            // appears in its data.
            assertFalse(session.run("damage " + near + " 1 by " + near, "damage " + near + " 1 by " + other, "data get " + near)
                    .contains("stun"));
        }
    }

    @Test
    void shiftFormsNeedTheAddOnAndTheEnhancedToadNeedsTheNueAdvancement() {
        try (GameSession session = GameSession.start()) {
            session.run("vars PlayerCurseTechnique 6", "vars PlayerSelectCurseTechnique 7", "tick");
            // Without the add-on, slot 7 gets an empty name.
            assertTrue(session.run("vars").contains("PlayerSelectCurseTechniqueName= "));
        }
        try (GameSession session = GameSession.start("jujutsucrafts")) {
            session.run("vars PlayerCurseTechnique 6", "vars PlayerSelectCurseTechnique 10", "sneak on",
                    "advancement grant jujutsucraft:skill_toad", "tick");
            // Without the nue advancement, sneaking on slot 10 keeps the plain Toad at cost 150.
            assertTrue(session.run("vars").contains("CostOrgin=150.0 PlayerSelectCurseTechniqueName=Toad "));
            session.run("procedure SummonToadProcedure");
            // The summon gives an ordinary Toad, not the Enhanced one.
            assertEquals(List.of("Dev", "Toad"), names(session));
        }
    }

    @Test
    void rikaCooldownIsRecordedOnlyForTheOwnerWithTheSameFriendNumberAndARunningCooldown() {
        try (GameSession session = GameSession.start()) {
            session.run("data merge @s {friend_num:7.0d}");
            String stranger = summoned(session.run("summon jujutsucraft:rika_2 {" + DEV + ",friend_num:8.0d}"));
            String own = summoned(session.run("summon jujutsucraft:rika_2 {" + DEV + ",friend_num:7.0d}"));
            // This Rika matches friend_num 7 but dies while no cooldown is running.
            session.run("kill " + own);
            // Now the cooldown runs, but the stranger's friend_num of 8 blocks the record, so
            // neither kill writes the key.
            assertFalse(session.run("effect give @s jujutsucraft:cooldown_time 300", "kill " + stranger, "data get @s").contains("native:5:10"));
        }
    }

    @Test
    void getoClassifiesByCapturedMarkOrGradeAndPinsOnlyTheOwnersCurrentSpirits() {
        try (GameSession session = GameSession.start()) {
            session.run("sneak off", "tick", "vars PlayerCurseTechnique 18", "vars PlayerSelectCurseTechnique 12",
                    "data merge @s {friend_num:3.0d,data_cursed_spirit_manipulation1:10.0d,data_cursed_spirit_manipulation1_name:\"Yuta Okkotsu\",data_cursed_spirit_manipulation1_num:1.0d,data_cursed_spirit_manipulation2:12.0d,data_cursed_spirit_manipulation2_name:\"Cursed Spirit Grade 1 (Blindness)\",data_cursed_spirit_manipulation2_num:1.0d}");
            String owned = "NoAI:1b,Invulnerable:1b," + DEV + ",friend_num_worker:3.0d";
            // The Okkotsu body already carries a HUMAN captured mark, which places it in Human
            // instead of a grade bucket.
            session.run(STORAGE + "summon jujutsucraft:okkotsu_yuta 0 10 0 {" + owned + ",JujutsuSorcerer:1b,jjck_geto_captured_bucket:\"HUMAN\"}",
                    STORAGE + "summon jujutsucraft:cursed_spirit_grade_12 0 12 0 {" + owned + "}");
            // friend_num_worker 4 differs from the player's 3, so this spirit is not one of the
            // owner's current spirits.
            String stale = summoned(session.run(STORAGE + "summon jujutsucraft:cursed_spirit_grade_12 3 12 0 {NoAI:1b,Invulnerable:1b," + DEV + ",friend_num_worker:4.0d}"));
            // The Grade 1 spirit is classified by its grade into Grade 1-2.
            assertTrue(session.run("sneak on", "tick").contains("[action bar] Cursed spirits: Grade 1-2"));
            assertTrue(session.run("sneak off", "tick", "sneak on", "tick").contains("[action bar] Cursed spirits: Human"));
            // The stale spirit is not pinned and stays where it was summoned, at x 3.
            assertTrue(session.run(STORAGE + "entities").contains(stale + " Cursed Spirit Grade 1 (Blindness) health 20.0/20.0 at 3.0 12.0 0.0"));
            session.run("sneak off", "tick");
        }
    }

    @Test
    void ringLeavesOtherTechniquesAloneAndRikaficationDefaultsToAmplifier0() {
        try (GameSession session = GameSession.start("jujutsucrafts")) {
            String ring = "procedure net.mcreator.jujutsucrafts.procedures.RingOkkotsuRightclickedProcedure";
            session.run("vars PlayerCurseTechnique 5", "data merge @s {cnt1:5.0d}", ring);
            String refused = session.run("data get @s");
            // Technique 5 is refused by the ring: cnt1 keeps its 5 and no skill is written.
            assertTrue(refused.contains("cnt1:5.0d") && !refused.contains("skill:"), refused);
            // Ten Shadows in the second technique slot is accepted, and five ticks reach the
            // scheduled application.
            session.run("vars PlayerCurseTechnique2 6", ring, "tick 5");
            // With no slowness given, rikafication comes at amplifier 0, shown as x 1.
            assertTrue(session.run("data get @s").contains("[jujutsucrafts:rikafication x 1, Duration: 2400]"));
        }
    }
}
