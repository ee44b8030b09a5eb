package com.nordevel.preplay;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NordevelMessageTest {

    @After
    public void reset() {
        NordevelMessage.setLanguage(NordevelMessage.Language.en_US);
    }

    @Test
    public void messagesFollowTheChosenLanguage() {
        NordevelMessage.setLanguage(NordevelMessage.Language.zh_TW);
        assertEquals("準備中", NordevelMessage.getMessage(NordevelMessage.Message.preparing));
        NordevelMessage.setLanguage(NordevelMessage.Language.de);
        assertEquals("Vorbereitung", NordevelMessage.getMessage(NordevelMessage.Message.preparing));
        NordevelMessage.setLanguage(NordevelMessage.Language.en_US);
        assertEquals("Go to App Download page?", NordevelMessage.getMessage(NordevelMessage.Message.download_page));
    }
}
