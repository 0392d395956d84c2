/*
 * Drives the settings dialog and a free-text command box. The dialog listener changes global
 * settings (language, UI scale, left-handed mode) or opens other screens. Text typed into the
 * command box is first matched against a table of cheat codes, and each match toggles static flags
 * across the game. The same text is then always sent to the server as a ClientCode. onEnter
 * fetches the shared dialog once, refreshes it and attaches the listener. onLeave detaches the
 * listener and saves the settings.
 */
package app.screen2;

import app.compile.BaseScreen;

import app.core.ErrorReporter;

import app.dialog.SettingsDialog;

import app.event.EventHandler;

import app.ingame.GameStage;

import app.screen.LoginScreen;

import app.session.Session;

import app.traffic.TrafficModel;

import app.traffic.base.Event;

import app.ui.TableLayer;

import com.badlogic.gdx.Input;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;
import se.nornevan.software.trafficbuilder.controlled.rest.model.ClientCode;
import se.nornevan.software.trafficbuilder.model.environment.Sky;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.view.ingame.BoardActor;
import se.nornevan.software.trafficbuilder.view.ingame.option.DecorationOption;

import norverix.Strings;

public class DebugMenuScreen extends BaseScreen
{
   private final TableLayer screens;

   private final GameStage game;

   private SettingsDialog menu;

   /**
    * Set through setLoading before entering: while it is true, the language and left-hand choices
    * are not refreshed, and the dialog rows' enabled state follows this flag.
    */
   private boolean loading;

   private final SettingsDialog.SettingsListener menuListener = new SettingsDialog.SettingsListener()
   {
      @Override
      public void onLanguageSelected(Strings.Language languagetocheck)
      {
         // The language is set globally first, then highlighted in the dialog, then "reloadui" is
         // dispatched so other views rebuild their text.
         Strings.getInstance().setLanguage(languagetocheck);
         menu.selectLanguage(languagetocheck);
         dispatchEvent("reloadui", null);
      }

      @Override
      public void onUiScaleChanged(float scaleTo)
      {
         GameSettings.getInstance().setUiScale(scaleTo);
         // The stage is relaid out right away, so the new scale shows without leaving the screen.
         game.relayout();
      }

      @Override
      public void onAccountsClicked()
      {
         open(LoginScreen.class);
      }

      @Override
      public void onGameplayClicked()
      {
         open(SignalScreen.class);
      }

      @Override
      public void onCommandClicked()
      {
         // The typed text arrives in codeListener.input, or in canceled, which does nothing.
         ErrorReporter.getInstance().getPlatform().showTextInput(codeListener, Strings.get("set_command"), "", "", -1);
      }

      @Override
      public void onLeftHandedChanged(boolean lefthand)
      {
         GameSettings.getInstance().setLeftHandAvailable(lefthand);
         dispatchEvent("reloadui", null);
      }

      @Override
      public void onNotificationsClicked()
      {
         open(NotificationScreen.class);
      }
   };

   private final Input.TextInputListener codeListener = new Input.TextInputListener()
   {
      @Override
      public void input(String input)
      {
         // Blank or whitespace-only input is ignored entirely; anything else is both tested as a
         // cheat and sent to the server.
         if (input.trim().length() > 0)
         {
            // Every cheat is tested, so one input can trigger several cheats if they share a name.
            for (int i = 0; i < cheats.length; ++i)
            {
               cheats[i].applyIfMatches(input);
            }

            ClientCode code = new ClientCode();
            code.setCode(input);
            code.setDeviceid(ErrorReporter.getInstance().getPlatform().getPlatformName());
            // The numeric user id is sent as its decimal string.
            code.setClientid(String.valueOf(Session.getInstance().getUserId()));
            ApiService.getInstance().getDataServer().sendCode(code, codeCallback);
         }

      }

      @Override
      public void canceled()
      {
      }
   };

