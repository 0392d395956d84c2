/*
 * Wraps a BoardActor that draws the traffic model and keeps its pan and zoom inside the model's
 * viewport. resetView scales and centres the board. zoomToFitBounds then raises the scale until
 * the seen area fills the view minus the HUD margins, and clampViewWithMargins shifts the board so
 * no empty space shows beside that area. clampViewWithMargins always ends in pushViewToModel,
 * which turns the board offset and scale back into model coordinates, updates segment and extra
 * visibility, rebuilds the buckets, then reorders timed events and refreshes the simulation
 * controller. Zooming and clamping are skipped until setActive(true) is called.
 */
package se.nornevan.software.trafficbuilder.view.ingame;

import com.badlogic.gdx.math.Vector2;

import app.traffic.TrafficModel;
import app.ingame.ViewTransform;
import app.ui.PanelSource;
import app.ui.ReactiveTable;
import app.ui.hud.ProgressIndicator;
import app.ui.hud.SimulationController;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.RoadSegment;

public abstract class AbstractMapView extends ReactiveTable implements PanelSource {

  protected final TrafficModel game;
  protected final BoardActor map;
  /**
   * While false, the zoom and clamp steps are skipped, but clampViewWithMargins still pushes the
   * view to the model.
   */
  private boolean active = false;
  /**
   * Found lazily by sortAndRefresh and cached; while the panel lookup finds none it stays null and
   * is looked up again on every call.
   */
  private SimulationController simulationController;

  public AbstractMapView(TrafficModel game) {

    // Layout is off so that refresh and the clamp code alone set the board's size and position.
    setLayoutEnabled(false);

    this.game = game;

    map = new BoardActor(game);
    add(map);
  }

  /**
   * A single adjacent-swap pass by anchor Y, which moves the largest anchor to the end; e.g.
   * anchors 3,1,2 become 1,2,3. Every timed event must be a ProgressIndicator or the cast throws.
   */
  public void sortAndRefresh() {
    for (int i = 0; i < game.getTimedEvents().size()-1; i++) {
      ProgressIndicator pi1 = (ProgressIndicator) game.getTimedEvents().get(i);
      ProgressIndicator pi2 = (ProgressIndicator) game.getTimedEvents().get(i+1);

      if (pi1.getAnchorY() > pi2.getAnchorY()) {
        game.getTimedEvents().set(i, pi2);
        game.getTimedEvents().set(i+1, pi1);
      }
    }

    if (simulationController == null) simulationController = (SimulationController) panel().findPanel(SimulationController.class);
    if (simulationController != null) simulationController.updateView(getMap(), getProjection());
  }


  @Override
  public void refresh() {
    super.refresh();

    // The board is resized to the view and moved by half the size change; e.g. a board 1000 wide
    // in an 800 view gives wDelta 200 and moves x by -100.
    float wDelta = map.getWidth() - getWidth();
    float hDelta = map.getHeight() - getHeight();
    map.setSize(getWidth(), getHeight());
    map.moveBy(-wDelta/2, -hDelta/2);
  }


  public void clampView() {
    clampViewWithMargins(true);
  }

