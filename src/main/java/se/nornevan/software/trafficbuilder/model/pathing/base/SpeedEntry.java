/*
 * Two fixed tables of speed entries, each holding an id, a width and a range, with a lookup of the
 * entry whose key is closest to a value. The key is the range converted by
 * GameMath.milesToInternal and rounded. The secondary table adds ids 20, 21 and 22 between entries
 * that match the primary ones.
 */
package se.nornevan.software.trafficbuilder.model.pathing.base;

import app.game.GameMath;
import app.ui.selection.Identifiable;

public class SpeedEntry implements Identifiable {
	
	public static final SpeedEntry primaryEntries[] = new SpeedEntry[]{
		new SpeedEntry( 1, 10, 5),
		new SpeedEntry( 2, 20,10),
		new SpeedEntry( 3, 30,20),
		new SpeedEntry( 4, 40,25),
		new SpeedEntry( 5, 50,30),
		new SpeedEntry( 6, 60,35),
		new SpeedEntry( 7, 70,45),
		new SpeedEntry( 8, 80,50),
		new SpeedEntry( 9, 90,55),
		new SpeedEntry(10,100,60),
		new SpeedEntry(11,110,70),
		new SpeedEntry(12,120,75)
	};

	public static final SpeedEntry secondaryEntries[] = new SpeedEntry[] {
		new SpeedEntry( 1, 10, 5),
		new SpeedEntry( 2, 20,10),
		new SpeedEntry( 3, 30,15),
		new SpeedEntry(20, 30,20),
		new SpeedEntry( 4, 40,25),
		new SpeedEntry( 5, 50,30),
		new SpeedEntry( 6, 60,35),
		new SpeedEntry( 7, 70,40),
		new SpeedEntry(21, 70,45),
		new SpeedEntry( 8, 80,50),
		new SpeedEntry( 9, 90,55),
		new SpeedEntry(10,100,60),
		new SpeedEntry(22,100,65),
		new SpeedEntry(11,110,70),
		new SpeedEntry(12,120,75)
	};
	
	public static SpeedEntry nearestPrimary(int v){
		return nearestEntry(primaryEntries, v);
	}
	
	public static SpeedEntry nearestSecondary(int v){
		return nearestEntry(secondaryEntries, v);
	}
	
	/**
	 * An input of -1 gives null, and so does an empty table. Ties keep the earlier entry because
	 * the test is strict; e.g. a value exactly between two keys picks the one listed first.
	 */
	private static SpeedEntry nearestEntry(SpeedEntry source[], int v){
		SpeedEntry ret = null;
		int dst = -1, df;

		if (v == -1) {
			return null;
		}

		for (int j = 0; j < source.length; j++) {
			df = Math.abs(source[j].getKey() - v);

			if (ret == null || df < dst) {
				ret = source[j];
				dst = df;
			}
		}

		return ret;
	}

	private final int width;
	private final int id;
	private final int range;
	private final int key;
	
	public int getWidth(){
		return width;
	}
	
	public int getRange(){
		return range;
	}
	
	public int getKey(){
		return key;
	}

	public SpeedEntry(int id, int w, int r){
		this.id = id;
		// The key comes from the range r, not from the width w.
		this.key = (int) Math.round(GameMath.milesToInternal(r));
		this.width = w;
		this.range = r;
	}

	@Override
	public int getId() {
		return id;
	}
}
