/*
 * Drives each host compatibility job end to end through a GameSession, the way a player would
 * trigger it. Every test opens its own session and sends text commands through run, in the order
 * given. It then checks the printed output, the list of entities or the stored data. Entity ids
 * come from summoned applied to a summon command's output and are spliced into later commands.
 * Ticks move the game on between checks, so where a tick sits inside a run call decides what the
 * next assertion sees.
 */
package com.lanlaza.cursedkeys.compat;

import static com.lanlaza.cursedkeys.GameSession.select;
import static com.lanlaza.cursedkeys.GameSession.summoned;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlaza.cursedkeys.GameSession;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The host compatibility handlers, each run from the start's commands, as a player would see it. */
class HostCompatibilityJobsTest {
    /**
     * An OWNER_UUID tag fragment spliced into summon NBT; the tests use it wherever a shikigami or
     * spirit must count as belonging to the session's online player.
     */
    static final String DEV = "OWNER_UUID:\"55f37d1f-d483-36a8-9379-640fe51aafa8\"";
    /**
     * Command prefix that runs what follows in the cursed_spirit_manipulation_dimension rather
     * than the player's level.
     */
    static final String STORAGE = "in jujutsucraft:cursed_spirit_manipulation_dimension ";

    /** Entity names in the player's level, in join order. */
    static List<String> names(GameSession session) {
        // Turns each entity's name component into plain text; in these tests the player joins
        // first, so every expected list starts with "Dev".
        return session.game().level().entities().stream().map(entity -> entity.m_7755_().getString()).toList();
    }

    @Test
    void j22AgitoHas325MaxHealthAndADomainCopyKeepsItsHealthFraction() {
        try (GameSession session = GameSession.start()) {
            String agito = summoned(session.run("summon jujutsucraft:merged_beast_agito"));
            assertTrue(session.run("attribute " + agito + " max_health").contains("max_health 325.0 (base 325.0), health 325.0"));
            // Half of the 325 health is removed before the domain copy flag and a tick; the result
            // keeps max 325 over a base of 40 with health 162.5, so the fraction 162.5 / 325 = 0.5
            // survives the copy.
            String out = session.run("damage " + agito + " 162.5", "data merge " + agito + " {domain_entity:1b}", "tick",
                    "attribute " + agito + " max_health");
            assertTrue(out.contains("max_health 325.0 (base 40.0), health 162.5"), out);
        }
    }

    @Test
    void j23AHitFromSkill718StunsFor60Ticks() {
        try (GameSession session = GameSession.start()) {
            // The summoned type does not matter here; what counts is that the attacker's skill
            // value is 718.
            String kashimo = summoned(session.run("summon jujutsucraft:rika {skill:718.0d}"));
            String target = summoned(session.run("summon jujutsucraft:nue"));
            String out = session.run("damage " + target + " 1 by " + kashimo, "data get " + target);
            assertTrue(out.contains("[jujutsucraft:stun x 1, Duration: 60]"), out);
        }
    }

    @Test
    void j24DirectShikigamiWarnsItsOwnerOnceInRedAndAgainAfterHealingAbove30Percent() {
        try (GameSession session = GameSession.start()) {
            String nue = summoned(session.run("summon jujutsucraft:nue {Ambush:1b," + DEV + "}"));
            // 20 max health minus 15 leaves 5, which is 25 percent and under the 30 percent line,
            // so one red warning reaches the owner after the tick.
            assertTrue(session.run("damage " + nue + " 15", "tick").contains("[chat] Nue is at 5/20 health! (red)"));
            // Five more ticks below the line print nothing, because the warning is sent only once
            // per drop.
            assertFalse(session.run("tick 5").contains("[chat]"));
            // Regeneration lifts Nue back to 10/20, above 30 percent, which re-arms the warning;
            // the next 5 damage brings it to 5/20 and the warning repeats.
            session.run("effect give " + nue + " minecraft:regeneration 5 5", "tick 5");
            assertTrue(session.run("damage " + nue + " 5", "tick").contains("[chat] Nue is at 5/20 health! (red)"));
        }
    }

