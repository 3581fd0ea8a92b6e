/*
 * Holds a named group of MenuVO entries with a message string and an integer icon resource, each
 * reached through a plain getter and setter.
 */
package com.midero.uplus.sliddingmenu;

import java.util.List;

public class MenuTypeVO {
    private String name;
    private List<MenuVO> menus;
    private String msg;
    private int iconRes;

    /**
     * The list is stored by reference, so later changes to the caller's list show through
     * getMenus().
     */
    public MenuTypeVO(String name, List<MenuVO> menus, String msg, int icon) {
        this.name = name;
        this.menus = menus;
        this.msg = msg;
        this.iconRes = icon;
    }

    public List<MenuVO> getMenus() {
        return menus;
    }

    public void setMenus(List<MenuVO> menus) {
        this.menus = menus;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }
}
