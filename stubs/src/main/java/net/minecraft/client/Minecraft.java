// Stand-in of Minecraft's net.minecraft.client.Minecraft: the client with its player, level, open
// screen, chat, sounds and connection; keyboard and mouse input routed as the game routes it (to the
// open screen, else to key mappings and Forge's input events); HUD and screen drawn into a recording
// GuiGraphics. The window is 1920x1080 at GUI scale 2.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.Connection;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import java.util.function.IntConsumer;

public class Minecraft {
    public static final int GUI_WIDTH = 960;
    public static final int GUI_HEIGHT = 540;
    private static Minecraft instance;

    /** player */
    public LocalPlayer f_91074_;
    /** level */
    public ClientLevel f_91073_;
    /** screen */
    public Screen f_91080_;
    /** gameMode */
    public MultiPlayerGameMode f_91072_;
    private final Gui gui = new Gui();
    private final SoundManager soundManager = new SoundManager();
    private final Font font = new Font();
    private Connection connection;
    private int pendingAttacks;
    private int pendingUses;
    /** What a click on the world does once it is let through (attack 0, use 1); set by the game. */
    private IntConsumer worldClick = button -> { };

    public Minecraft() {
        instance = this;
    }

    /** getInstance */
    public static Minecraft m_91087_() { return instance; }

    public Gui gui() { return gui; }
    public Font font() { return font; }
    public SoundManager m_91106_() { return soundManager; }
    public Connection getConnection() { return connection; }
    public void setConnection(Connection connection) { this.connection = connection; }
    public void setWorldClick(IntConsumer worldClick) { this.worldClick = worldClick; }

    /** setScreen: Forge's ScreenEvent.Opening may cancel or replace a new screen. */
    public void m_91152_(Screen screen) {
        if (screen != null) {
            ScreenEvent.Opening opening = new ScreenEvent.Opening(f_91080_, screen);
            if (MinecraftForge.EVENT_BUS.post(opening)) {
                return;
            }
            screen = opening.getNewScreen();
        }
        f_91080_ = screen;
        if (screen != null) {
            screen.m_6575_(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    /** One client tick. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        for (; pendingAttacks > 0; pendingAttacks--) {
            clickWorld(0);
        }
        for (; pendingUses > 0; pendingUses--) {
            clickWorld(1);
        }
        if (f_91073_ != null && f_91074_ != null) {
            f_91074_.tick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    private void clickWorld(int button) {
        if (f_91074_ == null) {
            return;
        }
        InputEvent.InteractionKeyMappingTriggered event = new InputEvent.InteractionKeyMappingTriggered(button);
        if (!MinecraftForge.EVENT_BUS.post(event)) {
            worldClick.accept(button);
        }
    }

    /** A keyboard key: action 1 press, 0 release. An open screen gets it first. */
    public void keyboardInput(int key, int action) {
        if (f_91080_ != null && action == 1 && f_91080_.m_7933_(key, 0, 0)) {
            return;
        }
        if (f_91080_ == null) {
            KeyMapping.m_90837_(key, action != 0);
            if (action == 1) {
                KeyMapping.m_90835_(key);
            }
        }
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, 0, action, 0));
    }

    /** A mouse button at a GUI position: action 1 press, 0 release. */
    public void mouseInput(int button, int action, double x, double y) {
        if (MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, action, 0))) {
            return;
        }
        if (f_91080_ != null) {
            if (action == 1) {
                f_91080_.m_6375_(x, y, button);
            } else {
                f_91080_.m_6348_(x, y, button);
            }
            return;
        }
        if (action == 1 && button == 0) {
            pendingAttacks++;
        } else if (action == 1 && button == 1) {
            pendingUses++;
        }
    }

    /** Mouse moved with a button held, on the open screen. */
    public void mouseDrag(double x, double y, int button, double dragX, double dragY) {
        if (f_91080_ != null) {
            f_91080_.m_7979_(x, y, button, dragX, dragY);
        }
    }

    /** Mouse wheel on the open screen. */
    public void mouseScroll(double x, double y, double delta) {
        if (f_91080_ != null) {
            f_91080_.m_6050_(x, y, delta);
        }
    }

    /** Draws the HUD: RenderGuiEvent.Pre may cancel it, as the game's overlays are drawn on it. */
    public GuiGraphics renderHud() {
        GuiGraphics graphics = new GuiGraphics();
        if (f_91074_ != null && !MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(graphics, 1.0F))) {
            MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, 1.0F));
        }
        return graphics;
    }

    /** Draws the open screen, or nothing. */
    public GuiGraphics renderScreen(int mouseX, int mouseY) {
        GuiGraphics graphics = new GuiGraphics();
        if (f_91080_ != null) {
            f_91080_.m_88315_(graphics, mouseX, mouseY, 1.0F);
        }
        return graphics;
    }
}
