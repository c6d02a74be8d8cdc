/*
 * Pins the behaviour of SimpleCrypto that the app's document ids and stored hashes rely on:
 * encryption is deterministic, gives uppercase hex, depends on the key, and decrypts back to the
 * input.
 */
package com.cydator.gorush.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SimpleCryptoTest {

    @Test
    public void encryptsToStableUpperHexAndDecryptsBack() throws Exception {
        String hex = SimpleCrypto.encrypt("0123456789abcdef0123456789abcdef", "01712345678");
        // 32 hex digits are 16 bytes, so an 11-character input encrypts to a 16-byte result.
        assertTrue(hex.matches("[0-9A-F]{32}"));
        assertEquals(hex, SimpleCrypto.encrypt("0123456789abcdef0123456789abcdef", "01712345678"));
        assertEquals("01712345678", SimpleCrypto.decrypt("0123456789abcdef0123456789abcdef", hex));
        // another key gives another value; an empty key (no signature digest) still works
        assertNotEquals(hex, SimpleCrypto.encrypt("another key", "01712345678"));
        assertEquals("data", SimpleCrypto.decrypt("", SimpleCrypto.encrypt("", "data")));
    }
}
