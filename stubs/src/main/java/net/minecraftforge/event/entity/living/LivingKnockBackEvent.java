// Stand-in of Forge's net.minecraftforge.event.entity.living.LivingKnockBackEvent: knockback about
// to be applied; its strength and direction may be changed or it may be canceled.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class LivingKnockBackEvent extends LivingEvent {
    private float strength;
    private double ratioX;
    private double ratioZ;
    private final float originalStrength;

    public LivingKnockBackEvent(LivingEntity target, float strength, double ratioX, double ratioZ) {
        super(target);
        this.strength = strength;
        this.originalStrength = strength;
        this.ratioX = ratioX;
        this.ratioZ = ratioZ;
    }

    public float getStrength() { return strength; }
    public void setStrength(float strength) { this.strength = strength; }
    public double getRatioX() { return ratioX; }
    public void setRatioX(double ratioX) { this.ratioX = ratioX; }
    public double getRatioZ() { return ratioZ; }
    public void setRatioZ(double ratioZ) { this.ratioZ = ratioZ; }
    public float getOriginalStrength() { return originalStrength; }
}
