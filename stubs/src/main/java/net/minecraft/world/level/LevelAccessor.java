// Stand-in of Minecraft's net.minecraft.world.level.LevelAccessor: the level view that procedures get.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import java.util.List;
import java.util.function.Predicate;

/**
 * Declares only these methods, while Minecraft's LevelAccessor extends further level interfaces
 * such as LevelTimeAccess.
 */
public interface LevelAccessor {
    /** isClientSide */
    boolean m_5776_();

    MinecraftServer m_7654_();

    <T extends Entity> List<T> m_6443_(Class<T> type, AABB area, Predicate<? super T> filter);

    List<Entity> m_6249_(Entity except, AABB area, Predicate<? super Entity> filter);

    BlockState m_8055_(BlockPos pos);

    /** playSound(except, pos, sound, source, volume, pitch) */
    void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch);
}
