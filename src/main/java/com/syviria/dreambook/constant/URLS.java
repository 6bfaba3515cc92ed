/*
 * Holds every server endpoint as a string built once, when the class loads, by joining BASIC_URL,
 * a service prefix and a path. Static fields initialize in the order they are written, so the base
 * comes first, then the private service prefixes, then the endpoints that use them. Endpoint
 * strings take three forms: some are complete, some end in "/" or "=" so a value can be appended,
 * and some carry "%s" slots for String.format. Only EGG_URL can change after loading.
 */
package com.syviria.dreambook.constant;

/**
 * 服务器地址
 * <p>
 * Every address is built on one base address, BASIC_URL. It is a setting: the system property
 * "dreambook.server" (read once, when this class loads), by default http://127.0.0.1:8090/, the
 * server that runs on this machine. BASIC_URL has no trailing "/"; BASE_ADDRESS is the same
 * address with it, for clients that need one (Retrofit).
 */
public class URLS {

    /**
     * 服务器地址的设置项(系统属性)
     */
    public static final String SERVER_PROPERTY = "dreambook.server";
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8090/";

    /**
     * Must stay above the prefixes and endpoints, because they read it by simple name in their
     * initializers and Java rejects such a forward reference.
     */
    public static final String BASIC_URL = serverAddress(System.getProperty(SERVER_PROPERTY));
    public static final String BASE_ADDRESS = BASIC_URL + "/";

    /**
     * 服务器地址: 设置的值去掉结尾的"/", 没有设置时用DEFAULT_SERVER
     */
    static String serverAddress(String setting) {
        String address = setting == null || setting.trim().length() == 0 ? DEFAULT_SERVER : setting.trim();
        while (address.endsWith("/")) {
            address = address.substring(0, address.length() - 1);
        }
        return address;
    }

    /**
     * 各服务
     */
    public static final String USER_URL = BASIC_URL + "/user";
    /**
     * Each service prefix is the base plus one path segment. Only USER_URL is public; the other
     * prefixes are used only inside this class, through the endpoints below.
     */
    private static final String CORE = BASIC_URL + "/core";
    private static final String BASE = BASIC_URL + "/base";
    private static final String COIN = BASIC_URL + "/coin";
    private static final String QA = BASIC_URL + "/qa";
    private static final String COMMENT = BASIC_URL + "/comment";
    private static final String PAY = BASIC_URL + "/pay";
    private static final String H5 = BASIC_URL + "/h5";
    /**
     * Built on the H5 prefix, like the pages at the end of this class.
     */
    public static final String ACTIVATION_URL = H5 + "/activation";

    /* 启动、广告、设备 */
    public static final String ADVERT_URL = CORE + "/advert/list";
    public static final String AD_CLICK = CORE + "/advert/click";
    public static final String GET_AD_IMAGE = CORE + "/advert/launch";
    public static final String FIRST_INSTALL = CORE + "/app/first/install";
    public static final String STATISTIC_INSTALL = CORE + "/statistic/install";
    public static final String CHECK_STATUE = CORE + "/app/check/status";
    /**
     * Uses the BASE prefix, unlike the CORE endpoints around it.
     */
    public static final String GET_ALL_CONFIG = BASE + "/config/all";
    public static final String ZONE_CLICK = CORE + "/zone/click";

    /* 账号 */
    public static final String BIND_DEVICE = USER_URL + "/device/bind";
    public static final String BIND_LOGIN = USER_URL + "/bind/mobile";
    public static final String FIRST_LOGIN = USER_URL + "/first/login";
    public static final String QUICK_LOGIN_URL = USER_URL + "/login/quick";
    public static final String LOGIN_LOG = USER_URL + "/login/log";
    public static final String SEND_NETEASE_CODE = USER_URL + "/sms/send";
    public static final String CHECK_NETEASE_CODE = USER_URL + "/sms/check";
    public static final String SAVE_AGE = USER_URL + "/age/save";
    public static final String CHANGE_AVATAR_ICON = USER_URL + "/update/icon";
    public static final String CHANGE_GRADE = USER_URL + "/grade/update";
    public static final String GET_GRADE = USER_URL + "/grade/list";
    /**
     * GET_MY_GRADE and GET_USER_INFO end in "/", so the value that completes them is appended
     * straight after; for example, GET_USER_INFO + "42" gives BASIC_URL + "/user/info/42".
     */
    public static final String GET_MY_GRADE = USER_URL + "/grade/my/";
    public static final String GET_MY_LABEL = USER_URL + "/label/my";
    public static final String HANDLE_LABELS = USER_URL + "/label/handle";
    public static final String GET_USER_INFO = USER_URL + "/info/";
    public static final String GET_USER_INFO_NEW = USER_URL + "/info/new";
    public static final String FRIEND_LIST = USER_URL + "/friend/list";
    public static final String PRIVATE_LETTER_LIST = USER_URL + "/letter/list";
    public static final String PRIVATE_LETTER_REPLY = USER_URL + "/letter/reply";
    public static final String PRIVATE_LETTER_DELETE = USER_URL + "/letter/delete";
    public static final String PRIVATE_LETTER_CONTENT_DELETE = USER_URL + "/letter/content/delete";
    public static final String PRIVATE_LETTER_CONTENT_LIST = USER_URL + "/letter/content/list";

