// Stand-in for the app's backend servers: the in-memory data they keep (users, devices, books, tags, activation codes, coins).
package server;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Everything the stand-in server knows. All access goes through the server's one lock (the
 * methods are synchronized), so handlers may run on several threads.
 */
public class Store {

    /** Coins given for each way of earning them, as GET_GIFT_COIN_NUM reports them. */
    public static final int GIFT_TPOS = 5;
    public static final int GIFT_SHARE = 2;
    public static final int GIFT_REGISTER = 10;
    public static final int GIFT_QRCODE = 3;
    public static final int GIFT_SHARE_TO_FRIENDS = 2;
    public static final int GIFT_SHARE_TO_MOMENT = 2;
    /** Coins given once per device on its first install. */
    public static final int GIFT_FIRST_INSTALL = 5;

    public static class User {
        public int id;
        public String mobile;
        public String email = "";
        public String passwordHash;
        public String nickName = "";
        public String icon = "";
        public String sex = "0";
        public int grade;
        public String age = "";
        public int coins;
        /** 美学值 (userMXZ), what courses, lessons and zone packages are paid with. */
        public double mxz;
        /** the end of the VIP membership (ms since 1970); 0 when never a member. */
        public long vipUntil;
        /** the start of the running (or last) membership (ms since 1970); 0 when never a member. */
        public long vipSince;
        public boolean firstLoginDone;
        public final Set<String> devices = new HashSet<String>();
    }

    public static class Device {
        public String id;
        public String type;
        public String message;
        public int userId;
        public boolean installGiftGiven;
    }

    public static class Book {
        public int id;
        public String guid;
        public String name;
        public String desc;
        public String press;
        public int pressId;
        public int tagId;
        public long size;
        public int unlockType;
        public int star;
        public String createTime;
        public long downloads;
        public long reads;
        public String author;
        /** where the activation code is printed, for GetActivationOfPosition ("" when none). */
        public String activationPosition = "";
        /** the barcode (ISBN) printed on the book, as BookScanning finds it. */
        public String barCode;
        /** BookType: "1" a book, "3" one opened by its activation code, "105" a magic-glass (4D) book. */
        public String type = "1";
    }

    public static class Tag {
        public int id;
        public String name;
    }

    public static class ActivationCode {
        public String code;
        public String bookGuid;
        public int maxDevices;
        public final Set<String> devices = new HashSet<String>();
    }

    private final Map<Integer, User> users = new HashMap<Integer, User>();
    private final Map<String, Device> devices = new HashMap<String, Device>();
    final Map<String, Book> books = new LinkedHashMap<String, Book>();
    final Map<Integer, Tag> tags = new LinkedHashMap<Integer, Tag>();
    private final Map<String, ActivationCode> codes = new HashMap<String, ActivationCode>();
    /** "deviceId|bookGuid" and "u:userId|bookGuid" of activated books, with the code used. */
    private final Map<String, String> activations = new HashMap<String, String>();
    private final Map<String, Integer> installSources = new HashMap<String, Integer>();
    private final Map<Integer, Integer> adClicks = new HashMap<Integer, Integer>();
    private final List<String> collected = new ArrayList<String>();
    /** third-party accounts: "source|unionId or token" to user id. */
    private final Map<String, Integer> thirdParty = new HashMap<String, Integer>();
    /** SMS codes sent by the server (SEND_NETEASE_CODE), by phone number. */
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final java.security.SecureRandom random = new java.security.SecureRandom();
    private int nextBindId = 1;
    private int nextUserId = 10001;
    private int nextDeviceId = 500001;

    Store() {
        addTag(1, "绘本故事");
        addTag(2, "科普百科");
        addTag(3, "英语启蒙");
        addBook("4C2E3A10-0001-4B8E-9A51-6D2C1F0A0001", "小熊的第一天", "小熊第一次上幼儿园的故事。", 1, 0, "晨光出版社", 1);
        addBook("4C2E3A10-0002-4B8E-9A51-6D2C1F0A0002", "恐龙在哪里", "跟着镜头找到会动的恐龙。", 2, 0, "晨光出版社", 1);
        addBook("4C2E3A10-0003-4B8E-9A51-6D2C1F0A0003", "太阳系大冒险", "八大行星的AR百科。", 2, 2, "星河出版社", 2);
        addBook("4C2E3A10-0004-4B8E-9A51-6D2C1F0A0004", "ABC 动物园", "用动物学字母。", 3, 0, "星河出版社", 2);
        addBook("4C2E3A10-0005-4B8E-9A51-6D2C1F0A0005", "海底两万里(儿童版)", "深海里的奇妙旅行。", 1, 2, "晨光出版社", 1);
        // a series of the second press, one page (9, as the press page asks) and more of one category
        for (int n = 1; n <= 9; n++) {
            addBook(String.format("4C2E3A10-%04d-4B8E-9A51-6D2C1F0A%04d", 5 + n, 5 + n), "星空图鉴" + n, "第" + n + "册: 认识夜空里的星座。", 2, 0, "星河出版社", 2);
        }
        // the guide book the main screen gives every new reader (MainManageActivity.onStart), free
        addBook("6C0624EC629D4B8491D9ECAD5DA38E02", "魔法书使用指南", "跟着小向导学会扫一扫，让书里的画面动起来。", 1, 0, "晨光出版社", 1);
        books.get("4C2E3A10-0003-4B8E-9A51-6D2C1F0A0003").type = "3";
        books.get("4C2E3A10-0004-4B8E-9A51-6D2C1F0A0004").type = "105";
        Course math = addCourse(1, "一年级数学AR课", 1, 30, 20);
        math.gradeId = 1;
        math.subjectId = 1;
        math.versionId = 1;
        Unit counting = addUnit(math, 11, "认识数字", true);
        addResource(counting, 111, "数字动画");
        counting.bookGuids.add("4C2E3A10-0001-4B8E-9A51-6D2C1F0A0001");
        Unit shapes = addUnit(math, 12, "认识图形", false);
        shapes.examId = 121;
        Quiz shapesQuiz = addQuiz(121, "认识图形测验");
        addQuestion(shapesQuiz, 1211, "哪个是圆的?", "太阳是圆的。", new String[] {"太阳", "书本", "积木"}, 0);
        // the quiz is listed under a brain-war category and belongs to the unit's book
        shapesQuiz.categoryId = addBrainCategory(1, "图形").id;
        shapesQuiz.bookGuid = "4C2E3A10-0003-4B8E-9A51-6D2C1F0A0003";
        addResource(shapes, 112, "立体图形");
        shapes.bookGuids.add("4C2E3A10-0003-4B8E-9A51-6D2C1F0A0003");
        Course english = addCourse(2, "三年级英语AR课", 1, 40, 30);
        english.gradeId = 3;
        english.subjectId = 2;
        english.versionId = 1;
        addUnit(english, 21, "Animals", false).bookGuids.add("4C2E3A10-0004-4B8E-9A51-6D2C1F0A0004");
        Course nature = addCourse(101, "自然探秘", 2, 20, 0);
        nature.desc = "走进森林和海洋的视频课。";
        addLesson(nature, 1011, "森林里的一天", 0, true);
        addLesson(nature, 1012, "海洋深处", 5, false);
        Course songs = addCourse(102, "英文儿歌", 2, 0, 0);
        songs.purchaseType = 2;
        addLesson(songs, 1021, "ABC Song", 0, true);
        Zone animals = addZone(1, "动物王国", 10);
        animals.vip = true;
        animals.bookGuids.add("4C2E3A10-0001-4B8E-9A51-6D2C1F0A0001");
        animals.bookGuids.add("4C2E3A10-0004-4B8E-9A51-6D2C1F0A0004");
        Zone sea = addZone(2, "海洋世界", 10);
        sea.vip = true;
        sea.bookGuids.add("4C2E3A10-0005-4B8E-9A51-6D2C1F0A0005");
        addZone(3, "恐龙时代", 15).bookGuids.add("4C2E3A10-0002-4B8E-9A51-6D2C1F0A0002");
        addSuit(1, "自然百科礼包", "动物、海洋和恐龙三个专区。", 28, 1, 2, 3);
        pageZones.put(48, java.util.Arrays.asList(1, 2, 3));
        addVipPlan(1, 30, 30, 25, 15);
        addVipPlan(2, 90, 80, 68, 0);
        addVipPlan(3, 365, 298, 238, 0);
        addCoupon(1, "满30减5", 5, 30, 30);
        addCoupon(2, "满100减20", 20, 100, 30);
        addVipTask(1, "完善资料", 1);
        addVipTask(2, "浏览会员专区", 1);
        Book first = books.values().iterator().next();
        addAdvert(1, first.name, "image/cover/" + first.guid + ".png", 1,
                "{\"id\":\"" + first.guid + "\",\"name\":\"" + first.name + "\",\"author\":\"" + first.author + "\",\"type\":1}");
    }

    private void addTag(int id, String name) {
        Tag tag = new Tag();
        tag.id = id;
        tag.name = name;
        tags.put(id, tag);
    }

    private void addBook(String guid, String name, String desc, int tagId, int unlockType, String press, int pressId) {
        Book book = new Book();
        book.id = books.size() + 1;
        book.guid = guid;
        book.name = name;
        book.desc = desc;
        book.tagId = tagId;
        book.unlockType = unlockType;
        book.press = press;
        book.pressId = pressId;
        book.author = press;
        book.size = 1024L * 1024L * (3 + books.size());
        book.star = 4 + books.size() % 2;
        book.createTime = String.format("2019-%02d-01 10:00:00", 1 + books.size() % 12);
        book.downloads = 100L * (books.size() + 1);
        book.reads = 300L * Math.max(0, 5 - books.size());
        book.barCode = String.format("97875300%05d", book.id);
        books.put(guid, book);
    }

    // ---- devices ----

    public synchronized Device newDevice(String type, String message) {
        Device device = new Device();
        device.id = String.valueOf(nextDeviceId++);
        device.type = type;
        device.message = message;
        devices.put(device.id, device);
        return device;
    }

    public synchronized Device device(String id) {
        return id == null ? null : devices.get(id);
    }

    /** Binds a known device to a known user; false when either is unknown. */
    public synchronized boolean bindDevice(int userId, String deviceId) {
        User user = users.get(userId);
        Device device = device(deviceId);
        if (user == null || device == null) {
            return false;
        }
        device.userId = userId;
        user.devices.add(deviceId);
        return true;
    }

    /** Gives the first-install coins to a known device once; false when unknown or already given. */
    public synchronized boolean giveInstallGift(String deviceId) {
        Device device = device(deviceId);
        if (device == null || device.installGiftGiven) {
            return false;
        }
        device.installGiftGiven = true;
        User user = users.get(device.userId);
        if (user != null) {
            user.coins += GIFT_FIRST_INSTALL;
        }
        return true;
    }

    public synchronized int countInstall(String source) {
        Integer count = installSources.get(source);
        int next = count == null ? 1 : count + 1;
        installSources.put(source, next);
        return next;
    }

    public synchronized int countAdClick(int advertId) {
        Integer count = adClicks.get(advertId);
        int next = count == null ? 1 : count + 1;
        adClicks.put(advertId, next);
        return next;
    }

    public synchronized void collect(String data) {
        collected.add(data);
    }

    public synchronized List<String> collected() {
        return new ArrayList<String>(collected);
    }

    // ---- users ----

    public synchronized User userByMobile(String mobile) {
        if (mobile == null || mobile.length() == 0) {
            return null;
        }
        for (User user : users.values()) {
            if (mobile.equals(user.mobile)) {
                return user;
            }
        }
        return null;
    }

    public synchronized User userByEmail(String email) {
        if (email == null || email.length() == 0) {
            return null;
        }
        for (User user : users.values()) {
            if (email.equalsIgnoreCase(user.email)) {
                return user;
            }
        }
        return null;
    }

    public synchronized User user(int id) {
        return users.get(id);
    }

    /** A new user with the register gift; null when the mobile number is taken. */
    public synchronized User register(String mobile, String password, String nickName) {
        if (mobile == null || mobile.length() == 0 || userByMobile(mobile) != null) {
            return null;
        }
        User user = create(password, nickName);
        user.mobile = mobile;
        return user;
    }

    private User create(String password, String nickName) {
        User user = new User();
        user.id = nextUserId++;
        // a user made by a quick (SMS code) login has no password until one is set
        user.passwordHash = password == null ? null : hash(password);
        user.nickName = nickName == null ? "" : nickName;
        user.coins = GIFT_REGISTER;
        users.put(user.id, user);
        return user;
    }

    /** The user of an account name: an e-mail address when it holds "@", else a mobile number. */
    public synchronized User userByAccount(String account) {
        return account != null && account.contains("@") ? userByEmail(account) : userByMobile(account);
    }

    /** A new user for an e-mail address or mobile number (the legacy .asmx register); null when taken. */
    public synchronized User registerAccount(String account, String password, String nickName, String sex) {
        if (account == null || !account.contains("@")) {
            return register(account, password, nickName);
        }
        if (userByEmail(account) != null) {
            return null;
        }
        User user = create(password, nickName);
        user.email = account;
        user.sex = sex == null ? "0" : sex;
        return user;
    }

