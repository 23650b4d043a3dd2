package com.ixberia.rgc.android.synch;

import com.ixberia.rgc.android.model.RegisterResp;

import java.io.IOException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Registers this device's client, and its profile, with the web service.
 */
public class Registrar {

    public enum Sex {
        MALE, FEMALE
    }

    public Registrar(URL url, String user, String password, String language) {
    }

    public RegisterResp registerClient(int clientId, Sex sex, String firstname, String lastname, String email, String phone, String birthday)
            throws IOException, ParserConfigurationException, SAXException {
        throw new UnsupportedOperationException("see issue: Startup: the launcher, content sync, registration and push, against the web-service stand-in");
    }
}
