/*
 * Holds the simulation's map and traffic configuration as one process-wide object reached through
 * getInstance, and moves it to and from a TypedMap. link reads every setting with a fallback for
 * each absent key, and restore writes them back under the same keys. Boolean model flags chosen by
 * setters are turned into VehicleType and Junction arrays that are built lazily and stay cached
 * until clearCache runs, so flag changes made after a getter has run are not seen until then. Nine
 * static TextureIcon objects and the shared DrawContext preset styles are loaded and saved
 * alongside the instance fields, so every TrafficSettings shares their state.
 */
package app.map;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import app.assets.GameAssets;
import app.assets.Junction;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import colors.ColorEntry;
import render.actors.AnimatedActor;
import app.traffic.DrawContext;
import app.traffic.GameMode2;
import app.trafficlight.Linkable;
import app.trafficlight.Palette;
import app.ui.selection.Identifiable;

import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.model.environment.Sky;
import se.nornevan.software.trafficbuilder.model.environment.Sky.Season;
import se.nornevan.software.trafficbuilder.model.environment.Sky.Weather;
import se.nornevan.software.trafficbuilder.model.extra.impl.RoadHatching;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner.VehicleType;

import java.util.ArrayList;
import java.util.List;

public class TrafficSettings implements Linkable {

	/**
	 * Toggleable icon identified by a fixed number; its enabled flag is stored under "re" plus
	 * that number, e.g. "re4" for icon 4, and each subclass supplies the texture.
	 */
	public static abstract class TextureIcon implements Identifiable {
		private boolean enabled = true;
		private final int iconId;

		public TextureIcon(final int myId ) {;
			iconId = myId;
		}

		/**
		 * Uses the same "re" plus id key that loadState reads back.
		 */
		public void saveState(final TypedMap bundle) {
			bundle.putLogged("re"+iconId, enabled);
		}

		public boolean isEnabled() {
			return enabled;
		}

		public abstract TextureRegion getTexture();

		/**
		 * A missing key leaves the icon enabled, which matches the field's initial value.
		 */
		public void loadState(final StrictMap map, final TypedMap bundle) {
			enabled = bundle.getBoolean("re"+iconId, true);
		}

		public void setEnabled(final boolean b) {
			enabled = b;
		}

		@Override
		public int getId() {
			return iconId;
		}
	}

	/**
	 * Last constructed instance; getInstance returns null until the constructor has run once.
	 */
	private static TrafficSettings instance;
	private GameMode2 region;
	private boolean positionSet;			// Set when defined as something else than defaults if region
	private Vector2 topLeft = new Vector2();				// Position on map of top left corner for simulation
	private Vector2 bottomRight = new Vector2();			// Position of the bottom right corner.
	private String regionLabel = "";
	private String regionName = "";				// Name of region
	/**
	 * overlayWidth, posX and posY are set together by setPlacement; on link they fall back to -1,
	 * 0 and 0, and scale falls back to 1, when their keys are absent.
	 */
	private float overlayWidth;
	private float posX;
	private float posY;
	private float scale;
	private int zoomLevel;
	/**
	 * Starts at 1, and link also falls back to 1 when "rp" is missing.
	 */
	private float renderScale = 1;
	/**
	 * link falls back to 30 when "t" is absent.
	 */
	private int timeLimit;

	private int pedestrianCount;			// number of pedestrians to put
	private int autoCount;
	/**
	 * Starts at 1, the same fallback link uses for "fc".
	 */
	private int fleetCount = 1;

	/**
	 * passTime and startTime are added together by getCycleTime; link uses defaultPassTime and
	 * defaultStartTime when "pt" or "st" is missing, while a freshly constructed object holds 0
	 * for both until link or a setter runs.
	 */
	private long passTime;

	private long startTime;
	/**
	 * Saved by its id under "m" and looked up again by that id in RoadHatching.colorPresets during
	 * link, with 1 as the fallback id.
	 */
	private ColorEntry tint = ColorEntry.findById(RoadHatching.colorPresets, DrawContext.presetStyles, 1);

