/*
 * Static checks on the running process plus a key helper. isTracerAttached reads the kernel's
 * status file for this process, isHookDetected probes for known framework classes, and
 * deriveAesKey hashes a code into an AES key. Both checks return false when their probe cannot
 * run; for example, an unreadable status file counts as not traced.
 */
package app.core;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Process checks and the key handling of the built-in codes.
 */
public abstract class SecurityUtil {

    /**
     * True when another process traces this one (TracerPid in /proc/self/status is not 0).
     */
    public static boolean isTracerAttached() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/status"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("TracerPid:")) {
                    // substring(10) skips the ten characters of "TracerPid:"; the rest is the
                    // tracer's pid, so "\t1234" gives true and "\t0" gives false.
                    return !line.substring(10).trim().equals("0");
                }
            }
        } catch (IOException ignored) {
        }
        return false;
    }

    /**
     * True when a hooking framework (Xposed, Substrate) is loaded in this process.
     */
    public static boolean isHookDetected() {
        // Class.forName succeeds only when the class can be loaded in this process; the first hit
        // returns true without trying the rest.
        for (String name : new String[]{"de.robv.android.xposed.XposedBridge", "com.saurik.substrate.MS$2"}) {
            try {
                Class.forName(name);
                return true;
            } catch (ClassNotFoundException ignored) {
            }
        }
        return false;
    }

    public static Key deriveAesKey(String code) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // SHA-256 always gives 32 bytes, so every code yields a 256-bit key; the code's bytes come
        // from the platform default charset.
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(code.getBytes()), "AES");
    }

    /**
     * The cipher parameters of the hidden built-in values are not in the tree, so nothing is
     * decrypted: every call fails like a wrong key.
     */
    public static byte[] decryptAes(byte[] data, Key key) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        throw new BadPaddingException("hidden value");
    }
}
