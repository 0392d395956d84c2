/*
 * Keeps the game's settings in two layers: static flags that the rest of the game reads and writes
 * directly, and a lazily created singleton holding per-user preferences that survive restarts. The
 * private constructor calls load(), which builds a SettingsStore from a local text file and copies
 * each stored value into a field, using the field's current value as the default. save() writes
 * every persisted field back under the same keys and then has the store rewrite the whole file, so
 * a key used in load() must match the one used in save(). Play time accumulates from wall-clock
 * deltas each time getPlayTime() runs, and it only starts once load() has set lastTickTime.
 */
package se.nornevan.software.trafficbuilder;

import norverix.Strings;
import norverix.RunningAverage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

import app.core.ErrorReporter;

import se.nornevan.software.trafficbuilder.controlled.rest.model.ServerData;

public class GameSettings {

    public static int timeLimitSeconds = 59;

    /** Points ApiService at the local server (stubs/server) instead of the public one; read once when ApiService loads. */
    public static boolean isDemoMode = false;

    public static boolean isDebugBuild = false;

    public static boolean isToolbarVisible = true;

    public static boolean isMinimapVisible = true;

    public static boolean isSpeedControlVisible = true;

    public static boolean isStatusBarVisible = true;

    public static boolean isFpsVisible = false;

    public static boolean isDebugInfoVisible = false;

    public static boolean isGridVisible = false;

    public static boolean isPathsVisible = false;

    public static boolean isHintsVisible = true;
    public static boolean isAdFree = false;
    public static boolean pendingMapReload = false;
    public static boolean pendingUiRebuild = false;
    public static boolean isDebugMenuUnlocked = false;
    /** Debug switch: the decoration palette also offers the hidden items (ExtraContext.getCurrent). */
    public static boolean pendingChanges;
    public static boolean hideBannerAd;
    public static boolean pendingSave;
    public static boolean hideInterstitialAd;
    public static boolean pendingScreenshot;
    public static boolean pendingShare;
    public static boolean pendingRating;
    public static boolean pendingLogin;
    public static boolean pendingSync;
    public static boolean pendingUpload;
    public static boolean pendingDownload;
    public static boolean pendingRestart;
    public static boolean pendingCameraReset;
    public static boolean pendingZoomReset;
    public static boolean pendingLightReset;
    public static boolean pendingTrafficClear;
    public static boolean pendingSpawnReset;
    public static boolean pendingStatsReset;

    public static boolean pendingScoreSubmit;

    public static boolean pendingPause;

    public static boolean pendingResume;

    public static boolean pendingExit;
    public static boolean randomDelayEnabled = false;

    public static long tickDelayMs = 1000;

    public static boolean pendingMenuOpen;

    public static boolean pendingMenuClose;

    public static boolean pendingDialog;

    public static boolean pendingToast;

    public static boolean pendingUndo;

    public static boolean pendingRedo;

    public static boolean pendingCopy;

    public static boolean pendingPaste;
    public static boolean isStatsOverlayVisible = false;

    public static boolean pendingDelete;

    public static boolean pendingSelectAll;

    public static boolean pendingDeselect;

    public static boolean pendingRotate;

    public static boolean pendingFlip;

    public static boolean isVerboseLogging = false;

    public static boolean pendingSnap;

    public static boolean pendingGridToggle;

    public static boolean pendingThemeChange;

    public static boolean pendingLanguageChange;

    public static boolean pendingFontReload;
    public static boolean pendingTextureReload;
    public static boolean pendingSoundReload;
    /**
     * Fixed at compile time, so the distribution channel never changes at runtime; its
     * getDownloadUrlKey() gives the string key tied to that channel.
     */
    public static final UpdateSource storeSource = UpdateSource.GOOGLE_PLAY;

