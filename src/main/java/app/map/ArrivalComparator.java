package app.map;

import java.util.Comparator;

/**
 * Sorts vehicles latest arrival first, because compareByTime is positive when the first vehicle
 * arrives earlier.
 */
public class ArrivalComparator implements Comparator {

	
	/**
	 * Reduces the long difference to -1, 0 or 1, so no bits are lost when narrowing to int.
	 */
	private int sign(long i) {
		if (i > 0) return 1;
		if (i < 0) return -1;
		return 0;
	}
	
	/**
	 * Compare two vehicle for their arrival time. 
	 * @param veh0 The first vehicle to compare
	 * @param veh1 The second vehicle to compare.
	 * @return > 0 if first arrives first, 0 if they are simultaneous and < 0 if first arrives later than the second.
	 */
	public int compareByTime(Vehicle veh0, Vehicle veh1) {
		return sign(veh1.getArrivalTime() - veh0.getArrivalTime());
	}
	
	@Override
	public int compare(Object o1, Object o2) {
		return compareByTime( (Vehicle) o1, ((Vehicle) o2));
	}

}
