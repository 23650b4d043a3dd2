/*
 * A Robolectric test that runs Synchronizer against a local WebService and checks how refreshed
 * contents merge into srMerged.xml. The default Locale is changed before each synchronize call to
 * pick the requested language. Each check reads the file through a new Synchronizer built by the
 * same helper, so nothing is held between calls. tearDown restores the locale captured at
 * construction and stops the server.
 */
package com.ixberia.rgc.android.synch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.model.Content;

import java.io.File;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import webservice.WebService;

@RunWith(RobolectricTestRunner.class)
public class SynchronizerTest {

    /**
     * Locale.setDefault changes the whole JVM, so the starting locale is kept for tearDown.
     */
    private final Locale locale = Locale.getDefault();
    private WebService ws;

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        ws.stop();
    }

    /**
     * A refresh of one content replaces it in srMerged.xml and keeps the others; a supported
     * device language is asked for, an unsupported one falls back to the default language.
     */
    @Test
    public void mergesRefreshedContentInSupportedOrDefaultLanguage() throws Exception {
        ws = WebService.start(new File("stubs/webservice/data"), 0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Installed JVM-wide, this default authenticator answers the server's 401 basic challenges
        // with the app's credentials.
        Authenticator.setDefault(new Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(RGCApplication.WEBSERVICE_USERNAME, RGCApplication.WEBSERVICE_PASSWORD.toCharArray());
            }
        });
        Locale.setDefault(Locale.FRENCH);
        // French is not supported, so contents 1 and 2 arrive in the default language and fill
        // srMerged.xml.
        synchronizer(1, 2).synchronize(7);
        Locale.setDefault(Locale.GERMAN);
        synchronizer(3).synchronize(7);
        assertEquals("Neuigkeiten", merged(3).get(3).getTitle());
        Locale.setDefault(Locale.FRENCH);
        // Back in French, content 3 is requested again with lang=en and replaces the German
        // version.
        synchronizer(3).synchronize(7);

        assertTrue(ws.log().contains("GET /rgc/ws?client=7&lang=de&contents=3 -> 200"));
        assertTrue(ws.log().contains("GET /rgc/ws?client=7&lang=en&contents=3 -> 200"));
        Map<Integer, Content> all = merged(1, 2, 3);
        // Ids 1 and 2 from the first sync remain next to the refreshed 3.
        assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(all.keySet().toArray()));
        assertEquals("Latest news", all.get(3).getTitle());
        // A synchronizer for ids 1 and 2 returns only those, although the file also holds 3.
        assertEquals(Arrays.asList(1, 2), Arrays.asList(merged(1, 2).keySet().toArray()));
    }

    /** What a new synchronizer of these ids reads from srMerged.xml. */
    private Map<Integer, Content> merged(int... ids) throws Exception {
        // getLastSynchResp reads what is stored; no request is made here.
        return synchronizer(ids).getLastSynchResp().getContents();
    }

    private Synchronizer synchronizer(int... ids) throws Exception {
        Synchronizer s = new Synchronizer(null, null, new URL("http://localhost:" + ws.port() + "/rgc/ws"),
                RGCApplication.WEBSERVICE_USERNAME, RGCApplication.WEBSERVICE_PASSWORD, ids);
        // The default and supported languages come from RGCApplication, which decides between
        // lang=de and lang=en above.
        s.setDefaultLanguage(RGCApplication.DEFAULT_LANGUAGE);
        s.getSupportedLanguages().addAll(RGCApplication.SUPPORTED_LANGUAGES);
        return s;
    }
}
