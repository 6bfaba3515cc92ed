/*
 * Gathers the app's fixed paths, file names, server image addresses, build values and enum types.
 * The paths are joined at class load from the external storage root, and the directory paths end
 * with the separator, so a name can be appended directly. A few fields are not final and can be
 * changed at run time.
 */
package com.syviria.dreambook.constant;

import android.os.Environment;

import com.syviria.oldapp.dreambook.BuildConfig;

import java.io.File;

/**
 * 常量: 本地目录、文件、应用参数和各种类型
 */
public class MXRConstant {

    /**
     * 外部存储根目录, 以"/"结尾
     */
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator;
    /**
     * 应用根目录, 书籍按GUID放在其下
     */
    public static final String APP_ROOT_PATH = ROOT_PATH + "DreamBook" + File.separator;
    /**
     * 图片目录(截图、录像、分享图片), 不在APP_ROOT_PATH下, 相册可见
     */
    public static final String IMAGE_ROOT_PATH = ROOT_PATH + "DreamBookImage" + File.separator;
    /**
     * 公共资源目录(资源存储类型2)
     */
    public static final String COMMON_PATH = APP_ROOT_PATH + "DreamCommon" + File.separator;
    /**
     * Both sit directly under the app root, for example the root followed by
     * "DreamBook/PreviewModel/" where the separator is "/".
     */
    public static final String PREVIEW_MODEL_PATH = APP_ROOT_PATH + "PreviewModel" + File.separator;
    public static final String DREAM_COMMENT_ROOT_PATH = APP_ROOT_PATH + "DreamComment" + File.separator;
    /**
     * Built on the storage root itself, not on the app or image directories, so it points at the
     * device's shared camera folder.
     */
    public static final String SYSTEM_CAMERA_PATH = ROOT_PATH + "DCIM" + File.separator + "Camera" + File.separator;
    /**
     * 截图目录, 后接书名
     */
    public static final String SCREEN_SHOT_PATH = IMAGE_ROOT_PATH + "ScreenShot" + File.separator;
    /**
     * 书籍目录下的预览图目录, 后接页码和".jpg"
     */
    public static final String PREVIEW_PATH = "preview" + File.separator;
    /**
     * 书籍目录下的marker目录和配置文件
     */
    public static final String MARKERS_NAME = "markers";
    /**
     * Relative to a book's own directory, giving "markers/config.json" with "/" as separator; the
     * book directory must be put in front of it.
     */
    public static final String MARKER_CONFIG_PATH = MARKERS_NAME + File.separator + "config.json";
    /**
     * 模型资源文件的后缀
     */
    public static final String RESOURCES_EDIT = "_android.unity3d";

    /**
     * Each of these is one fixed file in IMAGE_ROOT_PATH rather than a directory, so only one
     * image per purpose exists under these names at a time.
     */
    public static final String SHARED_PICTURE = IMAGE_ROOT_PATH + "shared_picture.jpg";
    public static final String PHOTO_TAKE_NAME = IMAGE_ROOT_PATH + "photo_take.jpg";
    public static final String AVATAR_PATH = IMAGE_ROOT_PATH + "avatar.jpg";
    public static final String EXAM_DREAM = IMAGE_ROOT_PATH + "exam_dream.png";
    public static final String EXAM_HONE_DREAM = IMAGE_ROOT_PATH + "exam_home_dream.png";
    public static final String EXAM_HOME_TEXT_OUT = IMAGE_ROOT_PATH + "exam_home_text_out.png";
    public static final String EXAM_TEXT_OUT = IMAGE_ROOT_PATH + "exam_text_out.png";
    public static final String EXAM_TEXT_OUT_BUFFER = IMAGE_ROOT_PATH + "exam_text_out_buffer.png";
    public static final String EXAM_WORNG_OUT = IMAGE_ROOT_PATH + "exam_worng_out.png";
    public static final String EXAM_qrcode = IMAGE_ROOT_PATH + "exam_qrcode.png";
    public static final String PASS_THROUGH_DREAM = IMAGE_ROOT_PATH + "pass_through_dream.png";
    public static final String PASS_THROUGH_OUT = IMAGE_ROOT_PATH + "pass_through_out.png";

