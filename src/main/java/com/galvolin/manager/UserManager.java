/*
 * Declares the user-account contract: login, logout, user switching and the user center each take
 * a handler for the result, and updateGameUserInfo receives a GameUserInfo that the game fills
 * with its in-game role details. GameUserInfo is a mutable holder with two parallel sets of
 * fields, typed private fields such as serverId, serverNumId and userLevel, and public String
 * fields prefixed game. Setting serverId also derives serverNumId, and balances are merged by
 * balance ID rather than replaced.
 */
package com.galvolin.manager;

import android.app.Activity;

import com.galvolin.entity.BalaceInfo;
import com.galvolin.entity.User;
import com.galvolin.event.handler.SwitchUserHandler;
import com.galvolin.event.handler.UserInfoHandler;
import com.galvolin.event.handler.UserLoginHandler;
import com.galvolin.event.handler.UserLogoutHandler;
import com.galvolin.utils.NotProguard;

import java.util.HashMap;
import java.util.regex.Pattern;

public interface UserManager extends NotProguard {

	public static class GameUserInfo implements NotProguard {

		/**
		 * Accepts an optional sign followed by zero or more digits, so "12", "-3" and "+5" match,
		 * and so do the empty string and a lone sign; a null argument makes matcher throw
		 * NullPointerException.
		 */
		public static boolean isInteger(String str) {
			Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
			return pattern.matcher(str).matches();
		}

		private String username = null;

		private String userId = null;

		private String serverId = null;
		private String serverName = null;
		/**
		 * Derived by setServerId and overwritten by setServerNumId; whichever of the two is called
		 * last decides the stored value.
		 */
		private int serverNumId = 0;

		private int userLevel = 0;

		/**
		 * Keyed by the ID each BalaceInfo reports through getBalanceID; putBalance keeps one entry
		 * per ID.
		 */
		private HashMap<String, BalaceInfo> balance = new HashMap<String, BalaceInfo>();

		private HashMap<String, String> extraData = new HashMap<String, String>();

		private String type = null;

		private String roleCreateAt = null;

		private int vipLevel = 0;

		private String professionRoleId = null;
		private String professionRoleName = null;

		private String power = null;

		private String partyId = null;
		private String partyName = null;

 		/**
 		 * These public String fields are independent of the private typed fields above, e.g.
 		 * setting gameServerId leaves serverId and serverNumId unchanged.
 		 */
 		public String gameUserId = null;
 		
 		public String gameUserName = null;
 		
 		public String gameServerId = null;
 		
 		public String gameServerName = null;
 		
 		public String gameUserLevel = null;
 		
 		public String gameUserVipLevel = null;
 		
 		public String gameRoleCreateAt = null;

		public GameUserInfo() {

		}

		public HashMap<String, BalaceInfo> getBalance() {
			return balance;
		}

		public HashMap<String, String> getExtraData() {
			return extraData;
		}

		public String getGameRoleCreateAt() {
			return gameRoleCreateAt;
		}
		
		public String getGameServerId() {
			return gameServerId;
		}

		public String getGameServerName() {
			return gameServerName;
		}

		public String getGameUserId() {
			return gameUserId;
		}

		public String getGameUserLevel() {
			return gameUserLevel;
		}

		public String getGameUserName() {
			return gameUserName;
		}

		public String getGameUserVipLevel() {
			return gameUserVipLevel;
		}

		public String getPartyId() {
			return partyId;
		}

		public String getPartyName() {
			return partyName;
		}

		public String getPower() {
			return power;
		}

		public String getProfessionRoleId() {
			return professionRoleId;
		}

		public String getProfessionRoleName() {
			return professionRoleName;
		}

		public String getRoleCreateAt() {
			return roleCreateAt;
		}

		public String getServerId() {
			return serverId;
		}

		public String getServerName() {
			return serverName;
		}

		public int getServerNumId() {
			return serverNumId;
		}

		public String getType() {
			return type;
		}

		public String getUserId() {
			return userId;
		}

		public int getUserLevel() {
			return userLevel;
		}

		public String getUsername() {
			return username;
		}

		public int getVipLevel() {
			return vipLevel;
		}

