package app.score;

/**
 * The values sent with a high score besides the score itself (HighscoreSubmitter): how long the
 * current round was played and how long it took. A round starts when the score counter is reset
 * (ScoreCounter.reset); the in-game states add their simulation steps to the played time.
 */
public class ScoreCalculator {

    private static long roundStartMillis = System.currentTimeMillis();
    private static float playedSeconds;

    /** A new round starts now: the played time goes back to 0. */
    public static void startRound() {
        roundStartMillis = System.currentTimeMillis();
        playedSeconds = 0f;
    }

    /** One simulation step of the current round, in seconds. */
    public static void addPlayTime(float seconds) {
        playedSeconds += seconds;
    }

    /** The played time of the current round, in whole seconds. */
    public static int getTimer() {
        return (int) playedSeconds;
    }

    /**
     * The overhead: the whole seconds the round has lasted on the wall clock beyond its played time
     * (paused, in menus or in the background); never below 0.
     */
    public static int getOverhead() {
        return Math.max(0, (int) ((System.currentTimeMillis() - roundStartMillis) / 1000L) - getTimer());
    }

    /** A plain text summary of the three values, as the server stores it. */
    public static String getVehicleInfo(int score, int timer, int overhead) {
        return "score=" + score + ";timer=" + timer + ";overhead=" + overhead;
    }
}
