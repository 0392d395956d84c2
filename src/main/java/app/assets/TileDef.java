/*
 * Cuts a tile's drawables out of one atlas texture and exposes them, along with layout numbers,
 * flags, palettes and effect factories, through the Junction interface. Each row index picks a
 * strip at srcPadY + (tileHeight + 1) * row, which may be split at subdivX into a left and a right
 * part. The boolean constructors turn presence flags into packed row indices, and the short
 * constructors supply no second palette and no split. After construction, chained setters adjust
 * flags, glow, offsets and the first TileFrame, and several getters pick a random element from
 * frames, frameRegions or frameSet. setDisabled and advanceCap change drawable state in place, so
 * every later getter call sees their effect.
 */
package app.assets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import app.effects.Effect;

import app.game.GameMath;

import app.trafficlight.Palette;

import render.actors.ToggleActor;

public class TileDef implements Junction {
    /**
     * offsetX and offsetY start at 0, are set only by withOffset, and are read back by getWidth
     * and getSpacing.
     */
    private int offsetX, offsetY;
    private boolean flipY;
    private boolean flipX;
    /**
     * Set together with glowRadius by setGlow and returned by getLayer.
     */
    private int glowType;
    private Color tint;
    /**
     * Optional effect factories; while null, getTextStyle and getStyleAt return null and isPressed
     * reports false.
     */
    private Effect.EffectFactory[] frames;
    private float scale = 1.0F;
    private boolean enabled = true;
    private boolean blocking = true;
    private boolean solid = true;
    /**
     * Returned by getScale; starts at 1000 and changes only multiplicatively through
     * scaleDuration.
     */
    private float duration = 1000.0F;
    /**
     * The negative default keeps isChecked false until setGlow stores a positive radius.
     */
    private float glowRadius = -1.0F;
    /**
     * Holds the subdivX split column; a value of 0 or below means the tile was cut full width.
     */
    private final int splitWidth;
    private final int marginLeft;
    private final int marginTop;
    private final int marginRight;
    private final int frameDelay;
    private final int marginBottom;
    private final int columns;
    private final int rows;
    private final boolean looping;
    // 2 makes getRegion pick a random indicator frame
    private final int regionKind;
    /**
     * When split, bodyLeft and bodyRight are the left and right parts of the body row; when
     * unsplit, bodyLeft holds the whole tile and bodyRight stays null.
     */
    private final TextureRegionDrawable bodyLeft;
    private final TextureRegionDrawable bodyRight;
    /**
     * Full-width cap, built even when split; not final because setCapFull may replace it, and
     * advanceCap and restoreIdle copy it into idle.
     */
    private TextureRegionDrawable capFull;
    /**
     * After construction this holds one TileFrame when a frame row exists; setRegionLookups may
     * replace it with any SegmentStyle array.
     */
    private Junction.SegmentStyle[] frameSet;
    /**
     * Right part of the frame row; built only when the tile is split.
     */
    private TextureRegionDrawable[] frameRegions;
    /**
     * Left part of the cap when split; when unsplit, the very same object as capFull.
     */
    private final TextureRegionDrawable capLeft;
    private final TextureRegionDrawable capRight;
    /**
     * topHalf and bottomHalf are the bonus row cut horizontally into two strips.
     */
    private final TextureRegionDrawable topHalf;
    private final TextureRegionDrawable bottomHalf;
    private final TextureRegionDrawable lineA;
    private final TextureRegionDrawable lineB;
    /**
     * advanceCap rotates idle into hover; hover starts null.
     */
    private TextureRegionDrawable idle;
    private TextureRegionDrawable hover;
    /**
     * Palettes applied by setBackColor and setForeColor; a null palette makes its setter do
     * nothing.
     */
    private final Palette tintA;
    private final Palette tintB;

    /// Same as the indexed constructor without a second palette and without a split.
    public TileDef(Texture atlas, int srcPadX, int srcPadY, int tileWidth, int tileHeight, int strokeWidth,
                   int cornerRadius, int columnCount, int frameHold, int starColors, int gridRowCount,
                   Palette defaultColor, int colBody, int colCap, int colFrame, int colIdle, int colBonus,
                   int colPalX, int colPalY, int maxColumns, boolean selectable, int sizePreset, boolean cornerA, boolean cornerB) {
        // Passes -1 as subdivX so every drawable is cut full width, and null as the second palette
        // so setForeColor does nothing.
        this(atlas, srcPadX, srcPadY, tileWidth, tileHeight, strokeWidth, cornerRadius, columnCount, frameHold, starColors, gridRowCount,
                defaultColor, (Palette) null, colBody, colCap, colFrame, colIdle, colBonus, colPalX, colPalY, maxColumns, selectable,
                sizePreset, cornerA, cornerB, -1);
    }