    /* 书城、搜索 */
    public static final String GET_BANNER_LIST = CORE + "/banner/list/";
    /**
     * The "%s" is filled by String.format; for example, format(GET_CATEGORY_DATA, "7") gives
     * BASIC_URL + "/core/category/7/books".
     */
    public static final String GET_CATEGORY_DATA = CORE + "/category/%s/books";
    public static final String GET_WORD_LINK_LIST = CORE + "/wordlink/list";
    public static final String GIVE_BOOKS_URL = CORE + "/book/give";
    public static final String RECORD_GIVE_BOOKS_URL = CORE + "/book/give/record";
    public static final String GET_ALL_TAG = CORE + "/tag/";
    public static final String GET_ALL_BOOK = CORE + "/book/all";
    public static final String GET_EGG_CHECK = CORE + "/egg/check";
    public static final String GET_BOOK_CATEGORY = CORE + "/book/category";
    public static final String GET_BOOKS_BY_TAGID = CORE + "/tag/books";
    public static final String GET_BOOK_INFOS = CORE + "/book/infos";
    public static final String GET_FLOOR_BOOKS = CORE + "/floor/books/";
    public static final String SPECIAL_TOPIC_BOOK_URL = CORE + "/topic";
    /**
     * Two "%s" slots are filled in order, user id then device id. The template already has a query
     * string, so any further parameter must start with "&".
     */
    public static final String COLLECT_LIST = CORE + "/collect/list?userId=%s&deviceId=%s";
    public static final String COLLECT_ADD = CORE + "/collect/add";
    public static final String COLLECT_CANCEL = CORE + "/collect/cancel";
    public static final String GET_EXTERNAL_ACTIVATE_BOOK = CORE + "/book/external/activate";
    /** 扫码: 激活码(a_c)查询、激活码激活图书、渠道码(cid)绑定 */
    public static final String SCAN_CODE_CHECK = CORE + "/book/activation/check";
    public static final String SCAN_CODE_ACTIVATE = CORE + "/book/activation/activate";
    public static final String SCAN_CHANNEL_BIND = CORE + "/book/channel/bind";
    public static final String GET_LIMITED_TIME = CORE + "/limited/time";
    public static final String LIMITED_TIME_BOOKS = CORE + "/limited/time/books";
    public static final String MAGIC_LAMP_URL = CORE + "/magic/lamp";
    public static final String GET_SEARCH_LEAD = CORE + "/search/lead";
    public static final String NEW_SEARCH_HOME = CORE + "/search/home";
    public static final String SEARCH_FEEDBACK = CORE + "/search/feedback";
    public static final String SEARCH_TOPIC = CORE + "/search/topic";
    public static final String GET_SEARCH_ALL = CORE + "/search/all";
    public static final String GET_SEARCH_ALL_DETAIL = CORE + "/search/all/detail";