    /** Debug and test switches read across the game; all off in a normal run. */
    public static boolean isLevelLoaded;
    public static boolean isPaywallShown;
    public static boolean isReloadNeeded;
    public static boolean isHintShown;
    public static boolean isPurchased;
    public static boolean isDebugMode;
    public static boolean isExitRequested;
    public static boolean isLanguageChanged;
    public static boolean isInterstitialReady;
    public static boolean isHelpEnabled;
    public static boolean helpEnabled;
    public static boolean fullDetail;
    public static boolean showConnectionToggle;
    /** The road levels a snapshot draws, lowest and highest. */
    public static int minLevel = 0;
    public static int maxLevel = 2;
    /** BoardActor's debug overlays. */
    public static boolean debugAgents, debugAgentHeadings, debugAgentShapes, debugAttachmentState, debugBaseOffsets,
            debugBlockedRoads, debugBuildLinks, debugBuildQueues, debugCachedRoutes, debugClosedHighlight,
            debugClosedPaths, debugCollisions, debugCostTables, debugExtraBounds, debugLaneEdges,
            debugLinkedSegments, debugNodeAngles, debugPairedBuild, debugPairedIdle, debugPathIndices,
            debugPathPriorities, debugPaths, debugPriority, debugPriorityLimits, debugRoutable,
            debugSegmentBounds, debugSegmentQueues, debugSelectedAttachments, debugSelectedPaths,
            debugTotalCosts, debugWeights;
    public static boolean hideRewardAd;

    /**
     * Set on the first getInstance() call and cleared by release(), after which the next
     * getInstance() builds and loads a fresh object.
     */
    private static GameSettings instance;

    public static int initialSpeed = 1;
    public static boolean isTrafficEnabled = true;
    public static boolean isSpawnEnabled = true;
    public static boolean isCollisionEnabled = true;

    public static boolean isRoadVisible = true;
    public static boolean isCarsVisible = true;
    public static boolean isTrucksVisible = true;
    public static boolean isBusesVisible = true;
    public static boolean isSignalsVisible = true;

    public static boolean isPedestriansVisible = true;

    public static float maxZoom = 10f;

    public static boolean isLaneMarkersVisible = true;

    public static boolean isShadowsEnabled = true;

    public static boolean isReflectionsEnabled = true;

    public static boolean isHighQuality = false;

    public static boolean isParticlesEnabled = true;

    public static boolean isBloomEnabled = true;

    public static boolean isVsyncEnabled = true;

    public static boolean isFullscreenMode = false;

    public static boolean isLightConnectionsShown = false;

    public static boolean isAntialiasingEnabled = true;

    public static int minZoomLevel = -4;

    public static int maxZoomLevel = 4;

    public static int minSpeedIndex = -1;

    public static int defaultSpeedIndex = 1;

    public static float panStepX = -0.05f;

    public static float panStepY = -0.1f;

    public static int spawnRateMin = 1;

    public static int spawnRateMax = 3;

    static {
        // Static initializers run in source order, so this runs after isAdFree and the other flags
        // above have their initial values; the three ad-hiding flags therefore start equal to
        // isAdFree's initializer (false).
        resetFlags();
    }

    /**
     * A square screen counts as portrait because the test is height >= width; for example,
     * 1080x1080 is portrait and 1081x1080 is landscape.
     */
    public static boolean isPortrait() {
        return Gdx.graphics.getHeight() >= Gdx.graphics.getWidth();
    }

    /**
     * Clears the queued pending* requests it lists and sets the banner, interstitial and reward
     * ad-hiding flags from isAdFree, so calling it again after isAdFree changes updates which ads
     * are hidden; pendingChanges is not touched here.
     */
    public static void resetFlags() {
        pendingMapReload = false;
        pendingUiRebuild = false;
        hideBannerAd = GameSettings.isAdFree;
        pendingSave = false;
        hideInterstitialAd = GameSettings.isAdFree;
        pendingScreenshot = false;
        pendingShare = false;
        pendingRating = false;
        pendingLogin = false;
        pendingSync = false;

        pendingDownload = false;
        pendingRestart = false;
        pendingCameraReset = false;
        pendingZoomReset = false;
        pendingLightReset = false;
        pendingTrafficClear = false;
        pendingSpawnReset = false;
        pendingStatsReset = false;
        pendingScoreSubmit = false;
        pendingResume = false;
        pendingExit = false;

        pendingUpload = false;
        pendingPause = false;
        pendingMenuOpen = false;
        pendingMenuClose = false;
        pendingDialog = false;

        pendingToast = false;
        pendingUndo = false;
        pendingRedo = false;
        pendingCopy = false;
        pendingPaste = false;
        pendingDelete = false;
        pendingSelectAll = false;
        pendingDeselect = false;
        pendingRotate = false;
        pendingFlip = false;
        pendingSnap = false;
        pendingGridToggle = false;
        pendingThemeChange = false;
        pendingLanguageChange = false;
        pendingFontReload = false;
        pendingTextureReload = false;
        pendingSoundReload = false;
        hideRewardAd = GameSettings.isAdFree;
    }

