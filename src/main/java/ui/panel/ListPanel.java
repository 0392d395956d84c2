/*
 * Builds panels from an ordered list of Section objects. Their groups live in a shared content
 * group, held either directly or inside a vertical-only ScrollPane, next to a SlidePanel content
 * box. layoutSections runs on each update, from refresh2, and whenever a section is toggled or a
 * FlowRow replaces its actors. It gives each enabled section a cumulative offset, sets the content
 * height, then sizes the panel from that height, an optional fixed height and, when scrolling, the
 * parent height less 20. Static helpers build color selection groups, label buttons and grids. The
 * placement helpers mirror horizontally in left hand mode.
 */
package ui.panel;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.ArrayList;
import java.util.List;

import app.assets.GameAssets;
import app.audio.SoundManager;
import app.dialog.ColorPickerPanel;
import norverix.Strings;
import app.ui.CenteredTexture;
import app.ui.ReactiveTable;
import colors.ColorEntry;
import app.ui.selection.IconItem;
import app.ui.selection.PopupController;
import app.ui.selection.SelectionGroup;
import app.ui.selection.SelectionManager;
import se.nornevan.software.trafficbuilder.GameSettings;

/**
 * Panel that stacks its sections vertically, optionally inside a vertical scroll pane.
 */
public abstract class ListPanel extends ReactiveTable {

    private final Group content;
    /**
     * -1 means unset; any positive value replaces the computed height.
     */
    private float fixedHeight = -1f;
    private final ScrollPane scrollPane;
    private final SlidePanel contentBox;
    private List sections = new ArrayList();
    /**
     * Set in onUpdate to the parent height minus 20. It only caps the height of scrollable panels.
     */
    private float maxHeight;
    private boolean autoLayout = true;

    public ListPanel() {
        this(false);
    }

    {
        // The instance initializer runs before the constructor body, so content already exists
        // when the constructor wraps or adds it.
        content = new Group();
    }

    public static SelectionGroup createItemGroup(final String id, final int preferredWidth, PopupController opener, ColorEntry[] colors) {
        // Uses the default 80-wide button and no custom color picker.
        return createItemGroupSized(id, preferredWidth, opener, colors, 80, null, null);
    }

    public static SelectionGroup createItemGroupWidth(final String id, final int preferredWidth, PopupController opener, ColorEntry[] colors, int width) {
        return createItemGroupSized(id, preferredWidth, opener, colors, width, null, null);
    }

    /**
     * Creates a button which opens a group where to select a color, allowing selection of multiple colors
     *
     */
    public static SelectionGroup createItemGroupSized(final String id, final int preferredWidth, PopupController opener, ColorEntry[] options, int buttonWidth, final ColorPickerPanel.ColorPickerCallback colorPickerCallback, final ColorPickerPanel.ColorListener callbackInstance) {
        // The first option is what the opener button shows initially, so options must not be
        // empty.
        IconItem iconItem = new IconItem(options[0], id);
        sizeButton(iconItem, false);
        iconItem.setWidth(buttonWidth);
        return populateItemGroup(id, preferredWidth, opener, options, buttonWidth, iconItem, colorPickerCallback, callbackInstance);
    }

