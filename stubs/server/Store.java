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
        book.createTime = "2019-0" + (1 + books.size()) + "-01 10:00:00";
        book.downloads = 100L * (books.size() + 1);
        book.reads = 300L * (5 - books.size());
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
    synchronized String pendingSmsCode(String phone) {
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

    public synchronized List<Tag> tags() {
        return new ArrayList<Tag>(tags.values());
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
}
