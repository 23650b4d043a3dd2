/*
 * Turns the web service's XML into the app's model objects by walking the DOM tree bottom-up:
 * build first builds every child element, then passes the resulting objects to the constructor
 * chosen by the parent's tag, with only and one picking children by type. Screens share a common
 * tail that applies the layout attribute and navbar actions. A parser instance resolves relative
 * URLs against its base and collects the cached file URLs in files as a side effect, so getFiles
 * is meaningful only after parse.
 */
package com.ixberia.rgc.android.synch;

import com.ixberia.rgc.android.content.AddBTSAction;
import com.ixberia.rgc.android.content.IconMenuScreen;
import com.ixberia.rgc.android.content.QRScreen;
import com.ixberia.rgc.android.content.RefreshAction;
import com.ixberia.rgc.android.content.ReservationScreen;
import com.ixberia.rgc.android.content.SettingsScreen;
import com.ixberia.rgc.android.content.StartAppScreen;
import com.ixberia.rgc.android.immo.ImmoSearchScreen;
import com.ixberia.rgc.android.lawine.LawineScreen;
import com.ixberia.rgc.android.model.Action;
import com.ixberia.rgc.android.model.ActionList;
import com.ixberia.rgc.android.model.ActionScreen;
import com.ixberia.rgc.android.model.BannerTextScreen;
import com.ixberia.rgc.android.model.CallAction;
import com.ixberia.rgc.android.model.CommentScreen;
import com.ixberia.rgc.android.model.Content;
import com.ixberia.rgc.android.model.CouponScreen;
import com.ixberia.rgc.android.model.GoogleMapsPinScreen;
import com.ixberia.rgc.android.model.ImageScreen;
import com.ixberia.rgc.android.model.ImageShareItem;
import com.ixberia.rgc.android.model.MailAction;
import com.ixberia.rgc.android.model.MapPinScreen;
import com.ixberia.rgc.android.model.MenuItem;
import com.ixberia.rgc.android.model.MenuScreen;
import com.ixberia.rgc.android.model.PDFScreen;
import com.ixberia.rgc.android.model.POIScreen;
import com.ixberia.rgc.android.model.QuizScreen;
import com.ixberia.rgc.android.model.RegisterResp;
import com.ixberia.rgc.android.model.Screen;
import com.ixberia.rgc.android.model.ScreenAction;
import com.ixberia.rgc.android.model.ShareAction;
import com.ixberia.rgc.android.model.ShareItem;
import com.ixberia.rgc.android.model.SharePlatform;
import com.ixberia.rgc.android.model.SynchResp;
import com.ixberia.rgc.android.model.TextShareItem;
import com.ixberia.rgc.android.model.URLShareItem;
import com.ixberia.rgc.android.model.WebAction;
import com.ixberia.rgc.android.model.WebScreen;
import com.ixberia.rgc.android.model.YoutubeScreen;
import com.ixberia.rgc.android.quiz.QuizRankingActivity;
import com.ixberia.rgc.android.quiz.QuizStartScreen;
import com.ixberia.rgc.android.screen.SyncScreen;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads the web service's XML, the one format of the app's contents and answers. Each element
 * becomes one object; its child elements are built first and handed to it.
 * <pre>
 * &lt;registerresp client="N"/&gt;                       RegisterResp
 * &lt;synchresp&gt; &lt;content id="N" title=".."&gt;SCREEN&lt;/content&gt;... &lt;/synchresp&gt;   SynchResp, Content
 *
 * SCREEN (attributes title, layout = layout key; a &lt;navbar&gt;ACTION...&lt;/navbar&gt; child
 * holds the page's banner actions):
 *   &lt;menu forward="true"&gt;ITEM...   MenuScreen        &lt;iconmenu&gt;ITEM...  IconMenuScreen
 *   &lt;actions&gt;ACTION...            ActionScreen      &lt;article text=".."&gt;  BannerTextScreen
 *   &lt;coupon text=".."&gt;             CouponScreen      &lt;comment article="id"&gt; CommentScreen
 *   &lt;web url&gt; &lt;pdf url&gt; &lt;youtube url&gt; &lt;image url&gt;   Web/PDF/Youtube/ImageScreen
 *   &lt;poi&gt;POINT... &lt;googlemaps&gt;POINT... &lt;mappin&gt;POINT...   POI/GoogleMapsPin/MapPinScreen
 *   &lt;quiz&gt; &lt;quizstart auto="true"&gt; &lt;quizranking&gt; &lt;qr&gt; &lt;reservation&gt; &lt;settings&gt;
 *   &lt;startapp package=".."&gt; &lt;immo&gt; &lt;lawine&gt; &lt;sync&gt;
 * ITEM:   &lt;item title unlock="code, when locked"&gt;SCREEN&lt;/item&gt;   MenuItem
 * POINT:  &lt;point name text lat lon/&gt;                           POIScreen.Poi
 * ACTION (attribute title): &lt;call phone&gt; &lt;mail to subject text&gt; &lt;link url&gt; (WebAction)
 *   &lt;open&gt;SCREEN&lt;/open&gt; (ScreenAction)  &lt;refresh content="id"&gt;  &lt;addbts&gt;
 *   &lt;share platform="EMAIL|FACEBOOK|TWITTER"&gt;&lt;urlitem title url&gt; | &lt;textitem title text&gt; |
 *   &lt;imageitem title url&gt;&lt;/share&gt;
 * </pre>
 * A url may be relative: it is resolved against the web service URL the XML came from. The
 * files of pdf, image and imageitem elements are the ones the app caches (getFiles).
 */
public class ContentParser {

    /**
     * Context for resolving relative url attributes, normally the web service URL the XML was
     * fetched from.
     */
    private final URL base;
    /**
     * Grows with each pdf, image and imageitem url, in build order, children before parents; it is
     * never cleared, so a second parse on the same instance appends, and a URL appearing twice is
     * listed twice.
     */
    private final List<URL> files = new ArrayList<URL>();

    public ContentParser(URL base) {
        this.base = base;
    }

    /**
     * Builds a DOM from the stream with the default factory; whitespace text between elements
     * stays in the tree and is skipped later by build.
     */
    public static Document read(InputStream in) throws IOException, ParserConfigurationException, SAXException {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
    }

    /** Builds the root element: a SynchResp or a RegisterResp. */
    public Object parse(Document document) throws MalformedURLException, SAXException {
        // Also fills files as it goes; an unknown tag or a wrong number of required children
        // aborts with SAXException, while a non-numeric number attribute throws
        // NumberFormatException.
        return build(document.getDocumentElement());
    }

    /** The files the parsed screens and share items link to. */
    public List<URL> getFiles() {
        return files;
    }

    /**
     * Recurses depth-first, so by the time a tag is handled all its descendants are finished
     * objects in kids, in document order.
     */
    private Object build(Element e) throws MalformedURLException, SAXException {
        List<Object> kids = new ArrayList<Object>();
        NodeList nodes = e.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            // Skips text, whitespace and comment nodes; only elements become objects.
            if (n instanceof Element)
                kids.add(build((Element) n));
        }
        String tag = e.getTagName();
        // DOM getAttribute gives an empty string, not null, for an absent attribute, so every
        // string field built below is empty rather than null when its attribute is missing.
        String title = e.getAttribute("title");
        // Set only by the screen cases, which break to the shared tail below; every other case
        // returns directly.
        Screen screen = null;
        switch (tag) {
            case "registerresp":
                // Integer.parseInt throws NumberFormatException if client is missing, since the
                // attribute then reads as an empty string.
                return new RegisterResp(Integer.parseInt(e.getAttribute("client")));
            case "synchresp":
                SynchResp sr = new SynchResp();
                // Non-content children are ignored. In the LinkedHashMap a repeated id keeps its
                // first position but the later content: ids 3, 5, 3 give order 3, 5 with the
                // second content 3.
                for (Content c : only(kids, Content.class))
                    sr.getContents().put(c.getId(), c);
                return sr;
            case "content":
                // A content must wrap exactly one screen; a navbar child beside it is not a Screen
                // and does not count.
                return new Content(Integer.parseInt(e.getAttribute("id")), title, one(kids, Screen.class, e));
            case "item":
                // hasAttribute keeps an absent unlock as null, meaning unlocked, whereas unlock=""
                // yields an empty, non-null code.
                return new MenuItem(title, one(kids, Screen.class, e), e.hasAttribute("unlock") ? e.getAttribute("unlock") : null);
            case "point":
                // Coordinates are parsed as doubles, e.g. lat="47.5" gives 47.5; a missing one
                // throws NumberFormatException.
                return new POIScreen.Poi(e.getAttribute("name"), e.getAttribute("text"),
                        Double.parseDouble(e.getAttribute("lat")), Double.parseDouble(e.getAttribute("lon")));
            case "navbar":
                ActionList list = new ActionList();
                // Children that are not actions are built but dropped.
                list.getActions().addAll(only(kids, Action.class));
                return list;
            // actions
            case "call":
                return new CallAction(title, e.getAttribute("phone"));
            case "mail":
                return new MailAction(title, e.getAttribute("to"), e.getAttribute("subject"), e.getAttribute("text"));
            case "link":
                // Links are resolved but not cached, unlike pdf and image files.
                return new WebAction(title, url(e, false));
            case "open":
                return new ScreenAction(title, one(kids, Screen.class, e));
            case "share":
                // valueOf needs the exact enum name, so platform="email" or a missing platform
                // throws IllegalArgumentException; exactly one share item child is required.
                return new ShareAction(title, SharePlatform.valueOf(e.getAttribute("platform")), one(kids, ShareItem.class, e));
            case "refresh":
                return new RefreshAction(title, Integer.parseInt(e.getAttribute("content")));
            case "addbts":
                return new AddBTSAction(title);
            case "urlitem":
                return new URLShareItem(title, url(e, false));
            case "textitem":
                return new TextShareItem(title, e.getAttribute("text"));
            case "imageitem":
                // Passing true adds the image to files for caching.
                return new ImageShareItem(title, url(e, true));
            // screens
            case "menu":
                // Only a case-insensitive "true" enables forwarding; a missing forward attribute
                // reads as empty and gives false.
                MenuScreen menu = new MenuScreen(title, Boolean.parseBoolean(e.getAttribute("forward")));
                // Children other than items, such as a point, are silently left out.
                menu.getMenuItems().addAll(only(kids, MenuItem.class));
                screen = menu;
                break;
            case "iconmenu":
                IconMenuScreen iconMenu = new IconMenuScreen(title);
                iconMenu.getMenuItems().addAll(only(kids, MenuItem.class));
                screen = iconMenu;
                break;
            case "actions":
                ActionScreen actions = new ActionScreen(title);
                actions.getActions().addAll(only(kids, Action.class));
                screen = actions;
                break;
            case "article":
                screen = new BannerTextScreen(title, e.getAttribute("text"));
                break;
            case "coupon":
                screen = new CouponScreen(title, e.getAttribute("text"));
                break;
            case "comment":
                screen = new CommentScreen(title, e.getAttribute("article"));
                break;
            case "web":
                screen = new WebScreen(title, url(e, false));
                break;
            case "pdf":
                // PDFs are cached, so their URL joins files.
                screen = new PDFScreen(title, url(e, true));
                break;
            case "youtube":
                screen = new YoutubeScreen(title, url(e, false));
                break;
            case "image":
                // Images are cached as well.
                screen = new ImageScreen(title, url(e, true));
                break;
            case "poi":
                POIScreen poi = new POIScreen(title);
                poi.getPois().addAll(only(kids, POIScreen.Poi.class));
                screen = poi;
                break;
            case "googlemaps":
                GoogleMapsPinScreen maps = new GoogleMapsPinScreen(title);
                maps.getPois().addAll(only(kids, POIScreen.Poi.class));
                screen = maps;
                break;
            case "mappin":
                MapPinScreen pins = new MapPinScreen(title);
                pins.getPois().addAll(only(kids, POIScreen.Poi.class));
                screen = pins;
                break;
            case "quiz":
                screen = new QuizScreen(title);
                break;
            case "quizstart":
                screen = new QuizStartScreen(title, Boolean.parseBoolean(e.getAttribute("auto")));
                break;
            case "quizranking":
                screen = new QuizRankingActivity.QuizRankingScreen(title);
                break;
            case "qr":
                screen = new QRScreen(title);
                break;
            case "reservation":
                screen = new ReservationScreen(title);
                break;
            case "settings":
                screen = new SettingsScreen(title);
                break;
            case "startapp":
                screen = new StartAppScreen(title, e.getAttribute("package"));
                break;
            case "immo":
                screen = new ImmoSearchScreen(title);
                break;
            case "lawine":
                screen = new LawineScreen(title);
                break;
            case "sync":
                screen = new SyncScreen(title);
                break;
            default:
                // One unknown tag anywhere fails the whole document, as the exception propagates
                // through every enclosing build call.
                throw new SAXException("Unknown element <" + tag + ">");
        }
        // Reached only by screens, so layout on an action or item element is ignored.
        if (e.hasAttribute("layout"))
            screen.setLayoutKey(e.getAttribute("layout"));
        // Each navbar replaces the previous one, so with several navbars only the last one stays.
        for (ActionList navbar : only(kids, ActionList.class))
            screen.setBannerActions(navbar);
        return screen;
    }

    private String url(Element e, boolean cached) throws MalformedURLException {
        // Resolves relative to base, e.g. a base ending in /rgc/ws with url files/a.pdf gives
        // .../rgc/files/a.pdf; an absolute url replaces base entirely.
        URL url = new URL(base, e.getAttribute("url"));
        if (cached)
            files.add(url);
        return url.toString();
    }

    /**
     * Keeps the kids of the given type, including subclasses, in document order; e.g. Screen
     * matches every screen subclass such as CouponScreen.
     */
    private static <T> List<T> only(List<Object> kids, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Object kid : kids)
            if (type.isInstance(kid))
                found.add(type.cast(kid));
        return found;
    }

    /** The one child of the given type the element needs. */
    private static <T> T one(List<Object> kids, Class<T> type, Element e) throws SAXException {
        List<T> found = only(kids, type);
        // Zero matches or two or more both throw, e.g. an open element holding two screens.
        if (found.size() != 1)
            throw new SAXException("<" + e.getTagName() + "> needs one " + type.getSimpleName());
        return found.get(0);
    }
}