    @Test
    void j25ChimeraShadowGardenSpawnsItsOwnSchedule() {
        try (GameSession session = GameSession.start()) {
            // Sets technique 6, the domain centre at 0.5, 64, 0.5 and four Ten Shadows states,
            // then starts a 482-tick domain; 40 ticks give the schedule time to fire its slots.
            session.run("tick", "vars PlayerCurseTechnique 6",
                    "data merge @s {skill_domain:6.0d,x_pos_doma:0.5d,y_pos_doma:64.0d,z_pos_doma:0.5d,TenShadowsTechnique7:1.0d,TenShadowsTechnique4:1.0d,TenShadowsTechnique1:1.0d,TenShadowsTechnique13:-2.0d}",
                    "advancement grant jujutsucraft:skill_divine_dogs", "effect give @s jujutsucraft:domain_expansion 482", "tick 40");
            // Duration 480 fires the 160, 120 and 80 slots; the host's own calls (every 20 ticks)
            // are discarded.
            assertEquals(List.of("Dev", "Max Elephant", "Divine Dog: White", "Divine Dog: White", "Divine Dog: Black",
                    "Divine Dog: Black", "Nue"), names(session));
        }
    }

    @Test
    void j26TopSpeedPunchProtectsItsUserAndHitsTheTrackedTargetOnce() {
        try (GameSession session = GameSession.start()) {
            session.run("tick");
            String agito = summoned(session.run("summon jujutsucraft:merged_beast_agito 1.5 64 0.5"));
            String attacker = summoned(session.run("summon jujutsucraft:rika 6.5 64 0.5"));
            // Skill 1907 with PRESS_Z and cnt6 at 5, under the cursed technique effect, starts the
            // Top Speed punch, which is running five ticks later.
            session.run("data merge @s {skill:1907.0d,PRESS_Z:1b,cnt6:5.0d}", "effect give @s jujutsucraft:cursed_technique 100", "tick 5");
            // The Rika's 5 damage is absorbed while the punch protects its user, so health stays
            // at the full 20.
            assertTrue(session.run("damage @s 5 by " + attacker, "attribute @s max_health").contains("health 20.0"));
            // cnt10 20: the tracked hit, 26 x 1.5 = 39, and no native hit on that tick.
            assertTrue(session.run("tick 16", "attribute " + agito + " max_health").contains("health 286.0"));
            // cnt10 21 to 25: five native hits of 8.
            assertTrue(session.run("tick 5", "attribute " + agito + " max_health").contains("health 246.0"));
            // Once the protection has ended, the same 5 damage lands: 20 - 5 = 15.
            assertTrue(session.run("tick 20", "damage @s 5 by " + attacker, "attribute @s max_health").contains("health 15.0"));
        }
    }

    @Test
    void j27RikasDeathRecordsOkkotsuMove10CooldownForItsOwner() {
        try (GameSession session = GameSession.start()) {
            // A running cooldown_time effect and the same friend_num 7 as the Rika are both
            // required for the kill to be recorded.
            session.run("effect give @s jujutsucraft:cooldown_time 300", "data merge @s {friend_num:7.0d}");
            String rika = summoned(session.run("summon jujutsucraft:rika_2 {" + DEV + ",friend_num:7.0d}"));
            // Only the presence of the "native:5:10" key in the player's data is checked, not the
            // value stored under it.
            assertTrue(session.run("kill " + rika, "data get @s").contains("\"native:5:10\":"));
        }
    }

    @Test
    void j28MythicalBeastAmberLasts6000Ticks() {
        try (GameSession session = GameSession.start()) {
            String out = session.run("procedure TechniqueMythicalBeastAmberProcedure", "data get @s");
            assertTrue(out.contains("[jujutsucraft:mythical_beast_amber x 1, Duration: 6000]"), out);
        }
    }

    @Test
    void j29KashimoKnockbackHitStacksOneAndAHalfThunder() {
        try (GameSession session = GameSession.start()) {
            String kashimo = summoned(session.run("summon jujutsucraft:rika {skill:701.0d}"));
            // Running EffectAttackProcedure with this skill 701 Rika as its argument leaves the
            // player's Thunder at 1.5d.
            assertTrue(session.run("procedure EffectAttackProcedure " + kashimo, "data get @s Thunder").contains("Thunder = 1.5d"));
        }
    }