    /**
     * An interrupt ends the wait early; the exception's stack trace is printed and not rethrown,
     * so callers cannot tell a full sleep from a cut-short one.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call also reads the settings file, because the constructor calls load(); no
     * locking is done around the null check.
     */
    public static GameSettings getInstance() {
        if (instance == null) {
            instance = new GameSettings();
        }
        return instance;
    }

    /**
     * Math.random() is in [0, 1), so the rounded pause ranges from 0 to 1000 ms inclusive; with
     * the flag off the call returns at once.
     */
    public static void maybeDelay() {
        if (randomDelayEnabled) {
            sleep(Math.round(Math.random() * 1000));
        }
    }

    /**
     * A constant used both for the build name and, via getEffectiveBuildNumber(), when unsupported
     * maps are hidden.
     */
    public static int getBuildNumber() {
        return 152;
    }

    public static String getBuildName() {
        return Strings.versionName(getBuildNumber());
    }

    /**
     * Enum to keep track of the major supported distribution channels
     */
    public static enum UpdateSource {
        NORNEVAN("aa_update_link_src"),
        GOOGLE_PLAY("aa_update_link_google"),
        AMAZON("aa_update_link_amazon");

        private String mDownloadUrlKey;

        UpdateSource(String mDownloadUrlKey) {
            this.mDownloadUrlKey = mDownloadUrlKey;
        }

        /**
         * Returns the key string given to the constant, for example "aa_update_link_google" for
         * GOOGLE_PLAY.
         */
        public String getDownloadUrlKey() {
            return mDownloadUrlKey;
        }

    }

    /**
     * The key is the store key under which shown is persisted; GameSettings reads and writes both
     * fields directly in load() and save().
     */
    public static class TutorialFlag {
        private String key;
        private boolean shown;

        public boolean isShown() {
            return shown;
        }

        public void setShown(boolean shown) {
            this.shown = shown;
        }

        public TutorialFlag(String key, boolean shown) {
            this.key = key;
            this.shown = shown;
        }
    }

    /**
     * These instance fields hold the defaults used when the settings file lacks a key; most are
     * persisted in load()/save(), but touchOffset is not.
     */
    private boolean kmh = true;
    private boolean leftHandAvailable = false;
    private boolean showLightTouchZone = false;
    private boolean mapNotifications = true;
    private boolean showLightConnections = true;
    private boolean hideUnsupportedMaps = false;
    private boolean commentNotifications = true;
    private Vector2 touchOffset = new Vector2();
    private boolean hasRated = false;
    private int disclaimerVersion = 0;

    private int minsBetweenAutosave = 10;
    private long playTimeMs = 0;

    /**
     * Stays null until load() runs, and while it is null getPlayTime() and refreshTimer() leave
     * the timer alone.
     */
    private Long lastTickTime = null;

    private float portraitUiScale = 1;
    private float landscapeUiScale = 1;

    /**
     * One flag per orientation; setUiScale(), markScaleAssigned() and isUiScaleAssigned() each
     * pick the one that matches the current screen shape.
     */
    private boolean portraitScaleAssigned = false;
    private boolean landscapeScaleAssigned = false;

    private boolean tutsEnabled = true;
    private boolean redOnCrash = false;
    private int yellowBeforeGreen = 0;
    private int yellowBeforeRed = 1;

    private boolean adConsent = true;
    private boolean forcedAdConsent = false;
    /**
     * The store key for forcedAdConsent, kept in a field so that load() and save() use the same
     * string.
     */
    private String adConsentKey = "mUserForcedAdConsent";

