package com.lanlaza.cursedkeys;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import stubs.launcher.Game;
import stubs.launcher.Launcher;

/**
 * A world started as the README's start command starts it, driven by the same commands; each run
 * returns what those commands printed.
 */
public final class GameSession implements AutoCloseable {
    private final Game game;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final Launcher launcher;

    private GameSession(Game game) {
        this.game = game;
        this.launcher = new Launcher(game, new PrintStream(output, true, StandardCharsets.UTF_8));
    }

    public static GameSession start(String... addons) {
        return new GameSession(Game.start(addons));
    }

    public String run(String... commands) {
        output.reset();
        for (String command : commands) {
            launcher.run(command);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    /** Commands that select a move of a technique through the host's change-technique procedure, with curse power 3000. */
    public static String[] select(int technique, int select) {
        return new String[] {"vars PlayerCurseTechnique " + technique, "vars PlayerCursePower 3000",
                "vars PlayerSelectCurseTechnique " + select, "vars noChangeTechnique true",
                "procedure KeyChangeTechniqueOnKeyPressedProcedure"};
    }

    /** The target (#N) of the entity that a summon command printed. */
    public static String summoned(String output) {
        Matcher matcher = Pattern.compile("summoned (#\\d+)").matcher(output);
        if (!matcher.find()) {
            throw new AssertionError("Nothing summoned: " + output);
        }
        return matcher.group(1);
    }

    public Game game() { return game; }
    public ServerPlayer player() { return game.player(); }
    public LocalPlayer localPlayer() { return game.localPlayer(); }

    @Override
    public void close() {
        game.stop();
    }
}
