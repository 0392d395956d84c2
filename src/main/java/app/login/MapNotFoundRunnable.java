package app.login;

/**
 * Runs after a 404 for the map and still opens BackgroundMapScreen, with the entry marked loaded.
 */
class MapNotFoundRunnable implements Runnable {
    final MapMetaCallback m;

    MapNotFoundRunnable(MapMetaCallback m) {
        this.m = m;
    }

    @Override
    public void run() {
        m.loginRunnable.screen.openWith(BackgroundMapScreen.class, m.entry);
    }
}