    private String fallbackAd = "";

    public boolean getKmh() {
        return kmh;
    }

    public boolean getLeftHandAvailable() {
        return leftHandAvailable;
    }

    public boolean getShowLightTouchZone() {
        return showLightTouchZone;
    }

    public boolean getMapNotifications() {
        return mapNotifications;
    }

    /**
     * Both the saved user preference and the static debug switch of the same name must be true;
     * with the static at its default of false this returns false whatever the user chose.
     */
    public boolean isLightConnectionsShown() {
        return showLightConnections && isLightConnectionsShown;
    }

    public boolean getTutsEnabled() {
        return tutsEnabled;
    }

    public boolean isUiScaleAssigned() {
        if (isPortrait()) {
            return portraitScaleAssigned;
        }
        return landscapeScaleAssigned;
    }

    public boolean getHideUnsupportedMaps() {
        return hideUnsupportedMaps;
    }

    /**
     * Holds every value as a string in memory, with a separate key list that keeps first-insertion
     * order so the file is written in a stable order. On disk each key and each value take their
     * own CRLF-terminated line, alternating key, value, key, value.
     */
    public static class SettingsStore {
        private Lock lock = new ReentrantLock();
        private Map values = new HashMap<String, String>();
        private List keys = new ArrayList<String>();
        private FileHandle file;

        /**
         * The arguments come value first, then key, the reverse of setValue. A repeated key
         * replaces its value but keeps its original position in the key list.
         */
        private void putValue(String value, String key) {
            values.put(key, value);
            if (!keys.contains(key)) {
                keys.add(key);
            }
        }

        /**
         * Overwrites the whole file (append is false) with every key and value; for example, the
         * keys mKmh=true and mTutsEnabled=false become
         * "mKmh\r\ntrue\r\nmTutsEnabled\r\nfalse\r\n".
         */
        public synchronized void save() {
            System.out.print(".....SAVING.....");
            StringBuilder sb = new StringBuilder();


            for (int i = 0; i < keys.size(); i++) {
                sb.append((keys.get(i) + "\r\n"));
                sb.append(values.get(keys.get(i)) + "\r\n");
            }

            file.writeString(sb.toString(), false);

            System.out.println("Done");
        }

        /**
         * The default goes through the same string round trip as stored values;
         * Boolean.parseBoolean gives false for any text other than "true" in any case.
         */
        public boolean getBoolean(String key, boolean defaultValue) {
            return Boolean.parseBoolean(getString(key, String.valueOf(defaultValue)));
        }

        /**
         * A stored value that is not a valid float makes Float.parseFloat throw
         * NumberFormatException, and the default is not used in that case; getInt and getLong
         * behave the same way.
         */
        public float getFloat(String key, float defaultValue) {
            return Float.parseFloat(getString(key, String.valueOf(defaultValue)));
        }

        public int getInt(String key, int defaultValue) {
            return Integer.parseInt(getString(key, String.valueOf(defaultValue)));
        }

        public long getLong(String key, long defaultValue) {
            return Long.parseLong(getString(key, String.valueOf(defaultValue)));
        }

        /**
         * Only a missing key returns the default. A key stored with an empty string returns that
         * empty string, and the typed getters then fail to parse it.
         */
        public String getString(String key, String defaultValue) {
            String value = (String) values.get(key);
            if (value == null) {
                return defaultValue;
            }
            return value;
        }

        /**
         * Changes memory only; nothing reaches disk until save(). A null value is stored as the
         * text "null" through String.valueOf.
         */
        public void setValue(String key, Object value) {
            lock.lock();
            this.putValue(String.valueOf(value), key);

            lock.unlock();
        }

        public void putBoolean(String key, boolean value) {
            setValue(key, value);
        }

