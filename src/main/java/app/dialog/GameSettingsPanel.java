/*
 * Builds a settings panel whose controls each write straight into the GameSettings singleton when
 * the user changes them, and reload their state from it in onReady each time the panel is shown.
 * Two check toggles, two single-select popups of signal layouts, a speed-unit popup and an
 * autosave slider are laid out in rows under one header. All three popups use one shared
 * PopupController as their opener. Changing the unit also updates the unit button's caption and
 * calls an optional UnitChangeListener. onUpdate centres the panel and keeps the shared popup
 * controller sized to the parent.
 */
package app.dialog;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.assets.GameAssets;
import app.ui.selection.LabelItem;
import app.ui.selection.PopupController;
import app.ui.selection.SelectionGroup;
import app.ui.selection.SelectionManager;
import app.ui.signal.SignalLayouts;
import app.ui.signal.TrafficSignalActor;
import app.widget.IntScale;
import app.widget.Slider;
import norverix.Strings;
import se.nornevan.software.trafficbuilder.GameSettings;
import ui.panel.LabelButton;
import ui.panel.ListPanel;

public class GameSettingsPanel extends ListPanel {

    /**
     * Set as the opener of all three selection groups below; onReady calls close(null) on it, so a
     * popup left open is closed before the panel shows again.
     */
    private final PopupController selectionGroup;
    private final LabelButton lightZoneToggle;
    private final LabelButton allRedToggle;
    private final SelectionGroup unitList;
    private final SelectionGroup phaseList;
    private final SelectionGroup otherPhaseList;
    private final LabelButton unitToggle;
    private final LabelButton editPhasesButton;
    private final LabelButton editPhasesOtherButton;
    private final Slider autosaveSlider;

    /**
     * Null until setUnitListener is called; the unit change handler checks for null before calling
     * it.
     */
    private UnitChangeListener unitListener;

