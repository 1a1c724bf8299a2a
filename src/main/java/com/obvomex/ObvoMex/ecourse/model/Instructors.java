package com.obvomex.ObvoMex.ecourse.model;

/**
 * A course's instructor, as the instructor sheet shows them.
 */
public class Instructors {
    public int id;
    public String name;
    public String title;
    public String image;
    public String email;
    public String phone;
    public String bio;
}
