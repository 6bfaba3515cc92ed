package com.syviria.dreambook.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.util.Base64;

/**
 * The protocol encoding every request parameter, the "mxr-key" header and each answer's "Body"
 * pass through: what one side encodes the other side decodes back unchanged.
 */
public class CryptionTest {

    private static final String KEY_JSON = "{\"userId\":12,\"deviceId\":\"d-1\",\"region\":0,"
            + "\"appVersion\":\"6.0.1\",\"osType\":2,\"appId\":\"10000\",\"name\":\"梦想书\"}";

    @Test
    public void encodedTextDecodesBackToTheSameText() {
        // Callers send Base64(encryption(text, true)) with line breaks taken out.
        String wire = Base64.getMimeEncoder().encodeToString(Cryption.encryption(KEY_JSON, true))
                .replace("\r", "").replace("\n", "");
        assertFalse(wire.contains("userId"));
        assertEquals(KEY_JSON, Cryption.decryption(wire));
        assertEquals("42", Cryption.decryption(Cryption.encryptionToStr("42", true)));
        // Line breaks left in the Base64 text do not matter.
        assertEquals(KEY_JSON, Cryption.decryption(Base64.getMimeEncoder().encodeToString(
                Cryption.encryption(KEY_JSON, true))));
    }

    @Test
    public void textThatIsNotEncodedDecodesToEmpty() {
        assertEquals("", Cryption.decryption("{\"Header\":{\"ErrCode\":0}}"));
        assertEquals("", Cryption.decryption(Base64.getEncoder().encodeToString("plain".getBytes())));
        assertEquals("", Cryption.decryption(null));
    }
}
