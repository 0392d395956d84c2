/*
 * Models, draws and persists a decorative building on top of Block3D. Its height is the floor
 * count times a per-floor value picked by the detail flag, and two strategy enums, WallType and
 * RoofType, build and draw the wall and roof meshes. When a type changes, the building stores that
 * constant's own buffers from createData, createVerts and createColors in mSideData, mRoofVerts,
 * mRoofColors and mRoofData. updateGeometry asks the wall type and then the roof type to refill
 * their vertex arrays, applyEnvironment recomputes shaded colours, and drawWalls and drawRoof
 * issue the meshes. loadState and saveState map the fields to short keys in a DefaultMap, and the
 * hipped roof types add one flag per panel.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import static se.nornevan.software.trafficbuilder.model.logic.ColorUtil.rgba;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import se.ralnora.marcal.mixed.DefaultMap;
import se.ralnora.marcal.mixed.DynamicMap;
import se.nornevan.software.trafficbuilder.model.RenderContext;
import se.nornevan.software.trafficbuilder.model.color.BuildingColor;
import se.nornevan.software.trafficbuilder.model.environment.Environment;
import se.nornevan.software.trafficbuilder.model.extra.EffectWorldObject;
import se.nornevan.software.trafficbuilder.model.extra.ExtraEffectType;
import se.nornevan.software.trafficbuilder.model.logic.AngleUtil;
import se.nornevan.software.trafficbuilder.model.logic.ColorUtil;
import se.nornevan.software.trafficbuilder.model.logic.EditorVector2;
import se.nornevan.software.trafficbuilder.view.render.MeshUtil;
import se.nornevan.software.trafficbuilder.view.render.assets.Assets;

/**
 * A decorative building.
 */
public class DecorativeBuilding extends Block3D {
	
	/**
	 * Per-building slots owned by the current roof type, replaced whenever the roof type changes.
	 * HIPPED and HIPPED_2 store four Boolean panel flags here, indexed by TOP_1..TOP_4; FLAT
	 * stores null.
	 */
	Object[] mRoofData;
	/**
	 * Per-building slots owned by the current wall type. OFFICE keeps its TextureRegion at index
	 * 0; the other wall types store null.
	 */
	Object[] mSideData;
	
	/**
	 * Colours used to draw each roof mesh, at the same index as mRoofVerts, so a roof type's
	 * createColors and createVerts must return arrays of equal length.
	 */
	Color[] mRoofColors;
	float[][] mRoofVerts;
	
	/**
	 * Wall palette. loadState looks entries up by id through BuildingColor.findById and saveState
	 * writes the id, so ids must stay unique and stable. The default mSideColor is taken by array
	 * index, so reordering entries changes that default.
	 */
	public static final BuildingColor[] WALL_COLORS = new BuildingColor[] {
			new BuildingColor(9, rgba(112, 113, 84, 255)),
			new BuildingColor(10, rgba(201, 199, 165, 255)),
			new BuildingColor(11, rgba(97, 93, 68, 255)),
			new BuildingColor(2, rgba(190, 174, 155, 255)),
			new BuildingColor(13, rgba(121, 114, 125, 255)),
			new BuildingColor(14, rgba(221, 196, 199, 255)),
			new BuildingColor(8, rgba(171, 166, 170, 255)),
			new BuildingColor(16, rgba(233, 191, 141, 255)),
			new BuildingColor(17, rgba(176, 138, 110, 255)),
			new BuildingColor(1, rgba(216, 200, 185, 255)),
			new BuildingColor(19, rgba(61, 63, 66, 255)),
			new BuildingColor(7, rgba(178, 184, 196, 255)),
			new BuildingColor(21, rgba(201, 172, 143, 255)),
			new BuildingColor(22, rgba(48, 94, 83, 255)),
			new BuildingColor(23, rgba(175, 150, 147, 255)),
			new BuildingColor(24, rgba(176, 99, 108, 255)),
			new BuildingColor(25, rgba(204, 205, 194, 255)),
			new BuildingColor(26, rgba(219, 209, 179, 255)),
			new BuildingColor(6, rgba(156, 101, 106, 255)),
			new BuildingColor(5, rgba(152, 165, 159, 255)),
			new BuildingColor(29, rgba(226, 181, 132, 255)),
			new BuildingColor(30, rgba(197, 162, 171, 255)),
			new BuildingColor(31, rgba(190, 164, 116, 255)),
			new BuildingColor(4, rgba(250, 250, 250, 255)),
			new BuildingColor(32, rgba(91, 77, 58, 255)),
			new BuildingColor(33, rgba(111, 119, 137, 255)),
			new BuildingColor(34, rgba(200, 133, 106, 255)),
			new BuildingColor(35, rgba(139, 193, 168, 255)),		
	};
	
	/**
	 * Roof palette, handled like WALL_COLORS: saved and loaded by id, while the default mRoofColor
	 * is picked by array position.
	 */
	public static final BuildingColor[] ROOF_COLORS = new BuildingColor[] {
		new BuildingColor(32, rgba(112, 113, 84, 255)),
		new BuildingColor(10, rgba(201, 199, 165, 255)),
		new BuildingColor(11, rgba(97, 93, 68, 255)),
		new BuildingColor(12, rgba(190, 174, 155, 255)),
		new BuildingColor(8, rgba(121, 114, 125, 255)),
		new BuildingColor(14, rgba(221, 196, 199, 255)),
		new BuildingColor(9, rgba(171, 166, 170, 255)),
		new BuildingColor(16, rgba(233, 191, 141, 255)),
		new BuildingColor(17, rgba(176, 138, 110, 255)),
		new BuildingColor(1, rgba(216, 200, 185, 255)),
		new BuildingColor(3, rgba(61, 63, 66, 255)),
		new BuildingColor(20, rgba(178, 184, 196, 255)),
		new BuildingColor(21, rgba(201, 172, 143, 255)),
		new BuildingColor(22, rgba(48, 94, 83, 255)),
		new BuildingColor(23, rgba(175, 150, 147, 255)),
		new BuildingColor(24, rgba(176, 99, 108, 255)),
		new BuildingColor(25, rgba(204, 205, 194, 255)),
		new BuildingColor(26, rgba(219, 209, 179, 255)),
		new BuildingColor(6, rgba(156, 101, 106, 255)),
		new BuildingColor(28, rgba(152, 165, 159, 255)),
		new BuildingColor(29, rgba(226, 181, 132, 255)),
		new BuildingColor(30, rgba(197, 162, 171, 255)),
		new BuildingColor(31, rgba(190, 164, 116, 255)),
		new BuildingColor(4, rgba(250, 250, 250, 255)),
		new BuildingColor(5, rgba(91, 77, 58, 255)),
		new BuildingColor(7, rgba(111, 119, 137, 255)),
		new BuildingColor(34, rgba(200, 133, 106, 255)),
		new BuildingColor(35, rgba(139, 193, 168, 255)),		
};

	/**
	 * One constant per wall style. Each constant builds its own side data, fills mSide1Verts and
	 * mSide2Verts in updateWall, shades mSide1Color and mSide2Color in applyEnvironment, and draws
	 * both sides in drawWall. The id, not the ordinal, is saved under "wt", which is why the ids
	 * do not follow declaration order.
	 */
	public enum WallType {
		