        /**
         * If the file does not exist the store starts empty, so every getter returns its default.
         */
        public SettingsStore(FileHandle file) {
            this.file = file;

            if (file.exists()) {
                String data = file.readString();

                // Lines alternate between key and value
                String[] keyValues = data.split(Pattern.quote("\r\n"));
                // Stepping by two and stopping before the last element drops a trailing key that
                // has no value. For example, "a\r\n1\r\nb\r\n2\r\n" splits to ["a","1","b","2"]
                // because String.split removes trailing empty strings, which gives the pairs a=1
                // and b=2.
                for (int i = 0; i < keyValues.length - 1; i = i + 2) {
                    String key = keyValues[i];
                    String value = keyValues[i + 1];
                    putValue(value, key);
                }
            }
        }
    }

    /**
     * Null after release(); getStore() rebuilds it by calling load() again.
     */
    private SettingsStore store;

    private ServerData serverData;

    private RunningAverage stats = new RunningAverage();

    /**
     * Each field passes its current value as the default, so keys missing from the file leave the
     * in-memory values unchanged rather than resetting them.
     */
    public void load() {
        this.store = new SettingsStore(Gdx.files.local("trafficlanes3data"));

        portraitUiScale = store.getFloat("mUiScalePortrait", portraitUiScale);
        landscapeUiScale = store.getFloat("mUiScaleLandscape", landscapeUiScale);
        portraitScaleAssigned = store.getBoolean("mUiScalePortraitAssigned", portraitScaleAssigned);
        landscapeScaleAssigned = store.getBoolean("mUiScaleLandscapeAssigned", landscapeScaleAssigned);
        leftHandAvailable = store.getBoolean("availlefthand", leftHandAvailable);
        hideUnsupportedMaps = store.getBoolean("mHideUnSupportedMaps", hideUnsupportedMaps);
        showLightTouchZone = store.getBoolean("mShowLightTouchZone", showLightTouchZone);
        tutsEnabled = store.getBoolean("mTutsEnabled", tutsEnabled);
        redOnCrash = store.getBoolean("mRedOnCrash", redOnCrash);
        yellowBeforeGreen = store.getInt("mYellowPhaseBeforeGreen", yellowBeforeGreen);
        yellowBeforeRed = store.getInt("mYellowPhaseBeforeRed", yellowBeforeRed);
        showLightConnections = store.getBoolean("mShowLightConnections", showLightConnections);
        fallbackAd = store.getString("mFallbackAd", fallbackAd);
        kmh = store.getBoolean("mKmh", kmh);
        minsBetweenAutosave = store.getInt("mMinsBetweenAutosave", minsBetweenAutosave);
        // With no cached entry the default is an empty string, and Gson returns null for empty
        // input, so serverData is null until the server data has been cached once; a saved null
        // comes back as the text "null", which Gson also reads as null.
        serverData = new Gson().fromJson(store.getString("cachedServerData", ""), ServerData.class);
        commentNotifications = store.getBoolean("mCommentNotifications", commentNotifications);
        mapNotifications = store.getBoolean("mMapNotifications", mapNotifications);
        adConsent = store.getBoolean("mAdConsent", adConsent);
        forcedAdConsent = store.getBoolean(adConsentKey, forcedAdConsent);

        disclaimerVersion = store.getInt("mAcceptedDisclaimer", disclaimerVersion);
        hasRated = store.getBoolean("mHasRated", hasRated);

        playTimeMs = store.getLong("mPlayTime", playTimeMs);

        // Each tutorial flag is read under its own key, so adding a flag to tutorialFlags is
        // enough for it to be loaded.
        for (int i = 0; i < tutorialFlags.length; i++) {
            tutorialFlags[i].shown = store.getBoolean(tutorialFlags[i].key, tutorialFlags[i].shown);
        }

        // Starts the play timer only now, so time before the first load is not counted.
        lastTickTime = System.currentTimeMillis();
    }

    /**
     * Calls getPlayTime() only for its side effect of adding the time since the last tick into
     * playTimeMs.
     */
    public void updatePlayTime() {
        getPlayTime();
    }

    /**
     * Sets the counter to zero and restarts it from now; the zero reaches the file only on the
     * next save().
     */
    public void resetPlayTimer() {
        lastTickTime = System.currentTimeMillis();
        playTimeMs = 0;
    }

