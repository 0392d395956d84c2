/*
 * Edits the ordered list of phases in a PhaseSignal. A row of numbered buttons, one per phase, and
 * a "+" button let the user pick or append phases, while sliders and toggles write duration,
 * delay, sensor condition and list position into the selected phase and the enabled flag into the
 * signal. applyItem must run before any control is used: it builds the buttons, makes sure at
 * least one phase exists and sets the selected phase that the control listeners read. Button i
 * stands for phase i by index, so both lists must keep the same length. select brings every
 * control and the overlay in line with the chosen phase.
 */
package se.nornevan.software.trafficbuilder.view.ingame.prop;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.MultiLinedLabel;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;

import app.assets.GameAssets;
import app.collect2.CachedArrayList;
import app.dialog.ColorPickerPanel;
import app.game.GameMath;
import app.traffic.TrafficModel;
import app.trafficlight.TrafficLight;
import app.trafficlight.TrafficLightPoint;
import app.widget.IntScale;
import app.widget.RangeScale;
import app.widget.Slider;
import norverix.Strings;
import ui.panel.FlowRow;
import ui.panel.LabelButton;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.extra.impl.PhaseSignal;

/** Shows properties for a signal phase */
public class ConnectionPropView extends PropertyPanel {
    private final TrafficModel game;

    private Slider delaySlider;
    private Slider unitSlider;
    private Slider positionSlider;
    private Label connsLabel;
    private LabelButton addButton;
    private Actor deleteButton;
    private LabelButton sensorButton;
    private LabelButton enableButton;
    private MultiLinedLabel subtitleLabel;

    /**
     * Runs parallel to the phase list; labels are positions "1".."n", so reordering phases never
     * needs a relabel.
     */
    private List buttons = new ArrayList<LabelButton>();
    private SelectionListener listener2;
    private FlowRow content3;
    /**
     * The phase every slider and the sensor toggle write to; set only by select, and null until
     * the first applyItem.
     */
    private PhaseSignal.Phase selected;

    /**
     * Blank fillers used by refreshChildren; three are enough because padding to a multiple of
     * four never needs more.
     */
    private final Actor[] spacers = new Actor[3];

    /**
     * Reused on each row rebuild; createArray makes its backing array an Actor[], which lets
     * refreshChildren cast toCachedArray() to Actor[].
     */
    private final CachedArrayList actorBuffer = new CachedArrayList() {
        @Override protected Actor[] createArray(int length) {
            return new Actor[length];
        }
    };

    public ConnectionPropView(TrafficModel game) {
        super(true, false);

        this.game = game;

        for (int i=0; i<spacers.length; i++) {
            spacers[i] = new Image();
        }

        // Generic property edits are forwarded to listener2 as onChanged for the whole signal; the
        // other callbacks do nothing here.
        setListener(new PropertyListener() {
            @Override public void onDelete(TrafficElement item) {
            }

            @Override public void onEdit(TrafficElement item) {
                if (listener2 != null) {
                    listener2.onChanged((PhaseSignal) ConnectionPropView.this.item);
                }
            }
            @Override public void apply(ColorPickerPanel.ColorListener listener) {

            }
            @Override public void onCopy(TrafficElement item) {

            }
            @Override public void onMove(TrafficElement item) {

            }
        });
    }

    @Override
    public void setItem(TrafficElement item) {
        applyItem((PhaseSignal) item);
    }