		FLAT(0, "TODO") {
			@Override
			Object[] createData() {
				return null;
			}
			
			@Override
			void drawWall(RenderContext ctx, DecorativeBuilding building) {
				// Each of the two visible sides is drawn with its own shaded colour, which
				// applyEnvironment computed earlier.
				ctx.setColor(building.mSide1Color);
				MeshUtil.drawMesh(ctx.getBatch(), 0, 0, building.mSide1Verts, Assets.get().baseTexture);
				ctx.setColor(building.mSide2Color);
				MeshUtil.drawMesh(ctx.getBatch(), 0, 0, building.mSide2Verts, Assets.get().baseTexture);
			}
			
			@Override
			void updateWall(DecorativeBuilding building) {
				// Picks the corner with the largest y as topCorner, testing mCorner4 first; later
				// corners replace it only on a strictly larger y, so a tie keeps the corner tested
				// first. The two sides are the edges from topCorner to its neighbours, and each
				// becomes a quad extended by -dy in y. For example, one non-detail floor gives dy
				// = 7.
				float dy = building.getHeight();
				EditorVector2 topCorner = building.mCorner4;
				if (building.mCorner3.y > topCorner.y) topCorner = building.mCorner3;
				if (building.mCorner2.y > topCorner.y) topCorner = building.mCorner2;
				if (building.mCorner1.y > topCorner.y) topCorner = building.mCorner1;
				EditorVector2 leftCorner = building.getAdjacentCorner(topCorner, -1);
				EditorVector2 rightCorner = building.getAdjacentCorner(topCorner, +1);
				MeshUtil.fillQuad(Color.c, Assets.get().baseTexture, building.mSide1Verts, 
								  topCorner.x, topCorner.y,
								  leftCorner.x, leftCorner.y,
								  leftCorner.x, leftCorner.y - dy,
								  topCorner.x, topCorner.y - dy);
				
				MeshUtil.fillQuad(Color.c, Assets.get().baseTexture, building.mSide2Verts, 
						   topCorner.x, topCorner.y,
						   rightCorner.x, rightCorner.y,
						   rightCorner.x, rightCorner.y - dy,
						   topCorner.x, topCorner.y - dy);

			}

			@Override
			void applyEnvironment(Environment environment, DecorativeBuilding building) {
				// Each side's shade is its shadow value lowered by 0.05 before it is applied to
				// the wall colour. For example, a shadow of 0.3 is applied as 0.25.
				ColorUtil.applyShade(building.mSideColor.getColor(), building.mSide1Shadow - 0.05f, building.mSide1Color);
				ColorUtil.applyShade(building.mSideColor.getColor(), building.mSide2Shadow - 0.05f, building.mSide2Color);
			}
		},
		/**
		 * Same geometry as FLAT, but the quads take their texture from a per-building
		 * TextureRegion of officeTexture instead of baseTexture. Drawing and shading are delegated
		 * to FLAT.
		 */
		OFFICE(1, "TODO") {
			
			// Index of the TextureRegion inside mSideData, matching the single slot built by
			// createData.
			int TEXTURE = 0;
			
			@Override
			Object[] createData() {
				return new Object[] { new TextureRegion(Assets.get().officeTexture) };
			}
			
			@Override
			void drawWall(RenderContext ctx, DecorativeBuilding building) {
				FLAT.drawWall(ctx, building);				
			}
						
			@Override
			void updateWall(DecorativeBuilding building) {
				// Relies on mSideData having come from OFFICE.createData. applyWallType guarantees
				// this whenever the wall type switches to OFFICE.
				TextureRegion textureRegion = (TextureRegion) building.mSideData[TEXTURE];
				// startY subtracts the difference of the two officeTexture values once per floor.
				// For example, with values 100 and 80 and 3 floors it is 100 - 20 * 3 = 40.
				float startY = Assets.get().officeTexture.m() - ( Assets.get().officeTexture.m() - Assets.get().officeTexture.o() ) * building.mFloors;
				
				textureRegion.e( startY );
				
				float dy = building.getHeight();
				EditorVector2 topCorner = building.mCorner4;
				if (building.mCorner3.y > topCorner.y) topCorner = building.mCorner3;
				if (building.mCorner2.y > topCorner.y) topCorner = building.mCorner2;
				if (building.mCorner1.y > topCorner.y) topCorner = building.mCorner1;
				EditorVector2 leftCorner = building.getAdjacentCorner(topCorner, -1);
				EditorVector2 rightCorner = building.getAdjacentCorner(topCorner, +1);
				MeshUtil.fillQuad(Color.c, textureRegion, building.mSide1Verts, 
								  topCorner.x, topCorner.y,
								  leftCorner.x, leftCorner.y,
								  leftCorner.x, leftCorner.y - dy,
								  topCorner.x, topCorner.y - dy);
				
				MeshUtil.fillQuad(Color.c, textureRegion, building.mSide2Verts, 
						   topCorner.x, topCorner.y,
						   rightCorner.x, rightCorner.y,
						   rightCorner.x, rightCorner.y - dy,
						   topCorner.x, topCorner.y - dy);				
			}
			
			@Override
			void applyEnvironment(Environment environment, DecorativeBuilding building) {
				FLAT.applyEnvironment(environment, building);		
			}
		},
		/**
		 * Like FLAT, except that top points lying on mCorner2 or mCorner3 are lowered to the roof
		 * line, so those wall corners have no vertical extent.
		 */
		SLOPED(3, "TODO") {
			@Override
			Object[] createData() {
				return null;
			}
			
			@Override
			void drawWall(RenderContext ctx, DecorativeBuilding building) {
				ctx.setColor(building.mSide1Color);
				MeshUtil.drawMesh(ctx.getBatch(), 0, 0, building.mSide1Verts, Assets.get().baseTexture);
				ctx.setColor(building.mSide2Color);
				MeshUtil.drawMesh(ctx.getBatch(), 0, 0, building.mSide2Verts, Assets.get().baseTexture);
			}
			
			@Override
			void updateWall(DecorativeBuilding building) {
				float dy = building.getHeight();
				EditorVector2 topCorner = building.mCorner4;
				if (building.mCorner3.y > topCorner.y) topCorner = building.mCorner3;
				if (building.mCorner2.y > topCorner.y) topCorner = building.mCorner2;
				if (building.mCorner1.y > topCorner.y) topCorner = building.mCorner1;
				EditorVector2 leftCorner = building.getAdjacentCorner(topCorner, -1);
				EditorVector2 rightCorner = building.getAdjacentCorner(topCorner, +1);
				// A corner that is mCorner2 or mCorner3 gets its top point shifted by the full
				// height, which makes it equal to its bottom point. If leftCorner is mCorner2, the
				// quad's second and third vertices coincide and the side becomes a triangle; if
				// both topCorner and leftCorner are mCorner2 or mCorner3, the side collapses to a
				// line at height dy.
				float dy1 = (leftCorner == building.mCorner3 || leftCorner == building.mCorner2) ? dy: 0;
				float dy2 = (rightCorner == building.mCorner3 || rightCorner == building.mCorner2) ? dy: 0;;
				float dy3 = (topCorner == building.mCorner3 || topCorner == building.mCorner2) ? dy: 0;;
				MeshUtil.fillQuad(Color.c, Assets.get().baseTexture, building.mSide1Verts, 
								  topCorner.x, topCorner.y - dy3,
								  leftCorner.x, leftCorner.y - dy1,
								  leftCorner.x, leftCorner.y - dy,
								  topCorner.x, topCorner.y - dy);
				
				MeshUtil.fillQuad(Color.c, Assets.get().baseTexture, building.mSide2Verts, 
						   topCorner.x, topCorner.y - dy3,
						   rightCorner.x, rightCorner.y - dy2,
						   rightCorner.x, rightCorner.y - dy,
						   topCorner.x, topCorner.y - dy);
			}

			@Override
			void applyEnvironment(Environment environment, DecorativeBuilding building) {
				FLAT.applyEnvironment(environment, building);				
			}
		},
		/**
		 * No walls. hasWalls reports false for this type, and all four hooks do nothing.
		 */
		NONE(2, "TODO") {
			@Override
			Object[] createData() {
				return null;
			}

			@Override
			void drawWall(RenderContext ctx, DecorativeBuilding building) {				
			}
			
			@Override
			void updateWall(DecorativeBuilding building) {
			}

			@Override
			void applyEnvironment(Environment environment, DecorativeBuilding building) {				
			}
		};
		