  /**
   * Clamps the view to the seen viewport, optionally leaving room for the margins.
   */
  public void clampViewWithMargins(boolean margins) {
    // Needs a bounded viewport and an active view; otherwise only the model push below runs.
    if (game.getViewport().isBounded() && active) {

      // zoom to seen viewport
      zoomToFitBounds(margins);

      // snip the view if it is outside the "seen" viewport
      Vector2 viewMin = game.getViewport().getTopLeft();
      Vector2 viewMax = game.getViewport().getBottomRight();

      // The viewport's top-left corner gives the stage minimum and its bottom-right corner gives
      // the maximum.
      float xMin = getProjection().toStageXFlipped(viewMin.x, viewMin.y);
      float yMin = getProjection().toStageYFlipped(viewMin.x, viewMin.y);
      float xMax = getProjection().toStageXFlipped(viewMax.x, viewMax.y);
      float yMax = getProjection().toStageYFlipped(viewMax.x, viewMax.y);


      final float width = xMax - xMin;
      final float height = yMax - yMin;

      // The seen box is widened by the side margins, so the HUD strips count as space that must
      // stay clear.
      final float excessWidth = (margins ? (rightMargin() + leftMargin()) : 0) + width;
      final float adjMaxX = (margins ? rightMargin() : 0) + xMax;
      final float adjMinX = xMin - (margins ? leftMargin() : 0);

      // Only the top margin is added to the height; bottomMargin is 0 in this class, so this still
      // matches the span from adjMinY to adjMaxY.
      final float excessHeight = (margins ? topMargin() : 0) + height;
      final float adjMinY = yMin - (margins ? topMargin() : 0);
      final float adjMaxY = (margins ? bottomMargin() : 0) + yMax;


      // X axis
      if (adjMinX > 0) {
        // There is a gap on the left: a padded box narrower than the view is centred, otherwise
        // its left edge goes to 0. E.g. view 800, adjMinX 50, excessWidth 600 gives x - 50 + 100,
        // leaving 100 on each side.
        if (excessWidth < getWidth()) {
          getMap().setX(getMap().getX() - adjMinX + (getWidth() - excessWidth) / 2);
        } else {
          getMap().setX(getMap().getX() - adjMinX);
        }
      } else if (adjMaxX < getWidth()) {
        // There is a gap on the right: a narrow box is centred the same way, otherwise its right
        // edge is moved to the view's width.
        if (excessWidth < getWidth()) {
          getMap().setX(getMap().getX() - adjMinX + (getWidth() - excessWidth) / 2);
        } else {
          getMap().setX(getMap().getX() - (adjMaxX - getWidth()));
        }
      }

      // Y axis
      if (adjMinY > 0) {
        // Same rules on the Y axis, using the top margin above and the bottom margin below.
        if (excessHeight < getHeight()) {
          getMap().setY(getMap().getY() - adjMinY + (getHeight() - excessHeight) / 2);
        } else {
          getMap().setY(getMap().getY() - adjMinY);
        }
      } else if (adjMaxY < getHeight()) {
        if (excessHeight < getHeight()) {
          getMap().setY(getMap().getY() - adjMinY + (getHeight() - excessHeight) / 2);
        } else {
          getMap().setY(getMap().getY() - (adjMaxY - getHeight()));
        }
      }
    }

    // Runs even when inactive or unbounded, so model visibility always follows the board.
    pushViewToModel();
  }


  public void zoomToFit() {
    zoomToFitBounds(true);
  }

  /**
   * Zooms in if the seen viewport appears smaller than what fits in the view
   */
  public void zoomToFitBounds(boolean margins) {
    if (game.getViewport().isBounded() && active) {
      final Vector2 viewMin = game.getViewport().getTopLeft();
      final Vector2 viewMax = game.getViewport().getBottomRight();

      final float seenWidth = viewMax.x - viewMin.x;
      final float seenHeight = viewMax.y - viewMin.y;

      // Each ratio is model units per available view unit. E.g. seen 2000 in 1000 minus 200
      // margins gives 2.5, and 1000 in 500 gives 2. The scale becomes 1/2.5 = 0.4, and it is
      // applied only if larger, so this never zooms out.
      final float xScale = seenWidth / (getWidth() - (margins ? leftMargin() + rightMargin() : 0));
      final float yScale = seenHeight / (getHeight() - (margins ? topMargin() + bottomMargin() : 0));
      final float scale = 1 / Math.max(xScale, yScale);

      if (getMap().getScaleX() < scale) {
        getMap().setScale(scale);
      }
    }
  }


  /**
   * Returns 0 here; it feeds the vertical margin sums in the clamp and zoom code.
   */
  public float bottomMargin() {
    return 0;
  }


