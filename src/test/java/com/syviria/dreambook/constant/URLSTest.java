package com.syviria.dreambook.constant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The server addresses all stand on the one base address that the "dreambook.server" setting
 * gives (this machine by default), never on a fixed outside host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class URLSTest {

    @Test
    public void baseAddressComesFromTheSetting() {
        assertEquals("http://127.0.0.1:8090", URLS.serverAddress(null));
        assertEquals("http://127.0.0.1:8090", URLS.serverAddress("  "));
        assertEquals("http://10.0.2.2:9000", URLS.serverAddress(" http://10.0.2.2:9000// "));
        assertEquals(URLS.serverAddress(System.getProperty(URLS.SERVER_PROPERTY)), URLS.BASIC_URL);
        assertEquals(URLS.BASIC_URL + "/", URLS.BASE_ADDRESS);
    }

    @Test
    public void everyAddressIsOnTheBaseAddress() throws Exception {
        int count = 0;
        for (Class<?> holder : new Class<?>[]{URLS.class, MXRConstant.class}) {
            for (Field field : holder.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) || field.getType() != String.class) {
                    continue;
                }
                field.setAccessible(true);
                String value = (String) field.get(null);
                if (value != null && value.contains("://")) {
                    assertTrue(field.getName() + " = " + value, value.startsWith(URLS.BASIC_URL + "/")
                            || value.equals(URLS.BASIC_URL) || field.getName().equals("DEFAULT_SERVER"));
                    count++;
                }
            }
        }
        assertTrue(count > 140);
    }
}
