/*
 * Stores the app's local state in one SQLite database through a single shared helper: users and
 * their authorizations, books and their details, hot points, download resume offsets, second parts
 * of two-part books and an inbox. onCreate builds the current schema in one pass, and onUpgrade
 * adds the same columns step by step from the stored version, so both paths end with the same
 * tables. The generic insert, delete and update wrappers take one static lock, while the inbox
 * writers call the database directly. Paired helpers turn model objects into ContentValues and
 * back, and the save methods look for an existing row to choose between update and insert. A few
 * profile values are kept in SharedPreferences beside the database.
 */
package com.syviria.dreambook.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.AuthUser;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.BookDetail;
import com.syviria.dreambook.model.CacheProgress;
import com.syviria.dreambook.model.HotPoint;
import com.syviria.dreambook.model.LoadInfor;
import com.syviria.dreambook.model.Message;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.ARUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 数据库管理类
 *
 */
public class MXRDBManager extends SQLiteOpenHelper {

	/**
	 * File name used both by the SQLiteOpenHelper constructor and by deleteDatabase, so the two
	 * always refer to the same file.
	 */
	private final static String DATABASE_NAME = "dreambookpro.db";

	/**
	 * 数据库版本
	 */
	private static final int DATABASE_VERSION = 16;

	/**
	 * Created lazily by getInstance and never reset, so every caller shares one helper and one
	 * underlying connection.
	 */
	private static MXRDBManager sInstance = null;

	/**
	 * Static, so it is shared no matter how many helpers exist; the insert, delete and update
	 * wrappers hold it for each call, which runs those writes one at a time, while select takes no
	 * lock.
	 */
	private static Object mDBWriteLock = new Object();
	/**
	 * Set only by the one-argument constructor; onUpgrade, getSwingEgg and the SharedPreferences
	 * methods all read it.
	 */
	private Context mContext = null;

	/**
	 * Value written to Inbox.hasRead for every newly saved message and matched by checkNoRead;
	 * updateHasRead writes HAS_READ instead.
	 */
	private static final int HAS_NOT_READ = 0; // 0 - 表示未读
	private static final int HAS_READ = 1; // 1 - 表示已读
	/** bookType of the books users make themselves (DIY). */
	public static final String DIY_BOOK_TYPE = "200";
	
	/**
	 * 获取实例方法
	 * 
	 * @param context
	 * @return
	 */
	public synchronized static MXRDBManager getInstance(Context context) {
		// The method is synchronized, so two threads calling it first cannot both construct a
		// helper; once the instance exists, the context passed by later callers is ignored.
		if (sInstance == null) {
			sInstance = new MXRDBManager(context);
		}

		return sInstance;
	}

	private MXRDBManager(Context context) {
		// SQLiteOpenHelper compares this version with the one stored in the file on the first open
		// and then calls onCreate for a new file or onUpgrade for an older one.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Keeps the application context instead of the caller's, so this long-lived singleton does
		// not hold on to an activity or service.
		mContext = context.getApplicationContext();
	}

	private MXRDBManager(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * 获取Tables定义的表名
	 */
	public static class Tables {
		/**
		 * These strings must match the names in the CREATE statements below, because every query
		 * method uses these fields rather than literals.
		 */
		public static String TABLE_USER = "User";
		public static String TABLE_AUTH_USER = "AuthUser";
		public static String TABLE_BOOK = "Book";
		public static String TABLE_BOOK_DETAIL = "BookDetail";
		public static String TABLE_CACHE_PROGRESS = "CacheProgress";
		public static String TABLE_HOT_POINT = "HotPoint";
		public static String TABLE_INBOX = "Inbox";
		public static String TABLE_ACTIVATION = "Activation";
		public static String TABLE_SERIAL_UNLOCK = "SerialUnlock";
		/**
		 * PartTwo is created by onCreate and by the version 14 step of onUpgrade, so it exists on
		 * every database at version 14 or later.
		 */
		public static String TABLE_PART_TWO = "PartTwo";
	}

	/**
	 * 用户表 serverURL - 该用户从哪个服务器同步下来的
	 */
	private final String SQL_CREATE_TABLE_USER = "create table User(" //
			+ "userID INTEGER DEFAULT 0 PRIMARY KEY," //
			+ "name VARCHAR DEFAULT '',"//
			+ "account VARCHAR DEFAULT '',"//
			+ "psw VARCHAR DEFAULT '',"//
			+ "accountType INTEGER DEFAULT 0,"//
			+ "accountSource INTEGER DEFAULT 0,"//
			+ "gender SMALLINT DEFAULT 1,"//
			+ "imgPath VARCHAR DEFAULT '',"//
			+ "hotPointCount INTEGER DEFAULT 0,"//
			+ "onLineCount INTEGER DEFAULT 0,"//
			+ "offLineCount INTEGER DEFAULT 0,"//
			+ "sharedCount INTEGER DEFAULT 0,"//
			+ "passKid INTEGER DEFAULT 0,"//
			+ "isNeedUpload SMALLINT DEFAULT 0,"//
			+ "isLogin SMALLINT DEFAULT 0,"//
			+ "serverURL VARCHAR DEFAULT '',"//
			+ "schoolID VARCHAR DEFAULT '',"//
			+ "schoolName VARCHAR DEFAULT '',"//
			+ "classID VARCHAR DEFAULT '',"//
			+ "className VARCHAR DEFAULT '',"//
			+ "provinceID VARCHAR DEFAULT '',"//
			+ "provinceName VARCHAR DEFAULT '',"//
			+ "cityID VARCHAR DEFAULT '',"//
			+ "cityName VARCHAR DEFAULT '',"//
			+ "areaID VARCHAR DEFAULT '',"//
			+ "areaName VARCHAR DEFAULT '',"//
			+ "deltaHotPointCount INTEGER DEFAULT 0,"//
			+ "mxrCoin VARCHAR DEFAULT '0',"//
			+ "deviceId VARCHAR DEFAULT '',"//
			+ "extStr1 VARCHAR DEFAULT '',"//
			+ "extStr2 VARCHAR DEFAULT '',"//
			+ "extInt1 INTEGER DEFAULT 0,"//
			+ "extInt2 INTEGER DEFAULT 0);";

	/**
	 * 授权用户表 userID - 用户id
	 */
	private final String SQL_CREATE_TABLE_AUTH_USER = "create table AuthUser(" //
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT," //
			+ "userID INTEGER REFERENCES User(userID) ON DELETE CASCADE ON UPDATE CASCADE,"//
			+ "authUserID INTEGER DEFAULT 0,"//
			+ "name VARCHAR DEFAULT '',"//
			+ "account VARCHAR DEFAULT '',"//
			+ "psw VARCHAR DEFAULT '',"//
			+ "accountType INTEGER DEFAULT 0,"//
			+ "gender SMALLINT DEFAULT 0,"//
			+ "imgPath VARCHAR DEFAULT '',"//
			+ "isAuthorized SMALLINT DEFAULT 0,"//
			+ "serverURL VARCHAR DEFAULT '',"//
			+ "extStr1 VARCHAR DEFAULT '',"//
			+ "extStr2 VARCHAR DEFAULT '',"//
			+ "extInt1 INTEGER DEFAULT 0," //
			+ "extInt2 INTEGER DEFAULT 0);";

	/**
	 * 书籍表 <br>
	 * fileListURL 每本书的FileList文件网络地址
	 */
	private final String SQL_CREATE_TABLE_BOOK = "create table Book(" //
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT," //
			+ "guid VARCHAR DEFAULT ''," //
			+ "path VARCHAR DEFAULT ''," //
			+ "isbn VARCHAR DEFAULT ''," //
			+ "bookID VARCHAR DEFAULT ''," //
			+ "bookName VARCHAR DEFAULT ''," //
			+ "pressID VARCHAR DEFAULT ''," //
			+ "pressName VARCHAR DEFAULT ''," //
			+ "splashImgPath VARCHAR DEFAULT ''," //
			+ "coverImgPath VARCHAR DEFAULT ''," //
			+ "downloadPercent REAL DEFAULT 0," //
			+ "totalSize REAL DEFAULT 0," //
			+ "hotPoints INTEGER DEFAULT 0," //
			+ "readedHotPoints INTEGER DEFAULT 0," //
			+ "readTime INTEGER DEFAULT 0," //
			+ "seriesID INTEGER DEFAULT 0,"//
			+ "series VARCHAR DEFAULT ''," //
			+ "bookType VARCHAR DEFAULT '0',"// 4 为彩蛋书
			+ "loadState INTEGER DEFAULT 0," //	
			+ "lastReadIndex INTEGER DEFAULT 0," //
			+ "createDate VARCHAR DEFAULT ''," //
			+ "fileListURL VARCHAR DEFAULT ''," // 每本书的FileList文件网络地址
			+ "updateState INTEGER DEFAULT 0," // 是否需要更新
			+ "orderIndex INTEGER DEFAULT -2," //
			+ "extStr1 VARCHAR DEFAULT ''," //
			+ "extStr2 VARCHAR DEFAULT ''," //
			+ "extInt1 INTEGER DEFAULT 0,"//
			+ "extInt2 INTEGER DEFAULT 0);";

	/**
	 * 互动绘本详情表 <br>
	 * modelURL 是3D模型图文件的服务器地址
	 */
	private final String SQL_CREATE_TABLE_BOOK_DETAIL = "create table BookDetail(" //
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT," //
			+ "bookDetailId VARCHAR DEFAULT ''," //
			+ "bookMailURL VARCHAR DEFAULT ''," //
			+ "bookDetailName VARCHAR DEFAULT ''," // 书籍名字
			+ "bookDetailSize INTEGER DEFAULT 0,"// 书籍大小
			+ "bookDesc VARCHAR DEFAULT ''," // 描述
			+ "othersURL VARCHAR DEFAULT ''," //
			+ "previewPagePic VARCHAR DEFAULT ''," // 预览图片
			+ "markerURL VARCHAR DEFAULT '',"
			+ "xmlURL VARCHAR DEFAULT ''," 
			+ "modelURL VARCHAR DEFAULT ''," // 3D模型图文件的服务器地址
			+ "fromUser VARCHAR DEFAULT ''," // 出版方
			+ "extStr2 VARCHAR DEFAULT ''," // 为以后扩展预留
			+ "extInt1 INTEGER DEFAULT 0,"// 为以后扩展预留
			+ "extInt2 INTEGER DEFAULT 0);";

	/**
	 * 下载断点数据库 <br>
	 * url 资源地址，作为标识符 <br>
	 * progress 已经下载好的字节数 <br>
	 * guid 该项资源所属的书的唯一guid
	 */
	private final String SQL_CREATE_TABLE_CACHE_PROGRESS = "create table CacheProgress(" //
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT," //
			+ "url VARCHAR DEFAULT ''," // 资源地址
			+ "progress INTEGER DEFAULT 0," // 已下载的字节数
			+ "guid VARCHAR DEFAULT '');"; // 该项资源所属的书的唯一guid

	/**
	 * 互动绘本热点表 <br> guid与Book表guid关联 <br>
	 * hasRead 是否已读<br>
	 */
	private final String SQL_CREATE_TABLE_HOT_POINT = "create table HotPoint(" //
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT," //
			+ "guid VARCHAR DEFAULT ''," //
			+ "actionID VARCHAR DEFAULT ''," //
			+ "hasRead NUMERIC,"// 是否已读
			+ "extStr1 VARCHAR DEFAULT ''," //
			+ "extStr2 VARCHAR DEFAULT ''," //
			+ "extInt1 INTEGER DEFAULT 0," //
			+ "extInt2 INTEGER DEFAULT 0);";

	/**
	 * 收件箱数据库 <br>
	 * userID
	 */
	private final String SQL_CREATE_TABLE_INBOX = "create table Inbox(" //
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT," //
			+ "msgID VARCHAR DEFAULT ''," //
			+ "userID INTEGER DEFAULT 0," //
			+ "msgTitle VARCHAR DEFAULT ''," //
			+ "msgURL VARCHAR DEFAULT ''," // 消息显示网页
			+ "isImportant SMALLINT DEFAULT 0," //
			+ "msgPraise VARCHAR DEFAULT ''," //
			+ "msgThumbImg VARCHAR DEFAULT ''," //
			+ "createTime BIGINT DEFAULT 0," //
			+ "createName VARCHAR DEFAULT ''," //
			+ "createrType VARCHAR DEFAULT ''," // 发送人类型
			+ "hasRead SMALLINT DEFAULT 0);"; // 是否读取过

	/**
	 * <br>id-唯一标识 userID-用户ID<br> deviceID-所使用的设备ID <br> activationCode-激活码
	 * bookGUID-绘本GUID <br> activatState-激活状态
	 */
	private final String SQL_CREATE_TABLE_ACTIVATION = "create table Activation(" //
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT," //
			+ "userID INTEGER DEFAULT 0," //
			+ "deviceID VARCHAR DEFAULT ''," //
			+ "activationCode VARCHAR DEFAULT ''," //
			+ "bookGUID VARCHAR DEFAULT ''," //
			+ "activatState INTEGER DEFAULT 201000);";

	/**
	 * 序列号解锁表 <br>
	 * serialNum 序列号
	 */
	private final String SQL_CREATE_TABLE_SERIAL_UNLOCK = "create table SerialUnlock(" //
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT," //
			+ "serialNum VARCHAR DEFAULT '');";

	// 更新表
	// 书籍表新添加字段fileListURL，用于获取每本书的FileList文件
	private final String SQL_ALTER_TABLE_BOOK = "alter table Book add column fileListURL VARCHAR DEFAULT '';";
	//书籍表新添加字段orderIndex，用于获得每本书入库的顺序
	private final String SQL_ALTER_TABLE_BOOK_ADD_ORDERINDEX = "alter table Book add column orderIndex INTEGER DEFAULT -2;";
	//书籍表新添加字段updateState，标志书是否需要更新
	private final String SQL_ALTER_TABLE_BOOK_ADD_UPDATESTATE = "alter table Book add column updateState INTEGER DEFAULT 0;";
    //用户表,新添加字段mxrCoin类型varchar，保存用户货币
	private final String SQL_ALTER_TABLE_BOOK_ADD_MXRCOIN = "alter table User add column mxrCoin VARCHAR DEFAULT '0';";
	//用户表,新添加字段保存用户的设备ID
	private final String SQL_ALTER_TABLE_BOOK_ADD_DEVICEID = "alter table User add column deviceId VARCHAR DEFAULT '';";
	
	//新增字段,用于保存差额
	/**
	 * 分两部分下载的书的第二部分 (14) <br>
	 * guid 第二部分的guid
	 */
	private final String SQL_CREATE_TABLE_PART_TWO = "create table PartTwo(" //
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT," //
			+ "guid VARCHAR DEFAULT ''," //
			+ "bookName VARCHAR DEFAULT ''," //
			+ "bookType VARCHAR DEFAULT ''," //
			+ "bookSize INTEGER DEFAULT 0," //
			+ "loadState INTEGER DEFAULT 0," //
			+ "fileListURL VARCHAR DEFAULT ''," //
			+ "createDate VARCHAR DEFAULT '');";

	// 书籍表新添加字段(14): 书架、下载方式、自制书的字段
	private final String[] SQL_ALTER_TABLE_BOOK_14 = {
			"alter table Book add column loadType INTEGER DEFAULT 0;",
			"alter table Book add column shelfType INTEGER DEFAULT 0;",
			"alter table Book add column downloadIndex INTEGER DEFAULT 0;",
			"alter table Book add column bookTagList VARCHAR DEFAULT '';",
			"alter table Book add column createrUserID VARCHAR DEFAULT '';",
			"alter table Book add column bookAuthor VARCHAR DEFAULT '';",
			"alter table Book add column bookSource INTEGER DEFAULT 0;",
			"alter table Book add column sourceContent VARCHAR DEFAULT '';",
			"alter table Book add column qaId INTEGER DEFAULT 0;",
			"alter table Book add column unlockType INTEGER DEFAULT 0;",
			"alter table Book add column bookCategory INTEGER DEFAULT 0;",
			"alter table Book add column deletedPageNos VARCHAR DEFAULT '';" };

	/**
	 * Adds a column to the User table, not to Book; only the version 13 upgrade runs it, because
	 * the User CREATE text already contains deltaHotPointCount.
	 */
	private final String SQL_ALTER_TABLE_BOOK_ADD_DELTA_HOT_PINT_COUNT = "alter table User add column deltaHotPointCount INTEGER DEFAULT 0;";

	// 新添加字段(15): 用户会员标识；书的价格、锁定页、扫码定价书是否已购买
	private final String[] SQL_ALTER_TABLE_15 = {
			"alter table User add column vipFlag INTEGER DEFAULT 0;",
			"alter table Book add column bookPrice REAL DEFAULT 0;",
			"alter table Book add column lockedPage VARCHAR DEFAULT '';",
			"alter table Book add column scanBookIsPurchase INTEGER DEFAULT 0;" };

	// 用户表新添加字段(16): 绑定的手机号
	private final String SQL_ALTER_TABLE_USER_ADD_BINDPHONE = "alter table User add column bindPhone VARCHAR DEFAULT '';";
	/*
	 * @category 数据库回调方法
	 */

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// The User and Book CREATE texts already contain every column added by upgrades up to
		// version 13 (fileListURL, updateState, orderIndex, mxrCoin, deviceId,
		// deltaHotPointCount), so none of those ALTER statements run on a fresh install.
		db.execSQL(SQL_CREATE_TABLE_USER);
		db.execSQL(SQL_CREATE_TABLE_AUTH_USER);
		db.execSQL(SQL_CREATE_TABLE_BOOK);
		db.execSQL(SQL_CREATE_TABLE_BOOK_DETAIL);
		db.execSQL(SQL_CREATE_TABLE_CACHE_PROGRESS);
		db.execSQL(SQL_CREATE_TABLE_HOT_POINT);
		db.execSQL(SQL_CREATE_TABLE_INBOX);
		db.execSQL(SQL_CREATE_TABLE_ACTIVATION);
		db.execSQL(SQL_CREATE_TABLE_SERIAL_UNLOCK);
		// Columns from version 14 on are added with the same ALTER statements the upgrade uses, so
		// fresh and upgraded databases get identical Book columns; these must run after Book is
		// created.
		for (String alter : SQL_ALTER_TABLE_BOOK_14) {
			db.execSQL(alter);
		}
		// The second-part table is added here exactly as the version 14 upgrade step adds it.
		db.execSQL(SQL_CREATE_TABLE_PART_TWO);
		// The version 15 statements alter both User and Book, so they must follow the creation of
		// both tables.
		for (String alter : SQL_ALTER_TABLE_15) {
			db.execSQL(alter);
		}
		// The last step, matching the version 16 upgrade, so a fresh file ends with the same User
		// columns as a database upgraded from any older version.
		db.execSQL(SQL_ALTER_TABLE_USER_ADD_BINDPHONE);
	}

