/*
 * An articulated truck actor with one RandomSignBoard trailer. The board picks one of three
 * junction sprite sets at random and builds two SignLamps from it, 44 apart, each adding four
 * SpriteActors to the board's group. When the board handles an event at its level, each lamp draws
 * its parts, alternating tinted and base colour. On each route start, each lamp passes its color
 * object to its Junction through setBackColor.
 */
package app.vehicle;

import app.assets.GameAssets;
import app.assets.Junction;
import app.game.GameMath;
import app.traffic.DrawContext;
import app.traffic.spawn.PathSequence;
import app.ui.SpriteActor;
import app.ui.anim.Binding;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner.VehicleType;

public class SignBoardElement extends ArticulatedVehicle implements TruckActor {
	
	
	public SignBoardElement(VehicleType t, Junction path, WeatherEffect weather, Binding bindTo) {
		super(t, path, weather, bindTo);
		
		Trailer[] trailers = new Trailer[1];
		trailers[0] = new RandomSignBoard(weather);
		
		setSegments(trailers);
	}
	
	/**
	 * Four sprites taken from one Junction's drawables, all given the same origin so they rotate
	 * together; offset shifts the whole lamp sideways.
	 */
	public class SignLamp {
		private final Junction lane;
		private final SpriteActor arrowA, arrowB, arrowC, arrowD;
		private final Color color = new Color();
		
		public SignLamp(Junction a, int offset) {
			lane = a;
			
			// cx, cy is a centre derived from the junction's count, padding, minimum width and
			// row. Each sprite uses it as its origin and is placed at its negative, shifted by
			// offset; with offset 44 the origin x is cx - 44 and the position x is -cx + 44.
			final float cx = a.getCount()  + a.getPadding() / 2.0f;
			final float cy = a.getMinWidth() + a.getRow() / 2.0f;
			
			arrowA = new SpriteActor(a.getHighlightDrawable());
			arrowA.setOrigin(cx - offset, cy);
			arrowA.setPosition(0 - cx + offset, 0 - cy - 3 - 0);
		
			arrowB = new SpriteActor(a.getFocusDrawable());
			arrowB.setOrigin(cx - offset, cy);
			arrowB.setPosition(0 - cx + offset, - cy - 3 - a.getHeight());

			arrowC = new SpriteActor(a.getDownDrawable());
			arrowC.setOrigin(cx - offset, cy);
			arrowC.setPosition(0 - cx + offset, - cy - + 3 - 1);

			arrowD = new SpriteActor(a.getAltRegionLookup().getBackground());
			arrowD.setOrigin(cx - offset, cy);
			arrowD.setPosition(0 - cx + offset, - cy - 3 - a.getHeight());
		}
		
		public void addTo(Group group) {
			group.addActor(arrowA);
			group.addActor(arrowB);
			group.addActor(arrowC);
			group.addActor(arrowD);
		}
		
		/**
		 * The drawing order is fixed: A tinted, C in the base colour, then B and D tinted. The
		 * tint must be set again after resetBaseColor, otherwise B and D would draw untinted.
		 */
		public void draw(DrawContext context) {
			
			context.setTintedColor(color);
			arrowA.draw(context.getBatch(), 1.0f);
			
			context.resetBaseColor();
			arrowC.draw(context.getBatch(), 1.0f);
			
			context.setTintedColor(color);
			arrowB.draw(context.getBatch(), 1.0f);
			arrowD.draw(context.getBatch(), 1.0f);
		}
		
		/**
		 * Passes this lamp's own Color object to the junction; draw tints with that same object.
		 */
		public void applyColor() {
			lane.setBackColor(color);
		}
	}
	
	public class RandomSignBoard extends Trailer {
		private final SignLamp[] arrows;
		
		public RandomSignBoard(WeatherEffect weather) {
			super(GameAssets.getInstance().vehicleSprite57, weather);
			
			// A result of 1 gives vehicleSprite03 and 2 gives vehicleSprite33; any other value
			// falls to vehicleSprite15. Every set gets lamps at offsets 0 and 44.
			final int r = GameMath.randomInt(1, 3);
			
			switch (r) {
			case 1:
				arrows = new SignLamp[] {
					new SignLamp(GameAssets.getInstance().vehicleSprite03, 0),
					new SignLamp(GameAssets.getInstance().vehicleSprite03, 44),
				};
				break;
			case 2:
				arrows = new SignLamp[] {
					new SignLamp(GameAssets.getInstance().vehicleSprite33, 0),
					new SignLamp(GameAssets.getInstance().vehicleSprite33, 44),
				};
				break;
			default:
				arrows = new SignLamp[] {
					new SignLamp(GameAssets.getInstance().vehicleSprite15, 0),
					new SignLamp(GameAssets.getInstance().vehicleSprite15, 44),
				};
			}
			
			
			
			// The lamp sprites join the trailer's group only after arrows is assigned, and they
			// stay in it for the trailer's lifetime.
			for (SignLamp a : arrows) {
				a.addTo(group);
			}
			
		}

		@Override
		public void handleEvent(int event, DrawContext context) {
			super.handleEvent(event, context);
			
			// Lamps draw only when isAtLevel(event) holds, after the trailer's own drawing for
			// that event.
			if (isAtLevel(event))
				for (SignLamp a : arrows) {
					a.draw(context);
				}
		}
		
		@Override
		public void startRoute(PathSequence route) {
			// Colours are passed to the junctions once per route, after the superclass route
			// start.
			super.startRoute(route);
			
			for (SignLamp a : arrows) {
				a.applyColor();
			}
			
		}
	}
	
	
	
	


}
