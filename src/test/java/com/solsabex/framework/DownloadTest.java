/*
 * Tests DownloadManager against an HttpServer on 127.0.0.1. The handler records each request's
 * Range header. It serves the zip field for paths under /reading/, CONTENT from the Range offset
 * for /book.zip, and 404 for anything else. setUp installs a task creator that makes AppTask for
 * type "app", and tearDown removes it. download() registers a listener, adds the task and blocks
 * on a latch until onComplete reports the reason.
 */
package com.solsabex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvorio.rc.base.utils.FileUtils2;
import com.cyvorio.rc.modules.util.TaskFactory;
import com.solsabex.framework.codec.UrlUtils;

import com.solsabex.framework.download.DownloadManager;
import com.solsabex.framework.download.DownloadTask;
import com.solsabex.framework.download.bean.TaskInfo;
import com.solsabex.framework.io.DownloadResult;
import com.solsabex.framework.utils.BaseApp;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Downloads through the manager from a server on this machine: a partial file is continued from
 * where it stopped, a download the server refuses fails with its status, and the app's reading
 * packages are checked and unpacked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class DownloadTest {

    /**
     * These ten bytes are the full file, so the total size expected is 10.
     */
    private static final String CONTENT = "abcdefghij";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private String base;
    /**
     * This is volatile because the server thread writes it and the test thread reads it.
     */
    private volatile String range;
    /**
     * Set by the reading-package test before its downloads.
     */
    private byte[] zip;

    /** A task of the app's own kind: it hears of its start and of a refused download. */
    static class AppTask extends DownloadTask {
        /**
         * Stays -1 until onTaskStarted stores the downloaded count; that count is 4 in the resume
         * test.
         */
        long startedAt = -1;
        /**
         * Holds the result passed to onDownloadResult; the refused test reads its status code.
         */
        DownloadResult refused;

        AppTask(TaskInfo info) {
            super(info);
        }

        @Override
        public void onTaskStarted(DownloadTask task, long downloaded, long total) {
            startedAt = downloaded;
        }

        @Override
        public void onDownloadResult(DownloadTask task, DownloadResult result) {
            refused = result;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Recorded on every request and null when the header is absent.
            range = exchange.getRequestHeaders().getFirst("Range");
            if (exchange.getRequestURI().getPath().startsWith("/reading/")) {
                exchange.sendResponseHeaders(200, zip.length);
                exchange.getResponseBody().write(zip);
                exchange.close();
                return;
            }
            if (!exchange.getRequestURI().getPath().equals("/book.zip")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            // Non-digits are stripped, so "bytes=4-" becomes 4. The reply is then "efghij", six
            // bytes, with status 206.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            byte[] bytes = CONTENT.substring(from).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(range == null ? 200 : 206, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Types other than "app" get null from this creator.
        DownloadManager.getInstance().setTaskCreator((type, info) -> "app".equals(type) ? new AppTask(info) : null);
    }

    @After
    public void tearDown() {
        server.stop(0);
        DownloadManager.getInstance().setTaskCreator(null);
    }

    /** Adds the task and waits for the reason it completed with. */
    private int download(String id, String type, String url, File file, DownloadTask[] made) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the anonymous listener hand the reason back.
        final int[] reason = new int[1];
        DownloadTask.DownloadTaskListener listener = new DownloadTask.DownloadTaskListener() {
            public void onReady(DownloadTask task) {
            }

            public void onStart(DownloadTask task, long downloaded, long total) {
            }

            public void onProgress(DownloadTask task, long downloaded, long total) {
            }

            public void onComplete(DownloadTask task, int why) {
                reason[0] = why;
                done.countDown();
            }
        };
        // The listener is added before addTask so that a fast completion is not missed.
        DownloadManager.getInstance().addListener(listener);
        try {
            made[0] = DownloadManager.getInstance().addTask(id, type, url, file.getPath());
            if (!done.await(10, TimeUnit.SECONDS)) {
                throw new AssertionError("timed out");
            }
            return reason[0];
        } finally {
            // The listener is removed in finally, even on timeout, so later downloads do not reach
            // it.
            DownloadManager.getInstance().removeListener(listener);
        }
    }

    @Test
    public void partialFileIsContinuedFromWhereItStopped() throws Exception {
        File file = new File(folder.getRoot(), "books/book.zip");
        file.getParentFile().mkdirs();
        // Four bytes already on disk should make the manager ask for the rest from offset 4.
        Files.write(file.toPath(), "abcd".getBytes(StandardCharsets.UTF_8));
        DownloadTask[] task = new DownloadTask[1];

        // The nanoTime suffix keeps each id distinct within the shared manager.
        int reason = download("partial-" + System.nanoTime(), "app", base + "/book.zip", file, task);

        assertEquals(DownloadTask.REASON_SUCCESS, reason);
        assertEquals("bytes=4-", range);
        assertEquals(CONTENT, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals(DownloadTask.STATUS_COMPLETED, task[0].getStatus());
        // 10 is the 4 bytes on disk plus the 6 bytes sent.
        assertEquals(10, task[0].getTotalSize());
        assertEquals(4, ((AppTask) task[0]).startedAt);
    }

    @Test
    public void refusedDownloadFailsWithTheServersStatus() throws Exception {
        DownloadTask[] task = new DownloadTask[1];

        // The handler answers /gone.zip with 404.
        int reason = download("refused-" + System.nanoTime(), "app", base + "/gone.zip", new File(folder.getRoot(), "gone.zip"), task);

        assertEquals(DownloadTask.REASON_NETWORK, reason);
        assertEquals(DownloadTask.STATUS_FAILED, task[0].getStatus());
        assertEquals(404, ((AppTask) task[0]).refused.statusCode);
    }

    /** Both kinds of reading package come from the app's task factory, are checked and unpacked. */
    @Test
    public void readingPackagesAreCheckedAndUnpacked() throws Exception {
        // Builds a zip in memory with a single entry, page1.txt.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("page1.txt"));
            out.write("first page".getBytes(StandardCharsets.UTF_8));
        }
        zip = bytes.toByteArray();
        File probe = folder.newFile("probe.zip");
        Files.write(probe.toPath(), zip);
        // The digest of these bytes is put into the URL that the factory's tasks receive.
        String digest = UrlUtils.getFileDigest(probe.getPath());
        // The app's factory replaces the creator; tearDown resets it to null.
        DownloadManager.getInstance().setTaskCreator(new TaskFactory());
        for (String type : new String[]{"read_book_task", "selected_read_book_task"}) {
            String url = base + "/reading/" + type + "_" + digest + ".zip";
            DownloadTask[] task = new DownloadTask[1];

            // The target and unpack paths both come from FileUtils2 for the same URL.
            int reason = download(type + System.nanoTime(), type, url, new File(FileUtils2.getZipPath(url)), task);

            assertEquals(type, DownloadTask.REASON_SUCCESS, reason);
            assertTrue(type, new File(FileUtils2.getUnzipPath(url), "page1.txt").exists());
        }
    }
}
