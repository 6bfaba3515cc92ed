/*
 * Each test feeds one static helper fixed input and compares the exact output: cache file text,
 * JSON string reads, topic tag ranges, Chinese numerals and coupon order. A temporary folder keeps
 * the cache-file test from touching real storage. The coupon test builds its models through a
 * small factory and sorts them with CouponCompare.
 */
package com.syviria.dreammoments;

import android.app.Application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.syviria.dreammoments.util.CacheFiles;
import com.syviria.dreammoments.util.CouponCompare;
import com.syviria.dreammoments.util.JSONObjectHelper;
import com.syviria.dreammoments.util.StringUtil;
import com.syviria.dreammoments.view.widget.PartialClickTextView;
import com.syviria.oldapp.dreambook.model.CouponModel;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The helpers the store, comment, quiz and coupon screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DreamMomentsUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void cacheFilesKeepTextAndMissingFilesReadEmpty() throws Exception {
        // The DreamBook folder does not exist yet; reading a missing file gives the empty string,
        // and the write below creates the file.
        String path = new File(folder.getRoot(), "DreamBook/bookStoreData.json").getPath();
        assertEquals("", CacheFiles.read(path));
        CacheFiles.write(path, "{\"list\":[1,2]}");
        assertEquals(2, new JSONObject(CacheFiles.readFile(path)).optJSONArray("list").length());
    }

    @Test
    public void jsonNullAndMissingKeysReadAsEmptyText() throws Exception {
        // Both a JSON null and a missing key read as "", and a number is returned as its text, so
        // 3 gives "3".
        JSONObject json = new JSONObject("{\"a\":null,\"b\":\"x\",\"c\":3}");
        assertEquals("", JSONObjectHelper.optString(json, "a"));
        assertEquals("", JSONObjectHelper.optString(json, "missing"));
        assertEquals("x", JSONObjectHelper.optString(json, "b"));
        assertEquals("3", JSONObjectHelper.optString(json, "c"));
    }

    @Test
    public void topicTagsAreHighlighted() {
        // Counting characters: the first # is at 2 and its closing # at 5, giving the range [2,
        // 6); the second pair, at 9 and 12, gives [9, 13). The trailing lone # has no partner and
        // yields no range.
        List<int[]> ranges = PartialClickTextView.findHighlightRanges("我 #读书# 和 #画画# #");
        assertEquals(2, ranges.size());
        assertArrayEquals(new int[]{2, 6}, ranges.get(0));
        assertArrayEquals(new int[]{9, 13}, ranges.get(1));
    }

    @Test
    public void questionNumbersInChineseNumerals() {
        // Ten is written without a leading one ("十", and "十五" for 15), while 105 puts "零" in place
        // of the zero tens digit.
        assertEquals("三", StringUtil.convert(3));
        assertEquals("十", StringUtil.convert(10));
        assertEquals("十五", StringUtil.convert(15));
        assertEquals("二十一", StringUtil.convert(21));
        assertEquals("一百零五", StringUtil.convert(105));
    }

    /**
     * Builds a coupon with only the fields the comparator reads: id, coin amount and end date.
     */
    private static CouponModel coupon(int id, int coins, String end) {
        CouponModel c = new CouponModel();
        c.setCouponId(id);
        c.setCoinNum(coins);
        c.setEffectiveEndDate(end);
        return c;
    }

    @Test
    public void largestCouponFirstThenTheOneExpiringFirst() {
        // Coupons 2 and 3 both give 20 coins, so the earlier end date puts 3 ahead of 2; coupon 1,
        // at 5 coins, comes last.
        List<CouponModel> coupons = new ArrayList<>(Arrays.asList(
                coupon(1, 5, "2030-01-01 00:00:00"),
                coupon(2, 20, "2030-06-01 00:00:00"),
                coupon(3, 20, "2030-02-01 00:00:00")));
        Collections.sort(coupons, new CouponCompare());
        assertEquals(3, coupons.get(0).getCouponId());
        assertEquals(2, coupons.get(1).getCouponId());
        assertEquals(1, coupons.get(2).getCouponId());
    }
}
