/*
 * Public, mutable holder of a player's server, role and SDK session fields; any of them may be
 * null.
 */
package com.weldeno.moduel.game;

public class GameInfo {
    public String serverNo;
    public String serverName;
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String serverId;
    public String sdkRoleId;
    public String sdkSessionId;
}
