/*
 * Retrofit interface for a map's comments under the private path: listing, paging, adding,
 * deleting and reporting. Each call sends the caller's token in the Authorization header and
 * answers through a callback, and ApiService binds it to the REST base URL.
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
import retrofit.http.Path;
import retrofit.http.Query;

import se.nornevan.software.trafficbuilder.controlled.rest.model.Comment;
import se.nornevan.software.trafficbuilder.controlled.rest.model.CommentData;
import se.nornevan.software.trafficbuilder.controlled.rest.model.ReportPayload;

public interface CommentHandler {

	@GET("/comment/private/{mapId}")
	void getComments(@Header("Authorization") String auth,
				   @Path("mapId") long mapId,
				   @Query("limit") int limit,
				   Callback<List<Comment>> cb);

	/**
	 * Adds a before query carrying a comment id; otherwise it is identical to the overload above.
	 */
	@GET("/comment/private/{mapId}")
	void getComments(@Header("Authorization") String auth,
					 @Path("mapId") long mapId,
					 @Query("before") long commentId,
					 @Query("limit") int limit,
					 Callback<List<Comment>> cb);

	@POST("/comment/private/{mapId}")
	void addComment(@Header("Authorization") String auth,
					@Path("mapId") long mapId,
					@Body CommentData data,
					Callback<Comment> cb);

	/**
	 * Shares the /comment/private/{id} path with getComments and addComment, and only the HTTP
	 * method tells them apart. Here the id segment holds a comment id, not a map id.
	 */
	@DELETE("/comment/private/{commentId}")
	void deleteComment(@Header("Authorization") String auth,
					   @Path("commentId") long commentId,
					   Callback<Response> cb);

	/**
	 * The ReportPayload goes as the request body, and success yields the raw Response.
	 */
	@POST("/comment/private/report/{commentId}")
	void reportComment(@Header("Authorization") String auth,
					   @Path("commentId") long commentId,
					   @Body ReportPayload payload,
					   Callback<Response> cb);
}
