/*
 * The tests exercise FileOperator's static file helpers against a fresh temporary folder, so no
 * run sees another run's files. One test checks that newFile never overwrites an existing file
 * while newFileIfNeeded does. Another builds a two-entry zip in memory, unpacks it, reads it back,
 * measures it and deletes it. The last checks that the resource byte coding undoes itself.
 */
package com.syviria.dreambook.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Storage of books and local data: a data file made once keeps what was written to it later, a
 * book's zip unpacks into its folder, and a deleted book leaves nothing behind.
 */
public class FileOperatorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void newFileKeepsAnExistingFileAndNewFileIfNeededReplacesIt() throws Exception {
        // Folder "a" does not exist yet under the fresh temp root, and newFile is still expected
        // to succeed there.
        String path = tmp.getRoot() + "/a/dataCollection.json";
        assertTrue(FileOperator.newFile(path, "{}"));
        // This write replaces the "{}" content, which the later read confirms.
        FileOperator.newFileIfNeeded(path, "{\"download\":[1]}");
        // Made again on every start: what was collected stays.
        assertFalse(FileOperator.newFile(path, "{}"));
        assertEquals("{\"download\":[1]}", FileOperator.getStringFromFilePath(path));
    }

    @Test
    public void bookZipUnpacksIntoItsFolderAndTheFolderDeletesWhole() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The zip is built in memory; "page1/" appears only as part of an entry name and not as an
        // entry of its own.
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("page1/marker.png"));
        zip.write(new byte[]{1, 2, 3});
        zip.closeEntry();
        zip.putNextEntry(new ZipEntry("book.xml"));
        zip.write("<book/>".getBytes("UTF-8"));
        zip.closeEntry();
        zip.close();

        String bookDir = tmp.getRoot() + "/GUID1/";
        // The target path ends in a slash because the assertions below build file paths by plain
        // concatenation.
        FileOperator.unzip(new ByteArrayInputStream(bytes.toByteArray()), bookDir);
        assertArrayEquals(new byte[]{1, 2, 3}, FileOperator.getByte(new File(bookDir + "page1/marker.png")));
        assertEquals("<book/>", FileOperator.getStringFromFilePath(bookDir + "book.xml"));
        // The size is the sum of the file bytes: 3 for marker.png plus 7 for "<book/>" makes 10.
        assertEquals(10.0, FileOperator.getDirectorySize(new File(bookDir)), 0);

        // The folder is not empty and has a subfolder, so delFolder must remove its contents
        // before the folder itself.
        assertTrue(FileOperator.delFolder(bookDir));
        assertFalse(new File(bookDir).exists());
    }

    @Test
    public void encodedResourceBytesDecodeBack() {
        byte[] data = "atlas.txt contents".getBytes();
        // The coding is its own inverse: applying it once changes the bytes, and applying it again
        // gives back the original.
        byte[] coded = FileOperator.DeEnCodeBytes(data);
        assertFalse(java.util.Arrays.equals(data, coded));
        assertArrayEquals(data, FileOperator.DeEnCodeBytes(coded));
    }
}
