package com.dravirio.family.models;

import java.util.List;

/**
 * Groups a timetable string, a center name and a list of MenuVo. The no-argument constructor sets
 * all three to null.
 */
public class DinerVo {

    //PROPERTIES.

    private String timetable;

    private String nameCenter;

    /**
     * Setters and the constructor store the given list reference itself, so later changes made
     * through that reference show up in getMenuList.
     */
    private List<MenuVo> menuList;

    //CONSTRUCTORS.

    public DinerVo(){
        timetable = null;
        nameCenter = null;
        menuList = null;
    }

    public DinerVo(String timetable, String nameCenter, List<MenuVo> menuList){
        this.timetable = timetable;
        this.nameCenter = nameCenter;
        this.menuList = menuList;
    }

    //GETTERS & SETTERS.

    public String getTimetable() {
        return timetable;
    }

    public void setTimetable(String timetable) {
        this.timetable = timetable;
    }

    public String getNameCenter() {
        return nameCenter;
    }

    public void setNameCenter(String nameCenter) {
        this.nameCenter = nameCenter;
    }

    public List<MenuVo> getMenuList() {
        return menuList;
    }

    public void setMenuList(List<MenuVo> menuList) {
        this.menuList = menuList;
    }
}
