/*
 * Holds game-wide state in two layers: static flags, which resetFlags clears once at class load,
 * and a lazily created singleton that keeps player settings. Constructing the singleton loads its
 * settings from a PreferenceStore, and saveSettings writes the same keys back and flushes, so the
 * key strings in the two methods must stay identical. UI scale and its assigned flag keep separate
 * portrait and landscape values, and isPortrait picks one on every call. release drops the store
 * and the instance, so the next getInstance builds and reloads a fresh session. The class also has
 * helpers for aspect ratios, the version code and a busy-wait pause.
 */
package se.nornevan.software.trafficbuilder;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;

import se.nornevan.software.trafficbuilder.controlled.GameContext;
import se.nornevan.software.trafficbuilder.controlled.SimulationState;
import se.nornevan.software.trafficbuilder.controlled.TextLocalizer;

public class Session
{
// ------------- FLAGS ---------------------------------------------------------------------------------------------------
    public static boolean tutorialSkipped;
    public static boolean gameStarted;
    public static boolean gamePaused;

    public static boolean soundEnabled;
    public static boolean musicEnabled;
    public static boolean fullscreenMode;
    public static boolean debugMode;
    public static boolean vibrationEnabled;

    public static boolean adsRemoved;
    public static boolean trialExpired;

    public static boolean levelWon;
    public static boolean levelLost;
    public static boolean hasHighScore;
    public static boolean newHighScore;
    public static boolean crashed;
    public static boolean roadSelected;
    public static boolean trafficLightSelected;
    public static boolean mapLoaded;
    public static boolean hardMode;
    public static boolean verboseLog;
    public static boolean cheatsEnabled;
    public static boolean touchInputLocked;
    public static boolean lightsOn;
    public static boolean lightsDefaultOn;
    public static boolean roadBlocked;
    public static boolean carsFrozen;
    public static boolean simulationRunning;

    public static boolean simulationFinished;
    public static boolean pausedDefault;

    // ------------- BUILD ---------------------------------------------------------------------------------------------
    public static final Session$GameSource gameSource = Session$GameSource.GOOGLE_PLAY;
    public static int     configValue = 59;
    public static boolean optionFlag = false;
    public static boolean featureFlag = true;
    public static boolean settingFlag = true;
    public static boolean toggleFlag = true;
    public static boolean switchFlag = true;
    public static boolean modeFlag = false;
    public static boolean extraFlag = false;
    public static boolean stateFlag = false;
    public static boolean configFlag = true;
    /**
     * resetFlags copies this into lightsDefaultOn and pausedDefault, so changing it here changes
     * what those two flags reset to.
     */
    public static boolean fastForward = false;
    public static boolean buildFlag = false;
    public static boolean runtimeFlag = false;
    public static boolean sessionOption = false;

    // ------------- STATE ---------------------------------------------------------------------------------------------
    public static boolean restoredFromSave = false;
    public static boolean tutorialActive = false;
    public static boolean menuOpen;
    public static boolean pendingTransition;

    public static boolean bonusEnabled;
    public static boolean hintsShown;
    public static boolean highlightEnabled;
    public static boolean scoreLocked;
    public static boolean previewMode;
    public static boolean endlessMode;
    public static boolean sessionFlag;
    public static boolean turboMode;

    // ------------- MISC GAME DATA ------------------------------------------------------------------------------------
    public static int     startingLevel = 1;
    public static boolean showFps = false;
    public static boolean showGrid = true;
    public static boolean showRoads = true;
    public static boolean showSignals = true;
    public static boolean showCars = true;
    public static boolean showBuses = true;
    public static boolean showTrucks = true;
    public static boolean showPedestrians = true;
    public static boolean showSounds = true;
    public static boolean showHud = true;
    public static float   defaultZoom = 10.0f;
    public static boolean slowMotion = false;

    public static boolean autoSave = true;
    public static boolean autoPlay = true;

    public static boolean dayTime = true;
    public static boolean nightTime = false;
    public static boolean rainy = true;
    public static boolean snowy = true;
    public static boolean foggy = true;

    public static boolean windy = false;

    public static int minTrafficOffset = -4;
    public static int maxTrafficOffset = 4;
    public static int defaultLaneIndex = -1;
    public static int defaultLaneStep = 1;

    public static float minZoomStep = -0.1f;
    public static float maxZoomStep = -0.1f;
    public static float zoomEpsilon = -0.1f;

