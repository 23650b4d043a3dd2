/*
 * Holds one shared state, lastSynchResp, which synchronize sets, getLastSynchResp fills lazily
 * from the file when it is null, and clear resets. In synchronize the order matters: the merged
 * document is parsed before it is written, the held result is set only after the write, and
 * caching comes last. Caching never aborts the sync. The optional listener hears the total first,
 * then one event per file, then a final event.
 */
package com.ixberia.rgc.android.synch;

import android.content.Context;
import android.util.Log;

import com.ixberia.rgc.android.model.Content;
import com.ixberia.rgc.android.model.SynchResp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Syncs the contents with the web service. A sync asks for its content ids in the device's
 * language when supported, else in the default one, merges the answer into srMerged.xml in the
 * app dir (a content of the answer replaces the one of the same id, the others stay) and caches
 * every file the merged contents link to.
 */
public class Synchronizer {

    public static final String MERGED_FILE = "srMerged.xml";

    /**
     * Handed out as is by getSupportedLanguages, so callers fill it through the returned list;
     * while it is empty every sync asks in defaultLanguage.
     */
    private List<String> supportedLanguages = new ArrayList<String>();
    /**
     * Used whenever the device language is not in supportedLanguages.
     */
    private String defaultLanguage;
    private CacheListener cacheListener;
    private URL url;
    /**
     * Ids this synchronizer asks for and keeps; with no ids the contents parameter of the request
     * is empty.
     */
    private int[] contentIds;
    /**
     * Null until a sync or a read of the file, and again after clear.
     */
    private SynchResp lastSynchResp;

    /**
     * The user and password reach the web service through the default Authenticator.
     *
     * @param cacheListener told how caching goes on; may be null
     */
    public Synchronizer(Context context, CacheListener cacheListener, URL url, String user, String password, int... contentIds) {
        this.cacheListener = cacheListener;
        this.url = url;
        this.contentIds = contentIds;
    }