    public synchronized boolean passwordMatches(User user, String password) {
        return user != null && user.passwordHash != null && user.passwordHash.equals(hash(password));
    }

    public synchronized void setPassword(User user, String password) {
        user.passwordHash = hash(password);
    }

    public synchronized void addCoins(User user, int coins) {
        user.coins += coins;
    }

    /** The user of a third-party account, or null. */
    public synchronized User thirdPartyUser(String account) {
        Integer id = thirdParty.get(account);
        return id == null ? null : users.get(id);
    }

    /** A new user for a third-party account, with the register gift. */
    public synchronized User registerThirdParty(String account, String nickName, String sex, String icon) {
        User user = create(null, nickName);
        user.sex = sex == null ? "0" : sex;
        user.icon = icon == null ? "" : icon;
        thirdParty.put(account, user.id);
        return user;
    }

    /** Binds the mobile number to the user: the bind record's id, or 0 when another user has the number. */
    public synchronized int bindMobile(User user, String mobile) {
        User owner = userByMobile(mobile);
        if (owner != null && owner != user) {
            return 0;
        }
        user.mobile = mobile;
        return nextBindId++;
    }

    /** Makes a new 6-digit SMS code for the phone; no SMS goes out, so it is printed to the log. */
    public synchronized String sendSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("backend: SMS code for " + phone + ": " + code);
        return code;
    }

    /** The code the phone would have received (no SMS goes out here). */
    public synchronized String pendingSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** True when the code is the one last sent to the phone; the code is then used up. */
    public synchronized boolean checkSmsCode(String phone, String code) {
        String sent = smsCodes.get(phone);
        if (sent == null || !sent.equals(code)) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    static String hash(String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = digest.digest(("dreambook:" + (password == null ? "" : password)).getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- books ----

    public synchronized Book book(String guid) {
        return guid == null ? null : books.get(guid);
    }

    public synchronized List<Book> books() {
        return new ArrayList<Book>(books.values());
    }

    /** The book a scanned code names: its barcode, or its GUID (the book's QR code), or null. */
    public synchronized Book bookByCode(String code) {
        for (Book book : books.values()) {
            if (book.barCode.equals(code) || book.guid.equals(code)) {
                return book;
            }
        }
        return null;
    }

    /** The books whose name or description holds the key word (any case), in store order. */
    public synchronized List<Book> search(String keyWord) {
        List<Book> found = new ArrayList<Book>();
        String key = keyWord == null ? "" : keyWord.trim().toLowerCase();
        if (key.length() == 0) {
            return found;
        }
        for (Book book : books.values()) {
            if (book.name.toLowerCase().contains(key) || book.desc.toLowerCase().contains(key)) {
                found.add(book);
            }
        }
        return found;
    }

    /** The zones named with the key word or holding a book found with it, in store order. */
    public synchronized List<Zone> searchZones(String keyWord) {
        String key = keyWord == null ? "" : keyWord.trim().toLowerCase();
        List<Book> found = search(key);
        List<Zone> zonesFound = new ArrayList<Zone>();
        for (Zone zone : zones.values()) {
            boolean holds = key.length() > 0 && zone.name.toLowerCase().contains(key);
            for (Book book : found) {
                holds |= zone.bookGuids.contains(book.guid);
            }
            if (holds) {
                zonesFound.add(zone);
            }
        }
        return zonesFound;
    }

    /** The courses of the type (0 any) whose name or description holds the key word (any case). */
    public synchronized List<Course> searchCourses(String keyWord, int type) {
        String key = keyWord == null ? "" : keyWord.trim().toLowerCase();
        List<Course> found = new ArrayList<Course>();
        for (Course course : courses(type)) {
            if (key.length() > 0 && (course.name.toLowerCase().contains(key) || course.desc.toLowerCase().contains(key))) {
                found.add(course);
            }
        }
        return found;
    }

    /** The max most read books, the most read first. */
    public synchronized List<Book> mostRead(int max) {
        List<Book> sorted = books();
        java.util.Collections.sort(sorted, new java.util.Comparator<Book>() {
            public int compare(Book a, Book b) {
                return Long.compare(b.reads, a.reads);
            }
        });
        return new ArrayList<Book>(sorted.subList(0, Math.min(max, sorted.size())));
    }

    /** The book city's page templates: 0, 1 and 2 the home page (as the app reads them), PRESS_TEMPLATE + a press id that press's page. */
    public static final int PRESS_TEMPLATE = 100;

    public static boolean isHomeTemplate(int tempId) {
        return tempId >= 0 && tempId <= 2;
    }

    /** The books of a page template: every book on the home page, a press's books on its page; null for no such template. */
    public synchronized List<Book> templateBooks(int tempId) {
        List<Book> found = new ArrayList<Book>();
        for (Book book : books.values()) {
            if (isHomeTemplate(tempId) || book.pressId == tempId - PRESS_TEMPLATE) {
                found.add(book);
            }
        }
        return isHomeTemplate(tempId) || !found.isEmpty() ? found : null;
    }

    public synchronized List<Tag> tags() {
        return new ArrayList<Tag>(tags.values());
    }

    /** The categories (tags) that hold some of the books. */
    public synchronized List<Tag> tagsOf(List<Book> held) {
        List<Tag> found = new ArrayList<Tag>();
        for (Tag tag : tags.values()) {
            for (Book book : held) {
                if (book.tagId == tag.id && !found.contains(tag)) {
                    found.add(tag);
                }
            }
        }
        return found;
    }

    // ---- activation ----

    /** Stores an activation code for a book, good for up to maxDevices devices. */
    public synchronized void addActivationCode(String bookGuid, String code, int maxDevices) {
        ActivationCode entry = new ActivationCode();
        entry.code = code;
        entry.bookGuid = bookGuid;
        entry.maxDevices = maxDevices;
        codes.put(code, entry);
    }

    /**
     * Activates the book on the device (and for the user when signed in) with the code:
     * 0 done, 201001 the code is not this book's, 201004 the code is on too many devices already.
     */
    public synchronized int activate(int userId, String deviceId, String bookGuid, String code) {
        ActivationCode entry = code == null ? null : codes.get(code.trim());
        if (entry == null || !entry.bookGuid.equalsIgnoreCase(bookGuid)) {
            return 201001;
        }
        if (!entry.devices.contains(deviceId) && entry.devices.size() >= entry.maxDevices) {
            return 201004;
        }
        entry.devices.add(deviceId);
        activations.put(deviceId + "|" + entry.bookGuid, entry.code);
        if (userId > 0) {
            activations.put("u:" + userId + "|" + entry.bookGuid, entry.code);
        }
        return 0;
    }

    /** The code that activated the book on this device or for this user, or null. */
    public synchronized String activationCode(int userId, String deviceId, String bookGuid) {
        for (Map.Entry<String, String> entry : activations.entrySet()) {
            String key = entry.getKey();
            if (key.equalsIgnoreCase(deviceId + "|" + bookGuid)
                    || (userId > 0 && key.equalsIgnoreCase("u:" + userId + "|" + bookGuid))) {
                return entry.getValue();
            }
        }
        return null;
    }

    /** The code as the server keeps it (its book, the devices it is on, its limit), or null for a code it doesn't know. */
    public synchronized ActivationCode activationCodeEntry(String code) {
        return code == null ? null : codes.get(code.trim());
    }

    /**
     * A preview a scanned QR code (qid) or a course's AR resource (its id) names: its file, "bucket/key" in the object
     * store ("models" the scanned ones, "courses" the courses' ones; keys "preview/name.zip"), and fileType (0 to 2 a
     * model to download, 6/8 a web page, 7 a picture). The file is a zip of the model's folder (its name without
     * ".zip"), as the preview screens unpack it.
     */
    public static class Preview {
        public String fileName;
        public int fileType;
        public byte[] file;
    }

    private final Map<String, Preview> previews = new HashMap<String, Preview>();

    public synchronized void addPreview(String qid, String fileName, int fileType) {
        Preview preview = new Preview();
        preview.fileName = fileName;
        preview.fileType = fileType;
        String folder = fileName.substring(fileName.lastIndexOf('/') + 1).replace(".zip", "");
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry(folder + "/model.txt"));
            zip.write((qid + " " + fileName + " " + fileType).getBytes(Charset.forName("UTF-8")));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        preview.file = bytes.toByteArray();
        previews.put(qid, preview);
    }

    public synchronized Preview preview(String qid) {
        return previews.get(qid);
    }

    /** A fresh random credential (hex) for the object store's temporary tokens. */
    public synchronized String newToken() {
        return new java.math.BigInteger(128, random).toString(16);
    }

    /** The preview whose file lies under the key (in either bucket), or null. */
    public synchronized Preview previewFile(String key) {
        for (Preview preview : previews.values()) {
            if (preview.fileName.endsWith("/" + key)) {
                return preview;
            }
        }
        return null;
    }

    // ---- courses (classroom) ----

    /** A course: type 1 an AR course (units, bought or activated by code), 2 a video course (lessons). */
    public static class Course {
        public int id;
        public String name;
        public int type;
        public String desc = "";
        /** the price in 美学值, and the price for a user with a bound phone number. */
        public int coinNum;
        public int discountCoinNum;
        /** video courses: 1 sold, 2 free to add. */
        public int purchaseType = 1;
        public int gradeId;
        public int subjectId;
        public int versionId;
        public final List<Lesson> lessons = new ArrayList<Lesson>();
        /** AR courses: the units. */
        public final List<Unit> units = new ArrayList<Unit>();
        public final Set<Integer> subscribers = new HashSet<Integer>();
        public int shows;
        /** taps on the course's banner (core/course/banner/click). */
        public int bannerClicks;
    }

    public static class Lesson {
        public int id;
        public String name;
        public int price;
        public boolean free;
        public String videoFile;
        /** playTime (s) and progress (%) by user id. */
        public final Map<Integer, int[]> watched = new HashMap<Integer, int[]>();
    }

    /** A unit of an AR course: its AR resources (id to name), books and test (examId, 0 none). */
    public static class Unit {
        public int id;
        public String name;
        /** a unit free to every user; the others are for the course's owners. */
        public boolean free;
        public int examId;
        public final Map<Integer, String> resources = new LinkedHashMap<Integer, String>();
        public final List<String> bookGuids = new ArrayList<String>();
    }

    public static class CourseCode {
        public String code;
        public int courseId;
        /** ms since 1970 after which the code no longer works; 0 never. */
        public long expires;
        /** the user who used it; 0 while unused. */
        public int usedBy;
    }

    /** ErrCode of the course answers. */
    public static final int COURSE_NOT_ALLOWED = 800001;
    public static final int COURSE_WRONG_CODE = 800003;
    public static final int COURSE_CODE_EXPIRED = 800004;
    public static final int NOT_ENOUGH_MXZ = 700001;
    public static final int NOTHING_TO_BUY = 700002;
    public static final int ALREADY_BOUGHT = 700003;

    final Map<Integer, Course> courses = new LinkedHashMap<Integer, Course>();
    private final Map<String, CourseCode> courseCodes = new HashMap<String, CourseCode>();
    /** "userId|courseId" of the courses a user owns (bought, activated or added free). */
    private final Set<String> ownedCourses = new HashSet<String>();
    /** "userId|lessonId" of the lessons a user bought one by one. */
    private final Set<String> ownedLessons = new HashSet<String>();

    /** Stores a course (replacing one with the same id). */
    public synchronized Course addCourse(int id, String name, int type, int coinNum, int discountCoinNum) {
        Course course = new Course();
        course.id = id;
        course.name = name;
        course.type = type;
        course.coinNum = coinNum;
        course.discountCoinNum = discountCoinNum;
        courses.put(id, course);
        return course;
    }

    /** Adds a lesson to a video course. */
    public synchronized Lesson addLesson(Course course, int id, String name, int price, boolean free) {
        Lesson lesson = new Lesson();
        lesson.id = id;
        lesson.name = name;
        lesson.price = price;
        lesson.free = free;
        lesson.videoFile = "video/" + course.id + "/" + id + ".mp4";
        course.lessons.add(lesson);
        return lesson;
    }

    /** Adds an AR resource to a unit, its model in the courses' bucket. */
    public synchronized void addResource(Unit unit, int id, String name) {
        unit.resources.put(id, name);
        addPreview(String.valueOf(id), "courses/preview/" + id + ".zip", 2);
    }

    public synchronized Unit addUnit(Course course, int id, String name, boolean free) {
        Unit unit = new Unit();
        unit.id = id;
        unit.name = name;
        unit.free = free;
        course.units.add(unit);
        return unit;
    }

    /** "userId|courseId|unitId|objectType|objectId" of what a user opened in a unit. */
    private final Set<String> opened = new HashSet<String>();

    public synchronized void markOpened(int userId, int courseId, int unitId, int objectType, String objectId) {
        opened.add(userId + "|" + courseId + "|" + unitId + "|" + objectType + "|" + objectId);
    }

    public synchronized boolean wasOpened(int userId, int courseId, int unitId, int objectType, String objectId) {
        return opened.contains(userId + "|" + courseId + "|" + unitId + "|" + objectType + "|" + objectId);
    }

    public synchronized Course course(int id) {
        return courses.get(id);
    }

    public synchronized List<Course> courses(int type) {
        List<Course> found = new ArrayList<Course>();
        for (Course course : courses.values()) {
            if (type == 0 || course.type == type) {
                found.add(course);
            }
        }
        return found;
    }

    /** Stores a course activation code (expires: ms since 1970, 0 never). */
    public synchronized void addCourseCode(String code, int courseId, long expires) {
        CourseCode entry = new CourseCode();
        entry.code = code;
        entry.courseId = courseId;
        entry.expires = expires;
        courseCodes.put(code, entry);
    }

    /**
     * Unlocks the code's course for the user: the course id, or minus the ErrCode
     * (COURSE_NOT_ALLOWED for no user, a used code or an owned course; COURSE_WRONG_CODE; COURSE_CODE_EXPIRED).
     */
    public synchronized int activateCourse(int userId, String code) {
        CourseCode entry = code == null ? null : courseCodes.get(code.trim());
        if (entry == null || !courses.containsKey(entry.courseId)) {
            return -COURSE_WRONG_CODE;
        }
        if (entry.expires != 0 && entry.expires < System.currentTimeMillis()) {
            return -COURSE_CODE_EXPIRED;
        }
        if (users.get(userId) == null || entry.usedBy != 0 || ownsCourse(userId, entry.courseId)) {
            return -COURSE_NOT_ALLOWED;
        }
        entry.usedBy = userId;
        ownedCourses.add(userId + "|" + entry.courseId);
        return entry.courseId;
    }

    public synchronized boolean ownsCourse(int userId, int courseId) {
        return ownedCourses.contains(userId + "|" + courseId);
    }

    public synchronized boolean ownsLesson(int userId, Course course, Lesson lesson) {
        return lesson.free || ownsCourse(userId, course.id) || ownedLessons.contains(userId + "|" + lesson.id);
    }

    /** The courses the user owns, of a type (0 all), in store order. */
    public synchronized List<Course> ownedCourses(int userId, int type) {
        List<Course> found = new ArrayList<Course>();
        for (Course course : courses(type)) {
            if (ownsCourse(userId, course.id)) {
                found.add(course);
            }
        }
        return found;
    }

    /** Adds a free (purchaseType 2) course to the user's courses: 0, or an ErrCode. */
    public synchronized int addFreeCourse(int userId, int courseId) {
        Course course = courses.get(courseId);
        if (users.get(userId) == null || course == null || course.purchaseType != 2) {
            return COURSE_NOT_ALLOWED;
        }
        ownedCourses.add(userId + "|" + courseId);
        return 0;
    }

    /** The price the user pays for the course: the discount price with a bound phone number. */
    public synchronized int coursePrice(User user, Course course) {
        boolean bound = user != null && user.mobile != null && user.mobile.length() > 0;
        return bound && course.discountCoinNum > 0 ? course.discountCoinNum : course.coinNum;
    }

    /**
     * Pays for a video course (itemType 1, itemId the course id) or one lesson (itemType 2, its id)
     * from the user's 美学值: 0, or an ErrCode.
     */
    public synchronized int buyCourseItem(int userId, int itemId, int itemType) {
        User user = users.get(userId);
        if (user == null) {
            return COURSE_NOT_ALLOWED;
        }
        if (itemType == 1) {
            Course course = courses.get(itemId);
            if (course == null || course.purchaseType != 1) {
                return NOTHING_TO_BUY;
            }
            if (ownsCourse(userId, itemId)) {
                return ALREADY_BOUGHT;
            }
            int price = coursePrice(user, course);
            if (user.mxz < price) {
                return NOT_ENOUGH_MXZ;
            }
            user.mxz -= price;
            ownedCourses.add(userId + "|" + itemId);
            return 0;
        }
        if (itemType == 2) {
            for (Course course : courses.values()) {
                for (Lesson lesson : course.lessons) {
                    if (lesson.id == itemId) {
                        if (ownsLesson(userId, course, lesson)) {
                            return ALREADY_BOUGHT;
                        }
                        if (user.mxz < lesson.price) {
                            return NOT_ENOUGH_MXZ;
                        }
                        user.mxz -= lesson.price;
                        ownedLessons.add(userId + "|" + itemId);
                        return 0;
                    }
                }
            }
        }
        return NOTHING_TO_BUY;
    }

    public synchronized void setMxz(User user, double mxz) {
        user.mxz = mxz;
    }

    // ---- zones, zone packages (suits), promotions (bookhome) ----

    public static class Zone {
        public int id;
        public String name;
        public String desc = "";
        /** the price of the zone alone, in 美学值. */
        public int price;
        public boolean vip;
        /** the books of the zone (GUIDs). */
        public final List<String> bookGuids = new ArrayList<String>();
    }

    /** The pages (tempId) made of zones, each zone a floor: the scan-read zone (48). */
    public final Map<Integer, List<Integer>> pageZones = new HashMap<Integer, List<Integer>>();

    public static class Suit {
        public int id;
        public String name;
        public String desc = "";
        public int price;
        public final List<Zone> zones = new ArrayList<Zone>();
    }

    /** The book city's promotions: the shaking egg (check) and the floating entry (entry). */
    public static class LuckyBag {
        public boolean show;
        public String image = "";
        public int contentType;
        public String content = "";
        public String imageUrl = "";
    }

    final Map<Integer, Zone> zones = new LinkedHashMap<Integer, Zone>();
    final Map<Integer, Suit> suits = new LinkedHashMap<Integer, Suit>();
    /** "userId|zoneId" of the zones a user bought (alone or in a package). */
    private final Set<String> ownedZones = new HashSet<String>();
    /** "userId|suitId" of the packages a user bought. */
    private final Set<String> ownedSuits = new HashSet<String>();
    /** the shaking egg and floating entry on offer; null while none runs. */
    public volatile LuckyBag shakingEgg;
    public volatile LuckyBag luckyBagEntry;
    /** The store page's activity buttons by number (CHECK_STATUE's buttonNum): shown while show, content the page a tap opens. */
    public final Map<Integer, LuckyBag> activityButtons = new HashMap<Integer, LuckyBag>();
    private final Map<Integer, Integer> luckyBagClicks = new HashMap<Integer, Integer>();

    public synchronized Zone addZone(int id, String name, int price) {
        Zone zone = new Zone();
        zone.id = id;
        zone.name = name;
        zone.price = price;
        zones.put(id, zone);
        return zone;
    }

    public synchronized Suit addSuit(int id, String name, String desc, int price, int... zoneIds) {
        Suit suit = new Suit();
        suit.id = id;
        suit.name = name;
        suit.desc = desc;
        suit.price = price;
        for (int zoneId : zoneIds) {
            suit.zones.add(zones.get(zoneId));
        }
        suits.put(id, suit);
        return suit;
    }

    public synchronized Suit suit(int id) {
        return suits.get(id);
    }

    public synchronized void giveZone(int userId, int zoneId) {
        ownedZones.add(userId + "|" + zoneId);
    }

    public synchronized boolean ownsZone(int userId, int zoneId) {
        return ownedZones.contains(userId + "|" + zoneId);
    }

    public synchronized boolean ownsSuit(int userId, int suitId) {
        return ownedSuits.contains(userId + "|" + suitId);
    }

    /** What the user already paid towards the package: the prices of its zones they own, at most its price. */
    public synchronized int suitDiscount(int userId, Suit suit) {
        int paid = 0;
        for (Zone zone : suit.zones) {
            if (ownsZone(userId, zone.id)) {
                paid += zone.price;
            }
        }
        return Math.min(paid, suit.price);
    }

    /** Buys the package from the user's 美学值 (its price less suitDiscount): 0, or an ErrCode. */
    public synchronized int buySuit(int userId, int suitId) {
        User user = users.get(userId);
        Suit suit = suits.get(suitId);
        if (user == null) {
            return COURSE_NOT_ALLOWED;
        }
        if (suit == null) {
            return NOTHING_TO_BUY;
        }
        if (ownsSuit(userId, suitId)) {
            return ALREADY_BOUGHT;
        }
        int price = suit.price - suitDiscount(userId, suit);
        if (user.mxz < price) {
            return NOT_ENOUGH_MXZ;
        }
        user.mxz -= price;
        ownedSuits.add(userId + "|" + suitId);
        for (Zone zone : suit.zones) {
            ownedZones.add(userId + "|" + zone.id);
        }
        return 0;
    }

    public synchronized int countLuckyBagClick(int userId) {
        Integer count = luckyBagClicks.get(userId);
        int next = count == null ? 1 : count + 1;
        luckyBagClicks.put(userId, next);
        return next;
    }

    // ---- VIP, coupons, addresses (user) ----

    public static final long DAY = 24L * 60 * 60 * 1000;
    public static final int NOT_VIP = 900001;
    public static final int COUPON_TAKEN = 900002;
    public static final int NO_SUCH_COUPON = 900003;

    /** A VIP plan: days for a price (discountPrice when on offer, firstRechargePrice for a first buy). */
    public static class VipPlan {
        public int type;
        public int days;
        public int price;
        public int discountPrice;
        public int firstRechargePrice;
        public int presentDays;
    }

    public static class Coupon {
        public int id;
        public String name;
        public String desc = "";
        /** 1 money off (coinNum off from conditionNum up), 2 a zone coupon (zoneIds). */
        public int type = 1;
        public String zoneIds = "";
        public int coinNum;
        public int conditionNum;
        public int effectiveDays;
    }

    /** A coupon a user claimed: valid from..until (ms), used or not. */
    public static class UserCoupon {
        public Coupon coupon;
        public long from;
        public long until;
        public boolean used;
    }

    public static class Address {
        public String name = "";
        public String phone = "";
        public String address = "";
        public int sourceType;
    }

    /** A VIP task: done by the user (conditionType), its award in days of membership. */
    public static class VipTaskDef {
        public int conditionType;
        public String name;
        public String desc = "";
        public int awardDays;
    }

    final List<VipPlan> vipPlans = new ArrayList<VipPlan>();
    final Map<Integer, Coupon> coupons = new LinkedHashMap<Integer, Coupon>();
    private final Map<Integer, List<UserCoupon>> userCoupons = new HashMap<Integer, List<UserCoupon>>();
    private final Map<Integer, Address> addresses = new HashMap<Integer, Address>();
    final List<VipTaskDef> vipTasks = new ArrayList<VipTaskDef>();
    /** "userId|conditionType": 1 done, 2 award taken. */
    private final Map<String, Integer> taskStates = new HashMap<String, Integer>();
    /** users who ever paid for VIP. */
    private final Set<Integer> vipBuyers = new java.util.LinkedHashSet<Integer>();
    /** users who took the free trial (core/vip/receive). */
    private final Set<Integer> trialTaken = new HashSet<Integer>();
    /** "userId|zoneId" of the VIP zones a user looked at. */
    private final Set<String> browsedZones = new HashSet<String>();
    public static final int TRIAL_DAYS = 3;

    public synchronized VipPlan addVipPlan(int type, int days, int price, int discountPrice, int firstRechargePrice) {
        VipPlan plan = new VipPlan();
        plan.type = type;
        plan.days = days;
        plan.price = price;
        plan.discountPrice = discountPrice;
        plan.firstRechargePrice = firstRechargePrice;
        vipPlans.add(plan);
        return plan;
    }

    public synchronized Coupon addCoupon(int id, String name, int coinNum, int conditionNum, int effectiveDays) {
        Coupon coupon = new Coupon();
        coupon.id = id;
        coupon.name = name;
        coupon.coinNum = coinNum;
        coupon.conditionNum = conditionNum;
        coupon.effectiveDays = effectiveDays;
        coupons.put(id, coupon);
        return coupon;
    }

    public synchronized boolean isVip(User user) {
        return user != null && user.vipUntil > System.currentTimeMillis();
    }

    /** Adds days of membership, from now or from the end of the running one. */
    public synchronized void addVipDays(User user, int days, boolean paid) {
        long start = Math.max(System.currentTimeMillis(), user.vipUntil);
        if (user.vipUntil <= System.currentTimeMillis()) {
            user.vipSince = start;
        }
        user.vipUntil = start + days * DAY;
        if (paid) {
            vipBuyers.add(user.id);
        }
    }

    /** The users who paid for VIP, latest first. */
    public synchronized List<User> vipBuyers() {
        List<User> found = new ArrayList<User>();
        for (Integer id : vipBuyers) {
            found.add(0, users.get(id));
        }
        return found;
    }

    public synchronized List<Zone> vipZones() {
        List<Zone> found = new ArrayList<Zone>();
        for (Zone zone : zones.values()) {
            if (zone.vip) {
                found.add(zone);
            }
        }
        return found;
    }

    public synchronized Zone zone(int id) {
        return zones.get(id);
    }

    public synchronized boolean boughtVip(int userId) {
        return vipBuyers.contains(userId);
    }

    /** The free trial, once per user: true when given. */
    public synchronized boolean takeVipTrial(User user) {
        if (user == null || !trialTaken.add(user.id)) {
            return false;
        }
        addVipDays(user, TRIAL_DAYS, false);
        return true;
    }

    public synchronized boolean tookVipTrial(int userId) {
        return trialTaken.contains(userId);
    }

    public synchronized Coupon coupon(int id) {
        return coupons.get(id);
    }

    public synchronized List<Coupon> coupons() {
        return new ArrayList<Coupon>(coupons.values());
    }

    public synchronized UserCoupon userCoupon(int userId, int couponId) {
        List<UserCoupon> own = userCoupons.get(userId);
        if (own != null) {
            for (UserCoupon entry : own) {
                if (entry.coupon.id == couponId) {
                    return entry;
                }
            }
        }
        return null;
    }

    /** A VIP member claims a coupon once: 0, or NOT_VIP / COUPON_TAKEN / NO_SUCH_COUPON. */
    public synchronized int claimCoupon(int userId, int couponId) {
        User user = users.get(userId);
        Coupon coupon = coupons.get(couponId);
        if (coupon == null) {
            return NO_SUCH_COUPON;
        }
        if (!isVip(user)) {
            return NOT_VIP;
        }
        if (userCoupon(userId, couponId) != null) {
            return COUPON_TAKEN;
        }
        UserCoupon entry = new UserCoupon();
        entry.coupon = coupon;
        entry.from = System.currentTimeMillis();
        entry.until = entry.from + coupon.effectiveDays * DAY;
        List<UserCoupon> own = userCoupons.get(userId);
        if (own == null) {
            own = new ArrayList<UserCoupon>();
            userCoupons.put(userId, own);
        }
        own.add(entry);
        return 0;
    }

    /** The user's coupons still usable (available) or used / expired. */
    public synchronized List<UserCoupon> userCoupons(int userId, boolean available) {
        List<UserCoupon> found = new ArrayList<UserCoupon>();
        List<UserCoupon> own = userCoupons.get(userId);
        long now = System.currentTimeMillis();
        if (own != null) {
            for (UserCoupon entry : own) {
                if ((!entry.used && entry.until > now) == available) {
                    found.add(entry);
                }
            }
        }
        return found;
    }

    public synchronized Address address(int userId) {
        return addresses.get(userId);
    }

    public synchronized void setAddress(int userId, Address address) {
        addresses.put(userId, address);
    }

    public synchronized VipTaskDef addVipTask(int conditionType, String name, int awardDays) {
        VipTaskDef task = new VipTaskDef();
        task.conditionType = conditionType;
        task.name = name;
        task.awardDays = awardDays;
        vipTasks.add(task);
        return task;
    }

    /** 0 not done, 1 done (award waiting), 2 award taken. */
    public synchronized int taskState(int userId, int conditionType) {
        Integer state = taskStates.get(userId + "|" + conditionType);
        return state == null ? 0 : state;
    }

    public synchronized void completeTask(int userId, int conditionType) {
        if (taskState(userId, conditionType) == 0) {
            taskStates.put(userId + "|" + conditionType, 1);
        }
    }

    /** Gives a done task's award (its days of membership) once: true when given. */
    public synchronized boolean takeTaskAward(User user, int conditionType) {
        if (user == null || taskState(user.id, conditionType) != 1) {
            return false;
        }
        for (VipTaskDef task : vipTasks) {
            if (task.conditionType == conditionType) {
                taskStates.put(user.id + "|" + conditionType, 2);
                addVipDays(user, task.awardDays, false);
                return true;
            }
        }
        return false;
    }

    /** Records that the user looked at a VIP zone: true the first time. */
    public synchronized boolean browseZone(int userId, int zoneId) {
        return browsedZones.add(userId + "|" + zoneId);
    }

    // ---- main screen: daily sign-in, coin gifts, adverts, favourites, login log, uploads ----

    /** Coins for the 1st..7th day in a row of signing in; the 8th day starts again at the 1st. */
    public static final int[] SIGN_COINS = {1, 2, 3, 4, 5, 6, 10};
    public static final int ALREADY_SIGNED = 300001;

    /** Coins an operator gave a user, shown to the user once (GIVE_MXB). */
    public static class CoinGift {
        public int coins;
        public String cause;
    }

    /** A main-screen advert: typeKey 1 a book (typeValue {"id","name","author","type"}), 7 a web page, ... */
    public static class Advert {
        public int id;
        public String name;
        /** the picture's path under the server's address. */
        public String bannerPath;
        public int typeKey;
        public String typeValue;
    }

    /** the day (days since 1970, UTC) a user last signed in, and how many days in a row up to it. */
    private final Map<Integer, long[]> signs = new HashMap<Integer, long[]>();
    private final Map<Integer, List<CoinGift>> coinGifts = new HashMap<Integer, List<CoinGift>>();
    final List<Advert> adverts = new ArrayList<Advert>();
    /** the books each user keeps in their collection (GUIDs, in the order added). */
    private final Map<Integer, List<String>> favourites = new HashMap<Integer, List<String>>();
    private final List<String> logins = new ArrayList<String>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

    static long today() {
        return Math.floorDiv(System.currentTimeMillis(), DAY);
    }

    /** Days in a row the user has signed in, counting today or, when not yet signed today, up to yesterday. */
    public synchronized int signDays(int userId) {
        long[] sign = signs.get(userId);
        return sign != null && sign[0] >= today() - 1 ? (int) sign[1] : 0;
    }

    public synchronized boolean signedToday(int userId) {
        long[] sign = signs.get(userId);
        return sign != null && sign[0] == today();
    }

    /** The coins signing in today gives (or gave). */
    public synchronized int signCoinsToday(int userId) {
        int days = signedToday(userId) ? signDays(userId) : signDays(userId) + 1;
        return SIGN_COINS[(days - 1) % SIGN_COINS.length];
    }

    /** Signs the user in for today and adds the day's coins: the coins, or -ALREADY_SIGNED. */
    public synchronized int signIn(User user) {
        if (signedToday(user.id)) {
            return -ALREADY_SIGNED;
        }
        int coins = signCoinsToday(user.id);
        signs.put(user.id, new long[]{today(), signDays(user.id) + 1});
        user.coins += coins;
        return coins;
    }

    /** Gives the user coins now; the gift is shown once by takeCoinGifts. */
    public synchronized void giveCoins(User user, int coins, String cause) {
        user.coins += coins;
        CoinGift gift = new CoinGift();
        gift.coins = coins;
        gift.cause = cause;
        List<CoinGift> pending = coinGifts.get(user.id);
        if (pending == null) {
            pending = new ArrayList<CoinGift>();
            coinGifts.put(user.id, pending);
        }
        pending.add(gift);
    }

    /** The gifts not yet shown to the user; they count as shown from now on. */
    public synchronized List<CoinGift> takeCoinGifts(int userId) {
        List<CoinGift> pending = coinGifts.remove(userId);
        return pending == null ? new ArrayList<CoinGift>() : pending;
    }

    public synchronized Advert addAdvert(int id, String name, String bannerPath, int typeKey, String typeValue) {
        Advert advert = new Advert();
        advert.id = id;
        advert.name = name;
        advert.bannerPath = bannerPath;
        advert.typeKey = typeKey;
        advert.typeValue = typeValue;
        adverts.add(advert);
        return advert;
    }

    public synchronized List<Advert> adverts() {
        return new ArrayList<Advert>(adverts);
    }

    /** Adds a stored book to the user's collection (once). */
    public synchronized boolean addFavourite(int userId, String bookGuid) {
        if (book(bookGuid) == null) {
            return false;
        }
        List<String> own = favourites.get(userId);
        if (own == null) {
            own = new ArrayList<String>();
            favourites.put(userId, own);
        }
        if (!own.contains(bookGuid)) {
            own.add(bookGuid);
        }
        return true;
    }

    /** Takes the books off the user's collection: how many were in it. */
    public synchronized int removeFavourites(int userId, List<String> bookGuids) {
        List<String> own = favourites.get(userId);
        int removed = 0;
        if (own != null) {
            for (String guid : bookGuids) {
                if (own.remove(guid)) {
                    removed++;
                }
            }
        }
        return removed;
    }

    public synchronized List<Book> favourites(int userId) {
        List<Book> found = new ArrayList<Book>();
        List<String> own = favourites.get(userId);
        if (own != null) {
            for (String guid : own) {
                found.add(books.get(guid));
            }
        }
        return found;
    }

    public synchronized void logLogin(int userId, String deviceId) {
        logins.add(userId + "|" + deviceId + "|" + System.currentTimeMillis());
    }

    public synchronized List<String> logins() {
        return new ArrayList<String>(logins);
    }

    public synchronized void putUpload(String key, byte[] bytes) {
        uploads.put(key, bytes);
    }

    public synchronized byte[] upload(String key) {
        return uploads.get(key);
    }

    /** The books activated with the code (deviceUnique) on this device or for this user. */
    public synchronized List<Book> activatedWith(int userId, String deviceId, String code) {
        List<Book> found = new ArrayList<Book>();
        ActivationCode entry = code == null ? null : codes.get(code.trim());
        if (entry != null && entry.code.equals(activationCode(userId, deviceId, entry.bookGuid))) {
            Book book = book(entry.bookGuid);
            if (book != null) {
                found.add(book);
            }
        }
        return found;
    }

    // ---- guests, reading records ----

    /** device id to the guest user made for it. */
    private final Map<String, Integer> temporaryUsers = new HashMap<String, Integer>();
    /** "userId|bookGuid" to the seconds read in all. */
    private final Map<String, Long> readDurations = new HashMap<String, Long>();
    /** failed downloads and reading logs as sent, each "kind userId text". */
    private final List<String> readLogs = new ArrayList<String>();

    /** The guest user of the device, made on its first request and the same afterwards. */
    public synchronized User temporaryUser(String deviceId) {
        Integer id = temporaryUsers.get(deviceId);
        if (id != null) {
            return users.get(id);
        }
        User user = new User();
        user.id = nextUserId++;
        user.devices.add(deviceId);
        users.put(user.id, user);
        temporaryUsers.put(deviceId, user.id);
        return user;
    }

    /** Adds seconds read to the user's total for the book: the new total. */
    public synchronized long addReadDuration(int userId, String bookGuid, long seconds) {
        String key = userId + "|" + bookGuid;
        Long total = readDurations.get(key);
        long sum = (total == null ? 0 : total) + seconds;
        readDurations.put(key, sum);
        return sum;
    }

    public synchronized long readDuration(int userId, String bookGuid) {
        Long total = readDurations.get(userId + "|" + bookGuid);
        return total == null ? 0 : total;
    }

    public synchronized void logRead(String kind, int userId, String text) {
        readLogs.add(kind + " " + userId + " " + text);
    }

    public synchronized List<String> readLogs() {
        return new ArrayList<String>(readLogs);
    }

    // ---- quizzes (qa: exams and brain war) ----

    /** A quiz (exam): its questions, and the best accuracy (%) of each user who committed answers. */
    public static class Quiz {
        public int id;
        public String name;
        /** the brain-war category it is listed under (0 none), and the guid of the book it belongs to (null none). */
        public int categoryId;
        public String bookGuid;
        public final List<QuizQuestion> questions = new ArrayList<QuizQuestion>();
        public final Map<Integer, Integer> best = new LinkedHashMap<Integer, Integer>();
        /** each user's best attempt: question id to whether it was answered right. */
        public final Map<Integer, Map<Integer, Boolean>> bestAnswers = new HashMap<Integer, Map<Integer, Boolean>>();
    }

    /** A question: its answers (answer id to word, in order) and the ids of the correct ones. */
    public static class QuizQuestion {
        public int id;
        public String word;
        public String analysis = "";
        public final Map<Integer, String> answers = new LinkedHashMap<Integer, String>();
        public final Set<Integer> correct = new HashSet<Integer>();
    }

    /** A brain-war category as the home screen lists it. */
    public static class BrainCategory {
        public int id;
        public String name;
        public String pic = "";
    }

    /** A user's brain-war record: {win, draw, lose, medals}. */
    private final Map<Integer, int[]> brainRecords = new HashMap<Integer, int[]>();
    private final List<BrainCategory> brainCategories = new ArrayList<BrainCategory>();
    private final Map<Integer, Quiz> quizzes = new LinkedHashMap<Integer, Quiz>();
    private int nextAnswerId = 1;

    public synchronized Quiz addQuiz(int id, String name) {
        Quiz quiz = new Quiz();
        quiz.id = id;
        quiz.name = name;
        quizzes.put(id, quiz);
        return quiz;
    }

    /** Adds a question whose answers are the words given; the answers at the indexes in correct are right. */
    public synchronized QuizQuestion addQuestion(Quiz quiz, int id, String word, String analysis, String[] answers, int... correct) {
        QuizQuestion question = new QuizQuestion();
        question.id = id;
        question.word = word;
        question.analysis = analysis;
        for (int i = 0; i < answers.length; i++) {
            int answerId = nextAnswerId++;
            question.answers.put(answerId, answers[i]);
            for (int index : correct) {
                if (index == i) {
                    question.correct.add(answerId);
                }
            }
        }
        quiz.questions.add(question);
        return question;
    }

    public synchronized Quiz quiz(int id) {
        return quizzes.get(id);
    }

    public synchronized List<Quiz> quizzes() {
        return new ArrayList<Quiz>(quizzes.values());
    }

    /** The id of the book's quiz; 0 when it has none. */
    public synchronized int bookQuizId(String bookGuid) {
        for (Quiz quiz : quizzes.values()) {
            if (bookGuid != null && bookGuid.equals(quiz.bookGuid)) {
                return quiz.id;
            }
        }
        return 0;
    }

    /**
     * Scores a user's answers (question id to the answer ids chosen): a question is right when exactly its correct
     * answers were chosen. Keeps the user's best accuracy; returns this attempt's accuracy (%, cut), -1 for no quiz.
     */
    public synchronized int commitQuiz(int userId, int quizId, Map<Integer, Set<Integer>> chosen) {
        Quiz quiz = quizzes.get(quizId);
        if (quiz == null || quiz.questions.isEmpty()) {
            return -1;
        }
        int right = 0;
        Map<Integer, Boolean> answers = new LinkedHashMap<Integer, Boolean>();
        for (QuizQuestion question : quiz.questions) {
            Set<Integer> answer = chosen.get(question.id);
            boolean ok = answer != null && answer.equals(question.correct);
            answers.put(question.id, ok);
            if (ok) {
                right++;
            }
        }
        int accuracy = right * 100 / quiz.questions.size();
        Integer best = quiz.best.get(userId);
        if (best == null || best < accuracy) {
            quiz.best.put(userId, accuracy);
            quiz.bestAnswers.put(userId, answers);
        }
        return accuracy;
    }

    /** The user's place (from 1) among the quiz's users by best accuracy. */
    public synchronized int quizRank(int userId, int quizId) {
        Quiz quiz = quizzes.get(quizId);
        Integer mine = quiz == null ? null : quiz.best.get(userId);
        if (mine == null) {
            return 0;
        }
        int rank = 1;
        for (int other : quiz.best.values()) {
            if (other > mine) {
                rank++;
            }
        }
        return rank;
    }

    /** How many of the quiz's other users the user's best accuracy beats. */
    public synchronized int quizSurpassed(int userId, int quizId) {
        Quiz quiz = quizzes.get(quizId);
        Integer mine = quiz == null ? null : quiz.best.get(userId);
        int count = 0;
        if (mine != null) {
            for (int other : quiz.best.values()) {
                if (other < mine) {
                    count++;
                }
            }
        }
        return count;
    }

    public synchronized BrainCategory addBrainCategory(int id, String name) {
        BrainCategory category = new BrainCategory();
        category.id = id;
        category.name = name;
        brainCategories.add(category);
        return category;
    }

    public synchronized List<BrainCategory> brainCategories() {
        return new ArrayList<BrainCategory>(brainCategories);
    }

    /** Counts a brain-war match for the user: result 1 won, 0 drawn, -1 lost. */
    public synchronized void recordBrainMatch(int userId, int result) {
        brainRecord(userId);
        brainRecords.get(userId)[result > 0 ? 0 : result == 0 ? 1 : 2]++;
    }

    /** The user's {win, draw, lose, medals}. */
    public synchronized int[] brainRecord(int userId) {
        int[] record = brainRecords.get(userId);
        if (record == null) {
            record = new int[4];
            brainRecords.put(userId, record);
        }
        return record.clone();
    }

    // ---------------------------------------------------------------- payment orders (CommerceApi)

    /** An order made for a payment channel (alipay, wechat, qq); paid once the channel reports it. */
    public static class Order {
        public String orderNo;
        public int userId;
        public String channel;
        public int priceId;
        public int price;
        /** 0 plain recharge, 1 first-charge bag, 2 course unit, 3 lucky bag, 4 VIP. */
        public int type;
        public int itemId;
        public int vipDays;
        public boolean paid;
        public boolean presentGiven;
        public long createdAt = System.currentTimeMillis();
    }

    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();

    public synchronized Order newOrder(int userId, String channel, int priceId, int price, int type, int itemId, int vipDays) {
        Order order = new Order();
        order.orderNo = channel + "-" + (orders.size() + 1) + "-" + userId;
        order.userId = userId;
        order.channel = channel;
        order.priceId = priceId;
        order.price = price;
        order.type = type;
        order.itemId = itemId;
        order.vipDays = vipDays;
        orders.put(order.orderNo, order);
        return order;
    }

    public synchronized Order order(String orderNo) {
        return orders.get(orderNo);
    }

    public synchronized List<Order> orders() {
        return new ArrayList<Order>(orders.values());
    }

    /** The payment channel's notice that the order is paid: a VIP order adds its days of membership. */
    public synchronized boolean payOrder(String orderNo) {
        Order order = orders.get(orderNo);
        if (order == null || order.paid) {
            return false;
        }
        order.paid = true;
        User user = user(order.userId);
        if (order.type == 4 && user != null) {
            addVipDays(user, order.vipDays, true);
        }
        return true;
    }

    /** The first-charge bag on offer (FIRST_CHARGE_INFO): its price, end date, gifts {type, num} and books. */
    public static class FirstCharge {
        public int price;
        public String endDate;
        public final List<int[]> gifts = new ArrayList<int[]>();
        public final List<String> bookGuids = new ArrayList<String>();
    }

    public volatile FirstCharge firstCharge;

    /** A recharge package (coin/price/list): its id, its price in yuan and the diamonds it buys. */
    public static class CoinPrice {
        public int id;
        public int price;
        public int mxz;
    }

    private final List<CoinPrice> coinPrices = new ArrayList<CoinPrice>();

    {
        addCoinPrice(1, 6, 60);
        addCoinPrice(2, 30, 300);
        addCoinPrice(3, 98, 980);
    }

    public synchronized CoinPrice addCoinPrice(int id, int price, int mxz) {
        CoinPrice coinPrice = new CoinPrice();
        coinPrice.id = id;
        coinPrice.price = price;
        coinPrice.mxz = mxz;
        coinPrices.add(coinPrice);
        return coinPrice;
    }

    public synchronized List<CoinPrice> coinPrices() {
        return new ArrayList<CoinPrice>(coinPrices);
    }

    /** The recharge package with this id, or null. */
    public synchronized CoinPrice coinPrice(int id) {
        for (CoinPrice coinPrice : coinPrices) {
            if (coinPrice.id == id) {
                return coinPrice;
            }
        }
        return null;
    }

    /** Whether the user paid a first-charge bag order. */
    public synchronized boolean boughtFirstCharge(int userId) {
        for (Order order : orders.values()) {
            if (order.userId == userId && order.type == 1 && order.paid) {
                return true;
            }
        }
        return false;
    }

    // ---- interest tags and free starter books (AccountApi) ----

    /** the school grades a profile can name (GET_GRADE), by gradeID. */
    public static final Map<Integer, String> GRADES = new LinkedHashMap<Integer, String>();

    static {
        String[] names = {"幼儿园小班", "幼儿园中班", "幼儿园大班", "一年级", "二年级", "三年级", "四年级", "五年级", "六年级"};
        for (int i = 0; i < names.length; i++) {
            GRADES.put(i + 1, names[i]);
        }
    }

    /** the tag ids each user chose on SelecTagActivity, by user id. */
    private final Map<Integer, List<Integer>> chosenTags = new HashMap<Integer, List<Integer>>();
    /** the free starter books each user took, by user id. */
    private final Map<Integer, List<String>> starterBooks = new HashMap<Integer, List<String>>();

    /** Keeps the user's choice of interest tags ("1,3"); ids of no tag are left out. */
    public synchronized void chooseTags(User user, String tagIds) {
        List<Integer> ids = new ArrayList<Integer>();
        for (String id : tagIds.split(",")) {
            try {
                int tagId = Integer.parseInt(id.trim());
                if (tags.containsKey(tagId) && !ids.contains(tagId)) {
                    ids.add(tagId);
                }
            } catch (NumberFormatException e) {
                // not a tag id
            }
        }
        chosenTags.put(user.id, ids);
    }

    public synchronized List<Integer> chosenTags(User user) {
        List<Integer> ids = chosenTags.get(user.id);
        return ids == null ? new ArrayList<Integer>() : new ArrayList<Integer>(ids);
    }

    /** Up to max books for the user's chosen tags first, then any others. */
    public synchronized List<Book> starterBooks(User user, int max) {
        List<Integer> ids = chosenTags(user);
        List<Book> list = new ArrayList<Book>();
        for (Book book : books.values()) {
            if (ids.contains(book.tagId) && list.size() < max) {
                list.add(book);
            }
        }
        for (Book book : books.values()) {
            if (!list.contains(book) && list.size() < max) {
                list.add(book);
            }
        }
        return list;
    }

    public synchronized boolean tookStarterBooks(User user) {
        return starterBooks.containsKey(user.id);
    }

    /** Gives the user the starter books once; null when they were taken already. */
    public synchronized List<Book> takeStarterBooks(User user, int max) {
        if (tookStarterBooks(user)) {
            return null;
        }
        List<Book> list = starterBooks(user, max);
        List<String> guids = new ArrayList<String>();
        for (Book book : list) {
            guids.add(book.guid);
        }
        starterBooks.put(user.id, guids);
        return list;
    }

    public synchronized List<String> takenStarterBooks(User user) {
        List<String> guids = starterBooks.get(user.id);
        return guids == null ? new ArrayList<String>() : new ArrayList<String>(guids);
    }

    /** A message of the message center (GetUserMessage): userId 0 is for everybody. */
    public static class Message {
        public int id;
        public int userId;
        public String title;
        public String url;
        public String sender;
        public String icon = "";
        /** "yyyy-MM-dd H:m:s", as the app parses it. */
        public String createDate;
    }

    private final List<Message> messages = new ArrayList<Message>();
    /** "userId|deviceId" to the ids of the messages already delivered there. */
    private final Map<String, java.util.Set<Integer>> deliveredMessages = new HashMap<String, java.util.Set<Integer>>();

    /** Posts a message to the user (0: to everybody). */
    public synchronized Message addMessage(int userId, String title, String url, String sender) {
        Message message = new Message();
        message.id = messages.size() + 1;
        message.userId = userId;
        message.title = title;
        message.url = url;
        message.sender = sender;
        message.createDate = new java.text.SimpleDateFormat("yyyy-MM-dd H:m:s", java.util.Locale.CHINA).format(new java.util.Date());
        messages.add(message);
        return message;
    }

    /**
     * The user's messages on that device; onlyNew: just those not delivered there yet, which count
     * as delivered from now on.
     */
    public synchronized List<Message> messagesFor(int userId, String deviceId, boolean onlyNew) {
        String key = userId + "|" + deviceId;
        java.util.Set<Integer> delivered = deliveredMessages.get(key);
        if (delivered == null) {
            delivered = new java.util.HashSet<Integer>();
            deliveredMessages.put(key, delivered);
        }
        List<Message> list = new ArrayList<Message>();
        for (Message message : messages) {
            if ((message.userId == 0 || message.userId == userId) && !(onlyNew && delivered.contains(message.id))) {
                list.add(message);
                delivered.add(message.id);
            }
        }
        return list;
    }

    /** The share (percent, rounded down) of the other users that have fewer coins than this one. */
    public synchronized int coinRankRatio(User user) {
        int others = 0;
        int fewer = 0;
        for (User other : users.values()) {
            if (other != user) {
                others++;
                if (other.coins < user.coins) {
                    fewer++;
                }
            }
        }
        return others == 0 ? 0 : fewer * 100 / others;
    }

    /** A section of a book's knowledge tree: its chapter, and the quiz that tests it. */
    public static class KnowledgeSection {
        public String bookGuid;
        public String chapter;
        public int id;
        public String name;
        public int quizId;
    }

    /** The best accuracy (%) a section's quiz needs before the next section opens. */
    public static final int SECTION_PASS = 60;
    private final List<KnowledgeSection> knowledgeSections = new ArrayList<KnowledgeSection>();

    public synchronized KnowledgeSection addKnowledgeSection(String bookGuid, String chapter, int id, String name, int quizId) {
        KnowledgeSection section = new KnowledgeSection();
        section.bookGuid = bookGuid;
        section.chapter = chapter;
        section.id = id;
        section.name = name;
        section.quizId = quizId;
        knowledgeSections.add(section);
        return section;
    }

    /** The sections of the book's tree in order; every book's when the guid names no tree (the user's whole tree). */
    public synchronized List<KnowledgeSection> knowledgeSections(String bookGuid) {
        List<KnowledgeSection> found = new ArrayList<KnowledgeSection>();
        for (KnowledgeSection section : knowledgeSections) {
            if (section.bookGuid.equals(bookGuid)) {
                found.add(section);
            }
        }
        return found.isEmpty() ? new ArrayList<KnowledgeSection>(knowledgeSections) : found;
    }

    /** The user's best accuracy (%) on the quiz; -1 when not played. */
    public synchronized int bestAccuracy(int userId, int quizId) {
        Quiz quiz = quizzes.get(quizId);
        Integer best = quiz == null ? null : quiz.best.get(userId);
        return best == null ? -1 : best;
    }

    // ---- book comments (store helper) ----

    public static class BookComment {
        public int id;
        public String bookGuid;
        public int userId;
        public String content;
        public float stars;
        public String time;
        public boolean deleted;
    }

    private final List<BookComment> bookComments = new ArrayList<BookComment>();

    /** A user's comment (text and stars) on a stored book; null when the user or the book is unknown. */
    public synchronized BookComment addBookComment(int userId, String bookGuid, String content, float stars) {
        if (users.get(userId) == null || book(bookGuid) == null) {
            return null;
        }
        BookComment comment = new BookComment();
        comment.id = bookComments.size() + 1;
        comment.bookGuid = book(bookGuid).guid;
        comment.userId = userId;
        comment.content = content == null ? "" : content;
        comment.stars = stars;
        comment.time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new java.util.Date());
        bookComments.add(comment);
        return comment;
    }

    /** The book's comments that have text, newest first. */
    public synchronized List<BookComment> bookComments(String bookGuid) {
        List<BookComment> found = new ArrayList<BookComment>();
        for (BookComment comment : bookComments) {
            if (comment.bookGuid.equalsIgnoreCase(bookGuid) && comment.content.length() > 0 && !comment.deleted) {
                found.add(0, comment);
            }
        }
        return found;
    }

    /** Course feedback as sent: "userId|courseId|unitId|contactWay|content". */
    private final List<String> courseFeedback = new ArrayList<String>();

    public synchronized void addCourseFeedback(int userId, int courseId, int unitId, String contactWay, String content) {
        courseFeedback.add(userId + "|" + courseId + "|" + unitId + "|" + contactWay + "|" + content);
    }

    public synchronized List<String> courseFeedback() {
        return new ArrayList<String>(courseFeedback);
    }

    /** An app release the version check offers: its version name, notes and APK address. */
    public static class Release {
        public String version;
        public String desc = "";
        public String path = "";
        public boolean force;
    }

    /** The release offered now; null: none newer than the app's own version. */
    public volatile Release release;
    /** The lowest app version served: an older one is answered that it must update (ErrCode 100038). */
    public volatile String lowestVersion = "6.0.0";

    /** The limited-time free books (GET_LIMITED_TIME, LIMITED_TIME_BOOKS): their guids and the end of the offer (ms). */
    public final List<String> limitedFreeBooks = new ArrayList<String>();
    public volatile long limitedFreeUntil;
    /** The books free to VIP members (ALL_VIP_BOOK), by guid. */
    public final List<String> vipBooks = new ArrayList<String>();

    /** The magic lamp's current offer (MAGIC_LAMP_URL): a number that changes with each new offer, and its book. */
    public volatile int magicLampId;
    public volatile String magicLampBook;

    /** A private letter: text, or an image (content is its address). */
    public static class LetterItem {
        public int id;
        public int listId;
        public int senderId;
        public String type;
        public String content;
        /** "yyyy-MM-dd HH:mm:ss", so that letters sort by it. */
        public String time;
    }

    /** The letters between two users. */
    public static class LetterList {
        public int id;
        public int userA;
        public int userB;
        public final List<LetterItem> items = new ArrayList<LetterItem>();
        /** the users who deleted the conversation: it is gone from their list until a new letter comes. */
        final java.util.Set<Integer> hiddenFor = new java.util.HashSet<Integer>();

        public int other(int userId) {
            return userA == userId ? userB : userA;
        }
    }

    private final Map<Integer, java.util.Set<Integer>> friends = new HashMap<Integer, java.util.Set<Integer>>();
    private final List<LetterList> letterLists = new ArrayList<LetterList>();
    private int nextLetterId = 1;

    /** Makes the two users friends of each other. */
    public synchronized void addFriends(User a, User b) {
        for (User[] pair : new User[][] {{a, b}, {b, a}}) {
            java.util.Set<Integer> set = friends.get(pair[0].id);
            if (set == null) {
                set = new java.util.LinkedHashSet<Integer>();
                friends.put(pair[0].id, set);
            }
            set.add(pair[1].id);
        }
    }

    public synchronized List<User> friendsOf(int userId) {
        List<User> list = new ArrayList<User>();
        java.util.Set<Integer> set = friends.get(userId);
        for (Integer id : set == null ? new java.util.HashSet<Integer>() : set) {
            if (users.containsKey(id)) {
                list.add(users.get(id));
            }
        }
        return list;
    }

    /** The user's conversations that hold letters and were not deleted by the user. */
    public synchronized List<LetterList> letterListsOf(int userId) {
        List<LetterList> list = new ArrayList<LetterList>();
        for (LetterList letters : letterLists) {
            if ((letters.userA == userId || letters.userB == userId) && !letters.items.isEmpty()
                    && !letters.hiddenFor.contains(userId)) {
                list.add(letters);
            }
        }
        return list;
    }

    public synchronized LetterList letterList(int id) {
        for (LetterList letters : letterLists) {
            if (letters.id == id) {
                return letters;
            }
        }
        return null;
    }

    /**
     * A letter from the sender into the conversation listId, or (listId 0) into the one with the
     * receiver, which is begun when there is none; null when the sender is not in that conversation
     * or the receiver is no user.
     */
    public synchronized LetterItem sendLetter(int listId, int senderId, int receiverId, String type, String content) {
        LetterList letters = listId != 0 ? letterList(listId) : null;
        if (listId == 0) {
            if (!users.containsKey(senderId) || !users.containsKey(receiverId) || senderId == receiverId) {
                return null;
            }
            for (LetterList existing : letterLists) {
                if ((existing.userA == senderId && existing.userB == receiverId)
                        || (existing.userA == receiverId && existing.userB == senderId)) {
                    letters = existing;
                }
            }
            if (letters == null) {
                letters = new LetterList();
                letters.id = letterLists.size() + 1;
                letters.userA = senderId;
                letters.userB = receiverId;
                letterLists.add(letters);
            }
        }
        if (letters == null || (letters.userA != senderId && letters.userB != senderId)) {
            return null;
        }
        LetterItem item = new LetterItem();
        item.id = nextLetterId++;
        item.listId = letters.id;
        item.senderId = senderId;
        item.type = type;
        item.content = content;
        item.time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA).format(new java.util.Date());
        letters.items.add(item);
        letters.hiddenFor.clear();
        return item;
    }

    /** The user deletes the conversation from their list: false when it is not theirs. */
    public synchronized boolean deleteLetterList(int listId, int userId) {
        LetterList letters = letterList(listId);
        if (letters == null || (letters.userA != userId && letters.userB != userId)) {
            return false;
        }
        letters.hiddenFor.add(userId);
        return true;
    }

    /** The sender takes back one of their letters: false when it is no letter of theirs. */
    public synchronized boolean deleteLetter(int letterId, int userId) {
        for (LetterList letters : letterLists) {
            for (LetterItem item : letters.items) {
                if (item.id == letterId) {
                    return item.senderId == userId && letters.items.remove(item);
                }
            }
        }
        return false;
    }

    /** A reply to a user's novice guide post (COMMENT_REPLY_MESSAGE, rootId = the user's id). */
    public static class GuideReply {
        public int rootId;
        public String content;
        public String replyerName;
        public String replyerIcon = "";
        /** "yyyy-MM-dd HH:mm:ss", so that replies sort by it. */
        public String replyTime;
    }

    private final List<GuideReply> guideReplies = new ArrayList<GuideReply>();

    public synchronized GuideReply addGuideReply(int rootId, String content, String replyerName, String replyTime) {
        GuideReply reply = new GuideReply();
        reply.rootId = rootId;
        reply.content = content;
        reply.replyerName = replyerName;
        reply.replyTime = replyTime;
        guideReplies.add(reply);
        return reply;
    }

    /** The replies to the user's guide post made after the time ("" for all), newest first. */
    public synchronized List<GuideReply> guideRepliesAfter(int rootId, String time) {
        List<GuideReply> list = new ArrayList<GuideReply>();
        for (GuideReply reply : guideReplies) {
            if (reply.rootId == rootId && (time.length() == 0 || reply.replyTime.compareTo(time) > 0)) {
                list.add(reply);
            }
        }
        java.util.Collections.sort(list, new java.util.Comparator<GuideReply>() {
            public int compare(GuideReply a, GuideReply b) {
                return b.replyTime.compareTo(a.replyTime);
            }
        });
        return list;
    }

    /** A system notice (the user center's notice list): userId 0 is for everybody. */
    public static class Notice {
        public int id;
        public int userId;
        public String title;
        public String url;
        public int type;
        /** "yyyy-MM-dd HH:mm:ss.SSS", as the app sends its bound. */
        public String sendTime;
    }

    private final List<Notice> notices = new ArrayList<Notice>();

    public synchronized Notice addNotice(int userId, String title, String url, int type, String sendTime) {
        Notice notice = new Notice();
        notice.id = notices.size() + 1;
        notice.userId = userId;
        notice.title = title;
        notice.url = url;
        notice.type = type;
        notice.sendTime = sendTime;
        notices.add(notice);
        return notice;
    }

    /** The user's notices sent after the time, newest first. */
    public synchronized List<Notice> noticesAfter(int userId, String time) {
        List<Notice> list = new ArrayList<Notice>();
        for (Notice notice : notices) {
            if ((notice.userId == 0 || notice.userId == userId) && notice.sendTime.compareTo(time == null ? "" : time) > 0) {
                list.add(0, notice);
            }
        }
        java.util.Collections.sort(list, new java.util.Comparator<Notice>() {
            public int compare(Notice a, Notice b) {
                return b.sendTime.compareTo(a.sendTime);
            }
        });
        return list;
    }

    /** Invites: the mobile number a friend took an invite for, to the inviter's id (the first invite counts). */
    private final Map<String, Integer> invites = new LinkedHashMap<String, Integer>();
    /** The inviter's points for each invited friend who signed up. */
    public static final int INVITE_POINTS = 10;

    /** Records a friend's taking of the user's invite; false for no number, or one invited or signed up already. */
    public synchronized boolean invite(int inviterId, String mobile) {
        if (mobile == null || mobile.trim().length() == 0 || invites.containsKey(mobile.trim()) || userByMobile(mobile.trim()) != null) {
            return false;
        }
        invites.put(mobile.trim(), inviterId);
        return true;
    }

    /** Whether the user came through an invite: their number took one. */
    public synchronized boolean invited(User user) {
        return user.mobile != null && invites.containsKey(user.mobile);
    }

    /** The user's invites: {taken, of those the friends who signed up}. */
    public synchronized int[] invites(int inviterId) {
        int[] count = new int[2];
        for (Map.Entry<String, Integer> invite : invites.entrySet()) {
            if (invite.getValue() == inviterId) {
                count[0]++;
                count[1] += userByMobile(invite.getKey()) != null ? 1 : 0;
            }
        }
        return count;
    }

    /** The share-to-get-a-book-free activity (SHARE_BOOKFREEGET_*): its id, and the shares saved as "userId|bookGuid". */
    public static final int FREE_SHARE_ACTIVITY = 40;
    public final List<String> freeShares = new ArrayList<String>();

    /** The users who took the web activity's coins (GET_ACTIVITY_MXB), by activity type. */
    private final Map<String, Boolean> activityCoinsTaken = new HashMap<String, Boolean>();

    /** The activity's coins for the user, once: the coins given, or 0 when they were taken before. */
    public synchronized int takeActivityCoins(User user, String type, int coins) {
        String key = type + "|" + user.id;
        if (activityCoinsTaken.containsKey(key)) {
            return 0;
        }
        activityCoinsTaken.put(key, Boolean.TRUE);
        user.coins += coins;
        return coins;
    }

    /** A code the coupon page (ExchangeCouponsActivity) exchanges once for its coins and books. */
    public static class ExchangeCode {
        public String code;
        public int coins;
        public final List<String> bookGuids = new ArrayList<String>();
        /** the user who exchanged it; 0 while unused. */
        public int usedBy;
    }

    private final Map<String, ExchangeCode> exchangeCodes = new HashMap<String, ExchangeCode>();

    /** Stores a code that gives the coins and the books. */
    public synchronized ExchangeCode addExchangeCode(String code, int coins, String... bookGuids) {
        ExchangeCode entry = new ExchangeCode();
        entry.code = code;
        entry.coins = coins;
        entry.bookGuids.addAll(java.util.Arrays.asList(bookGuids));
        exchangeCodes.put(code, entry);
        return entry;
    }

    public synchronized ExchangeCode exchangeCode(String code) {
        return code == null ? null : exchangeCodes.get(code.trim());
    }

    /** Exchanges an unused code: its coins go to the user, its books are unlocked for the user and device. */
    public synchronized boolean exchange(User user, String deviceId, ExchangeCode entry) {
        if (entry.usedBy != 0) {
            return false;
        }
        entry.usedBy = user.id;
        user.coins += entry.coins;
        for (String guid : entry.bookGuids) {
            activations.put(deviceId + "|" + guid, entry.code);
            activations.put("u:" + user.id + "|" + guid, entry.code);
        }
        return true;
    }

    /** Devices the activation code that unlocked the book (for the user or device) may still go on; 0 when none. */
    public synchronized int unlocksLeft(int userId, String deviceId, String bookGuid) {
        String code = activationCode(userId, deviceId, bookGuid);
        ActivationCode entry = code == null ? null : codes.get(code);
        return entry == null ? 0 : Math.max(0, entry.maxDevices - entry.devices.size());
    }

    // ---- book comment praise (comments helper) ----

    /** Who praised each book comment, by comment id. */
    private final Map<Integer, Set<Integer>> commentPraisers = new HashMap<Integer, Set<Integer>>();

    /** The user praises (praise) or takes back the praise of (!praise) the comment; false when the comment is unknown. */
    public synchronized boolean praiseBookComment(int commentId, int userId, boolean praise) {
        if (commentId < 1 || commentId > bookComments.size()) {
            return false;
        }
        if (!commentPraisers.containsKey(commentId)) {
            commentPraisers.put(commentId, new HashSet<Integer>());
        }
        if (praise) {
            commentPraisers.get(commentId).add(userId);
        } else {
            commentPraisers.get(commentId).remove(userId);
        }
        return true;
    }

    /** The users who praise the comment now. */
    public synchronized Set<Integer> commentPraisers(int commentId) {
        Set<Integer> praisers = commentPraisers.get(commentId);
        return praisers == null ? new HashSet<Integer>() : new HashSet<Integer>(praisers);
    }

    /** Its author takes the comment back; false when it is unknown or another's. */
    public synchronized boolean deleteBookComment(int commentId, int userId) {
        if (commentId < 1 || commentId > bookComments.size() || bookComments.get(commentId - 1).userId != userId) {
            return false;
        }
        bookComments.get(commentId - 1).deleted = true;
        return true;
    }

    /** A reply to a book comment; repliedUserId: the user answered (0: the comment's author). */
    public static class CommentReply {
        public int id;
        public int commentId;
        public int userId;
        public int repliedUserId;
        public String content;
        public String clientId;
        public String time;
        public boolean deleted;
    }

    private final List<CommentReply> commentReplies = new ArrayList<CommentReply>();

    /** The user's reply to the comment; null when the user or the comment is unknown. */
    public synchronized CommentReply addCommentReply(int commentId, int userId, int repliedUserId, String content, String clientId) {
        if (users.get(userId) == null || commentId < 1 || commentId > bookComments.size()) {
            return null;
        }
        CommentReply reply = new CommentReply();
        reply.id = commentReplies.size() + 1;
        reply.commentId = commentId;
        reply.userId = userId;
        reply.repliedUserId = repliedUserId;
        reply.content = content == null ? "" : content;
        reply.clientId = clientId;
        reply.time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new java.util.Date());
        commentReplies.add(reply);
        return reply;
    }

    /** Its writer takes the reply back; false when it is unknown or another's. */
    public synchronized boolean deleteCommentReply(int replyId, int userId) {
        if (replyId < 1 || replyId > commentReplies.size() || commentReplies.get(replyId - 1).userId != userId) {
            return false;
        }
        commentReplies.get(replyId - 1).deleted = true;
        return true;
    }

    /** The comment's replies, newest first. */
    public synchronized List<CommentReply> commentReplies(int commentId) {
        List<CommentReply> found = new ArrayList<CommentReply>();
        for (CommentReply reply : commentReplies) {
            if (reply.commentId == commentId && !reply.deleted) {
                found.add(0, reply);
            }
        }
        return found;
    }

    /** The comment (deleted ones too); null when unknown. */
    public synchronized BookComment bookComment(int commentId) {
        return commentId < 1 || commentId > bookComments.size() ? null : bookComments.get(commentId - 1);
    }

    /** Others' replies to the user's comments or to the user, newest first. */
    public synchronized List<CommentReply> repliesTo(int userId) {
        List<CommentReply> found = new ArrayList<CommentReply>();
        for (CommentReply reply : commentReplies) {
            if (!reply.deleted && reply.userId != userId && !bookComments.get(reply.commentId - 1).deleted
                    && (bookComments.get(reply.commentId - 1).userId == userId || reply.repliedUserId == userId)) {
                found.add(0, reply);
            }
        }
        return found;
    }

    /** Reports of replies as sent: "userId|replyId|reason". */
    private final List<String> replyReports = new ArrayList<String>();

    /** The user reports the reply; false when it is unknown. */
    public synchronized boolean reportCommentReply(int userId, int replyId, String reason) {
        if (replyId < 1 || replyId > commentReplies.size()) {
            return false;
        }
        replyReports.add(userId + "|" + replyId + "|" + reason);
        return true;
    }

    public synchronized List<String> replyReports() {
        return new ArrayList<String>(replyReports);
    }

    /** A press banner of the book store (GET_BANNER_LIST): type "1" a web page (content its address), "2" a book (content its GUID), ... */
    public static class PressBanner {
        public int id;
        public String picture;
        public String type;
        public String content;
    }

    private final List<PressBanner> pressBanners = new ArrayList<PressBanner>();

    public synchronized PressBanner addPressBanner(String picture, String type, String content) {
        PressBanner banner = new PressBanner();
        banner.id = pressBanners.size() + 1;
        banner.picture = picture;
        banner.type = type;
        banner.content = content;
        pressBanners.add(banner);
        return banner;
    }

    public synchronized List<PressBanner> pressBanners() {
        return new ArrayList<PressBanner>(pressBanners);
    }

    /**
     * Buys a zone alone from the user's 美学值 (its price, less the value of the user's claimed,
     * unused coupon when it fits the zone; that coupon is then used): 0, or an ErrCode.
     */
    public synchronized int buyZone(int userId, int zoneId, int couponId) {
        User user = users.get(userId);
        Zone zone = zones.get(zoneId);
        if (user == null) {
            return COURSE_NOT_ALLOWED;
        }
        if (zone == null) {
            return NOTHING_TO_BUY;
        }
        if (ownsZone(userId, zoneId)) {
            return ALREADY_BOUGHT;
        }
        UserCoupon coupon = null;
        for (UserCoupon own : userCoupons(userId, true)) {
            if (own.coupon.id == couponId && (own.coupon.type == 1 ? zone.price >= own.coupon.conditionNum
                    : java.util.Arrays.asList(own.coupon.zoneIds.split(",")).contains(String.valueOf(zoneId)))) {
                coupon = own;
            }
        }
        int price = Math.max(0, zone.price - (coupon == null ? 0 : coupon.coupon.coinNum));
        if (user.mxz < price) {
            return NOT_ENOUGH_MXZ;
        }
        user.mxz -= price;
        if (coupon != null) {
            coupon.used = true;
        }
        ownedZones.add(userId + "|" + zoneId);
        return 0;
    }

    /** The zones the user bought (alone or in a package), in the order the zones were added. */
    public synchronized List<Zone> ownedZones(int userId) {
        List<Zone> owned = new ArrayList<Zone>();
        for (Zone zone : zones.values()) {
            if (ownsZone(userId, zone.id)) {
                owned.add(zone);
            }
        }
        return owned;
    }

    // ---- store browsing: zone clicks, search wishes, comment reports, tag groups, publishers ----

    private final Map<Integer, Integer> zoneClicks = new HashMap<Integer, Integer>();

    /** Counts a tap on the zone (ZONE_CLICK): the zone's clicks so far, or 0 when it is unknown. */
    public synchronized int countZoneClick(int zoneId) {
        if (!zones.containsKey(zoneId)) {
            return 0;
        }
        Integer count = zoneClicks.get(zoneId);
        zoneClicks.put(zoneId, count == null ? 1 : count + 1);
        return zoneClicks.get(zoneId);
    }

    /** Books users asked for when the search found none (SEARCH_FEEDBACK): "userName|bookName|bookAuthor". */
    private final List<String> searchWishes = new ArrayList<String>();

    public synchronized void addSearchWish(String userName, String bookName, String bookAuthor) {
        searchWishes.add(userName + "|" + bookName + "|" + bookAuthor);
    }

    public synchronized List<String> searchWishes() {
        return new ArrayList<String>(searchWishes);
    }

    /** Reports of book comments (INFORM_DYNAMIC_COMMENT): "userId|commentId|reason". */
    private final List<String> commentReports = new ArrayList<String>();

    /** The user reports the comment; false when it is unknown or deleted. */
    public synchronized boolean reportBookComment(int userId, int commentId, String reason) {
        BookComment comment = bookComment(commentId);
        if (comment == null || comment.deleted) {
            return false;
        }
        commentReports.add(userId + "|" + commentId + "|" + reason);
        return true;
    }

    public synchronized List<String> commentReports() {
        return new ArrayList<String>(commentReports);
    }

    /** An interest of the all-books page: a group of tags (its "second tags"). */
    public static class TagGroup {
        public int id;
        public String name;
        public final List<Integer> tagIds = new ArrayList<Integer>();
    }

    final Map<Integer, TagGroup> tagGroups = new LinkedHashMap<Integer, TagGroup>();

    /** The person behind a press's books, as the book detail shows them (sex 1 man, 2 woman). */
    public static class Publisher {
        public int pressId;
        public String name;
        public int sex;
        public int teachingAge;
        public String subject;
    }

    final Map<Integer, Publisher> publishers = new HashMap<Integer, Publisher>();

    {
        addTagGroup(101, "故事阅读", 1, 3);
        addTagGroup(102, "探索发现", 2);
        addPublisher(1, "李晓晨", 2, 12, "语文");
        addPublisher(2, "王星河", 1, 8, "科学");
    }

    public synchronized TagGroup addTagGroup(int id, String name, int... tagIds) {
        TagGroup group = new TagGroup();
        group.id = id;
        group.name = name;
        for (int tagId : tagIds) {
            group.tagIds.add(tagId);
        }
        tagGroups.put(id, group);
        return group;
    }

    public synchronized List<TagGroup> tagGroups() {
        return new ArrayList<TagGroup>(tagGroups.values());
    }

    public synchronized TagGroup tagGroup(int id) {
        return tagGroups.get(id);
    }

    public synchronized Publisher addPublisher(int pressId, String name, int sex, int teachingAge, String subject) {
        Publisher publisher = new Publisher();
        publisher.pressId = pressId;
        publisher.name = name;
        publisher.sex = sex;
        publisher.teachingAge = teachingAge;
        publisher.subject = subject;
        publishers.put(pressId, publisher);
        return publisher;
    }

    public synchronized Publisher publisher(int pressId) {
        return publishers.get(pressId);
    }

    // ---- scan channels, DIY books, book states, scan presets, ISLI codes (ReadingApi) ----

    /** A channel a scanned cid QR code names: its books, and the users bound to it. */
    public static class Channel {
        public String id;
        public final List<String> bookGuids = new ArrayList<String>();
        public final Set<Integer> users = new HashSet<Integer>();
    }

    /** A user's own (DIY) picture book kept on the server; status (as the app reads it) 1 passed the audit, 2 under audit, 3 refused, 0 taken down (unloaded) by its maker. */
    public static class DiyBook {
        public String guid;
        public int userId;
        public String name;
        public String author = "";
        public int status = 1;
        public String createTime;
    }

    /** An entry of the scanner's presets (SCAN_PRE): type 9 names the scan-read zone's template, url its tempId. */
    public static class ScanPreset {
        public int type;
        public String name;
        public String url;
    }

    private final Map<String, Channel> channels = new HashMap<String, Channel>();
    private final Map<String, DiyBook> diyBooks = new LinkedHashMap<String, DiyBook>();
    /** books given a newer version: guid to the version's time ("yyyy-MM-dd HH:mm:ss"). */
    private final Map<String, String> bookUpdates = new HashMap<String, String>();
    /** books taken off the store: guid to the reason. */
    private final Map<String, String> delistedBooks = new HashMap<String, String>();
    public final List<ScanPreset> scanPresets = new ArrayList<ScanPreset>();
    /** ISLI codes to the resolution URL (the 3D model's file) each is registered for. */
    private final Map<String, String> isliCodes = new HashMap<String, String>();

    {
        ScanPreset zone = new ScanPreset();
        zone.type = 9;
        zone.name = "扫读专区";
        zone.url = "48";
        scanPresets.add(zone);
    }

    public synchronized Channel addChannel(String id, String... bookGuids) {
        Channel channel = new Channel();
        channel.id = id;
        for (String guid : bookGuids) {
            channel.bookGuids.add(guid);
        }
        channels.put(id, channel);
        return channel;
    }

    /** Binds a known user to the channel; null when either is unknown. */
    public synchronized Channel bindChannel(int userId, String channelId) {
        Channel channel = channelId == null ? null : channels.get(channelId);
        if (channel == null || user(userId) == null) {
            return null;
        }
        channel.users.add(userId);
        return channel;
    }

    public synchronized DiyBook addDiyBook(int userId, String guid, String name, String author) {
        DiyBook book = new DiyBook();
        book.userId = userId;
        book.guid = guid;
        book.name = name;
        book.author = author;
        book.createTime = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        diyBooks.put(guid, book);
        return book;
    }

    public synchronized DiyBook diyBook(String guid) {
        return guid == null ? null : diyBooks.get(guid);
    }

    public synchronized List<DiyBook> diyBooks(int userId) {
        List<DiyBook> list = new ArrayList<DiyBook>();
        for (DiyBook book : diyBooks.values()) {
            if (book.userId == userId) {
                list.add(book);
            }
        }
        return list;
    }

    /** The maker's own DIY book; null when unknown or another's. */
    public synchronized DiyBook ownDiyBook(int userId, String guid) {
        DiyBook book = diyBook(guid);
        return book != null && book.userId == userId ? book : null;
    }

    /** Its maker deletes the DIY book and its uploaded files; false when unknown or another's. */
    public synchronized boolean deleteDiyBook(int userId, String guid) {
        if (ownDiyBook(userId, guid) == null) {
            return false;
        }
        diyBooks.remove(guid);
        uploads.remove("diybook/" + guid + ".zip");
        return true;
    }

    /** The user stops the upload of a DIY book: its uploaded part is dropped; false when the user is unknown or the book another's. */
    public synchronized boolean cancelDiyUpload(int userId, String guid) {
        DiyBook book = diyBook(guid);
        if (user(userId) == null || (book != null && book.userId != userId)) {
            return false;
        }
        uploads.remove("diybook/" + guid + ".zip");
        return true;
    }

    public synchronized void updateBook(String guid, String time) {
        bookUpdates.put(guid, time);
    }

    /** The time of the book's newest version: its update, else its creation; null when unknown. */
    public synchronized String bookVersionTime(String guid) {
        Book book = book(guid);
        return book == null ? null : bookUpdates.containsKey(guid) ? bookUpdates.get(guid) : book.createTime;
    }

    public synchronized void delistBook(String guid, String reason) {
        delistedBooks.put(guid, reason);
    }

    /** Why the book was taken off the store; null when it was not. */
    public synchronized String delistReason(String guid) {
        return delistedBooks.get(guid);
    }

    public synchronized void addIsliCode(String code, String resolutionUrl) {
        isliCodes.put(code, resolutionUrl);
    }

    public synchronized String isliResolution(String code) {
        return code == null ? null : isliCodes.get(code);
    }

    /** editors (userAuthority 1): user id to the press ids ("1,2", or "all") whose books they edit. */
    private final Map<Integer, String> editorPresses = new HashMap<Integer, String>();
    /** pages taken out of books by their editors: guid to marker ids. */
    private final Map<String, Set<String>> deletedPages = new HashMap<String, Set<String>>();

    public synchronized void setEditor(int userId, String pressIds) {
        editorPresses.put(userId, pressIds);
    }

    /** The press ids the user edits the books of; "" when no editor. */
    public synchronized String editorPresses(int userId) {
        String pressIds = editorPresses.get(userId);
        return pressIds == null ? "" : pressIds;
    }

    /** An editor of the book's press takes a page out of it; false when the book is unknown or the user no editor of it. */
    public synchronized boolean deletePage(int userId, String guid, String markerId) {
        Book book = book(guid);
        String pressIds = "," + editorPresses(userId) + ",";
        if (book == null || markerId == null || markerId.length() == 0
                || !(pressIds.equals(",all,") || pressIds.contains("," + book.pressId + ","))) {
            return false;
        }
        if (!deletedPages.containsKey(guid)) {
            deletedPages.put(guid, new java.util.LinkedHashSet<String>());
        }
        deletedPages.get(guid).add(markerId);
        return true;
    }

    public synchronized Set<String> deletedPages(String guid) {
        return deletedPages.containsKey(guid) ? new HashSet<String>(deletedPages.get(guid)) : new HashSet<String>();
    }

    // ---- challenge props, brain-war medals and ranking, daily tasks, reading devices, notices read (rcomm helper) ----

    /** A prop of the challenge prop shop: type 1 revive cards (复活卡), others remove-wrong cards (除错卡); num cards for coinNum 美学值. */
    public static class Prop {
        public int id;
        public int type;
        public int num;
        public int coinNum;
    }

    /** A brain-war medal: type 1 counts PK wins, 2 quizzes answered all right; lit at stars[0], a star for each count reached. */
    public static class Medal {
        public int id;
        public String name;
        public String desc;
        public int type;
        /** the brain-war category the medal's dialog opens (0 none). */
        public int categoryId;
        public int[] stars;
    }

    /** A daily task (TaskApi): conditionType 1 is 20 minutes in the app; award coins once a day. */
    public static class DailyTask {
        public int conditionType;
        public String name;
        public int award;
    }

    /** Cards given for the day's first shared challenge result: {revive, removeWrong}. */
    public static final int[] SHARE_CARDS = {1, 1};
    public final List<Prop> props = new ArrayList<Prop>();
    public final List<Medal> medals = new ArrayList<Medal>();
    public final List<DailyTask> dailyTasks = new ArrayList<DailyTask>();
    /** userId to its cards {revive, removeWrong}. */
    private final Map<Integer, int[]> propCards = new HashMap<Integer, int[]>();
    /** "userId|day" of the shares rewarded, "userId|conditionType|day" of the daily tasks done. */
    private final Set<String> dayRecords = new HashSet<String>();
    /** reading-device code to the phone (unique id) it is bound to; "" while unbound. */
    private final Map<String, String> readingDevices = new HashMap<String, String>();
    /** userId to the newest notice sendTime its notice list has fetched. */
    private final Map<Integer, String> noticesSeen = new HashMap<Integer, String>();

    {
        addProp(1, 1, 1, 10);
        addProp(2, 2, 1, 10);
        addMedal(1, "常胜将军", "PK获胜", 1, 0, 1, 5, 10);
        addMedal(2, "答题达人", "答题全对", 2, 0, 1, 3, 5);
        DailyTask online = new DailyTask();
        online.conditionType = 1;
        online.name = "每日在线20分钟";
        online.award = 2;
        dailyTasks.add(online);
    }

    public synchronized Prop addProp(int id, int type, int num, int coinNum) {
        Prop prop = new Prop();
        prop.id = id;
        prop.type = type;
        prop.num = num;
        prop.coinNum = coinNum;
        props.add(prop);
        return prop;
    }

    public synchronized List<Prop> props() {
        return new ArrayList<Prop>(props);
    }

    public synchronized int[] propCards(int userId) {
        if (!propCards.containsKey(userId)) {
            propCards.put(userId, new int[2]);
        }
        return propCards.get(userId);
    }

    /** Buys a prop at its own price from the user's 美学值: 0, NOTHING_TO_BUY, NOT_ENOUGH_MXZ, or -1 for no user. */
    public synchronized int buyProp(int userId, int propId) {
        User user = users.get(userId);
        Prop prop = null;
        for (Prop each : props) {
            prop = each.id == propId ? each : prop;
        }
        if (user == null) {
            return -1;
        }
        if (prop == null) {
            return NOTHING_TO_BUY;
        }
        if (user.mxz < prop.coinNum) {
            return NOT_ENOUGH_MXZ;
        }
        user.mxz -= prop.coinNum;
        propCards(userId)[prop.type == 1 ? 0 : 1] += prop.num;
        return 0;
    }

    /** The cards for the user's first shared result today ({revive, removeWrong}), or null when given today already. */
    public synchronized int[] takeShareCards(int userId) {
        if (!dayRecords.add(userId + "|" + today())) {
            return null;
        }
        propCards(userId)[0] += SHARE_CARDS[0];
        propCards(userId)[1] += SHARE_CARDS[1];
        return SHARE_CARDS.clone();
    }

    public synchronized Medal addMedal(int id, String name, String desc, int type, int categoryId, int... stars) {
        Medal medal = new Medal();
        medal.id = id;
        medal.name = name;
        medal.desc = desc;
        medal.type = type;
        medal.categoryId = categoryId;
        medal.stars = stars;
        medals.add(medal);
        return medal;
    }

    public synchronized List<Medal> medals() {
        return new ArrayList<Medal>(medals);
    }

    /** How often the user did what the medal counts: PK wins, or quizzes whose best attempt is all right. */
    public synchronized int medalProgress(int userId, Medal medal) {
        if (medal.type == 1) {
            return brainRecord(userId)[0];
        }
        int perfect = 0;
        for (Quiz quiz : quizzes.values()) {
            Integer best = quiz.best.get(userId);
            perfect += best != null && best == 100 ? 1 : 0;
        }
        return perfect;
    }

    /** The stars of the medal the user has (0: not lit). */
    public synchronized int medalStars(int userId, Medal medal) {
        int progress = medalProgress(userId, medal);
        int stars = 0;
        for (int count : medal.stars) {
            stars += progress >= count ? 1 : 0;
        }
        return stars;
    }

    public synchronized int heldMedals(int userId) {
        int held = 0;
        for (Medal medal : medals) {
            held += medalStars(userId, medal) > 0 ? 1 : 0;
        }
        return held;
    }

    /** The user's longest run of questions answered right in a row, over the best attempts of the quizzes. */
    public synchronized int longestRightRun(int userId) {
        int longest = 0;
        for (Quiz quiz : quizzes.values()) {
            Map<Integer, Boolean> answers = quiz.bestAnswers.get(userId);
            int run = 0;
            for (QuizQuestion question : quiz.questions) {
                run = answers != null && Boolean.TRUE.equals(answers.get(question.id)) ? run + 1 : 0;
                longest = Math.max(longest, run);
            }
        }
        return longest;
    }

    /** The users who committed answers to a quiz, in the order they first did. */
    public synchronized List<User> quizPlayers() {
        Set<Integer> ids = new java.util.LinkedHashSet<Integer>();
        for (Quiz quiz : quizzes.values()) {
            ids.addAll(quiz.best.keySet());
        }
        List<User> players = new ArrayList<User>();
        for (Integer id : ids) {
            if (users.containsKey(id)) {
                players.add(users.get(id));
            }
        }
        return players;
    }

    /** Whether the user did the daily task today. */
    public synchronized boolean didDailyTask(int userId, int conditionType) {
        return dayRecords.contains(userId + "|" + conditionType + "|" + today());
    }

    /** Records the daily task done today and gives its coins, once a day: false for no such task or user. */
    public synchronized boolean finishDailyTask(User user, int conditionType) {
        for (DailyTask task : dailyTasks) {
            if (user != null && task.conditionType == conditionType) {
                if (dayRecords.add(user.id + "|" + conditionType + "|" + today())) {
                    giveCoins(user, task.award, task.name);
                }
                return true;
            }
        }
        return false;
    }

    public synchronized void addReadingDevice(String code) {
        readingDevices.put(code, "");
    }

    /** Binds a reading device's code to the phone: 0 bound, -1 no such code, 1 the code is bound already. */
    public synchronized int bindReadingDevice(String code, String uniqueId) {
        String phone = code == null ? null : readingDevices.get(code);
        if (phone == null || uniqueId == null || uniqueId.length() == 0) {
            return -1;
        }
        if (phone.length() > 0) {
            return 1;
        }
        readingDevices.put(code, uniqueId);
        return 0;
    }

    public synchronized boolean hasReadingDevice(String uniqueId) {
        return uniqueId != null && uniqueId.length() > 0 && readingDevices.containsValue(uniqueId);
    }

    /** Notes the newest notice of a list the user fetched; the ones after it count as unread. */
    public synchronized void seeNotices(int userId, List<Notice> fetched) {
        for (Notice notice : fetched) {
            String seen = noticesSeen.get(userId);
            if (seen == null || notice.sendTime.compareTo(seen) > 0) {
                noticesSeen.put(userId, notice.sendTime);
            }
        }
    }

    public synchronized int unreadNotices(int userId) {
        return noticesAfter(userId, noticesSeen.get(userId)).size();
    }

    /** The share dialog's prompt box (GetPromptBoxPic): its picture, link type and link; null while none is shown. */
    public volatile PressBanner promptBox;

    /** An advert of the physical-book dialog (GuangGao): type 1 a web page, 2 an app link. */
    public static class LinkAdvert {
        public int id;
        public String title;
        public String introduction = "";
        public String icon = "";
        public String background = "";
        public int type = 1;
        public String link = "";
    }

    public final List<LinkAdvert> linkAdverts = new ArrayList<LinkAdvert>();

    /** The books the server hands out as colour eggs (GetEggsByRandom), by guid. */
    public final List<String> colourEggs = new ArrayList<String>();

    private final Map<Integer, Integer> volumes = new HashMap<Integer, Integer>();

    /** Keeps the user's book volume count; the share (0..1) of the other ranked users that have fewer, 1 with none. */
    public synchronized double volumeRanking(int userId, int volume) {
        volumes.put(userId, volume);
        int others = 0;
        int fewer = 0;
        for (Map.Entry<Integer, Integer> entry : volumes.entrySet()) {
            if (entry.getKey() != userId) {
                others++;
                if (entry.getValue() < volume) {
                    fewer++;
                }
            }
        }
        return others == 0 ? 1 : (double) fewer / others;
    }
}
