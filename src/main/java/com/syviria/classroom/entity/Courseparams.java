package com.syviria.classroom.entity;

public class Courseparams {
    public static class Grade {
    }
}
