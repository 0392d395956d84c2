/*
 * Retrofit interface for user-made maps: raw file and thumbnail downloads, metadata, browsing
 * lists, favouriting, voting, reporting, and creating, updating, uploading and deleting maps. Each
 * public path is called without an Authorization header, and each private path sends one. List
 * endpoints page with the result and page query values, and most also filter by maxversion and a
 * gameModeGroup path segment. Each result arrives asynchronously through the trailing Callback.
 */
package se.nornevan.software.trafficbuilder.controlled.rest;

import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

import se.nornevan.software.trafficbuilder.controlled.rest.model.BrowseMapData;
import se.nornevan.software.trafficbuilder.controlled.rest.model.MapScoreInfo;
import se.nornevan.software.trafficbuilder.controlled.rest.model.ReportPayload;
import se.nornevan.software.trafficbuilder.controlled.rest.model.UploadMapData;

public interface MapHandler {

	/**
	 * Get map file
	 */
	@GET("/map/public/{mapid}")
	void getMap(@Path("mapid") long fileName, Callback<Response> cb);

	/**
	 *	Get map thumb
	 */
	@GET("/map/public/{mapid}/thumb")
	void getThumb(@Path("mapid") long mapId, Callback<Response> cb);

	/**
	 *	Set map thumb
	 */
	@PUT("/map/private/{mapid}/thumb")
	void uploadThumb(@Header("Authorization") String auth,
					 @Path("mapid") long mapid,
					 @Body TypedFile body, Callback<Response> cb);

	/**
	 *	Get meta data for a map
	 */
	@GET("/map/public/{mapid}/meta")
	void getMetaData(@Path("mapid") long mapId, Callback<BrowseMapData> cb);

	/**
	 * Get list of user maps.
	 */
	@GET("/map/public/user/{author}")
	void getUserMaps(@Path("author") long userId,
					 @Query("maxversion") int maxversion,
					 @Query("result") int result,
					 @Query("page") int page,
					 Callback<List<BrowseMapData>> cb);

	/**
	 * Same path as the overload above, but without the maxversion query.
	 */
	@GET("/map/public/user/{author}")
	void getUserMaps(@Path("author") long userId,
					 @Query("result") int result,
					 @Query("page") int page,
					 Callback<List<BrowseMapData>> cb);

	/**
	 *	Returns top rated maps for a set time span.
	 */
	@GET("/map/private/top/{gameModeGroup}/day")
	void getTopRatedDay(@Header("Authorization") String auth,
						@Query("trendsystem") int trendSystem,
						@Query("offset") int offset,
						@Query("maxversion") int maxversion,
						@Path("gameModeGroup") int gameModeGroup,
						@Query("result") int result,
						@Query("page") int page,
						Callback<List<BrowseMapData>> cb);

	/**
	 * The week and month variants take the same parameters as the day variant, including
	 * trendsystem and offset; only the last path segment differs.
	 */
	@GET("/map/private/top/{gameModeGroup}/week")
	void getTopRatedWeek(@Header("Authorization") String auth,
						 @Query("trendsystem") int trendSystem,
						 @Query("offset") int offset,
						 @Query("maxversion") int maxversion,
						 @Path("gameModeGroup") int gameModeGroup,
						 @Query("result") int result,
						 @Query("page") int page,
						 Callback<List<BrowseMapData>> cb);

	@GET("/map/private/top/{gameModeGroup}/month")
	void getTopRatedMonth(@Header("Authorization") String auth,
						  @Query("trendsystem") int trendSystem,
						  @Query("offset") int offset,
						  @Query("maxversion") int maxversion,
						  @Path("gameModeGroup") int gameModeGroup,
						  @Query("result") int result,
						  @Query("page") int page,
						  Callback<List<BrowseMapData>> cb);

	/**
	 * The all-time list leaves out the trendsystem and offset queries that the shorter spans send.
	 */
	@GET("/map/private/top/{gameModeGroup}/alltime")
	void getTopRatedAllTime(@Header("Authorization") String auth,
							@Query("maxversion") int maxversion,
							@Path("gameModeGroup") int gameModeGroup,
							@Query("result") int result,
							@Query("page") int page,
							Callback<List<BrowseMapData>> cb);