    /**
     * Read by pauseIfEnabled; when true, each call spins for pauseMillis, which is 1000 ms unless
     * changed.
     */
    public static boolean pauseBetweenSteps = false;
    public static long    pauseMillis = 1000L;

// ----------------- PRIVATE FIELDS --------------------------------------------------------------------------------------
    private PreferenceStore    preferences;
    /**
     * Created once with the session and never replaced, so getSimulationState always hands out
     * this same object.
     */
    private SimulationState    simulationState = new SimulationState();
    private Vector2            cameraOffset = new Vector2();
    /**
     * The scale stored for each orientation. It starts at 1 when the store has no value, has no
     * bounds on write, and is capped by getMaxUiScale only when getUiScale reads it.
     */
    private float              portraitUiScale = 1;
    private float              landscapeUiScale = 1;
    /**
     * Records per orientation whether a scale has been assigned; markScaleAssigned sets it, and it
     * is saved and loaded with the other settings.
     */
    private boolean            portraitScaleAssigned = false;
    private boolean            landscapeScaleAssigned = false;
    private boolean            leftHandTraffic = false;
    private boolean            hideUnsupportedMaps = false;
    private boolean            showLightTouchZone = false;
    private boolean            redOnCrash = false;
    /**
     * Saved under their own keys; neither the setters nor loadSettings check the range of these
     * ints.
     */
    private int                yellowPhaseBeforeGreen = 0;
    private int                yellowPhaseBeforeRed   = 1;

    private boolean            tutorialsEnabled = true;

    /**
     * Each flag here must also be listed in tutorialFlags, or loadSettings, saveSettings and
     * resetTutorials will skip it.
     */
    public final BooleanPreference simulationTutShown           = new BooleanPreference("simulationTutShown", false);
    public final BooleanPreference classicTutShown              = new BooleanPreference("classicTutShown", false);
    public final BooleanPreference unlimitedTutShown            = new BooleanPreference("unlimitedTutShown", false);
    public final BooleanPreference highScoreTutShown            = new BooleanPreference("highScoreTutShown", false);
    public final BooleanPreference trafficFlowTutShown          = new BooleanPreference("trafficFlowTutShown", false);
    public final BooleanPreference trafficInfoTutShown          = new BooleanPreference("trafficInfoTutShown", false);
    public final BooleanPreference trafficHighlightTutShown     = new BooleanPreference("trafficHighlightTutShown", false);
    public final BooleanPreference trafficLightCtrlTutShown     = new BooleanPreference("trafficLightCtrlTutShown", false);
    public final BooleanPreference trafficLightBtnTutShown      = new BooleanPreference("trafficLightBtnTutShown", false);
    public final BooleanPreference simulationTimeTutShown       = new BooleanPreference("simulationTimeTutShown", false);
    public final BooleanPreference tcTimeTutShown               = new BooleanPreference("tcTimeTutShown", false);
    public final BooleanPreference tcVehDispTutShown            = new BooleanPreference("tcVehDispTutShown", false);
    public final BooleanPreference stopVehTutShown              = new BooleanPreference("stopVehTutShown", false);
    public final BooleanPreference highScorePanelTutShown       = new BooleanPreference("highScorePanelTutShown", false);
    public final BooleanPreference crashTutShown                = new BooleanPreference("crashTutShown", false);
    public final BooleanPreference mapCtrlTutShown              = new BooleanPreference("mapCtrlTutShown", false);
    public final BooleanPreference lightCtrlTutShown            = new BooleanPreference("lightCtrlTutShown", false);

    /**
     * Filled in the constructor with all 17 tutorial flags above; load, save and reset all work by
     * looping over this array.
     */
    private final BooleanPreference[] tutorialFlags;

    public boolean        settingsLoaded;

    // ------------- INSTANCE ------------------------------------------------------------------------------------------
    private static Session instance;

    /**
     * Runs after the static field initializers declared above it, so fastForward already holds its
     * value when resetFlags reads it.
     */
    static
    {
        resetFlags();
    }

