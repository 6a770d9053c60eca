// Stand-in of Forge's net.minecraftforge.client.event.RegisterKeyMappingsEvent: fired on each mod
// bus so that mods add their key mappings to the game's controls.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

import java.util.ArrayList;
import java.util.List;

public class RegisterKeyMappingsEvent extends Event {
    private static final List<KeyMapping> REGISTERED = new ArrayList<>();

    public void register(KeyMapping mapping) {
        REGISTERED.add(mapping);
    }

    /** The game's controls: every mapping registered so far. */
    public static List<KeyMapping> registered() { return List.copyOf(REGISTERED); }
}
