// Stand-in of Forge's net.minecraftforge.event.entity.player.PlayerInteractEvent.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class PlayerInteractEvent extends PlayerEvent {
    protected PlayerInteractEvent(Player player) {
        super(player);
    }

    public Level getLevel() { return getEntity().m_9236_(); }

    /** A player right-clicks an entity; canceling stops the interaction. */
    public static class EntityInteract extends PlayerInteractEvent {
        private final Entity target;

        /**
         * Forge's EntityInteract also takes the interaction hand; this one keeps none.
         */
        public EntityInteract(Player player, Entity target) {
            super(player);
            this.target = target;
        }

        public Entity getTarget() { return target; }
    }
}
