/*
 * Connects the in-game image's scene2d touch events and a libGDX GestureDetector to a Receiver
 * that can be swapped, and passes the GameStage's key indices along too. Each touch goes to the
 * detector first. It reaches the receiver only when it lands inside the map bounds. A forwarding
 * flag, set on touch down, decides whether the drags and release that follow are passed on.
 */
package norverix;

import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.ingame.GameStage;

import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.view.ingame.DebugInfoPanel;

/**
 * Routes touch and gesture input from the game view to a {@link Receiver}.
 */
public class InputRouter {

   /**
    * Target that touch and gesture input is forwarded to.
    */
   public interface Receiver {

      void onIndexChanged(int index);

      void onTouchDragged(InputEvent event, float x, float y, int pointer);

      boolean onTouchStart(InputEvent event, float x, float y, int pointer, int button);

      void onTouchUp(InputEvent event, float x, float y, int pointer, int button);

      boolean onTouchDown(InputEvent event, float x, float y, int pointer, int button);

      void pan(float x, float y, float deltaX, float deltaY);

      boolean canTap(float x, float y);

      boolean pinch(Vector2 initialFirstPointer, Vector2 initialSecondPointer, Vector2 firstPointer, Vector2 secondPointer);

      boolean zoom(float initialDistance, float distance);
   }

   private Receiver receiver;
   /**
    * True only while the receiver accepted the current touch through onTouchStart; gates the drag
    * and touch-up calls that follow.
    */
   private boolean forwarding = false;

   private final GameStage screenController;
   private final GestureDetector gestureDetector;
   /**
    * Passes key indices from the stage to the receiver; they are dropped when no receiver is set.
    */
   private final GameStage.KeyListener sceneListener = new GameStage.KeyListener() {
      @Override
      public void onKey(int index) {
         if (receiver != null) {
            receiver.onIndexChanged(index);
         }
      }
   };

   private final ClickListener clickListener = new ClickListener() {

      @Override
      public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
         GameSettings.getInstance().setTouchOffset(x, y);
      }

      @Override
      public boolean touchDown(final InputEvent event, final float x, final float y, int pointer, int button) {

         // The receiver hears about every touch down, even one outside the map, before the bounds
         // check below.
         if (receiver != null) {
            InputRouter.this.receiver.onTouchDown(event, x, y, pointer, button);
         }

         // The detector always gets the touch so it can track taps and gestures, and its answer is
         // returned on every path.
         boolean handled = gestureDetector.touchDown(x, y, pointer, button);

         // A touch outside the map clears forwarding, so the drags and release that follow are not
         // passed on.
         if (!isWithinBounds(x, y)) {
            forwarding = false;
            return handled;
         }

         if (receiver != null) {

            forwarding = receiver.onTouchStart(event, x, y, pointer, button);

            // Non-short-circuit OR of two values already computed: the touch is claimed if either
            // the detector or the receiver wants it.
            return handled | forwarding;
         }
         forwarding = false;

         return handled;
      }

      @Override
      public void touchDragged(final InputEvent event, final float x, final float y, final int pointer) {

         gestureDetector.touchDragged(x, y, pointer);

         // Out-of-bounds drags are only skipped; forwarding stays set, so forwarding resumes when
         // the pointer comes back over the map.
         if (!isWithinBounds(x, y)) {
            return;
         }

         if (forwarding && receiver != null) {
            receiver.onTouchDragged(event, x, y, pointer);
         }
      }

      @Override
      public void touchUp(final InputEvent event, final float x, final float y, final int pointer, final int button) {

         gestureDetector.touchUp(x, y, pointer, button);

         // There is no bounds check here, so a receiver that took the touch gets its release even
         // if the pointer left the map.
         if (forwarding && receiver != null) {
            receiver.onTouchUp(event, x, y, pointer, button);
         }
      }
   };

   private final GestureDetector.GestureListener gestureListener = new GestureDetector.GestureAdapter() {

      @Override
      public boolean touchDown(float x, float y, int pointer, int button) {
         return true;// claim every touch so the detector keeps tracking it
      }

      @Override
      public boolean tap(float x, float y, int count, int button) {

         // Taps outside the map are refused before the receiver is asked.
         if (!isWithinBounds(x, y)) {
            return false;
         }

         boolean canHandle = true;

         if (InputRouter.this.receiver != null) {
            canHandle = InputRouter.this.receiver.canTap(x, y);
         }

         if (canHandle) {
            return acceptTap(x, y);
         }

         return canHandle;
      }

      @Override
      public boolean pan(float x, float y, float deltaX, float deltaY) {

         // The detector is always told the pan was handled, whether or not a receiver exists.
         if (receiver != null) {
            InputRouter.this.receiver.pan(x, y, deltaX, deltaY);
         }
         handlePan(x, y, deltaX, deltaY);
         return true;
      }

      @Override
      public boolean zoom(float initialDistance, float distance) {
         // Zoom and pinch report the receiver's answer, or false when none is set.
         if (receiver != null) {
            return InputRouter.this.receiver.zoom(initialDistance, distance);
         }
         return false;
      }

      @Override
      public boolean pinch(Vector2 initialFirstPointer, Vector2 initialSecondPointer, Vector2 firstPointer, Vector2 secondPointer) {

         if (receiver != null) {
            return InputRouter.this.receiver.pinch(initialFirstPointer, initialSecondPointer, firstPointer, secondPointer);
         }
         return false;
      }

   };

   private boolean isWithinBounds(float x, float y) {

      // Converts stage coordinates into map space through the view's projection before testing
      // them.
      x = screenController.getIngameView().getProjection().toLocalX(x);
      y = screenController.getIngameView().getProjection().toLocalY(y);

      // Maps without bounds accept any point; bounded maps are tested with a margin of 0.
      if (screenController.getIngameView().getMap().hasBounds()) {
         if (!screenController.getIngameView().getMap().isInsideMap(x, y, 0)) {
            return false;
         }
      }

      return true;
   }

   private void handlePan(float x, float y, float deltaX, float deltaY){

   }

   private boolean acceptTap(float x, float y) {
      return true;
   }

   private final DebugInfoPanel.DebugInfoListener uiListener = new DebugInfoPanel.DebugInfoListener() {};

   public InputRouter(GameStage screenController) {
      this.screenController = screenController;
      this.gestureDetector = new GestureDetector(gestureListener);
      init();
   }

   public void init() {

   }

   /**
    * True attaches the click, UI and key listeners; false removes them and sets the view and stage
    * listeners to null.
    */
   public void setEnabled(boolean enable) {

      if (enable) {
         screenController.getIngameView().getImage().addListener(clickListener);
         screenController.getIngameView().setListener(uiListener);
         screenController.setKeyListener(sceneListener);
      } else {
         screenController.getIngameView().getImage().removeListener(clickListener);
         screenController.getIngameView().setListener(null);
         screenController.setKeyListener(null);
      }
   }

   /**
    * Can be swapped at any time; with null, touches still reach the gesture detector but nothing
    * is forwarded.
    */
   public void setReceiver(Receiver receiver) {
      this.receiver = receiver;
      System.out.println(" >>>> Forwarding input to : " + (receiver == null ? " NULL" : receiver.getClass().getSimpleName()));
   }
}