	/**
	 * Eight colour entries with ids 1 to 8; the first is built from four byte components, the rest
	 * come from Palette constants.
	 */
	public static final ColorEntry[] DEFAULT_PALETTE = new ColorEntry[] {
			new ColorEntry(Palette.colorFromBytes(37, 127, 183, 255), 1),
			new ColorEntry(Palette.RED, 2),
			new ColorEntry(Palette.TEAL, 3),
			new ColorEntry(Palette.WHITE, 4),
			new ColorEntry(Palette.SAND, 5),
			new ColorEntry(Palette.PALE_BLUE, 6),
			new ColorEntry(Palette.GOLD, 7),
			new ColorEntry(Palette.DARK_GRAY, 8),
	};

	/**
	 * Each icon subclass differs only in which GameAssets texture field it returns, so the texture
	 * is fetched from the asset singleton on every call rather than held by the icon.
	 */
	public static final TextureIcon ICON_1 = new TextureIcon(1) {
		@Override
		public TextureRegion getTexture() {
			return GameAssets.getInstance().iconTexture1;
		}
	};
	public static final TextureIcon ICON_2 = new TextureIcon(2) {
		@Override
		public TextureRegion getTexture() {
			return GameAssets.getInstance().iconTexture2;
		}
	};
	public static final TextureIcon ICON_3 = new TextureIcon(3) {
		@Override
		public TextureRegion getTexture() {
			return GameAssets.getInstance().iconTexture3;
		}
	};
	public static final TextureIcon ICON_4 = new TextureIcon(4) {
		@Override
		public TextureRegion getTexture() {
			return GameAssets.getInstance().iconTexture4;
		}
	};
	public static final TextureIcon ICON_5 = new TextureIcon(5) {
		@Override
		public TextureRegion getTexture() {
			return GameAssets.getInstance().iconTexture5;
		}
	};
	public static final TextureIcon ICON_6 = new TextureIcon(6) {
		@Override
		public TextureRegion getTexture() {
			return GameAssets.getInstance().iconTexture6;
		}
	};
	public static final TextureIcon ICON_7 = new TextureIcon(7) {
		@Override
		public TextureRegion getTexture() {
			return GameAssets.getInstance().iconTexture7;
		}
	};
	public static final TextureIcon ICON_8 = new TextureIcon(8) {
		@Override
		public TextureRegion getTexture() {
			return GameAssets.getInstance().iconTexture8;
		}
	};
	public static final TextureIcon ICON_9 = new TextureIcon(9) {
		@Override
		public TextureRegion getTexture() {
			return GameAssets.getInstance().iconTexture9;
		}
	};

	/**
	 * Listed in id order 1 to 9; the constructor, link and restore each walk this array to reset,
	 * load and save the icons.
	 */
	public static final TextureIcon[] ICONS = {
		ICON_1, ICON_2, ICON_3, ICON_4, ICON_5, ICON_6, ICON_7, ICON_8, ICON_9
	};


	/**
	 * Assigned only through setRightHandTraffic, so the asset toggle and actor mirroring stay in
	 * step with it.
	 */
	private boolean rightHandTraffic;
	/**
	 * Per-category count lists, each filled from the bundle by loadCountList and given at least
	 * one entry by ensureDefaultCounts; the getters return these live lists, so a caller's edits
	 * change what restore saves.
	 */
	private final List busCounts = new ArrayList<>();
	private final List tramCounts = new ArrayList<>();
	private final List trainCounts = new ArrayList<>();
	private final List truckCounts = new ArrayList<>();
	/**
	 * These initial values equal the fallbacks link uses for "tvp" and "evp".
	 */
	private float vehicleProbability = 0.2f;
	private float extraProbability = 0.05f;
	private Season season = Season.SUMMER;
	/**
	 * Starts null and link sets it back to null; getBusAndTrolleyTypes checks it for
	 * SUBURBAN_TRAFFIC.
	 */
	private VehicleType trafficType;
	private Weather lightMode = Weather.DYNAMIC;

	/**
	 * Fallbacks for startTime and passTime when the bundle has no "st" or "pt" entry.
	 */
	private static final long defaultStartTime = Sky.toMinutes(8, 00);
	private static final long defaultPassTime = Sky.toMinutes(2,30);

