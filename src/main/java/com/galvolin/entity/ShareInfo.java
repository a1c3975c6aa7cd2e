/*
 * Carries a game user's ID and name, a server ID and name, and an extra string, and can be
 * serialized. Every setter except setServerName returns this so calls can be chained.
 * setServerName returns void, so it must end a chain or be called on its own. getGameUsername
 * reads the gameUserName field.
 */
package com.galvolin.entity;

import com.galvolin.utils.NotProguard;

import java.io.Serializable;

public class ShareInfo implements NotProguard,Serializable{
	
    private String gameUserId;
    private String gameUserName;
    private String serverId=null;
    private String serverName=null;
    
    private String gameExtra=null;

	public String getGameExtra() {
		return gameExtra;
	}

	public String getGameUserId() {
		return gameUserId;
	}

	public String getGameUsername() {
		return gameUserName;
	}

	public String getServerId() {
		return serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public ShareInfo setGameExtra(String gameExtra) {
		this.gameExtra = gameExtra;
		return this;
	}

	public ShareInfo setGameUserId(String gameUserId) {
		this.gameUserId = gameUserId;
		return this;
	}

	public ShareInfo setGameUserName(String gameUserName) {
		this.gameUserName = gameUserName;
		return this;
	}

	public ShareInfo setServerId(String serverId) {
		this.serverId = serverId;
		return this;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	
    
    
}