    /**
     * Clears the shown flags in memory; they stay shown on disk until save() is called.
     */
    public void resetTutorials() {
        for (int i = 0; i < tutorialFlags.length; i++) {
            tutorialFlags[i].setShown(false);
        }
    }

    /**
     * Restarts the play time measurement from now, discarding the time since the last update
     */
    public void refreshTimer() {
        if (lastTickTime != null) { // Don't start the timer before the settings are loaded
            lastTickTime = System.currentTimeMillis();
        }
    }

    public boolean hasPendingChanges = false;

    /**
     * Calls to setValue must use exactly the keys that load() reads, or the value is written but
     * never read back. getPlayTime() here also advances the timer, so the saved total includes
     * time up to this call. The store must be non-null, which does not hold after release().
     */
    public synchronized void save() {
        store.setValue("mUiScalePortrait", portraitUiScale);
        store.setValue("mUiScaleLandscape", landscapeUiScale);
        store.setValue("mUiScalePortraitAssigned", portraitScaleAssigned);
        store.setValue("mUiScaleLandscapeAssigned", landscapeScaleAssigned);
        store.setValue("availlefthand", leftHandAvailable);
        store.setValue("mHideUnSupportedMaps", hideUnsupportedMaps);
        store.setValue("mShowLightTouchZone", showLightTouchZone);
        store.setValue("mTutsEnabled", tutsEnabled);
        store.setValue("mRedOnCrash", redOnCrash);
        store.setValue("mYellowPhaseBeforeGreen", yellowBeforeGreen);
        store.setValue("mYellowPhaseBeforeRed", yellowBeforeRed);
        store.setValue("mShowLightConnections", showLightConnections);
        store.setValue("mFallbackAd", fallbackAd);
        store.setValue("mKmh", kmh);
        store.setValue("mMinsBetweenAutosave", minsBetweenAutosave);
        store.setValue("cachedServerData", new Gson().toJson(serverData));
        store.setValue("mCommentNotifications", commentNotifications);
        store.setValue("mMapNotifications", mapNotifications);

        store.setValue("mAdConsent", adConsent);
        store.setValue(adConsentKey, forcedAdConsent);


        store.setValue("mAcceptedDisclaimer", disclaimerVersion);
        store.setValue("mHasRated", hasRated);

        // Calling getPlayTime() rather than reading playTimeMs folds in the time elapsed since the
        // last tick before it is written.
        store.setValue("mPlayTime", getPlayTime());

        for (int i = 0; i < tutorialFlags.length; i++) {
            TutorialFlag flag = tutorialFlags[i];
            store.setValue(flag.key, flag.shown);
        }

        store.save();
    }

    /**
     * Unlike most setters, this one saves at once.
     */
    public void setDisclaimerVersion(int disclaimerVersion) {
        this.disclaimerVersion = disclaimerVersion;
        save();
    }

    /**
     * Saves when the value changes or when consent has not yet been forced. For example, with
     * adConsent true and forcedAdConsent false, setAdConsent(true) saves; a second
     * setAdConsent(true) does not, because forcedAdConsent is now true.
     */
    public void setAdConsent(boolean adConsent) {
        boolean requiresSave = adConsent != this.adConsent || !forcedAdConsent;
        System.out.println("Ad consent option configured: " + adConsent);
        this.adConsent = adConsent;
        this.forcedAdConsent = true;

        if (requiresSave) {
            save();
        }
    }

    /**
     * Like the other plain setters, this changes memory only; the caller must call save() for the
     * value to persist.
     */
    public void setRedOnCrash(boolean redOnCrash) {
        this.redOnCrash = redOnCrash;
    }

    public void setServerData(ServerData serverData) {
        this.serverData = serverData;
    }

    public void setCommentNotifications(boolean commentNotifications) {
        this.commentNotifications = commentNotifications;
    }

    /**
     * Mutates the same Vector2 that getTouchOffset() returns, so callers holding that reference
     * see the new values.
     */
    public void setTouchOffset(float x, float y) {
        touchOffset.set(x, y);
    }

    public void setFallbackAd(String consentDeniedId) {
        this.fallbackAd = consentDeniedId;
    }