		public boolean putBalance(BalaceInfo ba) {
			// Returns false when ba is null, or when setBalance(null) has replaced the map.
			if (balance != null && ba != null) {
				// For an ID already present the stored object is updated in place through set, so
				// anyone holding that stored object sees the new values; a new ID inserts the
				// passed object itself.
				if (balance.containsKey(ba.getBalanceID())) {
					balance.get(ba.getBalanceID()).set(ba);
				} else {
					balance.put(ba.getBalanceID(), ba);
				}
				return true;
			} else
				return false;
		}

		public boolean putExtra(String key, String data) {
			// extraData is null only after setExtraData(null); then nothing is stored and false is
			// returned. An existing key is overwritten.
			if (extraData != null) {
				extraData.put(key, data);
				return true;
			} else
				return false;
		}

		public void setBalance(HashMap<String, BalaceInfo> balance) {
			this.balance = balance;
		}

		public void setExtraData(HashMap<String, String> extraData) {
			this.extraData = extraData;
		}
		
		public void setGameRoleCreateAt(String gameRoleCreateAt) {
			this.gameRoleCreateAt = gameRoleCreateAt;
		}
		
		public void setGameServerId(String gameServerId) {
			this.gameServerId = gameServerId;
		}

		public void setGameServerName(String gameServerName) {
			this.gameServerName = gameServerName;
		}

		public void setGameUserId(String gameUserId) {
			this.gameUserId = gameUserId;
		}

		public void setGameUserLevel(String gameUserLevel) {
			this.gameUserLevel = gameUserLevel;
		}

		public void setGameUserName(String gameUserName) {
			this.gameUserName = gameUserName;
		}

		public void setGameUserVipLevel(String gameUserVipLevel) {
			this.gameUserVipLevel = gameUserVipLevel;
		}

		public void setPartyId(String partyId) {
			this.partyId = partyId;
		}

		public void setPartyName(String partyName) {
			this.partyName = partyName;
		}
		
		public void setPower(String power) {
			this.power = power;
		}

		public void setProfessionRoleId(String professionRoleId) {
			this.professionRoleId = professionRoleId;
		}

		public void setProfessionRoleName(String professionRoleName) {
			this.professionRoleName = professionRoleName;
		}

		public void setRoleCreateAt(String roleCreateAt) {
			this.roleCreateAt = roleCreateAt;
		}

		public GameUserInfo setServerId(String serverId) {
			this.serverId = serverId;

			// 數字字串直接轉成數值，其餘使用 hashCode
			try {
				// Integer.valueOf runs only when isInteger matches, e.g. "12" gives 12, while "s1"
				// gives its hashCode 3614. Anything the catch sees yields 0: a null serverId, an
				// empty string or lone sign that matches the pattern but does not parse, or a
				// digit string beyond int range such as "3000000000".
				this.serverNumId = isInteger(serverId) ? Integer
						.valueOf(serverId) : serverId.hashCode();
			} catch (Exception e) {
				this.serverNumId = 0;
			}

			return this;
		}

		public void setServerName(String serverName) {
			this.serverName = serverName;
		}

		public void setServerNumId(int serverNumId) {
			this.serverNumId = serverNumId;
		}

		public void setType(String type) {
			this.type = type;
		}
		
		/**
		 * Only setServerId, setUserId and setUsername return this for chaining; the other setters
		 * are void.
		 */
		public GameUserInfo setUserId(String userId) {
			this.userId = userId;
			return this;
		}

		public void setUserLevel(int userLevel) {
			this.userLevel = userLevel;
		}

		public GameUserInfo setUsername(String username) {
			this.username = username;
			return this;
		}

		public void setVipLevel(int vipLevel) {
			this.vipLevel = vipLevel;
		}
	}

	/**
	 * 啟用或停止自動登入功能
	 * 
	 * @param enabled
	 *            是否啟用於自動登入
	 */
	public void enableAutoLogin(boolean enabled);

	/**
	 * 取得目前的使用者
	 * 
	 * @return 使用者資訊
	 */
	public User getActiveUser();

	void requestLogin(Activity activity, UserLoginHandler handler);

	void requestLogout(UserLogoutHandler handler);

	void requestSwitchUser(Activity activity, SwitchUserHandler handler);

	void requestUserCenter(Activity activity, UserInfoHandler handler);

	public void updateGameUserInfo(GameUserInfo userInfo);

}
