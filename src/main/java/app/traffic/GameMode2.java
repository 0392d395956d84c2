package app.traffic;

import app.mapinfo.HighScoreInfoPanel;
import app.mapinfo.SimulatorInfoPanel;
import norverix.Strings;

/**
 * The category of a map: the builder's world maps, played in the scored modes, or simulator maps.
 * A map stores its category's id ("g"); the server files shared maps under the same id. Ids equal
 * the declaration index, so fromId and fromIndex agree.
 */
public enum GameMode2 {

    WORLD(0, "mm_build", HighScoreInfoPanel.class,
            new GameMode[] { GameMode.REACH_GOAL, GameMode.HIGH_SCORE, GameMode.SCORE_COUNTER, GameMode.UNLIMITED }),

    SIMULATOR(1, "gm_simulator", SimulatorInfoPanel.class,
            new GameMode[] { GameMode.SIMULATOR });

    private final int id;
    private final String nameKey;
    private final Class playState;
    private final GameMode[] modes;

    GameMode2(int id, String nameKey, Class playState, GameMode[] modes) {
        this.id = id;
        this.nameKey = nameKey;
        this.playState = playState;
        this.modes = modes;
    }

    public int getId() {
        return id;
    }

    /**
     * The id under the names the map browser, the score request and the settings slider use.
     */
    public int getCode() {
        return id;
    }

    public int getApiType() {
        return id;
    }

    public int getDensity() {
        return id;
    }

    public String getName() {
        return Strings.get(nameKey);
    }

    public String getDisplayName() {
        return getName();
    }

    public String getDescription() {
        return getName();
    }

    /**
     * The map-details panel class for maps of this category.
     */
    public Class getPlayState() {
        return playState;
    }

    /**
     * The play modes a map of this category can be started in.
     */
    public GameMode[] getModes() {
        return modes;
    }

    /**
     * An unknown id gives SIMULATOR, the category of maps saved without one.
     */
    public static GameMode2 fromId(int id) {
        for (GameMode2 mode : values()) {
            if (mode.id == id) {
                return mode;
            }
        }
        return SIMULATOR;
    }

    public static GameMode2 fromIndex(int index) {
        return values()[index];
    }
}
