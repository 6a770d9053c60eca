// Stand-in of the JJHB add-on's game rules: HBRIKA, off by default.
package net.mcreator.jjhb.init;

import net.minecraft.world.level.GameRules;

public class JjhbModGameRules {
    public static final GameRules.Key<GameRules.BooleanValue> HBRIKA =
            GameRules.m_46189_("hbrika", GameRules.Category.MOBS, GameRules.BooleanValue.m_46250_(false));
}
