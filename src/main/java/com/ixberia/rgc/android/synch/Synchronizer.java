package com.ixberia.rgc.android.synch;

import android.content.Context;

import com.ixberia.rgc.android.model.SynchResp;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Syncs the contents with the web service.
 */
public class Synchronizer {

    private List<String> supportedLanguages = new ArrayList<String>();

    public Synchronizer(Context context, CacheListener cacheListener, URL url, String user, String password, int... contentIds) {
    }

    public void setDefaultLanguage(String defaultLanguage) {
        throw new UnsupportedOperationException("see issue: Startup: the launcher, content sync, registration and push, against the web-service stand-in");
    }

    public List<String> getSupportedLanguages() {
        return supportedLanguages;
    }

    public void synchronize(int clientId) throws IOException, ParserConfigurationException, SAXException {
        throw new UnsupportedOperationException("see issue: Startup: the launcher, content sync, registration and push, against the web-service stand-in");
    }

    public SynchResp getLastSynchResp() throws IOException, ParserConfigurationException, SAXException {
        throw new UnsupportedOperationException("see issue: Startup: the launcher, content sync, registration and push, against the web-service stand-in");
    }

    public void clear() {
        throw new UnsupportedOperationException("see issue: Startup: the launcher, content sync, registration and push, against the web-service stand-in");
    }
}
