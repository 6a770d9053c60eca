// Stand-in of the host mod's effect classes: an effect that runs a procedure each tick and another
// when it ends, as the host's generated effects do.
package net.mcreator.jujutsucraft.potion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

import java.util.function.Consumer;

public class JujutsucraftMobEffect extends MobEffect {
    private final Consumer<LivingEntity> onTick;
    private final Consumer<LivingEntity> onEnd;

    public JujutsucraftMobEffect(MobEffectCategory category, int color) {
        this(category, color, entity -> { }, entity -> { });
    }

    public JujutsucraftMobEffect(MobEffectCategory category, int color, Consumer<LivingEntity> onTick, Consumer<LivingEntity> onEnd) {
        super(category, color);
        this.onTick = onTick;
        this.onEnd = onEnd;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        onTick.accept(entity);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) { return true; }

    @Override
    public void m_6386_(LivingEntity entity, int amplifier) {
        onEnd.accept(entity);
    }
}
