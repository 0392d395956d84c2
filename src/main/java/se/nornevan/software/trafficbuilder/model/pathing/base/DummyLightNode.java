/*
 * A path node that draws a traffic light on a pole and keeps its node logic flagged as a dummy.
 * Rendering happens in three passes: the stem and box, then the mount and light, then an overlay
 * with the label, an optional touch zone and the selection highlight. Light creation and logic
 * application both defer to the base class and then set the dummy flag.
 */
package se.nornevan.software.trafficbuilder.model.pathing.base;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import se.nornevan.software.trafficbuilder.Session;
import se.nornevan.software.trafficbuilder.model.RenderContext;
import se.nornevan.software.trafficbuilder.model.logic.NodeLogic;
import se.nornevan.software.trafficbuilder.model.pathing.SegmentType;
import se.nornevan.software.trafficbuilder.view.render.assets.Assets;

public class DummyLightNode extends PathNodeRenderable {

	private static final long serialVersionUID = -3125808498420975353L;

	public DummyLightNode() {
		super(SegmentType.DUMMY_LIGHT_NODE);
	}
	
	@Override
	public void render(RenderContext r, PathSegment segment) {
		r.getBatch().a(0.0f, 0.0f, 0.0f, r.getLightSettings().getAlpha());

		TextureRegion mount = Assets.getInstance().poleTexture;
		// Mount width grows with the light settings scale, so a scale of 1.5 gives 12 units.
		r.getBatch().a(mount, this.x, this.y - 1.5f, 8.0f * r.getLightSettings().getScale(), mount.r());

		this.getLight().renderLight(this.getX(), this.getY(), r);
	}

	@Override
	public void renderStem(RenderContext r, PathSegment segment) {
		r.resetColor();
		
		TextureRegion stem = Assets.getInstance().poleTexture;
		r.getBatch().a(stem, this.x  - 0.75f, this.y - 8.0f, stem.r(), 8.5f);
		
		TextureRegion box = Assets.getInstance().lightBoxTexture;
		r.getBatch().a(0.0f, 0.0f, 0.0f, 1.0F); // render the signal box in black
		r.getBatch().a(box, this.x - 1.0f, this.y - 8.0f, 2.0f, 4.0f);
	}

	@Override
	public void renderOverlay(RenderContext r, PathSegment segment) {
		this.getLight().renderLabel(this.getX() - 10.0f, this.getY() - 16.0f, r);
		
		// The touch zone is drawn only while editing and with the session's touch-zone option on,
		// at 0.2 alpha.
		if (r.isEditing() && Session.getInstance().isShowLightTouchZone()) {
			r.setAlpha(0.2f);
			this.getLight().renderTouchZone(this.x, this.y, r);
		}


		if (this.getLight().isSelected()) {
			this.getLight().renderSelection(this.x, this.y, r);
		}
	}

	@Override
	public NodeLogic createLight() {
		NodeLogic nodeLogic = super.createLight();
		nodeLogic.setDummy(true);
		return nodeLogic;
	}

	@Override
	public void applyLogic(boolean isProductionMode, NodeLogic masterLogic) {
		super.applyLogic(isProductionMode, masterLogic);
		// The flag is set on the passed-in master logic after the base class has applied it.
		masterLogic.setDummy(true);
	}
}