    /// Flips a TextureRegionDrawable's UV region vertically.
    /// Only flips if the drawable is non-null and the current state differs from the target.
    private void flipRegionY(TextureRegionDrawable drawable, boolean shouldFlip) {
        // flip(false, true) toggles the region, so comparing the current state first makes
        // repeated calls with the same target harmless instead of undoing each other.
        if (drawable == null) return;
        if (drawable.getRegion().isFlipY() != shouldFlip) drawable.getRegion().flip(false, true);
    }

    /**
     * Right part of the cap; null unless the tile is split and has a cap row.
     */
    @Override
    public TextureRegionDrawable getIdleDrawable() {
        return capRight;
    }

    /**
     * True only when a body row index of 0 or more was given.
     */
    @Override
    public boolean isEnabled() {
        return bodyLeft != null;
    }

    @Override
    public TextureRegionDrawable getUpDrawable() {
        return idle;
    }

    /**
     * Returns the cornerRadius constructor argument.
     */
    @Override
    public int getMinWidth() {
        return marginTop;
    }

    @Override
    public Effect.EffectFactory getTextStyle() {
        if (frames == null) {
            return null;
        } else if (frames.length == 1) {
            return frames[0];
        } else {
            // If nextRandomA yields a value in [0, 1), the product floors to a valid index; for
            // example, three factories and 0.7 give index 2.
            int tileRow = (int) (frames.length * GameMath.nextRandomA());
            return frames[tileRow];
        }
    }

    /**
     * Returns the gridRowCount constructor argument.
     */
    @Override
    public int getMaxWidth() {
        return columns;
    }

    /**
     * Returns the second withFlip argument, which stays false until withFlip is called.
     */
    @Override
    public boolean isVisible() {
        return flipX;
    }

    @Override
    public TextureRegion getRegion() {
        // Any regionKind other than 2 yields no region; for 2, the shared indicatorFrames array
        // must be non-empty for the computed index to exist.
        if (regionKind == 2) {
            int tileRow = (int) (GameMath.nextRandomA() * GameAssets.getInstance().indicatorFrames.length);
            return GameAssets.getInstance().indicatorFrames[tileRow];
        } else {
            return null;
        }
    }

    /**
     * Null until advanceCap has moved idle into hover.
     */
    @Override
    public TextureRegionDrawable getDownDrawable() {
        return hover;
    }

    /**
     * Returns the columnCount constructor argument.
     */
    @Override
    public int getPadding() {
        return marginRight;
    }

    /**
     * Non-null only for a split tile with a body row.
     */
    @Override
    public TextureRegionDrawable getFallbackDrawable() {
        return bodyRight;
    }

    @Override
    public boolean isChecked() {
        return glowRadius > 0.0F;
    }

    /**
     * Returns the strokeWidth constructor argument.
     */
    @Override
    public int getCount() {
        return marginLeft;
    }

    /**
     * Lower strip of the bonus row.
     */
    @Override
    public TextureRegionDrawable getCheckedDrawable() {
        return bottomHalf;
    }

    /**
     * True as soon as setStyles stores a non-null array, even an empty one.
     */
    @Override
    public boolean isPressed() {
        return frames != null;
    }

    @Override
    public Color getColor() {
        return tint;
    }

    @Override
    public TextureRegionDrawable getOverDrawable() {
        return lineA;
    }

    /**
     * Reports whether a frame list exists, not the flip state that setDisabled applies.
     */
    @Override
    public boolean isDisabled() {
        return frameSet != null;
    }

    /// Sets the vertical flip of the body, cap, idle, line and frame drawables to the given state.
    @Override
    public void setDisabled(boolean disabled) {
        // capFull, bodyRight, capRight, frameRegions and the bonus halves are not flipped here,
        // except that an unsplit capFull is the same object as capLeft and flips with it unless
        // setCapFull replaced it.
        flipRegionY(bodyLeft, disabled);
        flipRegionY(capLeft, disabled);
        flipRegionY(idle, disabled);
        flipRegionY(lineA, disabled);
        flipRegionY(lineB, disabled);
        // After advanceCap, idle may be the first frame's background; because flipRegionY only
        // flips toward the target state, handling that drawable twice still leaves it in that
        // state.
        if (frameSet != null) {
            for (int c = 0; c < frameSet.length; c++) {
                flipRegionY(frameSet[c].getBackground(), disabled);
            }
        }
    }