    public void setHideUnsupportedMaps(boolean hideUnsupportedMaps) {
        this.hideUnsupportedMaps = hideUnsupportedMaps;
    }

    public void setKmh(boolean kmh) {
        this.kmh = kmh;
    }

    public void setLeftHandAvailable(boolean leftHandAvailable) {
        this.leftHandAvailable = leftHandAvailable;
    }

    public void setMapNotifications(boolean mapNotifications) {
        this.mapNotifications = mapNotifications;
    }

    /**
     * Releases the settings store and the shared instance
     */
    public void release() {
        // After this, save() on this object cannot run, while getStore() reloads from disk; other
        // code must call getInstance() again to get a live object.
        this.store = null;
        instance = null;
    }

    public void setMinsBetweenAutosave(int minsBetweenAutosave) {
        this.minsBetweenAutosave = minsBetweenAutosave;
    }

    public int getDisclaimerVersion() {
        return disclaimerVersion;
    }

    public void setHasRated(boolean hasRated) {
        this.hasRated = hasRated;
    }

    public ServerData getServerData() {
        return serverData;
    }

    public void setShowLightConnections(boolean showLightConnections) {
        this.showLightConnections = showLightConnections;
    }

    public Vector2 getTouchOffset() {
        return touchOffset;
    }

    public void setShowLightTouchZone(boolean showLightTouchZone) {
        this.showLightTouchZone = showLightTouchZone;
    }

    /**
     * When unsupported maps are not hidden this returns 999 instead of the real build number.
     */
    public int getEffectiveBuildNumber() {
        if (getHideUnsupportedMaps()) {
            return getBuildNumber();
        } else {
            return 999;
        }
    }

    public void setYellowBeforeGreen(int yellowBeforeGreen) {
        this.yellowBeforeGreen = yellowBeforeGreen;
    }

    public RunningAverage getStats() {
        return stats;
    }

    public void setYellowBeforeRed(int yellowBeforeRed) {
        this.yellowBeforeRed = yellowBeforeRed;
    }

    public String getFallbackAd() {
        return fallbackAd;
    }

    public void setTutsEnabled(boolean tutsEnabled) {
        this.tutsEnabled = tutsEnabled;
    }

    /**
     * Stores the scale only for the current orientation, without clamping it; getUiScale() applies
     * the cap when the value is read.
     */
    public void setUiScale(float uiScale) {
        if (isPortrait()) {
            this.portraitUiScale = uiScale;
        } else {
            landscapeUiScale = uiScale;
        }
    }

    /**
     * Takes the smaller of the width and the height left after the platform's reserved height,
     * divides by 500, and rounds down to one decimal. For example, width 1080 and height 1920 with
     * no reserved height give 1080 / 500 * 10 = 21.6, floored to 21, so the result is 2.1. Any
     * exception, such as graphics not being ready, gives 1.
     */
    public float getMaxUiScale() {
        double rounded;
        try {
            rounded = Math.floor(Math.min(Gdx.graphics.getWidth(),
                    Gdx.graphics.getHeight() - ErrorReporter.getInstance().getPlatform().getReservedHeight()) / 500f * 10f);
        } catch (Exception e) {
            return 1;
        }
        return (float) (rounded / 10.0);
    }

    /**
     * Marks only the current orientation, so the other orientation still counts as unassigned.
     */
    public void markScaleAssigned() {
        if (isPortrait()) {
            portraitScaleAssigned = true;
        } else {
            landscapeScaleAssigned = true;
        }
    }

    public float getDefaultUiScale() {
        return 0.7f;
    }

    public int getMinsBetweenAutosave() {
        return minsBetweenAutosave;
    }

    /**
     * If release() has cleared the store, this reloads it, which also resets every persisted field
     * from disk and restarts the play timer, so unsaved changes are lost.
     */
    public SettingsStore getStore() {
        if (store == null) {
            load();
        }
        return store;
    }

    /**
     * Pixels divided by pixels per centimetre; getWidthCm() does the same along the x axis.
     */
    public float getHeightCm() {
        return Gdx.graphics.getHeight() / (Gdx.graphics.getPpcY() * 1f);
    }