	/**
	 * Adds a seed query alongside the paging values.
	 */
	@GET("/map/private/random/{gameModeGroup}")
	void getRandomMaps(@Header("Authorization") String auth,
					   @Query("maxversion") int maxversion,
					   @Path("gameModeGroup") int gameModeGroup,
					   @Query("result") int result,
					   @Query("page") int page,
					   @Query("seed") int seed,
					   Callback<List<BrowseMapData>> cb);

	@GET("/map/private/favorites/{gameModeGroup}")
	void getFavorites(@Header("Authorization") String auth,
					  @Query("maxversion") int maxversion,
					  @Path("gameModeGroup") int gameModeGroup,
					  @Query("result") int result,
					  @Query("page") int page,
					  Callback<List<BrowseMapData>> cb);

	/**
	 * The favourite flag is a path segment rendered as true or false, so one PUT both sets and
	 * clears it; the body is whatever object the caller supplies.
	 */
	@PUT("/map/private/{mapid}/favorite/{favorite}")
	void favoriteMap(@Header("Authorization") String auth,
					 @Path("mapid") long mapId,
					 @Path("favorite") boolean favorite,
					 @Body Object body,
					 Callback<Response> cb);

	@POST("/map/private/report/{mapid}")
	void reportMap(@Header("Authorization") String auth,
				   @Path("mapid") long mapId,
				   @Body ReportPayload payload,
				   Callback<Response> cb);

	/**
	 * The vote flag is a path segment, as in favoriteMap, and hash and key go as query strings.
	 * Retrofit 1 leaves out a query whose value is null.
	 */
	@PUT("/map/private/{mapid}/vote/{vote}")
	void voteOnMap(@Header("Authorization") String auth,
				   @Path("mapid") long mapId,
				   @Path("vote") boolean vote,
				   @Query("hash") String hash,
				   @Query("key") String key,
				   @Body Object body,
				   Callback<Response> cb);

	/**
	 * Sends UploadMapData for an existing map id, whereas addMap posts one under new/meta.
	 */
	@PUT("/map/private/{mapid}/meta")
	void updateMap(@Header("Authorization") String auth,
				   @Path("mapid") long mapId,
				   @Body UploadMapData data,
				   Callback<Response> cb);

	/**
	 * The URL puts mapid before gameModeGroup while the parameters come in the opposite order;
	 * Retrofit binds them by name, not position.
	 */
	@GET("/map/private/{mapid}/{gameModeGroup}/information")
	void getMapScoreInfo(@Header("Authorization") String auth,
					@Path("gameModeGroup") int gameModeGroup,
					@Path("mapid") long mapId,
					Callback<MapScoreInfo> cb);

	/**
	 * Uses a fixed -1 in the gameModeGroup position of the information path; otherwise it matches
	 * getMapScoreInfo.
	 */
	@GET("/map/private/{mapid}/-1/information")
	void getMapVoting(@Header("Authorization") String auth,
					  @Path("mapid") long mapId,
					  Callback<MapScoreInfo> cb);
	/**
	 * Get the latest maps.
	 */
	@GET("/map/private/new/{gameModeGroup}")
	void getNewMaps(@Header("Authorization") String auth,
					@Query("maxversion") int maxversion,
					@Path("gameModeGroup") int gameModeGroup,
					@Query("result") int result,
					@Query("page") int page,
					Callback<List<BrowseMapData>> cb);

	/**
	 * Search sits under the top/{gameModeGroup} path and adds a free-text query value.
	 */
	@GET("/map/private/top/{gameModeGroup}/search")
	void getSearch(@Header("Authorization") String auth,
				   @Query("query") String query,
				   @Query("maxversion") int maxversion,
				   @Path("gameModeGroup") int gameModeGroup,
				   @Query("result") int result,
				   @Query("page") int page,
				   Callback<List<BrowseMapData>> cb);


	@DELETE("/map/private/{mapid}")
	void deleteMap(@Header("Authorization") String auth,
				   @Path("mapid") long mapId,
				   Callback<Response> cb);

	/**
	 * Posts the metadata for a new map and is answered with a Long rather than a Response.
	 */
	@POST("/map/private/new/meta")
	void addMap(@Header("Authorization") String auth,
				   @Body UploadMapData payload,
				   Callback<Long> cb);

	/**
	 * The extension string becomes a path segment, so this one method uploads a file of any
	 * extension to the given map id.
	 */
	@PUT("/map/private/{mapid}/file/{extension}")
	void uploadFile(@Header("Authorization") String auth,
					@Path("mapid") long mapId,
					@Path("extension") String extension,
					@Body TypedFile body,
					Callback<Response> cb);
}
