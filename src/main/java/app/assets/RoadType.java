/*
 * Describes one road type with fixed values set once at construction: an id, a display label, its
 * junction, lane count, a one-way flag, a priority and an optional vehicle pathing type. The
 * static findById resolves an id against an array of these types and never returns null for a
 * non-empty array. toString returns the label, so string conversion shows the label rather than
 * the id.
 */
package app.assets;

import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;
import app.ui.selection.Identifiable;

public class RoadType implements Identifiable {
   private final int id;
   private final String label;
   private final Junction junction;
   private final int lanes;
   private final boolean oneWay;
   private final int priority;
   private final VehicleSpawner.VehicleType pathing;

   public RoadType(int id, String label, Junction junction, int lanes, boolean oneWay, int priority) {
      // Leaves pathing null, so getPathing returns null for types built with this constructor.
      this(id, label, junction, lanes, oneWay, priority, null);
   }

   /**
    * Linear scan that returns the first entry with a matching id, so duplicate ids resolve to the
    * earlier entry. An empty array throws ArrayIndexOutOfBoundsException at the fallback.
    */
   public static RoadType findById(RoadType[] types, int id) {
      // Ids 55 and 62 resolve to 54 and 61.
      if (id == 55) {
         id = 54;
      } else if (id == 62) {
         id = 61;
      }

      for (int i = 0; i < types.length; i++) {
         if (types[i].getId() == id) {
            return types[i];
         }
      }

      // If nothing matches, the first entry comes back instead of null. For example, searching for
      // id 99 in an array without it returns types[0].
      return types[0];
   }

   public VehicleSpawner.VehicleType getPathing() {
      return this.pathing;
   }

   public String getLabel() {
      return this.label;
   }

   public int getLanes() {
      return this.lanes;
   }

   public int getPriority() {
      return this.priority;
   }

   public Junction getJunction() {
      return this.junction;
   }

   public boolean isOneWay() {
      return this.oneWay;
   }

   @Override
   public int getId() {
      return this.id;
   }

   @Override
   public String toString() {
      return this.getLabel();
   }

   /**
    * Full constructor; the shorter one delegates here with a null pathing type.
    */
   public RoadType(int id, String label, Junction junction, int lanes, boolean oneWay, int priority, VehicleSpawner.VehicleType pathing) {
      this.id = id;
      this.label = label;
      this.junction = junction;
      this.lanes = lanes;
      this.oneWay = oneWay;
      this.priority = priority;
      this.pathing = pathing;
   }
}
