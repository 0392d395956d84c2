/*
 * Lays out ranked high-score rows from y 5 upward with 5-unit gaps and sets its own height to the
 * end of the stack. setHighscores rebuilds the children on every call but reuses HighscoreRow
 * instances cached in rows by slot, creating each one the first time its slot is needed. Rows are
 * added in three passes: the given scores, optional blank rows up to maxRows, then the caller's
 * own score in an extra slot when its row value is 10 or more. Only rows whose user id matches the
 * caller's score are highlighted.
 */
package app.mapinfo;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

import java.util.List;

import app.assets.GameAssets;
import app.game.GameMath;
import app.ui.ConcentricRings;
import app.ui.FittingLabel;
import app.ui.ReactiveTable;

import se.nornevan.software.trafficbuilder.controlled.rest.model.ServerHighscore;

/** Shows a list of high scores. */
public class HighscoreTable extends ReactiveTable {

    private final HighscoreRow[] rows; // maxRows entries plus one for the own score
    private final ConcentricRings emptyLabel;
    /**
     * When true, blank numbered rows pad the list to maxRows entries.
     */
    private final boolean fillEmptyRows;

    /* Constructor */
    public HighscoreTable(int maxRows, float width, boolean fillEmptyRows) {
        this.setLayoutEnabled(false);

        this.rows = new HighscoreRow[maxRows + 1];
        this.fillEmptyRows = fillEmptyRows;

        // Shown when there are no highscores
        this.emptyLabel = new ConcentricRings();

        this.setWidth(width);

        this.markReady();
    }

    /************************************************************************************
     * Public API
     ************************************************************************************/

    public void setHighscores(List<ServerHighscore> highscores, ServerHighscore myHighscore) {

        // All children are removed first, so rows from an earlier call that are not re-added
        // disappear while staying cached in rows.
        this.clearChildren();

        // Only a null list shows the empty marker, centered horizontally at y 50. An empty
        // non-null list shows no marker.
        if (highscores == null) {
            this.addActor(this.emptyLabel);
            this.emptyLabel.setPosition((this.getWidth() - this.emptyLabel.getWidth()) / 2.0f, 50.0f);
        }

        // currentY is an int, so each += with a float height truncates the sum; with 20-high rows
        // each step is exactly 25.
        int currentY = 5;

        if (highscores != null) {
            for (int i = 0; i < highscores.size(); i++) {
                // highscores may hold at most rows.length entries, since index i addresses rows
                // directly.
                HighscoreRow row = this.rows[i];

                if (row == null) {
                    row = new HighscoreRow(this.getWidth());
                    this.rows[i] = row;
                }

                row.setEntry(i + 1, highscores.get(i));
                row.setPosition(0.0f, currentY);

                this.addActor(row);
                currentY += row.getHeight() + 5.0f;

                // Highlighting follows the user id, so the caller's entry is highlighted wherever
                // it appears in the list.
                boolean highlighted = myHighscore != null && highscores.get(i).getUserId() == myHighscore.getUserId();
                row.setHighlighted(highlighted);
            }
        }

        if (this.fillEmptyRows) {
            // Starts after the last real score, or at 0 for a null list, and stops before the
            // final slot, which is reserved for the own score. Example: maxRows 10 with 3 scores
            // fills slots 3 to 9 with ranks 4 to 10 and blank names and scores.
            for (int i = highscores == null ? 0 : highscores.size(); i < this.rows.length - 1; i++) {
                HighscoreRow row = this.rows[i];

                if (row == null) {
                    row = new HighscoreRow(this.getWidth());
                    this.rows[i] = row;
                }

                row.setPosition(0.0f, currentY);
                row.setEntry(i + 1, null);
                row.setHighlighted(false);

                currentY += row.getHeight() + 5.0f;
                this.addActor(row);
            }
        }

        // The own score gets an extra row after the others. Slot 10 is the extra slot when maxRows
        // is 10, and this branch needs at least eleven slots. Continuing the example with 20-high
        // rows, ten rows end at y 255, so this row sits at 255 and the table height becomes 280.
        if (myHighscore != null && myHighscore.getRow() >= 10) {

            HighscoreRow row = this.rows[10];

            if (row == null) {
                row = new HighscoreRow(this.getWidth());
                this.rows[10] = row;
            }

            // The rank shown is the server's row value as given, not the slot index.
            row.setEntry(myHighscore.getRow(), myHighscore);
            row.setPosition(0.0f, currentY);

            this.addActor(row);

            currentY += row.getHeight() + 5.0f;
            row.setHighlighted(true);
        }

        this.setHeight(currentY);
    }

    /************************************************************************************
     * Supporting classes
     ************************************************************************************/

    private static class HighscoreRow extends ReactiveTable {

        private final FittingLabel rankLabel, scoreLabel, nameLabel;
        private final Actor background;

        /**
         * Each row is 20 high: a 40-wide rank label, a 100-wide right-aligned score label, and a
         * name label taking the rest minus 8, which covers the 4-unit gap refresh leaves after the
         * rank. Example: width 300 gives a name width of 152.
         */
        public HighscoreRow(float width) {
            this.setLayoutEnabled(false);

            this.background = new Image(GameAssets.getInstance().knobRegion);
            this.background.setColor(GameAssets.whiteSubtle);
            this.addActor(this.background);

            this.rankLabel = new FittingLabel("NA", GameAssets.getInstance().labelSmall);
            this.rankLabel.setWidth(40.0f);
            this.rankLabel.setTargetWidth(this.rankLabel.getWidth());
            this.addActor(this.rankLabel);

            this.scoreLabel = new FittingLabel("NA", GameAssets.getInstance().labelSmall);
            this.scoreLabel.setAlignment(Align.right);
            this.scoreLabel.setWidth(100.0f);
            this.scoreLabel.setTargetWidth(this.scoreLabel.getWidth());
            this.addActor(this.scoreLabel);

            this.nameLabel = new FittingLabel("NA", GameAssets.getInstance().labelStyleLarge);
            GameMath.alignLayoutLabel(this.nameLabel);
            this.nameLabel.setWidth(width - this.rankLabel.getWidth() - this.scoreLabel.getWidth() - 8.0f);
            this.nameLabel.setTargetWidth(this.nameLabel.getWidth());
            this.addActor(this.nameLabel);

            this.markReady();
            this.setSize(width, 20.0f);
        }

        @Override
        public void refresh() {
            super.refresh();

            // Positions are recomputed on each refresh: rank at the left edge, name 4 units after
            // it, and score flush with the right edge.
            this.background.setSize(this.getWidth(), this.getHeight());
            this.rankLabel.setPosition(0.0f, 6.0f);
            this.nameLabel.setPosition(this.rankLabel.getX() + this.rankLabel.getWidth() + 4.0f, 7.0f);
            this.scoreLabel.setPosition(this.getWidth() - this.scoreLabel.getWidth(), 6.0f);
        }

        public void setEntry(int row, ServerHighscore hs) {
            this.rankLabel.setText(row + ":");
            // A null entry leaves only the rank visible, which is how padding rows look.
            this.scoreLabel.setText(hs == null ? "" : String.valueOf(hs.getScore()));
            this.nameLabel.setText(hs == null ? "" : hs.getUsername());
        }

        public void setHighlighted(boolean highlighted) {
            // The background image is the only highlight and stays hidden for ordinary rows.
            this.background.setVisible(highlighted);
        }

    }
}
