/*
 * Game-over panel built as a list: header, current-score row, a separator row, a score row, a
 * second separator and a button row. updateForGame fills in the score, puts build or exit first by
 * whether the game is forced, and puts the info rings back in the score row. showScores later
 * swaps in the high-score table, or hides both score rows when given null. Each content change
 * re-centres with the values saved by the last onUpdate, which therefore needs to have run for the
 * centring to be right. Button clicks go to the listener only if one is set.
 */
package se.nornevan.software.trafficbuilder.view.ingame;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.assets.GameAssets;
import app.mapinfo.HighscoreTable;
import app.traffic.TrafficModel;
import app.ui.ConcentricRings;
import app.ui.FittingLabel;
import app.ui.ReactiveTable;
import norverix.Strings;
import ui.panel.FlowRow;
import ui.panel.LabelButton;
import ui.panel.ListPanel;
import se.nornevan.software.trafficbuilder.controlled.rest.model.MapScoreInfo;

/**
 * View for showing the Game Over screen
 */
public class GameOverScreen extends ListPanel {

    /**
     * Last x, y and scale passed to onUpdate; they stay 0 until the first call.
     */
    private float viewX;
    private float viewY;
    private float viewScale;
    private GameOverListener listener;

    private final ConcentricRings infoPanel = new ConcentricRings();
    /**
     * Built once and reused; showScores refills it and swaps it into the score row in place of the
     * rings.
     */
    private final HighscoreTable scoreList = new HighscoreTable(10, getWidth() - 20, false);

    /**
     * Built during field initialisation; its click listener is attached in the constructor.
     */
    private final LabelButton exitButton = createIconButton(GameAssets.getInstance().exitRegion, Strings.get("im_exit"), true, false);
    private final LabelButton playAgainButton;
    private final LabelButton buildButton;
    private final ScoreRow currentScoreRow;

    /**
     * The first separator's row, hidden and shown together with the scores.
     */
    private final FlowRow mapScoreGroup;
    private final FlowRow scoreListGroup;
    private final FlowRow buttonGroup;


    public void showScores(MapScoreInfo newScores) {
        // Null hides both score rows; a table shown earlier stays in its row but hidden.
        if (newScores == null) {
            mapScoreGroup.setEnabled(false);
            scoreListGroup.setEnabled(false);
        } else {
            // Fills the table with the top entries and the player's own entries, then replaces the
            // rings with it.
            scoreList.setHighscores(newScores.getTop(), newScores.getMine());
            scoreListGroup.replaceActors(scoreList);
        }

        centerInParent(viewX, viewY, viewScale);
    }


    /**
     * Enable/disable panels
     * @param game The game to update on
     * @param showScores Whether to display scoring info or not
     */
    public void updateForGame(TrafficModel game, boolean showScores) {

        currentScoreRow.setScore(game.getTicker().getScore());

        // Forced games offer build instead of exit; play again is always second.
        buttonGroup.replaceActors(
                game.isForced() ? buildButton : exitButton,
                playAgainButton);

        // updateForGame re-enables the score rows, and the next line resets the row to the rings,
        // so a table from an earlier showScores does not linger.
        mapScoreGroup.setEnabled(showScores);
        scoreListGroup.setEnabled(showScores);
        scoreListGroup.replaceActors(infoPanel);
        centerInParent(viewX, viewY, viewScale);
    }

    public void setListener(GameOverListener listener) {
        this.listener = listener;
    }


    @Override
    public void onUpdate(float x, float y, float scale) {
        // remember the values so later content changes can re-center with them
        this.viewX = x;
        this.viewY = y;
        this.viewScale = scale;
        centerInParent(x, y, scale);
    }

    public GameOverScreen() {

        // Clicks before setListener do nothing.
        exitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null) listener.onExit();
            }
        });

        playAgainButton = createIconButton(GameAssets.getInstance().playAgainRegion, Strings.get("im_playagain"), true, false);
        playAgainButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null) listener.onPlayAgain();
            }
        });

        buildButton = createIconButton(GameAssets.getInstance().buildRegion, Strings.get("im_build"), true, false);
        buildButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null) listener.onBuild();
            }
        });

        // Ten units narrower than the panel.
        currentScoreRow = new ScoreRow(getWidth() - 10, Strings.get("gm_currentscore"));

        // build list
        addHeader(Strings.get("gm_gameover"));
        addSpacer();
        addRow(currentScoreRow);
        // The first separator is kept so it can be toggled with the scores; the second is not
        // referenced again.
        mapScoreGroup = createSeparator();
        scoreListGroup = addActorRow(infoPanel);
        createSeparator();
        buttonGroup = addRow(exitButton, playAgainButton);
        addSpacer();

        // Called after every row has been added.
        refresh2();
    }


    /**
     * Row with the title on the left, at its own width, and the score right-aligned across the
     * row, as the game-over panel's score rows.
     */
    private class ScoreRow extends ReactiveTable {

        private final FittingLabel titleLabel;
        private final Label scoreLabel;

        public ScoreRow(float width, String title) {

            setLayoutEnabled(false);

            // The width is set before the labels, so the title fits to it and the score
            // right-aligns across it; the two overlap, with the score at the right edge.
            setWidth(width);

            titleLabel = new FittingLabel(title, GameAssets.getInstance().labelSmall);
            titleLabel.setTargetWidth(getWidth());
            addActor(titleLabel);

            scoreLabel = new Label("NA", GameAssets.getInstance().labelLarge);
            scoreLabel.setWidth(getWidth());
            scoreLabel.setAlignment(Align.right);
            addActor(scoreLabel);

            // The height is set after both labels exist, so each is centred vertically by its own
            // height within 30.
            setHeight(30);
            scoreLabel.setY((getHeight() - scoreLabel.getHeight()) / 2);
            titleLabel.setY((getHeight() - titleLabel.getHeight()) / 2);
        }


        public void setScore(int score) {
            scoreLabel.setText(String.valueOf(score));
        }
    }


    /**
     * Abstract, so every listener must implement all three callbacks.
     */
    public static abstract class GameOverListener {

        public abstract void onExit();

        public abstract void onPlayAgain();

        public abstract void onBuild();
    }

}
