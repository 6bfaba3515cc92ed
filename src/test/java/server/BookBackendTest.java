package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.syviria.bookhome.networkinterface.IBookCity;
import com.syviria.bookhome.networkinterface.response.BookBigClassifyModel;
import com.syviria.bookhome.networkinterface.response.BookRankModel;
import com.syviria.network.RetrofitClient;
import com.syviria.network.ServerException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Jobs 14 and 18 (book city, book detail): the ranking pages through the stored books by read
 * count, the categories are the stored tags, and GET_BOOK_DETAIL answers a stored book or 404.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookBackendTest {

    /** GET_BOOK_DETAIL + guid, read as BookDetailUtils reads it. */
    interface Detail {
        @GET("core/book/detail/{guid}")
        Observable<BookJson> detail(@Path("guid") String guid);

        /** SearchManager's book search: {last, content:[books as ARUtil.parseStoreBook reads them]}. */
        @GET("core/search/all/detail?type=book")
        Observable<SearchPage> search(@Query("keyWord") String keyWord, @Query("page") int page, @Query("pageSize") int pageSize);
    }

    static class SearchPage {
        boolean last;
        List<SearchBook> content;
    }

    static class SearchBook {
        String BookGUID;
        String BookName;
    }

    static class BookJson {
        String bookGUID;
        String bookName;
        String bookCoverURL;
        long bookReadTimes;
    }

    private BackendServer server;

    @Before
    public void startServer() {
        server = Backend.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void rankingCategoriesAndDetail() {
        IBookCity city = RetrofitClient.get().create(IBookCity.class);
        List<BookRankModel> first = city.getRankList(1, 2).blockingFirst();
        List<BookRankModel> third = city.getRankList(3, 2).blockingFirst();
        assertEquals(2, first.size());
        assertEquals(server.getStore().books().size() - 4, third.size());
        assertTrue(first.get(0).getReadCount() >= first.get(1).getReadCount());
        assertTrue(first.get(1).getReadCount() >= third.get(0).getReadCount());

        List<BookBigClassifyModel> classes = city.getClassifyList().blockingFirst();
        assertEquals(server.getStore().tags().get(0).name, classes.get(0).getTagName());

        Detail detail = RetrofitClient.get().create(Detail.class);
        BookJson book = detail.detail(first.get(0).getBookGuid()).blockingFirst();
        assertEquals(first.get(0).getBookName(), book.bookName);
        assertEquals(first.get(0).getReadCount(), book.bookReadTimes);
        assertTrue(book.bookCoverURL.startsWith(server.getAddress()));
        try {
            detail.detail("no-such-book").blockingFirst();
            fail("expected 404");
        } catch (ServerException e) {
            assertEquals(404, e.getErrorCode());
        }

        SearchPage found = detail.search(book.bookName.substring(0, 2), 1, 10).blockingFirst();
        assertEquals(1, found.content.size());
        assertEquals(book.bookGUID, found.content.get(0).BookGUID);
        assertTrue(found.last);
        assertEquals(0, detail.search("没有这本书", 1, 10).blockingFirst().content.size());
    }
}