   private final Callback codeCallback = new Callback()
   {
      public void handleResponse(String body, Response response)
      {
      }

      // Server errors are dropped; the user gets no message.
      @Override
      public void failure(RetrofitError error)
      {
      }

      @Override
      public void success(Object body, Response response)
      {
         // The body is cast to String before being passed to handleResponse, which currently does
         // nothing with it.
         handleResponse((String) body, response);
      }
   };

   public DebugMenuScreen(GameStage stage, TableLayer screen, TrafficModel owner)
   {
      super(owner);
      this.screens = screen;
      this.game = stage;
   }

   @Override
   public void onEnter(Object argument)
   {
      // The dialog is taken from the layer once and reused on later entries.
      if (this.menu == null)
      {
         this.menu = this.screens.get(SettingsDialog.class);
      }

      if (!this.loading)
      {
         this.menu.selectLanguage(Strings.getInstance().getCurrentLanguage());
         this.menu.setLeftHanded(GameSettings.getInstance().getLeftHandAvailable());
      }

      this.menu.setRowsEnabled(this.loading);
      this.screens.show(this.menu);
      // Whether the accounts entry is enabled depends on internet availability at the moment of
      // entering, not later.
      this.menu.setAccountsEnabled(ApiService.getInstance().isInternetAvailable());
      // The listener is attached on every entry and cleared in onLeave, so the shared dialog never
      // calls back into this screen once it has left.
      this.menu.setListener(this.menuListener);
   }

   @Override
   public void onLeave()
   {
      ErrorReporter.getInstance().getPlatform().hideKeyboard();
      this.screens.hide(this.menu);
      this.menu.setListener(null);
      // Settings are saved on every leave, capturing scale, language and left-hand changes made
      // here.
      GameSettings.getInstance().save();
   }

   public void setLoading(boolean loading)
   {
      this.loading = loading;
   }

   /**
    * A command that matches any of its names, ignoring case, shows "Cheat applied!" and then runs
    * activate once.
    */
   private abstract static class CheatCode
   {
      private final String[] names;

      public CheatCode(String... names)
      {
         this.names = names;
      }

      public void applyIfMatches(String name)
      {
         for (int i = 0; i < this.names.length; i++)
         {
            if (name.equalsIgnoreCase(this.names[i]))
            {
               ErrorReporter.getInstance().getPlatform().showMessage("Cheat applied!");
               this.activate();
               // Returning here stops a second activation when a name is listed twice, as in
               // "Vaderlek", "Vaderlek".
               return;
            }
         }

      }

      public abstract void activate();
   }

