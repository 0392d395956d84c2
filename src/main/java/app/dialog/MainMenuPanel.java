/*
 * Builds the main menu as a 300-wide panel: an account badge, three large banners (play,
 * simulator, build) and a 50-high header bar holding three 40x40 tool icons and the build name.
 * Each clickable element forwards to one method of an optional MainMenuListener, and does nothing
 * while no listener is set. Layout runs once in the constructor and auto layout is then switched
 * off, so onUpdate only centres the panel. refreshInfo fills the badge from the session when
 * online and clears it when offline.
 */
package app.dialog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.assets.GameAssets;
import app.notifications.AccountBadge;
import app.session.Session;
import app.ui.CenteredTexture;
import app.ui.ReactiveTable;
import app.widgets.MessageBanner;
import norverix.Strings;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;
import ui.panel.ListPanel;

public class MainMenuPanel extends ListPanel {

    /**
     * Null until setListener is called; every click handler checks it first.
     */
    private MainMenuListener listener;
    private final MessageBanner playButton;
    private final MessageBanner simulatorButton;
    private final MessageBanner buildButton;

    private final CenteredTexture firstToolButton;
    private final CenteredTexture secondToolButton;
    private final CenteredTexture thirdToolButton;

    private final AccountBadge infoPanel;

    public MainMenuPanel() {
        setWidth(300f);

        // The play banner's click goes to openBuilder.
        playButton = new MessageBanner(GameAssets.getInstance().playIcon, GameAssets.getInstance().bannerBackground, Strings.get("mm_play"));
        playButton.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.openBuilder();
                }
            }
        });
        simulatorButton = new MessageBanner(GameAssets.getInstance().simulatorIcon, GameAssets.getInstance().bannerBackground, Strings.get("gm_simulator"));
        simulatorButton.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.openSimulator();
                }
            }
        });

        // The build banner uses its own background and routes to openMapList.
        buildButton = new MessageBanner(GameAssets.getInstance().buildIcon, GameAssets.getInstance().buildBannerBackground, Strings.get("mm_build"));
        buildButton.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.openMapList();
                }
            }
        });

        // Each tool icon is sized to 40x40 because the header places each icon starting at the
        // previous icon's right edge, using that width.
        firstToolButton = new CenteredTexture(GameAssets.getInstance().firstToolIcon, 40, 40);
        firstToolButton.setSize(40f, 40f);
        firstToolButton.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.openDebugMenu();
                }
            }
        });

        secondToolButton = new CenteredTexture(GameAssets.getInstance().secondToolIcon, 40, 40);
        secondToolButton.setSize(40f, 40f);
        secondToolButton.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.openServiceHolder();
                }
            }
        });

        thirdToolButton = new CenteredTexture(GameAssets.getInstance().thirdToolIcon, 40, 40);
        thirdToolButton.setSize(40f, 40f);
        thirdToolButton.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.reportBug();
                }
            }
        });

        infoPanel = new AccountBadge();
        infoPanel.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                // Badge clicks are forwarded only while isDrawEnabled returns true.
                if (listener != null && infoPanel.isDrawEnabled()) {
                    listener.openNotifications();
                }
            }
        });

        // Built at 300 wide to match the panel width set above.
        HeaderBar header = new HeaderBar(300);

        // Icons go left to right in the order second, first, third, from x = 5: with 40-wide icons
        // that gives x 5, 45 and 85. Each is centred vertically and truncated to an int, (50 - 40)
        // / 2 = 5.
        secondToolButton.setPosition(5f, (int) ((header.getHeight() - secondToolButton.getHeight()) / 2f));
        header.add(secondToolButton);

        firstToolButton.setPosition(secondToolButton.getX() + secondToolButton.getWidth(), (int) ((header.getHeight() - firstToolButton.getHeight()) / 2f));
        header.add(firstToolButton);

        thirdToolButton.setPosition(firstToolButton.getX() + firstToolButton.getWidth(), (int) ((header.getHeight() - thirdToolButton.getHeight()) / 2f));
        header.add(thirdToolButton);

        // Rows are added in this order: badge, play, simulator, build, header, with a spacer
        // between each.
        addActorRow(infoPanel);

        addSpacer();

        addActorRow(playButton);

        addSpacer();

        addActorRow(simulatorButton);

        addSpacer();

        addActorRow(buildButton);

        addSpacer();

        addActorRow(header);

        refresh2();
        // Laid out once above; onUpdate below only centres the panel.
        setAutoLayout(false);
    }

    public void setListener (MainMenuListener listener) {
        this.listener = listener;
    }

    /**
     * The refresh flag is passed on only when the internet is available.
     */
    public void refreshInfo (boolean refresh) {
        // Offline, the badge is cleared with no user or account and no refresh, whatever the argument.
        if (ApiService.getInstance().isInternetAvailable()) {
            infoPanel.update(Session.getInstance().getUser(), Session.getInstance().getCurrentAccount(), refresh);
        } else {
            infoPanel.update(null, null, false);
        }
    }

    @Override
    public void onUpdate(float parentWidth, float parentHeight, float delta) {
        // Centres the panel, e.g. a parent 800 wide puts it at x = (800 - 300) / 2 = 250.
        setPosition((parentWidth - getWidth()) / 2f, (parentHeight - getHeight()) / 2f);
    }

    /**
     * A fixed-size header with hand-placed children: a translucent black background filling it and
     * the build name label in its top-right corner.
     */
    private class HeaderBar extends ReactiveTable {

        public HeaderBar(int compactW) {
            setSize(compactW, 50f);

            // Layout is off so the children keep the positions set by hand here and in the
            // enclosing constructor.
            setLayoutEnabled(false);

            Actor bg = new Image(GameAssets.getInstance().blankRegion);
            bg.setColor(GameAssets.blackTranslucent);
            bg.setSize(getWidth(), getHeight());

            add(bg);

            Label buildLabel = new Label(GameSettings.getBuildName(), GameAssets.getInstance().labelStyle);
            // Top-right corner with a 3-unit margin: x = width - label width - 3, y = height -
            // label height - 3.
            buildLabel.setPosition(getWidth() - buildLabel.getWidth() - 3f, getHeight() - buildLabel.getHeight() - 3f);
            add(buildLabel);
        }
    }

    /**
     * One method per clickable element of the menu; the play banner uses openBuilder.
     */
    public interface MainMenuListener {
        void openDebugMenu();
        void openBuilder();
        void openNotifications();
        void openServiceHolder();
        void reportBug();
        void openSimulator();
        void openMapList();
    }
}
