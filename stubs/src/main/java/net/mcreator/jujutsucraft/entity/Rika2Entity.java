// Stand-in of the host mod's Rika2Entity: a mob with the host's persistent data.
package net.mcreator.jujutsucraft.entity;

import net.mcreator.jujutsucraft.procedures.DieRikaProcedure;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Rika2Entity extends Mob {
    public Rika2Entity(EntityType<? extends Rika2Entity> type, Level level) {
        super(type, level);
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        DieRikaProcedure.execute(m_9236_(), this);
    }
}
