package app.emergency;

import app.traffic.lanes.CostTable;

import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;

/**
 * Cost table that allows one vehicle type, or every type alike when vehicleType is null. A cost of
 * -1 marks a type as prohibited.
 */
public class RouteCostFilter extends CostTable
{
  private final VehicleSpawner.VehicleType vehicleType;

  /**
   * Constructor
   *
   * @param vehicleType the only vehicle type allowed, or null for any
   */
  public RouteCostFilter(VehicleSpawner.VehicleType vehicleType)
  {
    super( 0, new VehicleSpawner.VehicleType[ 0 ] );
    this.vehicleType = vehicleType;
  }

  @Override
  public float getCost(int level, VehicleSpawner.VehicleType lookup)
  {
    if (vehicleType == null) return 500; // same cost for every vehicle
    if (lookup == vehicleType) return 1; // set low cost for this vehicle type
    return  -1; // prohibited for any other vehicle
  } // getCost

}
