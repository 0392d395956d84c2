package se.nornevan.software.trafficbuilder.controlled.rest;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

import se.nornevan.software.trafficbuilder.controlled.rest.model.ClientCode;
import se.nornevan.software.trafficbuilder.controlled.rest.model.DeviceBlock;
import se.nornevan.software.trafficbuilder.controlled.rest.model.DiagnosticMsg;
import se.nornevan.software.trafficbuilder.controlled.rest.model.ServerData;

public interface WebServer {

	/**
	 * Checks if deviceid is blocked
	 */
	@GET("/tr3blocked.php")
	void getIsBlockedDevice(@Query("deviceid") String deviceId, Callback<DeviceBlock> cb);

	@GET("/tr3blocked.php")
	DeviceBlock getIsBlockedDevice(@Query("deviceid") String deviceId);

	/**
	 * Get some server data
	 */
	@GET("/tr3data.php")
	void getServerData(Callback<ServerData> cb);

	/**
	 * Get reason for server downtime.
	 */
	@GET("/tr3serverdiagnos.php")
	void getServerDownReason(Callback<DiagnosticMsg> cb);

	/**
	 * Register a new user in the system and get its new identifier.
	 */
	@POST("/tr3user.php")
	void registerUser(@Body Object uuid,
					  Callback<Long> cb);

	@POST("/clientcode.php")
	void sendCode(@Body ClientCode code, Callback<String> cb);
}