    public static SelectionGroup populateItemGroup(final String id, final int preferredWidth, PopupController opener, ColorEntry[] options, int buttonWidth, final IconItem iconItem, final ColorPickerPanel.ColorPickerCallback colorPickerCallback, final ColorPickerPanel.ColorListener callbackInstance) {

        final SelectionGroup group = new SelectionGroup(iconItem, preferredWidth);
        group.setOpener(opener);

        // With a picker callback, one extra custom-color item is appended after the given options.
        final int specialIconCount = colorPickerCallback != null ? 1 : 0;

        IconItem[] items = new IconItem[options.length + specialIconCount];
        for (int i = 0; i < items.length; i++) {
            if (colorPickerCallback != null && i == options.length) {
                items[i] = new IconItem(ColorEntry.CUSTOM, GameAssets.getInstance().customColorIcon);
            } else {
                items[i] = new IconItem(options[i]);
            }
            items[i].setSize(46, 46);
        }

        // The first option starts selected. ensureDefault also copies the selected item onto the
        // opener button, so the two stay in sync.
        group.setSelection(new SelectionManager(items, options[0].getId()) {
            @Override
            public void ensureDefault() {
                super.ensureDefault();
                if (group.getSelection().getSelectedItem() != null) {
                    iconItem.setItem(((IconItem)group.getSelection().getSelectedItem()).getItem());
                }
            }
        });

        group.getSelection().setSingleSelect(true);
        group.getSelection().setEnabled(true);

        group.addSelectionListener(new SelectionGroup.SelectionListener() {
            @Override
            public void onChanged(Object item, boolean groupTouched) {
                handleChange((IconItem)item, groupTouched);
            }

            public void handleChange(IconItem item, boolean groupTouched) {
                // The custom entry only runs the picker callback and leaves the opener button
                // unchanged.
                if (item.getId() == ColorEntry.CUSTOM.getId()) {
                    // Show the custom color picker
                    if (colorPickerCallback != null) {
                        colorPickerCallback.apply(callbackInstance);
                    }
                } else {
                    // The opener button is updated only when the change came with groupTouched
                    // set.
                    if (groupTouched) {
                        iconItem.setItem(item.getItem());
                    }
                }
            }

        });

        return group;
    }

    public static LabelButton createIconButton(TextureRegion icon, String text, boolean overrideText, boolean wide) {

        // Without the setting or the override, the button gets no text.
        boolean buttonsVisible = GameSettings.isBusesVisible || overrideText;
        LabelButton button = new LabelButton(icon, buttonsVisible ? text : null);
        sizeButton(button, wide);

        return button;
    }

    public static LabelButton createTextButton(String text, String detail, boolean overrideText, boolean wide) {

        boolean buttonsVisible = GameSettings.isBusesVisible || overrideText;
        LabelButton button = new LabelButton(text, buttonsVisible ? detail : null);
        sizeButton(button, wide);

        return button;
    }

    /**
     * Arranges the actors in a  number of rows determined by the given width of
     * the container that they are embedded in
     */
    public static void arrangeGrid(Actor[] actors, Vector2 dim, final int HP) {
        // Column width comes from the first actor only; row height comes from the tallest actor.
        // HP is the padding between and around cells.
        int w = (int) actors[0].getWidth();
        int h = 0;
        for (int i = 0; i < actors.length; i++) {
            h = Math.max(h, (int) actors[i].getHeight());
        }

        // For example, dim.x = 300, w = 80 and HP = 10 give floor(290 / 90) = 3 columns and
        // actualWidth = 3*80 + 4*10 = 280. If no column fits, cols is 0 and i % cols below throws
        // ArithmeticException.
        int cols = Math.min(actors.length, (int) Math.floor((dim.x - HP) / (w + HP)));
        int actualWidth = cols * w + ((cols + 1) * HP);

        for (int i = 0; i < actors.length; i++) {
            final int column = i % cols;
            final int row = i / cols;

            actors[i].setPosition(
                    (int) (column * w + (column + 1) * HP + 0f),
                    row * h + (row + 1) * HP);
        }

        int rows = (int) Math.ceil(actors.length / (float) cols);
        // dim is overwritten with the grid's resulting size. Seven actors in 3 columns give 3 rows
        // and a height of 3h + 40.
        dim.set(actualWidth, rows * h + ((rows + 1) * HP));
    }

    public static void sizeButton(LabelButton button, boolean wide) {
        String label = button.getText();
        // Text containing a line break gets the taller 84 height instead of 70.
        boolean multiLine = label != null && label.contains("\n");

        int width = wide ? 90 : 80;
        button.setSize(width, multiLine ? 84 : 70);
    }

    protected void setFixedHeight(float fixedHeight) {
        this.fixedHeight = fixedHeight;
    }

    /**
     * The height of the content, disregarding the size of the panel
     */
    public float getContentHeight() {
        return content.getHeight();
    }
    public float getMaxScroll() {
        return getContentHeight() - getHeight() - getScrollOffset();
    }

