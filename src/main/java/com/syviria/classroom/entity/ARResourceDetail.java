package com.syviria.classroom.entity;

public class ARResourceDetail {
}
