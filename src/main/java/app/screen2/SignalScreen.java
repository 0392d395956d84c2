/*
 * Shows the game settings panel and listens for unit changes only while the screen is active. A
 * unit change walks every segment of the owning model and calls onSelect with the element's limit
 * cap on each RoadPathActor whose label type is 1.
 */
package app.screen2;

import app.compile.BaseScreen;

import app.dialog.GameSettingsPanel;

import app.traffic.TrafficModel;

import app.ui.PanelSource;

import app.vehicle.RoadPathActor;

import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;

public class SignalScreen extends BaseScreen
{
   private final PanelSource services;

   private GameSettingsPanel signals;

   private final GameSettingsPanel.UnitChangeListener signalListener = new GameSettingsPanel.UnitChangeListener()
   {
      @Override
      public void onUnitChanged()
      {
         // The segment count is read again on each pass rather than cached.
         for (int i = 0; i < owner.getSegments().size(); i++)
         {
            // Each segment is cast to PathElement before any type check, so the list is expected
            // to hold only PathElement values.
            PathElement element = (PathElement) owner.getSegments().get(i);
            if (element instanceof RoadPathActor)
            {
               RoadPathActor actor = (RoadPathActor) element;
               if (actor.getLabelType() == 1)
               {
                  actor.onSelect(element.getLimitCap());
               }
            }
         }
      }
   };

   public SignalScreen(PanelSource services, TrafficModel owner)
   {
      super(owner);
      this.services = services;
   }

   @Override
   public void onEnter(Object argument)
   {
      // The panel is fetched once and reused on later entries.
      if (this.signals == null)
      {
         this.signals = services.panel().get(GameSettingsPanel.class);
      }

      // The listener is attached before the panel is shown, so a change made right away is not
      // missed.
      this.signals.setUnitListener(this.signalListener);
      services.panel().show(this.signals);
   }

   @Override
   public void onLeave()
   {
      // The listener is removed before hiding, so the panel no longer reaches this screen once it
      // has been left.
      this.signals.setUnitListener(null);
      services.panel().hide(this.signals);
   }
}