		/**
		 * Persisted identifier that fromId maps back to a constant.
		 */
		private final int mId;
		private final String mNameKey;
				
		private WallType(int id, String nameKey) {
			mId = id;
			mNameKey = nameKey;
		}
		
		public int getId () {
			return mId;
		}
		
		/**
		 * Any unknown id, including the -1 that loadState passes when "wt" is absent, falls back
		 * to FLAT.
		 */
		public static WallType fromId (int id) {
			if ( WallType.FLAT.getId() == id ) {
				return WallType.FLAT;
			} else if ( WallType.OFFICE.getId() == id ) {
				return WallType.OFFICE;
			} else if ( WallType.NONE.getId() == id ) {
				return WallType.NONE;
			} else if ( WallType.SLOPED.getId() == id ) {
				return WallType.SLOPED;
			} else {
				return WallType.FLAT;
			}
		}

		/**
		 * The building calls these from drawWalls, applyEnvironment and updateGeometry. Each one
		 * reads building state directly, so it needs the vertex arrays and colours the constructor
		 * created.
		 */
		abstract void drawWall ( RenderContext ctx, DecorativeBuilding building );
		abstract void applyEnvironment ( Environment environment, DecorativeBuilding building );
		abstract void updateWall ( DecorativeBuilding building );
		
		/**
		 * Called only when applyWallType switches to a different type, and the result becomes
		 * mSideData. Setting the same type again keeps the existing data.
		 */
		abstract Object[] createData ();
	}	

	/**
	 * One constant per roof style. Each constant supplies per-building vertex, colour and data
	 * arrays and the matching update, shade and draw hooks. Panel accessors and state hooks
	 * default to no-ops, so a roof without panels reports every panel as false and ignores panel
	 * changes.
	 */
	public enum RoofType {
		
		FLAT (0, "TODO!") {			
			// Both index the single entry of the arrays that createVerts and createColors return.
			int COLOR = 0;
			int VERT = 0;

			@Override
			float[][] createVerts() {
				return new float[][] {
					MeshUtil.createVerts ()
				};
			}
			
			@Override
			Color[] createColors() {
				return new Color[] {
						new Color()
				};
			}
			
			@Override
			Object[] createData() {
				return null;
			}
			
			@Override
			void drawRoof(RenderContext ctx, DecorativeBuilding building) {
				ctx.setColor(building.mRoofColors[ COLOR ]);
				MeshUtil.drawMesh(ctx.getBatch(), 0, 0, building.mRoofVerts[ VERT ], Assets.get().baseTexture);
			}
			
			@Override
			void updateRoof(DecorativeBuilding building) {
				// The flat roof is shaded by floor count rather than by the environment, because
				// applyEnvironment is empty for this type. For example, 10 floors give a factor of
				// 0.06. Because of this, the roof colour changes only when updateRoof runs.
				float factor = 0.006f * building.mFloors;
				ColorUtil.applyShade(building.mRoofColor.getColor(), factor, building.mRoofColors[ COLOR ]);

				float dy = building.getHeight();
				// One quad spans the four corners, each moved by -dy, and the shaded roof colour
				// is passed both here and to the context in drawRoof.
				MeshUtil.fillQuad(building.mRoofColors[ COLOR ], Assets.get().baseTexture, building.mRoofVerts[ VERT ], 
						          building.mCorner1.x, building.mCorner1.y - dy,
								  building.mCorner2.x, building.mCorner2.y - dy,
								  building.mCorner3.x, building.mCorner3.y - dy,
								  building.mCorner4.x, building.mCorner4.y - dy);
					
			}
			
			@Override
			void applyEnvironment(Environment environment, DecorativeBuilding building) {		
			}
		},
		