    @Override
    public TextureRegionDrawable getDisabledDrawable() {
        return capFull;
    }

    /**
     * Returns the starColors constructor argument.
     */
    @Override
    public int getIndex() {
        return marginBottom;
    }

    /**
     * True only when the tile was split.
     */
    @Override
    public boolean isHidden() {
        return splitWidth > 0;
    }

    @Override
    public TextureRegionDrawable getSelectedDrawable() {
        return lineB;
    }

    /**
     * Third withFlags argument; defaults to true.
     */
    @Override
    public boolean isDirty() {
        return solid;
    }

    /**
     * Returns offsetY from withOffset.
     */
    @Override
    public int getSpacing() {
        return offsetY;
    }

    @Override
    public TextureRegionDrawable getHighlightDrawable() {
        return bodyLeft;
    }

    /**
     * The split column; the short constructors leave it at -1.
     */
    @Override
    public int getSize() {
        return splitWidth;
    }

    /**
     * The fill color is handed to the first palette; without one, it is left unchanged.
     */
    @Override
    public void setBackColor(Color fill) {
        if (tintA != null) {
            tintA.applyTo(fill);
        }
    }

    /**
     * There is no bounds check, so the index must lie in 0..length-1 of the array given to
     * setStyles.
     */
    @Override
    public Effect.EffectFactory getStyleAt(int index) {
        if (frames == null) {
            return null;
        } else {
            Effect.EffectFactory layer = frames[index];
            return layer;
        }
    }

    @Override
    public void setForeColor(Color fill) {
        if (tintB != null) {
            tintB.applyTo(fill);
        }
    }

    /**
     * Second withFlags argument; defaults to true.
     */
    @Override
    public boolean isLocked() {
        return blocking;
    }

    @Override
    public TextureRegionDrawable getPressedDrawable() {
        return topHalf;
    }

    /**
     * With the one-element array the constructor builds, this returns that element.
     */
    @Override
    public TextureRegionDrawable getEdgeDrawable() {
        if (frameRegions == null) {
            return null;
        } else if (frameRegions.length == 1) {
            return frameRegions[0];
        } else {
            int tileRow = (int) (frameRegions.length * GameMath.nextRandomA());
            return frameRegions[tileRow];
        }
    }

    /**
     * Replaces the frame list; isDisabled, getRegionLookup, getAltRegionLookup and setDisabled
     * then use the new array.
     */
    @Override
    public TileDef setRegionLookups(Junction.SegmentStyle[] segments) {
        frameSet = segments;
        return this;
    }

    /**
     * active goes to isMovable, hidden to isLocked, and dirty to isDirty.
     */
    @Override
    public TileDef withFlags(boolean active, boolean hidden, boolean dirty) {
        enabled = active;
        blocking = hidden;
        solid = dirty;
        return this;
    }

    @Override
    public void setStyles(Effect.EffectFactory[] styles) {
        frames = styles;
    }

    /**
     * Returns the first withFlip argument.
     */
    @Override
    public boolean isSelectable() {
        return flipY;
    }

    @Override
    public boolean isMovable() {
        return enabled;
    }

    /**
     * True once advanceCap has moved a non-null idle into hover.
     */
    @Override
    public boolean isRemovable() {
        return hover != null;
    }

    /**
     * Returns offsetX from withOffset.
     */
    @Override
    public int getWidth() {
        return offsetX;
    }

    /**
     * Returns the selectable constructor argument.
     */
    @Override
    public boolean isOpen() {
        return looping;
    }

    /**
     * True when a first palette was supplied.
     */
    @Override
    public boolean isLinked() {
        return tintA != null;
    }

    /**
     * Always the first right-part frame region, with no random choice.
     */
    @Override
    public TextureRegionDrawable getBackgroundDrawable() {
        if (frameRegions == null) {
            return null;
        } else {
            return frameRegions[0];
        }
    }

    /**
     * True only for a split tile that has a frame row.
     */
    @Override
    public boolean isReversed() {
        return frameRegions != null;
    }

