// Stand-in for the JiaoZi union SDK (sign-in and billing service).
package com.jiaozi.sdk.union.api;

public class PayInfo {
    private String orderId, serverId, serverName, roleId, roleName, roleLevel, ext;
    private int money;

    public void setOrderId(String orderId) { this.orderId = orderId; }
    public void setMoney(int money) { this.money = money; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
    public void setExt(String ext) { this.ext = ext; }

    @Override
    public String toString() {
        return "orderId=" + orderId + " money=" + money + " server=" + serverId + "/" + serverName
                + " role=" + roleId + "/" + roleName + "/" + roleLevel + " ext=" + ext;
    }
}
