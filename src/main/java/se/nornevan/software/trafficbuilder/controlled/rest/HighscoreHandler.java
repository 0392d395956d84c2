/*
 * Retrofit interface for per-map highscores. Reads go to public paths with no Authorization
 * header, while registering a score goes to a private path that sends one.
 */
package se.nornevan.software.trafficbuilder.controlled.rest;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

import se.nornevan.software.trafficbuilder.controlled.rest.model.HighscoreUploadData;
import se.nornevan.software.trafficbuilder.controlled.rest.model.MapScoreInfo;
import se.nornevan.software.trafficbuilder.controlled.rest.model.ServerHighscore;

public interface HighscoreHandler {

	@GET("/highscore/public/{mapId}")
	void getHighscores(@Path("mapId") long mapId, Callback<List<ServerHighscore>> cb);

	/**
	 * Adds a count query; the overload above sends none.
	 */
	@GET("/highscore/public/{mapId}")
	void getHighscores(@Path("mapId") long mapId, @Query("count") int count, Callback<List<ServerHighscore>> cb);

	/**
	 * A PUT with an upload body that is answered with a MapScoreInfo rather than a bare Response.
	 */
	@PUT("/highscore/private/{mapId}")
	void registerScore(@Header("Authorization") String auth,
					   @Path("mapId") long mapId,
					   @Body HighscoreUploadData msg, Callback<MapScoreInfo> cb);

	@GET("/highscore/public/{mapId}/{userId}")
	void getUserHighscore(@Path("mapId") long mapId, @Path("userId") long userId, Callback<ServerHighscore> cb);

}
