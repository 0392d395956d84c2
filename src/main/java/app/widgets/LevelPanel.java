/*
 * Lays out the levels of one map group as a grid of LevelButtons that appear one at a time.
 * setLevel rebuilds the grid, setTexture cuts each button's icon from a shared preview sheet, and
 * reset hides every button so the reveal plays again. onUpdate sizes the panel and the grid to the
 * screen and re-adds the grid to its row on every update. Button clicks reach the Callback2
 * through the listener field.
 */
package app.widgets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import app.assets.GameAssets;
import app.map.Vehicle;
import app.mapfile.MapGroup;
import ui.panel.FlowRow;
import ui.panel.ListPanel;
import app.ui.ReactiveTable;

public class LevelPanel extends ListPanel {
    private final ButtonGrid grid;
    private final FlowRow scroll;
    private MapGroup level;
    private Callback2 callback;
    /**
     * One adapter is shared by every button. It checks callback at click time, so setCallback may
     * come before or after setLevel.
     */
    private final LevelButton.ClickHandler listener = new LevelButton.ClickHandler() {
        @Override
        public void onSelect(Vehicle level) {
            if (callback != null) {
                callback.onSelect(level);
            }
        }
    };

    public LevelPanel() {
        super();

        this.setAutoLayout(false);

        grid = new ButtonGrid();

        scroll = this.addRow(grid);

        this.refresh2();
    }

    public void setLevel(MapGroup level) {
        this.level = level;

        grid.populate(level);
    }

    public void setTexture(String path, Texture texture) {
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // Only apply the texture if it belongs to the current group
        if (level != null && level.getPreviewPath().equals(path)) {
            // The sheet has four 128-pixel cells per row, and each icon is 126 pixels square,
            // inset by 1 pixel: button 5 takes x = 1 + 128·1 = 129 and y = 1 + 128·1 = 129.
            for (int i = 0; i < grid.buttons.length; ++i) {
                TextureRegion icon = GameAssets.createRegion(texture, 1 + 128 * (i % 4), 1 + 128 * (i / 4), 126, 126);

                grid.buttons[i].setIcon(icon);
            }
        }
    }

    public void reset() {
        grid.hideAll();
    }

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    @Override
    public void onUpdate(float screenWidth, float screenHeight, float delta) {
        super.onUpdate(screenWidth, screenHeight, delta);

        this.setSize(screenWidth, screenHeight);

        grid.setSize(this.getWidth(), this.getHeight());
        scroll.replaceActors(grid);
    }

    public interface Callback2 {
        void onSelect(Vehicle level);
    }

    private class ButtonGrid extends ReactiveTable {
        private LevelButton[] buttons;
        private float timer = 0.0f;
        private int index = 0;

        public ButtonGrid() {
            super();

            this.setLayoutEnabled(false);

            this.markReady();
        }

        @Override
        public void act(float delta) {
            super.act(delta);

            // Buttons are revealed in index order, one per 0.02 seconds. The while loop reveals
            // several in one frame when delta spans more than one interval: a delta of 0.05 shows
            // two buttons and keeps 0.01.
            if (index >= buttons.length) {
                return;
            }

            timer += delta;

            while (timer > 0.02f) {
                if (index >= buttons.length) {
                    return;
                }

                buttons[index].setVisible(true);
                buttons[index].refresh();
                index++;

                timer -= 0.02f;
            }
        }

        @Override
        public void refresh() {
            super.refresh();

            if (buttons != null) {
                int pw = (int) buttons[0].getWidth();
                int ph = (int) buttons[0].getHeight();

                final int count = buttons.length;

                int colCount;

                // Four columns are used when the horizontal room left after four widths exceeds
                // the vertical room left after four heights. At 800×600 with 100×130 buttons, 400
                // beats 80, so the grid gets four columns; exactly nine buttons always get three.
                if (this.getWidth() - pw * 4 > this.getHeight() - ph * 4) {
                    // Wider than higher
                    colCount = 4;
                } else {
                    // Higher than wider
                    colCount = 3;
                }

                colCount = count == 9 ? 3 : colCount;

                int sx = (int) getWidth() / 2;
                sx -= (colCount * pw + 10 * (colCount - 1)) / 2;

                int sy = (int) getHeight() / 2;
                // The row count is rounded up, so 12 buttons in 4 columns make 3 rows, and the
                // block is 3·130 + 2·10 = 410 high, centered vertically.
                sy -= ((count + colCount - 1) / colCount * ph + 10 * ((count + colCount - 1) / colCount - 1)) / 2;

                for (int j = 0; j < count; ++j) {
                    // Button j goes to column j % colCount and row j / colCount. Row 0 has the
                    // lowest y, which scene2d draws at the bottom.
                    buttons[j].setPosition(sx + (pw + 10) * (j % colCount), sy +
                            (ph + 10) * ((j % count) / colCount));
                }
            }
        }

        public void populate(MapGroup level) {
            this.clear();

            buttons = new LevelButton[level.getMaps().length];

            for (int i = 0; i < level.getMaps().length; ++i) {
                buttons[i] = new LevelButton();
                buttons[i].setLevel(level.getMaps()[i]);
                buttons[i].setHandler(listener);

                this.addActor(buttons[i]);
            }

            this.refresh();
        }

        public void hideAll() {
            if (buttons != null) {
                for (int i = 0; i < buttons.length; ++i) {
                    buttons[i].setVisible(false);
                }

                // Starting the timer at the interval lets the first button appear on the next act
                // with any positive delta.
                this.timer = 0.02f;
                index = 0;
            }
        }
    }
}