    /**
     * Private, so getInstance is the only way to construct a session.
     */
    private Session()
    {
        // Must be built before loadSettings, because loadSettings loops over this array and would
        // hit a null array otherwise. The flag fields are already set here, because field
        // initializers run before the constructor body.
        tutorialFlags = new BooleanPreference[] {
                simulationTutShown,
                classicTutShown,
                unlimitedTutShown,
                highScoreTutShown,
                trafficFlowTutShown,
                trafficInfoTutShown,
                trafficHighlightTutShown,
                trafficLightCtrlTutShown,
                trafficLightBtnTutShown,
                simulationTimeTutShown,
                tcTimeTutShown,
                tcVehDispTutShown,
                stopVehTutShown,
                highScorePanelTutShown,
                crashTutShown,
                mapCtrlTutShown,
                lightCtrlTutShown
        };
        loadSettings();
    }
    /**
     * The first call, and the first call after release, constructs a session and so loads its
     * settings; later calls return the same object.
     */
    public static Session getInstance()
    {
        if (instance == null)
        {
            instance = new Session();
        }
        return instance;
    }


    /**
     * Resets the listed static flags to false, except that lightsDefaultOn and pausedDefault take
     * fastForward. The build-section fields and their initial values are not touched.
     */
    public static void resetFlags()
    {
        restoredFromSave      = false;
        tutorialActive        = false;
        menuOpen              = false;
        pendingTransition     = false;
        bonusEnabled          = false;
        hintsShown            = false;
        highlightEnabled      = false;
        scoreLocked           = false;
        previewMode           = false;
        endlessMode           = false;
        turboMode             = false;
        tutorialSkipped       = false;
        gameStarted           = false;
        gamePaused            = false;
        soundEnabled          = false;
        musicEnabled          = false;
        vibrationEnabled      = false;
        fullscreenMode        = false;
        debugMode             = false;

        lightsOn              = false;
        trialExpired          = false;
        sessionFlag           = false;
        hasHighScore          = false;
        levelWon              = false;
        levelLost             = false;
        crashed               = false;
        roadSelected          = false;
        trafficLightSelected  = false;
        mapLoaded             = false;
        hardMode              = false;
        verboseLog            = false;
        cheatsEnabled         = false;
        adsRemoved            = false;
        newHighScore          = false;
        lightsDefaultOn       = fastForward;
        touchInputLocked      = false;
        roadBlocked           = false;
        carsFrozen            = false;
        simulationRunning     = false;

        simulationFinished    = false;
        pausedDefault         = fastForward;
    }


    /**
     * Each read passes the field's current value as the default. A call after construction
     * therefore falls back on the values held in memory rather than on the initial ones.
     */
    public void loadSettings() {
        // Creates a new store object on every call and replaces any earlier one held in
        // preferences.
        preferences = new PreferenceStore(Gdx.e.e("trafficlanes3data"));

        // Player-configurable settings via preferences
        portraitUiScale        = preferences.getFloatOrDefault("mUiScalePortrait", portraitUiScale);
        landscapeUiScale       = preferences.getFloatOrDefault("mUiScaleLandscape", landscapeUiScale);
        portraitScaleAssigned  = preferences.getBooleanOrDefault("mUiScalePortraitAssigned", portraitScaleAssigned);
        landscapeScaleAssigned = preferences.getBooleanOrDefault("mUiScaleLandscapeAssigned", landscapeScaleAssigned);
        // The key here is "availlefthand", unlike the other keys, which start with m; saveSettings
        // writes the identical string.
        leftHandTraffic        = preferences.getBooleanOrDefault("availlefthand", leftHandTraffic);
        hideUnsupportedMaps    = preferences.getBooleanOrDefault("mHideUnSupportedMaps", hideUnsupportedMaps);
        showLightTouchZone     = preferences.getBooleanOrDefault("mShowLightTouchZone", showLightTouchZone);
        tutorialsEnabled       = preferences.getBooleanOrDefault("mTutsEnabled", tutorialsEnabled);
        redOnCrash             = preferences.getBooleanOrDefault("mRedOnCrash", redOnCrash);
        yellowPhaseBeforeGreen = preferences.getIntOrDefault("mYellowPhaseBeforeGreen", yellowPhaseBeforeGreen);
        yellowPhaseBeforeRed   = preferences.getIntOrDefault("mYellowPhaseBeforeRed", yellowPhaseBeforeRed);

        // Tutorial "shown" flags
        for (BooleanPreference flag : tutorialFlags) {
            // Uses each flag's own key with its current value as the fallback, so the order of the
            // array does not matter for loading.
            flag.value = preferences.getBooleanOrDefault(flag.key, flag.value);
        }
    }

