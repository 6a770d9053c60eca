// Stand-in of Minecraft's net.minecraft.world.entity.player.Player: inventory, game mode, profile
// and the Forge player tick events around the living tick.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public abstract class Player extends LivingEntity {
    /** The player entity type; registered as minecraft:player by the game. */
    public static final EntityType<Player> TYPE = new EntityType<>((type, level) -> {
        throw new UnsupportedOperationException("Players join through the server");
    }, 0.6F, 1.8F);

    private final Inventory inventory = new Inventory();
    private final GameProfile profile;
    private boolean creative;

    protected Player(Level level, GameProfile profile) {
        super(TYPE, level);
        this.profile = profile;
        this.m_20084_(profile.getId());
    }

    @Override
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    public Inventory m_150109_() { return inventory; }

    /** getMainHandItem: the selected hotbar slot */
    @Override
    public ItemStack m_21205_() { return inventory.m_8020_(inventory.f_35977_); }

    public GameProfile m_36316_() { return profile; }

    public boolean m_7500_() { return creative; }

    public void setCreative(boolean creative) { this.creative = creative; }

    public boolean m_7578_() { return false; }

    /** displayClientMessage: chat, or the action bar when actionBar is set. */
    public abstract void m_5661_(Component message, boolean actionBar);

    @Override
    public Component m_7755_() { return Component.m_237113_(profile.getName()); }
}
