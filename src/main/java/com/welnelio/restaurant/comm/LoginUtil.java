/*
 * Keeps the login flag and the current UserInfo in the default SharedPreferences. The user is
 * stored as Java-serialized bytes, encoded as Base64 text, and decoded the same way. The class
 * also maps sex codes to display names and back, and returns the user-centre SP id from
 * ResourceAccessor.
 */
package com.welnelio.restaurant.comm;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.welnelio.restaurant.entity.UserInfo;
import com.welnelio.shareModule.comm.ResourceAccessor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class LoginUtil {
	public static String exportType = "json";

	private static final String IS_LOGIN = "is_login";
	private static final String USER_INFO = "user_info";

	public interface LoginCallback {
		public void onLogin(boolean success);
	}

	private static SharedPreferences getPreference(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean isLogin(Context context) {
		return getPreference(context).getBoolean(IS_LOGIN, false);
	}

	public static void setLogin(Context context, boolean isLogin) {
		setLogin(context, isLogin, null, false);
	}

	/**
	 * 设置登录状态，saveUserInfo为true时同时保存用户信息
	 */
	public static void setLogin(Context context, boolean isLogin,
			UserInfo userInfo, boolean saveUserInfo) {
		// commit writes before returning, so a following isLogin call already sees the new value.
		getPreference(context).edit().putBoolean(IS_LOGIN, isLogin).commit();
		// The two-argument overload passes false here, so logging out through it leaves the stored
		// UserInfo in place.
		if (saveUserInfo) {
			setUserInfo(context, userInfo);
		}
	}

	public static UserInfo getUserInfo(Context context) {
		String str = getPreference(context).getString(USER_INFO, null);
		// No stored user gives null, and so does any failure to decode or deserialize, which is
		// only logged.
		if (str == null) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(
					new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)));
			UserInfo userInfo = (UserInfo) ois.readObject();
			ois.close();
			return userInfo;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void setUserInfo(Context context, UserInfo userInfo) {
		String str = null;
		// A null user, or one that fails to serialize, stores null under USER_INFO in place of the
		// previous user.
		if (userInfo != null) {
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(bos);
				oos.writeObject(userInfo);
				oos.close();
				str = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		getPreference(context).edit().putString(USER_INFO, str).commit();
	}

	public static String getSpid(Context context) {
		return ResourceAccessor.getUserCenterSpId(context);
	}

	/**
	 * 性别编码转名称(0:女,1:男)
	 */
	public static String getSex(String sexId) {
		// Codes other than "1" and "0", null included, give an empty string. getSexId is the
		// inverse, so getSexId(getSex("1")) returns "1".
		if ("1".equals(sexId)) {
			return "男";
		} else if ("0".equals(sexId)) {
			return "女";
		}
		return "";
	}

	public static String getSexId(String sex) {
		if ("男".equals(sex)) {
			return "1";
		} else if ("女".equals(sex)) {
			return "0";
		}
		return "";
	}
}
