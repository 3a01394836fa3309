/*
 * Builds cartoon packages in a temporary folder, each a short header followed by a zip. It checks
 * that prepareCartoonFiles unpacks only packages with layout 1 and type 1, clears what the target
 * folder held before, and fails on any entry that would land outside that folder. A separate test
 * checks listPageFiles. Page files named by a prefix and a number come back as full paths in
 * numeric order, and an empty folder gives null.
 */
package com.cyvorio.rc.modules.cartoon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solsabex.framework.utils.BaseApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The cartoon reader's package: unpacked into its folder, then its pages listed in order. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class CartoonFileUtilsTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** 'y', layout short, type byte, 'z', version short, one skipped byte, 'c', then a zip. */
    private File pack(int layout, int type, String... entries) throws IOException {
        // Entries come in name and content pairs, so an odd-length array would index past its end.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                // A null content writes an entry with no bytes, which is how a folder entry such
                // as "pages/" is added.
                if (entries[i + 1] != null) {
                    out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                }
                out.closeEntry();
            }
        }
        File file = tmp.newFile();
        // DataOutputStream writes each short as two big-endian bytes, so the header is
        // 1+2+1+1+2+1+1 = 9 bytes before the zip starts. The version is always 1.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeByte('y');
            out.writeShort(layout);
            out.writeByte(type);
            out.writeByte('z');
            out.writeShort(1);
            out.writeByte(0);
            out.writeByte('c');
            out.write(zip.toByteArray());
        }
        return file;
    }

    @Test public void unpacksThePackageAndReplacesAnEarlierCopy() throws IOException {
        File dir = new File(tmp.getRoot(), "book");
        // The stale folder exists before unpacking, and it is gone afterwards.
        assertTrue(new File(dir, "stale").mkdirs());
        File cartoon = pack(1, 1, "pages/", null, "pages/p1.jpg", "one", "sound.mp3", "ding");

        assertTrue(CartoonFileUtils.prepareCartoonFiles(cartoon, dir));
        assertEquals("one", new String(Files.readAllBytes(new File(dir, "pages/p1.jpg").toPath()),
                StandardCharsets.UTF_8));
        assertTrue(new File(dir, "sound.mp3").isFile());
        assertFalse(new File(dir, "stale").exists());
    }

    @Test public void refusesAnotherLayoutOrType() throws IOException {
        // One package differs only in layout (2) and the other only in type (2). Each is refused
        // on its own.
        assertFalse(CartoonFileUtils.prepareCartoonFiles(pack(2, 1, "p1.jpg", "x"), new File(tmp.getRoot(), "a")));
        assertFalse(CartoonFileUtils.prepareCartoonFiles(pack(1, 2, "p1.jpg", "x"), new File(tmp.getRoot(), "b")));
        assertFalse(new File(tmp.getRoot(), "b/p1.jpg").exists());
    }

    @Test public void anEntryLeavingTheFolderFailsTheUnpack() throws IOException {
        File dir = new File(tmp.getRoot(), "book");
        // "../escape.jpg" resolves to the temporary root, one level above the target folder.
        assertFalse(CartoonFileUtils.prepareCartoonFiles(pack(1, 1, "../escape.jpg", "x"), dir));
        assertFalse(new File(tmp.getRoot(), "escape.jpg").exists());
    }

    /** Pages sort by their number ("p2" before "p10"); sound, text and other names stay out. */
    @Test public void listsThePagesInNumberOrder() throws IOException {
        File dir = tmp.newFolder("pages");
        for (String name : new String[]{"p10.jpg", "p2.jpg", "p1.png", "p3.mp3", "p4.txt", "title.gif"}) {
            assertTrue(new File(dir, name).createNewFile());
        }
        // Full paths come back, so only the file names are compared.
        ArrayList<String> pages = CartoonFileUtils.listPageFiles("p", dir);
        String[] names = new String[pages.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = new File(pages.get(i)).getName();
        }
        assertArrayEquals(new String[]{"p1.png", "p2.jpg", "p10.jpg"}, names);
        // An empty folder yields null, not an empty list.
        assertNull(CartoonFileUtils.listPageFiles("p", tmp.newFolder("empty")));
    }
}