    @Test
    void j30TenShadowsSlots7And10ShowTheirShiftFormsAndSneakingSummonsTheEnhancedToad() {
        // The jujutsucrafts add-on is loaded because the shift forms depend on it.
        try (GameSession session = GameSession.start("jujutsucrafts")) {
            session.run("vars PlayerCurseTechnique 6", "vars PlayerSelectCurseTechnique 7", "tick");
            // Without sneaking, slot 7 shows the normal Divine Dog: Totality at cost 400.
            assertTrue(session.run("vars").contains("PlayerSelectCurseTechniqueCostOrgin=400.0 PlayerSelectCurseTechniqueName=Divine Dog: Totality "));
            session.run("sneak on", "advancement grant jujutsucraft:sorcerer_grade_special", "tick");
            // Sneaking with sorcerer_grade_special switches slot 7 to its shift form: cost 500 and
            // the add-on's divine_dog_shadow name.
            assertTrue(session.run("vars").contains("CostOrgin=500.0 PlayerSelectCurseTechniqueName=entity.jujutsucrafts.divine_dog_shadow "));
            session.run("vars PlayerSelectCurseTechnique 10", "advancement grant jujutsucraft:skill_toad",
                    "advancement grant jujutsucraft:skill_nue", "tick");
            // Slot 10, with the toad and nue advancements and still sneaking, shows the add-on's
            // form at cost 200.
            assertTrue(session.run("vars").contains("CostOrgin=200.0 PlayerSelectCurseTechniqueName=entity.jujutsucrafts.the_wells_unknown_abyss "));
            // Z on the Toad (select 5) while sneaking.
            session.run(select(6, 5));
            // The key press while sneaking adds exactly one entity, the Enhanced Toad, after the
            // player.
            session.run("key 90", "tick");
            assertEquals(List.of("Dev", "Enhanced Toad"), names(session));
        }
    }

    @Test
    void j31RapidDismantleSlashesAreMarked() {
        try (GameSession session = GameSession.start()) {
            String slash = summoned(session.run("summon jujutsucraft:projectile_slash"));
            String plain = summoned(session.run("summon jujutsucraft:projectile_slash"));
            // Both slashes go through SetRangedAmmoProcedure under skill 105, and only cnt7
            // differs: 1 for the first slash and 0 for the second.
            session.run("data merge @s {skill:105.0d,cnt7:1.0d}", "procedure SetRangedAmmoProcedure " + slash,
                    "data merge @s {cnt7:0.0d}", "procedure SetRangedAmmoProcedure " + plain);
            assertTrue(session.run("data get " + slash + " jjckRapidDismantleNoStun").contains("= 1b"));
            // A missing tag prints as null, so the slash set up with cnt7 at 0 carries no flag at
            // all.
            assertTrue(session.run("data get " + plain + " jjckRapidDismantleNoStun").contains("= null"));
        }
    }

    @Test
    void j32CompletePhysicalGiftKeepsRegenerationOn() {
        try (GameSession session = GameSession.start()) {
            // Amplifier 0 of the gift effect gives no regeneration after a tick.
            assertFalse(session.run("effect give @s jujutsucraft:physical_gifted_effect 1000 0", "tick", "data get @s")
                    .contains("minecraft:regeneration"));
            String out = session.run("effect give @s jujutsucraft:physical_gifted_effect 1000 1", "tick", "data get @s");
            // Amplifier 1 keeps regeneration applied, seen with a 100-tick duration.
            assertTrue(out.contains("[minecraft:regeneration x 1, Duration: 100]"), out);
        }
    }

    @Test
    void j33MasakadoIsFlaggedAsACursedSpiritWhenItJoins() {
        try (GameSession session = GameSession.start("jujutsucrafts")) {
            String masakado = summoned(session.run("summon jujutsucrafts:masakado_cursed_spirit"));
            String jogo = summoned(session.run("summon jujutsucraft:jogo"));
            // Masakado gets CursedSpirit:1b as it joins, while the base Jogo keeps empty
            // persistent data.
            assertTrue(session.run("data get " + masakado).contains("{CursedSpirit:1b}"));
            assertTrue(session.run("data get " + jogo).contains("{}"));
        }
    }