	/**
	 * Registers this object as the shared instance, seeds each empty count list with its default,
	 * and re-enables all nine static icons, which also re-enables icons that an earlier instance
	 * had disabled.
	 */
	public TrafficSettings () {
		instance = this;
         ensureDefaultCounts();
         for (int i=0; i < ICONS.length; i++) {
        	 ICONS[i].setEnabled(true);
         }
	}
	/**
	 * Writes the list size under listCount and each element under listBase plus its index, e.g. a
	 * bus list [1, 3] gives bcc=2, bc0=1, bc1=3; loadCountList reads the same layout back.
	 */
	private void saveCountList(final TypedMap bundle, final List data, final String listCount, final String listBase) {
		bundle.putLogged(listCount, data.size());
		for (int i=0; i < data.size(); i++) {
			bundle.putLogged(listBase + i, data.get(i));
		}
	}

	public static TrafficSettings getInstance() {
		return instance;
	}

	/**
	 *
	 * @param data          The list to load
	 * @param numEntries    Name of entry where number of list entries are stored
	 * @param listEntryName listEntry names
	 */
	private void loadCountList(final TypedMap bundle, final List data, final String numEntries, final String listEntryName) {
		// Cleared first so that loading replaces the existing counts instead of appending to them.
		data.clear();
		final int numBuses = bundle.getIntOr(numEntries, 0);
		for (int i=0; i < numBuses; i++) {
			// An entry missing from the bundle reads as -1 and is skipped, so with bcc=3 and only
			// bc0 and bc2 present the list ends up with two values; a stored -1 is dropped the
			// same way.
			final int value = bundle.getIntOr(listEntryName + i, -1);
			if (value != -1) {
				data.add(value);
			}
		}
	}

	/**
	 * Gives each empty list one default count (bus 1, tram 1, train 6, truck 7) and leaves
	 * non-empty lists untouched; link calls it after loading, so a bundle with zero entries still
	 * yields usable lists.
	 */
	private void ensureDefaultCounts() {
		if (busCounts.isEmpty()) {
			busCounts.add(1);
		}
		if (tramCounts.isEmpty()) {
			tramCounts.add(1);
		}
		if (trainCounts.isEmpty()) {
			trainCounts.add(6);
		}
		if (truckCounts.isEmpty()) {
			truckCounts.add(7);
		}
	}

	/**
	 * Model selection flags; the getters below build their cached arrays from these, and the
	 * setters do not clear those caches.
	 */
	private boolean commuterModern = true;
	private boolean commuterOlder = true;
	private boolean commuterOldest;
	private boolean freightElectric = true;
	private boolean freightDiesel = true;
	private boolean truckEuro = true;
	private boolean truckUs = true;
	/**
	 * Cached arrays built on first use by the matching getters and reset to null by clearCache.
	 */
	private VehicleType[] truckTypes;
	private boolean busShort = true;
	private boolean busBendy = true;
	private boolean trolleyShort;
	private boolean trolleyBendy;
	private VehicleType[] busTypes;
	private Junction[] truckModels;
	private VehicleType[] freightTrainTypes;
	private VehicleType[] commuterTrainTypes;
	private boolean tramModern = true;
	private boolean tramOld = true;
	private VehicleType[] tramTypes;
	private VehicleType[] busAndTrolleyTypes;

	public void setCommuterModern(final boolean b) {
		this.commuterModern = b;
	}

	public int getPedestrianCount() {
		return pedestrianCount;
	}

	public void setTramModern(final boolean selected) {
		this.tramModern = selected;
	}

