package com.ixberia.rgc.android.synch;

import com.ixberia.rgc.android.helpers.HttpHelper;
import com.ixberia.rgc.android.model.RegisterResp;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Registers this device's client, and its profile, with the web service: a POST to the
 * "register" endpoint beside the given URL, answered by a registerresp (see ContentParser).
 */
public class Registrar {

    public enum Sex {
        MALE, FEMALE
    }

    private URL url;
    private String language;

    /** The user and password reach the web service through the default Authenticator. */
    public Registrar(URL url, String user, String password, String language) {
        this.url = url;
        this.language = language;
    }

    /** Client 0 asks for a new client id; a known one updates its profile. */
    public RegisterResp registerClient(int clientId, Sex sex, String firstname, String lastname, String email, String phone, String birthday)
            throws IOException, ParserConfigurationException, SAXException {
        URL register = HttpHelper.sibling(url, "register");
        // Names and values alternate. Client id 0 goes as the text "0", and a missing sex is
        // passed as null.
        InputStream in = HttpHelper.post(register, "client", "" + clientId, "lang", language,
                "sex", sex == null ? null : sex.name(), "firstname", firstname, "lastname", lastname,
                "email", email, "phone", phone, "birthdate", birthday);
        try {
            // The cast throws ClassCastException when the answer parses to something other than a
            // RegisterResp.
            return (RegisterResp) new ContentParser(register).parse(ContentParser.read(in));
        } finally {
            // Closed also when reading or parsing throws.
            in.close();
        }
    }
}
