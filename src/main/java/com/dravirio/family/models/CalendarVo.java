/*
 * Pairs a center name with a list of EventVo items. The no-argument constructor leaves both fields
 * null, and the list is stored and returned as the same reference, without copying.
 */
package com.dravirio.family.models;

import java.util.List;

public class CalendarVo {

    //PROPERTIES.

    private String nameCenter;

    private List<EventVo> eventList;

    //CONSTRUCTORS.

    public CalendarVo (){
        nameCenter = null;
        eventList = null;
    }

    public CalendarVo(String nameCenter, List<EventVo> eventList){
        this.nameCenter = nameCenter;
        this.eventList = eventList;
    }

    //GETTERS & SETTERS.

    public String getNameCenter() {
        return nameCenter;
    }

    public void setNameCenter(String nameCenter) {
        this.nameCenter = nameCenter;
    }

    public List<EventVo> getEventList() {
        return eventList;
    }

    public void setEventList(List<EventVo> eventList) {
        this.eventList = eventList;
    }

}
