// Stand-in of the JJSH add-on's raid: its id, its centre (where its first raider joined), how many
// raiders are still in the fight, and whether it is over.
package sho.jjsh.raid;

public class RaidInstance {
    final int id;
    final double x;
    final double z;
    int raiders;
    boolean over;

    RaidInstance(int id, double x, double z) {
        this.id = id;
        this.x = x;
        this.z = z;
    }
}
