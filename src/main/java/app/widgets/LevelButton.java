/*
 * Shows one level as a 100-pixel-wide list panel holding a single 100×130 selectable face with a
 * square icon, a label and a badge layer. setLevel decides what the space above the icon shows:
 * simulator levels get their one-based index as a number, and other levels get three stars that
 * draw paints from the level's total. A click passes the stored level to whichever ClickHandler is
 * set at that moment. Press, release and click always drive the EffectActor highlight and flash.
 */
package app.widgets;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import app.assets.GameAssets;
import app.game.GameMath;
import app.ingame.EffectActor;
import app.map.Vehicle;
import app.map.VehicleInstance;
import app.traffic.GameMode2;
import app.ui.FittingLabel;
import app.ui.SelectableButton;
import ui.panel.ListPanel;

public class LevelButton extends ListPanel {
    private final ButtonFace face;
    private VehicleInstance level;

    private ClickHandler handler;

    public LevelButton() {
        super();
        this.setWidth(100);

        face = new ButtonFace();
        face.setSize(this.getWidth(), 130);
        this.addRow(face);

        this.refresh2();
    }

    public void setLevel(VehicleInstance level) {
        this.level = level;

        // Index 0 is shown as "1". Hiding the label in other modes is what switches draw to the
        // star row.
        if (this.level.getType() == GameMode2.SIMULATOR) {
            face.label.setText(String.valueOf(this.level.getIndex() + 1));
            face.label.setVisible(true);
        } else {
            face.label.setVisible(false);
        }
    }

    public void setIcon(TextureRegion image) {
        // A null region hides the icon but keeps any earlier drawable.
        if (image == null) {
            face.image.setVisible(false);
        } else {
            face.image.setDrawable(new TextureRegionDrawable(image));
        }
    }

    public void setHandler(ClickHandler handler) {
        this.handler = handler;
    }


    private class ButtonFace extends SelectableButton {
        private final Image image;
        private final FittingLabel label;
        private final Actor badge;

        public ButtonFace() {
            super();

            image = new Image(GameAssets.getInstance().knobRegion);

            this.addActor(image);

            label = new FittingLabel(GameAssets.getInstance().labelSmall);
            label.setAlignment(Align.center);
            this.addActor(label);

            badge = new Image();
            this.addActor(badge);

            this.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (handler != null) {
                        // The level is read at click time, so it is whichever VehicleInstance
                        // setLevel stored last.
                        handler.onSelect(level);
                    }
                }
            });

            this.markReady();
        }

        @Override
        protected void onSelect() {
        }

        @Override
        protected void onDeselect() {
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);

            // Without a number label, three stars show the level's total
            if (!label.isVisible()) {
                boolean done;

                // Each star is full and opaque once the total reaches its position, and otherwise
                // empty at 40% alpha: a total of 2 lights the first two stars and dims the third.
                done = level.getTotal() >= 1;

                batch.setColor(1, 1, 1, done ? 1.0f : 0.4f);
                // Stars are 26 pixels square, spaced 30 pixels apart and centered on the face.
                // With width 100 their x offsets are 7, 37 and 67, and they sit 2 pixels above the
                // icon's top edge.
                batch.draw(done ? GameAssets.getInstance().starFull : GameAssets.getInstance().starEmpty,
                        this.getX() + (this.getWidth() - 26) / 2 - 30,
                        this.getY() + image.getY() + image.getHeight() + 2,
                        26, 26);

                done = level.getTotal() >= 2;

                batch.setColor(1, 1, 1, done ? 1.0f : 0.4f);
                batch.draw(done ? GameAssets.getInstance().starFull : GameAssets.getInstance().starEmpty,
                        this.getX() + (this.getWidth() - 26) / 2,
                        this.getY() + image.getY() + image.getHeight() + 2,
                        26, 26);

                done = level.getTotal() >= 3;

                batch.setColor(1, 1, 1, done ? 1.0f : 0.4f);
                batch.draw(done ? GameAssets.getInstance().starFull : GameAssets.getInstance().starEmpty,
                        this.getX() + (this.getWidth() - 26) / 2 + 30,
                        this.getY() + image.getY() + image.getHeight() + 2,
                        26, 26);
            }
        }

        @Override
        public void refresh() {
            super.refresh();

            // The superclass constructor may call refresh before markReady, while image and label
            // are still unset.
            if (!this.isReady()) {
                return;
            }

            badge.setSize(this.getWidth(), this.getHeight());

            image.setSize(this.getWidth(), this.getWidth());
            label.setWidth(this.getWidth() - 10);
            label.setTargetWidth(label.getWidth());

            // The label is centered in the 30-pixel strip between the 100-pixel-square icon and
            // the face's top edge.
            label.setPosition(5,
                    image.getY() + image.getHeight() + (this.getHeight() - image.getHeight() - label.getHeight()) / 2);
        }

        @Override
        protected void onClick() {
            super.onClick();
            // The flash is sized to the face and placed at its absolute position, so it covers the
            // button wherever the button sits in the grid.
            EffectActor.startFlash(GameMath.absoluteX(this), GameMath.absoluteY(this), this.getWidth(), this.getHeight());
        }

        @Override
        protected void onPress() {
            super.onPress();
            EffectActor.startHighlight(GameMath.absoluteX(this), GameMath.absoluteY(this), this.getWidth(), this.getHeight());
        }

        @Override
        protected void onRelease() {
            super.onRelease();
            EffectActor.stopHighlight();
        }
    }

    /**
     * Receives the selected level; LevelPanel adapts it to its own Callback2.
     */
    public static abstract class ClickHandler {
        public abstract void onSelect(Vehicle level);
    }
}
