/*
 * Retrofit interface for account and social calls against the REST base URL: following and muting
 * users, reporting, searching, login and registration, profile updates, password assignment,
 * reading notifications and registering the notification token. Every method except registerUser
 * sends an Authorization header, and each answers asynchronously through its Callback.
 */
package se.nornevan.software.trafficbuilder.controlled.rest;

import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

import se.nornevan.software.trafficbuilder.controlled.rest.model.AccountInfo;
import se.nornevan.software.trafficbuilder.controlled.rest.model.LoginData;
import se.nornevan.software.trafficbuilder.controlled.rest.model.Notification;
import se.nornevan.software.trafficbuilder.controlled.rest.model.NotificationTokenData;
import se.nornevan.software.trafficbuilder.controlled.rest.model.NotificationUpdateMeta;
import se.nornevan.software.trafficbuilder.controlled.rest.model.OtherUser;
import se.nornevan.software.trafficbuilder.controlled.rest.model.ReportPayload;
import se.nornevan.software.trafficbuilder.controlled.rest.model.User;

public interface UserHandler {

	/**
	 * The user id and the follow flag are both path segments, so the same PUT follows and
	 * unfollows; the body is supplied by the caller.
	 */
	@PUT("/user/follow/{userid}/{follow}")
	void followAuthor(@Header("Authorization") String auth,
					  @Path("userid") long mapid,
					  @Path("follow") boolean follow,
					  @Body Object body,
					  Callback<Response> cb);

	/**
	 * Same shape as followAuthor, with the flag in the mute segment.
	 */
	@PUT("/user/mute/{userid}/{mute}")
	void muteUser(@Header("Authorization") String auth,
	              @Path("userid") long mapid,
	              @Path("mute") boolean follow,
	              @Body Object body,
	              Callback<Response> cb);

	@POST("/user/report/{userid}")
	void reportUser(@Header("Authorization") String auth,
				   @Path("userid") long mapId,
				   @Body ReportPayload payload,
				   Callback<Response> cb);

	/**
	 * Paged with result and page like the map lists; the path ends in a slash.
	 */
	@GET("/user/search/")
	void getSearch(@Header("Authorization") String auth, @Query("query") String query, @Query("result") int result, @Query("page") int page, Callback<List<OtherUser>> cb);

	/**
	 * Login is a PUT that sends both an Authorization header and a LoginData body, and it is
	 * answered with a User.
	 */
	@PUT("/user/login")
	void loginUser(@Header("Authorization") String auth, @Body LoginData data, Callback<User> cb);

	/**
	 * The language goes as a query value alongside the paging values.
	 */
	@GET("/user/notifications")
	void getNotifications(@Header("Authorization") String auth,
						  @Query("result") int result,
						  @Query("page") int page,
						  @Query("language") String language,
						  Callback<List<Notification>> cb);

	@GET("/user/info/{author}")
	void getUserInfo(@Header("Authorization") String auth,
					 @Path("author") long id,
					 Callback<OtherUser> cb);

	@POST("/user/notifications/read")
	void setReadNotifications(@Header("Authorization") String auth,
							  @Body NotificationUpdateMeta payload,
							  Callback<Response> cb);

	@PUT("/user")
	void updateUser(@Header("Authorization") String auth, @Body User data, Callback<Response> cb);

	/**
	 * The only call here without an Authorization header; it answers with the registered User.
	 */
	@POST("/user/register")
	void registerUser(@Body User data, Callback<User> cb);

	@PUT("/user/account")
	void assignPassword(@Header("Authorization") String auth, @Body AccountInfo newPassword, Callback<Response> cb);

	/**
	 * RestHelp calls this with the token message it builds.
	 */
	@PUT("/user/notifications")
	void addNotificationToken(@Header("Authorization") String auth, @Body NotificationTokenData msg, Callback<Response> cb);

}
