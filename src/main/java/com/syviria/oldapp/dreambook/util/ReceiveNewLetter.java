package com.syviria.oldapp.dreambook.util;

/**
 * 新私信: what a screen implements to hear that a new private letter (or a friend's action on one,
 * userActType) came in.
 */
public class ReceiveNewLetter {

    public interface NewLetterListener {
        void notifyLetterNotice(int userActType);
    }
}