    /**
     * One less than maxColumns; for example, 5 gives 4 and 0 gives -1.
     */
    @Override
    public int getHeight() {
        return getColumn() - 1;
    }

    /**
     * Returns duration, not the scale field.
     */
    @Override
    public float getScale() {
        return duration;
    }

    /**
     * Always the first entry; getAltRegionLookup is the variant that picks randomly.
     */
    @Override
    public Junction.SegmentStyle getRegionLookup() {
        if (frameSet == null) {
            return null;
        } else {
            Junction.SegmentStyle segment = frameSet[0];
            return segment;
        }
    }

    /**
     * Uses the same random-index rule as getTextStyle, applied to frameSet.
     */
    @Override
    public Junction.SegmentStyle getAltRegionLookup() {
        if (frameSet == null) {
            return null;
        } else if (frameSet.length == 1) {
            return frameSet[0];
        } else {
            int tileRow = (int) (frameSet.length * GameMath.nextRandomA());
            return frameSet[tileRow];
        }
    }

    /**
     * Returns glowRadius, which stays -1 until setGlow is called.
     */
    @Override
    public float getAlpha() {
        return glowRadius;
    }

    /**
     * Returns the frameHold constructor argument.
     */
    @Override
    public int getRow() {
        return frameDelay;
    }

    /**
     * Returns the maxColumns constructor argument.
     */
    @Override
    public int getColumn() {
        return rows;
    }

    @Override
    public int getLayer() {
        return glowType;
    }

    /**
     * Returns the live array, so a caller that writes into it changes this tile.
     */
    @Override
    public Junction.SegmentStyle[] getRegionLookups() {
        return frameSet == null ? null : frameSet;
    }

    /**
     * Ignores tintA and tintB and always applies Palette.DEFAULT.
     */
    @Override
    public void setTint(Color fill) {
        Palette.DEFAULT.applyTo(fill);
    }

    /**
     * True when a cap row was given.
     */
    @Override
    public boolean isActive() {
        return capLeft != null;
    }

    /// Returns the focus drawable.
    @Override
    public TextureRegionDrawable getFocusDrawable() {
        return capLeft;
    }

    /// Multiplies the duration by the given factor.
    public TileDef scaleDuration(float multiplier) {
        // Repeated calls compound: 1000 scaled by 0.5 twice gives 250, and a factor of 0 pins it
        // at 0.
        duration *= multiplier;
        return this;
    }

    /**
     * This and the other with... setters edit only frameSet[0] and need it to be a TileFrame; with
     * no frame row, frameSet is null and the call throws.
     */
    public TileDef withCallback(ToggleActor.ActorFactory callback) {
        ((TileFrame) frameSet[0]).setCallback(callback);
        return this;
    }

    public TileDef withTint(Color color) {
        ((TileFrame) frameSet[0]).setTint(color);
        return this;
    }

    /// Moves the idle drawable to hover and sets idle to capFull, or to the first frame when there is none.
    public TileDef advanceCap() {
        // hover must take idle before idle is replaced; with no capFull, frameSet must be
        // non-null. A second call moves capFull into hover, so hover and idle can end up the same
        // drawable.
        hover = idle;
        idle = capFull == null ? frameSet[0].getBackground() : capFull;
        return this;
    }

    /**
     * Affects only what advanceCap, restoreIdle and getDisabledDrawable see; capLeft and capRight
     * keep the regions the constructor cut.
     */
    public TileDef setCapFull(TextureRegionDrawable cap) {
        capFull = cap;
        return this;
    }

    /**
     * Sets the first TileFrame's speed, which its getMinSize returns.
     */
    public TileDef withFrameDelay(int delay) {
        ((TileFrame) frameSet[0]).setSpeed(delay);
        return this;
    }

    /**
     * Overwrites the duration and next values the constructor derived from frameHold.
     */
    public TileDef withFrameSize(int newDuration, int newNext) {
        ((TileFrame) frameSet[0]).setDurationAndNext(newDuration, newNext);
        return this;
    }

    /**
     * left, top, right and bottom become the first TileFrame's regionX, regionY, regionWidth and
     * regionHeight.
     */
    public TileDef withMargins(int left, int top, int right, int bottom) {
        ((TileFrame) frameSet[0]).setRegion(left, top, right, bottom);
        return this;
    }

    public TileDef withFlip(boolean enabled, boolean visible) {
        flipY = enabled;
        flipX = visible;
        return this;
    }