	public VehicleType[] getCommuterTrainTypes() {
		if (commuterTrainTypes == null) {
			// The array length is the number of enabled flags, and entries keep the fixed order
			// modern, older, oldest; e.g. modern and oldest on gives [COMMUTER_TRAIN_MODERN,
			// COMMUTER_TRAIN_OLDEST], and all flags off gives an empty array.
			final int cts = (commuterModern ? 1 : 0) + (commuterOlder ? 1 : 0) + (commuterOldest ? 1 : 0);
			commuterTrainTypes = new VehicleType[cts];
			int index = 0;
			if (commuterModern) {
				commuterTrainTypes[index++] = VehicleType.COMMUTER_TRAIN_MODERN;
			}
			if (commuterOlder) {
				commuterTrainTypes[index++] = VehicleType.COMMUTER_TRAIN_OLDER;
			}
			if (commuterOldest) {
				commuterTrainTypes[index++] = VehicleType.COMMUTER_TRAIN_OLDEST;
			}

		}
		return commuterTrainTypes;
	}

	public void setTramOld(final boolean selected) {
		this.tramOld = selected;
	}

	public VehicleType[] getTramTypes() {
		if (tramTypes == null) {
			// With both flags off this builds an empty array, which stays cached until clearCache
			// runs.
			final int cts = (tramModern ? 1 : 0) + (tramOld ? 1 : 0);
			tramTypes = new VehicleType[cts];
			int index = 0;
			if (tramModern) {
				tramTypes[index++] = VehicleType.TRAM_MODERN;
			}
			if (tramOld) {
				tramTypes[index++] = VehicleType.TRAM_OLD;
			}

		}
		return tramTypes;
	}


	public float getRenderScale() {
		return renderScale;
	}

	public void setCommuterOlder(final boolean b) {
		this.commuterOlder = b;
	}

	private Junction trainModels[];

	public Junction[] getTrainModels() {
		if (trainModels == null) {
			// The length follows the truckEuro and truckUs flags, one sprite for each enabled
			// flag, in that order.
			final int cts = (truckEuro ? 1 : 0) + (truckUs ? 1 : 0);
			trainModels = new Junction[cts];
			int index = 0;
			if (truckEuro) {
				trainModels[index++] = GameAssets.getInstance().vehicleSprite54;
			}
			if (truckUs) {
				trainModels[index++] = GameAssets.getInstance().vehicleSprite55;
			}
		}
		return trainModels;
	}

	public void setCommuterOldest(final boolean b) {
		this.commuterOldest = b;
	}

	/**
	 * Sets mode, name and label in one call; a later link overwrites the mode with SIMULATOR but
	 * leaves the two strings as they are.
	 */
	public void configureRegion(final GameMode2 type, final String name, final String regionLabel2) {
		this.region = type;
		this.regionLabel = regionLabel2;
		this.regionName = name;
	}

	public void setPassTime(final long passTime) {
		this.passTime = passTime;
	}

	public Season getSeason() {
		return season;
	}

	public void setPedestrianCount(final int count) {
		this.pedestrianCount = count;
	}

	public VehicleType[] getBusAndTrolleyTypes() {
		if (busAndTrolleyTypes == null) {
			// In suburban traffic only short buses are offered, whatever the flags say; otherwise
			// each enabled flag adds one type in the order short bus, bendy bus, short trolley,
			// bendy trolley.
			if (trafficType == VehicleType.SUBURBAN_TRAFFIC) {
				busAndTrolleyTypes = new VehicleType[] { VehicleType.BUS_SHORT, };
			} else {
				final int cts = (busShort ? 1 : 0) + (busBendy ? 1 : 0)+ (trolleyShort ? 1 : 0) + (trolleyBendy ? 1 : 0);
				busAndTrolleyTypes = new VehicleType[cts];
				int index = 0;
				if (busShort) {
					busAndTrolleyTypes[index++] = VehicleType.BUS_SHORT;
				}
				if (busBendy) {
					busAndTrolleyTypes[index++] = VehicleType.BUS_BENDY;
				}
				if (trolleyShort) {
					busAndTrolleyTypes[index++] = VehicleType.TROLLEY_BUS_SHORT;
				}
				if (trolleyBendy) {
					busAndTrolleyTypes[index++] = VehicleType.TROLLEY_BUS_BENDY;
				}
			}
		}
		return busAndTrolleyTypes;
	}

	public void setRenderScale(final float scale2 ){
		this.renderScale = scale2;
	}

