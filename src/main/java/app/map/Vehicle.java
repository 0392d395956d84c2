/*
 * Contract for a queued vehicle: type, image files, arrival time used by ArrivalComparator, slot,
 * delay, queue length and optional parent.
 */
package app.map;

import com.badlogic.gdx.files.FileHandle;

import app.traffic.GameMode2;

public interface Vehicle {

	GameMode2 getType();

	FileHandle getImageFile();

	int getPeakLength();

	String getDescription();

	FileHandle getRawFile();

	int getSlot();

	String getName();

	int getDelay();

	long getArrivalTime();

	Vehicle getParent();

	void setQueued(int i);

	String getImageFileName();

	void setSlot(int i);

}
