/*
 * Records a finished high-score run on the map entry being played and, when possible, uploads it.
 * submitHighscoreAsync first checks the game mode and that the displayed score has caught up. It
 * then raises the entry's stored values and builds an upload record. That record goes to the API's
 * highscore handler with the caller's callback. canSubmit, getMapId and the map-version lookup all
 * split on whether the entry is a RemoteMapEntry or a VehicleInstance.
 */
package app.mapfile;

import app.map.RemoteMapEntry;
import app.map.Vehicle;
import app.map.VehicleInstance;
import app.traffic.GameMode;
import app.traffic.TrafficModel;

import app.score.ScoreCalculator;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;
import se.nornevan.software.trafficbuilder.controlled.rest.model.HighscoreUploadData;
import se.nornevan.software.trafficbuilder.controlled.rest.model.MapScoreInfo;

public abstract class HighscoreSubmitter {

	/**
	 * Expects the score to be set already: vehicle info is computed from the stored score, the
	 * timer just written and the overhead.
	 */
	private static void fillUploadData(HighscoreUploadData huploadData) {
	    huploadData.setTimer(ScoreCalculator.getTimer());
	    int overhead = ScoreCalculator.getOverhead();
	    huploadData.setOverhead(overhead);
	    huploadData.setVehicleInfo(ScoreCalculator.getVehicleInfo(huploadData.getScore(), 
	    		huploadData.getTimer(), overhead));
	}
	
	/**
	 * The target must be a RemoteMapEntry or a VehicleInstance; any other Vehicle fails the cast.
	 */
	public static long getMapId(Vehicle target) {
		return target instanceof RemoteMapEntry ?
				((RemoteMapEntry) target).getObjectId()
			    : ((VehicleInstance) target).getId();
	}
	
	/**
	 * Remote entries can always submit, VehicleInstance entries only while the API reports
	 * internet access, and anything else, including null, gives false.
	 */
	public static boolean canSubmit(Vehicle target) {
		return target instanceof RemoteMapEntry 
			|| (target instanceof VehicleInstance &&
					ApiService.getInstance().isInternetAvailable());
	}
	
	public static void submitHighscore(TrafficModel model) {
		// The callback casts a successful result to MapScoreInfo before handing it on.
		submitHighscoreAsync(model, new Callback() {

			@Override
			public void success(Object scoreInfo, Response response) {
				onScoreReceived((MapScoreInfo) scoreInfo, response);
			}
			
			public void onScoreReceived(MapScoreInfo scoreInfo, Response response) {
				
			}
			
			@Override
			public void failure(RetrofitError error) {
				
			}
			
		});
	}
	
	public static void submitHighscoreAsync(TrafficModel model, Callback callback) {
		// Update high scores locally
		System.out.println("Submitting high score : " + model.getTicker().getDisplayedScore());
		Vehicle listener = model.getListener();
		if(model.getGameMode() != GameMode.HIGH_SCORE) {
			System.out.println("Skipping submit due to game mode being "
				+ model.getGameMode());
			return;
		}
		
		// Only submit when the displayed score matches the actual score
		if(model.getTicker().getDisplayedScore() != model.getTicker().getScore()) {
			return;
		}
		// Checked before the stored values change; a true result also means the casts below only
		// meet RemoteMapEntry or VehicleInstance.
		boolean canSubmit = canSubmit(listener);
		int score = model.getTicker().getScore();
		if(listener.getPeakLength() < score) {
			listener.setQueued(score);
			
			// Only a VehicleInstance triggers a repository save after its queued value is raised.
			if(listener instanceof VehicleInstance) {
				MapRepository.getInstance().saveScores();
			}
		}
		if(listener.getSlot() < score) {
			listener.setSlot(score);
		}
		
		if(canSubmit) {
		    HighscoreUploadData huploadData = new HighscoreUploadData();
		    huploadData.setMapVersion(listener instanceof RemoteMapEntry
		    		? ((RemoteMapEntry) listener).getMapVersion()
    			    : ((VehicleInstance) listener).getSortIndex());
		    // The score must be in place before fillUploadData, which reads it back.
		    huploadData.setScore(score);
		    fillUploadData(huploadData);
		    
		    long mapId = getMapId(listener);
		    ApiService.getInstance().getHighscoreHandler().registerScore(ApiService.getInstance()
		    		.getAuthentication(), mapId, huploadData, callback);
		    System.out.println("Submitted score " + score + " for map ID " + mapId);
	    }
	}
	
}
