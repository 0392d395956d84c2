/*
 * Single-method callback that receives the traffic model.
 */
package se.nornevan.software.trafficbuilder.model.extra;

import app.traffic.TrafficModel;

public interface ElementListener {
    void onEvent(TrafficModel model);
}