		/**
		 * Four roof panels, one per building edge, meet two ridge points, POS_A and POS_B. Each
		 * panel can be switched off through its flag in mRoofData.
		 */
		HIPPED (1, "TODO!") {
			// These scratch vectors live on the enum constant, so every building with this roof
			// type shares them. Their values are only meaningful within one updateRoof call.
			Vector2 POS_A = new Vector2();
			Vector2 POS_B = new Vector2();
			Vector2 POS_TMP = new Vector2();
			
			// Panel indexes into mRoofVerts, mRoofColors and mRoofData. They also form the save
			// keys "rp0" to "rp3".
			int TOP_1 = 0;
			int TOP_2 = 1;
			int TOP_3 = 2;
			int TOP_4 = 3;

			@Override
			float[][] createVerts() {
				return new float[][] {
					MeshUtil.createVerts(), 
					MeshUtil.createVerts(),
					MeshUtil.createVerts(),
					MeshUtil.createVerts()
				};
			}
			
			@Override
			Color[] createColors() {
				return new Color[] {
						new Color(1, 1, 1, 1),
						new Color(1, 1, 1, 1),
						new Color(1, 1, 1, 1),
						new Color(1, 1, 1, 1)						
				};
			}
			
			@Override
			Object[] createData() {
				// Every panel starts switched on, which also happens whenever the roof type is
				// switched to this one.
				return new Object[] {
					true, true, true, true	
				};
			}
			
			@Override
			void drawRoof(RenderContext ctx, DecorativeBuilding building) {
				
				// A switched-off panel at the side shadow index is still drawn, but with the wall
				// colour of that side. The index comes from Block3D and selects both the flag and
				// the mesh. These meshes are issued first, and the enabled panels follow in roof
				// colours.
				if ( ! ((Boolean)building.mRoofData[ building.mSide1ShadowIndex  ]) ) {
					ctx.setColor(building.mSide1Color);
					MeshUtil.drawMesh(ctx.getBatch(), 0, 0, building.mRoofVerts[ building.mSide1ShadowIndex ], Assets.get().baseTexture);
				}
		
				if ( ! ((Boolean)building.mRoofData[ building.mSide2ShadowIndex]) ) {
					ctx.setColor(building.mSide2Color);
					MeshUtil.drawMesh(ctx.getBatch(), 0, 0, building.mRoofVerts[ building.mSide2ShadowIndex ], Assets.get().baseTexture);				
				}
				
				if ( isPanel1 ( building ) ) {
					ctx.setColor(building.mRoofColors[ TOP_1 ]);
					MeshUtil.drawMesh(ctx.getBatch(), 0, 0, building.mRoofVerts[ TOP_1 ], Assets.get().baseTexture);
				}		

				if ( isPanel2 ( building ) ) {
					ctx.setColor(building.mRoofColors[ TOP_2 ]);
					MeshUtil.drawMesh(ctx.getBatch(), 0, 0, building.mRoofVerts[ TOP_2 ], Assets.get().baseTexture);
				}				

				if ( isPanel3 ( building ) ) {
					ctx.setColor(building.mRoofColors[ TOP_3 ]);
					MeshUtil.drawMesh(ctx.getBatch(), 0, 0, building.mRoofVerts[ TOP_3 ], Assets.get().baseTexture);
				}				

				if ( isPanel4 ( building ) ) {
					ctx.setColor(building.mRoofColors[ TOP_4 ]);
					MeshUtil.drawMesh(ctx.getBatch(), 0, 0, building.mRoofVerts[ TOP_4 ], Assets.get().baseTexture);
				}				
			}

			@Override
			void applyEnvironment(Environment environment, DecorativeBuilding building) {
				// Panel i is shaded by mVertShadows[i], so the vertex shadow order must match
				// TOP_1..TOP_4.
				ColorUtil.applyShade(building.mRoofColor.getColor(), building.mVertShadows[0], building.mRoofColors[ TOP_1 ]);
				ColorUtil.applyShade(building.mRoofColor.getColor(), building.mVertShadows[1], building.mRoofColors[ TOP_2 ]);
				ColorUtil.applyShade(building.mRoofColor.getColor(), building.mVertShadows[2], building.mRoofColors[ TOP_3 ]);
				ColorUtil.applyShade(building.mRoofColor.getColor(), building.mVertShadows[3], building.mRoofColors[ TOP_4 ]);				
			}

			@Override
			void updateRoof(DecorativeBuilding building) {
				// The panel flags decide where the ridge points go. They are read before any
				// geometry is computed, and every quad is filled even for switched-off panels,
				// because drawRoof may still draw those in wall colour.
				float dy = building.getHeight();
	
				boolean e1Match = isPanel1 ( building );
				boolean e2Match = isPanel2 ( building );
				boolean e3Match = isPanel3 ( building );
				boolean e4Match = isPanel4 ( building );

								
				// xSpan is the length of edge 4-3 and ySpan the length of edge 1-4. The longer one
				// decides which way the ridge runs before the panel flags are considered.
				float xSpan = AngleUtil.edgeLength(building.mCorner4, building.mCorner3);
				float ySpan = AngleUtil.edgeLength(building.mCorner1, building.mCorner4);
				
				// When x is longer, orientationA stays true only if panel 1 or panel 3 is on;
				// otherwise it is true only if panels 2 and 4 are both off. For example, a 20 by
				// 10 building with all panels on gives true; a 10 by 20 building gives false
				// unless panels 2 and 4 are off.
				boolean orientationA = xSpan > ySpan;
				
				if ( orientationA ) {
					orientationA = e1Match || e3Match;
				} else {
					orientationA = !( e2Match || e4Match );
				}
				
				if ( orientationA ) {
					// POS_TMP is built from mCorner3, mCorner4 and half of ySpan, and it then
					// adjusts each ridge point depending on the flag of the end panel on that
					// side.
					POS_TMP.a(building.mCorner3).b(building.mCorner4).d( ySpan / 2 );
				
					// First side
					if ( e1Match && e3Match ) {
						POS_A.a(building.mCorner1).b(building.mCorner4).a(0.5f).c(building.mCorner4);
					} else if ( e1Match ) {				
						POS_A.a(building.mCorner4);
					} else {				
						POS_A.a(building.mCorner1);
					}		
					POS_A.c( e4Match ? POS_TMP : Vector2.c_3 );
					
					// Other side
					if ( e1Match && e3Match ) {
						POS_B.a(building.mCorner2).b(building.mCorner3).a(0.5f).c(building.mCorner3);
					} else if ( e1Match ) {				
						POS_B.a(building.mCorner3);
					} else {
						POS_B.a(building.mCorner2);
					}				
					POS_B.b( e2Match ? POS_TMP : Vector2.c_3 );
					
					// Raise the ridge slightly
					POS_A.c(0, -ySpan * 0.1f);
					POS_B.c(0, -ySpan * 0.1f);
				} else {
					// Mirror of the branch above with the roles of the axes swapped. Here panels 2
					// and 4 choose the start corners, and panels 1 and 3 decide how POS_TMP
					// adjusts each point.
					POS_TMP.a(building.mCorner4).b(building.mCorner1).d( xSpan / 2 );
					
					// First side
					if ( e2Match && e4Match )  {
						POS_A.a(building.mCorner2).b(building.mCorner1).a(0.5f).c(building.mCorner1);
					} else if( e2Match ) {
						POS_A.a(building.mCorner1);
					} else {
						POS_A.a(building.mCorner2);
					}		
					POS_A.c( e1Match ? POS_TMP : Vector2.c_3 );

					// Other side
					if ( e2Match && e4Match )  {
						POS_B.a(building.mCorner3).b(building.mCorner4).a(0.5f).c(building.mCorner4);
					} else if( e2Match ) {
						POS_B.a(building.mCorner4);
					} else {
						POS_B.a(building.mCorner3);
					}
					POS_B.b( e3Match ? POS_TMP : Vector2.c_3 );
					POS_A.c(0, -xSpan * 0.1f);
					POS_B.c(0, -xSpan * 0.1f);
				}

				// Panel 1 joins edge 1-2 to the ridge, panel 2 joins edge 2-3, panel 3 joins edge
				// 4-3 and panel 4 joins edge 4-1. orientationA swaps which ridge point completes
				// panels 1 and 2 versus panels 3 and 4. Every vertex is moved by -dy.
				MeshUtil.fillQuad(Color.c, Assets.get().baseTexture, building.mRoofVerts[ TOP_1 ], 
						building.mCorner1.x, building.mCorner1.y - dy,
						building.mCorner2.x, building.mCorner2.y - dy,
						orientationA ? POS_B.x : POS_A.x,
						(orientationA ? POS_B.y : POS_A.y) - dy, 
						POS_A.x, POS_A.y - dy);

				MeshUtil.fillQuad(Color.c, Assets.get().baseTexture, building.mRoofVerts[ TOP_2 ], 
						building.mCorner2.x, building.mCorner2.y - dy,
						building.mCorner3.x, building.mCorner3.y - dy,
						POS_B.x, 
						POS_B.y - dy, 
						orientationA ? POS_B.x : POS_A.x, 
						(orientationA ? POS_B.y : POS_A.y) - dy);

				MeshUtil.fillQuad(Color.c, Assets.get().baseTexture, building.mRoofVerts[ TOP_3 ], 
						building.mCorner4.x, building.mCorner4.y - dy,
						orientationA ? POS_A.x : POS_B.x,
						(orientationA ? POS_A.y : POS_B.y) - dy, 
						POS_B.x, POS_B.y - dy, 
						building.mCorner3.x, building.mCorner3.y - dy);

				MeshUtil.fillQuad(Color.c, Assets.get().baseTexture, building.mRoofVerts[ TOP_4 ], 
						building.mCorner4.x, building.mCorner4.y - dy,
						building.mCorner1.x,  building.mCorner1.y - dy, 
						POS_A.x, POS_A.y - dy, 
						orientationA ? POS_A.x : POS_B.x,
						(orientationA ? POS_A.y : POS_B.y) - dy);			
			}

			// Only writes the flags. The geometry is rebuilt later through setRoofPanels'
			// updateBounds call. mRoofData must come from this type's createData.
			@Override
			void setPanels(boolean panel1, boolean panel2, boolean panel3, boolean panel4, DecorativeBuilding building) {
				building.mRoofData[TOP_1] = panel1;
				building.mRoofData[TOP_2] = panel2;
				building.mRoofData[TOP_3] = panel3;
				building.mRoofData[TOP_4] = panel4;
			}
			
			@Override
			boolean isPanel1(DecorativeBuilding building) {
				return (boolean) building.mRoofData[TOP_1];
			}
			
			@Override
			boolean isPanel2(DecorativeBuilding building) {
				return (boolean) building.mRoofData[TOP_2];
			}
			
			@Override
			boolean isPanel3(DecorativeBuilding building) {
				return (boolean) building.mRoofData[TOP_3];
			}
			
			@Override
			boolean isPanel4(DecorativeBuilding building) {
				return (boolean) building.mRoofData[TOP_4];
			}
			
			// A missing "rp" key defaults to true, so data saved without panel keys loads with
			// every panel on.
			@Override
			void loadState(DecorativeBuilding building, DefaultMap map) {			
				setPanels( 
						map.getBooleanOrDefault("rp" + TOP_1, true), 
						map.getBooleanOrDefault("rp" + TOP_2, true),
						map.getBooleanOrDefault("rp" + TOP_3, true),
						map.getBooleanOrDefault("rp" + TOP_4, true),
						building
					);
			}
			
			@Override
			void saveState(DecorativeBuilding building, DefaultMap map) {
				// These keys go into the same map the building's saveState has just filled, so
				// they must not collide with its keys.
				map.putWarnOnOverwrite("rp" + TOP_1, isPanel1(building));
				map.putWarnOnOverwrite("rp" + TOP_2, isPanel2(building));
				map.putWarnOnOverwrite("rp" + TOP_3, isPanel3(building));
				map.putWarnOnOverwrite("rp" + TOP_4, isPanel4(building));
			}		
		},		
		/**
		 * Same panel layout as HIPPED. It differs in how the ridge direction is chosen and in how
		 * a switched-off end panel moves a ridge point: it calls b with POS_TMP instead of c.
		 */
		HIPPED_2 (2, "TODO!") {
			Vector2 POS_A = new Vector2();
			Vector2 POS_B = new Vector2();
			Vector2 POS_TMP = new Vector2();
			
			int TOP_1 = 0;
			int TOP_2 = 1;
			int TOP_3 = 2;
			int TOP_4 = 3;

			@Override
			float[][] createVerts() {
				return new float[][] {
					MeshUtil.createVerts(), 
					MeshUtil.createVerts(),
					MeshUtil.createVerts(),
					MeshUtil.createVerts()
				};
			}
			
			@Override
			Color[] createColors() {
				return new Color[] {
						new Color(1, 1, 1, 1),
						new Color(1, 1, 1, 1),
						new Color(1, 1, 1, 1),
						new Color(1, 1, 1, 1)						
				};
			}
			
			@Override
			Object[] createData() {
				return new Object[] {
					true, true, true, true	
				};
			}
			
			@Override
			void drawRoof(RenderContext ctx, DecorativeBuilding building) {
				
				if ( ! ((Boolean)building.mRoofData[ building.mSide1ShadowIndex  ]) ) {
					ctx.setColor(building.mSide1Color);
					MeshUtil.drawMesh(ctx.getBatch(), 0, 0, building.mRoofVerts[ building.mSide1ShadowIndex ], Assets.get().baseTexture);
				}
		
				if ( ! ((Boolean)building.mRoofData[ building.mSide2ShadowIndex]) ) {
					ctx.setColor(building.mSide2Color);
					MeshUtil.drawMesh(ctx.getBatch(), 0, 0, building.mRoofVerts[ building.mSide2ShadowIndex ], Assets.get().baseTexture);				
				}
				
				if ( isPanel1 ( building ) ) {
					ctx.setColor(building.mRoofColors[ TOP_1 ]);
					MeshUtil.drawMesh(ctx.getBatch(), 0, 0, building.mRoofVerts[ TOP_1 ], Assets.get().baseTexture);
				}		

				if ( isPanel2 ( building ) ) {
					ctx.setColor(building.mRoofColors[ TOP_2 ]);
					MeshUtil.drawMesh(ctx.getBatch(), 0, 0, building.mRoofVerts[ TOP_2 ], Assets.get().baseTexture);
				}				

				if ( isPanel3 ( building ) ) {
					ctx.setColor(building.mRoofColors[ TOP_3 ]);
					MeshUtil.drawMesh(ctx.getBatch(), 0, 0, building.mRoofVerts[ TOP_3 ], Assets.get().baseTexture);
				}				

				if ( isPanel4 ( building ) ) {
					ctx.setColor(building.mRoofColors[ TOP_4 ]);
					MeshUtil.drawMesh(ctx.getBatch(), 0, 0, building.mRoofVerts[ TOP_4 ], Assets.get().baseTexture);
				}				
			}

			@Override
			void applyEnvironment(Environment environment, DecorativeBuilding building) {
				ColorUtil.applyShade(building.mRoofColor.getColor(), building.mVertShadows[0], building.mRoofColors[ TOP_1 ]);
				ColorUtil.applyShade(building.mRoofColor.getColor(), building.mVertShadows[1], building.mRoofColors[ TOP_2 ]);
				ColorUtil.applyShade(building.mRoofColor.getColor(), building.mVertShadows[2], building.mRoofColors[ TOP_3 ]);
				ColorUtil.applyShade(building.mRoofColor.getColor(), building.mVertShadows[3], building.mRoofColors[ TOP_4 ]);				
			}

			@Override
			void updateRoof(DecorativeBuilding building) {
				float dy = building.getHeight();
		
				boolean e1Match = isPanel1 ( building );
				boolean e2Match = isPanel2 ( building );
				boolean e3Match = isPanel3 ( building );
				boolean e4Match = isPanel4 ( building );

				float xSpan = AngleUtil.edgeLength(building.mCorner4, building.mCorner3);
				float ySpan = AngleUtil.edgeLength(building.mCorner1, building.mCorner4);

				// The direction is decided in two stages. The first stage requires both panels 1
				// and 3 for a wide building, or rejects the tall case only when panels 2 and 4 are
				// both on. Its result then goes through the HIPPED rule. For example, a wide
				// building with all panels on gives true, a tall one with all panels on gives
				// false, and a wide one with only panel 1 on gives true through the second stage's
				// else branch.
				boolean orientationA = xSpan > ySpan;
				
				if ( orientationA ) {
					orientationA = e1Match && e3Match;
				} else {
					orientationA = !( e4Match && e2Match );
				}
				
				if ( orientationA ) {
					orientationA = e1Match || e3Match;
				} else {
					orientationA = !( e2Match || e4Match );
				}
				
				if ( orientationA ) {
					POS_TMP.a(building.mCorner3).b(building.mCorner4).d( ySpan / 2 );
				
					// First side
					if ( e1Match && e3Match ) {
						POS_A.a(building.mCorner1).b(building.mCorner4).a(0.5f).c(building.mCorner4);
					} else if ( e1Match ) {				
						POS_A.a(building.mCorner4);
					} else {				
						POS_A.a(building.mCorner1);
					}		
					// A switched-on panel 4 adds POS_TMP with c, while a switched-off one uses b,
					// so the ridge point moves the opposite way instead of staying put.
					if ( e4Match ) {
						POS_A.c( POS_TMP );
					} else {
						POS_A.b( POS_TMP );
					}
						
					// Other side
					if ( e1Match && e3Match ) {
						POS_B.a(building.mCorner2).b(building.mCorner3).a(0.5f).c(building.mCorner3);
					} else if ( e1Match ) {				
						POS_B.a(building.mCorner3);
					} else {
						POS_B.a(building.mCorner2);
					}		
					if ( e2Match ) {
						POS_B.b( POS_TMP );
					} else {
						POS_B.c( POS_TMP );
					}
					
					// Raise the ridge slightly
					POS_A.c(0, -ySpan * 0.1f);
					POS_B.c(0, -ySpan * 0.1f);
				} else {
					POS_TMP.a(building.mCorner4).b(building.mCorner1).d( xSpan / 2 );
					
					// First side
					if ( e2Match && e4Match )  {
						POS_A.a(building.mCorner2).b(building.mCorner1).a(0.5f).c(building.mCorner1);
					} else if( e2Match ) {
						POS_A.a(building.mCorner1);
					} else {
						POS_A.a(building.mCorner2);
					}		

					// Panel 1 plays the role that panel 4 has in the other branch: c when it is
					// on, b when it is off.
					if ( e1Match ) {
						POS_A.c( POS_TMP );
					} else {
						POS_A.b( POS_TMP );
					}		

					// Other side
					if ( e2Match && e4Match )  {
						POS_B.a(building.mCorner3).b(building.mCorner4).a(0.5f).c(building.mCorner4);
					} else if( e2Match ) {
						POS_B.a(building.mCorner4);
					} else {
						POS_B.a(building.mCorner3);
					}
		
					if ( e3Match ) {
						POS_B.b( POS_TMP );
					} else {
						POS_B.c( POS_TMP );
					}
					POS_A.c(0, -xSpan * 0.1f);
					POS_B.c(0, -xSpan * 0.1f);
				}

				MeshUtil.fillQuad(Color.c, Assets.get().baseTexture, building.mRoofVerts[ TOP_1 ], 
						building.mCorner1.x, building.mCorner1.y - dy,
						building.mCorner2.x, building.mCorner2.y - dy,
						orientationA ? POS_B.x : POS_A.x,
						(orientationA ? POS_B.y : POS_A.y) - dy, 
						POS_A.x, POS_A.y - dy);

				MeshUtil.fillQuad(Color.c, Assets.get().baseTexture, building.mRoofVerts[ TOP_2 ], 
						building.mCorner2.x, building.mCorner2.y - dy,
						building.mCorner3.x, building.mCorner3.y - dy,
						POS_B.x, 
						POS_B.y - dy, 
						orientationA ? POS_B.x : POS_A.x, 
						(orientationA ? POS_B.y : POS_A.y) - dy);

				MeshUtil.fillQuad(Color.c, Assets.get().baseTexture, building.mRoofVerts[ TOP_3 ], 
						building.mCorner4.x, building.mCorner4.y - dy,
						orientationA ? POS_A.x : POS_B.x,
						(orientationA ? POS_A.y : POS_B.y) - dy, 
						POS_B.x, POS_B.y - dy, 
						building.mCorner3.x, building.mCorner3.y - dy);

				MeshUtil.fillQuad(Color.c, Assets.get().baseTexture, building.mRoofVerts[ TOP_4 ], 
						building.mCorner4.x, building.mCorner4.y - dy,
						building.mCorner1.x,  building.mCorner1.y - dy, 
						POS_A.x, POS_A.y - dy, 
						orientationA ? POS_A.x : POS_B.x,
						(orientationA ? POS_A.y : POS_B.y) - dy);			
			}

			@Override
			void setPanels(boolean panel1, boolean panel2, boolean panel3, boolean panel4, DecorativeBuilding building) {
				building.mRoofData[TOP_1] = panel1;
				building.mRoofData[TOP_2] = panel2;
				building.mRoofData[TOP_3] = panel3;
				building.mRoofData[TOP_4] = panel4;
			}
			
			@Override
			boolean isPanel1(DecorativeBuilding building) {
				return (boolean) building.mRoofData[TOP_1];
			}
			
			@Override
			boolean isPanel2(DecorativeBuilding building) {
				return (boolean) building.mRoofData[TOP_2];
			}
			
			@Override
			boolean isPanel3(DecorativeBuilding building) {
				return (boolean) building.mRoofData[TOP_3];
			}
			
			@Override
			boolean isPanel4(DecorativeBuilding building) {
				return (boolean) building.mRoofData[TOP_4];
			}
			
			@Override
			void loadState(DecorativeBuilding building, DefaultMap map) {			
				setPanels( 
						map.getBooleanOrDefault("rp" + TOP_1, true), 
						map.getBooleanOrDefault("rp" + TOP_2, true),
						map.getBooleanOrDefault("rp" + TOP_3, true),
						map.getBooleanOrDefault("rp" + TOP_4, true),
						building
					);
			}
			
			@Override
			void saveState(DecorativeBuilding building, DefaultMap map) {
				map.putWarnOnOverwrite("rp" + TOP_1, isPanel1(building));
				map.putWarnOnOverwrite("rp" + TOP_2, isPanel2(building));
				map.putWarnOnOverwrite("rp" + TOP_3, isPanel3(building));
				map.putWarnOnOverwrite("rp" + TOP_4, isPanel4(building));
			}
		};
		
