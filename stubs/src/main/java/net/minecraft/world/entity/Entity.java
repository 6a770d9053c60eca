// Stand-in of Minecraft's net.minecraft.world.entity.Entity: position, motion, rotation, tags,
// Forge persistent data and capabilities, kept for real; ticking, removal and a block look ray.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private final EntityType<?> type;
    private Level level;
    private double x;
    private double y;
    private double z;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    /**
     * Nothing here ever sets this, so every entity counts as on the ground, unlike the game, where
     * movement updates it.
     */
    private boolean onGround = true;
    private boolean shiftKeyDown;
    private boolean invulnerable;
    private boolean removed;
    private final CompoundTag persistentData = new CompoundTag();
    private final Set<String> tags = new LinkedHashSet<>();
    private final Map<Capability<?>, Object> capabilities = new HashMap<>();
    /**
     * Seeded with the entity id, so runs repeat the same numbers; the game's entity source is
     * seeded randomly.
     */
    private final RandomSource random = new RandomSource(id);
    public int tickCount;
    /** fallDistance */
    public float f_19789_;
    /** hurtMarked */
    public boolean f_19812_;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    /**
     * Only counts ticks; the game's tick also moves the entity and runs its base updates.
     */
    public void tick() {
        tickCount++;
    }

    /** level */
    public Level m_9236_() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public int m_19879_() { return id; }
    public UUID m_20148_() { return uuid; }
    public String m_20149_() { return uuid.toString(); }
    public void m_20084_(UUID uuid) { this.uuid = uuid; }
    public EntityType<?> m_6095_() { return type; }

    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }

    /** setPos */
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** teleportTo */
    public void m_6021_(double x, double y, double z) { m_6034_(x, y, z); }

    /** position */
    public Vec3 m_20182_() { return new Vec3(x, y, z); }

    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 motion) { this.deltaMovement = motion; }
    public void m_20334_(double x, double y, double z) { this.deltaMovement = new Vec3(x, y, z); }

    public void m_146922_(float yRot) { this.yRot = yRot; }
    /**
     * Clamped to -90..90 here, so 120 becomes 90; the game's setter stores any finite value as
     * given.
     */
    public void m_146926_(float xRot) { this.xRot = Math.max(-90F, Math.min(90F, xRot)); }

    /** getLookAngle, from yaw and pitch as the game computes it */
    public Vec3 m_20154_() {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double horizontal = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal);
    }

    public double m_20188_() { return y + m_6095_().m_20680_().height() * 0.85D; }

    /** pick: walks the look ray from the eyes and returns the first solid block within reach. */
    public HitResult m_19907_(double reach, float partialTick, boolean fluids) {
        Vec3 look = m_20154_();
        Vec3 eye = new Vec3(x, m_20188_(), z);
        // Unlike the game's exact ray clip, the ray is sampled every 0.05 blocks, so thin edges
        // can be stepped over; partialTick and fluids are ignored.
        for (double travelled = 0; travelled <= reach; travelled += 0.05D) {
            Vec3 point = eye.add(look.f_82479_ * travelled, look.f_82480_ * travelled, look.f_82481_ * travelled);
            BlockPos pos = BlockPos.m_274446_(point);
            if (level.m_8055_(pos).m_60783_(level, pos, Direction.UP)) {
                return new BlockHitResult(point, pos, false);
            }
        }
        Vec3 end = eye.add(look.f_82479_ * reach, look.f_82480_ * reach, look.f_82481_ * reach);
        return new BlockHitResult(end, BlockPos.m_274446_(end), true);
    }

    public AABB m_20191_() {
        EntityDimensions size = type.m_20680_();
        return size.m_20384_(x, y, z);
    }

    /** distanceToSqr */
    public double m_20280_(Entity other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** getRandom */
    public RandomSource m_217043_() { return random; }

    public Set<String> m_19880_() { return tags; }
    public boolean m_20049_(String tag) { return tags.add(tag); }

    public boolean m_6144_() { return shiftKeyDown; }
    public void m_20260_(boolean shift) { this.shiftKeyDown = shift; }

    public boolean m_20096_() { return onGround; }

    public boolean m_20147_() { return invulnerable; }
    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }

    public boolean m_6084_() { return !removed; }
    public boolean m_213877_() { return removed; }

    /** discard */
    public void m_146870_() {
        if (!removed) {
            removed = true;
            if (level != null) {
                level.removeEntity(this);
            }
        }
    }

    /** getName: the entity type's name */
    public Component m_7755_() { return type.m_20676_(); }

    /** getDisplayName */
    public Component m_5446_() { return m_7755_(); }

    public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }

    /** sendSystemMessage: only players have anyone to read it. */
    public void m_213846_(Component message) {
    }

    public CompoundTag getPersistentData() { return persistentData; }

    @SuppressWarnings("unchecked")
    public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
        if (!capability.attachesTo(this)) {
            return LazyOptional.empty();
        }
        return LazyOptional.of((T) capabilities.computeIfAbsent(capability, c -> c.create(this)));
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + m_7755_().getString() + "'/" + id + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }
}
