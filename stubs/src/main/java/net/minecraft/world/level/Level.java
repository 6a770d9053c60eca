// Stand-in of Minecraft's net.minecraft.world.level.Level: game time, the entities in the level,
// a flat world (solid below FLOOR_Y), game rules and sounds; Forge's EntityJoinLevelEvent on join.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public abstract class Level implements LevelAccessor {
    /** OVERWORLD */
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    /** Blocks below this height are solid. */
    public static final int FLOOR_Y = 64;

    private final boolean clientSide;
    private final ResourceKey<Level> dimension;
    private final GameRules gameRules;
    private final List<Entity> entities = new ArrayList<>();
    private long gameTime;

    protected Level(boolean clientSide, ResourceKey<Level> dimension, GameRules gameRules) {
        this.clientSide = clientSide;
        this.dimension = dimension;
        this.gameRules = gameRules;
    }

    @Override public boolean m_5776_() { return clientSide; }

    public long m_46467_() { return gameTime; }
    public void setGameTime(long gameTime) { this.gameTime = gameTime; }

    public ResourceKey<Level> m_46472_() { return dimension; }
    public GameRules m_46469_() { return gameRules; }

    /** getMinBuildHeight */
    public int m_141937_() { return -64; }

    /** getMaxBuildHeight */
    public int m_151558_() { return 320; }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        // Reads no chunks: stone for y from -64 through 63 and air otherwise, so y 64 and y -65
        // are both air.
        return pos.m_123342_() < FLOOR_Y && pos.m_123342_() >= m_141937_() ? BlockState.STONE : BlockState.AIR;
    }

    /** noCollision: no solid block inside the box. */
    public boolean m_45772_(AABB box) {
        // Tests only whether a cell the box touches is a full solid block, not entities or block
        // shapes as Minecraft's noCollision does; a box from y 63.9 reaches cell 63, which is
        // stone, and gives false.
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++) {
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++) {
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    if (m_8055_(new BlockPos(x, y, z)).isSolid()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /** addFreshEntity: Forge's EntityJoinLevelEvent may cancel the join. */
    public boolean m_7967_(Entity entity) {
        entity.setLevel(this);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) {
            return false;
        }
        // An entity already listed is added again, whereas Minecraft rejects an entity whose UUID
        // is already in the level.
        entities.add(entity);
        return true;
    }

    public void removeEntity(Entity entity) { entities.remove(entity); }

    /** The entities in this level, in join order. */
    public List<Entity> entities() { return List.copyOf(entities); }

    /** getEntity(int id) */
    public Entity m_6815_(int id) {
        return entities.stream().filter(entity -> entity.m_19879_() == id).findFirst().orElse(null);
    }

    @Override
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities()) {
            if (type.isInstance(entity) && entity.m_20191_().intersects(area) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    @Override
    public List<Entity> m_6249_(Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities()) {
            if (entity != except && entity.m_20191_().intersects(area) && filter.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    /** playSound(except, x, y, z, sound, source, volume, pitch) */
    public abstract void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch);

    @Override
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, sound, source, volume, pitch);
    }
}