		private final int mId;
		private final String mNameKey;
				
		private RoofType(int id, String nameKey) {
			mId = id;
			mNameKey = nameKey;
		}
		
		public int getId () {
			return mId;
		}
		
		/**
		 * Defaults for roof types without panels: setting does nothing and every query returns
		 * false, which attachTo then copies to the receiving building.
		 */
		void setPanels ( boolean panel1, boolean panel2, boolean panel3, boolean panel4, DecorativeBuilding building ) { };
		boolean isPanel1 (DecorativeBuilding building) { return false; };
		boolean isPanel2 (DecorativeBuilding building) { return false; };
		boolean isPanel3 (DecorativeBuilding building) { return false; };
		boolean isPanel4 (DecorativeBuilding building) { return false; };
		
		/**
		 * Ids 0 to 2 map to constants, and anything else, including the -1 used when "rt" is
		 * missing, gives FLAT.
		 */
		public static RoofType fromId (int id) {
			if ( RoofType.FLAT.getId() == id ) {
				return RoofType.FLAT;
			} else if ( RoofType.HIPPED.getId() == id ) {
				return RoofType.HIPPED;
			} else if ( RoofType.HIPPED_2.getId() == id ) {
				return RoofType.HIPPED_2;
			} else {
				return RoofType.FLAT;
			}
		}
		