    @Test
    void j34GetoBucketsStepOnSneakArePinnedAndSurviveRespawn() {
        try (GameSession session = GameSession.start()) {
            // Technique 18 with slot 12 selected and friend_num 3, plus two stored slots: two
            // Grade 3 spirits in slot 1 and one Jogo in slot 2.
            session.run("sneak off", "tick", "vars PlayerCurseTechnique 18", "vars PlayerSelectCurseTechnique 12",
                    "data merge @s {friend_num:3.0d,data_cursed_spirit_manipulation1:10.0d,data_cursed_spirit_manipulation1_name:\"Cursed Spirit Grade 3\",data_cursed_spirit_manipulation1_num:2.0d,data_cursed_spirit_manipulation2:12.0d,data_cursed_spirit_manipulation2_name:\"Jogo\",data_cursed_spirit_manipulation2_num:1.0d}");
            // friend_num_worker 3 matches the player's friend_num, which makes these spirits the
            // owner's current ones.
            String spirit = "{NoAI:1b,Invulnerable:1b," + DEV + ",friend_num_worker:3.0d}";
            String common = summoned(session.run(STORAGE + "summon jujutsucraft:cursed_spirit_grade_31 3 10 0 " + spirit));
            String jogo = summoned(session.run(STORAGE + "summon jujutsucraft:jogo 0 12 0 " + spirit));
            // The common spirit was summoned at x 3 but sits at 0, 10, 0 after one tick, so it has
            // been pinned.
            assertTrue(session.run("tick", STORAGE + "entities").contains(common + " Cursed Spirit Grade 3 health 20.0/20.0 at 0.0 10.0 0.0"));
            // The first sneak picks the Special Grade bucket, and the selection then names Jogo
            // ×1.
            assertTrue(session.run("sneak on", "tick").contains("[action bar] Cursed spirits: Special Grade"));
            assertTrue(session.run("vars").contains("PlayerSelectCurseTechniqueName=Jogo ×1 "));
            assertTrue(session.run("data get " + jogo).contains("jjck_geto_captured_bucket:\"SPECIAL\""));
            // Releasing and pressing sneak again steps to the Common bucket.
            assertTrue(session.run("sneak off", "tick", "sneak on", "tick").contains("[action bar] Cursed spirits: Common"));
            String after = session.run("sneak off", "tick", "kill @s", "data get @s");
            // The buckets live in the player's data, so they are read after kill @s: the current
            // COMMON and SPECIAL in bucket 2 both remain.
            assertTrue(after.contains("jjck_geto_current_bucket:\"COMMON\"") && after.contains("jjck_geto_bucket_2:\"SPECIAL\""), after);
        }
    }

    @Test
    void j35OkkotsuRingAfterTenShadowsResetsCountersAndAppliesRikaficationFiveTicksLater() {
        try (GameSession session = GameSession.start("jujutsucrafts")) {
            // Ten Shadows as technique 6, counters set and slowness at amplifier 2, then the
            // ring's right-click procedure.
            session.run("vars PlayerCurseTechnique 6", "data merge @s {cnt1:5.0d,cnt2:3.0d}", "effect give @s minecraft:slowness 600 2",
                    "procedure net.mcreator.jujutsucrafts.procedures.RingOkkotsuRightclickedProcedure");
            // The ring zeroes cnt1 and cnt2, sets skill 9622 and schedules the effect for tick 5.
            assertTrue(session.run("data get @s").contains("cnt1:0.0d,cnt2:0.0d,skill:9622.0d,JjckRingServerEffectApplyAt:5L"));
            assertFalse(session.run("tick 4", "data get @s").contains("rikafication"));
            // The fifth tick reaches the scheduled tick 5 and applies rikafication as x 3 for 2400
            // ticks; the Rules test, without slowness, gets x 1.
            assertTrue(session.run("tick", "data get @s").contains("[jujutsucrafts:rikafication x 3, Duration: 2400]"));
        }
    }
}
