/*
 * Holds three strings for a course-call row, the course, its time and the call value, all set by
 * the only constructor.
 */
package com.selvonor.posbillmobile.app.model;

public class GetCourseCallListModel
{
    /**
     * The parameter order is course, time, then call; since all three are strings, swapping the
     * last two would not be caught at compile time.
     */
    public GetCourseCallListModel(String course, String courseTime, String courseCall)
    {
        Course=course;

        this.courseCall=courseCall;
        CourseTime=courseTime;


    }

    String Course;
    String courseCall;
    String CourseTime;

    public String getCourse() {
        return Course;
    }

    public void setCourse(String course) {
        Course = course;
    }

    public String getCourseCall() {
        return courseCall;
    }

    public void setCourseCall(String courseCall) {
        this.courseCall = courseCall;
    }

    public String getCourseTime() {
        return CourseTime;
    }

    public void setCourseTime(String courseTime) {
        CourseTime = courseTime;
    }
}
