// Stand-in of Minecraft's net.minecraft.network.Connection between the client and the integrated
// server: what one side sends is queued and handled on the other side when the game pumps it.
package net.minecraft.network;

import java.util.ArrayDeque;
import java.util.Deque;

public class Connection {
    /** The server's player on this connection (replaced when it respawns). */
    public net.minecraft.server.level.ServerPlayer player;
    private final Deque<Runnable> toServer = new ArrayDeque<>();
    private final Deque<Runnable> toClient = new ArrayDeque<>();
    private boolean open = true;

    /** Queues work that the server side runs. */
    public synchronized void sendToServer(Runnable handler) {
        if (open) {
            toServer.add(handler);
        }
    }

    /** Queues work that the client side runs. */
    public synchronized void sendToClient(Runnable handler) {
        if (open) {
            toClient.add(handler);
        }
    }

    public synchronized void disconnect() {
        open = false;
        toServer.clear();
        toClient.clear();
    }

    /** Handles queued packets both ways until none is left (each side's answers included). */
    public void pump() {
        for (int round = 0; round < 10_000; round++) {
            Runnable next;
            synchronized (this) {
                next = !toServer.isEmpty() ? toServer.poll() : toClient.poll();
            }
            if (next == null) {
                return;
            }
            next.run();
        }
        throw new IllegalStateException("Packets keep answering each other");
    }
}