    /**
     * A positive radius turns isChecked on.
     */
    public TileDef setGlow(float radius, int type) {
        glowRadius = radius;
        glowType = type;
        return this;
    }

    public TileDef withTintColor(Color color) {
        tint = color;
        return this;
    }

    /// Sets the idle drawable to capFull.
    public TileDef restoreIdle() {
        // Leaves hover untouched; idle becomes null if there is no cap.
        idle = capFull;
        return this;
    }

    public TileDef withOffset(int left, int top) {
        offsetX = left;
        offsetY = top;
        return this;
    }

    /// Each non-negative row index selects the region at srcY = srcPadY + (tileHeight + 1) * row;
    /// a negative index leaves that drawable empty.
    public TileDef(Texture atlas, int srcPadX, int srcPadY, int tileWidth, int tileHeight, int strokeWidth,
                   int cornerRadius, int columnCount, int frameHold, int starColors, int gridRowCount,
                   Palette defaultColor, Palette defaultAlt, int colBody, int colCap, int colFrame, int colIdle,
                   int colBonus, int colPalX, int colPalY, int maxColumns, boolean selectable, int sizePreset,
                   boolean cornerA, boolean cornerB, int subdivX) {
        // Constructor arguments are stored under other field names and read back through getters,
        // for example strokeWidth through getCount and maxColumns through getColumn.
        splitWidth = subdivX;
        marginLeft = strokeWidth;
        marginTop = cornerRadius;
        marginRight = columnCount;
        frameDelay = frameHold;
        marginBottom = starColors;
        columns = gridRowCount;
        rows = maxColumns;
        looping = selectable;
        regionKind = sizePreset;
        if (colBody >= 0) {
            // The +1 skips a one-pixel gap between rows; for example, srcPadY 2, tileHeight 16 and
            // row 3 give 2 + 17 * 3 = 53.
            int regionY = srcPadY + (tileHeight + 1) * colBody;
            // The split puts the left part at subdivX wide and the right part after it; for
            // example, tileWidth 32 and subdivX 12 give parts 12 and 20 wide.
            if (subdivX > 0) {
                bodyLeft = GameAssets.createDrawable(atlas, srcPadX, regionY, subdivX, tileHeight, cornerA, cornerB);
                bodyRight = GameAssets.createDrawable(atlas, srcPadX + subdivX, regionY, tileWidth - subdivX, tileHeight,
                        cornerA, cornerB);
            } else {
                bodyLeft = GameAssets.createDrawable(atlas, srcPadX, srcPadY + (tileHeight + 1) * colBody, tileWidth,
                        tileHeight, cornerA, cornerB);
                bodyRight = null;
            }
        } else {
            bodyLeft = null;
            bodyRight = null;
        }
        if (colCap >= 0) {
            // This local shadows the field so both branches can build the full cap before it is
            // stored; the else branch below assigns the field directly.
            TextureRegionDrawable capFull;
            int regionY = srcPadY + (tileHeight + 1) * colCap;
            if (subdivX > 0) {
                capLeft = GameAssets.createDrawable(atlas, srcPadX, regionY, subdivX, tileHeight, cornerA, cornerB);
                capRight = GameAssets.createDrawable(atlas, srcPadX + subdivX, regionY, tileWidth - subdivX,
                        tileHeight, cornerA, cornerB);
                // The full-width cap is cut in addition to the two parts, so advanceCap can still
                // show the whole tile.
                capFull = GameAssets.createDrawable(atlas, srcPadX, regionY, tileWidth, tileHeight, cornerA, cornerB);
            } else {
                capFull = GameAssets.createDrawable(atlas, srcPadX, srcPadY + (tileHeight + 1) * colCap, tileWidth,
                        tileHeight, cornerA, cornerB);
                // Unsplit, capLeft and capFull share one drawable, so flipping one flips the
                // other.
                capLeft = capFull;
                capRight = null;
            }
            this.capFull = capFull;
        } else {
            capLeft = null;
            capRight = null;
            capFull = null;
        }
        if (colFrame >= 0) {
            if (subdivX > 0) {
                int regionY = srcPadY + (tileHeight + 1) * colFrame;
                // The single TileFrame gets frameHold as duration and frameHold - 2 as next; for
                // example, frameHold 6 gives 6 and 4.
                frameSet = new Junction.SegmentStyle[] {new TileFrame(
                        GameAssets.createDrawable(atlas, srcPadX, regionY, subdivX, tileHeight, cornerA, cornerB),
                        frameHold, frameHold - 2)};
                frameRegions = new TextureRegionDrawable[] {GameAssets.createDrawable(atlas, srcPadX + subdivX, regionY,
                        tileWidth - subdivX, tileHeight, cornerA, cornerB)};
            } else {
                frameSet = new Junction.SegmentStyle[] {new TileFrame(GameAssets.createDrawable(atlas, srcPadX,
                        srcPadY + (tileHeight + 1) * colFrame, tileWidth, tileHeight, cornerA, cornerB), frameHold,
                        frameHold - 2)};
                frameRegions = null;
            }
        } else {
            frameSet = null;
            frameRegions = null;
        }
        if (colIdle >= 0) {
            idle = GameAssets.createDrawable(atlas, srcPadX, srcPadY + (tileHeight + 1) * colIdle, tileWidth,
                    tileHeight, cornerA, cornerB);
        } else {
            idle = null;
        }
        // hover always starts empty, whatever rows were given.
        hover = null;
        if (colBonus >= 0) {
            int regionY = srcPadY + (tileHeight + 1) * colBonus;
            // The upper half is topHeight high, and the lower half is bottomHeight high and starts
            // topHeight rows down. For example, tileHeight 16 gives two 8-pixel halves at offsets 0 and 8.
            int topHeight = tileHeight / 2;
            // The remainder goes to the lower half, which covers odd heights: 15 splits into 7 and
            // 8.
            int bottomHeight = tileHeight - topHeight;
            topHalf = GameAssets.createDrawable(atlas, srcPadX, regionY, tileWidth, topHeight, cornerA, cornerB);
            bottomHalf = GameAssets.createDrawable(atlas, srcPadX, regionY + topHeight, tileWidth, bottomHeight,
                    cornerA, cornerB);
        } else {
            topHalf = null;
            bottomHalf = null;
        }
        if (colPalX >= 0) {
            lineA = GameAssets.createDrawable(atlas, srcPadX, srcPadY + (tileHeight + 1) * colPalX, tileWidth,
                    tileHeight, cornerA, cornerB);
        } else {
            lineA = null;
        }
        if (colPalY >= 0) {
            lineB = GameAssets.createDrawable(atlas, srcPadX, srcPadY + (tileHeight + 1) * colPalY, tileWidth,
                    tileHeight, cornerA, cornerB);
        } else {
            lineB = null;
        }
        // Either palette may be null; setBackColor, setForeColor and isLinked check for that.
        tintA = defaultColor;
        tintB = defaultAlt;
    }

