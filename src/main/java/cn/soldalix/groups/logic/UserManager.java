package cn.soldalix.groups.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.os.SystemClock;

import cn.ipipa.android.framework.util.Base64Util;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.database.PasswordCipher;
import cn.soldalix.groups.logic.database.model.CachedChild;
import cn.soldalix.groups.logic.database.DbSqlUtils.CachedUserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils.ChatServerInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils.LoginChecker;
import cn.soldalix.groups.logic.database.DbTables.ChildTable;
import cn.soldalix.groups.logic.database.DbTables.LoginTable;
import cn.soldalix.groups.logic.database.DbTables.RecordTable;
import cn.soldalix.groups.logic.database.DbTables.UserTable;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.http.AuthRequest;
import cn.soldalix.groups.logic.transport.http.base.ListenerAdapter;
import cn.soldalix.groups.logic.transport.http.base.ResponseHeader;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse.ResponseListener;
import cn.soldalix.groups.logic.transport.data.AvatarUploadResponse;
import cn.soldalix.groups.logic.transport.data.CourseSubmitInfo;
import cn.soldalix.groups.logic.transport.data.LoginData;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.ResetPwdReq;
import cn.soldalix.groups.logic.transport.data.UploadProfileRequest;
import cn.soldalix.groups.logic.transport.data.UserInfoResponse;
import cn.soldalix.groups.logic.transport.data.UserListRequest;
import cn.soldalix.groups.util.AppLogger;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.JsonHelper;
import cn.soldalix.groups.util.RequestHandle;
import cn.soldalix.hn.yhqjyj.logic.content.MGProvider;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class UserManager extends BaseLogic implements ResponseListener
{

	public UserManager(Context context)
	{
		super(context);
	}

	public final void requestLogin(String accountName, String password,
			ResponseListener listener)
	{
		loginTimestamp = 0L;
		AppLogger.debug("UserManager",
				String.format("login(%s),%d", accountName, 0L));
		LoginRequestParams requestParams = new LoginRequestParams();
		requestParams.setAccountName(accountName);
		requestParams.setPassword(password);
		requestParams.resetTimestamp();
		loginTimestamp = requestParams.getTimestamp();

		ResponseHeader requestHeader = new ResponseHeader();
		requestHeader.setType(2);
		requestHeader.setExtra(requestParams);

		AuthRequest request = new AuthRequest(getContext(),
				UrlBuilder.LOGIN_URL, requestHeader, new ListenerAdapter(this,
						listener), LoginData.class);
		String date = (new Date()).toGMTString();
		String authorization = null;
		try
		{
			SecretKeySpec signingKey = new SecretKeySpec(
					password.getBytes("UTF-8"), "HmacSHA1");
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(signingKey);
			byte[] signature = mac.doFinal((password + "\n" + date)
					.getBytes("UTF-8"));
			authorization = String.format("%s:%s", accountName,
					new String(Base64Util.encode(signature)));
		} catch (Exception e)
		{
			AppLogger.error("UserManager", "Generate authorization error.", e);
		}
		request.setDate(date);
		request.setAuthorization(authorization);
		MGApp.getRequestQueue().a(request);
	}

	public final RequestHandle requestUserInfoById(String userId, int flag,
			ResponseListener listener)
	{
		ModifyRequestParams requestParams = new ModifyRequestParams();
		requestParams.setUserIdValue(userId);
		requestParams.setType(flag);

		ResponseHeader requestHeader = new ResponseHeader();
		requestHeader.setType(0);
		requestHeader.setExtra(requestParams);

		com.android.volley.i request = new com.android.volley.i(
				getContext(), 0,
				String.format(UrlBuilder.USER_INFO_URL_FORMAT, userId), null,
				requestHeader, listener, AvatarUploadResponse.class);
		MGApp.getRequestQueue().a(request);
		return new RequestHandle(request);
	}

	public final RequestHandle requestAccountBinding(String accouunt, String password,
			ResponseListener listener)
	{
		ResponseHeader requestHeader = new ResponseHeader();
		ResetPasswordParams requestParams = new ResetPasswordParams();
		requestParams.setAccount(accouunt);
		requestParams.setPasswordHash(password);
		requestHeader.setType(3);
		requestHeader.setExtra(requestParams);

		com.android.volley.i request = new com.android.volley.i(
				getContext(),
				0,
				String.format(UrlBuilder.ACCOUNT_BIND_URL_FORMAT, accouunt,
						password), null, requestHeader, listener,
				AvatarUploadResponse.class);
		MGApp.getRequestQueue().a(request);
		return new RequestHandle(request);
	}

	public final void requestRegisterUser(String userName, String validateCode,
			String password, ResponseListener listener)
	{
		RegisterRequestParams requestParams = new RegisterRequestParams();
		requestParams.setUserName(userName);
		requestParams.setMobile(validateCode);
		requestParams.setCode(password);

		ResponseHeader requestHeader = new ResponseHeader();
		requestHeader.setType(1);
		requestHeader.setExtra(requestParams);

		UserListRequest userListRequest = new UserListRequest();
		ArrayList<UserListRequest.UserProfile> userList = new ArrayList<UserListRequest.UserProfile>(
				1);
		UserListRequest.UserProfile newProfile = new UserListRequest.UserProfile();
		newProfile.setMobile(userName);
		newProfile.setPassword(password);
		newProfile.setStatus("1");
		newProfile.setValidateCode(validateCode);
		userList.add(newProfile);
		userListRequest.setUsers(userList);

		com.android.volley.i request = new com.android.volley.i(
				getContext(), 1, UrlBuilder.USER_SAVE_URL,
				JsonHelper.getGson().toJson(userListRequest), requestHeader,
				listener, AvatarUploadResponse.class);
		MGApp.getRequestQueue().a(request);
	}

	public final RequestHandle requestUserDetail(String userId,int type,final ResponseListener listener)
	{
		ResponseHeader requestHeader = new ResponseHeader();
		ModifyRequestParams requestParams = new ModifyRequestParams();
		requestParams.setUserIdValue(userId);
		requestParams.setType(type);
		requestHeader.setExtra(requestParams);
		requestHeader.setType(9);

		com.android.volley.i request = new com.android.volley.i(
				getContext(), 0,
				String.format(UrlBuilder.USER_DETAIL_URL_FORMAT, userId),
				null, requestHeader,listener,
				AvatarUploadResponse.class);
		MGApp.getRequestQueue().a(request);
		return new RequestHandle(request);
	}

	public final void requestModifyMobile(String maobile,String userId,final ResponseListener listener)
	{
		ResponseHeader requestHeader = new ResponseHeader();
		requestHeader.setType(7);
		LoginData.FamilyInfo info = new LoginData.FamilyInfo();
		info.setId(Long.parseLong(userId));
		info.setMobile(maobile);
		List<LoginData.FamilyInfo> list = new ArrayList<LoginData.FamilyInfo>();
		list.add(info);
		LoginData.UserListHolder userListHolder = new LoginData.UserListHolder();
		userListHolder.setUsers(list);
		Gson gson = JsonHelper.getGson();
		com.android.volley.i request = new com.android.volley.i(
				getContext(), 1,
				UrlBuilder.buildUrl("/rest/user/modify/mobile.json"), gson.toJson(userListHolder), requestHeader,
				new ListenerAdapter(this,listener),
				AvatarUploadResponse.class);
		MGApp.getRequestQueue().a(request);
	}

	public final void requestUploadProfile(String realName, String avatarUrl,String phoneNumber, ResponseListener listener)
	{
		ResponseHeader requestHeader = new ResponseHeader();
		requestHeader.setType(5);

		UploadProfileRequest profileRequest = new UploadProfileRequest();
		UploadProfileRequest.Profile profile = profileRequest.new Profile();
		profile.setName(realName);
		profile.setAvatar(avatarUrl);
		profile.setMobile(phoneNumber);
		profileRequest.setProfile(profile);

		UserInfoRequest request = new UserInfoRequest(getContext(),
				UrlBuilder.UPLOAD_PROFILE_URL, JsonHelper.getGson().toJson(
						profileRequest), requestHeader, listener,
				AvatarUploadResponse.class);
		MGApp.getRequestQueue().a(request);
	}

	public final void requestSaveUserInfo(UserListRequest request,CourseSubmitInfo extra, ResponseListener listener)
	{
		// 请求参数
		ResponseHeader requestHeader = new ResponseHeader();
		requestHeader.setType(6);
		requestHeader.setExtra(extra);

		com.android.volley.i uploadRequest = new com.android.volley.i(getContext(),
				1, UrlBuilder.USER_SAVE_URL, JsonHelper
						.getGson().toJson(request), requestHeader,
				new ListenerAdapter(this, listener),
				AvatarUploadResponse.class);
		MGApp.getRequestQueue().a(uploadRequest);
	}

	/**
	 * Saves the user's own profile (code 6); the stored user row follows the extra's values.
	 */
	public final void updateUserInfo(UserListRequest request, CourseSubmitInfo extra, ResponseListener listener)
	{
		requestSaveUserInfo(request, extra, listener);
	}

	/**
	 * Saves a child's profile (code 8); once saved, the child no longer waits to be completed.
	 */
	public final void updateChildInfo(UserListRequest request, CourseSubmitInfo extra, ResponseListener listener)
	{
		requestDeleteUserInfo(request, extra, listener);
	}

	/**
	 * The user's own details (code 11), kept in the cache under getUserInfoCacheKey.
	 */
	public final void getUserInfo(String userId, ResponseListener listener)
	{
		requestMyselfInfo(userId, listener);
	}

	public static String getUserInfoCacheKey(String userId)
	{
		return getSelfFileName(userId);
	}

	public final void requestMyselfInfo(String id,ResponseListener listener)
	{
		// 请求参数
		ResponseHeader requestHeader = new ResponseHeader();
		requestHeader.setType(11);
		requestHeader.setExtra(id);
		com.android.volley.i queryRequest = new com.android.volley.i(getContext(),
				0,
				UrlBuilder.buildUrl("/rest/user/query/myself.json"), null,
				requestHeader, new ListenerAdapter(this, listener),
				UserInfoResponse.class);
		MGApp.getRequestQueue().a(queryRequest);
	}

	public final void requestModifyUser(UserListRequest request,String userId,ResponseListener listener)
	{
		// 请求参数
		ResponseHeader requestHeader = new ResponseHeader();
		requestHeader.setType(10);
		requestHeader.setExtra(userId);
		com.android.volley.i modifyRequest = new com.android.volley.i(getContext(),
				1,
				UrlBuilder.buildUrl("/rest/user/modify.json"),
				JsonHelper.getGson().toJson(request), requestHeader,
				new ListenerAdapter(this, listener),
				AvatarUploadResponse.class);
		MGApp.getRequestQueue().a(modifyRequest);
	}

	public final void requestDeleteUserInfo(UserListRequest request,CourseSubmitInfo extra, ResponseListener listener)
	{
		// 请求参数
		ResponseHeader requestHeader = new ResponseHeader();
		requestHeader.setType(8);
		requestHeader.setExtra(extra);

		com.android.volley.i uploadRequest = new com.android.volley.i(getContext(),
				1, UrlBuilder.USER_SAVE_URL, JsonHelper
						.getGson().toJson(request), requestHeader,
				new ListenerAdapter(this, listener),
				AvatarUploadResponse.class);
		MGApp.getRequestQueue().a(uploadRequest);
	}

	private synchronized boolean saveLoginInfo2(LoginData loginData, String rawAccountName,
			String rawPassword)
	{
		AppLogger.info("UserManager", "saveLoginInfo");
		SystemClock.uptimeMillis();
		
		final Context context = getContext();
		final ContentValues values = new ContentValues();
		final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		buildSaveLoginOperations(context, operations, loginData,
				rawAccountName, rawPassword, values);

		try
		{
			ContentProviderResult[] results = context.getContentResolver()
					.applyBatch("cn.soldalix.hn.yhqjyj", operations);
			if (results != null && results.length == operations.size())
			{
				boolean result = MGProvider.isAllSucceeded(results);
				if (result)
				{
					return true;
				}
			}
			AppLogger.warn("UserManager", "saveLoginInfo failed.");
		} catch (Exception e)
		{
			AppLogger.error("UserManager", "saveLoginInfo error.", e);
		}
		finally
		{
			operations.clear();
		}
		return false;
	}

	private static void buildSaveLoginOperations(Context context,
			ArrayList<ContentProviderOperation> operations,
			LoginData loginData, String rawAccountName, String rawPassword,
			ContentValues cachedValues)
	{
		final LoginData.FamilyInfo userInfo = loginData.getUserInfo();
		final String selfId = String.valueOf(userInfo.getId());

		// 解析地址信息，以"协议\u0001地址"的形式保存
		LoginData.ServerAddress address = loginData.getChannelServer();
		String channelServer = null;
		if (address != null)
		{
			channelServer = joinWithDelimiter(address.getProtocol(),
					address.getUri());
		}
		address = loginData.getFileServer();
		String fileServer = null;
		if (address != null)
		{
			fileServer = joinWithDelimiter(address.getProtocol(),
					address.getUri());
		}
		address = loginData.getBusinessServer();
		String businessServer = null;
		if (address != null)
		{
			businessServer = joinWithDelimiter(address.getProtocol(),
					address.getUri());
		}

		// 保存登录信息
		// 1.将所有的login表中的autoLogin设置为0
		// 2.删除所有当前帐号的记录
		// 3.add new
		ContentValues values = cachedValues == null ? new ContentValues()
				: cachedValues;
		values.clear();
		clearCredentialValues(values);
		values.put("autoLogin", 0);
		operations.add(ContentProviderOperation
				.newUpdate(LoginTable.CONTENT_URI).withValues(values).build());
		// 删除当前账号的所有记录
		operations.add(ContentProviderOperation
				.newDelete(LoginTable.CONTENT_URI)
				.withSelection("accountName=?",
						new String[] { rawAccountName }).build());
		// 删除当前用户的所有记录
		operations.add(ContentProviderOperation
				.newDelete(LoginTable.CONTENT_URI)
				.withSelection("userId=?",
						new String[] { selfId }).build());
		// 保存登录信息
		LoginChecker checker = new LoginChecker();
		checker.setAccountName(rawAccountName);
		checker.setPassword(PasswordCipher.encrypt(rawPassword));
		checker.setToken(PasswordCipher.encrypt(loginData.getTokenId()));
		checker.resetState();
		checker.setTimestamp(System.currentTimeMillis());
		checker.setUserId(selfId);
		checker.setChannelServer(channelServer);
		checker.setFileServer(fileServer);
		checker.setBusinessServer(businessServer);
		checker.setLoginId(loginData.getId());
		values.clear();
		checker.toValues(values);
		operations.add(ContentProviderOperation
				.newInsert(LoginTable.CONTENT_URI).withValues(values).build());

		// 保存用户信息
		// 1.删除掉所有当前用户的记录
		// 2.插入最新的用户信息记录
		operations.add(ContentProviderOperation
				.newDelete(UserTable.CONTENT_URI)
				.withSelection("userId=?",
						new String[] { selfId }).build());
		CachedUserInfo userInfoEntity = new CachedUserInfo();
		userInfoEntity.setMobile(userInfo.getMobile());
		userInfoEntity.setName(userInfo.getName());
		userInfoEntity.setNickname(userInfo.getNickname());
		userInfoEntity.setSex(userInfo.getSex());
		userInfoEntity.setAvatar(userInfo.getAvatar());
		userInfoEntity.setIdcard(userInfo.getIdcard());
		userInfoEntity.setStatus(userInfo.getStatus());
		userInfoEntity.setBirthday(userInfo.getBirthday());
		userInfoEntity.setUserId(String.valueOf(userInfo.getId()));
		userInfoEntity.setAccountType(loginData.getAccountType());
		userInfoEntity.setLoginId(loginData.getId());
		userInfoEntity.setCacheTime(System.currentTimeMillis());

		values.clear();
		userInfoEntity.toValues(values);
		operations.add(ContentProviderOperation
				.newInsert(UserTable.CONTENT_URI).withValues(values).build());

		// 保存孩子信息
		operations.add(ContentProviderOperation
				.newDelete(ChildTable.CONTENT_URI)
				.withSelection("userId=?",
						new String[] { selfId }).build());
		List<LoginData.UserProfile> children = userInfo.getChildren();
		if (children != null && !children.isEmpty())
		{
			for (LoginData.UserProfile child : children)
			{
				CachedChild childEntity = new CachedChild();
				childEntity.setUserId(selfId);

				values.clear();
				childEntity.setChildId(String.valueOf(child.getId()));
				childEntity.setName(child.getName());
				childEntity.setMobile(child.getMobile());
				childEntity.setAvatar(child.getAvatar());
				childEntity.setStatus(child.getStatus());
				childEntity.setCreateTime(child.getCreateTime());
				childEntity.setModifyTime(child.getModifyTime());
				childEntity.setAddress(child.getAddress());
				childEntity.setBirthday(child.getBirthDay());
				if(child.getAge() != null)
				{
					childEntity.setAge(child.getAge());
				} else
				{
					childEntity.setAge(-888);
				}
				if(child.getSex() != null)
				{
					childEntity.setSex(child.getSex());
				} else
				{
					childEntity.setSex(-888);
				}
				if(child.getIsStay() != null)
				{
					childEntity.setIsStay(child.getIsStay());
				}else
				{
					childEntity.setIsStay(-888);
				}
				childEntity.setIdcard(child.getIdcard());
				childEntity.toValues(values);
				operations.add(ContentProviderOperation
						.newInsert(ChildTable.CONTENT_URI).withValues(values)
						.build());
			}
		}

		// 保存在线服务列表，以及服务成员
		operations.add(ContentProviderOperation
				.newDelete(RecordTable.CONTENT_URI)
				.withSelection("userId=?",
						new String[] { selfId }).build());
		List<LoginData.RecordInfo> recordList = loginData.getOnlineServices();
		if (recordList != null && !recordList.isEmpty())
		{
			for (LoginData.RecordInfo record : recordList)
			{
				ChatServerInfo recordEntity = new ChatServerInfo();
				recordEntity.setUserId(selfId);

				values.clear();
				recordEntity.setRecordId(String.valueOf(record.getId()));
				recordEntity.setTitle(record.getTitle());
				recordEntity.setContent(record.getContent());
				recordEntity.setKind(record.getKind());
				recordEntity.setCreateTime(record.getCreateTime());
				recordEntity.setModifyTime(record.getModifyTime());
				recordEntity.setOwner(record.getOwner());
				recordEntity.toValues(values);
				operations.add(ContentProviderOperation
						.newInsert(RecordTable.CONTENT_URI).withValues(values)
						.build());

				List<MetaData> metaDatas = record.getMetaDatas();
				if (metaDatas != null && !metaDatas.isEmpty())
				{
					GroupManager.appendMemberOps(context, operations, selfId,
							metaDatas, values, true, 2);
				}
			}
		}
	}

	private static boolean clearLoginInfo(Context context, String userId)
	{
		boolean succeeded = false;
		final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		ContentValues values = new ContentValues();
		clearCredentialValues(values);
		operations.add(ContentProviderOperation
				.newUpdate(LoginTable.CONTENT_URI)
				.withValues(values)
				.withSelection("userId=?",
						new String[] { userId }).build());
		values = new ContentValues(1);
		values.put("loTime", System.currentTimeMillis());
		operations.add(ContentProviderOperation
				.newUpdate(UserTable.CONTENT_URI).withValues(values)
				.withSelection("userId=?",
						new String[] { userId }).build());
		try
		{
			ContentProviderResult[] results = context.getContentResolver()
					.applyBatch("cn.soldalix.hn.yhqjyj", operations);
			if (results != null && results.length == operations.size())
			{
				if(MGProvider.isAllSucceeded(results))
				{
					succeeded = true;
				}
				else
				{
					AppLogger.warn("UserManager", "clearLoginInfo failed.");
				}
			}
			else
			{
				AppLogger.warn("UserManager", "clearLoginInfo failed.");
			}
		} catch (Exception e)
		{
			AppLogger.error("UserManager", "clearLoginInfo error.", e);
		} finally
		{
			operations.clear();
		}
		return succeeded;
	}

	private static void clearCredentialValues(ContentValues container)
	{
		container.put("password", (String) null);
		container.put("token", (String) null);
		container.put("autoLogin", 1);
	}

	public static void clearCachedLoginInfo()
	{
		AppLogger.debug("UserManager", "clearCacheLoginInfo");
		UserInfo info = UserInfo.getInstance();
		info.setUserId(null);
		info.setAccountName(null);
		info.setPassword(null);
		info.setToken(null);
		info.setBusinessServer(null);
		info.setFileServer(null);
		info.setChannelServer(null);
	}

	private static String buildServerAddress(String protocol, String url)
	{
		return "socket".equalsIgnoreCase(protocol) ? String.format("tcp://%s",
				url) : String.format("%s://%s", protocol.toLowerCase(), url);
	}

	public static boolean restoreLoginInfo(Context context)
	{
		boolean succeeded = false;

		LoginChecker checker = LoginChecker.load(context);
		if (checker != null && checker.getUserId() != null)
		{
			CachedUserInfo userInfo = CachedUserInfo.queryByUserId(context,
					checker.getUserId());
			if (userInfo != null)
			{
				final UserInfo appInfo = UserInfo.getInstance();
				appInfo.setUserId(checker.getUserId());
				appInfo.setAccountName(checker.getAccountName());
				appInfo.setPassword(PasswordCipher.decrypt(checker.getPassword()));
				appInfo.setDeviceId(MGApp.getInstallationId());
				appInfo.setToken(PasswordCipher.decrypt(checker.getToken()));
				String address = checker.getChannelServer();
				if (!StringUtils.isEmpty(address))
				{
					String[] parts = splitNameAndValue(address);
					appInfo.setChannelServer(buildServerAddress(parts[0], parts[1]));
				}
				address = checker.getFileServer();
				if (!StringUtils.isEmpty(address))
				{
					String[] parts = splitNameAndValue(address);
					appInfo.setFileServer(buildServerAddress(parts[0], parts[1]));
				}
				address = checker.getBusinessServer();
				if (!StringUtils.isEmpty(address))
				{
					String[] parts = splitNameAndValue(address);
					appInfo.setBusinessServer(buildServerAddress(parts[0], parts[1]));
				}

				appInfo.setAccountType(userInfo.getAccountType());
				succeeded = true;
			}
		}
		return succeeded;
	}

	private static String joinWithDelimiter(String first, String second)
	{
		return first + '\u0001' + second;
	}

	public static String[] splitNameAndValue(String value)
	{
		return value.split(String.valueOf('\u0001'));
	}

	public static void logout(Context context)
	{
		UserInfo info = UserInfo.getInstance();
		String userId = info.getUserId();
		clearCachedLoginInfo();
		
		if(userId != null)
		{
			clearLoginInfo(context, userId);
		}
	}
	
	public static String getSelfFileName(String selfId)
	{
		return String.format("my_self_file_%1$s", selfId);
	}
	
	public final void requestRegisterWithCode(String phoneNum, String codeNum, String newPwd, ResponseListener listener)
	{
		RegisterRequestParams requestParams = new RegisterRequestParams();
		requestParams.setUserName(phoneNum);
		requestParams.setMobile(codeNum);
		requestParams.setCode(newPwd);
		ResponseHeader requestHeader = new ResponseHeader();
		requestHeader.setType(4);
		requestHeader.setExtra(requestParams);
		
		ResetPwdReq resetRequest = new ResetPwdReq();
		ResetPwdReq.Validate validate = resetRequest.new Validate();
		validate.setMobile(phoneNum);
		validate.setVcode(codeNum);
		validate.setPwd(newPwd);
		validate.setNewPwd(newPwd);
		resetRequest.setValidate(validate);
		
		com.android.volley.i request = new com.android.volley.i(
				getContext(), 1, UrlBuilder.REGISTER_URL,
				JsonHelper.getGson().toJson(resetRequest), requestHeader,
				listener, AvatarUploadResponse.class);
		MGApp.getRequestQueue().a(request);
	}

	@Override
	public final void handleRequestResult(TransportResponse result)
	{
		ResponseHeader responseHeader = result.getHeader();
		switch (responseHeader.getType())
		{
			case 2:
			{
				LoginData loginData = (LoginData) result.getData();
				if (loginData != null && loginData.getResultCode() == 1 && "1".equals(loginData.getAccountStatus()))
				{
					LoginRequestParams extra = (LoginRequestParams) responseHeader.getExtra();
					if (extra.getTimestamp() != loginTimestamp)
					{
						break;
					}
					
					String accountName = extra.getAccountName();
					String password = extra.getPassword();
					AppLogger.debug(
							"UserManager",
							String.format("saveLoginInfo(%s),%d",
									accountName, extra.getTimestamp()));
					if (saveLoginInfo2(loginData, accountName, password))
					{
						AppPreferences.saveLastLoginAccount(getContext(),
								accountName);
						
						UserInfo info = UserInfo.getInstance();
						info.setUserId(String.valueOf(loginData.getUserInfo().getId()));
						info.setAccountName(accountName);
						info.setPassword(password);
						info.setToken(loginData.getTokenId());
						info.setAccountType(loginData.getAccountType());
						info.setDeviceId(MGApp.getInstallationId());
						LoginData.ServerAddress address = loginData.getChannelServer();
						if (address != null)
						{
							info.setChannelServer(buildServerAddress(address.getProtocol(),
									address.getUri()));
						}
						address = loginData.getFileServer();
						if (address != null)
						{
							info.setFileServer(buildServerAddress(address.getProtocol(),
									address.getUri()));
						}
						address = loginData.getBusinessServer();
						if (address != null)
						{
							info.setBusinessServer(buildServerAddress(address.getProtocol(),
									address.getUri()));
						}
						result.markHandled();
					}
				}
				break;
			}
			case 6:
			{
				AvatarUploadResponse saveCh = (AvatarUploadResponse) result.getData();
				if (saveCh != null && saveCh.getResultCode() == 1)
				{
					CourseSubmitInfo extra = (CourseSubmitInfo) responseHeader.getExtra();
					if (extra != null)
					{
						Context context = getContext();
						String id = extra.getId();
						String mobile = extra.getMobile();
						String name = extra.getName();
						String avatar = extra.getAvatar();
						if(StringUtils.isEmpty(id))
						{
							break;
						}
						String[] args = new String[] { id };
						ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

						if(!StringUtils.isEmpty(name))
						{
							ContentValues values = new ContentValues();
							values.put("name", name);
							operations.add(ContentProviderOperation
									.newUpdate(UserTable.CONTENT_URI)
									.withValues(values)
									.withSelection("userId=?",
											args).build());
						}
						if(!StringUtils.isEmpty(avatar))
						{
							ContentValues values = new ContentValues();
							values.put("avatar", avatar);
							operations.add(ContentProviderOperation
									.newUpdate(UserTable.CONTENT_URI)
									.withValues(values)
									.withSelection("userId=?",
											args).build());
						}
						if(!StringUtils.isEmpty(mobile))
						{
							ContentValues values = new ContentValues();
							values.put("mobile", mobile);
							operations.add(ContentProviderOperation
									.newUpdate(UserTable.CONTENT_URI)
									.withValues(values)
									.withSelection("userId=?",
											args).build());
							values = new ContentValues();
							values.put("accountName", mobile);
							operations.add(ContentProviderOperation
									.newUpdate(LoginTable.CONTENT_URI)
									.withValues(values)
									.withSelection("userId=?",
											args).build());
							AppPreferences.saveLastLoginAccount(context,
									mobile);
						}

						if (!operations.isEmpty())
						{
							try
							{
								ContentProviderResult[] results = context
										.getContentResolver().applyBatch(
												"cn.soldalix.hn.yhqjyj",
												operations);
								if (results == null
										|| results.length != operations.size()
										|| !MGProvider.isAllSucceeded(results))
								{
									AppLogger.warn("UserManager",
											"saveUserInfo failed.");
								}
							} catch (Exception e)
							{
								AppLogger.error("UserManager", "saveUserInfo error.", e);
							} finally
							{
								operations.clear();
							}
						}
					}
				}
				break;
			}
			case 8:
			{
				AvatarUploadResponse modifyCh = (AvatarUploadResponse) result.getData();
				if (modifyCh != null && modifyCh.getResultCode() == 1)
				{
					CourseSubmitInfo extra = (CourseSubmitInfo) responseHeader.getExtra();
					if (extra != null)
					{
						Context context = getContext();
						String id = extra.getId();
						if(StringUtils.isEmpty(id))
						{
							break;
						}
						String[] args = new String[] { id };
						ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
						operations.add(ContentProviderOperation
								.newDelete(ChildTable.CONTENT_URI)
								.withSelection("chId=?",
										args).build());

						try
						{
							ContentProviderResult[] results = context
									.getContentResolver().applyBatch(
											"cn.soldalix.hn.yhqjyj",
											operations);
							if (results == null
									|| results.length != operations.size()
									|| !MGProvider.isAllSucceeded(results))
							{
								AppLogger.warn("UserManager",
										"saveChildrenChange failed.");
							}
						} catch (Exception e)
						{
							AppLogger.error("UserManager", "saveChildrenChange error.", e);
						} finally
						{
							operations.clear();
						}
					}
				}
				break;
			}
			case 11:
			{
				final UserInfoResponse response = (UserInfoResponse) result.getData();
				if (response != null && response.getResultCode() == 1)
				{
					//保存选定userID的useInfo到本地
					String selfId = (String) responseHeader.getExtra();
					String fileName = getSelfFileName(selfId);
					CacheHelper.saveCache(getContext(), selfId, fileName, response);
				}
				break;
			}
			default:
				break;
		}
	}
	
	
	//==================以下：Inner Classes=====================================================================
	public final class ResetPasswordParams
	{
		public final String getAccount()
		{
			return account;
		}

		public final void setAccount(String account)
		{
			this.account = account;
		}

		public final String getPasswordHash()
		{
			return passwordHash;
		}

		public final void setPasswordHash(String passwordHash)
		{
			this.passwordHash = passwordHash;
		}

		private String account;
		private String passwordHash;
	}

	public final class ModifyRequestParams
	{
		public final int getType()
		{
			return type;
		}

		public final void setUserIdValue(String userId)
		{
			this.userId = userId;
		}

		private int type;

		public final void setType(int flag)
		{
			type = flag;
		}
		
		private String userId;
	}

	public final class LoginRequestParams
	{
		private String accountName;
		private String password;
		private long timestamp;

		public final String getAccountName()
		{
			return accountName;
		}

		public final void setAccountName(String name)
		{
			accountName = name;
		}

		public final String getPassword()
		{
			return password;
		}

		public final void setPassword(String password)
		{
			this.password = password;
		}

		public final long getTimestamp()
		{
			return timestamp;
		}

		public final void resetTimestamp()
		{
			timestamp = System.nanoTime();
		}
	}

	// 为UserInfoRequest 添加了tokenId
	final class UserInfoRequest extends com.android.volley.i
	{
		private String tokenId = null;

		public UserInfoRequest(Context context, String url, String requestBody,
				ResponseHeader requestHeader,
				final ResponseListener responseListener, Class responseType)
		{
			super(context,
					1, url, requestBody,
					requestHeader, responseListener, responseType);
		}

		@Override
		public final Map<String, String> a()
		{
			Map<String, String> headers = super.a();
			if (!StringUtils.isEmpty(tokenId))
			{
				headers.put("tokenId", tokenId);
			}
			return headers;
		}
	}// UserInfoRequest

	public final class RegisterRequestParams
	{
		public final String getUserName()
		{
			return userName;
		}

		public final void setUserName(String userName)
		{
			this.userName = userName;
		}

		public final String getMobile()
		{
			return mobile;
		}

		public final void setMobile(String mobile)
		{
			this.mobile = mobile;
		}

		public final void setCode(String code)
		{
			this.code = code;
		}

		private String userName;
		private String mobile;
		private String code;
	}

	private long loginTimestamp;

}
