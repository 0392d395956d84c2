package app.login;

/**
 * Runs on the render thread after map metadata arrives, opening BackgroundMapScreen with the entry.
 */
class MapLoadRunnable implements Runnable {
    final MapMetaCallback m;

    MapLoadRunnable(MapMetaCallback m) {
        this.m = m;
    }

    @Override
    public void run() {
        m.loginRunnable.screen.openWith(BackgroundMapScreen.class, m.entry);
    }
}