    @Override protected void initContent() {

        addButton = new LabelButton("+", null);
        addButton.setSize(50, 50);
        addButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                addConnection();
            }
        });

        deleteButton = new LabelButton(GameAssets.getInstance().deleteIcon, Strings.title(Strings.get("mm_delete")));
        deleteButton.setSize(getWidth()/2, 84);
        deleteButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                removeConnection(selected);
            }
        });

        unitSlider = new Slider(40, 40, (int) getWidth() - 90,
                new RangeScale(1, Strings.get("lcp_unit")));

        unitSlider.setListener(new Slider.ValueListener() {
            @Override
            public void onChanged(float value) {
                selected.setDuration(value);
            }
        });

        delaySlider = new Slider(40, 40, (int) getWidth() - 90,
                new RangeScale(0, Strings.get("lcp_delay")));

        delaySlider.setListener(new Slider.ValueListener() {
            @Override
            public void onChanged(float value) {
                selected.setDelay(value);
            }
        });

        connsLabel = new Label("NA",GameAssets.getInstance().labelSmall);
        connsLabel.setWidth(getWidth());
        connsLabel.setAlignment(Align.center);

        sensorButton = new LabelButton(GameAssets.getInstance().toggleIcon, Strings.get("lcp_sensor"));
        sensorButton.setSize(getWidth()/2, 84);
        sensorButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The button's checked state is flipped by hand and then copied into the selected
                // phase.
                sensorButton.setChecked(!sensorButton.isChecked());
                selected.setConditional(sensorButton.isChecked());
            }
        });

        enableButton = new LabelButton(GameAssets.getInstance().toggleIcon,
                Strings.get("mop_enable"));
        enableButton.setSize(getWidth(), 70);

        enableButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                enableButton.setChecked(!enableButton.isChecked());
                ((PhaseSignal) item).setEnabled(enableButton.isChecked());
            }
        });

        subtitleLabel = new MultiLinedLabel(Strings.wrap(Strings.get("lcp_subtitle")), GameAssets.getInstance().labelSmall);
        GameMath.alignMultiLabel(subtitleLabel);

        subtitleLabel.setWrap(true);
        subtitleLabel.setWidth(getWidth()-10);
        subtitleLabel.layout();
        subtitleLabel.setHeight(subtitleLabel.getPrefHeight()+10);

        // The maximum is read from the button count on each call, so the 1-based position range
        // grows and shrinks with the phase list.
        positionSlider = new Slider(40, 40, (int) getWidth() - 90,
                new IntScale(1, 1,1, Strings.get("ssp_position"))  {
            @Override
            public float getMax() {
                return buttons.size();
            }
        });

        positionSlider.setListener(new Slider.ValueListener() {
            @Override
            public void onChanged(float value) {
                // Example: with three phases and the selected one at index 0, moving the slider to
                // 3 gives newIndex 2. The phase is removed and reinserted at index 2, and select
                // re-checks the buttons so the highlight follows it. oldIndex -1 means the
                // selected phase is no longer in the list, and nothing is moved.
                int newIndex = Math.round(value)-1;
                int oldIndex = ((PhaseSignal)item).getPhases().indexOf(selected);
                if (newIndex != oldIndex && oldIndex != -1) {
                    ((PhaseSignal)item).getPhases().remove(oldIndex);
                    ((PhaseSignal)item).getPhases().add(newIndex, selected);
                    select(selected);
                }
            }
        });

        addRow(enableButton);
        addSpacer();
        // This row holds only "+" for now; refreshChildren later fills it with the phase buttons
        // followed by "+".
        content3 = addRow(addButton);
        addSpacer();
        createSeparator();
        addSpacer();
        addActorRow(subtitleLabel);
        addActorRow(connsLabel);
        addSpacer();

        addActorRow(delaySlider);
        addSpacer();
        addActorRow(unitSlider);
        addSpacer();
        addActorRow(positionSlider);

        addRow(deleteButton, sensorButton);

        addSpacer();
    }

    /**
     * The button is created before refreshChildren so the rebuilt row includes it, and select runs
     * last so the new index gets the checked state.
     */
    private void addConnection() {
        PhaseSignal.Phase p = ((PhaseSignal)item).new Phase();
        ((PhaseSignal) item).getPhases().add(p);
        createItemButton();
        refreshChildren();
        select(p);
    }

    private LabelButton createItemButton() {
        LabelButton b = new LabelButton(String.valueOf(buttons.size()+1), null);
        b.setSize(50, 50);

        buttons.add(b);
        b.addListener(selectListener);
        return b;
    }

    /**
     * When the last phase is deleted, a fresh phase takes its place and the single button stays.
     * Otherwise the last button is dropped, because labels are positions. Example: deleting phase
     * 2 of 3 leaves buttons "1" and "2" and selects the first phase.
     */
    private void removeConnection(PhaseSignal.Phase phase) {
        ((PhaseSignal) item).getPhases().remove(phase);

        PhaseSignal.Phase p;
        if (((PhaseSignal)item).getPhases().isEmpty()) {
            p = ((PhaseSignal)item).new Phase();
            ((PhaseSignal)item).getPhases().add(p);
        }else {
            // one less button
            buttons.remove(buttons.size()-1);
            p = (PhaseSignal.Phase) ((PhaseSignal)item).getPhases().get(0);
        }

        select(p);
        refreshChildren();
    }

    /**
     * Finds the clicked button's index by identity and selects the phase at that same index in the
     * signal.
     */
    private final ClickListener selectListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            for (int i=0; i<buttons.size(); i++) {
                if (buttons.get(i) == event.getListenerActor()) {
                    select((PhaseSignal.Phase) ((PhaseSignal)item).getPhases().get(i));
                    break;
                }
            }
        }
    };

    /**
     * Sliders are set without callbacks so that syncing them to the phase does not write the same
     * values back into it.
     */
    private void select(PhaseSignal.Phase phase) {
        selected = phase;
        if (listener2 != null) {
            listener2.onSelected(phase);
        }

        for (int i=0; i<buttons.size(); i++) {
            LabelButton button = (LabelButton) buttons.get(i);
            button.setChecked(selected == ((PhaseSignal)item).getPhases().get(i));
        }

        unitSlider.setValueNoCallback(phase.getDuration());
        delaySlider.setValueNoCallback(phase.getDelay());
        sensorButton.setChecked(phase.isConditional());
        updateLabels();

        positionSlider.setValueNoCallback(((PhaseSignal)item).getPhases().indexOf(phase)+1);
    }

    /**
     * Example: five phase buttons plus "+" make 6 actors, so extra = (4 - 6 % 4) % 4 = 2 spacers,
     * giving 8. Three buttons plus "+" make 4 actors, so extra = 0.
     */
    private void refreshChildren() {
        actorBuffer.clear();
        for (int i=0; i<buttons.size(); i++) {
            actorBuffer.add((Actor) buttons.get(i));
        }
        actorBuffer.add(addButton);
        // pad the row up to a multiple of four actors
        int extra = (4-(actorBuffer.size()%4))%4;

        for (int i=0; i< extra; i++) {
            actorBuffer.add(spacers[i]);
        }

        content3.replaceActors((Actor[]) actorBuffer.toCachedArray());
    }

    /**
     * Shows the number of lights linked to the selected phase. The overlay is cleared first, so it
     * only draws lines from the signal to the stop and exit points of this phase's lights.
     */
    public void updateLabels() {
        connsLabel.setText(String.format(Strings.locale(), Strings.get("lcp_conns"),
                TrafficLight.countLights(selected.getLinks())));

        game.getOverlay().clearPairs();

        for (int k=0; k<selected.getLinks().size(); k++) {
            TrafficLightPoint point = (TrafficLightPoint) selected.getLinks().get(k);

            if (point.getTrafficLight().getStopPoint() != null) {
                game.getOverlay().addPair(item, point.getTrafficLight().getStopPoint());
            }

            if (point.getTrafficLight().getExitPoint() != null) {
                game.getOverlay().addPair(item, point.getTrafficLight().getExitPoint());
            }
        }
    }

    /**
     * Resets the panel for a new signal: one button per phase, with the first phase selected.
     */
    public void applyItem(PhaseSignal item) {
        super.setItem(item);
        enableButton.setChecked(item.isEnabled());
        if (((PhaseSignal)this.item).getPhases().isEmpty()) {
            ((PhaseSignal)this.item).getPhases().add(((PhaseSignal)this.item).new Phase());
        }
        buttons.clear();
        for (int i=0 ; i<((PhaseSignal)this.item).getPhases().size(); i++) {
            createItemButton();
        }

        refreshChildren();
        select((PhaseSignal.Phase) ((PhaseSignal)this.item).getPhases().get(0));
    }

    public abstract static class SelectionListener {
        /** Selected a connection (signal phase) */
        public abstract void onSelected(PhaseSignal.Phase conn);
        /** Any change which affects the item */
        public abstract void onChanged(PhaseSignal signal);
    }

    public void setListener(SelectionListener listener) {
        this.listener2 = listener;
    }
}
