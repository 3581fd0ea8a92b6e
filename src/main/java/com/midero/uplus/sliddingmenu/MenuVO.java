/*
 * Describes one menu entry: an id, a position index, a label, a drawable resource, an optional
 * View, a count held in newNum, and a tab flag. Four constructors fill different subsets of these
 * fields. Any field a constructor skips keeps its Java default (0 or null), so the id-only entries
 * built by MenuViewHolder carry no name, index or view.
 */
package com.midero.uplus.sliddingmenu;

import android.view.View;

public class MenuVO {
    private String name;
    private int index;
    private int drawableRes;
    private int id;
    private View view;
    private int newNum;
    /**
     * Starts as true whichever constructor runs, since none of them sets it.
     */
    private boolean isTab = true;

    /**
     * Only this constructor sets id; the others leave it 0, which equals
     * MenuViewHolder.MENU_ID_NONE.
     */
    public MenuVO(int id) {
        this.id = id;
    }

    public MenuVO(int index, View view, String name, int drawableRes, int newNum) {
        super();
        this.index = index;
        this.view = view;
        this.name = name;
        this.drawableRes = drawableRes;
        this.newNum = newNum;
    }

    public MenuVO(int index, String name, int drawableRes) {
        super();
        this.index = index;
        this.name = name;
        this.drawableRes = drawableRes;
    }

    public MenuVO(int index, String name, int drawableRes, int newNum) {
        super();
        this.index = index;
        this.name = name;
        this.drawableRes = drawableRes;
        this.newNum = newNum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getDrawableRes() {
        return drawableRes;
    }

    public void setDrawableRes(int drawableRes) {
        this.drawableRes = drawableRes;
    }

    public int getNewNum() {
        return newNum;
    }

    public void setNewNum(int newNum) {
        this.newNum = newNum;
    }

    public boolean isTab() {
        return isTab;
    }

    public void setTab(boolean isTab) {
        this.isTab = isTab;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // Leaves out drawableRes, view, newNum and the tab flag.
        return "MenuVO [index=" + index + ", name=" + name + ", id=" + id + "]";
    }
}
