/*
 * Carries one game role's details as plain mutable fields, each with a getter and a setter. No
 * setter validates, converts or copies its value: strings start as null and numbers start at zero
 * until set. The object is not synchronized, so it should be filled on one thread before it is
 * passed on.
 */
package com.daldara.game.sdk.data.bean;

public class GameRoleInfo {
    private String account;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * The level is kept as a String, so the caller must parse it before comparing or doing
     * arithmetic.
     */
    private String roleLevel;
    /**
     * Stays 0 until set, and it holds whatever unit the caller supplies.
     */
    private long roleCTime;
    //账户余额
    private float balance;
    //VIP等级
    private String roleVip;
    //公会名称
    private String partyName;
    /**
     * A plain int with no range checked here, and it defaults to 0.
     */
    private int uploadType;
    //角色转生等级(非必填)
    private String reincarnation;
    //角色战力(非必填)
    private String fightingCapacity;


    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public long getRoleCTime() {
        return roleCTime;
    }

    public void setRoleCTime(long roleCTime) {
        this.roleCTime = roleCTime;
    }

    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public String getRoleVip() {
        return roleVip;
    }

    public void setRoleVip(String roleVip) {
        this.roleVip = roleVip;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public int getUploadType() {
        return uploadType;
    }

    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
    }

    public String getReincarnation() {
        return reincarnation;
    }

    public void setReincarnation(String reincarnation) {
        this.reincarnation = reincarnation;
    }

    public String getFightingCapacity() {
        return fightingCapacity;
    }

    public void setFightingCapacity(String fightingCapacity) {
        this.fightingCapacity = fightingCapacity;
    }

    @Override
    public String toString() {
        // The string covers every field except account, so logging it never shows the account
        // value.
        return "GameRoleInfo{" +
                "serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", roleCTime=" + roleCTime +
                ", balance=" + balance +
                ", roleVip='" + roleVip + '\'' +
                ", partyName='" + partyName + '\'' +
                ", uploadType=" + uploadType +
                ", reincarnation='" + reincarnation + '\'' +
                ", fightingCapacity='" + fightingCapacity + '\'' +
                '}';
    }
}
