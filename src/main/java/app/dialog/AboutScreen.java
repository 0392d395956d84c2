/*
 * Builds a 400-wide credits panel as a vertical list: a title, an about text with two link rows,
 * then music and translations sections split by spacer, separator, spacer groups, with all text
 * taken from Strings. Clicking a link row hands its address to the platform, and onUpdate
 * recenters the panel in its parent on every update.
 */
package app.dialog;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.assets.GameAssets;
import app.core.ErrorReporter;
import app.ui.LabelButton;
import norverix.Strings;
import ui.panel.ListPanel;

public class AboutScreen extends ListPanel {

    public AboutScreen() {
        super(true);

        // Must come before the link rows, which size themselves from getWidth(): 400 − 8 gives
        // 392-wide buttons.
        setWidth(400);

        // Calls the ListPanel header directly, so the title gets the base styling while the
        // section headers below go through the private centered version.
        super.addHeader(Strings.get("mm_about"));

        addSpacer();

        addLabel(Strings.get("about_about"), GameAssets.getInstance().labelStyleLarge);

        addLinkRow(Strings.get("about_about_libgdx_lbl"), "https://libgdx.com/");
        addLinkRow(Strings.get("about_about_website_lbl"), "https://developer.example/");

        addSpacer();
        createSeparator();
        addSpacer();

        addHeader(Strings.get("about_music"));

        addLabel(Strings.get("about_music_list"), GameAssets.getInstance().labelStyleLarge);

        addLinkRow(Strings.get("about_music_website_lbl"), Strings.get("about_music_website"));
        addLinkRow(Strings.get("about_music_license_lbl"), Strings.get("about_music_license"));

        addSpacer();
        createSeparator();
        addSpacer();

        addHeader(Strings.get("about_translations"));
        addLabel(Strings.get("about_translations_list"), GameAssets.getInstance().labelStyleLarge);

        refresh2();
    }

    private void addHeader(String text) {

        Label label = new Label(text, GameAssets.getInstance().labelMedium);
        label.setAlignment(Align.center);
        // Adds 10 to the label's own height as padding around the section title.
        label.setHeight(label.getHeight() + 10);

        addActorRow(label);
    }

    private void addLinkRow(String text, final String url) {
        LabelButton b = new LabelButton(text, GameAssets.getInstance().labelStyleLarge);
        b.setSize(getWidth() - 8, 30);
        b.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The captured url is passed unchanged to the platform's openStore on each click.
                ErrorReporter.getInstance().getPlatform().openStore(url);
            }
        });

        addActorRow(b);
    }

    @Override
    public void onUpdate(float delta, float parentAlpha, float parentColor) {
        super.onUpdate(delta, parentAlpha, parentColor);

        centerInParent(delta, parentAlpha, parentColor);
    }
}