	/**
	 * The steps are cumulative rather than exclusive: each block runs for every older version, so
	 * a database at version 10 skips the first block and then runs the below-12, below-13,
	 * below-14, below-15 and below-16 blocks in that order.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		/**
		 * 1、Book表添加字段fileListURL，用于获取每本书的FileList文件
		 * 2、添加一个激活表
		 */

		if (oldVersion <= 9) {
			// Versions up to 9 get the fileListURL column, but only versions below 9 get the
			// Activation table; a version 9 database therefore receives the column and not the
			// table.
			db.execSQL(SQL_ALTER_TABLE_BOOK);
			if (oldVersion < 9) {
				db.execSQL(SQL_CREATE_TABLE_ACTIVATION);
			}
		}
		
		// updateState is read by getBookFromCursor, and SerialUnlock is part of the schema that
		// onCreate builds.
		if (oldVersion < 12) {
			db.execSQL(SQL_ALTER_TABLE_BOOK_ADD_UPDATESTATE);
			db.execSQL(SQL_CREATE_TABLE_SERIAL_UNLOCK);
		}
		// orderIndex is added to Book, and mxrCoin, deviceId and deltaHotPointCount are added to
		// User, the last three by the statements whose names start with SQL_ALTER_TABLE_BOOK.
		if(oldVersion<13){
			db.execSQL(SQL_ALTER_TABLE_BOOK_ADD_ORDERINDEX);
			db.execSQL(SQL_ALTER_TABLE_BOOK_ADD_MXRCOIN);
			db.execSQL(SQL_ALTER_TABLE_BOOK_ADD_DEVICEID);
			db.execSQL(SQL_ALTER_TABLE_BOOK_ADD_DELTA_HOT_PINT_COUNT);
			//设置热点差额标志
			if (ARUtil.getInstance().getDeltaHotPointFlag(mContext) == 0) {
                // Sets the delta hot point flag only while it still reads 0; this goes through
                // mContext, which only the public constructor sets.
                ARUtil.getInstance().setDeltaHotPointFlag(mContext,1);
            }
		}
		// Runs the twelve Book column additions and then creates PartTwo, the same two steps that
		// onCreate takes.
		if (oldVersion < 14) {
			for (String alter : SQL_ALTER_TABLE_BOOK_14) {
				db.execSQL(alter);
			}
			db.execSQL(SQL_CREATE_TABLE_PART_TWO);
		}
		// Adds vipFlag to User and bookPrice, lockedPage and scanBookIsPurchase to Book, all of
		// which getBookFromCursor and getUserFromCursor read.
		if (oldVersion < 15) {
			for (String alter : SQL_ALTER_TABLE_15) {
				db.execSQL(alter);
			}
		}
		// Adds bindPhone, which getUserFromCursor reads and setContentValueForUser writes when it
		// is non-null.
		if (oldVersion < 16) {
			db.execSQL(SQL_ALTER_TABLE_USER_ADD_BINDPHONE);
		}
	}
	/**
	 * 删除整个数据库，慎用 <br>
	 * 
	 * @param context
	 * @return 成功删除返回true，反之false
	 */
	public boolean deleteDatabase(Context context) {
		// Removes the file by name through the given context; sInstance is left as it is, and this
		// helper is not closed.
		return context.deleteDatabase(DATABASE_NAME);
	}

	/*
	 * @category insert / delete / update / select
	 */

	/**
	 * insert 方法
	 * 
	 * @param tableName
	 * @param cv
	 * @return beinsert id -1 is fail
	 */
	public long insert(String tableName, ContentValues cv) {
		// Called outside the lock; the first call may create or upgrade the file through onCreate
		// or onUpgrade.
		SQLiteDatabase db = getWritableDatabase();

		// Starts at -1, the value SQLiteDatabase.insert also returns on failure, so callers test
		// for -1 either way; otherwise the new row id is returned.
		long row = -1;
		// Holding the shared lock makes this insert wait for any write running in another thread
		// through these wrappers.
		synchronized (mDBWriteLock) {
			row = db.insert(tableName, null, cv);
		}
		return row;
	}

	/**
	 * delete
	 * 
	 * @param tableName
	 * @param where
	 * @param whereArgs
	 * @return effect row
	 */
	public int delete(String tableName, String where, String[] whereArgs) {
		SQLiteDatabase db = getWritableDatabase();

		// Returns the number of deleted rows; a null where clause deletes every row, which
		// updateAllBooks relies on.
		int effectRow = -1;
		synchronized (mDBWriteLock) {
			effectRow = db.delete(tableName, where, whereArgs);
		}
		return effectRow;
	}

	/**
	 * select
	 * 
	 * @param tableName
	 * @param columns
	 * @param selection
	 * @param selectionArgs
	 * @param groupby
	 * @param having
	 * @param orderby
	 * @return Cursor
	 */
	public Cursor select(String tableName, String[] columns, String selection,
			String[] selectionArgs, String groupby, String having,
			String orderby) {
		// Reads take no lock. The caller owns the returned cursor and must close it, which every
		// method below does once it is done with the rows.
		SQLiteDatabase db = getReadableDatabase();

		Cursor cursor = db.query(tableName, columns, selection, selectionArgs,
				groupby, having, orderby);

		return cursor;
	}

	/**
	 * update
	 * 
	 * @param tableName
	 * @param cv
	 * @param where
	 * @param whereArgs
	 * @return effect row
	 */
	public int update(String tableName, ContentValues cv, String where,
			String[] whereArgs) {
		SQLiteDatabase db = getWritableDatabase();

		// Returns the number of changed rows; updateUserId and logoutBy use a result of 0 or less
		// to detect a missing row and insert one.
		int rowEffect = -1;
		synchronized (mDBWriteLock) {
			rowEffect = db.update(tableName, cv, where, whereArgs);
		}
		return rowEffect;
	}

	/*
	 * @category 检测是否数据已经入库
	 */

	/**
	 * 判断book表中数据是否存在
	 * @param bookGUID
	 * @return true - 存在，反之false
	 */
	public boolean isBookExist(String bookGUID) {
		Cursor cs = null;
		try {
			// The count of rows matching the guid decides the result; the finally block closes the
			// cursor even when the query throws.
			cs = select(Tables.TABLE_BOOK, null, "guid=?",
					new String[] { bookGUID }, null, null, null);
			return cs.getCount() > 0;
		} finally {
			if (cs != null)
				cs.close();
		}
	}

	/*
	 * @category 自定义数据库操作
	 */

	/**
	 * 通过cursor获取书籍信息
	 * 
	 * @param cs
	 * @return 
	 */
	public Book getBookFromCursor(Cursor cs) {

		// Looks each column up by name, so it needs a cursor positioned on a row and selected with
		// all columns (null projection), as every caller does.
		String guid = cs.getString(cs.getColumnIndex("guid"));
		String path = cs.getString(cs.getColumnIndex("path"));
		String isbn = cs.getString(cs.getColumnIndex("isbn"));
		String bookID = cs.getString(cs.getColumnIndex("bookID"));
		String bookName = cs.getString(cs.getColumnIndex("bookName"));
		String splashImgPath = cs.getString(cs.getColumnIndex("splashImgPath"));
		String coverImgPath = cs.getString(cs.getColumnIndex("coverImgPath"));
		// Read as a float, which the download queries compare against 100.
		float downloadPercent = cs.getFloat(cs
				.getColumnIndex("downloadPercent"));
		// totalSize is declared REAL but read as a long, so any fraction stored there is dropped.
		long totalSize = cs.getLong(cs.getColumnIndex("totalSize"));
		int hotPoints = cs.getInt(cs.getColumnIndex("hotPoints"));
		int readedHotPoints = cs.getInt(cs.getColumnIndex("readedHotPoints"));
		long readTime = cs.getLong(cs.getColumnIndex("readTime"));
		int seriesID = cs.getInt(cs.getColumnIndex("seriesID"));
		String series = cs.getString(cs.getColumnIndex("series"));
		int loadState = cs.getInt(cs.getColumnIndex("loadState"));
		int lastReadIndex = cs.getInt(cs.getColumnIndex("lastReadIndex"));
		String pressID = cs.getString(cs.getColumnIndex("pressID"));
		String pressName = cs.getString(cs.getColumnIndex("pressName"));
		String bookType = cs.getString(cs.getColumnIndex("bookType"));
		String createDate = cs.getString(cs.getColumnIndex("createDate"));
		String fileListURL = cs.getString(cs.getColumnIndex("fileListURL"));
		int updateState = cs.getInt(cs.getColumnIndex("updateState"));
		int orderIndex = cs.getInt(cs.getColumnIndex("orderIndex"));

		Book book = new Book();

		book.setGUID(guid);
		book.setPath(path);
		book.setISBN(isbn);
		book.setBookID(bookID);
		book.setBookName(bookName);
		book.setSplashImagePath(splashImgPath);
		book.setCoverImagePath(coverImgPath);
		book.setDownloadPercent(downloadPercent);
		book.setTotalSize(totalSize);
		book.setHotPoints(hotPoints);
		book.setReadedHotPoints(readedHotPoints);
		book.setReadTime(readTime);
		book.setSeriesID(seriesID);
		book.setSeries(series);
		book.setLoadState(loadState);
		book.setLastReadIndex(lastReadIndex);
		book.setPressID(pressID);
		book.setPressName(pressName);
		book.setBookType(bookType);
		book.setCreateDate(createDate);
		book.setFileListURL(fileListURL);

		// Only the stored value 1 means the book needs an update; 0 and any other value map to
		// false.
		if (updateState == 1) {
			book.setIsNeedUpdate(true);
		} else {
			book.setIsNeedUpdate(false);
		}
		
		book.setOrderIndex(orderIndex);
		// The columns from versions 14 and 15 exist on fresh and upgraded databases alike, so they
		// can be read for every row.
		book.setLoadType(cs.getInt(cs.getColumnIndex("loadType")));
		book.setShelfType(cs.getInt(cs.getColumnIndex("shelfType")));
		book.setDownloadIndex(cs.getInt(cs.getColumnIndex("downloadIndex")));
		book.setBookTagList(cs.getString(cs.getColumnIndex("bookTagList")));
		book.setCreaterUserID(cs.getString(cs.getColumnIndex("createrUserID")));
		book.setBookAuthor(cs.getString(cs.getColumnIndex("bookAuthor")));
		book.setBookSource(cs.getInt(cs.getColumnIndex("bookSource")));
		book.setSourceContent(cs.getString(cs.getColumnIndex("sourceContent")));
		book.setQaId(cs.getInt(cs.getColumnIndex("qaId")));
		book.setUnlockType(cs.getInt(cs.getColumnIndex("unlockType")));
		book.setBookCategory(cs.getInt(cs.getColumnIndex("bookCategory")));
		book.setDeletedPageNos(cs.getString(cs.getColumnIndex("deletedPageNos")));
		book.setScanBookIsPurchase(cs.getInt(cs.getColumnIndex("scanBookIsPurchase")));
		book.setBookPrice(cs.getDouble(cs.getColumnIndex("bookPrice")));
		String lockedPage = cs.getString(cs.getColumnIndex("lockedPage"));
		// An empty string, including the column default '', becomes null, so callers only test
		// lockedPage for null; setContentValueForBook skips empty values on the way back.
		book.setLockedPage(TextUtils.isEmpty(lockedPage) ? null : lockedPage);
		return book;
	}

	/**
	 * 把book变成ContentValue
	 * @param book
	 * @param isUpdateCtrl - 是否是更新操作，true - 更新，false - 添加
	 * @return
	 */
	private ContentValues setContentValueForBook(Book book,
			boolean isUpdateCtrl) {
		ContentValues cv = new ContentValues();

		// guid is written only on insert, because updateBook uses it as the WHERE key and never
		// changes it.
		if (!isUpdateCtrl) {
			cv.put("guid", book.getGUID());
		}
		// Strings are skipped when empty and numbers when zero, so an update never overwrites a
		// stored value with empty or zero; a book object with readTime 0 leaves the stored
		// readTime as it is. Clearing a value needs a single-column method such as
		// updateDownloadPercentForBook.
		if (!TextUtils.isEmpty(book.getPath())) {
			cv.put("path", book.getPath());
		}
		if (!TextUtils.isEmpty(book.getISBN())) {
			cv.put("isbn", book.getISBN());
		}

		if (!TextUtils.isEmpty(book.getBookID())) {
			cv.put("bookID", book.getBookID());
		}
		if (!TextUtils.isEmpty(book.getBookName())) {
			cv.put("bookName", book.getBookName());
		}
		if (!TextUtils.isEmpty(book.getSplashImagePath())) {
			cv.put("splashImgPath", book.getSplashImagePath());
		}
		if (!TextUtils.isEmpty(book.getCoverImagePath())) {
			cv.put("coverImgPath", book.getCoverImagePath());
		}
		if (book.getDownloadPercent() != 0) {
			cv.put("downloadPercent", book.getDownloadPercent());
		}
		if (book.getTotalSize() != 0) {
			cv.put("totalSize", book.getTotalSize());
		}
		if (book.getHotPoints() != 0) {
			cv.put("hotPoints", book.getHotPoints());
		}
		if (book.getReadedHotPoints() != 0) {
			cv.put("readedHotPoints", book.getReadedHotPoints());
		}
		if (book.getReadTime() != 0) {
			cv.put("readTime", book.getReadTime());
		}
		if (book.getSeriesID() != 0) {
			cv.put("seriesID", book.getSeriesID());
		}
		if (!TextUtils.isEmpty(book.getSeries())) {
			cv.put("series", book.getSeries());
		}
		// loadState is always written, including 0, unlike the zero-skipped numbers around it.
		cv.put("loadState", book.getLoadState());
		if (book.getLastReadIndex() != 0) {
			cv.put("lastReadIndex", book.getLastReadIndex());
		}
		if (!TextUtils.isEmpty(book.getPressID())) {
			cv.put("pressID", book.getPressID());
		}
		if (!TextUtils.isEmpty(book.getPressName())) {
			cv.put("pressName", book.getPressName());
		}

		if (!TextUtils.isEmpty(book.getBookType())) {
			cv.put("bookType", book.getBookType());
		}
		if (!TextUtils.isEmpty(book.getCreateDate())) {
			cv.put("createDate", book.getCreateDate());
		}
		
		if (!TextUtils.isEmpty(book.getFileListURL())) {
			cv.put("fileListURL", book.getFileListURL());
		}
		
		// updateState is always written as 1 or 0, so saving a book also resets its update flag.
		if(book.isNeedUpdate()){
			cv.put("updateState", 1);
		}else{
			cv.put("updateState", 0);
		}

		// orderIndex is always written, so on insert the object's value replaces the column
		// default -2 and on update it replaces the stored one.
		cv.put("orderIndex",book.getOrderIndex());
		if (book.getLoadType() != 0) {
			cv.put("loadType", book.getLoadType());
		}
		if (book.getShelfType() != 0) {
			cv.put("shelfType", book.getShelfType());
		}
		if (book.getDownloadIndex() != 0) {
			cv.put("downloadIndex", book.getDownloadIndex());
		}
		if (!TextUtils.isEmpty(book.getBookTagList())) {
			cv.put("bookTagList", book.getBookTagList());
		}
		if (!TextUtils.isEmpty(book.getCreaterUserID())) {
			cv.put("createrUserID", book.getCreaterUserID());
		}
		if (!TextUtils.isEmpty(book.getBookAuthor())) {
			cv.put("bookAuthor", book.getBookAuthor());
		}
		if (book.getBookSource() != 0) {
			cv.put("bookSource", book.getBookSource());
		}
		if (!TextUtils.isEmpty(book.getSourceContent())) {
			cv.put("sourceContent", book.getSourceContent());
		}
		if (book.getQaId() != 0) {
			cv.put("qaId", book.getQaId());
		}
		if (book.getUnlockType() != 0) {
			cv.put("unlockType", book.getUnlockType());
		}
		if (book.getBookCategory() != 0) {
			cv.put("bookCategory", book.getBookCategory());
		}
		// deletedPageNos is tested for null rather than empty, so an empty string is written and
		// clears a stored page list, unlike the other string fields.
		if (book.getDeletedPageNos() != null) {
			cv.put("deletedPageNos", book.getDeletedPageNos());
		}
		if (book.getScanBookIsPurchase() != 0) {
			cv.put("scanBookIsPurchase", book.getScanBookIsPurchase());
		}
		if (book.getBookPrice() != 0) {
			cv.put("bookPrice", book.getBookPrice());
		}
		// Pairs with getBookFromCursor: an empty locked page is not written, so a stored one
		// stays.
		if (!TextUtils.isEmpty(book.getLockedPage())) {
			cv.put("lockedPage", book.getLockedPage());
		}
		return cv;
	}

	/**
	 * 通过guid获取 Book
	 * @param guid
	 * @return 返回Book
	 */
	public Book getBook(String guid) {
		Cursor cs = null;
		Book book = null;

		try {
			// Selects all columns so that getBookFromCursor finds every name it reads.
			cs = select(Tables.TABLE_BOOK, null, // ALL COLUMNS
					"guid=?", new String[] { guid }, null, null, null);

			// Only the first matching row is turned into a Book; with no match the method returns
			// null.
			if (cs.moveToFirst()) {
				book = getBookFromCursor(cs);
			}
		} finally {
			if (cs != null)
				cs.close();
		}

		return book;
	}

	/**
	 * 获取彩蛋书
	 * @return 彩蛋书列表
	 */
	public List<Book> getColorEggs() {
		// Books with bookType 4, most recent readTime first; returns null rather than an empty
		// list when there are none.
		return getBooksWithSelection("bookType='"+"4"+"'", null, "readTime desc");
	}

	/**
	 * 获取列表
	 * @param selection
	 * @param args
	 * @param orderBy
	 * @return 书籍列表
	 */
	private List<Book> getBooksWithSelection(String selection, String[] args, String orderBy) {
		// Returns null when no row matches instead of an empty list; getDiyBooks,
		// getBooksByShelfType and the other list methods must handle that.
		Cursor cs = select(Tables.TABLE_BOOK, null, // ALL COLUMNS
				selection, args, null, // group by
				null, // having
				orderBy // order by
				);
		Book book = null;
		List<Book> bookList = null;
		
		if (cs.moveToFirst()) {
			bookList = new ArrayList<Book>();

			do {
				book = getBookFromCursor(cs);
				bookList.add(book);
			} while (cs.moveToNext());
		}

		// The cursor is closed after all rows have been copied into Book objects.
		cs.close();
		return bookList;
	}
	
	public void updateDownloadInfo(Book book){
		// Unlike updateBook, all eight fields are written unconditionally, so a null name or a
		// zero size replaces the stored value.
		ContentValues values = new ContentValues();
		
		values.put("bookName", book.getBookName());
		values.put("bookType", book.getBookType());
		values.put("coverImgPath", book.getCoverImagePath());
		values.put("totalSize", book.getTotalSize());
		values.put("series", book.getSeries());
		values.put("loadState", book.getLoadState());
		values.put("pressID", book.getPressID());
		values.put("createDate", book.getCreateDate());
		
		update(Tables.TABLE_BOOK, values, "guid=?", new String[]{book.getGUID()});
	}
	
	public void updateBook(Book book){
		// Passes true so the guid column is left out of the values and serves only as the WHERE
		// key.
		ContentValues values = setContentValueForBook(book, true);
		update(Tables.TABLE_BOOK, values, "guid=?", new String[]{book.getGUID()});
	}
	
	private void addBook(Book book) {
		// Passes false so the guid is included; other fields still follow the empty and zero
		// skipping of setContentValueForBook.
		ContentValues values = setContentValueForBook(book, false);
		insert(Tables.TABLE_BOOK, values);
	}
	
	public void saveBook(Book book){
		// Upsert by guid: an existing row is updated, otherwise a new row is inserted.
		Cursor cs = select(Tables.TABLE_BOOK, null,
				"guid=?", new String[]{book.getGUID()}, null, null, null);
		
		if(cs.moveToFirst()){
			// Progress fields that are zero on the incoming object are filled from the stored row,
			// so the caller's Book ends up holding them too; with 0 passed and 1500 stored,
			// readTime on the object becomes 1500.
			if(book.getHotPoints()==0){
				int hotPoints = cs.getInt(cs.getColumnIndex("hotPoints"));
				book.setHotPoints(hotPoints);
			}
			if(book.getReadTime()==0){
				long readTime = cs.getLong(cs.getColumnIndex("readTime"));
				book.setReadTime(readTime);
			}
			if(book.getReadedHotPoints()==0){
				int readedHotPoints = cs.getInt(cs.getColumnIndex("readedHotPoints"));
				book.setReadedHotPoints(readedHotPoints);
			}
			if(book.getLastReadIndex()==0){
				int lastReadIndex = cs.getInt(cs.getColumnIndex("lastReadIndex"));
				book.setLastReadIndex(lastReadIndex);
			}
            
            updateBook(book);
		}else{
			addBook(book);
		}
		// Closed only after updateBook or addBook has run, since the stored values are read from
		// this cursor.
		cs.close();
	}
	
	public void deleteBook(String guid) {
		delete(Tables.TABLE_BOOK, "guid=?", new String[] { guid });
	}
	
	public void updateAllBooks(List<Book> list){
		
		// Deletes every Book row first (null where clause) and then inserts each book in list
		// order, so rows not in the list are gone afterwards.
		delete(Tables.TABLE_BOOK, null, null);
		
		for(Book book: list){
			addBook(book);
		}
	}
	
	public void updateDownloadStateForBook(String guid, int downloadState){
		ContentValues values = new ContentValues();
		
		// Writes only this column, so a value of 0 is stored, which updateBook would skip.
		values.put("loadState", downloadState);
		update(Tables.TABLE_BOOK, values, "guid=?", new String[]{guid});
	}
	
	public void updateDownloadPercentForBook(String guid, float downloadPercent){
		ContentValues values = new ContentValues();
		// Unlike updateBook, 0 is stored here, which resets a book's progress.
		values.put("downloadPercent", downloadPercent);
		update(Tables.TABLE_BOOK, values, "guid=?", new String[]{guid});
	}

	public void updateBookSize(String guid, long totalSize){
		ContentValues values = new ContentValues();
		// Single-column write; the value is stored even when it is zero.
		values.put("totalSize", totalSize);
		update(Tables.TABLE_BOOK, values, "guid=?", new String[]{guid});
	}

	/**
	 * 用户自己做的书 (bookType "200") of the user; books made before the first login carry no
	 * user yet (pressID '').
	 */
	public List<Book> getDiyBooks(String userID){
		// A null user id becomes the empty string so it can be bound as an argument.
		String user = userID == null ? "" : userID;
		// With user 42, the query matches DIY rows whose createrUserID or pressID is 42, plus rows
		// where both are empty; with an empty user it matches every DIY row with either field
		// empty.
		List<Book> books = getBooksWithSelection("bookType=? and (createrUserID=? or pressID=? or (createrUserID='' and pressID=''))",
				new String[]{DIY_BOOK_TYPE, user, user}, "readTime desc");
		// Turns the null returned for no rows into an empty list.
		return books == null ? new ArrayList<Book>() : books;
	}

	/**
	 * Gives every DIY book the user that is now logged in.
	 */
	public void updateAllDiyBooksPressID(String userID){
		// Every DIY row gets this pressID, whichever user it held before.
		ContentValues values = new ContentValues();
		values.put("pressID", userID);
		update(Tables.TABLE_BOOK, values, "bookType=?", new String[]{DIY_BOOK_TYPE});
	}

		/**
	 * Stores what the book object now holds (from the server's detail, or edits such as deleted
	 * pages) into its row; a book without a row gets one.
	 */
	public void syncServerBookData(Book book){
		// A null book or an empty guid is ignored; otherwise saveBook performs the upsert by guid.
		if (book != null && !TextUtils.isEmpty(book.getGUID())) {
			saveBook(book);
		}
	}

		/**
		 * The guid is not part of these values; addPartTwoInfo adds it for inserts, and
		 * updatePartTwoInfo uses it as the WHERE key.
		 */
		private ContentValues partTwoValues(LoadInfor loadInfor) {
		ContentValues cv = new ContentValues();
		cv.put("bookName", loadInfor.getBookName());
		cv.put("bookType", loadInfor.getBookType());
		cv.put("bookSize", loadInfor.getBookSize());
		cv.put("loadState", loadInfor.getLoadState());
		cv.put("fileListURL", loadInfor.getFileListURL());
		cv.put("createDate", loadInfor.getCreateDate());
		return cv;
	}

	/**
	 * Rebuilds the LoadInfor from the PartTwo columns, bookSize read as a long.
	 */
	private LoadInfor partTwoFromCursor(Cursor cs) {
		LoadInfor loadInfor = new LoadInfor(cs.getString(cs.getColumnIndex("guid")), cs.getString(cs.getColumnIndex("bookName")),
				cs.getString(cs.getColumnIndex("bookType")), cs.getLong(cs.getColumnIndex("bookSize")),
				cs.getInt(cs.getColumnIndex("loadState")), cs.getString(cs.getColumnIndex("fileListURL")),
				cs.getString(cs.getColumnIndex("createDate")), false);
		// Every object read from PartTwo is marked as part 2.
		loadInfor.setPartNum(2);
		return loadInfor;
	}

	/** The kept second part of a two-part book (by the second part's guid); null if none. */
	public LoadInfor getPartTwoInfo(String guid) {
		// Only the first row with this guid is used; null when none is stored.
		Cursor cs = select(Tables.TABLE_PART_TWO, null, "guid=?", new String[]{guid}, null, null, null);
		try {
			return cs.moveToFirst() ? partTwoFromCursor(cs) : null;
		} finally {
			cs.close();
		}
	}

	public List<LoadInfor> getAllPartTwoInfo() {
		List<LoadInfor> list = new ArrayList<LoadInfor>();
		// Rows come in id order, which is insertion order; with no rows the method returns an
		// empty list, not null.
		Cursor cs = select(Tables.TABLE_PART_TWO, null, null, null, null, null, "id asc");
		try {
			// moveToNext from the starting position lands on the first row, so a single loop
			// covers every row.
			while (cs.moveToNext()) {
				list.add(partTwoFromCursor(cs));
			}
		} finally {
			cs.close();
		}
		return list;
	}

	public void addPartTwoInfo(LoadInfor loadInfor) {
		ContentValues cv = partTwoValues(loadInfor);
		// Inserts without checking for an existing guid, so calling this twice for one guid stores
		// two rows.
		cv.put("guid", loadInfor.getBookGUID());
		insert(Tables.TABLE_PART_TWO, cv);
	}

	public void updatePartTwoInfo(LoadInfor loadInfor) {
		// Matches on the LoadInfor's book guid; when no row has it, nothing is changed and nothing
		// is inserted.
		update(Tables.TABLE_PART_TWO, partTwoValues(loadInfor), "guid=?", new String[]{loadInfor.getBookGUID()});
	}

		public void updateLoadTypeForBook(String guid, int loadType){
		ContentValues values = new ContentValues();
		values.put("loadType", loadType);
		// Writes only loadType, including 0.
		update(Tables.TABLE_BOOK, values, "guid=?", new String[]{guid});
	}

	public void updateShelfTypeToDB(String guid, int shelfType){
		ContentValues values = new ContentValues();
		values.put("shelfType", shelfType);
		// Stores the whole shelfType value; getBooksByShelfType tests single bits of it.
		update(Tables.TABLE_BOOK, values, "guid=?", new String[]{guid});
	}

	public void updateBookQaId(String guid, int qaId){
		ContentValues values = new ContentValues();
		values.put("qaId", qaId);
		// Writes only the qaId column for the book with this guid.
		update(Tables.TABLE_BOOK, values, "guid=?", new String[]{guid});
	}

	/** The books of one shelf (shelfType), in the shelf's order. */
	public List<Book> getBooksByShelfType(int shelfType){
		// shelfType is a set of bits (a download sets 7, leaving the shelf clears 1): the books with the bit
		List<Book> books = getBooksWithSelection("(shelfType & ?) != 0", new String[]{String.valueOf(shelfType)}, "orderIndex asc");
		// Example: asking for shelf 2 selects a row stored as 7 (7 & 2 = 2) but not one stored as
		// 5 (5 & 2 = 0); a null result becomes an empty list.
		return books == null ? new ArrayList<Book>() : books;
	}

		public List<Book> getDownloadedBooks(){
		// Selects on downloadPercent alone, so loadState is not checked; null when none match.
		return getBooksWithSelection("downloadPercent>=100", null, "readTime desc");
	}
	
	public List<Book> getDownloadingBooks(){
		// Unfinished books with loadState 2, newest readTime first.
		return getBooksWithSelection("(downloadPercent<100) and (loadState=2)", null, "readTime desc");
	}
	
	public List<Book> getPauseBooks(){
		// Unfinished books with loadState 1.
		return getBooksWithSelection("(downloadPercent<100) and (loadState=1)", null, "readTime desc");
	}
	
	public List<Book> getWaitBooks(){
		// Unfinished books with loadState 0.
		return getBooksWithSelection("(downloadPercent < 100) and (loadState = 0)", null, "readTime desc");
	}
	
	/**
	 * Every book in shelf order; null when the Book table is empty.
	 */
	public List<Book> getAllBooks(){
		//书架按照orderIndex升序排列
		return getBooksWithSelection(null, null, "orderIndex asc");
	}

	/** All books in the given order (an SQL ORDER BY clause such as "orderIndex asc"). */
	public List<Book> getAllBooks(String orderBy){
		// The order text goes straight into the query, so it must name real columns.
		return getBooksWithSelection(null, null, orderBy);
	}
	
	public HotPoint getHotPoint(String[] keys, Object[] values){
		// Returns null when either array is null or their lengths differ.
		if(keys == null || values == null || keys.length != values.length)
			return null;
		
		// Builds one "(key=?)" clause per key joined by " and " and binds each value as a string;
		// keys {"guid","actionID"} with values {"g1", 5} give "(guid=?) and (actionID=?)" with
		// arguments {"g1","5"}. Keys go into the SQL as text, so they must be column names.
		StringBuffer stringBuffer = new StringBuffer();
		List<String> selectionArgs = new ArrayList<String>();
		
		for(int index = 0; index < keys.length; index++){
			if(values[index] instanceof Integer){
				if(index > 0){
					stringBuffer.append(" and ");
				}
				stringBuffer.append("(");
				stringBuffer.append(keys[index]);
				stringBuffer.append("=?");
				stringBuffer.append(")");
				selectionArgs.add(values[index].toString());
			}else{
				if(index > 0){
					stringBuffer.append(" and ");
				}
				stringBuffer.append("(");
				stringBuffer.append(keys[index]);
				stringBuffer.append("=?");
				stringBuffer.append(")");
				selectionArgs.add(values[index].toString());
			}
		}
		Cursor cs = select(Tables.TABLE_HOT_POINT, null, stringBuffer.toString(),
				selectionArgs.toArray(new String[selectionArgs.size()]), null, null, null);
		
		HotPoint hotPoint = null;
		// Only the first matching row is used; the hot point stays null when nothing matches.
		if(cs.moveToFirst()){
			int id = cs.getInt(cs.getColumnIndex("id"));
			String guid = cs.getString(cs.getColumnIndex("guid"));
			String actionId = cs.getString(cs.getColumnIndex("actionID"));
			int isReaded = cs.getInt(cs.getColumnIndex("hasRead"));
			
			hotPoint = new HotPoint();
			hotPoint.setID(id);
			hotPoint.setGUID(guid);
			hotPoint.setActionID(actionId);
			// Only a stored 1 counts as read.
			if(isReaded == 1){
				hotPoint.setIsReaded(true);
			}else{
				hotPoint.setIsReaded(false);
			}
		}
		cs.close();
		return hotPoint;
	}
	
	public void updateHotPoint(HotPoint hotPoint){
		ContentValues values = new ContentValues();
		values.put("guid", hotPoint.getGUID());
		values.put("actionID", hotPoint.getActionID());
		// The boolean is bound as 1 or 0, which is what getHotPoint and getReadedHotPointCount
		// compare against.
		values.put("hasRead", hotPoint.isReaded());
		// Matches on the autoincrement id, so the HotPoint must carry the id read from the
		// database.
		update(Tables.TABLE_HOT_POINT, values, "id=?", new String[]{String.valueOf(hotPoint.getID())});
	}
	
	public void addHotPoint(HotPoint hotPoint){
		ContentValues values = new ContentValues();
		values.put("guid", hotPoint.getGUID());
		values.put("actionID", hotPoint.getActionID());
		// No id is written, so SQLite assigns a new one and the object's id is left unchanged.
		values.put("hasRead", hotPoint.isReaded());
		insert(Tables.TABLE_HOT_POINT, values);
	}

	public void saveHotPoint(HotPoint hotPoint){
		Cursor cs = null;
		try {
			// Existence is decided by id alone; a hot point whose id matches no row is inserted
			// and receives a fresh id.
			cs = select(Tables.TABLE_HOT_POINT, null, "id=?", new String[]{String.valueOf(hotPoint.getID())}, null, null, null);
			if(cs.getCount() > 0){
				updateHotPoint(hotPoint);
			}else{
				addHotPoint(hotPoint);
			}
		} finally {
			if (cs != null)
				cs.close();
		}
	}

	/**
	 * @param bookDetail
	 * @category book detail
	 */
	public void saveDetailBook(BookDetail bookDetail) {
		// Upsert keyed on bookDetailId.
		if (isDetailBookExist(bookDetail.getBookDetailId())) { // 更新
			updateDetailBook(bookDetail);
		} else { // 插入
			addDetailBook(bookDetail);
		}
	}

	/**
	 * 把bookDetail变成ContentValue
	 * @param bookDetail
	 * @param isUpdateCtrl - 是否是更新操作，true - 更新，false - 添加
	 * @return
	 */
	private ContentValues setContentValueForDetailBook(BookDetail bookDetail,
			boolean isUpdateCtrl) {

		ContentValues cv = new ContentValues();
		
		// bookDetailId is written only on insert, because updateDetailBook uses it as the WHERE
		// key.
		if (!isUpdateCtrl) {
			cv.put("bookDetailId", bookDetail.getBookDetailId());
		}
		
		// Unlike the Book mapping, every field is written even when null or empty, so an update
		// replaces all stored values.
		cv.put("bookMailURL", bookDetail.getBookMailURL());
		cv.put("bookDetailName", bookDetail.getBookDetailName());
		cv.put("bookDetailSize", bookDetail.getBookDetailSize());
		cv.put("bookDesc", bookDetail.getBookDesc());
		cv.put("othersURL", bookDetail.getOthersURL());
		cv.put("previewPagePic", bookDetail.getPreViewPagePic());
		cv.put("markerURL", bookDetail.getMarkerURL());
		cv.put("xmlURL", bookDetail.getXmlURL());
		cv.put("modelURL", bookDetail.getModelURL());
		// The publisher is kept in the column named fromUser, and getDetailBook reads it back from
		// there.
		cv.put("fromUser", bookDetail.getPublisher());

		return cv;
	}

	/**
	 * 从cursor中取出书籍详情
	 * @param cs
	 * @return 书籍详情
	 */
	private BookDetail getDetailBook(Cursor cs) {

		// Needs a cursor selected with all columns and positioned on a row.
		String bookDetailId = cs.getString(cs.getColumnIndex("bookDetailId"));
		String bookMailURL = cs.getString(cs.getColumnIndex("bookMailURL"));
		String bookDetailName = cs.getString(cs
				.getColumnIndex("bookDetailName"));
		long bookDetailSize = cs.getLong(cs.getColumnIndex("bookDetailSize"));
		String bookDesc = cs.getString(cs.getColumnIndex("bookDesc"));
		String othersURL = cs.getString(cs.getColumnIndex("othersURL"));
		String previewPagePic = cs.getString(cs
				.getColumnIndex("previewPagePic"));
		String markerURL = cs.getString(cs.getColumnIndex("markerURL"));
		String xmlURL = cs.getString(cs.getColumnIndex("xmlURL"));
		String modelURL = cs.getString(cs.getColumnIndex("modelURL"));
		String fromUser = cs.getString(cs.getColumnIndex("fromUser"));

		BookDetail bookDetail = new BookDetail();

		bookDetail.setBookDetailId(bookDetailId);
		bookDetail.setBookMailURL(bookMailURL);
		bookDetail.setBookDetailName(bookDetailName);
		bookDetail.setBookDetailSize(bookDetailSize);
		bookDetail.setBookDesc(bookDesc);
		bookDetail.setOthersURL(othersURL);
		bookDetail.setPreViewPagePic(previewPagePic);
		bookDetail.setMarkerURL(markerURL);
		bookDetail.setXmlURL(xmlURL);
		bookDetail.setModelURL(modelURL);
		// The fromUser column goes back into the publisher field, mirroring
		// setContentValueForDetailBook.
		bookDetail.setPublisher(fromUser);

		return bookDetail;
	}

	/**
	 * 添加BookDetail
	 * @param bookDetail
	 */
	public void addDetailBook(BookDetail bookDetail) {
		// Inserts without checking for an existing id; saveDetailBook does that check first.
		ContentValues values = setContentValueForDetailBook(bookDetail, false);
		insert(Tables.TABLE_BOOK_DETAIL, values);

	}

	/**
	 * 更新BookDetail
	 * @param bookDetail
	 */
	public void updateDetailBook(BookDetail bookDetail) {
		ContentValues values = setContentValueForDetailBook(bookDetail, true);
		// Changes every row carrying this bookDetailId.
		update(Tables.TABLE_BOOK_DETAIL, values, "bookDetailId=?",
				new String[] { bookDetail.getBookDetailId() });
	}

	/**
	 * 判断BookDetail表中数据是否存在
	 * @param bookDetailId
	 * @return true 存在，反之false
	 */
	public boolean isDetailBookExist(String bookDetailId) {
		Cursor cs = null;
		try {
			// True when at least one row has this id.
			cs = select(Tables.TABLE_BOOK_DETAIL, null, "bookDetailId=?",
					new String[] { bookDetailId }, null, null, null);
			return cs.getCount() > 0;
		} finally {
			if (cs != null)
				cs.close();
		}
	}

	/**
	 * 描叙:获取BookDetail
	 * 
	 * @param bookDetailId
	 * @return BookDetail
	 */
	public BookDetail getDetailBook(String bookDetailId) {
		BookDetail bookDetail = null;
		Cursor cs = null;

		try {
			// First matching row only; null when the id is not stored.
			cs = select(Tables.TABLE_BOOK_DETAIL, null,
					"bookDetailId=?", new String[] { bookDetailId }, null,
					null, null);

			if (cs.moveToFirst()) {
				bookDetail = getDetailBook(cs);
			}
		} finally {
			if (cs != null)
				cs.close();
		}

		return bookDetail;
	}


	/*
	 * @category Hot Point
	 */
	/**
	 * 获取本地数据库中的热点数
	 * @param userID - 用户id
	 * @return
	 */
	public int getHotPointCount(int userID){
		
		int count = 0;
		Cursor cs = null;
		try {
			// Reads the counter kept on the User row; it does not count HotPoint rows. 0 when no
			// such user exists.
			cs = select(Tables.TABLE_USER, new String[]{"hotPointCount"}, "userID=?", 
					new String[]{String.valueOf(userID)}, null, null, null);
			if(cs != null){
				if(cs.moveToFirst()){
					// Column 0 is hotPointCount, the only projected column.
					count = cs.getInt(0);
				}
			}
		} finally {
			if (cs != null) 
				cs.close();
		}

		return count;
	}

	/**
	 * 获取当前图书热点的总数
	 * @param guid - 各书籍唯一标志符
	 * @return 热点个数
	 */
	public int getHotPointCount(String guid) {
		int count = 0 ;
		Cursor cs = null;
		try {
			// Counts the HotPoint rows stored for this book, read or not.
			cs = select(Tables.TABLE_HOT_POINT, null,
					"guid=?", new String[] {guid}, null, null, null);

			count = cs.getCount();
		} finally {
			if (cs != null)
				cs.close();
		}
		return count;
	}

	/**
	 * 获取当前图书热点中hasRead为1的个数
	 * @param context
	 * @param guid - 各书籍唯一标志符
	 * @return hasRead 为1的个数
	 */
	public int getReadedHotPointCount(Context context, String guid) {
		int count = 0;
		Cursor cs = null;
		try {
			// Counts only rows whose hasRead is 1, the value updateHotPoint and addHotPoint store
			// for true.
			cs = select(Tables.TABLE_HOT_POINT, null, "guid=? AND hasRead=1", new String[]{guid}, null, null, null);
			count = cs.getCount();
		} finally {
			if (cs != null) {
				cs.close();
			}
		}
		return count;
	}

	/**
	 * 通过GUID删除热点
	 * 	@param guid - 各书籍唯一标志符
	 */
	public void deleteHotPoint(String guid) {
		// Removes every hot point of the book.
		delete(Tables.TABLE_HOT_POINT, "guid=?", new String[] { guid });
	}

	/*
	 * @category Download Info
	 */

	/**
	 * 获取下载中的所有记录
	 * 
	 * @return List<LoadInfor>
	 */
	public List<LoadInfor> getDownloadInfo() {
		Cursor cs;

		// Books with loadState 2 that are not finished, oldest readTime first.
		cs = select(Tables.TABLE_BOOK, null,
				"downloadPercent < 100 AND loadState=2", null, null, null,
				"readTime");

		List<LoadInfor> loadInfoList = new ArrayList<LoadInfor>();
		String guid;
		String bookName;
		long totalSize;
		int loadState;
		// Only the first row of this query is added, so the list holds at most one loadState 2
		// entry, the one with the smallest readTime.
		if (cs.moveToFirst()) {
			guid = cs.getString(cs.getColumnIndex("guid"));
			bookName = cs.getString(cs.getColumnIndex("bookName"));
			totalSize = cs.getLong(cs.getColumnIndex("totalSize"));
			loadState = cs.getInt(cs.getColumnIndex("loadState"));

			LoadInfor loadInfo = new LoadInfor();
			loadInfo.setBookGUID(guid);
			loadInfo.setBookName(bookName);
			loadInfo.setBookSize(totalSize);
			loadInfo.setLoadState(loadState);
			loadInfo.setPreview(false);

			loadInfoList.add(loadInfo);
		}
		cs.close();

		// All unfinished books with loadState 1 or 0 follow in readTime order; with two loadState
		// 2 rows and one loadState 0 row, the list becomes [first loadState 2 row, loadState 0
		// row].
		cs = select(Tables.TABLE_BOOK, null,
				"downloadPercent < 100 AND (loadState=1 OR loadState=0)", null,
				null, null, "readTime");
		if (cs.moveToFirst()) {
			do {
				guid = cs.getString(cs.getColumnIndex("guid"));
				bookName = cs.getString(cs.getColumnIndex("bookName"));
				totalSize = cs.getLong(cs.getColumnIndex("totalSize"));
				loadState = cs.getInt(cs.getColumnIndex("loadState"));

				LoadInfor loadInfo = new LoadInfor();
				loadInfo.setBookGUID(guid);
				loadInfo.setBookName(bookName);
				loadInfo.setBookSize(totalSize);
				loadInfo.setLoadState(loadState);
				loadInfo.setPreview(false);

				loadInfoList.add(loadInfo);
			} while (cs.moveToNext());
		}

		cs.close();
		// Always a list, possibly empty.
		return loadInfoList;
	}

	/**
	 * 将User封装到ContentValues
	 * @param user
	 * @return ContentValues
	 */
	private ContentValues setContentValueForUser(User user,
			boolean isUpdateCtrl) {
		// userID is written only on insert, because on update it is the WHERE key. name, imgPath
		// and bindPhone are skipped when null, so an update cannot clear them through this path.
		ContentValues cv = new ContentValues();

		if (!isUpdateCtrl) {
			cv.put("userID", user.getUserID());
		}
		if(user.getName() !=null){
			cv.put("name", user.getName());
		}
		// account, psw and the counters below are written on every call, so an update replaces
		// them with the object's values; saveUser copies stored counters into the object first.
		cv.put("account", user.getAccount());
		cv.put("psw", user.getPsw());
		cv.put("accountType",user.getAccountType());
		cv.put("accountSource",user.getAccountSource());
		cv.put("gender", user.getGender());
		if(user.getImagePath()!=null){
			cv.put("imgPath", user.getImagePath());
		}
		cv.put("hotPointCount", user.getHotPointCount());
		cv.put("onLineCount", user.getOnLineCount());
		cv.put("offLineCount", user.getOffLineCount());
		cv.put("sharedCount", user.getSharedCount());
		cv.put("passKid", user.getPassKid());

		// Booleans are stored as 1 or 0 and read back by getUserFromCursor as true only for 1.
		int isNeedUpload = 0;
		if (user.isNeedUpload()) {
			isNeedUpload = 1;
		}
		cv.put("isNeedUpload", isNeedUpload);
		int isLogin = 0;
		if (user.isLogin()) {
			isLogin = 1;
		}
		cv.put("isLogin", isLogin);

		// Each column from serverURL through vipFlag is written on every call, nulls included; the
		// age goes into extStr2 with each "|" turned into "-", so "3|5" is stored as "3-5".
		cv.put("serverURL", user.getServerUrl());
		cv.put("schoolID", user.getSchoolID());
		cv.put("classID", user.getClassID());
		cv.put("provinceID", user.getProvinceID());
		cv.put("cityID", user.getCityID());
		cv.put("areaID", user.getAreaID());
		
        //将用户昵称放到extStr1字段
		cv.put("extStr1", user.getFullName());
		//将用户年龄放到extStr2字段
		cv.put("extStr2", user.getAge().replace("|", "-"));

		cv.put("deltaHotPointCount", user.getDeltaHotPointCount());
		cv.put("mxrCoin", user.getMxrCoin());
		cv.put("deviceId", user.getDeviceId());
		cv.put("vipFlag", user.getVipFlag());
		// Skipped when null, so an existing bound phone survives an update from an object without
		// one.
		if (user.getBindPhone() != null) {
			cv.put("bindPhone", user.getBindPhone());
		}
		
		return cv;
	}

	/**
	 * 從cursor中取出用戶信息
	 * @param cs
	 * @return User
	 */
	private User getUserFromCursor(Cursor cs) {

		// Needs a cursor selected with all User columns, including vipFlag and bindPhone from
		// versions 15 and 16.
		int userID = cs.getInt(cs.getColumnIndex("userID"));
		String name = cs.getString(cs.getColumnIndex("name"));

		String account = cs.getString(cs.getColumnIndex("account"));
		String psw = cs.getString(cs.getColumnIndex("psw"));
		int accountType = cs.getInt(cs.getColumnIndex("accountType"));
		int accountSource = cs.getInt(cs.getColumnIndex("accountSource"));
		int gender = cs.getInt(cs.getColumnIndex("gender"));
		String imagePath = cs.getString(cs.getColumnIndex("imgPath"));
		int hotPointCount = cs.getInt(cs.getColumnIndex("hotPointCount"));
		int onLineCount = cs.getInt(cs.getColumnIndex("onLineCount"));
		int offLineCount = cs.getInt(cs.getColumnIndex("offLineCount"));
		int sharedCount = cs.getInt(cs.getColumnIndex("sharedCount"));
		int passKid = cs.getInt(cs.getColumnIndex("passKid"));
		int needUpload = cs.getInt(cs.getColumnIndex("isNeedUpload"));
		int login = cs.getInt(cs.getColumnIndex("isLogin"));
		String serverURL = cs.getString(cs.getColumnIndex("serverURL"));
		String schoolID = cs.getString(cs.getColumnIndex("schoolID"));
		String classID = cs.getString(cs.getColumnIndex("classID"));
		String provinceID = cs.getString(cs.getColumnIndex("provinceID"));
		String cityID = cs.getString(cs.getColumnIndex("cityID"));
		String areaID = cs.getString(cs.getColumnIndex("areaID"));
		// The full name and the age are read back from extStr1 and extStr2, where
		// setContentValueForUser puts them.
		String userFullName = cs.getString(cs.getColumnIndex("extStr1"));
		String userAge = cs.getString(cs.getColumnIndex("extStr2"));
		int deltaHotPointCount = cs.getInt(cs.getColumnIndex("deltaHotPointCount"));
		String mxrCoin = cs.getString(cs.getColumnIndex("mxrCoin"));
		String deviceId = cs.getString(cs.getColumnIndex("deviceId"));
		int vipFlag = cs.getInt(cs.getColumnIndex("vipFlag"));
		String bindPhone = cs.getString(cs.getColumnIndex("bindPhone"));

		User user = new User();
		user.setUserID(userID);
		user.setName(name);
		user.setAccount(account);
		user.setPsw(psw);
		user.setAccountType(accountType);
		user.setAccountSource(accountSource);
		user.setGender(gender);
		user.setImagePath(imagePath);
		user.setHotPointCount(hotPointCount);
		user.setOnLineCount(onLineCount);
		user.setOffLineCount(offLineCount);
		user.setSharedCount(sharedCount);
		user.setPassKid(passKid);
		user.setFullName(userFullName);
		user.setAge(userAge);
		
		// Only a stored 1 means an upload is needed.
		boolean isNeedUpload = false;
		if(needUpload==1){
			isNeedUpload = true;
		}
		user.setNeedUpload(isNeedUpload);
		boolean isLogin = false;
		if (login == 1) {
			isLogin = true;
		}
		user.setLogin(isLogin);
		
		user.setServerUrl(serverURL);
		user.setSchoolID(schoolID);
		user.setClassID(classID);
		user.setProvinceID(provinceID);
		user.setCityID(cityID);
		user.setAreaID(areaID);
		user.setDeltaHotPointCount(deltaHotPointCount);
		user.setMxrCoin(mxrCoin);
		user.setDeviceId(deviceId);
		user.setVipFlag(vipFlag);
		user.setBindPhone(bindPhone);
		return user;
	}

	/**
	 * 判断用户是否存在
	 * @param userID
	 * @return true 存在，反之false
	 */
	public boolean isUserExist(int userID) {
		Cursor cs = null;
		try {
			// True when a row with this id exists.
			cs = select(Tables.TABLE_USER, null, "userID=?",
					new String[] { String.valueOf(userID) }, null, null, null);
			return cs.moveToFirst();
		} finally {
			if (cs != null)
				cs.close();
		}
	}
	
	/**
	 * 获取登录用户，没有登录用户时取任意一个用户
	 * @return	user - 用戶
	 */
	public User getUserIfExist(){
		// Prefers the row marked as logged in.
		Cursor cs = select(Tables.TABLE_USER, null, "isLogin=?", new String[] {"1"} , null, null, null);
		
		// With no logged-in row, the query is repeated over all users, and the first row returned
		// is used.
		if (cs == null || cs.getCount() == 0) {
			if (cs != null) {
				cs.close();
			}
			cs = select(Tables.TABLE_USER, null, null, 
					null , null, null, null);
		} 

		User user = null;
		// Null only when the User table is empty.
		if (cs.moveToFirst()) {
			user = getUserFromCursor(cs);
		}
		cs.close();
		return user;
	}
	
	/**
	 * 更新user經過ContentValue
	 * @param user
	 */
	public void updateUser(User user){
		// Passes true so userID is left out of the values and used only as the WHERE key.
		ContentValues values = setContentValueForUser(user, true);
		update(Tables.TABLE_USER, values, "userID=?", new String[]{String.valueOf(user.getUserID())});
	}
	
	/**
	 * 添加用户经过ContentValue
	 * @param user
	 */
	public void addUser(User user){
		// userID is the primary key, so inserting an id that already exists fails and insert
		// returns -1.
		ContentValues values = setContentValueForUser(user, false);
		insert(Tables.TABLE_USER, values);
	}
	
	/**
	 * 保存user
	 * @param user
	 */
	public void saveUser(User user){
		// Upsert keyed on userID.
		Cursor cs = select(Tables.TABLE_USER, null, "userID=?", new String[]{String.valueOf(user.getUserID())}, null, null, null);
		
		if(cs.moveToFirst()){
			// Counters that are zero on the incoming object take the stored value, so a user
			// arriving with onLineCount 0 over a stored 12 is saved with 12.
			if(user.getOnLineCount() == 0){
				int onLineCount = cs.getInt(cs.getColumnIndex("onLineCount"));
				user.setOnLineCount(onLineCount);
			}
			
			if(user.getOffLineCount() == 0){
				int offLineCount = cs.getInt(cs.getColumnIndex("offLineCount"));
				user.setOffLineCount(user.getOffLineCount() + offLineCount);
			}
			
			if(user.getSharedCount() == 0){
				int sharedCount = cs.getInt(cs.getColumnIndex("sharedCount"));
				user.setSharedCount(user.getSharedCount() + sharedCount);
			}
			
			if(user.getPassKid() == 0){
				int passKid = cs.getInt(cs.getColumnIndex("passKid"));
				user.setPassKid(user.getPassKid() + passKid);
			}

			// isNeedUpload always comes from the stored row, replacing whatever the caller set.
			int needUpload = cs.getInt(cs.getColumnIndex("isNeedUpload"));
			boolean isNeedUpload = false;
			if(needUpload == 1){
				isNeedUpload = true;
			}
			user.setNeedUpload(isNeedUpload);
		
			updateUser(user);		
		}else{
			addUser(user);
		}
		cs.close();
	}
	
	/**
	 * 更新User性別和年龄经过ContentValue
	 * @param genderType - 性別
	 * @param userAge	- 年龄
	 */
	public void updateUserGenderAndAge(MXRConstant.GENDER_TYPE genderType, String userAge){
		ContentValues contentValues = new ContentValues();
		// MALE is stored as 1 and every other value as 0; the age goes to extStr2 as given,
		// without the "|" replacement done in setContentValueForUser.
		if (genderType == MXRConstant.GENDER_TYPE.MALE) {
			contentValues.put("gender", 1);
		} else {
			contentValues.put("gender", 0);
		}
		contentValues.put("extStr2", userAge);
		update(Tables.TABLE_USER, contentValues, "isLogin=?", 
				new String[]{"1"});
	}
	
	
	/**
	 * 获取登录用户的ID
	 * @return 用户ID
	 */
	/**
	 * 登录用户的年龄 (kept in extStr2); null when nobody is logged in.
	 */
	public String getLoginAge(){
		Cursor cs = null;
		try {
			// null when no row is logged in; otherwise the stored extStr2 of the first logged-in
			// row.
			cs = select(Tables.TABLE_USER, new String[]{"extStr2"}, "isLogin=?", new String[]{"1"}, null, null, null);
			return cs.moveToFirst() ? cs.getString(0) : null;
		} finally {
			if (cs != null)
				cs.close();
		}
	}

	/**
	 * Applies to every row marked as logged in, storing the age as given.
	 */
	public void updateUserAge(String userAge){
		ContentValues contentValues = new ContentValues();
		contentValues.put("extStr2", userAge);
		update(Tables.TABLE_USER, contentValues, "isLogin=?", new String[]{"1"});
	}

		/**
		 * Returns 0 when nobody is logged in, which is also the visitor's id, so callers cannot
		 * tell the two cases apart.
		 */
		public int getLoginUserID(){
		Cursor cs = null;
		int userID = 0;
		try {
			cs = select(Tables.TABLE_USER, new String[]{"userID"}, "isLogin=?", new String[]{"1"}, null, null, null);
			if(cs.moveToFirst()){
				userID = cs.getInt(0);
			}
		} finally {
			if (cs != null)
				cs.close();
		}
		return userID;
	}

	/**
	 * 获取登录用户的账号类型
	 * @return 账号类型
	 */
	public int getLoginAccountType(){
		// 0 when no row is logged in.
		Cursor cs = null;
		int accountType = 0;
		try {
			cs = select(Tables.TABLE_USER, new String[]{"accountType"}, "isLogin=?", new String[]{"1"}, null, null, null);
			if(cs.moveToFirst()){
				accountType = cs.getInt(0);
			}
		} finally {
			if (cs != null)
				cs.close();
		}
		return accountType;
	}
	
	/**
	 * 获取登录用户的名字
	 * @return 名字或者昵称
	 */
	public String getLoginUserName(){
		String name = null;
		Cursor cs = null;
		try {
			// Falls back to extStr1 only when name is SQL NULL; an empty name, the column default,
			// is returned as is.
			cs = select(Tables.TABLE_USER, new String[]{"name", "extStr1"}, "isLogin=?", new String[]{"1"}, null, null, null);
			if(cs.moveToFirst()){
				name = cs.getString(0);
				if (name == null) {
					name = cs.getString(1);
				}
			}
		} finally {
			if (cs != null)
				cs.close();
		}
		return name;
	}
	
	/**
	 * 获取登录用户的account
	 * @return
	 */
	public String getLoginUserAccount(){
		String account = null;
		Cursor cursor = null;
		try {
			// null when no row is logged in.
			cursor = select(Tables.TABLE_USER, new String[]{"account"}, "isLogin=?", new String[]{"1"}, null, null, null);
			if (cursor.moveToFirst()) {
				account = cursor.getString(cursor.getColumnIndex("account"));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return account;
	}
	
	/**
	 * 获取登录用户的头像路径.
	 * @return 用户头像路径
	 */
	public String getLoginUserImgPath(){
		String imgPath = null;
		Cursor cursor = null;
		try {
			// null when nobody is logged in; otherwise the stored path, possibly empty.
			cursor = select(Tables.TABLE_USER, new String[]{"imgPath"}, "isLogin=?", new String[]{"1"}, null, null, null);
			if(cursor.moveToFirst()){
				imgPath = cursor.getString(cursor.getColumnIndex("imgPath"));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return imgPath;
	}

	/**
	 * 更新登录用户的头像路径
	 * @param imgPath
	 */
	public void updateUserImagePath(String imgPath){
		ContentValues contentValues = new ContentValues();
		contentValues.put("imgPath", imgPath);
		// With nobody logged in the id is 0, so the visitor row receives the path.
		int userID = getLoginUserID();
		update(Tables.TABLE_USER, contentValues, "userID=?", 
				new String[]{String.valueOf(userID)});
	}
	
	/**
	 * 獲取登陸用戶账号和密码.
	 * @return 账号和密码
	 */
	public String[] getUserAccountAndPassword(){
		String[] strings = null;
		Cursor cursor = null;
		try {
			// Only a logged-in row whose accountType is 1 qualifies; otherwise the result is null.
			cursor = select(Tables.TABLE_USER, new String[]{"account","psw"}, "isLogin=? and accountType=?", 
					new String[]{"1","1"}, null, null, null);
			// moveToNext from the starting position reaches the first row, so this reads the first
			// match.
			if (cursor.moveToNext()) {
				strings = new String[]{cursor.getString(cursor.getColumnIndex("account")),
						cursor.getString(cursor.getColumnIndex("psw"))};
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return strings;
	}
	
	/**
	 * 登出，将已登录的用户置为未登录
	 */
	public void logout(){
		ContentValues cv = new ContentValues();
		cv.put("isLogin", 0);
		
		// Clears the flag on every logged-in row, not just one.
		update(Tables.TABLE_USER, cv, "isLogin=?", new String[]{"1"});
	}
	
	/**
	 * 登入，将userID为0的用户置为已登录
	 */
	public void Login(){
		ContentValues cv = new ContentValues();
		cv.put("isLogin", 1);
		
		// Only the row with userID 0 is marked; when that row is missing, nothing changes.
		update(Tables.TABLE_USER, cv, "userID=?", new String[]{"0"});
	}
	
	
	
	/**
	 * 描叙：将authUser封装到ContentValues.
	 * 
	 * @param authUser
	 * @param isUpdateCtrl 是否更新信息
	 * @return ContentValues
	 */
	private ContentValues setContentValueForAuthUser(AuthUser authUser, boolean isUpdateCtrl) {
		
		ContentValues cv = new ContentValues();
		
		// userID and authUserID are set only on insert; updates are keyed on userID and
		// accountType, so those two stay fixed.
		if (!isUpdateCtrl) {
			cv.put("userID", authUser.getUserID());
			cv.put("authUserID", authUser.getAuthUserID());
		}
		
		cv.put("name", authUser.getName());
		cv.put("account", authUser.getAccount());
		cv.put("psw", authUser.getPsw());
		cv.put("accountType", authUser.getAccountType());
		cv.put("gender", authUser.getGender());
		cv.put("imgPath", authUser.getImagePath());
		int isAuthorized = 0;
		if (authUser.isAuthorized()) {
			isAuthorized = 1;
		}
		cv.put("isAuthorized", isAuthorized);
		cv.put("serverURL", authUser.getServerUrl());
		
		return cv;
	}
	
	/**
	 * 添加authUser.
	 * 
	 * @param authUser
	 */
	private void addAuthUser(AuthUser authUser) {
		ContentValues cv = setContentValueForAuthUser(authUser,false);
		insert(Tables.TABLE_AUTH_USER, cv);
	}

	/**
	 * 更新authUser.
	 * 
	 * @param authUser
	 */
	private void updateAuthUser(AuthUser authUser) {
		ContentValues cv = setContentValueForAuthUser(authUser,true);
		// Matches on the user and account type, not on authUserID.
		update(Tables.TABLE_AUTH_USER, cv, "userID=? AND accountType=?", 
				new String[]{String.valueOf(authUser.getUserID()), String.valueOf(authUser.getAccountType())});
	}
	
	/**
	 * 如果该authUser已存在则更新，反之进行添加.
	 * 
	 * @param authUser
	 */
	public void saveAuthUser(AuthUser authUser) {
		Cursor cs = null;
		try {
			// At most one authorization per user and account type is kept through this method.
			cs = select(Tables.TABLE_AUTH_USER, null, "userID=? AND accountType=?",
					new String[]{String.valueOf(authUser.getUserID()),String.valueOf(authUser.getAccountType())}, null,null, null);

			if (cs.getCount() > 0) {
				updateAuthUser(authUser);
			} else {
				addAuthUser(authUser);
			}
		} finally {
			if (cs != null)
				cs.close();
		}
	}
	
	/**
	 * delete AuthUser by userID.
	 * @param userID - 用戶id
	 */
	public void removeAuthUser(int userID) {
		// Deletes every authorization of the user.
		delete(Tables.TABLE_AUTH_USER, "userID=?", new String[] { String.valueOf(userID) });
	}
	
	/**
	 * 删除指定账号类型的授权
	 * @param userID - 用戶id
	 * @param authAccountType
	 */
	public void removeAuthPress(int userID, int authAccountType) {
		// Deletes only the authorizations of one account type.
		delete(Tables.TABLE_AUTH_USER, "userID=? AND accountType=?", new String[] { 
				String.valueOf(userID), String.valueOf(authAccountType) });
	}
	
	/**
	 * 判断用户是否已授权.
	 * @param userID - 用戶id
	 * @param authAccountType
	 * @return true - 已授权，反之false
	 */
	public boolean isUserAuthorized(int userID, int authAccountType) {
		Cursor cs = null;
		try {
			// A row counts only when its isAuthorized is 1.
			cs = select(Tables.TABLE_AUTH_USER, null, "userID=? AND accountType=? AND isAuthorized=1",
					new String[] { String.valueOf(userID), String.valueOf(authAccountType) }, null, null, null);
			return cs.getCount() > 0 ;
		} finally {
			if (cs != null)
				cs.close();
		}
	}
	
	
	
	/*
	 * @category 断点续传
	 */
	
	/**
	 * 添加缓存.
	 * @param cacheProgress
	 */
	public void addCacheProgress(CacheProgress cacheProgress) {
		// Inserts without a uniqueness check; saveCacheProgress checks guid and url first.
		ContentValues cv = new ContentValues();
		cv.put("url", cacheProgress.getUrl());
		cv.put("progress", cacheProgress.getProgress());
		cv.put("guid", cacheProgress.getGuid());
		insert(Tables.TABLE_CACHE_PROGRESS, cv);
	}
	
	/**
	 * 更新缓存.
	 * @param guid 书籍唯一标志
	 * @param url 资源地址
	 * @param progress 下载进度
	 */
	public void updateCacheProgress(String guid,String url,long progress) {
		ContentValues cv = new ContentValues();
		cv.put("progress", progress);
		// Changes only the offset of rows matching both guid and url.
		update(Tables.TABLE_CACHE_PROGRESS, cv, "guid=? AND url=?", 
				new String[]{guid,url});
	}
	
	/**
	 * 如果存在则更新，反之进行添加.
	 * @param guid
	 * @param url
	 * @param progress
	 */
	public void saveCacheProgress(String guid,String url,long progress) {
		Cursor cs = null;
		// Keeps one row per guid and url: updates when one exists, otherwise inserts.
		cs=select(Tables.TABLE_CACHE_PROGRESS, null, "guid=? AND url=?",
				new String[]{guid,url}, null, null, null);
		if(cs.getCount()>0){
			updateCacheProgress(guid, url, progress);
		}else{
			CacheProgress cacheProgress = new CacheProgress();
			cacheProgress.setGuid(guid);
			cacheProgress.setUrl(url);
			cacheProgress.setProgress(progress);
			addCacheProgress(cacheProgress);
			
		}
		// Closed after the update or insert, since only the count was needed.
		cs.close();
		}
	
	/**
	 * 获取最后的下载进度.
	 * @param url 资源地址
	 * @return 下载进度
	 */
	public long getCacheProgress(String url){
		Cursor cs = null;
		long progress = 0;
		try {
			// Matches on url alone, across all books; the first match is used and 0 is returned
			// when none exists, so a download without a record starts at byte 0.
			cs = select(Tables.TABLE_CACHE_PROGRESS, new String[]{"progress"}, "url=?", new String[]{url}, null, null, null);
			if(cs.moveToFirst()){
				progress = cs.getLong(0);
			}
		} finally {
			if (cs != null)
				cs.close();
		}
		return progress;
	}
	
	
	/**
	 * 描叙:获取所有Cache
	 * @param guid 书籍唯一标志
	 * @return CacheProgress列表
	 */
	public List<CacheProgress> getCaches(String guid){
		// Stays null when the book has no records, rather than becoming an empty list.
		List<CacheProgress> cacheList = null;
		Cursor cs = select(Tables.TABLE_CACHE_PROGRESS, null, 
				"guid=?", new String[]{guid}, null, null, null);

		CacheProgress cacheProgress;
		String url;
		long progress;
		if (cs.moveToFirst()) {
			cacheList = new ArrayList<CacheProgress>();
			do {
				url = cs.getString(cs.getColumnIndex("url"));
				progress = cs.getLong(cs.getColumnIndex("progress"));

				cacheProgress = new CacheProgress();
				// The guid comes from the parameter rather than the row, since every row matched
				// it.
				cacheProgress.setGuid(guid);
				cacheProgress.setUrl(url);
				cacheProgress.setProgress(progress);

				cacheList.add(cacheProgress);
			} while (cs.moveToNext());
		}

		cs.close();
		return cacheList;
	}
	
	/**
	 * 通过GUID删除Cache .
	 * @param guid 书籍唯一标志
	 */
	public void deleteCacheProgress(String guid) {
		// Deletes every resume record of the book.
		delete(Tables.TABLE_CACHE_PROGRESS, "guid=?", new String[] { guid });
	}

	/**
	 * 根据guid和url删除对应的缓存
	 * @param guid 书籍唯一标志
	 * @param url 资源地址
	 */
	public void deleteCacheProgress(String guid,String url) {
		// Deletes the record of one resource of the book.
		delete(Tables.TABLE_CACHE_PROGRESS, "guid=? AND url=?", new String[] { guid,url });
	}
	
	
	
	/*
	 * @category Inbox
	 */
	
	/**
	 * 检测是否有未读消息，有则返回true，反之false
	 * @param userID
	 * @return true 有未读,反之false
	 */
	public boolean checkNoRead(String userID) {
		Cursor cursor = null;
		boolean flag = false;
		try {
			// The user id is bound as text, and unread rows are those holding HAS_NOT_READ.
			cursor = select(Tables.TABLE_INBOX, null, "hasRead=? AND userID=?",
					new String[] { String.valueOf(HAS_NOT_READ),userID }, null,null, null);
			// True as soon as one unread message exists.
			flag = cursor.moveToFirst();
		} finally {
			cursor.close();
		}
		return flag;
	}
	
	/**
	 * 在收件箱存储消息
	 * @param tableName
	 * @param list
	 * @param userID
	 * @return 1
	 */
	public long saveMessage(String tableName,List<Message> list, int userID) {
		// Writes directly through the database rather than through insert, so the shared write
		// lock is not taken.
		SQLiteDatabase db = getWritableDatabase();
		// One ContentValues object is reused, and every key is put again on each pass, so nothing
		// carries over from one message to the next.
		ContentValues values = new ContentValues();
		// No msgID check is made, so saving the same message twice stores two rows.
		for (int i = 0; i < list.size(); i++) {
			values.put("msgID", list.get(i).getMessageID());
			values.put("msgTitle", list.get(i).getMessageTitle());
			values.put("msgURL", list.get(i).getMessageUrl());
			values.put("isImportant", list.get(i).getIsimportant());
			values.put("msgPraise", list.get(i).getMessagePraise());
			values.put("msgThumbImg", list.get(i).getMessageThumbImg());
			//转换成时间戳
			values.put("createTime", changeToLong(list.get(i).getCreateDate()));
			values.put("createName", list.get(i).getCreaterName());
			values.put("createrType", list.get(i).getCreaterType());
			//刚存储的消息都是未读　0
			values.put("hasRead", HAS_NOT_READ);
			values.put("userID", userID);
			//插入数据
			db.insert(tableName, null, values);
		}
		// Returns 1 whatever the insert results were.
		return 1;
	}
	
	/**
	 * 取出表里面该用户的所有消息
	 * @param tableName
	 * @param userID
	 * @return 消息列表
	 */
	public List<Message> selectMessages(String tableName, int userID){
		List<Message> list = new ArrayList<Message>();
		
		// Messages of this user, newest createTime first.
		Cursor cursor = select(tableName, null, "userID=?", new String[]{String.valueOf(userID)}, null, null, "createTime desc");
		
		if (cursor.moveToFirst()) {
			do {
				Message message = new Message();
				
				message.setMessageID(cursor.getString(cursor.getColumnIndex("msgID")));
				message.setMessageThumbImg(cursor.getString(cursor.getColumnIndex("msgThumbImg")));
				message.setCreaterName(cursor.getString(cursor.getColumnIndex("createName")));
				message.setCreaterType(cursor.getString(cursor.getColumnIndex("createrType")));
				message.setMessageTitle(cursor.getString(cursor.getColumnIndex("msgTitle")));
				message.setMessageUrl(cursor.getString(cursor.getColumnIndex("msgURL")));
				// The stored timestamp is turned back into display text by getSuitTime.
				message.setCreateDate(getSuitTime(cursor.getLong(cursor.getColumnIndex("createTime"))));
				message.setHasread(cursor.getInt(cursor.getColumnIndex("hasRead")));
				message.setIsimportant(cursor.getInt(cursor.getColumnIndex("isImportant")));
				
				list.add(message);
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		
		return list;
	}
	
	/**
	 * 删除message
	 * @param whereArgs
	 * @return 删除消息的行数
	 */
	public int deleteMessage(String[] whereArgs){
		SQLiteDatabase db = getWritableDatabase();
		// The where clause has one placeholder, so whereArgs must hold exactly one msgID; the
		// deleted row count is returned, and no lock is taken.
		return db.delete(Tables.TABLE_INBOX, "msgID=?", whereArgs);
	}
	
	/**
	 * 消息已读
	 * @param message
	 */
	public void updateHasRead(Message message){
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		//把消息设置成已读
		cv.put("hasRead", HAS_READ);
		// Marks every row with this msgID, whichever user it belongs to.
		db.update(Tables.TABLE_INBOX, cv, "msgID=?", new String[]{
				message.getMessageID()});
	}
	
	/**
	 * 将字符串时间转换成long时间
	 * @param strDate
	 * @return 时间对应的long值
	 */
	public long changeToLong(String strDate){
		//SimpleDateFormat ：日期／时间格式化子类
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd H:m:s",
				Locale.CHINA);
		// Stays 0 when the text cannot be parsed.
		long lo = 0;
		//解析一个数据转换成时间
		try {
			// The single-letter H:m:s fields accept both "9:5:0" and "09:05:00"; parsing uses the
			// device's default time zone.
			lo = sdf.parse(strDate).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return lo;
	}
	
	/**
	 * 获得合适的时间显示，消息发过来是今天就显示小时和分钟，反之显示日期
	 * @param longTime
	 * @return 时间
	 */
	public String getSuitTime(long longTime){
		// Stays null when the re-parse below throws.
		String suitTime = null;
		//首先获得当前时间
		Date nowDate = new Date();
		//获得要显示消息发送时间
		Date date = new Date(longTime);
		
		//yyyy/MM/dd
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
		//HH:mm
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm", Locale.CHINA);
		try {
			// Formatting now with the day-only pattern and parsing it back gives the start of
			// today.
			long nowLongTime = sdf.parse(sdf.format(nowDate)).getTime();
			// A message at or before the start of today shows its date, while a later one shows
			// only the time, such as "10:15".
			if (nowLongTime - longTime >= 0l){
				suitTime = sdf.format(date);
			}else{
				suitTime = sdf2.format(date);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return suitTime;
	}
	
	
	/**
	 * 通过GUID获取对应书籍详情中的bookMailURL
	 * @param guid - 各书籍的唯一标志符
	 * @return 网络文件地址
	 */
	public String getWebURLByGUIDForHandDraw(String guid)
	{
		String webURL = null;
		SQLiteDatabase db = getReadableDatabase();
		// Joins the book to its detail by bookID equal to bookDetailId and reads bookMailURL from
		// the detail.
		String sql = "SELECT bookMailURL FROM Book a,BookDetail b WHERE a.guid=? AND a.bookID=b.bookDetailId";
		Cursor cursor = db.rawQuery(sql, new String[]{guid});
		
		// Only the first row of the join is used; null when the book or its detail is missing.
		if (cursor.moveToFirst()) {
			webURL = cursor.getString(0);
		}
		
		cursor.close();
		
		return webURL;
	}
	
	/**
	 * 获取一本书FileList文件网址
	 * @param guid - 各书籍的唯一标志符
	 * @return fileListURL - 每本书的FileList文件网址
	 */
	public String getFileListURLFromBook(String guid){
        String fileListURL = null;
        // null when no book has this guid.
        Cursor cursor=select(Tables.TABLE_BOOK,new String[]{"fileListURL"} ,"guid=?", new String[] {guid}, null, null, null);
        if(cursor.moveToFirst()){
        	fileListURL = cursor.getString(0);
        }
        cursor.close();
        return fileListURL;
	}

	/**
	 * 通过book的GUID获取书籍阅读时间
	 * @param guid - 各书籍的唯一标志符
	 * @return readTime - 书籍阅读时间
	 */
	public long getReadTimeFromBook(String guid) {
		long readTime = 0;
		// 0 when the book is not stored.
		Cursor cursor = select(Tables.TABLE_BOOK,new String[]{"readTime"} ,"guid=?", new String[] {guid}, null, null, null);
        
		if(cursor.moveToFirst()){
        	readTime = cursor.getLong(0);
        }

		cursor.close();
		return readTime;
	}

	/**
	 * 收蛋得到的书: the book the swing egg gave (kept by ARUtil as the egg book to open, before or
	 * after the main screen was made), as a SwingEgg; null when the book didn't come from the egg.
	 */
	public com.syviria.dreambook.model.SwingEgg getSwingEgg(String guid) {
		// Without a guid or an application context no SwingEgg can be built.
		if (TextUtils.isEmpty(guid) || mContext == null) {
			return null;
		}
		// The guid must equal one of the two values held by ARUtil.
		if (guid.equals(ARUtil.getInstance().getEGGNeedOpen(mContext))
				|| guid.equals(ARUtil.getInstance().getEGGNeedOpenBeforeInitMainActivity(mContext))) {
			// The guid is the second constructor argument; the first is null.
			return new com.syviria.dreambook.model.SwingEgg(null, guid);
		}
		return null;
	}

	/**
	 * 彩蛋书, in the order the egg shelf keeps (orderIndex).
	 */
	public List<Book> getColorEggsIndex() {
		// Same selection as getColorEggs, but bound as an argument and sorted by orderIndex; null
		// when none exist.
		return getBooksWithSelection("bookType=?", new String[] { "4" }, "orderIndex asc");
	}

	/**
	 * The stored book with its unlock type and price, or null when the book isn't stored.
	 */
	public Book getUnlockTypeAndPrice(String guid) {
		// Returns the whole stored Book, from which callers read unlockType and bookPrice.
		return getBook(guid);
	}

	/**
	 * 锁定页: the first locked page of the stored book, or null (none, or not stored).
	 */
	public String getLockedPage(String guid) {
		// The locked page is already null when empty, as getBookFromCursor maps it.
		Book book = getBook(guid);
		return book == null ? null : book.getLockedPage();
	}

	/**
	 * 封面地址 of the stored book, or null when it isn't stored.
	 */
	public String getBookCoverPath(String guid) {
		// null only when the book is not stored; a stored empty path comes back as the empty
		// string.
		Book book = getBook(guid);
		return book == null ? null : book.getCoverImagePath();
	}

	public void updateCreateTimeForBook(String guid, String createTime) {
		// Single-column write; the text is stored exactly as given.
		ContentValues cv = new ContentValues();
		cv.put("createDate", createTime);
		update(Tables.TABLE_BOOK, cv, "guid=?", new String[] { guid });
	}

	/**
	 * The logged-in user (the visitor row, userID 0, when nobody is) takes the user id the server
	 * gave; that row stays the logged-in one.
	 */
	public void updateUserId(int userId) {
		// With nobody logged in this is 0, so the visitor row is the one renamed; a logged-in
		// visitor taking server id 57 becomes row 57 with isLogin 1.
		int loginUserId = getLoginUserID();
		ContentValues cv = new ContentValues();
		cv.put("userID", userId);
		cv.put("isLogin", 1);
		// When no row had the old id, a new row with only the id and the login flag is inserted
		// instead.
		if (update(Tables.TABLE_USER, cv, "userID=?", new String[] { String.valueOf(loginUserId) }) <= 0) {
			User user = new User();
			user.setUserID(userId);
			user.setLogin(true);
			addUser(user);
		}
	}

	/**
	 * 登出: nobody stays logged in; the visitor (userID 0) on this device (deviceId) becomes the
	 * logged-in user.
	 */
	public void logoutBy(String deviceId) {
		// Clears every login flag first, so afterwards only the visitor row is marked.
		logout();
		ContentValues cv = new ContentValues();
		cv.put("isLogin", 1);
		cv.put("deviceId", deviceId);
		// When no visitor row exists, one is inserted with the device id and marked as logged in.
		if (update(Tables.TABLE_USER, cv, "userID=?", new String[] { "0" }) <= 0) {
			User user = new User();
			user.setUserID(0);
			user.setLogin(true);
			user.setDeviceId(deviceId);
			addUser(user);
		}
	}

	/** The login user's request token (the mxr-key header). */
	public String getToken() {
		// Reads no database data; the value comes from the other class.
		return com.syviria.oldapp.dreambook.util.server.RequestHelper.getHeaderKey();
	}

	/** 0 female, 1 male (the login user's gender column). */
	public int getGender() {
		// Falls back to 1 when no row is logged in.
		Cursor cs = select(Tables.TABLE_USER, new String[]{"gender"}, "isLogin=?", new String[]{"1"}, null, null, null);
		try {
			return cs.moveToFirst() ? cs.getInt(0) : 1;
		} finally {
			// Runs after the return value has been read, so the cursor is closed in both cases.
			cs.close();
		}
	}

	public void setGender(int gender) {
		ContentValues cv = new ContentValues();
		// Applies to every row marked as logged in.
		cv.put("gender", gender);
		update(Tables.TABLE_USER, cv, "isLogin=?", new String[]{"1"});
	}

	public void setNickname(String name) {
		ContentValues cv = new ContentValues();
		// Applies to every logged-in row and may store null, unlike setContentValueForUser, which
		// skips a null name.
		cv.put("name", name);
		update(Tables.TABLE_USER, cv, "isLogin=?", new String[]{"1"});
	}

	/** The login user's grade name, kept per user beside the database. */
	public String getGrade() {
		// Keyed by the login user's id, for example "grade_57", or "grade_0" for the visitor; null
		// when nothing was saved.
		return mContext.getSharedPreferences("user_profile", Context.MODE_PRIVATE).getString("grade_" + getLoginUserID(), null);
	}

	public void setGrade(String grade) {
		// commit writes synchronously under the same per-user key that getGrade reads.
		mContext.getSharedPreferences("user_profile", Context.MODE_PRIVATE).edit().putString("grade_" + getLoginUserID(), grade).commit();
	}

	public void saveProfile(int gender, String age, String grade) {
		// Gender and age go to the logged-in rows, and the grade goes to preferences under the
		// current login id, so the grade follows whichever user is logged in at call time.
		setGender(gender);
		updateUserAge(age);
		setGrade(grade);
	}

	/** Marks this device as bound to the user (MethodUtil.isDeviceBound reads it). */
	public void saveBoundUser(String userId) {
		// Stores the bound flag and the user id in one commit to the multi-process preferences
		// file.
		mContext.getSharedPreferences("SHARED_PREF_FOR_TEMP", Context.MODE_MULTI_PROCESS).edit().putBoolean("deviceBound", true).putString("boundUserId", userId).commit();
	}
}