    /**
     * Writes back exactly the keys loadSettings reads, then flushes. It uses preferences without a
     * null check, so it relies on the store created by loadSettings.
     */
    public void saveSettings() {
        // Player-configurable settings via preferences
        preferences.putWarnOnOverwrite("mUiScalePortrait", Float.valueOf(portraitUiScale));
        preferences.putWarnOnOverwrite("mUiScaleLandscape", Float.valueOf(landscapeUiScale));
        preferences.putWarnOnOverwrite("mUiScalePortraitAssigned", Boolean.valueOf(portraitScaleAssigned));
        preferences.putWarnOnOverwrite("mUiScaleLandscapeAssigned", Boolean.valueOf(landscapeScaleAssigned));
        preferences.putWarnOnOverwrite("availlefthand", Boolean.valueOf(leftHandTraffic));
        preferences.putWarnOnOverwrite("mHideUnSupportedMaps", Boolean.valueOf(hideUnsupportedMaps));
        preferences.putWarnOnOverwrite("mShowLightTouchZone", Boolean.valueOf(showLightTouchZone));
        preferences.putWarnOnOverwrite("mTutsEnabled", Boolean.valueOf(tutorialsEnabled));
        preferences.putWarnOnOverwrite("mRedOnCrash", Boolean.valueOf(redOnCrash));
        preferences.putWarnOnOverwrite("mYellowPhaseBeforeGreen", Integer.valueOf(yellowPhaseBeforeGreen));
        preferences.putWarnOnOverwrite("mYellowPhaseBeforeRed", Integer.valueOf(yellowPhaseBeforeRed));

        // Tutorial "shown" flags
        for (BooleanPreference flag : tutorialFlags) {
            // Writes the tutorial flags with the same per-flag keys that loadSettings reads.
            preferences.putWarnOnOverwrite(flag.key, Boolean.valueOf(flag.value));
        }

        // Called only after every put above, so all of the settings go out in one flush.
        preferences.flush();
    }

    /**
     * Rebuilds the store through loadSettings if it has been cleared. This also reloads every
     * setting field from the store.
     */
    public PreferenceStore getPreferences()
    {
        if (preferences == null) loadSettings();
        return preferences;
    }

    /**
     * Clears the store and the static instance; the next getInstance then builds a new session.
     * References that callers still hold keep pointing at this old object.
     */
    public void release()
    {
        preferences  = null;
        instance     = null;
    }


    /**
     * A fixed number; getVersionName passes it to TextLocalizer.getText, and getLaneLimit also
     * returns it.
     */
    public static int getVersionCode()
    {
        return 79;
    }

    public static String getVersionName()
    {
        return TextLocalizer.getText(getVersionCode());
    }


    public SimulationState getSimulationState()
    {
        return simulationState;
    }

    /**
     * Returns the field itself, not a copy, so a caller that changes it changes the session's
     * offset.
     */
    public Vector2 getCameraOffset()
    {
        return cameraOffset;
    }

    /**
     * Calls a on the existing Vector2 instead of assigning a new one, so the field keeps pointing
     * at the same object.
     */
    public void setCameraOffset(float x, float y)
    {
        cameraOffset.a(x, y);
    }

    /**
     * Returns the UI scale for the current orientation, capped by the max scale.
     */
    public float getUiScale() {
        // Caps the stored value for the current orientation. For example, a stored 3.0 with a
        // maximum of 2.1 returns 2.1, while a stored 1.5 returns 1.5.
        return isPortrait()
                ? Math.min(portraitUiScale, getMaxUiScale())
                : Math.min(landscapeUiScale, getMaxUiScale());
    }

    /**
     * Stores the value uncapped into the slot for the orientation at call time; the cap is applied
     * only when reading.
     */
    public void setUiScale(float uiScale) {
        if(isPortrait())
            portraitUiScale = uiScale;
        else
            landscapeUiScale = uiScale;
    }

    /**
     * A constant 0.7 that does not depend on orientation or on saved settings.
     */
    public float getFixedScale() {
        return 0.7f;
    }

