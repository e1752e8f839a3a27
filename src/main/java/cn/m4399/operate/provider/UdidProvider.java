/*
 * Supplies a stable per-install device identifier. getUdid first checks its in-memory value. It
 * then asks a composite store, which prefers a valid ID found in one of several external-storage
 * directories and otherwise uses the one in SDK preferences. Only when neither is valid does it
 * generate a new ID and write it to preferences. Every ID is checked with UdidFormat, which uses a
 * fixed-length body plus a salted checksum, so corrupted or foreign values are treated as absent.
 * The external store is only read here; its save and clear just log.
 */
package cn.m4399.operate.provider;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.persist.SdkFileIO;
import cn.m4399.operate.support.persist.SdkPreference;
import cn.m4399.operate.support.security.Sign;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

class UdidProvider {
    private final CompositeUdidStore storage;
    private String udid = "";

    UdidProvider() {
        storage = new CompositeUdidStore();
    }

    /**
     * Synchronized, so concurrent first calls cannot each generate and save a different ID.
     */
    synchronized String getUdid() {
        if (TextUtils.isEmpty(udid)) {
            udid = storage.load();
            if (TextUtils.isEmpty(udid)) {
                udid = UdidFormat.generate();
                storage.save(udid);
            }
        }
        return udid;
    }

    private interface UdidStore {
        void save(String udid);

        String load();

        void clear();
    }

    private static class ExternalUdidStore implements UdidStore {
        private static final String FILE_NAME = ".sys_idx0";
        /**
         * Searched in this order under the external storage root; the first file holding a valid
         * ID wins.
         */
        private static final String[] SEARCH_DIRS = new String[]{
                ".system_ext",
                ".system_process",
                "Download",
                "Music",
                "Video",
                "Picture"
        };

        private boolean hasStoragePermission() {
            return ContextCompat.checkSelfPermission(AlContext.appContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
        }

        private File getExternalRoot() {
            return Environment.getExternalStorageDirectory();
        }

        private String readExternalUdid() {

            final File root = getExternalRoot();
            for (String dir : SEARCH_DIRS) {
                try {
                    File udidDir = new File(root, dir);
                    File udidFile = new File(udidDir, FILE_NAME);
                    if (udidFile.exists()) {
                        String udid = SdkFileIO.read(udidFile);
                        if (UdidFormat.isValid(udid)) {
                            return udid;
                        }
                    }
                } catch (Exception e) {
                    // A failure in one directory is logged, and the search moves on to the next.
                    ProviderCenter.LOG.e("read external udid failed", e);
                }
            }

            return "";
        }

        @Override
        public void save(String udid) {
            ProviderCenter.LOG.w("Do not access external file");
        }

        @Override
        public String load() {
            // Without write-storage permission the external location is not read at all and counts
            // as empty.
            return hasStoragePermission() ? readExternalUdid() : "";
        }

        @Override
        public void clear() {
            ProviderCenter.LOG.w("Do not access external file");
        }
    }

    private static class PrefUdidStore implements UdidStore {
        private static final String PREF_KEY = "local_udid";

        @Override
        public void save(String udid) {
            SdkPreference.set(PREF_KEY, udid);
        }

        @Override
        public String load() {
            // Missing or invalid stored values read as empty.
            String udid = SdkPreference.get(PREF_KEY, "");
            if (UdidFormat.isValid(udid)) {
                return udid;
            }
            return "";
        }

        @Override
        public void clear() {
            SdkPreference.rm(PREF_KEY);
        }
    }

    private static class CompositeUdidStore implements UdidStore {
        private final ExternalUdidStore externalStore = new ExternalUdidStore();
        private final PrefUdidStore prefStore = new PrefUdidStore();

        @Override
        public void save(String udid) {
            // clear only removes the preference entry, and the new ID is then written there.
            clear();
            prefStore.save(udid);
        }

        @Override
        public String load() {
            String external = externalStore.load();
            String internal = prefStore.load();

            // A valid external ID beats the preference value; otherwise a valid preference ID is
            // used, else empty. For example, a valid external ID with empty preferences returns
            // the external ID and copies it into preferences.
            if (!UdidFormat.isValid(external)) {
                external = UdidFormat.isValid(internal) ? internal : "";
            }
            // Writes only when the choice differs from the preference value. If both are empty
            // nothing is written, and getUdid then generates a new ID.
            if (!external.equals(internal)) {
                prefStore.save(external);
            }
            return external;
        }

        @Override
        public void clear() {
            prefStore.clear();
        }
    }

    // Timestamp + md5 + "00", followed by a salted checksum of that body.
    private static class UdidFormat {
        /**
         * 48 is 14 timestamp characters plus 32 from Sign.md5 plus the 2-character 00; a generated
         * ID passes isValid only when its body comes to that length.
         */
        private static final int BODY_LENGTH = 48;
        private static final int CHECKSUM_LENGTH = 14;
        private static final int TOTAL_LENGTH = BODY_LENGTH + CHECKSUM_LENGTH;
        private static final String SALT = "cn.m4399.uuid";

        public static String generate() {
            String body = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                    + Sign.md5(UUID.randomUUID().toString())
                    + "00";
            return body + checksum(body);
        }

        private static String checksum(String body) {
            // Takes the first 14 characters of the MD5 of the salt plus the body, so any change to
            // the body breaks the match.
            return Sign.md5(SALT + body).substring(0, CHECKSUM_LENGTH);
        }

        public static boolean isValid(String udid) {
            // The total must be 48 + 14 = 62 characters; null or any other length fails before
            // hashing.
            if (udid == null || udid.length() != TOTAL_LENGTH) {
                return false;
            }
            int bodyEnd = udid.length() - CHECKSUM_LENGTH;
            String body = udid.substring(0, bodyEnd);
            String checksum = udid.substring(bodyEnd);
            return checksum.equals(checksum(body));
        }
    }
}