	/**
	 * Pushes the choice to GameAssets and to AnimatedActor mirroring so both follow the setting;
	 * link routes the loaded value through here for the same reason.
	 */
	public void setRightHandTraffic(final boolean rht) {
		rightHandTraffic = rht;
		GameAssets.getInstance().setToggled(rightHandTraffic);
		AnimatedActor.setMirrored(rightHandTraffic);
	}

	public long getStartTime() {
		return startTime;
	}

	public void setBusShort(final boolean selected) {
		busShort = selected;
	}

	public float getExtraProbability() {
		return extraProbability;
	}

	public int getTimeLimit() {
		return timeLimit;
	}

	public void setTrolleyShort(final boolean selected) {
		trolleyShort = selected;
	}

	public List getTruckCounts() {
		return truckCounts;
	}


	public void setStartTime(final long startTime) {
		this.startTime = startTime;
	}

	public float getVehicleProbability() {
		return vehicleProbability;
	}

	public void setTimeLimit(final int time) {
		this.timeLimit = time;
	}

	/**
	 * Returns the internal vector itself, so a caller that mutates it changes the stored corner
	 * without setting positionSet.
	 */
	public Vector2 getTopLeft() {
		return topLeft;
	}

	public void setVehicleProbability(final float prob) {
		this.vehicleProbability = prob;
	}

	public VehicleType getTrafficType() {
		return trafficType;
	}

	/**
	 * Copies the coordinates into the existing vector instead of keeping the caller's object, then
	 * marks the position as set.
	 */
	public void setTopLeft(final Vector2 topLeft) {
		this.topLeft.set(topLeft);
		positionSet = true;
	}

	/**
	 * Adds the two stored times, so the result is only meaningful once link or both setters have
	 * run; on a new object it is 0.
	 */
	public long getCycleTime() {
		return startTime + passTime;
	}

	public List getTrainCounts() {
		return trainCounts;
	}

	public void setTrafficType(final VehicleType traffic) {
		this.trafficType = traffic;
	}

	public List getTramCounts() {
		return tramCounts;
	}

	public void setTruckUs(final boolean selected) {
		truckUs = selected;
	}

	public int getFleetCount() {
		return fleetCount;
	}

	public Weather getLightMode() {
		return lightMode;
	}

	public void setLightMode(final Weather dynamic) {
		this.lightMode = dynamic;
	}

