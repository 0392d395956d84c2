/*
 * 80-wide column of traffic-light tools. updateButtons rebuilds the row as phaser (when phaserTime
 * is set), connected, a divider line, a connection-visibility toggle (when the static GameSettings
 * flag allows), and red. Phaser, connected and red clicks go to the listener if one is set. The
 * visibility toggle is handled here: it flips its own selection, stores it in GameSettings and
 * saves. onReady sets the toggle's selection from the saved setting.
 */
package se.nornevan.software.trafficbuilder.view.ingame;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.assets.GameAssets;
import app.collect2.CachedArrayList;
import norverix.Strings;
import ui.panel.FlowRow;
import ui.panel.LabelButton;
import ui.panel.ListPanel;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;

public class TrafficLightMenuPanel extends ListPanel {

  private TrafficLightMenuListener listener;
  /**
   * Actor arrays are used because the row mixes buttons with the divider image.
   */
  private final CachedArrayList buttonList = new CachedArrayList() {
    @Override
    protected Actor[] createArray(int count) {
      return new Actor[count];
    }
  };

  private final LabelButton phaserButton;
  private final LabelButton connectedButton;
  private final LabelButton consVisButton;
  private final LabelButton redButton;
  private final Actor divider;

  private final FlowRow buttonGroup;

  public void updateButtons(boolean phaserTime) {
    // Cleared first so repeated calls rebuild the row rather than add to it.
    buttonList.clear();

    if (phaserTime) {
      buttonList.add(phaserButton);
    }

    buttonList.add(connectedButton);

    buttonList.add(divider);

    // The static flag is read on each rebuild, so changes to it show on the next call.
    if (GameSettings.showConnectionToggle) {
      buttonList.add(consVisButton);
    }

    buttonList.add(redButton);

    buttonGroup.replaceActors((Actor[]) buttonList.toCachedArray());
  }

  public LabelButton getConnectedButton() {
    return connectedButton;
  }

  public LabelButton getPhaserButton() {
    return phaserButton;
  }

  public void setListener(TrafficLightMenuListener listener) {
    this.listener = listener;
  }

  @Override
  public void onReady() {
    super.onReady();

    // Sets the toggle's selection from the saved setting once the panel is ready.
    consVisButton.setSelected(GameSettings.getInstance().isLightConnectionsShown());
  }

  public TrafficLightMenuPanel() {

    setWidth(80);

    ExtraContext lPC = ExtraContext.LIGHT_PHASER;
    phaserButton = createIconButton(lPC.getRegion(), lPC.getTitle(), true, false);
    phaserButton.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        if (listener != null) listener.onPhaser();
      }
    });


    ExtraContext cBC = ExtraContext.LIGHT_CONNECTED_BUTTON;
    connectedButton = createIconButton(cBC.getRegion(), cBC.getTitle(), true, false);
    connectedButton.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        if (listener != null) listener.onConnected();
      }
    });

    consVisButton = createIconButton(GameAssets.getInstance().consVisRegion, Strings.get("plbp_consvis"), true, false);
    consVisButton.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        // Flips the selection, stores it and saves at once; the listener is not called.
        consVisButton.setSelected(!consVisButton.isSelected());
        GameSettings.getInstance().setShowLightConnections(consVisButton.isSelected());
        GameSettings.getInstance().save();
      }
    });


    redButton = createIconButton(GameAssets.getInstance().trafficLightRegion, Strings.get("plbp_red"), true, false);
    redButton.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        if (listener != null) listener.onRed();
      }
    });


    divider = new Image(GameAssets.getInstance().knobRegion);
    // Sized from the panel width set above, 80, so 70 by 2, at half-white alpha.
    divider.setSize(getWidth() - 10, 2);
    divider.setColor(1, 1, 1, 0.5f);

    // Only phaser and connected show until updateButtons runs.
    buttonGroup = addRow(phaserButton, connectedButton);

    refresh2();
  }

  public interface TrafficLightMenuListener {
    void onRed();
    void onPhaser();
    void onConnected();
  }
}