    public float getWidthCm() {
        return Gdx.graphics.getWidth() / (Gdx.graphics.getPpcX() * 1f);
    }

    public int getYellowBeforeGreen() {
        return yellowBeforeGreen;
    }

    public int getYellowBeforeRed() {
        return yellowBeforeRed;
    }

    /**
     * Caps the saved scale for the current orientation at the screen's maximum; for example, a
     * saved 3.0 on a screen whose maximum is 2.1 gives 2.1.
     */
    public float getUiScale() {
        return Math.min(isPortrait() ? portraitUiScale : landscapeUiScale, getMaxUiScale());
    }

    /**
     * Each call adds the time since the previous call and moves the tick forward, so repeated
     * calls never count the same interval twice. For example, a tick at 10000 ms and a call at
     * 12500 ms add 2500 ms and set the tick to 12500.
     */
    public long getPlayTime() {
        if (lastTickTime != null) {
            long delta = System.currentTimeMillis() - lastTickTime;
            lastTickTime = System.currentTimeMillis();

            this.playTimeMs += delta;
        }
        return playTimeMs;
    }

    public boolean hasRated() {
        return hasRated;
    }

    public boolean getAdConsent() {
        return adConsent;
    }

    public boolean getRedOnCrash() {
        return redOnCrash;
    }

    /**
     * Whether autosave is enabled or not
     */
    public boolean hasAutosave() {
        // Zero or a negative interval means autosave is off.
        return minsBetweenAutosave > 0;
    }

    public boolean getCommentNotifications() {
        return commentNotifications;
    }


    /**
     * The references are final, but each flag's shown value is changed by load(), resetTutorials()
     * and UI code.
     */
    public final TutorialFlag simulationTutShown = new TutorialFlag("simulationTutShown", false);
    public final TutorialFlag classicTutShown = new TutorialFlag("classicTutShown", false);
    public final TutorialFlag unlimitedTutShown = new TutorialFlag("unlimitedTutShown", false);

    public final TutorialFlag highScoreTutShown = new TutorialFlag("highScoreTutShown", false);
    public final TutorialFlag trafficFlowTutShown = new TutorialFlag("trafficFlowTutShown", false);
    public final TutorialFlag trafficInfoTutShown = new TutorialFlag("trafficInfoTutShown", false);
    public final TutorialFlag trafficHighlightTutShown = new TutorialFlag("trafficHighlightTutShown", false);
    public final TutorialFlag trafficLightCtrlTutShown = new TutorialFlag("trafficLightCtrlTutShown", false);

    public final TutorialFlag trafficLightBtnTutShown = new TutorialFlag("trafficLightBtnTutShown", false);

    public final TutorialFlag simulationTimeTutShown = new TutorialFlag("simulationTimeTutShown", false);
    public final TutorialFlag tcTimeTutShown = new TutorialFlag("tcTimeTutShown", false);
    public final TutorialFlag tcVehDispTutShown = new TutorialFlag("tcVehDispTutShown", false);
    public final TutorialFlag stopVehTutShown = new TutorialFlag("stopVehTutShown", false);

    public final TutorialFlag highScorePanelTutShown = new TutorialFlag("highScorePanelTutShown", false);
    public final TutorialFlag crashTutShown = new TutorialFlag("crashTutShown", false);

    public final TutorialFlag mapCtrlTutShown = new TutorialFlag("mapCtrlTutShown", false);
    public final TutorialFlag lightCtrlTutShown = new TutorialFlag("lightCtrlTutShown", false);
    public final TutorialFlag handleTrafficTutShown = new TutorialFlag("handleTrafficTutShown", false);

    /**
     * load(), save() and resetTutorials() loop over this array, so a flag not listed here is
     * neither persisted nor reset. The array has to be declared after the flag fields, because
     * instance initializers run in source order and earlier placement would fill it with nulls.
     */
    private final TutorialFlag[] tutorialFlags = new TutorialFlag[]{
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
            lightCtrlTutShown,
            handleTrafficTutShown
    };

    /**
     * Field initializers, including tutorialFlags, run before this body, so load() can already
     * read every flag.
     */
    private GameSettings() {
        load();
    }
}
