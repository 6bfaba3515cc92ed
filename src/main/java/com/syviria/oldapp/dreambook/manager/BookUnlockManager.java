/*
 * A lazily created singleton that holds at most one listener of each of four callback types and
 * forwards results to it. Unlock and login results arrive as EventBus events once register()
 * subscribes the instance to the shared bus. Exchange and activation results are pushed by direct
 * method calls instead. Setting a listener replaces the previous one. Each dispatch does nothing
 * when the matching listener is null.
 */
package com.syviria.oldapp.dreambook.manager;

import com.syviria.dreambook.model.BookInfo;
import com.syviria.oldapp.dreambook.model.BusBookUnlocked;
import com.syviria.dreambook.model.BusLogin;
import com.syviria.dreambook.model.BusLoginFail;

import org.greenrobot.eventbus.Subscribe;

/**
 * 通过事件总线分发解锁、登录、兑换、激活状态到已注册的回调
 */
@SuppressWarnings("unused")
public class BookUnlockManager {
    
	/**
	 * Guards both the singleton creation and every listener assignment.
	 */
	private static final Object syncLock = new Object();
	private static BookUnlockManager mBookUnlockManager;
	private IUnlocked mIUnlocked;
	private ILogined mILogined;
	private IExchange mIExchange;
	private IActivate mIActivate;
	
	public interface IUnlocked {
		/**
		 * 解锁成功
		 * @param unlockedBook 解锁绘本
		 * @return 是否处理完成
		 */
		public boolean unlockSuccess(BookInfo unlockedBook);
		/**
		 * 解锁失败
		 */
		public void unlockFail(BookInfo unlockedBook);
		/**
		 * 解锁取消
		 */
		public void unlockCancel(BookInfo unlockedBook);
	}
	
	public interface ILogined {
		public void loginSuccess();
		public void loginFailed();
	}
	
	public interface IExchange {
		public void exchangeSuccess();
	}
	
	public interface IActivate {
		public void activateSuccess();
		public void activateFailed();
	}
	
	/**
	 * Checks for null again inside the lock, so a caller that waited on the lock reuses the
	 * instance the first caller created.
	 */
	public static BookUnlockManager getInstance() {
		if(mBookUnlockManager == null) {
			synchronized (syncLock) {
				if(mBookUnlockManager == null) {
					mBookUnlockManager = new BookUnlockManager();
				}
			}
		}
		return mBookUnlockManager;
	}
	
	/**
	 * Unlock and login events reach the listeners only between register() and unregister(); events
	 * posted outside that window are not seen.
	 */
	public void register() {
		OttoBus.getInstance().register(this);
	}
	
	public void unregister() {
		OttoBus.getInstance().unregister(this);
	}
	
	public void setIUnlocked(IUnlocked unlocked) {
		synchronized (syncLock) {
			mIUnlocked = unlocked;
		}
	}
	
	public void removeUnlocked(IUnlocked unlocked) {
		// Compares by identity, so a screen that is leaving clears the listener only if it is
		// still its own and does not wipe a newer screen's listener.
		if(mIUnlocked == unlocked) {
			synchronized (syncLock) {
				if(mIUnlocked == unlocked) {
					mIUnlocked = null;
				}
			}
		}
	}
	
	public void setILogined(ILogined logined) {
		synchronized (syncLock) {
			mILogined = logined;
		}
	}
	
	public void removeLogined(ILogined logined) {
		if(mILogined == logined) {
			synchronized (syncLock) {
				if(mILogined == logined) {
					mILogined = null;
				}
			}
		}
	}
	
	public void setIExchange(IExchange exchange) {
		synchronized (syncLock) {
			mIExchange = exchange;
		}
	}
	
	public void removeIExchange(IExchange exchange) {
		if(mIExchange == exchange) {
			synchronized (syncLock) {
				if(mIExchange == exchange) {
					mIExchange = null;
				}
			}
		}
	}
	
	public void setIActivate(IActivate activate) {
		synchronized (syncLock) {
			mIActivate = activate;
		}
	}
	
	public void removeIActivate(IActivate activate) {
		if(mIActivate == activate) {
			synchronized (syncLock) {
				if(mIActivate == activate) {
					mIActivate = null;
				}
			}
		}
	}
	
	@Subscribe
	public void bookUnlocked(BusBookUnlocked busBookUnlocked) {
		BookInfo bookInfo = busBookUnlocked.getBookInfo();
		// Events without a book, or that arrive while no listener is set, are dropped, not held
		// for later.
		if(bookInfo == null || mIUnlocked == null) {
			return;
		}
		// State 0 means success and 1 means failure; any other value is treated as a cancel.
		if( busBookUnlocked.getUnlockState() == 0) {
			mIUnlocked.unlockSuccess(bookInfo);
		} else if (busBookUnlocked.getUnlockState() == 1) {
			mIUnlocked.unlockFail(bookInfo);
		} else {
			mIUnlocked.unlockCancel(bookInfo);
		}
	}

	@Subscribe
	public void logined(BusLogin busLogin) {
		if(mILogined != null) {
			mILogined.loginSuccess();
		}
	}

	@Subscribe
	public void loginFail(BusLoginFail busLoginFail) {
		if(mILogined != null) {
			mILogined.loginFailed();
		}
	}

	/**
	 * Not a bus subscriber: the code that finishes an exchange calls this directly, and the call
	 * is lost if no listener is set.
	 */
	public void exchangeSuccess(){
		if(mIExchange != null) {
			mIExchange.exchangeSuccess();
		}
	}
	
	public void activateSuccess(){
		if(mIActivate != null) {
			mIActivate.activateSuccess();
		}
	}
	
	public void activateFailed(){
		if(mIActivate != null) {
			mIActivate.activateFailed();
		}
	}
}
