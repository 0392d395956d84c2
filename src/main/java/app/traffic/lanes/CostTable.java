/*
 * Stores, for one segment, a cost per road slot for each vehicle type, plus a flag per slot. A row
 * is allocated on its first write through setCostIfBetter, and its unset slots hold -1.
 * TrafficRouter fills these tables while walking backwards from roads, drops entries with
 * setCostAndFlag during pruning, and reads them with getCost and getFlag. The static
 * bytesAllocated counter totals row memory across all tables.
 */
package app.traffic.lanes;

import java.util.Arrays;

import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;

public class CostTable {

    /**
     * Has no vehicle types, so every lookup misses and the getters return -1 or false.
     */
    public static final CostTable EMPTY = new CostTable(0, new VehicleSpawner.VehicleType[0]);
    public static int bytesAllocated = 0;
    private final VehicleSpawner.VehicleType[] nodes;
    private final float[][] costs;
    private final boolean[][] flags;
    private final int slotCount;

    public CostTable(int slotCount, VehicleSpawner.VehicleType[] nodes) {
        super();
        this.nodes = nodes;
        // Rows stay null until setCostIfBetter allocates them for a type.
        this.costs = new float[nodes.length][];
        this.flags = new boolean[nodes.length][];
        this.slotCount = slotCount;
    }

    /**
     * Matches by identity and returns -1 for a type the table was not built with.
     */
    private int indexOf(VehicleSpawner.VehicleType n) {
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i] == n) {
                return i;
            }
        }
        return -1;
    }

    public boolean setCost(int index, VehicleSpawner.VehicleType n, float f) {
        int i = indexOf(n);
        if (i != -1) {
            // Writes into a row that setCostIfBetter has already allocated, and returns false for
            // an unknown type.
            costs[i][index] = f;
            return true;
        } else {
            return false;
        }
    }

    public boolean setCostAndFlag(int index, VehicleSpawner.VehicleType n, float f, boolean b) {
        int i = indexOf(n);
        if (i != -1) {
            costs[i][index] = f;
            flags[i][index] = b;
            return true;
        } else {
            return false;
        }
    }

    public float getCost(int index, VehicleSpawner.VehicleType n) {
        int i = indexOf(n);
        if (i != -1) {
            // -1 covers both an unknown type and a type with no row yet, so callers treat any
            // negative value as no route.
            if (costs[i] == null) {
                return -1;
            }
            return costs[i][index];
        } else {
            return -1;
        }
    }

    public int firstCostIndex(VehicleSpawner.VehicleType n) {
        int i = indexOf(n);
        if (i != -1 && costs[i] != null) {
            for (int index = 0; index < costs[i].length; index++) {
                if (costs[i][index] >= 0) {
                    return index;
                }
            }
        }
        return -1;
    }

    public boolean getFlag(int index, VehicleSpawner.VehicleType n) {
        int i = indexOf(n);
        if (i != -1) {
            if (flags[i] == null) {
                return false;
            }
            return flags[i][index];
        } else {
            return false;
        }
    }

    public boolean setCostIfBetter(int index, VehicleSpawner.VehicleType n, float f, boolean b) {
        int i = indexOf(n);
        if (i != -1) {
            if (costs[i] == null) {
                costs[i] = new float[slotCount];
                flags[i] = new boolean[slotCount];
                // Counts one byte per flag plus four per float, so a slotCount of 5 adds 25.
                bytesAllocated += slotCount + slotCount*4;
                Arrays.fill(costs[i], -1f);
            }
            float a = costs[i][index];

            // A new cost wins only if the slot is empty or the new cost beats the old one by more
            // than 10. An old cost of 100 rejects 95, because 90 <= 95, but accepts 89. This
            // margin is also what ends the router's recursive walk.
            if (a >= 0 && a - 10 <= f) {
                return false;
            }

            costs[i][index] = f;
            flags[i][index] = b;
            return true;

        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return Arrays.deepToString(costs);
    }

}