   /**
    * Declared after codeListener but read only when input arrives, by which time this field is
    * initialised.
    */
   private final CheatCode[] cheats = new CheatCode[]{
           new CheatCode("Vaderlek", "Vaderlek")
           {
              @Override
              public void activate()
              {
                 // Clearing forcedWeather releases any weather forced by the cheats below.
                 Sky.forcedWeather = null;
              }
           }, new CheatCode("Regnardet?")
   {
      @Override
      public void activate()
      {
         // Toggle: if rain is already forced it is cleared; otherwise rain replaces whatever was
         // forced. The next three cheats follow the same pattern with their own weather.
         if (Sky.forcedWeather == Sky.Weather.RAIN)
         {
            Sky.forcedWeather = null;
         }
         else
         {
            Sky.forcedWeather = Sky.Weather.RAIN;
         }

      }
   }, new CheatCode("TorsVrede")
   {
      @Override
      public void activate()
      {
         if (Sky.forcedWeather == Sky.Weather.THUNDER)
         {
            Sky.forcedWeather = null;
         }
         else
         {
            Sky.forcedWeather = Sky.Weather.THUNDER;
         }

      }
   }, new CheatCode("Solkatt")
   {
      @Override
      public void activate()
      {
         if (Sky.forcedWeather == Sky.Weather.CLEAR)
         {
            Sky.forcedWeather = null;
         }
         else
         {
            Sky.forcedWeather = Sky.Weather.CLEAR;
         }

      }
   }, new CheatCode("Dimfilt")
   {
      @Override
      public void activate()
      {
         if (Sky.forcedWeather == Sky.Weather.FOG)
         {
            Sky.forcedWeather = null;
         }
         else
         {
            Sky.forcedWeather = Sky.Weather.FOG;
         }

      }
   }, new CheatCode("Handelser", "Handelser")
   {
      @Override
      public void activate()
      {
         Event.skipAll = !Event.skipAll;
      }
   }, new CheatCode("Fps")
   {
      @Override
      public void activate()
      {
         game.toggleSpeedLabel();
      }
   }, new CheatCode("Ogonsten", "Ögonsten")
   {
      @Override
      public void activate()
      {
         BoardActor.lowDetail = !BoardActor.lowDetail;
      }
   }, new CheatCode("GomdaSaker", "GömdaSaker")
           {
              @Override
              public void activate()
              {
                 // The flag is flipped first, then the decoration option is rebuilt from the
                 // current ExtraContext so its list reflects the new value.
                 GameSettings.getInstance().pendingChanges = !GameSettings.getInstance().pendingChanges;
                 game.getIngameView().panel().get(DecorationOption.class).setElements(ExtraContext.getCurrent());
              }
           }, new CheatCode("Uppdatera")
   {
      @Override
      public void activate()
      {
         ErrorReporter.getInstance().getPlatform().openStorePage();
      }
   }, new CheatCode("Blindstyre")
   {
      @Override
      public void activate()
      {
         EventHandler.blindMode = !EventHandler.blindMode;
      }
   }, new CheatCode("TaPlats")
   {
      @Override
      public void activate()
      {
         // This cheat and the next two also set isGridVisible to true and never set it back.
         GameSettings.isGridVisible = true;
         GameSettings.isExitRequested = !GameSettings.isExitRequested;
      }
   }, new CheatCode("BredaAxlar")
   {
      @Override
      public void activate()
      {
         GameSettings.isGridVisible = true;
         GameSettings.isPurchased = !GameSettings.isPurchased;
      }
   }, new CheatCode("AktaLacken")
   {
      @Override
      public void activate()
      {
         GameSettings.isGridVisible = true;
         GameSettings.isDebugMode = !GameSettings.isDebugMode;
      }
   }, new CheatCode("Hjalp", "Hjälp")
           {
              @Override
              public void activate()
              {
                 // Lists only the first name of each cheat, one per line with CRLF endings, so the
                 // list starts "Vaderlek", "Regnardet?", "TorsVrede".
                 StringBuilder builder = new StringBuilder();
                 CheatCode[] cheatList = cheats;
                 int count = cheatList.length;

                 for (int i = 0; i < count; ++i)
                 {
                    CheatCode cheat = cheatList[i];
                    builder.append(cheat.names[0] + "\r\n");
                 }

                 ErrorReporter.getInstance().getPlatform().showMessage(builder.toString());
              }
           }, new CheatCode("Tunnlar")
   {
      @Override
      public void activate()
      {
         GameSettings.isFullscreenMode = !GameSettings.isFullscreenMode;
      }
   }, new CheatCode("HeltKaputt")
   {
      @Override
      public void activate()
      {
         // Alternates between 1 and 5; any value other than 1 becomes 1.
         if (GameSettings.spawnRateMin == 1)
         {
            GameSettings.spawnRateMin = 5;
         }
         else
         {
            GameSettings.spawnRateMin = 1;
         }

      }
   }, new CheatCode("RiktigVersion")
   {
      @Override
      public void activate()
      {
         // Example message shape: the build number, a comma and space, then storeSource.
         ErrorReporter.getInstance().getPlatform().showMessage(GameSettings.getBuildNumber() + ", " + GameSettings.storeSource);
      }
   }
   };
}