    public float getScrollOffset() {
        float y = scrollPane.getScrollPercentY();
        // A NaN scroll percent is treated as no scroll.
        if (Float.isNaN(y)) {
            return 0;
        }
        // scrollable is the fraction of the content that lies outside the view. With content 1000
        // and height 400 it is 0.6, so percent 1 gives offset 0 and percent 0 gives 600.
        float scrollable = 1 - getHeight() / getContentHeight();
        float offset = scrollable - (y * scrollable);
        return offset * getContentHeight();
    }

    protected void layoutSections() {
        // With auto layout off, nothing is repositioned or resized.
        if (!autoLayout) {
            return;
        }
        int lowY = 0;
        // Disabled sections are skipped and take no space; each enabled section starts where the
        // previous ones end.
        for (int i = 0; i < sections.size(); i++) {
            Section section = (Section) sections.get(i);
            if (section.isEnabled()) {
                section.setOffsetY(lowY);
                lowY += section.getHeight2();
            }
        }

        content.setHeight(lowY);

        int lH = (int) lowY;
        // A positive fixed height overrides the summed section heights.
        if (fixedHeight > 0) {
            lH = (int) fixedHeight;
        }

        if (scrollPane != null) {
            // Only scrollable panels are capped. For example, sections summing to 500 with
            // maxHeight 380 give 380, and the pane scrolls the rest.
            lH = Math.min((int) maxHeight, lH);
        }


        if (scrollPane != null) {
            scrollPane.setSize(getWidth(), lH);
            scrollPane.layout();
            // Every layout resets the scroll percent to 1, which getScrollOffset maps to offset 0.
            // updateVisualScroll applies it at once.
            scrollPane.setScrollPercentY(1f);
            scrollPane.updateVisualScroll();
        }

        this.setHeight(lH);
        // The content box is kept the same size as the panel.
        contentBox.setSize(getWidth(), lH);

    }

    protected void centerInParent(float parentWidth, float parentHeight, float parentScroll) {
        // parentScroll is ignored; the panel is centered in both axes.
        setPosition((parentWidth - getWidth()) / 2f, (parentHeight - getHeight()) / 2f);
    }

    protected void alignRight(float parentWidth, float parentHeight, float parentScroll) {
        placeAligned(parentWidth - getWidth(), 0, parentWidth, getWidth());
    }

    protected void alignRightEdge(float parentWidth, float parentHeight, float parentScroll) {
        placeAligned(parentWidth - getWidth(), 0, parentWidth, getWidth());
    }

    protected void alignLeft(float parentWidth, float parentHeight, float parentScroll) {
        placeAligned(0, 0, parentWidth, getWidth());
    }

    public void setContentVisible(boolean visible) {
        contentBox.setVisible(visible);
    }

    public void setAutoLayout(boolean doLayout) {
        this.autoLayout = doLayout;
    }

    public void placeAt(float x, float y, float availableWidth) {
        placeAligned(x, y, availableWidth, getWidth());
    }

    /**
     * Positions the panel by given x and y, mirrored horizontally in left hand mode.
     */
    public void placeAligned(float x, float y, float preWidth, float availableWidth) {
        if (GameSettings.getInstance().getLeftHandAvailable()) {
            // Mirrors x within preWidth. For example, preWidth 800, x 500 and width 300 give 0, so
            // alignRight becomes left-aligned.
            setPosition(preWidth - x - availableWidth, y);
        } else {
            setPosition(x, y);
        }
    }

    public void scrollTo(float y) {
        // Inverse of getScrollOffset, and it needs a scrollable panel. With content 1000, height
        // 400 and y = 300, factor is 0.3 and containerSize 0.4, so pos = 0.5, and getScrollOffset
        // then returns 0.6 * 0.5 * 1000 = 300.
        float factor = y / getContentHeight();
        float containerSize = getHeight() / getContentHeight();
        float pos = -(((factor - 1) + containerSize) / (1 - containerSize));
        scrollPane.setScrollPercentY(pos);
        scrollPane.updateVisualScroll();
    }