  /**
   * One 80-unit strip, scaled by the UI scale, sits on the left when the left-hand setting is on
   * and on the right otherwise, so the left and right margins always sum to 80 times the UI scale.
   */
  public float leftMargin() {
    return (GameSettings.getInstance().getLeftHandAvailable() ? 80 : 0) * GameSettings.getInstance().getUiScale();
  }

  public float rightMargin() {
    return (GameSettings.getInstance().getLeftHandAvailable() ? 0 : 80) * GameSettings.getInstance().getUiScale();
  }

  public float topMargin() {
    // The top margin depends on the game mode; a null game or mode, or an unlisted mode, gives 0.
    if (game != null && game.getGameMode() != null) {
      switch (game.getGameMode()) {
        case UNLIMITED:
          return 50 * GameSettings.getInstance().getUiScale();
        case REACH_GOAL:
          return 85 * GameSettings.getInstance().getUiScale();
        case SIMULATOR:
          return 105 * GameSettings.getInstance().getUiScale();
        case HIGH_SCORE:
          return 205 * GameSettings.getInstance().getUiScale();
        default:
          return 0;
      }
    } else return 0;
  }



  public BoardActor getMap() {
    return map;
  }

  public ViewTransform getProjection() {
    return map.getProjector();
  }

  public void pushViewToModel() {
    float scale = getMap().getScaleX();

    // This inverts the board transform: offset -300 at scale 2 gives model x 150, and a width of
    // 800 becomes 400 model units.
    final float x = -getMap().getX() / scale;
    final float y = -getMap().getY() / scale;
    float w = getMap().getWidth() / scale;
    float h = getMap().getHeight() / scale;

    // The buckets are rebuilt only after every segment has its new visibility.
    for (int i = 0; i < game.getSegments().size(); i++) {
      RoadSegment segment = (RoadSegment) game.getSegments().get(i);
      segment.updateVisibility(x, y, w, h);
    }
    game.rebuildLaneBuckets();

    for (int i = 0; i < game.getExtras().size(); i++) {
      TrafficElement te = (TrafficElement) game.getExtras().get(i);
      te.updateOnScreen(x, y, w, h);
    }
    game.rebuildExtraBuckets();

    // sortAndRefresh runs last, so the controller sees the final board.
    map.updateMapBorder();
    sortAndRefresh();
  }

  /**
   * Set whether this view may zoom and clamp itself to the seen viewport.
   */
  public void setActive(boolean active) {
    this.active = active;
  }


  /**
   * Resets map view to default zoom and position
   * @param zoomToFit Whether to scale by the larger view dimension instead of the smaller one
   */
  public void resetView(boolean zoomToFit) {

    float hMargins = leftMargin() + rightMargin();
    float vMargins = topMargin() + bottomMargin();

    // reset position to start
    getMap().setPosition(0, 0);

    // set "default" scale
    if (game.getViewport().getOverlayWidth() < 0) {
      // A negative overlay width means the viewport's own stored scale is used as it is.
      getMap().setScale(game.getViewport().getScale());
    } else {
      // E.g. view 800x600 with margins 80 and 85: zoomToFit picks max(880, 685) = 880, otherwise
      // 685; dividing by an overlay width of 440 gives scale 2 or about 1.56.
      float minZoomScale = zoomToFit ? Math.max(getWidth() + hMargins, getHeight() + vMargins) : Math.min(getWidth() + hMargins, getHeight() + vMargins);
      float requiredMapScale = minZoomScale / game.getViewport().getOverlayWidth();
      getMap().setScale(requiredMapScale);
    }

    // Get position of the viewport center, translate to view position
    final float x = getProjection().toStageXFlipped(game.getViewport().getPosX(), game.getViewport().getPosY());
    final float y = getProjection().toStageYFlipped(game.getViewport().getPosX(), game.getViewport().getPosY());

    // Center to that pos
    getMap().setPosition(-x + getWidth()/2, -y + getHeight() /2);

    // Make sure viewport not too small
    zoomToFit();

    // Make sure we actually see items of interest
    clampView();

  }


}