		/**
		 * Roof types without extra state neither read nor write any keys.
		 */
		void loadState(DecorativeBuilding building, DefaultMap map) { }
		void saveState(DecorativeBuilding building, DefaultMap map) { }

		abstract void drawRoof ( RenderContext ctx, DecorativeBuilding building );
		abstract void applyEnvironment ( Environment environment, DecorativeBuilding building );
		abstract void updateRoof ( DecorativeBuilding building );
		
		abstract Object[] createData ();
		abstract float[][] createVerts();
		abstract Color[] createColors();

	}
	
	private static final Vector2 TEMP_VECTOR = new Vector2();
	
	/**
	 * Multiplied by the per-floor height in getHeight. It is saved under "f".
	 */
	int mFloors = 1;
	float[] mSide1Verts;
	float[] mSide2Verts;
	
	/**
	 * Chooses 3.4 or 7 units per floor in getHeight. It is saved under "d", and loadLayer reads
	 * the same key to pick layer 1.
	 */
	private boolean mDetail = false;
	/**
	 * When false, drawShadow skips the base shadow entirely. It is saved under "s".
	 */
	private boolean mShadows = true;
		
	/**
	 * Default colours are picked by palette position, not by id.
	 */
	BuildingColor mRoofColor = ROOF_COLORS[6];
	BuildingColor mSideColor = WALL_COLORS[9];
	
