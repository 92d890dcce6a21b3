/*
 * A mutable holder for one order, filled through setters by the caller. It describes the product,
 * the price, the game server and role, and the account. Nothing here checks or limits any value.
 */
package com.daldara.game.sdk.platform;

/**
 * The order that the game asks the SDK to pay. money is in yuan; 0 means the user enters it.
 */
public class PayData {
    /**
     * An int of whole yuan, so amounts such as 6.5 cannot be given. It stays 0 until setMoney
     * runs, so an order that never sets it asks the user for the amount.
     */
    private int money;
    private String productName;
    private String productDec;
    private String productId;
    /**
     * The count, exchange rate and balance are ints and default to 0 when left unset.
     */
    private int productCount;
    private String currencyName;
    private int exchangeRate;
    /**
     * Any text the caller wants carried with the order.
     */
    private String extInfo;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private int balance;
    private String roleVip;
    private String partyName;
    /**
     * It stays null until setAccount is called.
     */
    private String account;

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDec(String productDec) {
        this.productDec = productDec;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public void setExchangeRate(int exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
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

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setRoleVip(String roleVip) {
        this.roleVip = roleVip;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
