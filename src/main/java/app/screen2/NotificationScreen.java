/*
 * Opens the notification settings panel on entry and closes it on leave. Each time the screen is
 * asked whether it may be left, the notification token is pushed to the server first, and then the
 * base class decides.
 */
package app.screen2;

import app.compile.BaseScreen;

import app.dialog.NotificationSettingsPanel;

import app.traffic.TrafficModel;

import app.ui.PanelSource;

import se.nornevan.software.trafficbuilder.controlled.rest.RestHelp;

public class NotificationScreen extends BaseScreen
{
   private final PanelSource services;

   public NotificationScreen(PanelSource services, TrafficModel owner)
   {
      super(owner);
      this.services = services;
   }

   @Override
   public void onEnter(Object argument)
   {
      services.panel().open(NotificationSettingsPanel.class);
   }

   @Override
   public void onLeave()
   {
      services.panel().close(NotificationSettingsPanel.class);
   }

   @Override
   public boolean canLeave()
   {
      // This runs on every leave check, even when the base class then refuses the leave.
      RestHelp.updateServerNotificationToken();
      return super.canLeave();
   }
}
