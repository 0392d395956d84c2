/*
 * Records one vehicle's fixed arrival time, image name, mode and sort index, and tracks its
 * current and peak queue lengths, slot, delay and a running total. load writes the peak and total
 * to a TypedMap and load2 reads them back. The display name is built from the base name and index
 * set by assignName.
 */
package app.map;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import app.collect2.MapLoader;
import app.collect2.TypedMap;
import app.traffic.GameMode2;
import norverix.Strings;
import app.ui.selection.Identifiable;

public class VehicleInstance implements Vehicle, Identifiable, MapLoader {

	private int index;
	private int total;
	private final long arrivalTime;
	private final String imageName;       // file name of the image, without the ".png" extension
	private final int sortIndex;
	private int maxSeen;                  // highest queued count recorded so far
	private int delay;
	private int queued;
	private final String description;                  // (optional) description of this vehicle
	private final GameMode2 type;
	private int slot;
	private final int id;
	private String baseName;
	private Vehicle parent;

	@Override
	public int getId() {
		return id;
	}

	public VehicleInstance(final int id, final long time, final String fileName, final GameMode2 type, final int sortIdx) {
		this(id, time, fileName, type, sortIdx, "");
	}

	@Override
	public GameMode2 getType() {
		return type;
	}

	@Override
	public FileHandle getImageFile() {
		return Gdx.files.internal(getImageFileName());
	}

	/**
	 * @return the maximum queue seen so far by us
	 */
	@Override
	public int getPeakLength() {
		// The larger of the recorded peak and the current queue, e.g. queued 2 after a peak of 5
		// gives 5; computePeakLength returns the same value.
		return Math.max(maxSeen, queued);
	}

	public int computePeakLength() {
		return Math.max(maxSeen, queued);
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void load(final TypedMap tmap) {
		// Writes the peak under "h", the total under "s" and the id under "id"; load2 reads "s"
		// and "h" back.
		tmap.putLogged("h", maxSeen);
		tmap.putLogged("s", total);
		tmap.putLogged("id", getId());
	}

	public VehicleInstance(final int id, final long time, final String fileName, final GameMode2 type, final int sortIdx, final String description) {
		this.id = id;
		this.arrivalTime = time;
		this.imageName = fileName;
		this.type = type;
		this.sortIndex = sortIdx;
		this.description = description;
	}

	public int getSortIndex() {
		return sortIndex;
	}

	public int getTotal() {
		return total;
	}

	public int getIndex() {
		return index;
	}

	@Override
	public FileHandle getRawFile() {
		// Unlike getImageFile, this uses the stored name without appending ".png".
		return Gdx.files.internal(imageName);
	}

	@Override
	public int getSlot() {
		return slot;
	}

	public void load2(final TypedMap tmap) {
		// Absent keys leave the current values in place.
		this.total = tmap.getIntOr("s", total);
		this.maxSeen = tmap.getIntOr("h", maxSeen);
	}

	@Override
	public String getName() {
		// Uses the translated base name and the one-based index, so index 0 with base "Bus" gives
		// "Bus 1" when translation leaves the word unchanged; assignName must have set the base
		// first.
		return String.format(Strings.getLocale(), "%s %d", Strings.translate(baseName), index + 1);
	}

	public void assignName(final String base, final int theNumber) {
		baseName = base;
		this.index = theNumber;
	}

	@Override
	public int getDelay() {
		return delay;
	}

	@Override
	public long getArrivalTime() {
		return arrivalTime;
	}

	public void setParent(final Vehicle vehicle) {
		this.parent = vehicle;
	}

	@Override
	public Vehicle getParent() {
		return parent;
	}

	@Override
	public void setQueued(final int i) {
		queued = i;
		// Raising the peak here keeps maxSeen at the highest value ever passed in, e.g. 3, 5, 2
		// leaves it at 5.
		if (queued > maxSeen) {
			maxSeen = queued;
		}
	}

	@Override
	public String getImageFileName() {
		return imageName + ".png";
	}

	public void updateTotal(final int total2, final boolean isRegNumber) {
		// For registration numbers the total only grows, so 10 followed by 7 stays 10; otherwise
		// the new value always replaces it.
		if (total2 > total || !isRegNumber) {
			total = total2;
		}
	}

	@Override
	public void setSlot(final int i) {
		slot = i;
	}

	public void setDelay(final int delay2) {
		delay = delay2;
	}

}
