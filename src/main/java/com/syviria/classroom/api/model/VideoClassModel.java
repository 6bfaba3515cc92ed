package com.syviria.classroom.api.model;

public class VideoClassModel {
}
