package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the RGC web service, which is not served here. It answers the app's HTTP API on
 * this machine only, from the files of a data folder (stubs/webservice/data):
 * <ul>
 * <li>GET /rgc/ws?client=&amp;lang=&amp;contents=1,2 : the requested contents, taken by id from
 * contents_&lt;lang&gt;.xml, else from contents.xml (the default language), as &lt;synchresp&gt;;</li>
 * <li>POST /rgc/register (client, lang, sex, firstname, lastname, email, phone, birthdate):
 * client 0 (or an unknown one) gets a new id, a known one its profile updated; answers &lt;registerresp client="N"/&gt;;</li>
 * <li>POST /rgc/push (client, regid), POST /rgc/ideas (client, txt, cs): stored;</li>
 * <li>GET /rgc/interests?clid=N&amp;KEY=0|1 (no credentials): stored;</li>
 * <li>GET /rgc/files/NAME: the files the content links to, from the data folder's files/.</li>
 * </ul>
 * Every endpoint but /rgc/interests asks for HTTP basic credentials. What it stores lives in
 * memory while it runs. Each request is logged on one line to stdout.
 * <p>
 * Run: java stubs/webservice/webservice/WebService.java DATA_DIR PORT [USER PASSWORD]
 */
public class WebService {

    /** The app's credentials of src/main/res/values/settings.xml. */
    static final String DEFAULT_USER = "rgc";
    static final String DEFAULT_PASSWORD = "rgc-secret";

    private final HttpServer server;
    private final File dataDir;
    private final String credentials;
    private final List<String> log = new ArrayList<String>();
    private final Map<Integer, Map<String, String>> clients = new HashMap<Integer, Map<String, String>>();
    private final List<Map<String, String>> ideas = new ArrayList<Map<String, String>>();
    private final Map<Integer, Map<String, String>> interests = new HashMap<Integer, Map<String, String>>();
    private final Map<Integer, String> pushIds = new HashMap<Integer, String>();
    private int lastClientId;

    public static void main(String[] args) throws IOException {
        WebService ws = new WebService(new File(args.length > 0 ? args[0] : "stubs/webservice/data"),
                args.length > 1 ? Integer.parseInt(args[1]) : 8642,
                args.length > 3 ? args[2] : DEFAULT_USER, args.length > 3 ? args[3] : DEFAULT_PASSWORD);
        ws.server.start();
        System.out.println("RGC web service stand-in on http://localhost:" + ws.port() + "/rgc/ws");
    }

    /** Starts the stand-in with the app's credentials; port 0 takes a free port. */
    public static WebService start(File dataDir, int port) throws IOException {
        WebService ws = new WebService(dataDir, port, DEFAULT_USER, DEFAULT_PASSWORD);
        ws.server.start();
        return ws;
    }

    private WebService(File dataDir, int port, String user, String password) throws IOException {
        this.dataDir = dataDir;
        this.credentials = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes("UTF-8"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/rgc/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<String> log() {
        return new ArrayList<String>(log);
    }

    /** The stored profile fields of a client (the register form fields), null when unknown. */
    public synchronized Map<String, String> client(int id) {
        return clients.get(id);
    }

    /** The stored ideas, each with the form fields client, txt and cs. */
    public synchronized List<Map<String, String>> ideas() {
        return new ArrayList<Map<String, String>>(ideas);
    }

    /** The interests a client sent last (key to "0" or "1"), null when none. */
    public synchronized Map<String, String> interests(int clientId) {
        return interests.get(clientId);
    }

    public synchronized String pushId(int clientId) {
        return pushIds.get(clientId);
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(readAll(ex.getRequestBody()), "UTF-8");
        Map<String, String> params = form(ex.getRequestMethod().equals("POST") ? body : query);
        int status = 200;
        String type = "text/xml; charset=UTF-8";
        byte[] answer = new byte[0];
        try {
            if (!path.equals("/rgc/interests") && !credentials.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"rgc\"");
                status = 401;
            } else if (path.equals("/rgc/ws")) {
                answer = contents(params.get("lang"), params.get("contents"));
            } else if (path.equals("/rgc/register")) {
                int client = Integer.parseInt(params.get("client"));
                // client 0, or one this stand-in does not know, gets a new id
                if (!clients.containsKey(client))
                    client = ++lastClientId;
                Map<String, String> profile = new LinkedHashMap<String, String>(params);
                profile.remove("client");
                clients.put(client, profile);
                answer = ("<registerresp client=\"" + client + "\"/>").getBytes("UTF-8");
            } else if (path.equals("/rgc/push")) {
                pushIds.put(Integer.parseInt(params.get("client")), params.get("regid"));
            } else if (path.equals("/rgc/ideas")) {
                ideas.add(params);
            } else if (path.equals("/rgc/interests")) {
                int client = Integer.parseInt(params.remove("clid"));
                interests.put(client, params);
            } else if (path.startsWith("/rgc/files/")) {
                // only the last segment counts, so a request cannot leave the files folder
                File file = new File(new File(dataDir, "files"), new File(path).getName());
                if (file.isFile()) {
                    answer = Files.readAllBytes(file.toPath());
                    type = file.getName().endsWith(".pdf") ? "application/pdf" : file.getName().endsWith(".png") ? "image/png" : "application/octet-stream";
                } else {
                    status = 404;
                }
            } else {
                status = 404;
            }
        } catch (Exception e) {
            status = 400;
            answer = String.valueOf(e).getBytes("UTF-8");
        }
        // Nothing to answer: 204, so the client's connection is free for its next request without
        // reading a body (the app sends its interests GET twice in a row on one connection).
        if (status == 200 && answer.length == 0)
            status = 204;
        String line = ex.getRequestMethod() + " " + ex.getRequestURI() + (body.isEmpty() ? "" : " " + body) + " -> " + status;
        log.add(line);
        System.out.println(line);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        OutputStream out = ex.getResponseBody();
        out.write(answer);
        out.close();
    }

    /**
     * The contents asked for, in the order asked: each from the language's file, else from the
     * default one; ids found in neither are left out.
     */
    private byte[] contents(String lang, String ids) throws Exception {
        Document answer = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = answer.createElement("synchresp");
        answer.appendChild(root);
        Map<String, Element> byId = contentsOf(new File(dataDir, "contents.xml"));
        if (lang != null)
            byId.putAll(contentsOf(new File(dataDir, "contents_" + lang + ".xml")));
        for (String id : ids.split(",")) {
            Element content = byId.get(id.trim());
            if (content != null)
                root.appendChild(answer.importNode(content, true));
        }
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        t.transform(new DOMSource(answer), new StreamResult(out));
        return out.toByteArray();
    }

    private static Map<String, Element> contentsOf(File file) throws Exception {
        Map<String, Element> byId = new HashMap<String, Element>();
        if (!file.isFile())
            return byId;
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement().getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n instanceof Element && ((Element) n).getTagName().equals("content"))
                byId.put(((Element) n).getAttribute("id"), (Element) n);
        }
        return byId;
    }

    private static Map<String, String> form(String encoded) throws UnsupportedEncodingException {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        if (encoded == null || encoded.isEmpty())
            return fields;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0)
                fields.put(URLDecoder.decode(pair, "UTF-8"), "");
            else
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }
}
