/*
 * Builds a one-entry zip in memory and saves it at the path FileUtils2 derives from a key whose
 * file name carries a digest. It then wraps that key in a task and calls the task's completion or
 * download-result callback directly, with no network. Each test checks the disk afterwards: either
 * the page was unpacked, or the saved file and its unpack folder are gone.
 */
package com.cyvorio.rc.modules.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.cyvorio.rc.base.utils.FileUtils2;
import com.solsabex.framework.codec.UrlUtils;
import com.solsabex.framework.download.DownloadTask;
import com.solsabex.framework.download.bean.TaskInfo;
import com.solsabex.framework.download.params.DownloadParams;
import com.solsabex.framework.io.DownloadResult;
import com.solsabex.framework.utils.BaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A reading package is unpacked only when its digest matches the one its name carries. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class ReadingDownloadTaskTest {

    /**
     * The package holds a single entry, page1.txt, whose UTF-8 text the matching test reads back
     * after unpacking.
     */
    private static byte[] zip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("page1.txt"));
            out.write("first page".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** Saves the package where the key says and returns the key. */
    private static String save(byte[] zip, String digest) throws IOException {
        // The digest goes between "book_" and ".zip" in the key's file name, which is where the
        // task looks for the value to compare.
        String key = "http://res.example/reading/book_" + digest + ".zip";
        // Writes to the same path that task() later sets as localPath, so the task finds the
        // package where it was saved.
        Files.write(new File(FileUtils2.getZipPath(key)).toPath(), zip);
        return key;
    }

    /**
     * getFileDigest takes a path, so the bytes are copied to a temporary file first; the digest
     * then matches what the task computes from the saved copy.
     */
    private static String digestOf(byte[] zip) throws IOException {
        File file = File.createTempFile("pack", ".zip");
        Files.write(file.toPath(), zip);
        return UrlUtils.getFileDigest(file.getPath());
    }

    /**
     * Builds the task from a TaskInfo, as a resumed download would be, with its local path derived
     * from the key exactly as save() derived it.
     */
    private static ReadingDownloadTask task(String key) {
        TaskInfo info = new TaskInfo();
        info.remoteKey = key;
        info.localPath = FileUtils2.getZipPath(key);
        return ReadingDownloadTask.createFromInfo(info);
    }

    @Test public void aMatchingPackageIsUnpackedAndCompletes() throws IOException {
        byte[] zip = zip();
        // The key carries the package's own digest, so the check passes and the zip is unpacked.
        String key = save(zip, digestOf(zip));
        ReadingDownloadTask task = task(key);
        // The task is passed as its own listener argument, standing in for the download finishing.
        task.onComplete(task);
        assertEquals(DownloadTask.STATUS_COMPLETED, task.getStatus());
        File page = new File(FileUtils2.getUnzipPath(key), "page1.txt");
        assertEquals("first page", new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));
    }

    @Test public void aPackageWithAnotherDigestIsDeletedUnopened() throws IOException {
        // Any digest other than the zip's own makes the check fail, whatever its value.
        String key = save(zip(), "0123456789abcdef0123456789abcdef");
        ReadingDownloadTask task = task(key);
        task.onComplete(task);
        assertNotEquals(DownloadTask.STATUS_COMPLETED, task.getStatus());
        // Both the saved zip and any unpack folder must be absent, so a rejected package is
        // removed before being opened.
        assertFalse(new File(FileUtils2.getZipPath(key)).exists());
        assertFalse(new File(FileUtils2.getUnzipPath(key)).exists());
    }

    /** A book download that the server refuses leaves nothing behind. */
    @Test public void aRefusedBookDownloadDeletesWhatWasSaved() throws IOException {
        String key = save(zip(), "0123456789abcdef0123456789abcdef");
        DownloadParams params = new DownloadParams();
        params.resourceName = key;
        params.savePath = FileUtils2.getZipPath(key);
        // The book task is built from DownloadParams rather than a TaskInfo, but its save path is
        // derived from the key in the same way.
        ReadingBookDownloadTask task = ReadingBookDownloadTask.create(params);
        // A result that is not a success, handed straight to the callback, is what the test treats
        // as the server's refusal.
        task.onDownloadResult(task, new DownloadResult(false, 404, 0));
        assertFalse(new File(params.savePath).exists());
    }
}
