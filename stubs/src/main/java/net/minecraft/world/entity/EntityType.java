// Stand-in of Minecraft's net.minecraft.world.entity.EntityType: makes entities of one kind; its
// name comes from its registry id.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;

    public EntityType(EntityFactory<T> factory, float width, float height) {
        this.factory = factory;
        this.dimensions = new EntityDimensions(width, height);
    }

    /** getDescriptionId: entity.namespace.path */
    public String m_20675_() {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(this);
        return id == null ? "entity.unregistered" : "entity." + id.m_135827_() + "." + id.m_135815_();
    }

    /** getDescription */
    public Component m_20676_() { return Component.m_237115_(m_20675_()); }

    public EntityDimensions m_20680_() { return dimensions; }

    /** create */
    public T m_20615_(Level level) { return factory.create(this, level); }

    /** spawn: creates the entity at the block's centre and adds it to the level. */
    public T m_262455_(ServerLevel level, ItemStack stack, Player player, BlockPos pos, MobSpawnType reason,
            boolean alignToBottom, boolean invertY) {
        T entity = m_20615_(level);
        // Ignores stack, player, reason, alignToBottom and invertY, which the game uses for item
        // data and a y offset, so y is the block's own y.
        entity.m_6034_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D);
        return level.m_7967_(entity) ? entity : null;
    }
}
