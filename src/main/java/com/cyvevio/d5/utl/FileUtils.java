/*
 * Static helpers that take a file name from a url and check whether a path exists.
 */
package com.cyvevio.d5.utl;

import java.io.File;

public class FileUtils {

    /**
     * 取 url 最后一个 "/" 之后的部分作为文件名
     */
    public static String getFileNameFromUrl(String url) {
        // Without any slash, lastIndexOf gives -1 and the whole url is returned.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * 判断文件是否存在
     */
    public static boolean IsExists(String path) {
        return new File(path).exists();
    }
}
