package com.syviria.oldapp.dreambook.manager;

import static org.junit.Assert.assertEquals;

import com.syviria.dreambook.model.InviteState;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: the give-book dialog waits for the invite state; the main screen gets it
 * whether the answer came before or after it started listening, and only while it listens.
 */
public class DialogOrderManagerTest {

    private static class Screen implements DialogOrderManager.IInvite {
        final List<String> calls = new ArrayList<String>();

        @Override
        public void inviteSuccess(InviteState type) {
            calls.add("success");
        }

        @Override
        public void inviteNotSuccess(InviteState type) {
            calls.add("notSuccess");
        }
    }

    @Test
    public void stateReachesTheScreenBeforeOrAfterItListens() {
        DialogOrderManager manager = DialogOrderManager.getInstance();
        Screen early = new Screen();
        manager.setIInvite(early);
        manager.notifyInviteState(InviteState.SUCCESS);
        assertEquals("[success]", early.calls.toString());
        manager.removeInvite(early);

        manager.notifyInviteState(InviteState.NOT_SUCCESS);
        assertEquals("[success]", early.calls.toString());

        Screen late = new Screen();
        manager.setIInvite(late);
        assertEquals("[notSuccess]", late.calls.toString());
        manager.removeInvite(late);
    }
}