	/**
	 * Shaded wall colours written by the wall type's applyEnvironment. They are read by drawWall
	 * and by the hipped roofs when a panel is switched off.
	 */
	Color mSide1Color = new Color(1, 1, 1, 1);
	Color mSide2Color = new Color(1, 1, 1, 1);

	private RoofType mRoofType;
	private WallType mWallType;
			
	/**
	 * The side vertex arrays must exist before the types are set, because the wall hooks write
	 * into them. The first setRoofType call skips its bounds update because no wall type is set
	 * yet; setWallType then completes it.
	 */
	public DecorativeBuilding(ExtraEffectType type) {
		super(type);
	
		mSide1Verts = MeshUtil.createVerts();
		mSide2Verts = MeshUtil.createVerts();
		
		setRoofType ( RoofType.FLAT );
		setWallType ( WallType.FLAT );

		setRenderMask(24);
	}

	/**
	 * Sets the type and then refreshes bounds. applyWallType alone only swaps the type, which lets
	 * loadState defer one updateBounds to the end.
	 */
	public void setWallType(WallType wallType) {
		applyWallType(wallType);
		updateBounds();
	}

	public void applyWallType(WallType wallType) {
		// Setting the current type again keeps mSideData, so an OFFICE TextureRegion is not
		// rebuilt.
		if ( mWallType != wallType ) {
			mWallType = wallType;
			mSideData = mWallType.createData();
		}	
	}
	
	public WallType getWallType() {
		return mWallType;
	}

	public void setRoofType(RoofType roofType) {
		applyRoofType ( roofType );
		updateBounds();
	}
	
	/**
	 * Switching to a different roof type replaces colours, vertices and data together. This resets
	 * any panel flags to the new type's defaults, while setting the same type again keeps them.
	 */
	public void applyRoofType(RoofType roofType) {
		if ( mRoofType != roofType ) {
			mRoofType = roofType;
			mRoofColors = mRoofType.createColors();
			mRoofVerts = roofType.createVerts();
			mRoofData = roofType.createData();
		}
	}
	
	public RoofType getRoofType() {
		return mRoofType;
	}

	public void setShadows(boolean shadows) {
		this.mShadows = shadows;
	}
	
	public boolean isShadows() {
		return mShadows;
	}

	/**
	 * Skipped until both types are set, which happens only during construction, before setWallType
	 * has run.
	 */
	@Override
	public void updateBounds() {
		if ( mRoofType != null && mWallType != null ) {
			super.updateBounds();
		}		
	}
	
	/**
	 * Order matters here. Each apply call replaces the buffers of its type before later steps use
	 * them, the roof type's loadState runs only after applyRoofType so it writes into that type's
	 * own mRoofData, and a single updateBounds runs at the end.
	 */
	@Override
	public void loadState ( DynamicMap<Integer> vt, DefaultMap dm ) {
		super.loadState ( vt, dm );

		mDetail = dm.getBooleanOrDefault("d", mDetail);
		mFloors = dm.getIntOrDefault("f", mFloors);
		
		// If "rc" is missing, the current colour's id is looked up again, which keeps the current
		// colour.
		mRoofColor = BuildingColor.findById ( ROOF_COLORS, dm.getIntOrDefault("rc", mRoofColor.getId() ));
		applyRoofType(RoofType.fromId(dm.getIntOrDefault ( "rt", -1 ) ));
		
		mSideColor = BuildingColor.findById ( WALL_COLORS, dm.getIntOrDefault("wc", mSideColor.getId() ));
		
		applyWallType( WallType.fromId(dm.getIntOrDefault ( "wt", -1 )));
		
		// Data without a "wt" key only has the "w" flag for walls
		if ( ! dm.containsKey("wt") ) {		
			if ( dm.getBooleanOrDefault("w", true) ) {
				applyWallType( WallType.FLAT );
			} else {
				applyWallType( WallType.NONE );
			}
		}
		
		mShadows = dm.getBooleanOrDefault("s", mShadows ); 
		mRoofType.loadState ( this, dm );
		updateBounds();
	}

	@Override
	protected int loadLayer(DefaultMap dm) {
		return dm.getBooleanOrDefault("d", false) ? 1 : 0;
	}
	
	/**
	 * Writes the same keys loadState reads, except the legacy "w". The roof type's panel keys are
	 * added last.
	 */
	@Override
	public void saveState ( DefaultMap dm ) {
		super.saveState ( dm );
				
		dm.putWarnOnOverwrite ( "f", mFloors );
		dm.putWarnOnOverwrite ( "rc", mRoofColor.getId() );
		dm.putWarnOnOverwrite ( "rt", mRoofType.getId() );
		dm.putWarnOnOverwrite ( "wc", mSideColor.getId() );
		dm.putWarnOnOverwrite ( "wt", mWallType.getId() );
		dm.putWarnOnOverwrite ( "d",  mDetail );
		dm.putWarnOnOverwrite ( "s",  mShadows );
		mRoofType.saveState(this, dm);
	}
	
	@Override
	public void drawOverlay(RenderContext ctx) {
		drawTop( ctx );
		
		if ( ctx.isEditMode() ) {			
			drawSelection(ctx, true);
		}		
	}
	
	@Override
	protected void drawShadow(RenderContext ctx, boolean preview) {
		if ( mShadows ) {
			super.drawShadow(ctx, preview);
		}
	}

	@Override
	public void drawMain(RenderContext ctx) {
		drawBody(ctx);
	}

	@Override
	protected void drawWalls(RenderContext ctx) {
		mWallType.drawWall(ctx, this);
	}
	
	@Override
	protected void drawRoof(RenderContext ctx) {
		mRoofType.drawRoof ( ctx, this );
    }
	
	@Override
	public float getHeight () {
		return ( mFloors ) * (mDetail ? 3.4f: 7) ;  
	}
	
	public int getFloors() {
		return mFloors;
	}
	
	/**
	 * Unlike the other setters, this one rebuilds the geometry directly instead of calling
	 * updateBounds.
	 */
	public void setFloors(int mFloors) {
		this.mFloors = mFloors;
		updateGeometry();
	}