    /// Counts how many of the given booleans are true.
    private static int countTrue(boolean... flags) {
        // Used only by the flag constructor to turn a prefix of flags into a row index.
        int count = 0;
        for (int i = 0; i < flags.length; i++) {
            if (flags[i]) {
                count++;
            }
        }
        return count;
    }

    /// Creates UV regions from boolean presence flags (presence → row index), delegating to the indexed constructor.
    public TileDef(Texture atlas, int srcPadX, int srcPadY, int tileWidth, int tileHeight, int strokeWidth,
                   int cornerRadius, int columnCount, int frameHold, int starColors, int gridRowCount,
                   Palette defaultColor, Palette defaultAlt, boolean hasSeg0, boolean hasSeg1, boolean hasSeg2,
                   boolean hasSeg3, boolean hasSeg4, boolean hasSeg5, boolean hasSeg6, int maxColumns,
                   boolean selectable, int sizePreset, boolean cornerA, boolean cornerB, int subdivX) {
        // Rows are packed: each present segment gets the number of present flags up to and
        // including it, minus one. So flags true, false, true give body row 0, no cap and frame
        // row 1. The flags map in order to body, cap, frame, idle, bonus, first line and second
        // line.
        this(atlas, srcPadX, srcPadY, tileWidth, tileHeight, strokeWidth, cornerRadius, columnCount, frameHold,
                starColors, gridRowCount, defaultColor, defaultAlt, hasSeg0 ? countTrue(hasSeg0) - 1 : -1,
                hasSeg1 ? countTrue(hasSeg0, hasSeg1) - 1 : -1,
                hasSeg2 ? countTrue(hasSeg0, hasSeg1, hasSeg2) - 1 : -1,
                hasSeg3 ? countTrue(hasSeg0, hasSeg1, hasSeg2, hasSeg3) - 1 : -1,
                hasSeg4 ? countTrue(hasSeg0, hasSeg1, hasSeg2, hasSeg3, hasSeg4) - 1 : -1,
                hasSeg5 ? countTrue(hasSeg0, hasSeg1, hasSeg2, hasSeg3, hasSeg4, hasSeg5) - 1 : -1,
                hasSeg6 ? countTrue(hasSeg0, hasSeg1, hasSeg2, hasSeg3, hasSeg4, hasSeg5, hasSeg6) - 1 : -1, maxColumns,
                selectable, sizePreset, cornerA, cornerB, subdivX);
    }

