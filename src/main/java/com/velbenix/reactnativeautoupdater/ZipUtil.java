/*
 * Extracts a zip archive into a directory, creating the target and each entry's parent folders as
 * needed. Every entry's canonical path is compared with the target's before anything is written,
 * and the whole extraction stops with an exception on the first entry that would land outside it.
 */
package com.velbenix.reactnativeautoupdater;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {
    /**
     * 解压文件
     * @param zipPath
     * @param descDir
     */
    public static void unzip(String zipPath, String descDir) throws Exception{
        File descFile = new File(descDir);
        if(!descFile.exists()){
            // mkdir creates only the last path component, so this fails and throws when descDir's
            // parent does not already exist.
            if(!descFile.mkdir()){
                throw new Exception("创建解压目标文件夹失败");
            }
        }
        // Canonical paths resolve ".." segments and symbolic links, so the comparison below looks
        // at where a file would really be written.
        String descCanonicalPath = descFile.getCanonicalPath();

        ZipInputStream is = new ZipInputStream(new FileInputStream(zipPath));
        ZipEntry entry = is.getNextEntry();
        while(entry != null) {
            byte[] data;
            int count;
            // Reject entries that would be written outside the target directory
            String entryCanonicalPath = new File(descDir + File.separator + entry.getName()).getCanonicalPath();
            // Example: with target /data/out, entry "../x" resolves to /data/x and is rejected;
            // the added separator also stops a sibling such as /data/outer from passing the prefix
            // test.
            if (!entryCanonicalPath.equals(descCanonicalPath)
                    && !entryCanonicalPath.startsWith(descCanonicalPath + File.separator)) {
                is.close();
                throw new Exception("Zip entry outside target directory: " + entry.getName());
            }
            //如果是目录
            if(entry.isDirectory()){
                mkdir(new File(descDir + File.separator + entry.getName()));
            }else{
                String fileName = descDir + File.separator + entry.getName();
                mkdir(new File(fileName).getParentFile());
                //不是目录
                data = new byte[1024];
                //创建对应文件
                BufferedOutputStream dest = new BufferedOutputStream(new FileOutputStream(fileName));
                // read returns -1 at the end of the current entry, not of the whole archive, so
                // each file gets only its own bytes.
                while ((count = is.read(data)) != -1) {
                    dest.write(data, 0, count);
                }
                dest.close();
            }

            is.closeEntry();
            entry = is.getNextEntry();
        }
        is.close();
    }

    /**
     * Recurses to the root first so ancestors are created before their children; mkdir's result is
     * ignored, and a null parent ends the recursion.
     */
    private static void mkdir(File dir) {
        if (dir != null && !dir.exists()) {
            mkdir(dir.getParentFile());
            dir.mkdir();
        }
    }
}
