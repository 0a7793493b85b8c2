/*
 * Replacement for the old Decoder.BASE64Decoder class: decodes Base64 text,
 * skipping line breaks and spaces as a MIME decoder does.
 */
package Decoder;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {

    public byte[] decodeBuffer(String text) throws IOException {
        try {
            return Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
