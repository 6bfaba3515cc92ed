/*
 * Correct answer rate for one question tag in the challenge quiz, used to draw the ability radar
 * chart. It is Parcelable, so lists of stats can be passed between screens in an Intent or a
 * Bundle.
 */
package com.syviria.oldapp.dreambook.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 答题闯关某一类题(标签)的正确率(0~100), 画能力雷达图用
 */
public class ChallengeAnswerStats implements Parcelable {
    private String tagName;
    private int correctRate;

    public ChallengeAnswerStats() {
    }

    /**
     * Fields must be read in the same order writeToParcel writes them, the tag name and then the
     * rate; changing one order without the other mixes up the values.
     */
    protected ChallengeAnswerStats(Parcel in) {
        tagName = in.readString();
        correctRate = in.readInt();
    }

    public static final Creator<ChallengeAnswerStats> CREATOR = new Creator<ChallengeAnswerStats>() {
        @Override
        public ChallengeAnswerStats createFromParcel(Parcel in) {
            return new ChallengeAnswerStats(in);
        }

        @Override
        public ChallengeAnswerStats[] newArray(int size) {
            return new ChallengeAnswerStats[size];
        }
    };

    public String getTagName() {
        return tagName;
    }

    public int getCorrectRate() {
        return correctRate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the name first and the rate second, matching the reading constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tagName);
        dest.writeInt(correctRate);
    }
}
