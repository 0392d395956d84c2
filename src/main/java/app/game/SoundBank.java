package app.game;

import app.audio.SoundManager;

/**
 * The hub's handle on the loaded sound effects: building it makes sure SoundManager has loaded
 * every effect bank (app.audio.SoundBank); release drops the handle, so the next getInstance
 * makes a new one. The banks themselves are released by SoundManager.dispose2.
 */
public class SoundBank {
    private static SoundBank instance;

    private SoundBank() {
        SoundManager.getInstance();
    }

    public static SoundBank getInstance() {
        if (instance == null) {
            instance = new SoundBank();
        }
        return instance;
    }

    public void release() {
        instance = null;
    }
}
