/*
 * Payload item holding a ProcessID and a Course string, both fixed at construction.
 */
package com.selvonor.posbillmobile.app.request;

public class SetCourseCallData {
    private final int ProcessID;
    private final String Course;

    public SetCourseCallData(int processID, String course) {
        // The unqualified assignments reach the fields because the parameter names differ from the
        // field names in case.
        ProcessID = processID;
        Course = course;
    }
}
