package app.session;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import app.auth.AuthHelper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;
import se.nornevan.software.trafficbuilder.controlled.rest.ApiUtils;
import se.nornevan.software.trafficbuilder.controlled.rest.model.OtherUser;
import se.nornevan.software.trafficbuilder.controlled.rest.model.User;
import se.nornevan.software.trafficbuilder.controlled.user.model.UserAccountInfo;
import se.nornevan.software.trafficbuilder.controlled.user.model.UserAccountInfoSaveStruct;

/**
 * The player's server accounts on this install: the one registered here (listed first) and any
 * linked by name and password, which of them is active (its auth goes with every request), and the
 * server's User of the active account once logged in. Saved as a UserAccountInfoSaveStruct (Gson)
 * in the local file "trafficlanes3accounts".
 */
public class Session {

	private static final String FILE_NAME = "trafficlanes3accounts";

	private static Session sInstance;

	private UserAccountInfoSaveStruct data;
	private User user;
	/** Set by a registration, cleared by the first requiresWelcome. */
	private boolean welcomePending;

	private Session() {
		FileHandle file = Gdx.files.local(FILE_NAME);
		if (file.exists()) {
			data = new Gson().fromJson(file.readString("UTF-8"), UserAccountInfoSaveStruct.class);
		}
		if (data == null) {
			data = new UserAccountInfoSaveStruct();
		}
		if (data.getOtherAccounts() == null) {
			data.setOtherAccounts(new ArrayList<UserAccountInfo>());
		}
	}

	public static Session getInstance() {
		if (sInstance == null) {
			sInstance = new Session();
		}
		return sInstance;
	}

	/** Drops the instance; the next getInstance reads the saved file again. */
	public void release() {
		sInstance = null;
	}

	public void save() {
		Gdx.files.local(FILE_NAME).writeString(new Gson().toJson(data), false, "UTF-8");
	}

	/** True while no account is stored, so the start registers a new user instead of logging in. */
	public boolean isNewInstall() {
		return getAccounts().isEmpty();
	}

	/** True once after a registration, so the welcome (name and language) is shown a single time. */
	public boolean requiresWelcome() {
		boolean pending = welcomePending;
		welcomePending = false;
		return pending;
	}

	/** Stores the user the server has just created for this install and makes it the active account. */
	public void setRegisteredUser(User user) {
		UserAccountInfo info = new UserAccountInfo();
		info.setDispName(user.getName());
		info.setAuth(user.getName(), user.getKey());
		info.setUserId(user.getObjectId());
		getAccounts().add(0, info);
		data.setDeviceUserName(user.getName());
		data.setActiveUserId(user.getObjectId());
		this.user = user;
		welcomePending = true;
		save();
	}

	/** Keeps the server's user after a login; its stored account becomes the active one. */
	public void setLoggedInUser(User user) {
		this.user = user;
		UserAccountInfo info = findAccount(user.getObjectId());
		if (info != null) {
			info.setDispName(user.getName());
			data.setActiveUserId(user.getObjectId());
			save();
		}
	}

	public void useAccount(UserAccountInfo info, User user) {
		data.setActiveUserId(info.getUserId());
		this.user = user;
		save();
	}

	/**
	 * Adds an account linked by name and password, replacing one stored with the same user id where
	 * it stands; the install's own account, added again, keeps its marker on its new auth.
	 */
	public void addAccount(UserAccountInfo info) {
		UserAccountInfo old = findAccount(info.getUserId());
		if (old == null) {
			getAccounts().add(info);
		} else {
			if (old == getDeviceAccount()) {
				data.setDeviceUserName(AuthHelper.splitAuth(info.getAuth())[0]);
			}
			getAccounts().set(getAccounts().indexOf(old), info);
		}
		save();
	}

	/** Removing the active account makes the first one (the install's own) active. */
	public void removeAccount(UserAccountInfo info) {
		UserAccountInfo old = findAccount(info.getUserId());
		if (old != null) {
			getAccounts().remove(old);
		}
		if (info.getUserId() == data.getActiveUserId()) {
			data.setActiveUserId(getAccounts().isEmpty() ? 0 : getAccounts().get(0).getUserId());
		}
		save();
	}

	/** The stored account shown under this name, or null. */
	public UserAccountInfo findAccount(String name) {
		for (UserAccountInfo info : getAccounts()) {
			if (name != null && name.equals(info.getDispName())) {
				return info;
			}
		}
		return null;
	}

	private UserAccountInfo findAccount(long userId) {
		for (UserAccountInfo info : getAccounts()) {
			if (info.getUserId() == userId) {
				return info;
			}
		}
		return null;
	}

	public List<UserAccountInfo> getAccounts() {
		return data.getOtherAccounts();
	}

	/** The accounts linked by name and password: all but the install's own. */
	public List<UserAccountInfo> getAccountList() {
		List<UserAccountInfo> linked = new ArrayList<UserAccountInfo>(getAccounts());
		linked.remove(getDeviceAccount());
		return linked;
	}

	/**
	 * The account registered on this install: the one whose auth carries the name that the saved
	 * deviceUserName marks (a rename keeps the own account's auth); null before the first registration.
	 */
	public UserAccountInfo getDeviceAccount() {
		for (UserAccountInfo info : getAccounts()) {
			if (AuthHelper.splitAuth(info.getAuth())[0].equals(data.getDeviceUserName())) {
				return info;
			}
		}
		return null;
	}

	/** The active account, or the first stored one; null before the first registration. */
	public UserAccountInfo getCurrentAccount() {
		UserAccountInfo info = findAccount(data.getActiveUserId());
		if (info == null && !getAccounts().isEmpty()) {
			info = getAccounts().get(0);
		}
		return info;
	}

	public UserAccountInfo getActiveAccount() {
		return getCurrentAccount();
	}

	public UserAccountInfo getAccount() {
		return getCurrentAccount();
	}

	public UserAccountInfo getAccountInfo() {
		return getCurrentAccount();
	}

	public UserAccountInfo getLoggedInAccount() {
		return getCurrentAccount();
	}

	public UserAccountInfo getLastAccount() {
		return getCurrentAccount();
	}

	/** The server's user of the active account, null until registered or logged in. */
	public User getUser() {
		return user;
	}

	public User getUserInfo() {
		return user;
	}

	public User getCurrentUser() {
		return user;
	}

	public long getUserId() {
		UserAccountInfo info = getCurrentAccount();
		return info == null ? 0 : info.getUserId();
	}

	public long getId() {
		return getUserId();
	}

	public String getUserName() {
		UserAccountInfo info = getCurrentAccount();
		return info == null ? null : info.getDispName();
	}

	/** Signs data for the active account (sent with a vote). */
	public String sign(String data) {
		return ApiUtils.generateHash(getUserId(), data);
	}

	/** Fetches the active account's name and notification count from the server. */
	public void refresh() {
		final UserAccountInfo account = getCurrentAccount();
		if (account == null || !ApiService.getInstance().isInternetAvailable()) {
			return;
		}
		ApiService.getInstance().getUserHandler().getUserInfo(account.getAuth(), account.getUserId(), new Callback<OtherUser>() {
			@Override
			public void success(OtherUser other, Response response) {
				account.setDispName(other.getName());
				if (user != null && user.getObjectId() == other.getObjectId()) {
					user.setName(other.getName());
					user.setNotifications(other.getNotifications());
				}
				save();
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				System.out.println("Failed to refresh account, " + retrofitError.getLocalizedMessage());
			}
		});
	}
}
