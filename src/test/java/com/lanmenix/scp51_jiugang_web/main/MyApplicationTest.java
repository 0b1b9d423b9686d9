/*
 * Verifies that starting MyApplication stores it as MyApplication.instance,
 * MyApplication.appContext and Encrypt.mContext. It also verifies that Encrypt's DES helpers
 * round-trip Chinese text under an 8-character key, and that desDecrypt returns input that is not
 * a cipher unchanged.
 */
package com.lanmenix.scp51_jiugang_web.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;

import com.lanmenix.util.Encrypt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startSetsContextsAndLoadsEncrypt() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MyApplication.instance);
        assertSame(app, MyApplication.appContext);
        assertSame(app, Encrypt.mContext);

        String cipher = Encrypt.desEncrypt("卡号 12345", "abcdefgh");
        assertNotEquals("卡号 12345", cipher);
        assertEquals("卡号 12345", Encrypt.desDecrypt(cipher, "abcdefgh"));
        assertEquals("not a cipher", Encrypt.desDecrypt("not a cipher", "abcdefgh"));
    }
}
