package com.syviria.dreammoments.model;

/**
 * A dream-moments topic: its id, name and how many users take part.
 */
public class Topic {

    private int id;
    private String name;
    private int participateUserNum;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParticipateUserNum(int participateUserNum) {
        this.participateUserNum = participateUserNum;
    }
}