	@Override
	protected boolean hasWalls() {
		return mWallType != WallType.NONE;
	}
	
	public boolean isDetail() {
		return mDetail;
	}
	
	public void setDetail(boolean detail) {
		this.mDetail = detail;
		updateBounds();
	}
	
	@Override
    protected void updateGeometry() { 
		super.updateGeometry();
		
		mWallType.updateWall( this );
		mRoofType.updateRoof ( this );
	}

	@Override
	protected void applyEnvironment(Environment environment) {	
		super.applyEnvironment(environment);

		mWallType.applyEnvironment( environment, this );
		mRoofType.applyEnvironment( environment, this );
	}

	@Override
	protected void updateShadowVerts(float direction) {
		if ( mWallType == WallType.SLOPED ) {
			float xoffset = getHeight() * direction;
			
			// The corner furthest in the shadow direction
			EditorVector2 attachedPoint;
			
			// The shadow attaches at the corner with the smallest x for a negative direction, or
			// the largest x otherwise. Ties keep the corner tested first, starting with mCorner1.
			if ( direction < 0 ) {
				attachedPoint = mCorner1;
				if ( mCorner2.x < attachedPoint.x ) attachedPoint = ( mCorner2 );
				if ( mCorner3.x < attachedPoint.x ) attachedPoint = ( mCorner3 );
				if ( mCorner4.x < attachedPoint.x ) attachedPoint = ( mCorner4 );
			} else {
				attachedPoint = mCorner1;
				if ( mCorner2.x > attachedPoint.x ) attachedPoint = ( mCorner2 );
				if ( mCorner3.x > attachedPoint.x ) attachedPoint = ( mCorner3 );
				if ( mCorner4.x > attachedPoint.x ) attachedPoint = ( mCorner4 );
			}
	
			EditorVector2 leftPoint = getAdjacentCorner(attachedPoint, -1);
			EditorVector2 rightPoint = getAdjacentCorner(attachedPoint, 1);
				
			float dyFull = getHeight();
			
			// Points on mCorner1 or mCorner4 keep their y and are shifted by xoffset. Points on
			// mCorner2 or mCorner3 are not shifted in x and are instead moved by the full height,
			// matching the lowered corners of the sloped wall.
			float dx1 = (leftPoint != mCorner3 && leftPoint != mCorner2) ? xoffset: 0;
			float dx2 = (rightPoint != mCorner3 && rightPoint != mCorner2) ? xoffset: 0;;
			float dx3 = (attachedPoint != mCorner3 && attachedPoint != mCorner2) ? xoffset: 0;;

			float dy1 = (leftPoint != mCorner3 && leftPoint != mCorner2) ? 0: -dyFull;
			float dy2 = (rightPoint != mCorner3 && rightPoint != mCorner2) ? 0: -dyFull;;
			float dy3 = (attachedPoint != mCorner3 && attachedPoint != mCorner2) ? 0: -dyFull;;
			
			MeshUtil.fillQuad(Color.c, getShadowTexture1(), mVertsShadow1,
							  attachedPoint.x, attachedPoint.y + dy3,
							  leftPoint.x, leftPoint.y + dy1,
							  leftPoint.x + dx1, leftPoint.y + dy1,							  
							  attachedPoint.x + dx3, attachedPoint.y + dy3);
			
			MeshUtil.fillQuad(Color.c, getShadowTexture2(), mVertsShadow2,
					   rightPoint.x, rightPoint.y + dy2,
					   attachedPoint.x, attachedPoint.y + dy3,
					   attachedPoint.x + dx3, attachedPoint.y + dy3,
					   rightPoint.x + dx2, rightPoint.y + dy2);		
			
		} else {
			super.updateShadowVerts(direction);
		}
	}
		
	/**
	 * Writes through the current roof type, so it does nothing for FLAT. Afterwards the bounds are
	 * refreshed.
	 */
	public void setRoofPanels ( boolean panel1, boolean panel2, boolean panel3, boolean panel4 ) {
		mRoofType.setPanels( panel1, panel2, panel3, panel4,  this );
		updateBounds();
	}
	
	public boolean isRoofPanel1() {
		return mRoofType.isPanel1 ( this );
	}
	
	public boolean isRoofPanel2() {
		return mRoofType.isPanel2 ( this );
	}
	
	public boolean isRoofPanel3() {
		return mRoofType.isPanel3 ( this );
	}
	
	public boolean isRoofPanel4() {
		return mRoofType.isPanel4 ( this );
	}
	
	/**
	 * The shaded colours in mSide1Color and mSide2Color are derived from this colour only in the
	 * wall type's applyEnvironment.
	 */
	public void setSideColor ( BuildingColor color ) {
		mSideColor = color;
		updateBounds();
	}
	
	public BuildingColor getSideColor () {
		return mSideColor;
	}
	
	/**
	 * The roof colour feeds FLAT's updateRoof and the hipped types' applyEnvironment.
	 */
	public void setRoofColor ( BuildingColor color ) {
		mRoofColor = color;
		updateBounds();
	}
	
	public BuildingColor getRoofColor () {
		return mRoofColor;
	}

	@Override
	public void attachTo(EffectWorldObject obj) {
		super.attachTo(obj);
		
	    if ( obj instanceof DecorativeBuilding ) {
	    	setWallType ( ((DecorativeBuilding) obj).getWallType() );
	    	setRoofType( ((DecorativeBuilding) obj).getRoofType() );
	    	setSideColor( ((DecorativeBuilding) obj).getSideColor() );
	    	setRoofColor ( ((DecorativeBuilding) obj).getRoofColor() );
	    	setDetail( ((DecorativeBuilding) obj).isDetail() );
	    	setFloors( ((DecorativeBuilding) obj).getFloors() );
	    	setRoofPanels ( ((DecorativeBuilding) obj).isRoofPanel1(),  ((DecorativeBuilding) obj).isRoofPanel2(),  ((DecorativeBuilding) obj).isRoofPanel3(),  ((DecorativeBuilding) obj).isRoofPanel4() );
	    	setShadows( ((DecorativeBuilding) obj).isShadows() );
				    
		    mAngleRotationVector.h(-mAngleRotationVector.k());
		    
		    // The spans come from the other building's edges 1-2 and 2-3 and are passed to
		    // setBounds at this building's current position.
		    float xSpan = ((DecorativeBuilding)obj).mCorner1.e( ((DecorativeBuilding)obj).mCorner2 );
		    float ySpan = ((DecorativeBuilding)obj).mCorner2.e( ((DecorativeBuilding)obj).mCorner3 );
			setBounds(getX(),getY(), xSpan, ySpan);
	    					    
		    // Both rotations come from k, are converted with Math.toRadians and merged with
		    // AngleUtil.combineAngles. The result goes to both mAngleRotationVector and
		    // setRotation so that the two stay in step.
		    float objRot = (float) Math.toRadians( ((DecorativeBuilding)obj).mAngleRotationVector.k() );
		    float myRot = (float) Math.toRadians ( mAngleRotationVector.k() );
		    float newRotation = AngleUtil.combineAngles(myRot, objRot);
		    
		    mAngleRotationVector.h(newRotation);
		    mAngleRotationVector.updateBounds();

		    setRotation( newRotation );		    
	    }
	    
	}
}
