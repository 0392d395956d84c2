package app.analytics;

/**
 * Records game events. Nothing reads them back, so each event is only written to the log.
 * getInstance is not synchronized, like the other singletons ServiceHub holds.
 */
public class AnalyticsService {

    private static AnalyticsService instance;

    private AnalyticsService() {
    }

    public static AnalyticsService getInstance() {
        if (instance == null) {
            instance = new AnalyticsService();
        }
        return instance;
    }

    /**
     * GameStage rebuilt the in-game view.
     */
    public void onRestart() {
        log("restart");
    }

    private void log(String event) {
        System.out.println("Analytics: " + event);
    }

    /**
     * Drops the singleton; the next getInstance starts a new one.
     */
    public void dispose() {
        instance = null;
    }
}
