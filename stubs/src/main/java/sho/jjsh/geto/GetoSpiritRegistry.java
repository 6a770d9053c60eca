// Stand-in of the JJSH add-on's spirit registry: moves a living entity into the host's cursed spirit
// storage dimension at (0, y, 0), held still and unhurt.
package sho.jjsh.geto;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class GetoSpiritRegistry {
    public static void storeLivingInDimension(ServerLevel level, LivingEntity entity, double y) {
        ServerLevel storage = level.m_7654_().m_129880_(ResourceKey.m_135785_(Registries.f_256858_,
                new ResourceLocation("jujutsucraft", "cursed_spirit_manipulation_dimension")));
        if (storage == null) {
            return;
        }
        level.removeEntity(entity);
        entity.m_6034_(0, y, 0);
        entity.m_20331_(true);
        if (entity instanceof Mob mob) {
            mob.m_21557_(true);
        }
        storage.m_7967_(entity);
    }
}
