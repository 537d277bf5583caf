package cn.soldalix.groups.logic;

import android.text.TextUtils;

import cn.soldalix.groups.MGApp;

/**
 * The logged-in user, held in memory for the process. UserManager fills it at login and when a
 * stored login is restored, and empties it at logout.
 */
public final class UserInfo {

	private static final UserInfo INSTANCE = new UserInfo();

	private volatile String userId;
	private volatile String accountName;
	private volatile String password;
	private volatile String token;
	private volatile String deviceId;
	private volatile String channelServer;
	private volatile String fileServer;
	private volatile String businessServer;
	private volatile int accountType;

	private UserInfo() {
	}

	public static UserInfo getInstance() {
		return INSTANCE;
	}

	/**
	 * True while a user is logged in.
	 */
	public static boolean checkLogin() {
		return !TextUtils.isEmpty(INSTANCE.userId);
	}

	/**
	 * Screens that guests may open skip the login check while nobody is logged in.
	 */
	public static boolean isLoginCheckSkipped() {
		return !checkLogin();
	}

	/**
	 * True when the logged-in account has the default account type 0.
	 */
	public static boolean isDefaultRole() {
		return INSTANCE.accountType == 0;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	/**
	 * The account name, or null while nobody is logged in.
	 */
	public String getCurrentAccount() {
		return accountName;
	}

	public String getAccount() {
		return accountName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getTokenId() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getClientId() {
		return MGApp.getClientId();
	}

	/**
	 * The push server, e.g. "tcp://host:1883"; null when the login named none.
	 */
	public String getChannelServer() {
		return channelServer;
	}

	public void setChannelServer(String channelServer) {
		this.channelServer = channelServer;
	}

	public void setFileServer(String fileServer) {
		this.fileServer = fileServer;
	}

	public void setBusinessServer(String businessServer) {
		this.businessServer = businessServer;
	}

	/**
	 * The business server the login reply named, e.g. "http://host:8080"; null when it named none.
	 */
	public String getServerUrl() {
		return businessServer;
	}

	public int getAccountType() {
		return accountType;
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}
}
