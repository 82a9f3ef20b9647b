// Stand-in for the Base64 codec util.codec.base64.core.impl.Base64Codec: hands on to android.util.Base64 (same
// flags; 0 is DEFAULT).
package util.codec.base64.core.impl;

import android.util.Base64;

public class Base64Codec {
    public static String encodeToString(byte[] input, int flags) {
        return Base64.encodeToString(input, flags);
    }

    public static byte[] decode(String input, int flags) {
        return Base64.decode(input, flags);
    }
}