	public GameMode2 getRegion() {
		return region;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public boolean isPositionSet() {
		return positionSet;
	}

	public boolean isBusBendy() {
		return busBendy;
	}

	public boolean isTrolleyBendy() {
		return trolleyBendy;
	}

	public boolean isTruckEuro() {
		return truckEuro;
	}

	public boolean isFreightElectric() {
		return freightElectric;
	}

	@Override
	public void link(final StrictMap strictMap, final TypedMap bundle) {
		overlayWidth = bundle.getFloatOr("ow", -1);
		posX = bundle.getFloatOr("x", 0);
		posY = bundle.getFloatOr("y", 0);
		scale = bundle.getFloatOr("s", 1);
		tint = ColorEntry.findById(RoadHatching.colorPresets, bundle.getIntOr("m", 1));
		passTime = bundle.getLongOr("pt", defaultPassTime);
		startTime = bundle.getLongOr("st", defaultStartTime);
		timeLimit = bundle.getIntOr("t", 30);
		// The region is always set to SIMULATOR here, not read from the bundle; lightMode, season
		// and trafficType are likewise reset below.
		region = GameMode2.SIMULATOR;
		topLeft.set(bundle.getFloatOr("tlx", -300), bundle.getFloatOr("tly", -300));
		bottomRight.set(bundle.getFloatOr("brx", 300), bundle.getFloatOr("bry", 300));
		// Only the presence of "tlx" decides whether the corners count as explicitly set; the
		// other corner keys are not checked.
		positionSet = bundle.containsKey("tlx");
		loadCountList(bundle, busCounts, "bcc", "bc"); // Bus configuration count
		loadCountList(bundle, tramCounts, "tcc", "tc"); // Tram configuration
		loadCountList(bundle, trainCounts, "tncc", "tnc"); // train configuration
		loadCountList(bundle, truckCounts, "tacc", "tac"); // Truck configuration count
		// Goes through the setter so that assets and actor mirroring are updated during loading;
		// an absent key means right-hand traffic.
		setRightHandTraffic(bundle.getBoolean("rht", true));
		vehicleProbability = bundle.getFloatOr("tvp", 0.2f);// Vehicle probability
		extraProbability = bundle.getFloatOr("evp", 0.05f );  // Extra vehicle probability
		lightMode = Weather.DYNAMIC;
		season = Season.SUMMER;
		// Runs after the four list loads so that any list the bundle left empty gets its default
		// entry.
		ensureDefaultCounts();
        for (int i=0; i < ICONS.length; i++) {
        	ICONS[i].loadState(strictMap, bundle);
        }
		autoCount = bundle.getIntOr("ac", 0);
		pedestrianCount = bundle.getIntOr("pc", 0);
		fleetCount = bundle.getIntOr("fc", 1);
		renderScale = bundle.getFloatOr("rp", 1);
		zoomLevel = bundle.getIntOr("zl", 0);
		// When GameSettings.isInterstitialReady is true, the saved zoom level is replaced by 2.
		if (GameSettings.isInterstitialReady) {
			zoomLevel = 2;
		}
		trafficType = null;
		// Model flags default to true except the two trolley flags, the same defaults restore
		// passes to putIfChanged; the cached type arrays are not reset here, so clearCache is
		// needed before the getters reflect the loaded flags.
		tramModern = bundle.getBoolean("tmt0", true);
		tramOld = bundle.getBoolean("tmt1", true);
		commuterModern = bundle.getBoolean("tnt0", true);
		commuterOlder = bundle.getBoolean("tnt1", true);
		commuterOldest = bundle.getBoolean("tnt2", true);
		busShort = bundle.getBoolean("bt0", true);
		busBendy = bundle.getBoolean("bt1", true);
		trolleyShort = bundle.getBoolean("bt2", false);
		trolleyBendy = bundle.getBoolean("bt3", false);
		truckEuro = bundle.getBoolean("tkt0", true);
		truckUs = bundle.getBoolean("tkt1", true);
		freightElectric = bundle.getBoolean("tft0", true);
		freightDiesel = bundle.getBoolean("tft1", true);
		// The default is opaque white in RGBA8888. applyColor runs after each set so the style picks
		// up the new color.
		for (int i=0; i < DrawContext.presetStyles.length; i++) {
			DrawContext.presetStyles[i].getColor().set(bundle.getIntOr("ccs"+i, Color.rgba8888(Color.WHITE)));
			DrawContext.presetStyles[i].applyColor();
		}
	}

	public boolean isCommuterModern() {
		return commuterModern;
	}

	public boolean isTramModern() {
		return tramModern;
	}

	public boolean isTramOld() {
		return tramOld;
	}

	public boolean isCommuterOlder() {
		return commuterOlder;
	}

	public boolean isCommuterOldest() {
		return commuterOldest;
	}

	@Override
	public void restore(final TypedMap bundle) {
		bundle.putLogged("ow", overlayWidth);
		bundle.putLogged("x", posX);
		bundle.putLogged("y", posY);
		bundle.putLogged("s", scale);
		bundle.putLogged("m", tint.getId());
		bundle.putLogged("pt", passTime);
		bundle.putLogged("st", startTime);
		bundle.putLogged("t", timeLimit);
		bundle.putLogged("tlx", topLeft.x);
		bundle.putLogged("tly", topLeft.y);
		bundle.putLogged("brx", bottomRight.x);
		bundle.putLogged("bry", bottomRight.y);
		saveCountList(bundle, busCounts, "bcc", "bc");
		saveCountList(bundle, tramCounts, "tcc", "tc");
		saveCountList(bundle, trainCounts, "tncc", "tnc");
		saveCountList(bundle, truckCounts, "tacc", "tac");
		// The third argument is the fallback link uses for this key, true for "rht" here and 0.05f
		// for "evp" below.
		bundle.putIfChanged("rht", rightHandTraffic, true);
		bundle.putLogged("tvp", vehicleProbability);
		bundle.putIfChanged("evp", extraProbability, 0.05f);
        for (int i=0; i < ICONS.length; i++) {
        	ICONS[i].saveState(bundle);
        }
        bundle.putLogged("ac", autoCount);
        bundle.putLogged("pc", pedestrianCount);
        bundle.putLogged("fc", fleetCount);
        bundle.putLogged("rp", renderScale);
        bundle.putLogged("zl", zoomLevel);
        bundle.putIfChanged("tmt0", tramModern, true);
        bundle.putIfChanged("tmt1", tramOld, true);
        bundle.putIfChanged("tnt0", commuterModern, true);
        bundle.putIfChanged("tnt1", commuterOlder, true);
        bundle.putIfChanged("tnt2", commuterOldest, true);
        bundle.putIfChanged("bt0", busShort, true);
        bundle.putIfChanged("bt1", busBendy, true);
        bundle.putIfChanged("bt2", trolleyShort, false);
        bundle.putIfChanged("bt3", trolleyBendy, false);
        bundle.putIfChanged("tkt0", truckEuro, true);
        bundle.putIfChanged("tkt1", truckUs, true);
        bundle.putIfChanged("tft0", freightElectric, true);
        bundle.putIfChanged("tft1", freightDiesel, true);
		// Each preset style colour is stored as an RGBA8888 int under "ccs" plus its index, the
		// form link turns back into a colour.
		for (int i=0; i < DrawContext.presetStyles.length; i++) {
			bundle.putLogged("ccs"+i, Color.rgba8888(DrawContext.presetStyles[i].getColor()));
		}
	}

	public String getRegionLabel() {
		return regionLabel;
	}

	public boolean isRightHandTraffic() {
		return rightHandTraffic;
	}

	public boolean isBusShort() {
		return busShort;
	}

	/**
	 * Drops every cached type and model array so the next getter call rebuilds it from the current
	 * flags; call it after changing any model flag or trafficType.
	 */
	public void clearCache() {
		truckModels = null;
		busTypes = null;
		commuterTrainTypes = null;
		freightTrainTypes = null;
		tramTypes = null;
		busAndTrolleyTypes = null;
		trainModels = null;
		truckTypes = null;
	}

	public boolean isTrolleyShort() {
		return trolleyShort;
	}

	public String getRegionName() {
		return regionName;
	}

	public boolean isTruckUs() {
		return truckUs;
	}

	@Override
	public int getId() {
		return -1;
	}

	@Override
	public void setId(final int id) {

	}

	public boolean isFreightDiesel() {
		return freightDiesel;
	}

	public void setAutoCount(final int auto) {
		autoCount = auto;
	}

	public int getAutoCount() {
		return autoCount;
	}

	@Override
	public void unlink(final StrictMap strictMap) {

	}

	public float getOverlayWidth() {
		return overlayWidth;
	}

	public void setTint(final ColorEntry selectedValue) {
		tint = selectedValue;
	}


	public void setBusBendy(final boolean busBendy) {
		this.busBendy = busBendy;
	}

	public ColorEntry getTint() {
		return tint;
	}


	public float getPosX() {
		return posX;
	}

	public void setTrolleyBendy(final boolean ba) {
		this.trolleyBendy = ba;
	}

	public float getPosY() {
		return posY;
	}

	public void setBottomRight(final Vector2 br) {
		bottomRight.set(br);
		positionSet = true;
	}

	public void setCommuterTrainTypes(final VehicleType[] ctt) {
		commuterTrainTypes = ctt;
	}

	public Vector2 getBottomRight() {
		return bottomRight;
	}

	public void setExtraProbability(final float value) {
		extraProbability  = value;
	}

	public List getBusCounts() {
		return busCounts;
	}

	public void setTruckEuro(final boolean ta) {
		truckEuro = ta;
	}

	public Junction[] getTruckModels() {
		if (truckModels == null) {
			// Euro trucks add one sprite and US trucks add two, so with both flags on there are
			// three entries: vehicleSprite66, vehicleSprite64, vehicleSprite65.
			final int cts = (truckEuro ? 1 : 0) + (truckUs ? 2 : 0);
			truckModels = new Junction[cts];
			int index = 0;
			if (truckEuro) {
				truckModels[index++] = GameAssets.getInstance().vehicleSprite66;
			}
			if (truckUs) {
				truckModels[index++] = GameAssets.getInstance().vehicleSprite64;
				truckModels[index++] = GameAssets.getInstance().vehicleSprite65;
			}
		}
		return truckModels;
	}

	public void setFleetCount(final int i) {
		fleetCount = i;
	}

	public void setFreightDiesel(final boolean selected) {
		freightDiesel = selected;
	}

	public VehicleType[] getBusTypes() {
		if (busTypes == null) {
			// If neither bus flag is on, the result is whatever getBusAndTrolleyTypes yields, e.g.
			// trolleys only gives the two trolley types, and that same array object is then cached
			// in both fields.
			if (busShort || busBendy) {
				final int cts = (busShort ? 1 : 0) + (busBendy ? 1 : 0);
				busTypes = new VehicleType[cts];
				int index = 0;
				if (busShort) {
					busTypes[index++] = VehicleType.BUS_SHORT;
				}
				if (busBendy) {
					busTypes[index++] = VehicleType.BUS_BENDY;
				}
			} else {
				busTypes = getBusAndTrolleyTypes();
			}
		}
		return busTypes;
	}

	public void setFreightElectric(final boolean selected) {
		this.freightElectric = selected;
	}

	public VehicleType[] getFreightTrainTypes() {
		if (freightTrainTypes == null) {
			final int cts = (freightElectric ? 1 : 0) + (freightDiesel ? 1 : 0);
			freightTrainTypes = new VehicleType[cts];
			int index = 0;
			if (freightElectric) {
				freightTrainTypes[index++] = VehicleType.FREIGHT_TRAIN_ELECTRIC;
			}
			if (freightDiesel) {
				freightTrainTypes[index++] = VehicleType.FREIGHT_TRAIN_DIESEL;
			}
		}
		return freightTrainTypes;
	}

	/**
	 * Maps a list index to a mode through GameMode2.fromIndex before storing it.
	 */
	public void setRegionByIndex(final int item) {
		setRegion( GameMode2.fromIndex(item) );
	}

	public void setRegion(final GameMode2 item) {
		this.region = item;
	}

	public VehicleType[] getTruckTypes() {
		if (truckTypes == null) {
			final int cts = (truckEuro ? 1 : 0) + (truckUs ? 1 : 0);
			truckTypes = new VehicleType[cts];
			int index = 0;
			if (truckEuro) {
				truckTypes[index++] = VehicleType.TRUCK_LONG_SEMI_EURO;
			}
			if (truckUs) {
				truckTypes[index++] = VehicleType.TRUCK_LONG_SEMI_US;
			}
		}
		return truckTypes;
	}

	public void setRegionLabel(final String label) {
		regionLabel = label;
	}

	public float getScale() {
		return scale;
	}

	public void setRegionName(final String name) {
		regionName = name;
	}

	public long getPassTime() {
		return passTime;
	}

	/**
	 * Sets the view position and overlay width together; restore saves them under "x", "y" and
	 * "ow".
	 */
	public void setPlacement(final float visualX, final float visualY, final float overlay) {
		posX = visualX;
		posY = visualY;
		overlayWidth = overlay;
	}


	/**
	 * Whether the map defines its own seen viewport (the corners), which the view is kept within.
	 */
	public boolean isBounded() {
		return positionSet;
	}

	/**
	 * The map's theme is the id of its tint preset (1 when none is set).
	 */
	public int getTheme() {
		return tint != null ? tint.getId() : 1;
	}

	/*
	 * Skin choices for the emergency vehicles; 0 until something sets them.
	 */
	private int ambulanceStyle, policeStyle, fireEngineStyle;

	public int getAmbulanceStyle() {
		return ambulanceStyle;
	}

	public int getPoliceStyle() {
		return policeStyle;
	}

	public int getFireEngineStyle() {
		return fireEngineStyle;
	}

}
