// Stand-in of the game around the mod: after the mods load (ModLoader), one integrated server with
// its levels and one client, each with its own entity for the same player, joined by a connection
// that carries the channels' packets both ways. Each tick the server ticks, sends the player's
// state (effects, position, health, game time) to the client, then the client ticks.
package stubs.launcher;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.network.NetworkRegistry;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public final class Game {
    public static final GameProfile PROFILE = new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes()), "Dev");
    public static final String[] ADDONS = {"jujutsu_kaisen_gt_2", "jjhb", "jujutsucrafts", "jjsh"};

    private final MinecraftServer server;
    private final Minecraft client;
    private final Connection connection = new Connection();

    private Game() {
        ModLoader.loadMods();
        List<?> rejected = NetworkRegistry.rejectedChannels();
        if (!rejected.isEmpty()) {
            throw new IllegalStateException("Channel versions refused: " + rejected);
        }
        KeyMapping.m_90847_();
        server = new MinecraftServer();
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        client = new Minecraft();
        client.f_91073_ = new ClientLevel(Level.f_46428_);
        client.f_91072_ = new MultiPlayerGameMode();
        client.setConnection(connection);
        client.setWorldClick(button -> connection.sendToServer(() -> clickOnServer(button)));
        ServerPlayer player = new ServerPlayer(server, server.m_129783_(), PROFILE);
        player.m_6034_(0.5D, Level.FLOOR_Y, 0.5D);
        connection.player = player;
        server.m_6846_().m_11261_(connection, player);
        joinClient();
        connection.pump();
    }

    /** Starts a new world with the given add-ons present (ModList answers for them, their handlers listen). */
    public static Game start(String... addons) {
        ModLoader.loadMods();
        for (String addon : ADDONS) {
            ModLoader.setLoaded(addon, List.of(addons).contains(addon));
        }
        return new Game();
    }

    private void joinClient() {
        LocalPlayer local = new LocalPlayer(client.f_91073_, PROFILE);
        ServerPlayer player = connection.player;
        local.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        client.f_91073_.m_7967_(local);
        client.f_91074_ = local;
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(local));
    }

    public MinecraftServer server() { return server; }
    public Minecraft client() { return client; }
    public Connection connection() { return connection; }
    public ServerPlayer player() { return connection.player; }
    public LocalPlayer localPlayer() { return client.f_91074_; }
    public ServerLevel level() { return connection.player.m_284548_(); }

    /** Handles every packet still in flight. */
    public void pump() { connection.pump(); }

    /** One game tick. */
    public void tick() {
        // Only game time, effects, position, motion and health reach the client, once a tick after
        // the server has ticked. Other changes the server makes to the player never reach the
        // client's entity, unlike the game, which sends such changes in packets of their own.
        server.tickServer();
        ServerPlayer player = connection.player;
        long time = player.m_9236_().m_46467_();
        List<MobEffectInstance> effects = player.m_21220_().stream().map(MobEffectInstance::new).toList();
        Vec3 position = player.m_20182_();
        Vec3 motion = player.m_20184_();
        float health = player.m_21223_();
        connection.sendToClient(() -> {
            LocalPlayer local = client.f_91074_;
            client.f_91073_.setGameTime(time);
            local.m_21219_();
            effects.forEach(local::m_147207_);
            local.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
            local.m_20256_(motion);
            local.m_21153_(health);
        });
        connection.pump();
        client.tick();
        connection.pump();
    }

    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            tick();
        }
    }

    /** Sneaking, as the client tells the server. */
    public void sneak(boolean down) {
        client.f_91074_.m_20260_(down);
        connection.sendToServer(() -> connection.player.m_20260_(down));
        pump();
    }

    /** Turning the head, as the client tells the server. */
    public void look(float yaw, float pitch) {
        client.f_91074_.m_146922_(yaw);
        client.f_91074_.m_146926_(pitch);
        connection.sendToServer(() -> {
            connection.player.m_146922_(yaw);
            connection.player.m_146926_(pitch);
        });
        pump();
    }

    public void keyboard(int key, int action) {
        client.keyboardInput(key, action);
        pump();
    }

    public void mouse(int button, int action, double x, double y) {
        client.mouseInput(button, action, x, y);
        pump();
    }

    /** The player dies and comes back as a new entity (on both sides). */
    public void respawn() {
        ServerPlayer old = connection.player;
        // The new player entity is made at once. In the game the dead player stays on the death
        // screen until the client asks to respawn.
        old.m_6469_(new DamageSource("generic_kill", null), Float.MAX_VALUE);
        connection.player = server.m_6846_().m_11236_(old);
        client.f_91073_.removeEntity(client.f_91074_);
        joinClient();
        pump();
    }

    /** Leaves the world. */
    public void stop() {
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(client.f_91074_));
        server.m_6846_().m_11286_(connection.player);
        connection.disconnect();
    }

    /** An attack (0) or use (1) click let through on the client acts on the entity looked at. */
    private void clickOnServer(int button) {
        ServerPlayer player = connection.player;
        Entity target = lookedAt(player, 3.0D);
        if (target == null) {
            return;
        }
        if (button == 0) {
            if (!MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player, target)) && target instanceof LivingEntity living) {
                // A hit always does 1 damage with a player source, whatever is held. The game's
                // attack takes the player's attack damage and weapon into account.
                living.m_6469_(new DamageSource("player", player), 1.0F);
            }
        } else {
            MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, target));
        }
    }

    /** The nearest other entity whose box the look ray passes through. */
    private static Entity lookedAt(ServerPlayer player, double reach) {
        // The look ray is tested at points 0.1 blocks apart, each widened by 0.01, and the hit is
        // the entity nearest the player's feet. The game's pick clips the ray against each box
        // exactly.
        Vec3 look = player.m_20154_();
        double eyeY = player.m_20188_();
        AABB area = player.m_20191_().m_82400_(reach);
        return player.m_9236_().m_6249_(player, area, entity -> {
            for (double travelled = 0; travelled <= reach; travelled += 0.1D) {
                double x = player.m_20185_() + look.f_82479_ * travelled;
                double y = eyeY + look.f_82480_ * travelled;
                double z = player.m_20189_() + look.f_82481_ * travelled;
                if (entity.m_20191_().intersects(new AABB(x, y, z, x, y, z).m_82400_(0.01D))) {
                    return true;
                }
            }
            return false;
        }).stream().min(Comparator.comparingDouble(player::m_20280_)).orElse(null);
    }
}
