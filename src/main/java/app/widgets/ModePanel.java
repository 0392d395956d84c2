/*
 * Shows the map groups of one game mode as a two-column grid of ItemTiles that appear one by one.
 * The constructor builds one grid per mode, simulator and world, and starts on world. setMode
 * switches the grid, lays it out again and restarts its reveal, and onUpdate resizes the panel and
 * the current grid to the screen on every update. setTexture fills icons only for the current
 * grid, and tile clicks pass through the listener field to the SelectHandler.
 */
package app.widgets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;

import app.assets.GameAssets;
import app.mapfile.MapGroup;
import app.mapfile.MapRepository;
import app.traffic.GameMode2;
import app.ui.ReactiveTable;
import ui.panel.FlowRow;
import ui.panel.ListPanel;

public class ModePanel extends ListPanel {
    private final Map grids;
    private final FlowRow scroll;
    private ItemGrid currentGrid;
    private SelectHandler panel;

    private final ItemTile.ItemListener listener = new ItemTile.ItemListener() {
        @Override
        public void onSelect(MapGroup item) {
            if (panel != null) {
                // Groups whose isEnabled() is true are passed on only while ApiService reports
                // internet; all others are always passed on.
                if (!item.isEnabled() || ApiService.getInstance().isInternetAvailable()) {
                    panel.onSelect(item);
                }
            }
        }
    };

    public ModePanel() {
        super();

        this.setAutoLayout(false);

        this.grids = new HashMap();
        grids.put(GameMode2.SIMULATOR, new ItemGrid(MapRepository.getInstance().getSimulatorGroups()));
        grids.put(GameMode2.WORLD, new ItemGrid(MapRepository.getInstance().getWorldGroups()));

        currentGrid = (ItemGrid) grids.get(GameMode2.WORLD);
        scroll = this.addRow(currentGrid);

        this.refresh2();
    }

    private void layoutGrid() {
        currentGrid.setSize(this.getWidth(), this.getHeight());
        scroll.replaceActors(currentGrid);
    }

    public void setTexture(Texture texture) {
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        for (int i = 0; i < currentGrid.tiles.length; ++i) {
            // Groups whose isEnabled() is true get the internet icon, dimmed while offline. The
            // rest get a cell from a two-column sheet of 128-pixel cells, so tile 3 takes x = 129
            // and y = 129. The cell index is the tile index, so internet tiles still use up cells.
            if (currentGrid.tiles[i].getItem().isEnabled()) {
                // Internet icon
                currentGrid.tiles[i].setIcon(GameAssets.getInstance().internetIcon, ApiService.getInstance().isInternetAvailable());
            } else {
                TextureRegion icon = GameAssets.createRegion(texture, 1 + 128 * (i % 2), 1 + 128 * (i / 2), 126, 126);
                currentGrid.tiles[i].setIcon(icon, true);
            }
        }
    }

    public void setMode(GameMode2 mode) {
        currentGrid = (ItemGrid) grids.get(mode);
        this.layoutGrid();

        // Hiding after layout restarts the reveal from the first tile each time the mode changes.
        currentGrid.hideAll();
    }

    public void setLevelPanel(SelectHandler panel) {
        this.panel = panel;
    }

    @Override
    public void onUpdate(float screenWidth, float screenHeight, float delta) {
        super.onUpdate(screenWidth, screenHeight, delta);

        this.setSize(screenWidth, screenHeight);

        this.layoutGrid();
    }


    private class ItemGrid extends ReactiveTable {
        private final ItemTile[] tiles;
        private float timer = 0.0f;
        private int index = 0;

        public ItemGrid(List items) {
            super();

            this.setLayoutEnabled(false);

            // Create the tiles
            tiles = new ItemTile[items.size()];

            for (int i = 0; i < tiles.length; ++i) {
                tiles[i] = new ItemTile();
                tiles[i].setItem((MapGroup) items.get(i));
                tiles[i].setListener(listener);

                this.addActor(tiles[i]);
            }

            this.markReady();
        }

        @Override
        public void act(float delta) {
            super.act(delta);

            if (index >= tiles.length) {
                return;
            }

            timer += delta;

            // At most one tile appears per frame
            if (timer > 0.06f) {
                tiles[index].setVisible(true);
                tiles[index].refresh();
                index++;

                // Subtracting instead of zeroing carries leftover time forward. Since only one
                // tile appears per call, a long frame only delays the later tiles.
                timer -= 0.06f;
            }
        }

        @Override
        public void refresh() {
            super.refresh();

            if (tiles != null) {
                int pw = (int) tiles[0].getWidth();
                int ph = (int) tiles[0].getHeight();

                final int count = tiles.length;

                int colCount;

                colCount = 2;

                final int buttonWallX = 10;

                // Rows fill left to right and bottom up; with 5 tiles, rowCount is ceil(2.5) = 3.
                int rowCount = (int) Math.ceil((float) count / colCount);

                int sx, sy;

                sy = (int) (getHeight() - (rowCount * ph + 10 * (rowCount - 1))) / 2;

                for (int i = 0; i < rowCount; ++i) {
                    // le is the end index of row i, equal to min(count, (i + 1)·2): for 5 tiles,
                    // row 2 gives min(5, 6) = 5 and holds one tile.
                    int le = Math.min((count - i * colCount) + i * colCount, colCount + i * colCount);

                    // Center all items in a row
                    sx = (int) (this.getWidth() - ((le - i * colCount) * pw + 10 * (le - i * colCount - 1))) / 2;

                    // Centering uses the row's own tile count, so a lone last tile sits at x =
                    // (width − 160) / 2.
                    for (int j = 0; j < le - i * colCount; ++j) {
                        tiles[j + i * colCount].setPosition(sx + (pw + buttonWallX) * (j % colCount), sy + (ph + buttonWallX) * i);
                    }
                }
            }
        }

        public void hideAll() {
            for (int i = 0; i < tiles.length; ++i) {
                tiles[i].setVisible(false);
            }

            // Starting at the interval makes the first tile appear on the next act once any time
            // has passed.
            this.timer = 0.06f;
            index = 0;
        }
    }

    public static abstract class SelectHandler {
        public abstract void onSelect(MapGroup item);
    }
}