    /**
     * 本地缓存数据文件
     */
    public static final String BOOK_STORE_DATA_FILE = APP_ROOT_PATH + "bookStoreData.json";
    public static final String RECOMMEND_TOPIC_LOCAL_DATA_FILE = APP_ROOT_PATH + "recommendTopicData.json";
    /**
     * 用户动态缓存, %s 为用户id
     */
    public static final String DYNAMIC_LOCAL_DATA_FILE = APP_ROOT_PATH + "dynamicData_%s.json";
    public static final String UNUPLOAD_BOOK_COMMENT_DATA_FILE = APP_ROOT_PATH + "unuploadBookComment.json";
    public static final String UNUPLOAD_USER_COMMENT_DATA_FILE = APP_ROOT_PATH + "unuploadUserComment.json";

    /**
     * 服务器上的图片地址
     */
    public static final String AVATAR_IMAGE_URL = URLS.AVATAR_IMAGE_URL;
    /**
     * These copy URLS values that are computed from the server setting when URLS loads. They are
     * therefore not compile-time constants and follow that setting.
     */
    public static final String LETTER_IMAGE_URL = URLS.LETTER_IMAGE_URL;

    public static final String ADV_CLOSE_CLICK = "adv_close_click";
    public static final String SHARE_TITLE = "DreamBook";
    public static final String MXR_APPID = "1";
    /**
     * The version name from the build's BuildConfig, read when this class loads.
     */
    public static final String CURRENT_VERSION = BuildConfig.VERSION_NAME;
    public static final int REGION = 0;
    public static final int TEMP_ID = 0;

    /**
     * 由构建配置设置(MainApplication.applyBuildConfig)
     */
    public static boolean DOWNLOAD_INTERNAL_BOOK = BuildConfig.DOWNLOAD_INTERNAL_BOOK;
    /**
     * Not final, so code elsewhere may overwrite the build values at run time, and readers see
     * whatever was assigned last.
     */
    public static String INTERNAL_BOOK_KEY = BuildConfig.INTERNAL_BOOK_KEY;
    /**
     * 会话已退出
     */
    public static boolean exist = false;

    /**
     * This and most enums below put UN_KNOW first, giving it ordinal 0, so the unknown value sorts
     * before the real ones.
     */
    public enum ACCOUNT_TYPE {
        UN_KNOW, ECNU_ACCOUNT
    }

    public enum ACCOUNT2_TYPE {
        /**
         * Keeps ACCOUNT_TYPE's two constants at the same ordinals, 0 and 1, and adds
         * ECNU_RELATE_ACCOUNT as 2; the two enums are still separate types.
         */
        UN_KNOW, ECNU_ACCOUNT, ECNU_RELATE_ACCOUNT
    }

    public enum ACTION_TYPE {
        UN_KNOW, DE_ACTION_2D_ANIMATION, DE_ACTION_2D_IMAGE, DE_ACTION_2D_VIDEO, DE_ACTION_360_SCENE_IMAGE,
        DE_ACTION_3D_BUTTON, DE_ACTION_3D_COMMON_MODEL, DE_ACTION_3D_CUSTOM_MODEL, DE_ACTION_3D_MODEL,
        DE_ACTION_AUDIO, DE_ACTION_CLOUDPANORAMA, DE_ACTION_COMMENT, DE_ACTION_CUSTOMMODEL,
        DE_ACTION_FACE_RECORD, DE_ACTION_GAME, DE_ACTION_OFFIC, DE_ACTION_WEBSITE
    }

    public enum EVENT_TYPE {
        UN_KNOW, DE_EVENT_TOUCH_360_SCENE, DE_EVENT_TOUCH_BUTTON, DE_EVENT_TOUCH_MODEL,
        DE_EVENT_TOUCH_ZONE_BUTTON, DE_EVENT_TRACKED
    }

