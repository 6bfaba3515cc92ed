package com.syviria.oldapp.dreambook.manager;

import com.syviria.dreambook.bus.InviteStateBus;
import com.syviria.dreambook.model.InviteState;

/**
 * 首页弹框顺序: the main screen waits for the invite state before it shows the give-book dialog.
 */
public class DialogOrderManager {

    public interface IInvite {
        void inviteSuccess(InviteState type);

        void inviteNotSuccess(InviteState type);
    }

    private static DialogOrderManager sInstance;
    private IInvite mIInvite;
    private InviteState mInviteState;

    private DialogOrderManager() {
    }

    public static synchronized DialogOrderManager getInstance() {
        if (sInstance == null) {
            sInstance = new DialogOrderManager();
        }
        return sInstance;
    }

    /** A state that is already known is handed on at once. */
    public synchronized void setIInvite(IInvite invite) {
        mIInvite = invite;
        if (mInviteState != null) {
            dispatch(invite, mInviteState);
        }
    }

    public synchronized void removeInvite(IInvite invite) {
        if (mIInvite == invite) {
            mIInvite = null;
        }
    }

    /** The invite state the server gave; hands it on to the main screen and the store. */
    public void notifyInviteState(InviteState state) {
        IInvite invite;
        synchronized (this) {
            mInviteState = state;
            invite = mIInvite;
        }
        if (invite != null) {
            dispatch(invite, state);
        }
        InviteStateBus.getInstance().notifyLoaded(state);
    }

    private static void dispatch(IInvite invite, InviteState state) {
        if (state == InviteState.SUCCESS) {
            invite.inviteSuccess(state);
        } else {
            invite.inviteNotSuccess(state);
        }
    }
}
