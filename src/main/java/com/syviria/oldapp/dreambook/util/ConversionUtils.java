/*
 * Converts one book between the shelf Book, the store StoreBook with its PurchaseBook subtype, and
 * the self-made DIYBook. Book and StoreBook share copyInfo for their common BookInfo fields and
 * then set the fields each names differently; DIYBook is mapped field by field in both directions.
 * Every public method returns null for null input and otherwise builds a new object.
 */
package com.syviria.oldapp.dreambook.util;

import android.text.TextUtils;

import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.BookInfo;
import com.syviria.dreambook.model.PurchaseBook;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.model.DIYBook;

/**
 * One book in the forms the screens use: a shelf Book, a store StoreBook (PurchaseBook) and a
 * self-made DIYBook. What both forms hold is carried over.
 */
public class ConversionUtils {

    /** The fields every form shares (BookInfo). */
    private static void copyInfo(BookInfo from, BookInfo to) {
        // Only the fields listed here cross between forms; a BookInfo field left out is lost by
        // every conversion that uses copyInfo.
        to.setGUID(from.getGUID());
        to.setBookName(from.getBookName());
        to.setBookType(from.getBookType());
        to.setBookPrice(from.getBookPrice());
        to.setBookSize(from.getBookSize());
        to.setBookCategory(from.getBookCategory());
        to.setCoverImagePath(from.getCoverImagePath());
        to.setCreateDate(from.getCreateDate());
        to.setDownloadPercent(from.getDownloadPercent());
        to.setFileListURL(from.getFileListURL());
        to.setLoadState(from.getLoadState());
        to.setLockedPage(from.getLockedPage());
        to.setQaId(from.getQaId());
        to.setUnlockType(from.getUnlockType());
        to.setFreeByScan(from.isFreeByScan());
        to.setSupportIsli(from.isSupportIsli());
        to.setIsVipBook(from.getIsVipBook());
        to.setIsUnitFree(from.getIsUnitFree());
        to.setCourseId(from.getCourseId());
        to.setCourseName(from.getCourseName());
    }

    private static void copyToStoreBook(Book book, StoreBook storeBook) {
        copyInfo(book, storeBook);
        // The names differ between forms: pressName becomes bookPress, description bookDesc,
        // bookMailURL bookMailUrl, star stars.
        storeBook.setPressID(book.getPressID());
        storeBook.setBookPress(book.getPressName());
        storeBook.setBookListID(book.getBookListID());
        storeBook.setBookTagList(book.getBookTagList());
        storeBook.setBookIconRealPath(book.getBookIconRealPath());
        storeBook.setBookDesc(book.getDescription());
        storeBook.setBookMailUrl(book.getBookMailURL());
        storeBook.setSerialNum(book.getSerialNum());
        storeBook.setSerialLock(book.isSerialLock());
        storeBook.setStars(book.getStar());
        // A Book may keep its size only in totalSize: bookSize 0 and totalSize 5242880 give a
        // StoreBook of size 5242880, while a nonzero bookSize from copyInfo wins. This must follow
        // copyInfo, which would otherwise overwrite it.
        if (book.getBookSize() == 0) {
            storeBook.setBookSize(book.getTotalSize());
        }
    }

    /** A store book from the shared fields only (a book handed over as plain BookInfo). */
    public static StoreBook bookToStoreBook(BookInfo info) {
        if (info == null) {
            return null;
        }
        StoreBook storeBook = new StoreBook();
        // Press, tags, description and stars stay at StoreBook's defaults.
        copyInfo(info, storeBook);
        return storeBook;
    }

    /**
     * The overload is chosen by the argument's declared type: a Book held in a BookInfo variable
     * goes to the one above and loses its Book-only fields.
     */
    public static StoreBook bookToStoreBook(Book book) {
        if (book == null) {
            return null;
        }
        StoreBook storeBook = new StoreBook();
        copyToStoreBook(book, storeBook);
        return storeBook;
    }

    public static PurchaseBook bookToPurchaseBook(Book book) {
        if (book == null) {
            return null;
        }
        PurchaseBook purchaseBook = new PurchaseBook();
        copyToStoreBook(book, purchaseBook);
        // PurchaseBook is filled as a StoreBook, so the press name ends up both as its bookPress
        // and as its publisherName.
        purchaseBook.setPublisherName(book.getPressName());
        return purchaseBook;
    }

