/*
 * Unpacks a cartoon archive into a fresh directory and lists the page images found there in
 * numeric order. prepareCartoonFiles first deletes any existing output directory, then has a new
 * CartoonUnpacker fill it. listPageFiles reads that directory, keeps files whose names hold the
 * prefix, and sorts them by the number left once the prefix is removed.
 */
package com.cyvorio.rc.modules.cartoon;

import com.cyvorio.rc.base.utils.FileUtils2;
import com.cyvorio.rc.modules.cartoon.parser.CartoonUnpacker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CartoonFileUtils {

    public static boolean prepareCartoonFiles(File cartoonFile, File savedir) {
        // 清理原始文件(可能未清理干净)
        if (savedir.exists()) {
            FileUtils2.deleteDir(savedir.getAbsolutePath());
        }
        CartoonUnpacker unpacker = new CartoonUnpacker();
        boolean prepareSuccess = false;
        // Unpacking runs only when the directory is missing or empty after the delete; if anything
        // survived the delete, no unpack happens and false is returned.
        if (!savedir.exists() || savedir.list() == null || savedir.list().length == 0) {
            unpacker.prepare();
            prepareSuccess = unpacker.unpack(cartoonFile.getAbsolutePath(), savedir.getAbsolutePath());
        }
        return prepareSuccess;
    }

    /**
     * Returns null when the directory is empty or cannot be listed, otherwise absolute paths with
     * .mp3, .txt and hidden files left out.
     */
    public static ArrayList<String> listPageFiles(String prefix, File cartoonDir) {
        ArrayList<String> pageFileList = new ArrayList<>();
        File[] fileList = cartoonDir.listFiles();
        if (fileList != null && fileList.length != 0) {
            File file;
            for (int i = 0; i < fileList.length; i++) {
                file = fileList[i];
                if (file.getName().contains(prefix) && !file.getName().endsWith(".mp3")
                        && !file.getName().endsWith(".txt") && !file.isHidden()) {
                    pageFileList.add(file.getAbsolutePath());
                }
            }
            Collections.sort(pageFileList, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return compareByNumber(lhs, rhs);
                }

                public int compareByNumber(String lhs, String rhs) {
                    String leftName = FileUtils2.getFileNameWithoutExt(new File(lhs));
                    String rightName = FileUtils2.getFileNameWithoutExt(new File(rhs));
                    // Every occurrence of the prefix is removed before parsing; with prefix "p",
                    // "p10.jpg" gives 10 and "p2.jpg" gives 2, so p2 sorts before p10, unlike
                    // plain string order.
                    return parseNumber(leftName.replace(prefix, "")) - parseNumber(rightName.replace(prefix, ""));
                }

                private int parseNumber(String number) {
                    int nv = 0;
                    try {
                        // Collections.sort is stable, so names that both fall back to 0 keep their
                        // directory listing order.
                        nv = Integer.valueOf(number);
                    } catch (Exception e) {
                        // 非数字按0处理
                    }
                    return nv;
                }
            });
            return pageFileList;
        } else {
            return null;
        }
    }

}
