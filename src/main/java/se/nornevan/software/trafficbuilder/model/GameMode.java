package se.nornevan.software.trafficbuilder.model;

import se.nornevan.software.trafficbuilder.controlled.TextLocalizer;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.play.HighScoreState;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.play.PlayState;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.play.ReachGoalState;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.play.ScoreCounterState;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.play.SimulatorState;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.play.UnlimitedState;
import se.nornevan.software.trafficbuilder.model.ai.AiSettings;

public enum GameMode
{
   SIMULATOR( 1, "gm_simulator", SimulatorState.class, new AiSettings()
            .setSimulatorOnly( true )
            .setFreePlay( true )
            .setGoalDriven( false )
            .setGoalScoring( false ) ),
   REACH_GOAL( 2, "gm_reachgoal", ReachGoalState.class, new AiSettings()
            .setSimulatorOnly( false )
            .setFreePlay( false )
            .setGoalDriven( true )
            .setGoalScoring( true ) ),
   HIGH_SCORE( 3, "gm_highscore", HighScoreState.class, new AiSettings()
            .setSimulatorOnly( false )
            .setFreePlay( false )
            .setGoalDriven( true )
            .setGoalScoring( true ) ),
   UNLIMITED( 4, "gm_unlimited", UnlimitedState.class, new AiSettings()
            .setSimulatorOnly( false )
            .setFreePlay( false )
            .setGoalDriven( true )
            .setGoalScoring( true ) ),
   SCORE_COUNTER( 5, "gm_scorecounter", ScoreCounterState.class, new AiSettings()
            .setSimulatorOnly( false )
            .setFreePlay( true )
            .setGoalDriven( false )
            .setGoalScoring( false ) ),

   /**
    * The lone semicolon ends the constant list before the constructor and fields.
    */
   ;

   /**
    * Each constant builds its AiSettings once, when the enum is initialized, and keeps that object
    * for the mode's lifetime.
    */
   GameMode( int id, String nameKey, Class<? extends PlayState> playStateClass, AiSettings aiPackage )
   {
      this.mId = id;
      this.mNameKey = nameKey;
      this.mAiPackage = aiPackage;
      this.mPlayState = playStateClass;
   }


   /**
    * Translates on each call, so the text follows the localizer's current lookup rather than a
    * cached string.
    */
   public String getDisplayName()
   {
      return TextLocalizer.translate( this.mNameKey );
   }


   public AiSettings getAiSettings()
   {
      // Returns the stored object itself, so every caller of the same mode gets that one
      // AiSettings instance.
      return this.mAiPackage;
   }


   public Class<? extends PlayState> getPlayStateClass()
   {
      return this.mPlayState;
   }

   /**
    * Ids run from 1 to 5 in declaration order, one above ordinal(), which starts at 0.
    */
   @SuppressWarnings( "unused" )
   private final int mId;
   private final String mNameKey;
   private final AiSettings mAiPackage;
   private final Class<? extends PlayState> mPlayState;

}
