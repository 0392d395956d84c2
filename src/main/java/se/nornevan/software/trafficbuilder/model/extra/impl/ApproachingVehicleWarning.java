/*
 * Shows a blinking floating warning icon in the level while any path segment it watches has
 * vehicles on it, and hides the icon otherwise. addPathNodes stores the level and resets the icon,
 * and update does nothing until that has happened. Each update flips the icon's alpha on a fixed
 * period while it is shown. It then adds the icon to the level's floating objects, or removes it,
 * only when visibility changes. Watched segments are saved as ids, read back as ids by loadState
 * and resolved to segments by readState, so readState must follow loadState.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;
import java.util.List;

import se.ralnora.marcal.mixed.DefaultMap;
import se.ralnora.marcal.mixed.DynamicMap;
import se.nornevan.software.trafficbuilder.EffectVariants;
import se.nornevan.software.trafficbuilder.MathUtil;
import se.nornevan.software.trafficbuilder.model.LevelContext;
import se.nornevan.software.trafficbuilder.model.RenderContext;
import se.nornevan.software.trafficbuilder.model.extra.EffectWorldObject;
import se.nornevan.software.trafficbuilder.model.extra.ExtraEffectType;
import se.nornevan.software.trafficbuilder.model.extra.ExtraUpdatable;
import se.nornevan.software.trafficbuilder.model.extra.LogicEffectWorldObject;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathSegment;
import se.nornevan.software.trafficbuilder.view.ingame.floating.FloatingIcon;
import se.nornevan.software.trafficbuilder.view.render.MeshUtil;
import se.nornevan.software.trafficbuilder.view.render.assets.Assets;

public class ApproachingVehicleWarning extends LogicEffectWorldObject implements ExtraUpdatable {

	private static final long serialVersionUID = 163882388601280558L;

	/**
	 * A single icon instance is reused, so it is added to and removed from the level's floating
	 * objects, never recreated.
	 */
	private final FloatingIcon mFloatingIcon = new FloatingIcon();
	/**
	 * Stays null until addPathNodes runs, so update skips everything before then.
	 */
	private LevelContext mModel;
	private WarningIconType mIconType;

	/**
	 * Accumulated seconds since the last blink flip; mFull is the current phase, opaque or
	 * transparent.
	 */
	private float mTick = 0;
	private boolean mFull = true;

	/**
	 * Ids read by loadState; readState turns them into mTrainSegments. Null when the saved count
	 * is zero or missing.
	 */
	private int[] mTrainId;

	/**
	 * This list of train segments are the segments we are observing
	 */
	private final List<PathSegment> mTrainSegments = new ArrayList<PathSegment>();

	private boolean mVisible = false;
	private boolean mRenderConnections = false;

	public ApproachingVehicleWarning(ExtraEffectType type) {
		super(type);
		setRenderMask(16);
		// Gives mIconType a value before addPathNodes, getIconId or saveState read it.
		setIconType(0);
	}

	@Override
	public void update(float deltaTime) {
		if (mModel != null) {
			if (mVisible) {
				mTick += deltaTime;
				// Subtracting rather than zeroing keeps the remainder, so the period does not
				// drift: with 0.1 s frames the tick goes 0.1, 0.2, 0.3, then drops to 0.05 and the
				// alpha flips. A single call flips at most once, even when deltaTime exceeds 0.5.
				if (mTick >= 0.25f) {
					mTick -= 0.25f;
					mFull = !mFull;
					mFloatingIcon.setAlpha(mFull ? 1 : 0);
				}
			}

			// Visibility is rebuilt from scratch each update, so an empty segment list keeps the
			// warning hidden.
			boolean visible = false;

			for (int i = 0; i < mTrainSegments.size(); i++) {
				PathSegment segment = mTrainSegments.get(i);

				// Show the warning while any observed segment has vehicles on it
				if (segment.getTraffic().getVehicleCount() > 0) {
					visible = true;
					break;
				}
			}


			// Acting only on a change keeps the icon from being added twice or removed when
			// absent.
			if (visible != mVisible) {
				mVisible = visible;
				if (mVisible) {
					mModel.addFloatingObject(mFloatingIcon);
				}
				else {
					mModel.getFloatingObjects().remove(mFloatingIcon);
				}
			}
		}
	}

	@Override
	public void addPathNodes(LevelContext m, List<PathNode> list, List<PathSegment> listSegment) {
		super.addPathNodes(m, list, listSegment);
		mModel = m;
		// The icon sits at this object's position with zero size.
		mFloatingIcon.setBounds(getX(), getY(), 0, 0);

		mFloatingIcon.setIcon(mIconType.getIcon(), new Color(1, 0.5f, 0, 0.4f), true);
		mFloatingIcon.setAlpha(0);
		mVisible = false;
	}

	@Override
	public TextureRegion getTexture() {
		return Assets.getInstance().approachingVehicleWarning;
	}

	@Override
	public void drawMain(RenderContext buffer) {
		if (mRenderConnections) {
			for (int i = 0; i < mTrainSegments.size(); i++) {
				PathSegment segment = mTrainSegments.get(i);
				// Connects to the middle point of each segment; with 5 points that is index 5/2 =
				// 2.
				MeshUtil.drawConnection(buffer, this, segment.getPoint(segment.getPointCount() / 2));
			}
		}

		if (! isHidden()) draw(buffer);
	}

	@Override
	public void loadState(DynamicMap<Integer> formatter, DefaultMap data) {
		super.loadState(formatter, data);

		int trains = data.getIntOrDefault("tc", 0);

		if (trains > 0) {
			mTrainId = new int[trains];

			for (int i = 0; i < trains; i++) {
				// A missing entry becomes -1 and is dropped later if readState finds no segment
				// for it.
				mTrainId[i] = data.getIntOrDefault("tp" + i, -1);
			}
		}
		else {
			mTrainId = null;
		}

		final int iconId = data.getIntOrDefault("i", 0);
		// An unknown id falls back to the first icon type.
		setIconType(iconId);
	}

	@Override
	public void readState(DynamicMap<Integer> formatter) {
		super.readState(formatter);

		// Clearing first stops repeated reads from duplicating entries. Ids with no matching
		// segment are skipped, so the list can be shorter than mTrainId.
		mTrainSegments.clear();

		if (mTrainId == null) return;
		if (mTrainId.length > 0) {
			for (int i = 0; i < mTrainId.length; i++) {
				PathSegment trainSegment = formatter.getAs(mTrainId[i], PathSegment.class);
				if (trainSegment != null) mTrainSegments.add(trainSegment);
			}
		}
	}

	@Override
	public void saveState(DefaultMap data) {
		super.saveState(data);
		// The count comes from resolved segments, so unresolved ids are not written back; 0
		// matches the default loadState uses.
		data.putIfChanged("tc", mTrainSegments.size(), 0);

		for (int i = 0; i < mTrainSegments.size(); i++) {
			PathSegment segment = mTrainSegments.get(i);
			data.putWarnOnOverwrite("tp"+i, segment.getId());
		}

		data.putWarnOnOverwrite("i", mIconType.getId());
	}

	@Override
	protected int loadLayer(DefaultMap data) {
		// The layer is fixed at 1, whatever the data holds.
		return 1;
	}

	@Override
	protected boolean matchesType(int meshType) {
		return true;
	}

	@Override
	public void attachTo(EffectWorldObject other) {
		super.attachTo(other);
	}

	/**
	 * Drops observed segments that are no longer part of the level.
	 */
	public void removeMissingSegments(LevelContext m) {
		int i = 0;
		// The index moves on only when nothing was removed, because a removal shifts the next
		// element into slot i.
		while (i < mTrainSegments.size()) {
			PathSegment seg = mTrainSegments.get(i);
			if (seg == null || ! m.getPathSegments().contains(seg)) mTrainSegments.remove(i);
			else i++;
		}
	}

	public int getIconId() {
		return mIconType.getId();
	}

	public void setIconType(int iconId) {
		// Assumes warningIconTypes has at least one entry, since index 0 is the fallback.
		mIconType = MathUtil.findById(EffectVariants.getInstance().warningIconTypes, iconId);
		if (mIconType == null) mIconType = EffectVariants.getInstance().warningIconTypes[0];
	}
	
	public List<PathSegment> getTrainSegments() {
		return mTrainSegments;
	}

	public void setRenderConnections(boolean render) {
		mRenderConnections = render;
	}

}
