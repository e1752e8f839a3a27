/*
 * Reads whole files or streams into UTF-8 strings and checks that a path is a readable regular
 * file.
 */
package cn.m4399.operate.support.persist;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class SdkFileIO {
    public static boolean accessible(String path) {
        File f = new File(path);
        return f.isFile() && f.canRead();
    }

    public static String read(String path) {
        return read(new File(path));
    }

    /** The whole UTF-8 content, untrimmed; null on error. */
    public static String read(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return read(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop; the stream is left open
        // for its owner.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        // Decoding once at the end keeps multi-byte characters that were split across buffers
        // intact.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
