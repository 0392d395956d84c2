/*
 * Lays out a row of parking bays as horizontal texture strips and keeps its editor bounds current;
 * in play mode it also keeps one ParkedCar per bay. updateBounds rebuilds strip layouts, strip
 * positions and a four-corner bounding box from mBays, mDoubleBays and mAngle, and the setters,
 * loadState, attachTo and the angle handle all call it. setPlaying resizes and places
 * mCarSpawners, which drawAbove and drawSelection draw only while playing. The static tmpVector is
 * shared scratch space for layout and car placement.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

import se.ralnora.marcal.mixed.DefaultMap;
import se.ralnora.marcal.mixed.DynamicMap;
import se.nornevan.software.trafficbuilder.model.RenderContext;
import se.nornevan.software.trafficbuilder.model.extra.AnglePoint;
import se.nornevan.software.trafficbuilder.model.extra.EffectWorldObject;
import se.nornevan.software.trafficbuilder.model.extra.ExtraEffectType;
import se.nornevan.software.trafficbuilder.model.logic.EditorVector2;
import se.nornevan.software.trafficbuilder.model.pathing.base.BoundingBox;
import se.nornevan.software.trafficbuilder.view.graphics.assets.Assets;

public class ParkingLot extends EffectWorldObject {
    /**
     * Shared by every instance and overwritten in updateBounds and setPlaying, so its value only
     * holds within one call.
     */
    private static final Vector2 tmpVector = new Vector2();

    private float mChance = 0.3f;
    private int mBays = 5;
    private boolean mDoubleBays = true;
    float mAngle = 0;

    /**
     * Each strip covers up to five bays. mTexturesInUse counts the leading entries that hold a
     * current layout, and mPositions uses the same indices.
     */
    private final TextureRegion[] mTextures = new TextureRegion[4];
    private final Vector2[] mPositions = new Vector2[mTextures.length];
    private int mTexturesInUse = 0;

    private boolean mVisible = true;

    private boolean mPlay = false;

    private final List<ParkedCar> mCarSpawners = new ArrayList<ParkedCar>();
    /**
     * Both sizes use integer division, so remainders are dropped. A strip of n bays spans (n + 1)
     * * 2 + mBayWidth * n, which counts one 2-pixel separator before each bay and one after the
     * last.
     */
    private int mBayWidth = ((Assets.get().bayRegion.r() - 12) / 5);
    private int mBayDepth = ((Assets.get().bayRegion.s() - 2) / 2);

    /**
     * The handle's onAngleChanged adds its radian difference to mAngle as degrees, then re-runs
     * updateBounds.
     */
    private final AnglePoint mAngleVector;

    public ParkingLot(ExtraEffectType type) {
        super(type);

        for (int i = 0; i < mTextures.length; i++) {
            mTextures[i] = new TextureRegion(Assets.get().bayRegion.k());
            mPositions[i] = new Vector2();
        }

        mAngleVector = new AnglePoint(this) {
            @Override
            protected void onAngleChanged(float diff) {
                mAngle += Math.toDegrees(diff);
                updateBounds();
            }
        };

        setEditorPoints(new EditorVector2[]{this, mAngleVector});

        setRenderMask(6);
    }

    @Override
    public void updateBounds() {
        super.updateBounds();

        mAngleVector.updateVector();

        //Place all bay textures
        int width = mBays / 5;
        int start = mBays % 5;
        // Full five-bay strips come first, then at most one remainder strip. For example, mBays =
        // 12 gives width 2 and start 2, so there are three strips of 5, 5 and 2 bays.
        mTexturesInUse = width;
        for (int i = 0; i < width; i++) {
            layoutTexture(mTextures[i], 5, mDoubleBays);
        }
        // With mBays = 0 no strip is used, and drawAbove draws no bays.
        if (start > 0) {
            layoutTexture(mTextures[width], start, mDoubleBays);
            mTexturesInUse++;
        }

        tmpVector.a(1,0);
        tmpVector.f(mAngle);

        float op = 0;
        // The first strip sits at the lot's own position. Each later strip is offset by op, which
        // adds up every earlier strip's r() minus two.
        for (int i = 0; i < mTexturesInUse; i++) {

            if (i == 0) {
                mPositions[i].a(this);
            } else {
                tmpVector.d(op);
                mPositions[i].a(this).c(tmpVector);
            }

            //Consecutive textures overlap by two pixels
            op += mTextures[i].r() - 2;
        }

        // The corners span mBayWidth * mBays + (mBays + 1) * 2 across, and mBayDepth + 2 deep,
        // plus a further mBayDepth for double bays. These match layoutTexture's sizes, so the box
        // encloses every strip.
        QuadBounds.corners[0].a(0, 0).f(mAngle).c(getX(), getY());
        QuadBounds.corners[1].a(mBayWidth*mBays + (mBays + 1)*2, 0).f(mAngle).c(getX(), getY());
        QuadBounds.corners[2].a(mBayWidth*mBays + (mBays + 1)*2, ((mBayDepth + 2) + (isDoubleBays() ? mBayDepth : 0))).f(mAngle).c(getX(), getY());
        QuadBounds.corners[3].a(0, ((mBayDepth + 2) + (isDoubleBays() ? mBayDepth : 0))).f(mAngle).c(getX(), getY());
        QuadBounds.fitBounds(QuadBounds.corners, mBoundingBox);
    }

    @Override
    public BoundingBox getBoundingBox() {
        return mBoundingBox;
    }

    /**
     * The third and fourth arguments are linear interpolations. The third lies textureWidth /
     * bayRegion.r() of the way from l() to n(), and the fourth lies textureHeight / bayRegion.s()
     * of the way from m() to o(). Double rows use mBayDepth * 2 + 2, so the two rows share the
     * middle separator.
     */
    private void layoutTexture(TextureRegion texture, int bays, boolean doubleBays) {
        TextureRegion bayRegion = Assets.get().bayRegion;

        int textureWidth  = (bays + 1) * 2 + mBayWidth * bays;
        int textureHeight = doubleBays ? (mBayDepth * 2 + 2) : (mBayDepth + 2);

        texture.c(
                bayRegion.l(),
                bayRegion.m(),
                ((float) (textureWidth)) / bayRegion.r() * (bayRegion.n() - bayRegion.l()) + bayRegion.l(),
                ((float) (textureHeight)) / bayRegion.s() * (bayRegion.o() - bayRegion.m()) + bayRegion.m());
    }

    @Override
    public void animate(float delta) {
    }

    @Override
    public void drawAbove(RenderContext context) {
        // Visible lots are always drawn. Hidden lots are drawn only while editing, and that path
        // alone passes 1, 1, 1, 0.4f to the batch first.
        if (isVisible() || !mPlay) {
            context.begin();
            if (!mPlay && !isVisible()) {
                context.getBatch().a(1, 1, 1, 0.4f);
            }

            //Render all parking lots
            for (int i = 0; i < mTexturesInUse; i++) {
                context.getBatch().a(
                    mTextures[i],
                    mPositions[i].x,
                    mPositions[i].y,
                    0, 0,
                    mTextures[i].r(),
                    mTextures[i].s(),
                    1, 1,
                    mAngle);
            }
        }

        // Only spawners that currently have a vehicle are drawn, each after context.next().
        if (mPlay) {
            for (int i = 0; i < mCarSpawners.size(); i++) {
                if (mCarSpawners.get(i).hasVehicle()) {
                    context.next();
                    mCarSpawners.get(i).drawAbove(context);
                }
            }
        }
    }

    @Override
    public void drawSelection(RenderContext context) {
        if (mPlay) {
            context.begin();
            for (int i = 0; i < mCarSpawners.size(); i++) {
                if (mCarSpawners.get(i).hasVehicle()) {
                    context.next();
                    mCarSpawners.get(i).drawSelection(context);
                }
            }
        }
    }

    @Override
    public void setPlaying(boolean playing) {
        mPlay = playing;
        if (playing) {
            // One car per bay, doubled for double bays, so 5 double bays need 10 cars. Existing
            // spawners are reused, and the list is grown or trimmed to exactly that count.
            int cars = mBays + ((mDoubleBays) ? mBays : 0);

            for (int i = mCarSpawners.size(); i < cars; i++) {
                mCarSpawners.add(new ParkedCar(ExtraEffectType.PARKED_CAR));
            }

            while (mCarSpawners.size() > cars) {
                mCarSpawners.remove(mCarSpawners.size() - 1);
            }

            // Bay i is centred at i * mBayWidth + mBayWidth / 2 + (i + 1) * 2, past i + 1
            // separators, so bay 0 is at mBayWidth / 2 + 2. The first mBays spawners fill the near
            // row, and the rest fill the far row, pushed mBayDepth + 2 deeper and facing the
            // opposite way.
            if (mDoubleBays) {
                for (int i = 0; i < mBays; i++) {
                    ParkedCar spawner = mCarSpawners.get(i);
                    tmpVector.a(i * mBayWidth + mBayWidth / 2 + (i + 1) * 2, mBayDepth / 2).f(mAngle);
                    placeCar(spawner, tmpVector, 90);
                }
                for (int i = 0; i < mBays; i++) {
                    ParkedCar spawner = mCarSpawners.get(mBays + i);
                    tmpVector.a(i * mBayWidth + mBayWidth / 2 + (i + 1) * 2, mBayDepth + 2 + mBayDepth / 2).f(mAngle);
                    placeCar(spawner, tmpVector, -90);
                }
            } else {
                // A single row uses only the first mBays spawners, all at -90.
                for (int i = 0; i < mBays; i++) {
                    ParkedCar spawner = mCarSpawners.get(i);
                    tmpVector.a(i * mBayWidth + mBayWidth / 2 + (i + 1) * 2, mBayDepth / 2).f(mAngle);
                    placeCar(spawner, tmpVector, -90);
                }
            }
        }
    }

    /**
     * About 20% of cars take the flipped angle. All cars get jitter in [-3, 3), so with mAngle 0
     * and angle 90 the rotation falls in [87, 93) or [-93, -87).
     */
    private void placeCar(ParkedCar car, Vector2 fromTransform, float angle) {
        car.setChance(mChance);
        car.a(this).c(fromTransform);
        float al = Math.random() < 0.2f ? -angle : angle;
        car.setRotation(((float) -3 + (float) (Math.random() * 2 * 3)) + (mAngle + al));
        car.setPlaying(mPlay);
    }

    @Override
    public void loadState(DynamicMap<Integer> globalMap, DefaultMap stateMap) {
        super.loadState(globalMap, stateMap);

        // Missing keys keep the current values. updateBounds runs only after every field is read,
        // and the handle is then rotated to the loaded angle in radians.
        mAngle = stateMap.getFloatOrDefault("a", mAngle);
        mChance = stateMap.getFloatOrDefault("c", mChance);
        mDoubleBays = stateMap.getBooleanOrDefault("d", mDoubleBays);
        mBays = stateMap.getIntOrDefault("b", mBays);
        mVisible = stateMap.getBooleanOrDefault("w", mVisible);

        updateBounds();
        mAngleVector.rotate((float) Math.toRadians(mAngle));
    }

    @Override
    public void saveState(DefaultMap stateMap) {
        super.saveState(stateMap);

        // Uses the same keys that loadState reads.
        stateMap.putWarnOnOverwrite("a", mAngle);
        stateMap.putWarnOnOverwrite("c", mChance);
        stateMap.putWarnOnOverwrite("d", mDoubleBays);
        stateMap.putWarnOnOverwrite("b", mBays);
        stateMap.putWarnOnOverwrite("w", mVisible);
    }

    /**
     * Only relayouts the strips; the car spawners are resized on the next setPlaying(true).
     */
    public void setBays(int bays) {
        mBays = bays;
        updateBounds();
    }

    public int getBays() {
        return mBays;
    }

    public void setDoubleBays(boolean doubleBays) {
        mDoubleBays = doubleBays;
        updateBounds();
    }

    public boolean isDoubleBays() {
        return mDoubleBays;
    }

    public float getChance() {
        return mChance;
    }

    /**
     * Existing spawners keep their old chance until setPlaying places them again.
     */
    public void setChance(float chance) {
        mChance = chance;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    /**
     * mAngle is copied before setBays so that the updateBounds inside setBays uses the new angle,
     * and setDoubleBays runs last to produce the final layout.
     */
    @Override
    public void attachTo(EffectWorldObject other) {
        super.attachTo(other);

        if (other instanceof ParkingLot) {
            setChance(((ParkingLot) other).getChance());
            mAngle = ((ParkingLot) other).mAngle;
            mAngleVector.rotate((float) Math.toRadians(mAngle));
            setBays(((ParkingLot) other).getBays());
            mVisible = ((ParkingLot) other).mVisible;
            setDoubleBays(((ParkingLot) other).isDoubleBays());
        }
    }
}