    /// Same as the flag constructor without a second palette and without a split.
    public TileDef(Texture atlas, int srcPadX, int srcPadY, int tileWidth, int tileHeight, int strokeWidth,
                   int cornerRadius, int columnCount, int frameHold, int starColors, int gridRowCount,
                   Palette defaultColor, boolean hasSeg0, boolean hasSeg1, boolean hasSeg2, boolean hasSeg3,
                   boolean hasSeg4, boolean hasSeg5, boolean hasSeg6, int maxColumns, boolean selectable,
                   int sizePreset, boolean cornerA, boolean cornerB) {
        // Passes null as the second palette and -1 as subdivX, so no drawable is split.
        this(atlas, srcPadX, srcPadY, tileWidth, tileHeight, strokeWidth, cornerRadius, columnCount, frameHold,
                starColors, gridRowCount, defaultColor, (Palette) null, hasSeg0, hasSeg1, hasSeg2, hasSeg3, hasSeg4,
                hasSeg5, hasSeg6, maxColumns, selectable, sizePreset, cornerA, cornerB, -1);
    }

    /**
     * Per-frame settings around one drawable; the SegmentStyle getters expose the fields under
     * other names, for example getGap returns duration, getPadTop returns next and getMinSize
     * returns speed.
     */
    public static class TileFrame implements Junction.SegmentStyle {
        private int regionX;
        private int regionY;
        private int regionWidth;
        private int regionHeight;
        private Color tint;
        private ToggleActor.ActorFactory callback;
        /**
         * Defaults to 1 until setSpeed is called.
         */
        private int speed = 1;
        private final TextureRegionDrawable region;
        private int duration;
        private int next;

        /**
         * The region is fixed, while duration and next can later be replaced through
         * setDurationAndNext.
         */
        public TileFrame(TextureRegionDrawable region, int duration, int next) {
            this.region = region;
            this.duration = duration;
            this.next = next;
        }

        @Override
        public Color getColor() {
            return tint;
        }

        @Override
        public ToggleActor.ActorFactory getLabelStyle() {
            return callback;
        }

        @Override
        public int getPadTop() {
            return next;
        }

        /**
         * Returns regionWidth.
         */
        @Override
        public int getPadBottom() {
            return regionWidth;
        }

        /**
         * Returns regionY.
         */
        @Override
        public int getPadLeft() {
            return regionY;
        }

        /**
         * Returns regionHeight.
         */
        @Override
        public int getPadRight() {
            return regionHeight;
        }

        @Override
        public int getMinSize() {
            return speed;
        }

        /**
         * Returns regionX.
         */
        @Override
        public int getMaxSize() {
            return regionX;
        }

        @Override
        public int getGap() {
            return duration;
        }

        @Override
        public TextureRegionDrawable getBackground() {
            return region;
        }

        public TileFrame setCallback(ToggleActor.ActorFactory callback) {
            this.callback = callback;
            return this;
        }

        public TileFrame setTint(Color tint) {
            this.tint = tint;
            return this;
        }

        /**
         * Sets only the position and keeps the width and height from any earlier setRegion.
         */
        public TileFrame setOffset(int regionX, int regionY) {
            this.regionX = regionX;
            this.regionY = regionY;
            return this;
        }

        public TileFrame setSpeed(int speed) {
            this.speed = speed;
            return this;
        }

        /**
         * Sets position and size in one call, overwriting any earlier setOffset.
         */
        public TileFrame setRegion(int regionX, int regionY, int regionWidth, int regionHeight) {
            this.regionX = regionX;
            this.regionY = regionY;
            this.regionWidth = regionWidth;
            this.regionHeight = regionHeight;
            return this;
        }

        public TileFrame setDurationAndNext(int duration, int next) {
            this.duration = duration;
            this.next = next;
            return this;
        }

    }
}
