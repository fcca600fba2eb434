// Stand-in for the JiaoZi union SDK (sign-in and billing service).
package com.jiaozi.sdk.union.api;

public class RoleInfo {
    private String roleId, roleName, roleLevel, serverId, serverName, rolePower;
    private int type;

    public void setRoleId(String roleId) { this.roleId = roleId; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public void setRolePower(String rolePower) { this.rolePower = rolePower; }
    public void setType(int type) { this.type = type; }

    @Override
    public String toString() {
        return "type=" + type + " role=" + roleId + "/" + roleName + "/" + roleLevel
                + " server=" + serverId + "/" + serverName + " power=" + rolePower;
    }
}
