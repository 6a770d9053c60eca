// Stand-in of the JJSK add-on's particle generator. Nothing is drawn here: each call notes what it
// would spawn in the entity's persistent data (particles), by kind, count and size.
package net.mcreator.jujutsucrafts.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class ParticleGeneratorPProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity, double radius, double amount,
            double height, double width, double offsetX, double offsetY, double offsetZ, double spread, double speed,
            double rotation, String particle) {
        if (entity != null) {
            entity.getPersistentData().m_128359_("particles", String.format("%s x%d radius %.2f height %.2f width %.2f",
                    particle, (int) amount, radius, height, width));
        }
    }
}