    public static Book storeBookToBook(StoreBook storeBook) {
        if (storeBook == null) {
            return null;
        }
        Book book = new Book();
        copyInfo(storeBook, book);
        book.setPressID(storeBook.getPressID());
        book.setPressName(storeBook.getBookPress());
        book.setBookListID(storeBook.getBookListID());
        book.setBookTagList(storeBook.getBookTagList());
        book.setBookIconRealPath(storeBook.getBookIconRealPath());
        book.setDescription(storeBook.getBookDesc());
        book.setBookMailURL(storeBook.getBookMailUrl());
        book.setSerialNum(storeBook.getSerialNum());
        book.setSerialLock(storeBook.isSerialLock());
        book.setStar(storeBook.getStars());
        // The store book's single size fills both of Book's: bookSize 0 and totalSize 5242880 sent
        // through bookToStoreBook and back return with both at 5242880.
        book.setTotalSize(storeBook.getBookSize());
        return book;
    }

    public static Book DIYBookToBook(DIYBook diyBook) {
        if (diyBook == null) {
            return null;
        }
        Book book = new Book();
        // No copyInfo here, so price, category, unlock and course fields stay at Book's defaults,
        // and no creator id is set for DIYUtils.isMyDiyBook to compare.
        book.setGUID(diyBook.getBookGUID());
        book.setBookName(diyBook.getBookName());
        book.setCoverImagePath(diyBook.getBookCoverURL());
        book.setDescription(diyBook.getBookDesc());
        book.setBookAuthor(diyBook.getBookAuthor());
        book.setCreateDate(diyBook.getBookCreateTime());
        book.setLoadState(diyBook.getLoadState());
        book.setLoadType(diyBook.getLoadType());
        book.setDownloadPercent(diyBook.getDownloadPercent());
        book.setBookTagList(diyBook.getBookTagList());
        book.setBookListID(diyBook.getBookListID());
        book.setPressName(diyBook.getBookPublisherName());
        book.setPressID(diyBook.getBookPublisherID());
        book.setFileListURL(diyBook.getBookFileList());
        book.setBookStatus(diyBook.getBookStatus());
        book.setHasRead(diyBook.hasRead());
        // The type is the DIY one whatever the DIY book held.
        book.setBookType(com.syviria.dreambook.util.db.MXRDBManager.DIY_BOOK_TYPE);
        // The size is text on DIYBook and is read only when all digits: "1048576" gives 1048576,
        // while null, "", "-1" or "1.5" leave totalSize untouched. The emptiness test is needed
        // because isDigitsOnly accepts an empty string.
        if (!TextUtils.isEmpty(diyBook.getBookSize()) && TextUtils.isDigitsOnly(diyBook.getBookSize())) {
            book.setTotalSize(Long.parseLong(diyBook.getBookSize()));
        }
        return book;
    }

    public static DIYBook bookToDIYBook(Book book) {
        if (book == null) {
            return null;
        }
        DIYBook diyBook = new DIYBook();
        // The status first: setting it also sets a load state, which the book's own then replaces.
        diyBook.setBookStatus(book.getBookStatus());
        diyBook.setBookGUID(book.getGUID());
        diyBook.setBookName(book.getBookName());
        diyBook.setBookCoverURL(book.getCoverImagePath());
        diyBook.setBookDesc(book.getDescription());
        diyBook.setBookAuthor(book.getBookAuthor());
        diyBook.setBookCreateTime(book.getCreateDate());
        diyBook.setLoadState(book.getLoadState());
        diyBook.setLoadType(book.getLoadType());
        diyBook.setDownloadPercent(book.getDownloadPercent());
        diyBook.setBookTagList(book.getBookTagList());
        diyBook.setBookListID(book.getBookListID());
        diyBook.setBookPublisherName(book.getPressName());
        diyBook.setBookPublisherID(book.getPressID());
        diyBook.setBookFileList(book.getFileListURL());
        diyBook.setHasRead(book.hasRead());
        // totalSize goes back as decimal text, so DIYBookToBook can parse it again; a total size
        // of 0 becomes "0", which reads back as 0.
        diyBook.setBookSize(String.valueOf(book.getTotalSize()));
        return diyBook;
    }
}