    public void setDefaultLanguage(String defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    public List<String> getSupportedLanguages() {
        return supportedLanguages;
    }

    public void synchronize(int clientId) throws IOException, ParserConfigurationException, SAXException {
        String language = Locale.getDefault().getLanguage();
        // Locale.getLanguage gives a code such as "de"; with supportedLanguages holding "de" and
        // "fr" and a device set to English, "en" is not found and defaultLanguage is sent.
        if (!supportedLanguages.contains(language))
            language = defaultLanguage;
        StringBuilder ids = new StringBuilder();
        // The separator is added only once the builder is non-empty, so ids 3, 5, 8 give "3,5,8"
        // with no leading or trailing comma.
        for (int id : contentIds)
            ids.append(ids.length() > 0 ? "," : "").append(id);
        // For client 7, lang "de" and ids 3,5 this gives url?client=7&lang=de&contents=3,5; url
        // must carry no query of its own for this to form a single query.
        URL request = new URL(url + "?client=" + clientId + "&lang=" + language + "&contents=" + ids);
        Log.i("RGC SYNCHRONISATION", "Asking " + request);
        Document answer = read(request.openStream());

        Document merged = answer;
        File file = new File(ExternalResources.getInstance().getRootDir(), MERGED_FILE);
        // Only an existing regular file is merged into; otherwise the answer alone is written out.
        if (file.isFile()) {
            try {
                merged = read(new FileInputStream(file));
                Element root = merged.getDocumentElement();
                // Each element child of the answer's root is one content; importNode with deep
                // true copies it and its subtree into merged, since a node of another Document
                // can't be inserted directly.
                for (Element content : children(answer.getDocumentElement())) {
                    Node copy = merged.importNode(content, true);
                    Element old = null;
                    // Scans the root's current children, so a content appended earlier in this
                    // loop is matched too; when several share the id, the last one found is
                    // replaced.
                    for (Element c : children(root))
                        if (c.getAttribute("id").equals(content.getAttribute("id")))
                            old = c;
                    // Stored ids 1,2,3 and answer ids 2,4 give 1,2,3,4: 2 is swapped in place, 4
                    // goes to the end, 1 and 3 stay.
                    if (old != null)
                        root.replaceChild(copy, old);
                    else
                        root.appendChild(copy);
                }
            } catch (SAXException e) {
                // an unreadable local file is replaced by the answer
                Log.w("RGC SYNCHRONISATION", "Unreadable " + MERGED_FILE, e);
                // Only a SAXException falls back to the answer; an IOException while reading the
                // file propagates out of synchronize.
                merged = answer;
            }
        }
        ContentParser parser = new ContentParser(url);
        // Any exception thrown by parse leaves the file as it was, because the write comes after
        // it.
        SynchResp all = (SynchResp) parser.parse(merged);
        OutputStream out = new FileOutputStream(file);
        try {
            // An identity Transformer serialises the DOM as it is; its TransformerException is
            // wrapped so the method keeps to its declared exceptions.
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(merged), new StreamResult(out));
        } catch (TransformerException e) {
            throw new IOException("Could not write " + file, e);
        } finally {
            out.close();
        }
        // Set only after a successful write, so a failed write keeps the previously held result.
        lastSynchResp = select(all);

        // The files are read from the same parser that parsed merged, so they cover every merged
        // content, not just this synchronizer's ids.
        List<URL> files = parser.getFiles();
        // Each file then gives exactly one of resourceAlreadyInCache, resourceCached or
        // resourceCacheError, and allResourcesCached follows even for an empty list or all
        // failures.
        if (cacheListener != null)
            cacheListener.startedCachingResources(files.size());
        for (URL f : files) {
            try {
                boolean cached = ExternalResources.getInstance().cache(f);
                if (cacheListener != null) {
                    if (cached)
                        cacheListener.resourceAlreadyInCache();
                    else
                        cacheListener.resourceCached();
                }
            } catch (IOException e) {
                Log.w("RGC CACHE", "Could not cache " + f, e);
                if (cacheListener != null)
                    cacheListener.resourceCacheError();
            }
        }
        if (cacheListener != null)
            cacheListener.allResourcesCached();
    }

    /** This synchronizer's contents of srMerged.xml, in the file's order. */
    public SynchResp getLastSynchResp() throws IOException, ParserConfigurationException, SAXException {
        // Only the first call after construction or clear reads the file; a missing file makes
        // FileInputStream throw an IOException.
        if (lastSynchResp == null) {
            File file = new File(ExternalResources.getInstance().getRootDir(), MERGED_FILE);
            lastSynchResp = select((SynchResp) new ContentParser(url).parse(read(new FileInputStream(file))));
        }
        return lastSynchResp;
    }

    /** Forgets the held contents; the next getLastSynchResp reads srMerged.xml again. */
    public void clear() {
        lastSynchResp = null;
    }

    /**
     * Keeps the contents whose id is in contentIds, keyed by that id; ids missing from the merged
     * contents are simply absent, and a duplicate id only overwrites the same key.
     */
    private SynchResp select(SynchResp all) {
        SynchResp sr = new SynchResp();
        for (Content c : all.getContents().values())
            for (int id : contentIds)
                if (c.getId() == id)
                    sr.getContents().put(id, c);
        return sr;
    }

    /**
     * Closes the stream whether or not parsing succeeds, for both the HTTP stream and the file.
     */
    private static Document read(InputStream in) throws IOException, ParserConfigurationException, SAXException {
        try {
            return ContentParser.read(in);
        } finally {
            in.close();
        }
    }

    /**
     * getChildNodes also yields text nodes such as whitespace, which are dropped; the list is a
     * snapshot, so replaceChild and appendChild during iteration don't change it.
     */
    private static List<Element> children(Element parent) {
        List<Element> found = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
            if (nodes.item(i) instanceof Element)
                found.add((Element) nodes.item(i));
        return found;
    }
}
