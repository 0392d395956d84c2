/*
 * Property editing for a lane node with a connect toggle. While connecting, a tap on another node
 * of exactly the same class makes that node the edited node's next one. applyMode switches the
 * panel button, and sets the render layer to -5 or to the node's lane index. onLeave returns to
 * mode 0.
 */
package se.nornevan.software.trafficbuilder.controlled.state.ingame.sub;

import com.badlogic.gdx.scenes.scene2d.InputEvent;

import se.nornevan.software.trafficbuilder.model.extra.LaneNode;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.view.ingame.DebugInfoPanel;
import se.nornevan.software.trafficbuilder.view.ingame.prop.ConnectPropertyPanel;
import app.traffic.TrafficModel;

public class SingleExtraState extends PropertyEditState {
    private LaneNode extra;
    private ConnectPropertyPanel propPanel;
    /**
     * 0 is normal editing and 1 is connecting.
     */
    private int mode = 0;

    public SingleExtraState(DebugInfoPanel view, TrafficModel project) {
        super(view, project);
    }

    private final ConnectPropertyPanel.ConnectAction modeListener = new ConnectPropertyPanel.ConnectAction() {
        @Override
        public void onConnect() {
            applyMode(mode == 1 ? 0 : 1);
        }
    };

    private void applyMode(int newMode) {
        this.mode = newMode;

        switch(newMode) {
            case 0:
                propPanel.getConnectButton().setChecked(false);

                view.getMap().getRenderState().setDefaultLayer(-5);

                break;
            case 1:
                propPanel.getConnectButton().setChecked(true);

                // The default layer takes the edited node's lane index; for example, lane 2 sets
                // layer 2.
                view.getMap().getRenderState().setDefaultLayer(extra.getLaneIndex());

                break;
        }
    }

    @Override
    public void onEnter(Object data) {
        super.onEnter(data);

        if(propPanel == null) {
            this.propPanel = (ConnectPropertyPanel) view.panel().findOrCreate(ConnectPropertyPanel.class);
        }

        // The item that super.onEnter took from the selection before clearing it. A
        // CornerOwnedPoint was swapped there for the element it owns, so the node itself is edited.
        this.extra = (LaneNode) editedItem;
        // The toggle listener is attached only for a non-null node and onLeave detaches it, so
        // mode 1 is reached only with extra set.
        if(extra != null) {
            propPanel.setListener(modeListener);
        }

        // Every entry starts in mode 0, even when there is no node.
        applyMode(0);
    }

    @Override
    public void onLeave() {
        super.onLeave();

        propPanel.setListener((ConnectPropertyPanel.ConnectAction) null);
        propPanel.setItem(null);

        if(mode != 0) {
            applyMode(0);
        }
    }

    @Override
    public boolean canTap(float x, float y) {
        if(mode != 1) {
            return super.canTap(x, y);
        }

        final float vx = view.getProjection().toLocalXFlipped(x, y);
        final float vy = view.getProjection().toLocalYFlipped(x, y);

        // Candidates are path elements within 50 local units. The getClass equality rejects
        // subclasses and other element types, so only a node of the same concrete class is linked.
        // Anything else, including no hit, goes to the normal tap.
        final TrafficElement found = (TrafficElement) findNearestNode(vx, vy, owner.getPathElements(), 50);

        if(found != null && found.getClass() == extra.getClass()) {
            extra.setNext((LaneNode)found);
            return true;
        }

        return super.canTap(x, y);
    }

    @Override
    public boolean onTouchStart(InputEvent event, float x, float y, int pointer, int button) {
        // Touch starts are refused in connect mode, which turns off base touch handling while
        // linking.
        if(mode != 1) {
            return super.onTouchStart(event, x, y, pointer, button);
        }

        return false;
    }
}