    /* 书籍详情、下载、评论 */
    public static final String GET_BOOK_DETAIL = CORE + "/book/detail/";
    public static final String GET_BOOK_EXTENSION_INFO = CORE + "/book/extension";
    public static final String GET_BOOK_PURCHASE_MODE = CORE + "/book/purchase/mode/";
    public static final String PUBLISHER_INFO_URL = CORE + "/publisher/info";
    public static final String ADD_DOWNLOAD_RECORD = CORE + "/book/download/record";
    public static final String DOWNLOAD_FAIL_RECORD = CORE + "/book/download/fail";
    public static final String BOOK_READ_DURATION = CORE + "/book/read/duration";
    /**
     * Ends with the "type=" query key, so the type value is appended directly; GET_ACTIVITY_MXB,
     * QQ_PAT_ORDER and GET_KNOWLEDGE_TREE_INFO have the same form with their own keys.
     */
    public static final String GET_NEW_DOWNLOAD_LIST = CORE + "/book/download/list?type=";
    public static final String GET_BOOK_DOWNLOAD_BEFORE = CORE + "/book/download/before/";
    public static final String GET_RECOMMEND_BOOK_LIST = CORE + "/book/recommend";
    /** Book store recommendation entries (age groups, presses, tags) listed by RecommendActivity. */
    public static final String GET_RECOMMEND_TOPIC = CORE + "/recommend/topic";
    /**
     * The comment endpoints use the COMMENT prefix even though they are grouped with book details.
     */
    public static final String BOOK_COMMENT_LIST = COMMENT + "/book";
    public static final String COMMENT_BOOK_MOBILE = COMMENT + "/book/mobile";
    public static final String PRAISE_BOOK_COMMENT = COMMENT + "/praise";
    public static final String CANCEL_PRAISE_BOOK_COMMENT = COMMENT + "/praise/cancel";
    public static final String COMMENT_COMMENT_DELETE = COMMENT + "/delete";
    public static final String COMMENT_REPLY_MOBILE = COMMENT + "/reply/mobile";
    public static final String COMMENT_REPLY_DELETE = COMMENT + "/reply/delete";
    public static final String COMMENT_REPLY_REPORT = COMMENT + "/reply/report";
    public static final String COMMENT_REPLY_MESSAGE = COMMENT + "/reply/message";
    public static final String INFORM_DYNAMIC_COMMENT = COMMENT + "/inform";

    /* 扫描、预览、激活 */
    public static final String SCAN_BOOK_TRAIN_FILES = CORE + "/scan/train/files";
    public static final String SCAN_PRE = CORE + "/scan/pre";
    public static final String CHECK_ISLI_URL = CORE + "/isli/check";
    public static final String GET_BOOK_FROM_BARCODE = CORE + "/book/barcode";
    /**
     * Both preview endpoints end in "/", so a final path segment is appended to them.
     */
    public static final String GET_PREVIEW_BOOK_FROM_PLANAR_BARCODE = CORE + "/book/preview/barcode/";
    public static final String GET_BOOK_PREVIEW_INFO = CORE + "/book/preview/";
    public static final String SHARE_BOOKFREEGET_INFO = CORE + "/share/free/info";
    public static final String SHARE_BOOKFREEGET_SAVE = CORE + "/share/free/save";

    /* DIY */
    public static final String GET_DIYBOOK_LIST = CORE + "/diy/book/list/";
    public static final String DELETE_DIYBOOK = CORE + "/diy/book/delete";
    public static final String UNLOAD_DIYBOOK = CORE + "/diy/book/unload";
    public static final String GET_DIY_BASE_INFO = CORE + "/diy/base/info";
    /**
     * GET_BOOK_DIY_VERIFY, BOOK_DELETE_PAGE_URL and JYS_UPLOAD_SUCCESS end in "/" and take a
     * trailing path segment, like GET_DIYBOOK_LIST above.
     */
    public static final String GET_BOOK_DIY_VERIFY = CORE + "/diy/verify/";
    public static final String BOOK_DELETE_PAGE_URL = CORE + "/diy/page/";
    public static final String DIY_UPLOAD_CANCEL_COIN = CORE + "/diy/upload/cancel";
    public static final String JYS_UPLOAD_SUCCESS = CORE + "/diy/upload/success/";

