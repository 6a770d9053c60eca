// Stand-in of Forge's net.minecraftforge.fml.DistExecutor: runs code only on the named physical side.
package net.minecraftforge.fml;

import net.minecraftforge.api.distmarker.Dist;

import java.util.function.Supplier;

public final class DistExecutor {
    /** The physical side this game runs on; the launcher runs the client. */
    private static Dist side = Dist.CLIENT;

    private DistExecutor() {
    }

    public static Dist getSide() { return side; }

    public static void setSide(Dist dist) { side = dist; }

    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
        if (dist == side) {
            toRun.get().run();
        }
    }
}
