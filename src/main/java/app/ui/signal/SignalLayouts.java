/*
 * Builds the preset signal layouts offered for selection. Each call creates new TrafficSignalActor
 * instances, and each has an id and two to four heads whose lamp states follow TrafficLightHead: 0
 * is dark, nonzero is lit, and 2 also glows.
 */
package app.ui.signal;

public abstract class SignalLayouts {

    /**
     * The five standard layouts list their heads with the third-state lamp lit first and the
     * first-state lamp lit last, and carry ids 1, 2, 6, 4 and 3; heads are drawn left to right in
     * argument order.
     */
    public static TrafficSignalActor[] createStandardLayouts() {
        TrafficLightHead h1 = new TrafficLightHead(0, 0, 1);
        TrafficLightHead h2 = new TrafficLightHead(0, 1, 0);
        TrafficLightHead h3 = new TrafficLightHead(1, 0, 0);
        TrafficSignalActor standard1 = new TrafficSignalActor(1, h1, h2, h3);
        h1 = new TrafficLightHead(0, 0, 1);
        h2 = new TrafficLightHead(1, 1, 0);
        h3 = new TrafficLightHead(1, 0, 0);
        TrafficSignalActor full = new TrafficSignalActor(2, h1, h2, h3);
        h1 = new TrafficLightHead(0, 0, 1);
        // A state of 2 makes this lamp glow as well as light.
        h2 = new TrafficLightHead(0, 0, 2);
        h3 = new TrafficLightHead(1, 0, 0);
        TrafficSignalActor cross = new TrafficSignalActor(6, h1, h2, h3);
        h1 = new TrafficLightHead(0, 0, 1);
        h2 = new TrafficLightHead(0, 1, 1);
        h3 = new TrafficLightHead(0, 1, 0);
        TrafficLightHead h4 = new TrafficLightHead(1, 0, 0);
        TrafficSignalActor traffic = new TrafficSignalActor(4, h1, h2, h3, h4);
        h1 = new TrafficLightHead(0, 0, 1);
        h2 = new TrafficLightHead(0, 0, 2);
        h3 = new TrafficLightHead(0, 1, 0);
        h4 = new TrafficLightHead(1, 0, 0);
        TrafficSignalActor alt2 = new TrafficSignalActor(3, h1, h2, h3, h4);

        return new TrafficSignalActor[]{standard1, full, cross, traffic, alt2};
    }

    /**
     * The four alternate layouts run in the opposite order, first-state lamp first. They reuse ids
     * 1 and 2 from the standard set alongside 0 and 5, so ids are unique only within one array.
     */
    public static TrafficSignalActor[] createAlternateLayouts() {
        TrafficLightHead h1 = new TrafficLightHead(1, 0, 0);
        TrafficLightHead h2 = new TrafficLightHead(0, 0, 1);
        TrafficSignalActor alt1 = new TrafficSignalActor(0, h1, h2);
        h1 = new TrafficLightHead(1, 0, 0);
        h2 = new TrafficLightHead(0, 1, 0);
        TrafficLightHead h3 = new TrafficLightHead(0, 0, 1);
        TrafficSignalActor standard3 = new TrafficSignalActor(1, h1, h2, h3);
        h1 = new TrafficLightHead(1, 0, 0);
        h2 = new TrafficLightHead(1, 1, 0);
        h3 = new TrafficLightHead(0, 0, 1);
        TrafficSignalActor traffic = new TrafficSignalActor(2, h1, h2, h3);
        h1 = new TrafficLightHead(1, 0, 0);
        h2 = new TrafficLightHead(2, 0, 0);
        TrafficLightHead h4 = new TrafficLightHead(0, 0, 1);
        TrafficSignalActor alt2 = new TrafficSignalActor(5, h1, h2, h4);

        return new TrafficSignalActor[]{alt1, standard3, traffic, alt2};
    }
}
