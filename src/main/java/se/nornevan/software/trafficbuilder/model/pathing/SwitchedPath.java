package se.nornevan.software.trafficbuilder.model.pathing;

/**
 * An indexed point with x and y values and an optionally attached switch
 */
public class SwitchedPath extends IndexedPoint{
   private float[] xValues;
   private SwitchHolder switchHolder;
   private float[] yValues;
   private int index2;

   /**
    * @return the attached switch if it is still valid, else null
    */
   public RoadAgent getValidSwitch() {
      
      // Returns null both when no switch was ever attached and when the held one is no longer
      // valid.
      if (switchHolder == null) {
         return null;
      }
      
      if (!switchHolder.isValid()) {
         return null;
      }
      
      return switchHolder.getTrackSwitch();
   }
   
   public RoadAgent getAgent() {
      return getValidSwitch();
   }

   public RoadAgent getReservation() {
      return getValidSwitch();
   }

   /**
    * The link's main quad mesh (the X buffer; the Y buffer holds the preview).
    */
   public float[] getVertices(){
      return xValues;
   }

   public float[] getXValues(){
      return xValues;
   }
   public float[] getYValues(){
      return yValues;
   }
   public void attachSwitch(RoadAgent trackSwitch) {
      if (switchHolder == null) {
         // The holder is created once and reused by later attaches.
         switchHolder = new SwitchHolder();
      }
      
      // Attached switches always require idle, so they stop being valid once finished.
      switchHolder.setTrackSwitchFlagged(trackSwitch, true);
   }

   public void setIndex2(int index2) {
      this.index2 = index2;
   }
   
   public void setXValues(float[] xValues){
      this.xValues = xValues;
   }
   public void setYValues(float[] yValues){
      this.yValues = yValues;
   }
}