    /* 梦想币、VIP、专区、签到、优惠券 */
    public static final String GET_REST_MXB = COIN + "/mxb/rest";
    public static final String GIVE_MXB = COIN + "/mxb/give";
    public static final String GET_GIFT_COIN_NUM = COIN + "/gift/num";
    public static final String GET_ACTIVITY_MXB = COIN + "/activity/mxb?type=";
    public static final String MYCOIN_READ = COIN + "/my/coin/read";
    public static final String FIRST_CHARGE_INFO = COIN + "/first/charge/info";
    public static final String SUCCESS_SHARE = COIN + "/share/success";
    public static final String VIP_GET_PRICE = COIN + "/vip/price";
    public static final String ALL_VIP_BOOK = COIN + "/vip/books";
    public static final String PURCHASE_ZONE = COIN + "/zone/purchase";
    public static final String GET_SPECIAL_ZONE_PURCHASE_RECORD = COIN + "/zone/purchase/record";
    public static final String SIGN = COIN + "/sign";
    public static final String NEW_SING_IN = COIN + "/sign/new";
    public static final String GET_SING_DAYS = COIN + "/sign/days";
    public static final String USER_COUPON_LIST = COIN + "/coupon/list";
    public static final String USER_COUPON_ADD = COIN + "/coupon/add";
    public static final String USER_COUPON_PRESENT = COIN + "/coupon/present";
    public static final String EXPIRING_COUPONNUM = COIN + "/coupon/expiring/num";
    public static final String ZONE_COUPON_LIST = COIN + "/zone/coupon/list";
    /**
     * Payment orders use the PAY prefix, so COIN_ALIPAY_ORDER and MXZ_RODER_NUM live under
     * BASIC_URL + "/pay/alipay".
     */
    public static final String COIN_ALIPAY_ORDER = PAY + "/alipay/coin/order";
    public static final String MXZ_RODER_NUM = PAY + "/alipay/mxz/order";
    public static final String QQ_PAT_ORDER = PAY + "/qqpay/order?param=";

    /* 答题、课程 */
    public static final String EXAM = QA + "/exam/";
    public static final String COMMITE_ANSWER = QA + "/answer/commit";
    public static final String BRAIN_HOME_BANNER = QA + "/brain/banner";
    public static final String BRAIN_HOME_CAT = QA + "/brain/category";
    public static final String BRAIN_SEARCH_RESULT = QA + "/brain/search";
    public static final String BRAIN_METAL_LIST = QA + "/brain/medal/list";
    public static final String GET_KNOWLEDGE_TREE_INFO = QA + "/knowledge/tree?bookGuid=";
    public static final String GET_RANK_INFO = QA + "/rank/info/";
    /**
     * These course endpoints use CORE, not QA, despite sitting in the answering group.
     */
    public static final String AR_COURSE_UNIT = CORE + "/course/unit";
    public static final String AR_MY_SUCCESS = CORE + "/course/my/success";
    public static final String AR_STUDY_REPORT = CORE + "/course/study/report";
    public static final String AR_COURSE_FEEDBACK = CORE + "/course/feedback";

    /* 图片、分享 */
    public static final String AVATAR_IMAGE_URL = BASIC_URL + "/image/avatar/";
    /**
     * The image and share addresses hang off BASIC_URL directly, with no service prefix;
     * MXRConstant copies the avatar and letter ones.
     */
    public static final String LETTER_IMAGE_URL = BASIC_URL + "/image/letter/";
    public static final String SHARE_VIDEO = BASIC_URL + "/share/video/";

    /* 网页 */
    public static final String AGREEMENT_WEBSITE = H5 + "/agreement.html";
    public static final String DECLARE_WEBSITE = H5 + "/declare.html";
    public static final String URL_PRIVACY = H5 + "/privacy.html";
    public static final String SCAN_HELP = H5 + "/scan/help.html";
    public static final String DIY_README = H5 + "/diy/readme.html";
    public static final String VIP_PROTOCOL = H5 + "/vip/protocol.html";
    public static final String URL_INVITE = H5 + "/invite/index.html";
    public static final String URL_COUPON_CERTER = H5 + "/coupon/center.html";
    /**
     * These pages already carry "?from=app", so any extra query parameter must be joined with "&".
     */
    public static final String COUPON_INTRODUCE = H5 + "/coupon/introduce.html?from=app";
    public static final String USER_COUPON_URL = H5 + "/coupon/user.html?from=app";
    public static final String USER_CHANNEL_URL = H5 + "/channel/index.html?from=app";
    public static final String ACTIVATE_PAGE = H5 + "/activate/index.html?from=app";
    public static final String SIGN_DIALOG_H5 = H5 + "/sign/index.html";
    public static final String AR_TEST = H5 + "/course/test.html";
    /**
     * Default for EGG_URL below, which is not final; reassigning EGG_URL leaves this value as it
     * is.
     */
    public static final String GET_SWING_EGG = H5 + "/egg/swing.html";
    /**
     * 摇彩蛋页面, 由配置接口改写
     */
    public static String EGG_URL = GET_SWING_EGG;
}
