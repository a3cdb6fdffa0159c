/*
 * Copies a file byte for byte through an 8 KB buffer, closing both streams even when reading or
 * writing fails.
 */
package com.torrivel.plus.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * Copies src over dest, creating dest's folder when it is missing.
     */
    public static void copyFile(File src, File dest) throws IOException {
        File parent = dest.getParentFile();
        // getParentFile is null for a bare file name, and then there is no folder to create.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = new FileInputStream(src);
        try {
            // Opened inside the outer try, so the input is still closed if dest cannot be opened.
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[8192];
                int len;
                // read returns -1 at the end, and the last chunk writes only the len bytes it
                // read.
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
