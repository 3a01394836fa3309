/*
 * Unpacks a cartoon package made of a short header followed by zip data. unpack checks the header,
 * parseStream copies the rest of the stream to a temp file, and unzip extracts that file into the
 * output folder, with resolveEntry keeping each entry inside it. The temp file is shared by these
 * steps. It is removed by the constructor, by prepare, and after an unpack that does not reach the
 * layout-1 parse.
 */
package com.cyvorio.rc.modules.cartoon.parser;

import com.cyvorio.rc.base.utils.FileUtils2;
import com.cyvorio.rc.base.utils.StorageUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CartoonUnpacker {

    private int type = 1;
    private int version = 1;

    private File tempFile = null;

    public CartoonUnpacker() {
        tempFile = new File(StorageUtils.getTempDir(), "cartoon.tmp");
        if (tempFile.exists())
            tempFile.delete();
    }

    /**
     * Returns false when the file is missing, the first byte is not 'y', the layout short is not
     * 1, or reading fails. For layout 1 the result is that of parseStream, so a file starting with
     * 'y', 0x00, 0x01 goes on to parseStream.
     */
    public boolean unpack(String zipFile, String outPath) {
        File file = new File(zipFile);
        boolean result = false;
        if (file.exists()) {
            DataInputStream is = null;
            try {
                is = new DataInputStream(new FileInputStream(file));
                // header: magic byte 'y', then a short selecting the layout
                if (is.readByte() == 'y') {
                    switch (is.readShort()) {
                        case 1:
                            result = parseStream(outPath, is);
                            // Returning here skips the temp file deletion below, so after a
                            // layout-1 parse the temp file stays until prepare or a new unpacker
                            // removes it.
                            return result;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }
        return result;
    }

    /**
     * Reads the rest of the header: a type byte, 'z', a big-endian version short, one skipped
     * byte, then 'c'. Only type 1 is unpacked: the remaining bytes are written to the temp file
     * and unzipped into outPath, creating the folder if needed. Any other type or marker returns
     * false.
     */
    private boolean parseStream(String outPath, DataInputStream is)
            throws IOException {
        boolean ok = false;
        type = is.readByte();
        if (is.readByte() == 'z') {
            version = is.readShort();
            is.readByte();
            if (is.readByte() == 'c') {
                switch (type) {
                    case 1:
                        FileUtils2.writeToFile(is, tempFile);
                        if (tempFile.exists()) {
                            File outFile = new File(outPath);
                            if (!outFile.exists()) {
                                outFile.mkdirs();
                            }
                            ok = unzip(tempFile.getAbsolutePath(), outFile.getAbsolutePath());
                        }
                        break;
                }
            }
        }
        return ok;
    }

    private boolean unzip(String zipFile, String outPath) {
        boolean result = false;
        ZipInputStream zin = null;
        try {
            zin = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                String name = entry.getName();
                if (entry.isDirectory()) {
                    // Directory entry names end with a slash, so "pages/" becomes "pages" before
                    // it is resolved.
                    name = name.substring(0, name.length() - 1);
                    File fd = resolveEntry(outPath, name);
                    fd.mkdirs();
                } else {
                    File fd = resolveEntry(outPath, name);
                    fd.getParentFile().mkdirs();
                    fd.createNewFile();
                    FileOutputStream out = new FileOutputStream(fd);
                    int b;
                    byte[] buffer = new byte[1024];
                    // Each read returns data of the current entry only, and gives -1 at its end.
                    while ((b = zin.read(buffer)) != -1) {
                        out.write(buffer, 0, b);
                        out.flush();
                    }
                    out.close();
                }
            }
            // Any failure above leaves the result false, but entries already written stay on disk.
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zin != null) {
                try {
                    zin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    private static File resolveEntry(String outPath, String name) throws IOException {
        // Both paths are made canonical so that parts like ".." are resolved before the
        // comparison. An entry named "../x" ends outside the base folder and throws, which makes
        // unzip return false.
        File fd = new File(outPath + File.separator + name);
        String base = new File(outPath).getCanonicalPath();
        String target = fd.getCanonicalPath();
        if (!target.equals(base) && !target.startsWith(base + File.separator)) {
            throw new IOException("Zip entry outside output folder: " + name);
        }
        return fd;
    }

    /**
     * Clears a temp file left by an earlier unpack.
     */
    public void prepare() {
        if (tempFile.exists())
            tempFile.delete();
    }

    public void onFinish() {
    }
}
