/*
 * Checks that decrypt returns the text encrypt was given, and that other input shapes throw
 * AssertionError.
 */
package com.telmerex.app.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.telmerex.app.AppTest;

import org.junit.Test;

public class CryptographyTest extends AppTest {
  @Test
  public void decryptReturnsWhatEncryptGaveAndRefusesOtherForms() throws Exception {
    var cryptography = Cryptography.getInstance();
    assertEquals("session=abc; theme=dark", cryptography.decrypt(cryptography.encrypt("session=abc; theme=dark")));
    // An input with no comma is refused.
    assertThrows(AssertionError.class, () -> cryptography.decrypt("bm8gY29tbWE="));
    // An input with three comma-separated parts is refused too.
    assertThrows(AssertionError.class, () -> cryptography.decrypt("YQ==,Yg==,Yw=="));
  }
}