    /**
     * Returns the max scale available for the current screen resolution.
     */
    public float getMaxUiScale() {
        float scale;
        try {
            // Takes the smaller of Gdx.b.a() and Gdx.b.b() minus the reserved height from the
            // screen layout, then divides by 500. For example, a smaller value of 1080 gives 2.16.
            float hypScaleX = Math.min(Gdx.b.a(), Gdx.b.b() - GameContext.provider.get().getScreenLayout().getReservedHeight()) / 500f;
            // Floors to one decimal place: 2.16 becomes 21.6, then 21, then 2.1.
            scale = (float) (Math.floor(hypScaleX * 10) / 10);
        } catch(Exception e) {
            // Any exception from the calls above, including the chain through
            // GameContext.provider, gives a maximum scale of 1.
            scale = 1;
        }
        return scale;
    }

    public boolean isScaleAssigned() {
        return isPortrait() ? portraitScaleAssigned : landscapeScaleAssigned;
    }

    /**
     * Only ever sets true, for the orientation at call time; loadSettings is the only other method
     * that writes these fields.
     */
    public void markScaleAssigned() {
        if (isPortrait()) portraitScaleAssigned = true;
        else              landscapeScaleAssigned = true;
    }

    public boolean isLeftHandTraffic() {
        return leftHandTraffic;
    }

    public void setLeftHandTraffic(boolean leftHandTraffic) {
        this.leftHandTraffic = leftHandTraffic;
    }

    public boolean isHideUnsupportedMaps() {
        return hideUnsupportedMaps;
    }

    public void setHideUnsupportedMaps(boolean hideUnsupportedMaps) {
        this.hideUnsupportedMaps = hideUnsupportedMaps;
    }

    /**
     * Returns the version code (79) when unsupported maps are hidden, and 999 otherwise.
     */
    public int getLaneLimit() {
        return isHideUnsupportedMaps() ? Session.getVersionCode() : 999;
    }

    public float getPortraitAspect() {
        // Multiplying by 1.0f makes the division a float division; integer division would truncate
        // 1920/1080 to 1 instead of giving about 1.78.
        return  (Gdx.b.b()*1.0f)/Gdx.b.h();
    }

    public float getLandscapeAspect() {
        return (Gdx.b.a()*1.0f)/Gdx.b.g();
    }


    /**
     * Static util function that busy-waits for a specified time period.
     * @param millis How many milliseconds to wait
     */
    public static void busyWait(long millis)
    {
        // Spins on the wall clock and keeps the calling thread busy the whole time. With zero or a
        // negative millis, the loop condition is false at once and the method returns.
        final long endTime = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < endTime) {};
    }


    /**
     * Busy-waits for pauseMillis if pauseBetweenSteps is set.
     */
    public static void pauseIfEnabled()
    {
        // Does nothing unless pauseBetweenSteps is true; with the defaults it would spin for 1000
        // ms.
        if (Session.pauseBetweenSteps) busyWait(Session.pauseMillis);
    }

    public boolean isTutorialsEnabled() {
        return tutorialsEnabled;
    }

    public void setTutorialsEnabled(boolean tutorialsEnabled) {
        this.tutorialsEnabled = tutorialsEnabled;
    }

    /** Marks all tutorials as not shown. */
    public void resetTutorials() {
        // Sets every flag in tutorialFlags to false through setValue; it does not call
        // saveSettings.
        for (BooleanPreference flag : tutorialFlags) flag.setValue(false);
    }

    public boolean isShowLightTouchZone() {
        return showLightTouchZone;
    }

    public void setShowLightTouchZone(boolean showLightTouchZone) {
        this.showLightTouchZone = showLightTouchZone;
    }

    public boolean isRedOnCrash() { return redOnCrash; }

    public void setRedOnCrash(boolean redOnCrash) {
        this.redOnCrash = redOnCrash;
    }

    public int getYellowPhaseBeforeGreen() { return yellowPhaseBeforeGreen; }

    public void setYellowPhaseBeforeGreen(int yellowPhaseBeforeGreen) {
        this.yellowPhaseBeforeGreen = yellowPhaseBeforeGreen;
    }

    public int getYellowPhaseBeforeRed() { return yellowPhaseBeforeRed; }

    public void setYellowPhaseBeforeRed(int yellowPhaseBeforeRed) {
        this.yellowPhaseBeforeRed = yellowPhaseBeforeRed;
    }

    public static boolean isPortrait() {
        // Treats equal values as portrait, so a square screen uses the portrait scale settings.
        return Gdx.b.b() >= Gdx.b.a();
    }



}