    @Override
    protected void drawChildren(Batch batch, float parentAlpha) {
        // While the content box animates and is visible, only it is drawn, moved to the panel's
        // position. Otherwise it is reset to 0,0 and all children draw normally.
        if (contentBox.isAnimating() && contentBox.isVisible()) {
            if (contentBox.isVisible())  {
                contentBox.setPosition(getX(), getY());
                contentBox.draw(batch, parentAlpha);
            }
        } else {
            contentBox.setPosition(0, 0);
            super.drawChildren(batch, parentAlpha);
        }
    }

    @Override
    public void onUpdate(float parentScroll, float parentHeight, float parentWidth) {
        // Set before layout so that the height cap uses the current parent height.
        maxHeight = parentHeight-20;
        super.onUpdate(parentScroll, parentHeight, parentWidth);
        layoutSections();
    }

    protected FlowRow createSeparator() {
        com.badlogic.gdx.scenes.scene2d.ui.Image image = new com.badlogic.gdx.scenes.scene2d.ui.Image(GameAssets.getInstance().knobRegion);
        image.setSize(getWidth() - 40, 2);
        image.setColor(1, 1, 1, 0.5f);
        return addRow(image);
    }

    protected FlowRow addActorRow(Actor item) {
        FlowRow row = new FlowRow(this);
        // Centered by hand, because FlowRow.addActor keeps the actor's own position.
        item.setX((getWidth() - item.getWidth()) / 2.0f);
        row.addActor(item);
        // None of the add methods relays the panel out; the new section takes its place on the
        // next layoutSections.
        sections.add(row);

        return row;
    }

    protected LabelSection addLabel(String text, Label.LabelStyle style) {
        LabelSection labelSection = new LabelSection(this, text, style);
        sections.add(labelSection);
        return labelSection;
    }

    protected FlowRow addRow(Actor... actors) {
        FlowRow row = new FlowRow(this);
        row.addActors(actors);
        sections.add(row);

        return row;
    }

    protected void refresh2() {
        layoutSections();
    }

    protected SpacerSection addSpacer() {
        return addSpacerOf(5);
    }

    protected SpacerSection addSpacerOf(float height) {
        SpacerSection spacerSection = new SpacerSection(this, height);
        sections.add(spacerSection);
        return spacerSection;
    }

    public void addContent(Actor actor) {
        content.addActor(actor);
    }

    protected HeaderSection addHeader(String header, Actor... buttons) {
        // The header text is translated, and the buttons are placed before the section joins the
        // list.
        HeaderSection headerSection = new HeaderSection(this, Strings.translate(header));
        headerSection.setButtons(buttons);
        sections.add(headerSection);

        return headerSection;
    }


    public void animateContent() {
        contentBox.startAnimation(getWidth(), getHeight(), true);
    }


    protected CenteredTexture createIcon(TextureRegion image) {
        CenteredTexture logo = new CenteredTexture(image, 40, 40);
        logo.setSize(40, 40);
        return logo;
    }


    protected CenteredTexture createCloseButton() {
        CenteredTexture x = createIcon(GameAssets.getInstance().closeIcon);
        // The close button plays its own sound instead of the button click.
        x.setSoundEnabled(false);
        // Adds the close sound on click; the CenteredTexture's own sound is switched off above.
        x.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().playDefaultEffect(SoundManager.unplop);
            }
        });
        return x;
    }

    protected void setContentSize(float width, float height) {
        contentBox.setSize(width, height);
    }

    /**
     * @param scrollable - true to make the panel scrollable.
     *        False is what the default constructor does
     */
    public ListPanel(boolean scrollable) {
        setLayoutEnabled(false);
        // The width is set before any section is built, because rows and headers read the panel
        // width when they lay out.
        setWidth(300);

        add((contentBox = new SlidePanel()));

        if (scrollable) {
            scrollPane = new ScrollPane(content);
            // Vertical scrolling only, with scroll bars that stay visible.
            scrollPane.setScrollingDisabled(true, false);
            scrollPane.setFadeScrollBars(false);
            add(scrollPane);
        } else {
            scrollPane = null;
            add(content);
        }
    }
}
