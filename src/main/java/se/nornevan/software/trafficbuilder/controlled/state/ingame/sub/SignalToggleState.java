/*
 * A tap on an enabled road agent near the point clears its braking, or its follow when it is not
 * braking, and the button passed in on entry stays checked while this state is active.
 */
package se.nornevan.software.trafficbuilder.controlled.state.ingame.sub;

import app.traffic.TrafficModel;
import app.ui.SelectableButton;
import ingame.input.IngameInputHandler;
import se.nornevan.software.trafficbuilder.model.pathing.RoadAgent;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;

public class SignalToggleState extends IngameInputHandler {
    private SelectableButton signal;

    public SignalToggleState(AbstractMapView view, TrafficModel project) {
        super(view, project);
    }

    @Override
    public void onEnter(Object data) {
        // The last button given is kept, so re-entry with other data re-checks it.
        if(data instanceof SelectableButton) {
            this.signal = (SelectableButton) data;
        }

        if(signal != null) {
            signal.setChecked(true);
        }
    }

    @Override
    public void onLeave() {
        if(signal != null) {
            signal.setChecked(false);
        }
    }

    @Override
    public boolean canTap(float x, float y) {
        final float vx = view.getProjection().toLocalXFlipped(x, y);
        final float vy = view.getProjection().toLocalYFlipped(x, y);

        // Agents are searched within 50 local units; a hit consumes the tap, and a miss hands it
        // to handleTapAt with 1.
        final RoadAgent seg = findNearestEnabledSegment(vx, vy, owner.getRoadAgents(), 50f);

        if(seg != null) {
            if(!seg.isBraking()) {
                seg.clearFollow();
            } else {
                seg.clearBraking();
            }

            return true;
        }

        return handleTapAt(x, y, 1);
    }
}
