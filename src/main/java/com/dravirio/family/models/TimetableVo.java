/*
 * Maps a day string to that day's subjects. getSubjectList returns null when no map is set or when
 * the day has no entry, so callers must handle null, not an empty list.
 */
package com.dravirio.family.models;

import java.util.List;
import java.util.Map;

public class TimetableVo  {

    private Map<String, List<SubjectVo>> timetable;

    public TimetableVo() {
        this.timetable = null;
    }

    public TimetableVo(Map<String, List<SubjectVo>> timetable) {
        this.timetable = timetable;
    }

    public Map<String, List<SubjectVo>> getTimetable() {
        return timetable;
    }

    public void setTimetable(Map<String, List<SubjectVo>> timetable) {
        this.timetable = timetable;
    }

    public List<SubjectVo> getSubjectList(String day)
    {
        return (this.timetable != null) ? this.timetable.get(day) : null;
    }
}
