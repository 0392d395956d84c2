/*
 * Property editing for a train indicator, with a connect toggle that lets taps add road segments
 * to the indicator's segment list or remove them. In mode 0, taps and touches go to
 * PropertyEditState. In mode 1 the default layer is 0, the indicator's segments are shown as
 * selected nodes, and a tap near a road toggles that segment in both the list and the selection.
 * onLeave returns to mode 0 so the selection and layer are put back.
 */
package se.nornevan.software.trafficbuilder.controlled.state.ingame.sub;

import com.badlogic.gdx.scenes.scene2d.InputEvent;

import se.nornevan.software.trafficbuilder.model.extra.impl.TrainIndicator;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.view.ingame.DebugInfoPanel;
import se.nornevan.software.trafficbuilder.view.ingame.prop.TypePropertyPanel;
import app.traffic.TrafficModel;

public class NodeSelectState extends PropertyEditState {
    private TrainIndicator train;
    private TypePropertyPanel typePanel;
    /**
     * 0 is normal editing and 1 is connecting; only applyMode writes it, and the panel's connect
     * button mirrors it.
     */
    private int mode = 0;

    public NodeSelectState(DebugInfoPanel view, TrafficModel project) {
        super(view, project);
    }

    private final TypePropertyPanel.TypeConnectListener modeListener = new TypePropertyPanel.TypeConnectListener() {
        @Override
        public void onConnect() {
            applyMode(mode == 1 ? 0 : 1);
        }
    };

    /**
     * Mode 1 reads train's segments without a null test, so it requires train to be non-null.
     */
    private void applyMode(int newMode) {
        this.mode = newMode;

        switch(newMode) {
            case 0:
                typePanel.getConnectButton().setChecked(false);

                view.getMap().getRenderState().setDefaultLayer(-5);

                // Removes the train's segments from the selection that mode 1 filled; the null
                // test in the loop condition skips the loop when there is no train.
                for(int i=0; train != null && i< train.getTrainSegments().size(); i++) {
                    owner.getSelectedNodes().remove(train.getTrainSegments().get(i));
                }

                break;
            case 1:
                typePanel.getConnectButton().setChecked(true);

                view.getMap().getRenderState().setDefaultLayer(0x0);

                for(int i=0; i< train.getTrainSegments().size(); i++) {
                    owner.addNode((PathElement) train.getTrainSegments().get(i));
                }

                break;
        }
    }

    @Override
    public void onEnter(Object data) {
        super.onEnter(data);

        if(typePanel == null) {
            this.typePanel = (TypePropertyPanel) view.panel().findOrCreate(TypePropertyPanel.class);
        }

        // Read after super.onEnter, so the item that state picked is the one edited here.
        this.train = (TrainIndicator)editedItem;

        typePanel.setListener(modeListener);
        // Every entry starts in mode 0, whatever mode the previous visit ended in.
        applyMode(0);

        if(train != null)
            train.setRenderConnections(true);
    }

    @Override
    public void onLeave() {
        super.onLeave();

        typePanel.setListener((TypePropertyPanel.TypeConnectListener) null);
        typePanel.setItem(null);

        // Runs after super.onLeave; the reset drops the train segments from the selection and sets
        // the layer to -5.
        if(mode != 0) {
            applyMode(0);
        }

        if(train != null)
            train.setRenderConnections(false);
    }

    @Override
    public boolean canTap(float x, float y) {
        if(mode != 1) {
            return super.canTap(x, y);
        }

        final float vx = view.getProjection().toLocalXFlipped(x, y);
        final float vy = view.getProjection().toLocalYFlipped(x, y);

        // Searches all owner nodes for the nearest road within 50 local units; a miss falls back
        // to the normal tap.
        final PathElement segment = findNearestRoad(vx, vy, owner.getNodes(), 50f);

        if(segment != null) {
            if(train.getTrainSegments().contains(segment)) {
                train.getTrainSegments().remove(segment);
                owner.getSelectedNodes().remove(segment);
            } else {
                train.getTrainSegments().add(segment);
                owner.getSelectedNodes().add(segment);
            }

            // The panel count follows every toggle; for example, with 3 segments, a tap on a new
            // road shows 4.
            typePanel.setConnectedCount(train.getTrainSegments().size());

            return true;
        }

        return super.canTap(x, y);
    }

    @Override
    public boolean onTouchStart(InputEvent event, float x, float y, int pointer, int button) {
        // In connect mode touch starts are refused, which turns off the base touch handling so
        // taps reach canTap.
        if(mode != 1) {
            return super.onTouchStart(event, x, y, pointer, button);
        }

        return false;
    }
}
