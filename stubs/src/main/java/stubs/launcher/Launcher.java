// Stand-in of the game's start: loads the mods with their mixins applied (the agent), starts the
// world (Game) and reads commands from standard input, one a line, printing after each what the
// player sees: chat and action bar lines, sounds, and the screen when one opens or closes.
// Arguments: the add-ons installed (jujutsu_kaisen_gt_2, jjhb, jujutsucrafts, jjsh), as separate
// arguments or in one separated by spaces; they load with the game, as Forge loads mods.
package stubs.launcher;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.advancements.Advancement;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.registries.ForgeRegistries;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Launcher {
    private final Game game;
    private final PrintStream out;
    private Screen shownScreen;
    private double mouseX;
    private double mouseY;
    /** The level that summon and entities act in: the player's, or the one `in` names. */
    private ServerLevel commandLevel;

    public Launcher(Game game, PrintStream out) {
        this.game = game;
        this.out = out;
    }

    public static void main(String[] args) throws IOException {
        String addons = String.join(" ", args).trim();
        Game game = Game.start(addons.split("\\s+"));
        Launcher launcher = new Launcher(game, System.out);
        System.out.println("World started. Player " + Game.PROFILE.getName() + " (@s, UUID " + Game.PROFILE.getId() + "). Add-ons: " + (addons.isEmpty() ? "none" : addons)
                + ". Type commands, one a line (see README).");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (line.equals("quit")) {
                break;
            }
            launcher.run(line);
        }
        game.stop();
    }

    /** Runs one command and prints what it shows. */
    public void run(String line) {
        try {
            execute(line.split("\\s+", 2)[0], line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "");
        } catch (RuntimeException error) {
            out.println("error: " + error);
        }
        game.pump();
        game.client().gui().drain().forEach(out::println);
        game.client().m_91106_().drain().forEach(sound -> out.println("[sound] " + sound));
        Screen screen = game.client().f_91080_;
        if (screen != shownScreen) {
            out.println(screen == null ? "[screen closed]" : "[screen opened] " + screen.m_96636_().getString());
            shownScreen = screen;
        }
    }

    private void execute(String command, String rest) {
        String[] args = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        switch (command) {
            case "tick" -> game.tick(args.length > 0 ? Integer.parseInt(args[0]) : 1);
            case "key" -> input(args, action -> game.keyboard(Integer.parseInt(args[0]), action));
            case "mouse" -> {
                if (args.length >= 4 || args.length == 3 && !isAction(args[1])) {
                    mouseX = Double.parseDouble(args[args.length - 2]);
                    mouseY = Double.parseDouble(args[args.length - 1]);
                }
                input(args, action -> game.mouse(Integer.parseInt(args[0]), action, mouseX, mouseY));
            }
            case "drag" -> {
                double x = Double.parseDouble(args[0]);
                double y = Double.parseDouble(args[1]);
                game.client().mouseDrag(x, y, 0, x - mouseX, y - mouseY);
                mouseX = x;
                mouseY = y;
            }
            case "scroll" -> game.client().mouseScroll(mouseX, mouseY, Double.parseDouble(args[0]));
            case "screen" -> printScreen();
            case "hud" -> printTexts(game.client().renderHud());
            case "sneak" -> game.sneak(args[0].equals("on"));
            case "look" -> game.look(Float.parseFloat(args[0]), Float.parseFloat(args[1]));
            // Only the server's player moves. The client's entity follows at the next tick, when
            // Game sends the position; the game's tp sends it at once.
            case "tp" -> game.player().m_6021_(Double.parseDouble(args[0]), Double.parseDouble(args[1]), Double.parseDouble(args[2]));
            case "gamemode" -> {
                // Any word but creative means not creative, so survival, adventure and spectator
                // are not told apart as the game's gamemode does.
                game.player().setCreative(args[0].equals("creative"));
                game.localPlayer().setCreative(args[0].equals("creative"));
                game.client().f_91072_.setCreative(args[0].equals("creative"));
            }
            case "summon" -> summon(rest);
            case "entities" -> level().entities().forEach(entity -> out.println(describe(entity) + String.format(" at %.1f %.1f %.1f", entity.m_20185_(), entity.m_20186_(), entity.m_20189_())));
            case "in" -> {
                commandLevel = game.server().m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(args[0])));
                try {
                    String inner = rest.substring(args[0].length()).trim();
                    execute(inner.split("\\s+", 2)[0], inner.contains(" ") ? inner.substring(inner.indexOf(' ') + 1).trim() : "");
                } finally {
                    commandLevel = null;
                }
            }
            case "effect" -> effect(args);
            case "data" -> data(args[0], args[1], args.length > 2 ? rest.split("\\s+", 3)[2] : "");
            // The third word is not read, so the source is always generic, with the fourth word as
            // its attacker. The game's damage takes a damage type there, and an attacker only
            // after by.
            case "damage" -> ((LivingEntity) target(args[0])).m_6469_(
                    new DamageSource("generic", args.length > 3 ? target(args[3]) : null), Float.parseFloat(args[1]));
            case "attribute" -> attribute(args);
            // The second word is not read, so every tag command adds. The game's tag also removes
            // and lists.
            case "tag" -> out.println("tag " + args[2] + (target(args[0]).m_20049_(args[2]) ? " added" : " already present"));
            case "kill" -> kill(args.length > 0 ? args[0] : "@s");
            case "advancement" -> advancement(args);
            case "vars" -> vars(args);
            case "procedure" -> procedure(args);
            case "give" -> give(args[0], args.length > 1 ? rest.split("\\s+", 2)[1] : "");
            case "inventory" -> inventory();
            // Only the server's inventory changes. In the game the client picks the held slot and
            // tells the server.
            case "select" -> game.player().m_150109_().f_35977_ = Integer.parseInt(args[0]);
            case "gamerule" -> gamerule(args);
            default -> out.println("unknown command: " + command);
        }
    }

    private static boolean isAction(String word) {
        return word.equals("press") || word.equals("release");
    }

    /** press, release, or both when no action is given. */
    private static void input(String[] args, java.util.function.IntConsumer send) {
        String action = args.length > 1 && isAction(args[1]) ? args[1] : "tap";
        if (!action.equals("release")) {
            send.accept(1);
        }
        if (!action.equals("press")) {
            send.accept(0);
        }
    }

    private ServerLevel level() {
        return commandLevel != null ? commandLevel : game.level();
    }

    /** @s is the player (on the server), @c the player as the client holds it; #N is the entity with id N, in any level. */
    private Entity target(String selector) {
        if (selector.equals("@s")) {
            return game.player();
        }
        if (selector.equals("@c")) {
            return game.localPlayer();
        }
        for (ServerLevel level : game.server().m_129785_()) {
            Entity entity = level.m_6815_(Integer.parseInt(selector.substring(1)));
            if (entity != null) {
                return entity;
            }
        }
        throw new IllegalArgumentException("No entity " + selector);
    }

    private void summon(String rest) {
        String[] parts = rest.split("\\s+", 5);
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(parts[0]));
        if (type == null) {
            throw new IllegalArgumentException("Unknown entity " + parts[0]);
        }
        Entity entity = type.m_20615_(level());
        boolean hasPos = parts.length >= 4;
        // Without a position the entity goes to the player's x + 2. The game's summon uses the
        // executor's own position.
        entity.m_6034_(hasPos ? Double.parseDouble(parts[1]) : game.player().m_20185_() + 2,
                hasPos ? Double.parseDouble(parts[2]) : game.player().m_20186_(),
                hasPos ? Double.parseDouble(parts[3]) : game.player().m_20189_());
        String nbt = hasPos ? (parts.length == 5 ? parts[4] : "") : rest.substring(parts[0].length()).trim();
        if (!nbt.isEmpty()) {
            CompoundTag data = TagParser.m_129359_(nbt);
            // NoAI and Invulnerable are the entity's own flags, as in the game's summon.
            if (entity instanceof Mob mob) {
                mob.m_21557_(data.m_128471_("NoAI"));
            }
            entity.m_20331_(data.m_128471_("Invulnerable"));
            data.m_128473_("NoAI");
            data.m_128473_("Invulnerable");
            // The rest of the NBT is merged into the Forge persistent data, not loaded as the
            // entity's own saved fields as the game's summon does. So a key such as Health or
            // CustomName here does not change the entity.
            entity.getPersistentData().m_128391_(data);
        }
        boolean added = level().m_7967_(entity);
        out.println(added ? "summoned #" + entity.m_19879_() + " " + entity.m_7755_().getString() : "summon refused: " + parts[0]);
    }

    /** give <item> [{snbt}]: into the first empty slot of the player's inventory. */
    private void give(String id, String nbt) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
        if (item == null) {
            throw new IllegalArgumentException("Unknown item " + id);
        }
        ItemStack stack = new ItemStack(item);
        if (!nbt.isEmpty()) {
            stack.m_41751_(TagParser.m_129359_(nbt));
        }
        // A stack the inventory refuses is not dropped, unlike the game's give, which drops what
        // does not fit at the player.
        out.println(game.player().m_150109_().m_36054_(stack) ? "given " + stack : "inventory full");
    }

    private void inventory() {
        Inventory inventory = game.player().m_150109_();
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            if (!inventory.m_8020_(slot).m_41619_()) {
                out.println("slot " + slot + (slot == inventory.f_35977_ ? " (held)" : "") + ": " + inventory.m_8020_(slot));
            }
        }
    }

    /** gamerule <rule> [true|false]: a world's boolean rule, by its id. */
    private void gamerule(String[] args) {
        GameRules rules = game.server().m_129900_();
        for (GameRules.Key<?> key : GameRules.keys()) {
            // Only boolean rules match; an integer rule such as randomTickSpeed ends in Unknown
            // game rule. The game's gamerule sets both kinds.
            if (key.m_46328_().equals(args[0]) && rules.m_46170_(key) instanceof GameRules.BooleanValue value) {
                if (args.length > 1) {
                    value.m_46246_(Boolean.parseBoolean(args[1]), game.server());
                }
                out.println(args[0] + " = " + value.m_46223_());
                return;
            }
        }
        throw new IllegalArgumentException("Unknown game rule " + args[0]);
    }

    private void effect(String[] args) {
        LivingEntity living = (LivingEntity) target(args[1]);
        if (args[0].equals("clear")) {
            if (args.length > 2) {
                living.m_21195_(effect(args[2]));
            } else {
                new ArrayList<>(living.m_21220_()).forEach(instance -> living.m_21195_(instance.m_19544_()));
            }
            return;
        }
        // The fourth word goes to MobEffectInstance as ticks, where the game's effect give reads
        // seconds: effect give @s speed 30 lasts 1.5 seconds here. Any first word but clear gives.
        boolean applied = living.m_7292_(new MobEffectInstance(effect(args[2]), Integer.parseInt(args[3]),
                args.length > 4 ? Integer.parseInt(args[4]) : 0));
        out.println(applied ? "effect " + args[2] + " given" : "effect " + args[2] + " not applied");
    }

    private static MobEffect effect(String id) {
        MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(id));
        if (effect == null) {
            throw new IllegalArgumentException("Unknown effect " + id);
        }
        return effect;
    }

    /** data get <target> [key] | data merge <target> <snbt>: the entity's persistent (Forge) data. */
    private void data(String action, String selector, String argument) {
        // Both actions work on the Forge persistent data only, with Motion the one entity field
        // read. The game's data reads and merges the entity's whole NBT.
        Entity entity = target(selector);
        CompoundTag data = entity.getPersistentData();
        if (action.equals("merge")) {
            data.m_128391_(TagParser.m_129359_(argument));
            return;
        }
        out.println(argument.isEmpty() ? describe(entity) + " " + data
                : argument + " = " + (argument.equals("Motion") ? entity.m_20184_() : data.m_128423_(argument)));
    }

    private String describe(Entity entity) {
        StringBuilder text = new StringBuilder("#" + entity.m_19879_() + " " + entity.m_7755_().getString());
        if (entity instanceof LivingEntity living) {
            text.append(String.format(" health %.1f/%.1f", living.m_21223_(), living.m_21233_()));
            living.m_21220_().forEach(effect -> text.append(" [").append(effect).append("]"));
        }
        return text.toString();
    }

    /** attribute <target> max_health [base <value>] */
    private void attribute(String[] args) {
        LivingEntity living = (LivingEntity) target(args[0]);
        if (args.length > 3) {
            // The second and third words are not read: the attribute is always max_health and the
            // fourth word sets its base. The game's attribute names any attribute and sets it with
            // base set.
            living.m_21051_(Attributes.f_22276_).m_22100_(Double.parseDouble(args[3]));
        }
        out.println("max_health " + living.m_21051_(Attributes.f_22276_).m_22135_() + " (base "
                + living.m_21051_(Attributes.f_22276_).m_22115_() + "), health " + living.m_21223_());
    }

    private void kill(String selector) {
        if (selector.equals("@s")) {
            // The player is back at once, so the next command sees the new entity. In the game the
            // player stays dead until respawning.
            game.respawn();
            out.println("player died and respawned");
            return;
        }
        LivingEntity living = (LivingEntity) target(selector);
        living.m_6469_(new DamageSource("generic_kill", null), Float.MAX_VALUE);
        out.println(describe(living) + (living.m_6084_() ? " lives" : " died"));
    }

    private void advancement(String[] args) {
        Advancement advancement = game.server().m_129889_().m_136041_(new ResourceLocation(args[1]));
        if (advancement == null) {
            throw new IllegalArgumentException("Unknown advancement " + args[1]);
        }
        // The first word is not read, so every criterion is awarded and nothing is revoked, unlike
        // the game's advancement grant and revoke.
        advancement.criteria().forEach(criterion -> game.player().m_8960_().m_135988_(advancement, criterion));
        out.println("advancement " + args[1] + " granted");
    }

    /** vars: print the host's player variables; vars <name> <value>: set one and send it to the client. */
    private void vars(String[] args) {
        JujutsucraftModVariables.PlayerVariables vars = game.player()
                .getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        try {
            if (args.length >= 2) {
                Field field = JujutsucraftModVariables.PlayerVariables.class.getField(args[0]);
                String value = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
                field.set(vars, field.getType() == double.class ? (Object) Double.parseDouble(value)
                        : field.getType() == boolean.class ? (Object) Boolean.parseBoolean(value) : value);
                vars.syncPlayerVariables(game.player());
                return;
            }
            StringBuilder text = new StringBuilder();
            for (Field field : JujutsucraftModVariables.PlayerVariables.class.getFields()) {
                text.append(field.getName()).append('=').append(field.get(vars)).append(' ');
            }
            out.println(text.toString().trim());
        } catch (ReflectiveOperationException error) {
            throw new IllegalArgumentException("No player variable " + args[0]);
        }
    }

    /**
     * procedure <Class> [#target] [numbers]: runs a procedure as the player triggers it. A short
     * name is a host procedure; add-on ones are given in full. Its execute parameters get the
     * player's level and position, the player (then the target; the target alone when there is one
     * entity parameter), the player's tick event and the numbers in order.
     */
    private void procedure(String[] args) {
        String name = args[0].contains(".") ? args[0] : "net.mcreator.jujutsucraft.procedures." + args[0];
        try {
            Class<?> type = Class.forName(name);
            Method method = Arrays.stream(type.getMethods())
                    .filter(m -> Modifier.isStatic(m.getModifiers()) && !m.getName().equals("main") && m.getDeclaringClass() == type)
                    .findFirst().orElseThrow();
            List<Entity> entities = new ArrayList<>(List.of(game.player()));
            List<String> numbers = new ArrayList<>();
            for (String arg : Arrays.copyOfRange(args, 1, args.length)) {
                if (arg.startsWith("#")) {
                    entities.add(target(arg));
                } else {
                    numbers.add(arg);
                }
            }
            double[] position = {game.player().m_20185_(), game.player().m_20186_(), game.player().m_20189_()};
            int doubles = 0;
            Object[] values = new Object[method.getParameterCount()];
            Class<?>[] parameters = method.getParameterTypes();
            for (int i = 0; i < parameters.length; i++) {
                Class<?> parameter = parameters[i];
                if (LevelAccessor.class.isAssignableFrom(parameter)) {
                    values[i] = game.level();
                } else if (parameter == double.class && doubles < 3 && numbers.isEmpty()) {
                    values[i] = position[doubles++];
                } else if (parameter == double.class || parameter == int.class || parameter == boolean.class) {
                    String number = numbers.remove(0);
                    values[i] = parameter == int.class ? (Object) Integer.parseInt(number)
                            : parameter == boolean.class ? (Object) Boolean.parseBoolean(number) : (Object) Double.parseDouble(number);
                } else if (Entity.class.isAssignableFrom(parameter)) {
                    boolean onlyEntity = Arrays.stream(parameters).filter(Entity.class::isAssignableFrom).count() == 1;
                    values[i] = entities.size() > 1 && (onlyEntity || i > 0 && values[i - 1] instanceof Entity) ? entities.get(1) : entities.get(0);
                } else if (parameter == TickEvent.PlayerTickEvent.class) {
                    values[i] = new TickEvent.PlayerTickEvent(TickEvent.Phase.END, game.player());
                }
            }
            Object result = method.invoke(null, values);
            out.println(type.getSimpleName() + "." + method.getName() + (result != null ? " returned " + result : " ran"));
        } catch (ReflectiveOperationException error) {
            Throwable cause = error.getCause() != null ? error.getCause() : error;
            throw new IllegalArgumentException("Cannot run " + name + ": " + cause, cause);
        }
    }

    private void printScreen() {
        Screen screen = game.client().f_91080_;
        if (screen == null) {
            out.println("no screen open");
            return;
        }
        out.println("screen: " + screen.m_96636_().getString());
        printTexts(game.client().renderScreen((int) mouseX, (int) mouseY));
    }

    /** Drawn text, one line per row: pieces drawn end to end are joined; 1px shadow copies are left out. */
    private void printTexts(GuiGraphics graphics) {
        List<GuiGraphics.Text> texts = graphics.texts();
        StringBuilder row = new StringBuilder();
        int rowY = Integer.MIN_VALUE;
        int rowEnd = Integer.MIN_VALUE;
        for (int i = 0; i < texts.size(); i++) {
            GuiGraphics.Text text = texts.get(i);
            boolean shadow = texts.subList(i + 1, texts.size()).stream().anyMatch(later -> later.x() == text.x() - 1 && later.y() == text.y() - 1);
            if (shadow || text.text().isEmpty()) {
                continue;
            }
            if (Math.abs(text.y() - rowY) > 4 && row.length() > 0) {
                out.println("  " + row);
                row.setLength(0);
            }
            if (row.length() > 0) {
                row.append(text.x() == rowEnd ? "" : " | ");
            }
            rowY = text.y();
            rowEnd = text.x() + game.client().font().m_92895_(text.text());
            row.append(text.text());
        }
        if (row.length() > 0) {
            out.println("  " + row);
        }
        graphics.textures().stream().filter(texture -> texture.startsWith("missing") || texture.contains("(size")).forEach(texture -> out.println("  [texture] " + texture));
    }
}
