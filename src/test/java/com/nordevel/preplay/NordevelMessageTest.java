/*
 * Checks that NordevelMessage returns text in the language last passed to setLanguage, and that
 * its getDefault maps the JVM default locale to a Language: German gives de, while Brazilian
 * Portuguese falls back to en_US.
 */
package com.nordevel.preplay;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class NordevelMessageTest {

    @After
    public void reset() {
        // The language is static state, so each test ends back on en_US or its choice would leak
        // into the next test.
        NordevelMessage.setLanguage(NordevelMessage.Language.en_US);
    }

    @Test
    public void messagesFollowTheChosenLanguage() {
        NordevelMessage.setLanguage(NordevelMessage.Language.zh_TW);
        assertEquals("準備中", NordevelMessage.getMessage(NordevelMessage.Message.preparing));
        NordevelMessage.setLanguage(NordevelMessage.Language.es);
        assertEquals("Gracias por jugar", NordevelMessage.getMessage(NordevelMessage.Message.timeout));
    }

    @Test
    public void aLocaleTakesItsLanguageOrElseEnglish() {
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            assertEquals(NordevelMessage.Language.de, ReflectionHelpers.callStaticMethod(NordevelMessage.class, "getDefault"));
            Locale.setDefault(new Locale("pt", "BR"));
            assertEquals(NordevelMessage.Language.en_US, ReflectionHelpers.callStaticMethod(NordevelMessage.class, "getDefault"));
        } finally {
            // Puts back the JVM-wide default locale even when an assertion above fails.
            Locale.setDefault(before);
        }
    }
}