    public enum AD_TYPE {
        UN_KNOW, WEBSITE, APP
    }

    public enum AUDIO_TYPE {
        UN_KNOW, DEFAULT, CUSTOM, DIY_DEFAULT
    }

    public enum BANNER_TYPE {
        UN_KNOW, WEB, BANNER, TOPIC, SPECIAL_TOPIC, SEARCH, QA, POPULARITY, FAIL
    }

    public enum BOOK_MODE_TYPE {
        UN_KNOW, OLD_BOOK, NEW_BOOK
    }

    public enum BOOK_STATE_TYPE {
        /**
         * Declaration order fixes each ordinal, for example DOWNLOADING is 4 and DOWNLOADED is 6,
         * so inserting a constant shifts every later one.
         */
        UN_KNOW, NO_DATA, COLLECT, WAIT, DOWNLOADING, PAUSE, DOWNLOADED, UPDATE
    }

    /**
     * Starts with NORMAL_BOOK rather than an unknown value, so ordinal 0 is a real book type.
     */
    public enum BOOK_TYPE {
        NORMAL_BOOK, DIY_BOOK, ECNU_BOOK, CARD_DABAIKE, COLOR_EGG_BOOK, CURRICULUM_SCHEDULE,
        HAND_DRAW_ACTIVE_BOOK, HAND_DRAW_INACTIVE_BOOK, FOUR_D_ZZ_BOOK
    }

    public enum CARD_TYPE {
        UN_KNOW, BAIKE, COGNITION, LISTEN, LOOK
    }

    public enum EDIT_TYPE {
        UN_EDIT, EDIT
    }

    public enum FRAGMENT_TYPE {
        UN_KNOW, BOOKSHELF, BOOKSTORE, FOUND, BOOKMY, RECOMMEND_BOOK, BOOK_4D, STORE_4D, TEXTBOOK_4D
    }

    public enum GENDER_TYPE {
        MALE, FEMALE
    }

    /**
     * Same constants as GENDER_TYPE but a distinct type; a GENDER_TYPE value is never equal to one
     * of these.
     */
    public enum GENDER_TYPE_ENUM {
        MALE, FEMALE
    }

    public enum HELP_TYPE {
        /**
         * There is no HELP_06, so from HELP_07 on the ordinals differ from the numbers in the
         * names: HELP_07 has ordinal 5 and HELP_08 has ordinal 6.
         */
        HELP_01, HELP_02, HELP_03, HELP_04, HELP_05, HELP_07, HELP_08
    }

    public enum HINT_TYPE {
        FOUR_D_BOOK, HAND_DRAW_BOOK, PUZZLE_BOOK
    }

    public enum HTTP_STATE_TYPE {
        UN_KNOW, GETTING, SUCCESS
    }

    public enum IMAGE_ANIM_TYPE {
        ADD_IMAGE, ADD_DIY, CHANGE_MARKER
    }

    public enum LINE_COUNT_TYPE {
        UN_KNOW, LINE_1, LINE_2
    }

    public enum MODEL_TYPE {
        UN_KNOW, MODEL, GAME
    }

    public enum READ_TYPE {
        ONLINE, OFFLINE, ONLINE_PAINT
    }

    public enum RETURN_TYPE {
        UN_KNOW, OFFLINE_4D_CLICK, SHOW_TRAIN_MARKER
    }

    public enum SHARE_TYPE {
        SINA, QZONE, WECHAT, QMOMENTS, QWEIBO
    }

    public enum UNITY_RECORD_TYPE {
        TAKE_PHOTO, TAKE_PHOTO_SHARE, RECORD_VIDEO, AR_TASTE
    }

    /**
     * TAKE_PHOTO and TAKE_PHOTO_SHARE here are different constants from those in
     * UNITY_RECORD_TYPE, though in both enums they have ordinals 0 and 1.
     */
    public enum UNITY_SHARE_TYPE {
        TAKE_PHOTO, TAKE_PHOTO_SHARE, SHOW_PHOTO
    }
}
