// Stand-in of the JJSK add-on's Kashimo hit: each hit adds 1 to the target's Thunder charge and
// restarts its 100-tick ThunderTime.
package net.mcreator.jujutsucrafts.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Event;

public class KashimoHitProcedure {
    public static void execute(Event event, Entity entity, Entity sourceentity) {
        if (entity == null || sourceentity == null) {
            return;
        }
        entity.getPersistentData().m_128347_("Thunder", entity.getPersistentData().m_128459_("Thunder") + 1);
        entity.getPersistentData().m_128347_("ThunderTime", 100);
    }
}
