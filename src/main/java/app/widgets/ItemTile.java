/*
 * Shows one selectable tile for a map group: a 160-pixel-wide list panel holding a single 160×200
 * face with an icon, the group's localized name and a badge layer the size of the face. setItem
 * fills the label, and setIcon swaps the picture and sets the enabled flag that dims it. A click
 * hands the stored group to whichever ItemListener is set at that moment. Press, release and click
 * also drive the shared EffectActor highlight and flash, but only while the tile is enabled.
 */
package app.widgets;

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
import app.mapfile.MapGroup;
import app.ui.FittingLabel;
import app.ui.SelectableButton;
import ui.panel.ListPanel;

public class ItemTile extends ListPanel {
    private final TileFace face;
    /**
     * Governs only the dimming and the press effects; a disabled tile still reports clicks to its
     * listener.
     */
    private boolean enabled = true;
    private ItemListener listener;
    private MapGroup item;

    public ItemTile() {
        super();

        this.setWidth(160);

        face = new TileFace();
        face.setSize(this.getWidth(), 200);
        this.addRow(face);

        this.refresh2();
    }

    public void setItem(MapGroup item) {
        this.item = item;
        face.label.setText(this.item.getLocalizedName());
    }

    public void setIcon(TextureRegion image, boolean enabled) {
        this.enabled = enabled;

        // A null region hides the picture and leaves its earlier drawable in place.
        if (image == null) {
            face.image.setVisible(false);
        } else {
            face.image.setDrawable(new TextureRegionDrawable(image));
        }

        // Disabled tiles show the icon at 30% opacity; the tint stays white, so colors are
        // unchanged.
        face.image.setColor(1, 1, 1, this.enabled ? 1.0f : 0.3f);
    }

    public MapGroup getItem() {
        return item;
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    private class TileFace extends SelectableButton {
        private final Image image;
        private final FittingLabel label;
        private final Actor badge;

        public TileFace() {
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
                    if (listener != null) {
                        // The listener is read when the click happens, so setListener may be
                        // called at any time after construction.
                        listener.onSelect(getItem());
                    }
                }
            });

            this.markReady();
        }

        @Override
        public void refresh() {
            super.refresh();

            // The superclass constructor may call refresh before markReady runs, while image and
            // label are still unset, so layout is skipped until the face is ready.
            if (!this.isReady()) {
                return;
            }

            badge.setSize(this.getWidth(), this.getHeight());

            // The icon is a square as wide as the face, and the label is centered in the strip
            // above it: on the 160×200 face the strip is 40 high, so a 20-high label sits at y =
            // 160 + (40 − 20) / 2 = 170.
            image.setSize(this.getWidth(), this.getWidth());
            label.setWidth(this.getWidth() - 10);
            label.setTargetWidth(label.getWidth());

            label.setPosition(5,
                    image.getY() + image.getHeight() + (this.getHeight() - image.getHeight() - label.getHeight()) / 2);
        }

        @Override
        protected void onSelect() {
        }

        @Override
        protected void onDeselect() {
        }

        @Override
        protected void onClick() {
            super.onClick();

            if (enabled) {
                EffectActor.startFlash(GameMath.absoluteX(this), GameMath.absoluteY(this), this.getWidth(), this.getHeight());
            }
        }

        @Override
        protected void onPress() {
            super.onPress();

            if (enabled) {
                EffectActor.startHighlight(GameMath.absoluteX(this), GameMath.absoluteY(this), this.getWidth(), this.getHeight());
            }
        }

        @Override
        protected void onRelease() {
            super.onRelease();

            if (enabled) {
                EffectActor.stopHighlight();
            }
        }
    }

    public interface ItemListener {
        void onSelect(MapGroup item);
    }
}