    public GameSettingsPanel() {
        super(true);

        selectionGroup = new PopupController(this);

        lightZoneToggle = createIconButton(GameAssets.getInstance().checkIcon, Strings.get("set_light_zone"), true, false);
        lightZoneToggle.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                // The listener flips the checked state itself before saving, so the stored flag
                // always equals what the toggle shows after the click.
                lightZoneToggle.setChecked(!lightZoneToggle.isChecked());
                GameSettings.getInstance().setShowLightTouchZone(lightZoneToggle.isChecked());
            }
        });
        // Half the panel width, so this toggle and allRedToggle fit side by side in the one row
        // added below.
        lightZoneToggle.setWidth(getWidth() / 2f);

        allRedToggle = createIconButton(GameAssets.getInstance().checkIcon, Strings.get("set_all_red"), true, false);
        allRedToggle.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                allRedToggle.setChecked(!allRedToggle.isChecked());
                GameSettings.getInstance().setRedOnCrash(allRedToggle.isChecked());
            }
        });
        allRedToggle.setWidth(getWidth() / 2f);

        editPhasesButton = createIconButton(GameAssets.getInstance().alternatePhasesIcon, Strings.get("set_edit_phases"), true, false);
        editPhasesButton.setWidth(getWidth() / 2f);
        // The popup opens from editPhasesButton and spans the full panel width.
        phaseList = new SelectionGroup(editPhasesButton, getWidth());
        phaseList.setOpener(selectionGroup);

        TrafficSignalActor[] signals = SignalLayouts.createAlternateLayouts();
        for (int i = 0; i < signals.length; i++) {
            signals[i].setSize(150f, 60f);
        }

        phaseList.setSelection(new SelectionManager(signals, -1));
        phaseList.getSelection().setSingleSelect(true);
        phaseList.getSelection().setEnabled(true);

        // The chosen layout's id is stored as is, and onReady selects by the stored id, so layout
        // ids and stored values must stay the same set.
        phaseList.setChangeListener(new SelectionGroup.SelectionListener() {
            @Override
            public void onChanged (Object obj, boolean selected) {
                TrafficSignalActor item = (TrafficSignalActor) obj;
                // The selected flag is not read; every change event stores the item's id.
                GameSettings.getInstance().setYellowBeforeGreen(item.getId());
            }
        });

        editPhasesOtherButton = createIconButton(GameAssets.getInstance().standardPhasesIcon, Strings.get("set_edit_phases"), true, false);
        editPhasesOtherButton.setWidth(getWidth() / 2f);
        otherPhaseList = new SelectionGroup(editPhasesOtherButton, getWidth());
        otherPhaseList.setOpener(selectionGroup);

        signals = SignalLayouts.createStandardLayouts();
        for (int i = 0; i < signals.length; i++) {
            // Standard layouts are drawn wider than the alternate ones (215 against 150).
            signals[i].setSize(215f, 60f);
        }

        otherPhaseList.setSelection(new SelectionManager(signals, -1));
        otherPhaseList.getSelection().setSingleSelect(true);
        otherPhaseList.getSelection().setEnabled(true);

        otherPhaseList.setChangeListener(new SelectionGroup.SelectionListener() {
            @Override
            public void onChanged (Object obj, boolean selected) {
                TrafficSignalActor item = (TrafficSignalActor) obj;
                // Same pattern as phaseList, but this list writes the yellow-before-red setting.
                GameSettings.getInstance().setYellowBeforeRed(item.getId());
            }
        });

        // "NA" is only a placeholder caption; onReady and each unit change replace it with the
        // selected item's label.
        unitToggle = createTextButton("NA", Strings.get("set_unit"), true, false);
        unitToggle.setLabelStyle(GameAssets.getInstance().labelStyle);
        unitToggle.setWidth(getWidth() / 2f);

        unitList = new SelectionGroup(unitToggle, 180f);
        unitList.setOpener(selectionGroup);

        // Ids encode the unit: setKmh(id == 0) stores it and onReady maps getKmh() back to 0 or 1,
        // so id 0 must stay km/h and id 1 mph.
        LabelItem[] units = new LabelItem[] {
            new LabelItem(0, GameAssets.getInstance().labelStyle, Strings.get("aa_kmh"), null),
            new LabelItem(1, GameAssets.getInstance().labelStyle, Strings.get("aa_mph"), null),
        };

        for (int i = 0; i < units.length; i++) {
            units[i].setSize(46f, 46f);
        }

        unitList.setSelection(new SelectionManager(units, 50));
        unitList.getSelection().setSingleSelect(true);

        unitList.setChangeListener(new SelectionGroup.SelectionListener() {
            @Override
            public void onChanged (Object obj, boolean selected) {
                LabelItem item = (LabelItem) obj;
                GameSettings.getInstance().setKmh(item.getId() == 0);
                // The caption is read from the selection's current item after the setting is
                // written.
                unitToggle.setLabelText(((LabelItem) unitList.getSelection().getSelectedItem()).getLabelText());

                if (unitListener != null) {
                    unitListener.onUnitChanged();
                }
            }
        });

        // The slider runs 0 to 30 in steps of 1 and is the panel width minus 110 wide, e.g. 500
        // becomes 390. format rounds the value: 0 or less shows the disabled text, otherwise the
        // unit string is filled with the integer, so 12.6 shows as 13.
        autosaveSlider = new Slider((int) 50, 50, (int) getWidth() - 50 - 60, new IntScale(0, 30, 1, Strings.get("set_autosave")) {
            @Override
            public String format(float value) {
                int autosave = Math.round(value);

                if (autosave <= 0) {
                    return Strings.get("set_autosave_disabled");
                } else {
                    return String.format(Strings.get("set_autosave_unit"), autosave);
                }
            }
        });
        autosaveSlider.setListener(new Slider.ValueListener() {
            @Override
            public void onChanged (float value) {
                int autosave = Math.round(value);
                // Saved as whole minutes using the same rounding as format, so the stored value
                // matches the shown one; 0 is the value the formatter shows as disabled.
                GameSettings.getInstance().setMinsBetweenAutosave(autosave);
            }
        });

        // Rows go in this order: header, the two toggles, the two phase popups, the unit popup,
        // then the slider between spacers.
        addHeader(Strings.get("set_gameplay"));
        addRow(lightZoneToggle, allRedToggle);
        addRow(phaseList, otherPhaseList);
        addRow(unitList);

        addSpacer();

        addRow(autosaveSlider);

        addSpacer();

        refresh2();
    }

    public void setUnitListener (UnitChangeListener unitListener) {
        this.unitListener = unitListener;
    }

    @Override
    public void onUpdate(float parentWidth, float parentHeight, float delta) {
        super.onUpdate(parentWidth, parentHeight, delta);

        centerInParent(parentWidth, parentHeight, delta);
        // Keeps the shared popup controller sized to the same parent as the panel.
        selectionGroup.resize(parentWidth, parentHeight, delta);
    }

    @Override
    public void onReady() {
        super.onReady();

        // Closes any open popup before the controls are reloaded.
        selectionGroup.close(null);

        lightZoneToggle.setChecked(GameSettings.getInstance().getShowLightTouchZone());
        allRedToggle.setChecked(GameSettings.getInstance().getRedOnCrash());

        otherPhaseList.getSelection().setSelectedById(GameSettings.getInstance().getYellowBeforeRed(), true);
        phaseList.getSelection().setSelectedById(GameSettings.getInstance().getYellowBeforeGreen(), true);
        // Stored km/h maps to id 0 and mph to id 1, the inverse of the rule in the unit change
        // handler.
        unitList.getSelection().setSelectedById(!GameSettings.getInstance().getKmh() ? 1 : 0, true);
        // The caption is set here too, so it matches the stored unit when the panel opens.
        unitToggle.setLabelText(((LabelItem) unitList.getSelection().getSelectedItem()).getLabelText());
        // Loaded with setValueNoCallback rather than through the ValueListener that saves the
        // autosave setting.
        autosaveSlider.setValueNoCallback(GameSettings.getInstance().getMinsBetweenAutosave());
    }

    /**
     * Called after setKmh and the caption update, for code that must react to a new speed unit.
     */
    public interface UnitChangeListener {

        void onUnitChanged ();
    }
}
