/*
 * Narrow 80-wide column of in-game action buttons: menu, build, traffic light and mop traffic. The
 * constructor shows only menu and build. updateButtons rebuilds the row as mop traffic, traffic
 * light, menu and, when building is allowed, build, using one reused CachedArrayList. Each click
 * goes to the listener only if one is set. The traffic-light and mop buttons are handed out typed
 * as SelectableButton.
 */
package se.nornevan.software.trafficbuilder.view.ingame;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.assets.GameAssets;
import app.collect2.CachedArrayList;
import app.ui.SelectableButton;
import norverix.Strings;
import ui.panel.FlowRow;
import ui.panel.LabelButton;
import ui.panel.ListPanel;

public class MainMenuPanel extends ListPanel {

  private MainMenuListener listener;
  /**
   * createArray makes LabelButton arrays; the Actor[] cast in updateButtons accepts them through
   * Java array covariance.
   */
  private final CachedArrayList buttonList = new CachedArrayList() {
    @Override
    protected LabelButton[] createArray(int count) {
      return new LabelButton[count];
    }
  };

  private final LabelButton menuButton;
  private final LabelButton buildButton;
  private final LabelButton trafficLightButton;
  private final LabelButton mopTrafficButton;

  private final FlowRow buttonGroup;

  public void updateButtons(boolean canBuild) {
    // Cleared first so repeated calls do not add duplicates.
    buttonList.clear();
    buttonList.add(mopTrafficButton);
    buttonList.add(trafficLightButton);
    buttonList.add(menuButton);

    // Build is added last, so it appears at the end of the row only when allowed.
    if (canBuild) {
      buttonList.add(buildButton);
    }

    buttonGroup.replaceActors((Actor[]) buttonList.toCachedArray());
  }

  public SelectableButton getTrafficLightButton() {
    return trafficLightButton;
  }

  public SelectableButton getMopTrafficButton() {
    return mopTrafficButton;
  }

  public void setListener(MainMenuListener listener) {
    this.listener = listener;
  }

  public MainMenuPanel() {

    setWidth(80);

    menuButton = createIconButton(GameAssets.getInstance().menuRegion, Strings.get("im_menu"), true, false);
    // Clicks before setListener do nothing.
    menuButton.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        if (listener != null) listener.onMenu();
      }
    });


    buildButton = createIconButton(GameAssets.getInstance().buildRegion, Strings.get("im_build"), true, false);
    buildButton.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        if (listener != null) listener.onBuild();
      }
    });


    trafficLightButton = createIconButton(GameAssets.getInstance().trafficLightRegion, Strings.get("np_trafficlight"), true, false);
    trafficLightButton.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        if (listener != null) listener.onTrafficLight();
      }
    });


    mopTrafficButton = createIconButton(GameAssets.getInstance().flashRegion, Strings.get("mop_traffic"), true, false);
    mopTrafficButton.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        if (listener != null) listener.onMopTraffic();
      }
    });



    // Only menu and build show until updateButtons runs.
    buttonGroup = addRow(menuButton, buildButton);

    refresh2();
  }

  public interface MainMenuListener {
    void onMopTraffic();
    void onBuild();
    void onMenu();
    void onTrafficLight();
  }
}
