/*
 * Turns a tapped list item or a fired Action into the next step of navigation. Screens are
 * dispatched by subclass to other activities, the browser, a PDF viewer, maps or a dialog, and
 * actions are dispatched to dialing, mail, sharing, contact creation or a content refresh. Data
 * for the next page is handed over through RGCApplication.setNextActivityData before that page
 * starts, and makeCustomIntent pushes onto an ActivityStack parent when a tab host is configured.
 * Sharing goes through Facebook (a system chooser, or an SDK login followed by background tasks),
 * a Twitter OAuth round trip completed in onNewIntent, or a mail chooser.
 */
package com.ixberia.rgc.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.analytics.Analyzer;
import com.ixberia.rgc.android.components.MenuListAdapter;
import com.ixberia.rgc.android.content.ActivityAction;
import com.ixberia.rgc.android.content.AddBTSAction;
import com.ixberia.rgc.android.content.ContactAction;
import com.ixberia.rgc.android.content.IconMenuScreen;
import com.ixberia.rgc.android.content.ListItem;
import com.ixberia.rgc.android.content.QRScreen;
import com.ixberia.rgc.android.content.RefreshAction;
import com.ixberia.rgc.android.content.ReservationScreen;
import com.ixberia.rgc.android.content.RestrictedListItem;
import com.ixberia.rgc.android.content.SettingsScreen;
import com.ixberia.rgc.android.content.StartAppScreen;
import com.ixberia.rgc.android.helpers.AppHelper;
import com.ixberia.rgc.android.helpers.GeneralHelper;
import com.ixberia.rgc.android.immo.ImmoSearchActivity;
import com.ixberia.rgc.android.immo.ImmoSearchScreen;
import com.ixberia.rgc.android.lawine.LawineActivity;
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
import com.ixberia.rgc.android.model.MenuScreen;
import com.ixberia.rgc.android.model.PDFScreen;
import com.ixberia.rgc.android.model.POIScreen;
import com.ixberia.rgc.android.model.QuizScreen;
import com.ixberia.rgc.android.model.Screen;
import com.ixberia.rgc.android.model.ScreenAction;
import com.ixberia.rgc.android.model.ShareAction;
import com.ixberia.rgc.android.model.ShareItem;
import com.ixberia.rgc.android.model.SharePlatform;
import com.ixberia.rgc.android.model.TextShareItem;
import com.ixberia.rgc.android.model.URLShareItem;
import com.ixberia.rgc.android.model.WebAction;
import com.ixberia.rgc.android.model.WebScreen;
import com.ixberia.rgc.android.model.YoutubeScreen;
import com.ixberia.rgc.android.quiz.QuizRankingActivity;
import com.ixberia.rgc.android.quiz.QuizSplashActivity;
import com.ixberia.rgc.android.quiz.QuizStartScreen;
import com.ixberia.rgc.android.screen.SyncScreen;
import com.ixberia.rgc.android.service.UploadService;
import com.ixberia.rgc.android.synch.ExternalResources;
import com.ixberia.rgc.android.synch.Synchronizer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Subclasses fill listItems or groupedListItems and attach almightyOnItemClickListener to their
 * list. acc is assigned in onCreate, so every path here relies on super.onCreate having run first.
 * Dialogs and started activities use getParent() when this page sits inside a tab host, and this
 * activity otherwise.
 */
public class ActionScreenActivity extends AppCompatActivity {

    /**
     * Click listener shared by the item lists of this screen. It resolves the
     * target screen of the clicked item and opens it, or asks for the unlock
     * code if the item is locked.
     */
    protected AdapterView.OnItemClickListener almightyOnItemClickListener = new AdapterView.OnItemClickListener() {
        // Resolves the tapped row to a Screen, forwards through single-item menus, and then either
        // asks for an unlock code or dispatches by screen type. Any exception from the whole
        // sequence is caught at the end and only logged, so a failing branch shows the user
        // nothing.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // header views are counted in the position
                if (parent instanceof ListView) {
                    // The adapter position counts header rows too. Example: with one header view,
                    // a tap on position 3 becomes index 2 in listItems.
                    position -= ((ListView) parent).getHeaderViewsCount();
                }
                Screen targetScreen;
                // A non-empty flat list takes precedence. Otherwise the adjusted position goes to
                // GeneralHelper.getItemFromMap over the grouped map, which assumes that this map
                // is the one set.
                if (listItems != null && listItems.size() > 0) {
                    targetScreen = listItems.get(position).getTargetScreen();
                } else {
                    targetScreen = GeneralHelper.getItemFromMap(groupedListItems, position).getTargetScreen();
                }

                // skip a menu with a single item and open the item directly
                if (targetScreen instanceof MenuScreen && targetScreen.getTitle() != null
                        && RGCApplication.USE_EVENTS_MODULE && !targetScreen.getTitle().equals("Veranstaltungen")) {
                    // The forward only happens when the events module flag is on, the title is
                    // present and not exactly "Veranstaltungen", the menu has exactly one item and
                    // allows forwarding, and that item does not lead to a PDFScreen. Example: a
                    // menu with one WebScreen item and forwarding enabled opens the web page
                    // directly.
                    MenuScreen ms = (MenuScreen) targetScreen;
                    if (ms.getMenuItems().size() == 1 && ms.isForwardOnSingleItem()
                            && !(ms.getMenuItems().get(0).getTarget() instanceof PDFScreen)) {
                        targetScreen = ms.getMenuItems().get(0).getTarget();
                    }
                }

                // The lock check applies only to flat lists, so items reached through
                // groupedListItems are never prompted for a code. A locked item is not opened on
                // this tap; the dialog only unlocks it.
                if (listItems != null && listItems.size() > 0
                        && GeneralHelper.isLocked(acc, listItems.get(position))) {
                    // The dialog needs an activity's window: the parent's in a tab, else this page's.
                    builder = new AlertDialog.Builder(getParent() == null ? ActionScreenActivity.this : getParent());
                    builder.setTitle(R.string.login);
                    builder.setMessage(R.string.insert_code);

                    final EditText input = new EditText(acc);
                    input.setTextColor(Color.BLACK);
                    input.setGravity(Gravity.CENTER_HORIZONTAL);
                    input.setBackgroundColor(Color.TRANSPARENT);
                    int padding = getResources().getDimensionPixelSize(R.dimen.big_gap);
                    input.setPadding(padding, padding, padding, padding);
                    // position is reassigned above for the header offset, so an anonymous listener
                    // cannot capture it. This final copy is the index the Ok button reads later.
                    final int currPosition = position;
                    builder.setView(input);

                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String value = input.getText().toString();
                            RestrictedListItem rli = (RestrictedListItem) listItems.get(currPosition);
                            // The entered text must equal the unlock code exactly, case included.
                            // On a match the item is unlocked, but it is not opened, so the user
                            // has to tap it again. On a mismatch a toast is shown and nothing
                            // changes.
                            if (value.equals(rli.getUnlockCode())) {
                                GeneralHelper.unlockMenuItem(acc, listItems.get(currPosition));
                            } else {
                                Toast.makeText(acc, R.string.wrong_code, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                } else {
                    // The target is stored as the next page's data before the branches run. Some
                    // branches overwrite it, such as the single-POI case, and branches that open
                    // external apps simply ignore it.
                    acc.setNextActivityData(targetScreen);
                    Intent intent = new Intent();
                    // This is null when the page has no parent. makeCustomIntent then starts the
                    // activity directly, because it only uses the stack when a parent exists.
                    ActivityStack activityStack = (ActivityStack) getParent();

                    // The instanceof tests are checked in order, so if one screen class extends
                    // another, the earlier branch wins. Keep that in mind when reordering branches
                    // or adding new ones.
                    if (targetScreen instanceof CouponScreen) {
                        makeCustomIntent(intent, activityStack, CouponScreenActivity.class);
                    } else if (targetScreen instanceof QuizStartScreen) {
                        QuizStartScreen qss = (QuizStartScreen) targetScreen;
                        startQuizActivity(intent, activityStack, qss);
                    } else if (targetScreen instanceof QuizRankingActivity.QuizRankingScreen) {
                        startActivity(new Intent(ActionScreenActivity.this, QuizRankingActivity.class));
                    } else if (targetScreen instanceof BannerTextScreen) {
                        makeCustomIntent(intent, activityStack, ExtendedBannerTextScreenActivity.class);
                    } else if (targetScreen instanceof MapPinScreen) {
                        makeCustomIntent(intent, activityStack, MapPinScreenActivity.class);
                    } else if (targetScreen instanceof ActionScreen) {
                        doAction(targetScreen);
                    } else if (targetScreen instanceof WebScreen) {
                        WebScreen webScreen = (WebScreen) targetScreen;
                        openURL(webScreen);
                    } else if (targetScreen instanceof MenuScreen) {
                        // A menu with exactly one item hands that item's target to
                        // doAction(Screen) instead of showing a list. A larger menu opens as image
                        // cells when its layout key is "IMAGE_CELLS", and as the normal menu page
                        // otherwise.
                        if (((MenuScreen) targetScreen).getMenuItems() != null
                                && ((MenuScreen) targetScreen).getMenuItems().size() == 1) {
                            doAction(((MenuScreen) targetScreen).getMenuItems().get(0).getTarget());
                        } else if (targetScreen.getLayoutKey() != null
                                && targetScreen.getLayoutKey().equals("IMAGE_CELLS")) {
                            // The layout key "IMAGE_CELLS" selects ImageCellActivity. Storing the
                            // data again here repeats what was stored above and leaves the same
                            // screen in place.
                            acc.setNextActivityData(targetScreen);
                            makeCustomIntent(intent, activityStack, ImageCellActivity.class);
                        } else {
                            makeCustomIntent(intent, activityStack, MenuScreenActivity.class);
                        }
                    } else if (targetScreen instanceof PDFScreen) {
                        PDFScreen pdfScreen = (PDFScreen) targetScreen;
                        openPDF(pdfScreen);
                    } else if (targetScreen instanceof YoutubeScreen) {
                        YoutubeScreen youtubeScreen = (YoutubeScreen) targetScreen;
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(youtubeScreen.getUrl())));
                    } else if (targetScreen instanceof ImageScreen) {
                        makeCustomIntent(intent, activityStack, ImageScreenActivity.class);
                    } else if (targetScreen instanceof IconMenuScreen) {
                        makeCustomIntent(intent, activityStack, MenuScreenActivity.class);
                    } else if (targetScreen instanceof GoogleMapsPinScreen) {
                        GoogleMapsPinScreen googleMapsPinScreen = (GoogleMapsPinScreen) targetScreen;
                        List<GoogleMapsPinScreen.Poi> pois = googleMapsPinScreen.getPois();
                        GoogleMapsPinScreen.Poi poi = pois.get(0);
                        String url = "https://maps.google.com/maps?q=" + poi.getLat() + "," + poi.getLon();
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } else if (targetScreen instanceof ReservationScreen) {
                        makeCustomIntent(intent, activityStack, RGCApplication.RESERVATION_CLASS);
                    } else if (targetScreen instanceof POIScreen) {
                        POIScreen poiScreen = (POIScreen) targetScreen;
                        // A single POI opens its details page with the POI itself as the
                        // handed-over data. More than one POI opens the list page, which receives
                        // the screen stored earlier.
                        if (poiScreen.getPois().size() == 1) {
                            acc.setNextActivityData(poiScreen.getPois().get(0));
                            makeCustomIntent(intent, activityStack, POIDetailsScreenActivity.class);
                        } else {
                            makeCustomIntent(intent, activityStack, POIScreenListActivity.class);
                        }
                    } else if (targetScreen instanceof ImmoSearchScreen) {
                        makeCustomIntent(intent, activityStack, ImmoSearchActivity.class);
                    } else if (targetScreen instanceof SettingsScreen) {
                        // Settings are started directly with the application context, bypassing
                        // the activity stack even inside a tab host.
                        startActivity(new Intent().setClass(getApplicationContext(), RGCApplication.SETTINGS_CLASS));
                    } else if (targetScreen instanceof StartAppScreen) {
                        AppHelper.runAppOrGoToMarket(getParent() == null ? ActionScreenActivity.this : getParent(),
                                ((StartAppScreen) targetScreen).getPackagename());
                    } else if (targetScreen instanceof QRScreen) {
                        acc.setNextActivityData(targetScreen);
                        makeCustomIntent(intent, activityStack, QRCodeActivity.class);
                    } else if (targetScreen instanceof LawineScreen) {
                        acc.setNextActivityData(targetScreen);
                        makeCustomIntent(intent, activityStack, LawineActivity.class);
                    } else {
                        try {
                            // Unknown screen types get one last chance through
                            // acc.handleCustomScreen. When that returns false, a short toast names
                            // the screen's class, or "null" when there is no target.
                            if (!acc.handleCustomScreen(targetScreen, ActionScreenActivity.this)) {
                                Toast.makeText(getApplicationContext(), "Not implemented yet: "
                                                + (targetScreen != null ? targetScreen.getClass().getName() : "null"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Log.e("RGC ACTION", "Error while toasting:", e);
                        }
                    }
                }
            } catch (Exception e) {
                // This catch covers every branch above, including failed casts and missing
                // activities, and reports them only in the log.
                Log.e(getClass().getSimpleName(), "", e);
            }
        }
    };

    // The application, used to pass data between activities
    protected RGCApplication acc;

    /**
     * These are the rows of the action or share dialog that is currently being built. The dialog's
     * click handler indexes into this list, so each new dialog replaces both this list and its
     * adapter.
     */
    private ArrayList<ListItem> actionListItems = null;

    /**
     * This adapter is bound to actionListItems. Building another dialog rebinds it, and any older
     * dialog that is still open then reads from the new list.
     */
    private MenuListAdapter actionListAdapter;

    /**
     * The dialog builder is reassigned for each unlock or action dialog, and each builder is used
     * only for the dialog it creates.
     */
    private AlertDialog.Builder builder = null;

    /**
     * One of these two fields will be set, depending on the layout. If a
     * grouped list is used, the first one is null, else it is vice versa.
     */
    protected ArrayList<ListItem> listItems = null;
    /**
     * Exactly one of listItems and groupedListItems is expected to be filled. The click handler
     * tests listItems first and falls back to this map.
     */
    protected Map<String, List<ListItem>> groupedListItems = null;

    /**
     * Created anew by each shareOnFacebook call, and read by onActivityResult to finish the SDK
     * login. It stays null until the first Facebook share.
     */
    private Facebook facebook;

    // Twitter Stuff
    private final String CONS_KEY = RGCApplication.CLIENT_TWITTER_KEY;
    /**
     * The consumer secret paired with CONS_KEY. The same key pair signs the OAuth request token
     * and configures Twitter4J in onNewIntent.
     */
    private final String CONS_SEC = RGCApplication.CLIENT_TWITTER_SECRET;
    /**
     * This callback is sent when requesting the token, and onNewIntent recognizes the return only
     * by this prefix, so both uses must stay equal.
     */
    private final String CALLBACK = "rgc://tweetactivity";
    private Twitter twitter;
    /**
     * The provider and consumer keep the request token between shareOnTwitter and onNewIntent.
     * Recreating them in between would lose the token that the verifier completes.
     */
    OAuthProvider httpOauthprovider;
    CommonsHttpOAuthConsumer httpOauthConsumer;
    /**
     * The item remembered for the tweet that is posted after the browser hands control back
     * through onNewIntent.
     */
    private ShareItem shareItem;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that the Calligraphy library can apply its custom fonts to the
        // views of this page.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // acc is assigned after super.onCreate, and every listener and dispatcher here
        // dereferences it.
        super.onCreate(savedInstanceState);

        // Store the application
        acc = (RGCApplication) getApplicationContext();
    }

    /**
     * The quiz screen is stored as next data in both cases. With auto-start, the splash page
     * starts directly with the "autostart" extra set to true, bypassing the stack; otherwise the
     * quiz start page opens through makeCustomIntent.
     */
    private void startQuizActivity(Intent intent, ActivityStack activityStack,
                                   QuizStartScreen qss) {
        acc.setNextActivityData(qss);
        if (qss.isAutoStart()) {
            Intent i = new Intent(getApplicationContext(),
                    QuizSplashActivity.class);
            i.putExtra("autostart", true);
            startActivity(i);
        } else {
            makeCustomIntent(intent, activityStack, QuizStartActivity.class);
        }
    }

    /**
     * Exposes the shared listener so that lists built elsewhere can route taps through the same
     * dispatch.
     */
    public AdapterView.OnItemClickListener getAlmightyOnItemClickListener() {
        return almightyOnItemClickListener;
    }

    /**
     * Opens targetClass either inside the tab's ActivityStack or as a normal activity. The caller
     * passes (ActivityStack) getParent() as activityStack, and extras already placed on intent are
     * kept because only its class is set here.
     */
    public void makeCustomIntent(Intent intent, ActivityStack activityStack,
                                 Class<?> targetClass) {
        // Depending on the TAB setup, we do different steps
        Activity parent = getParent();
        // Both a configured tab host class and an actual parent are required. Without either, the
        // else branch starts the activity normally, even when activityStack is not null.
        if (RGCApplication.TABHOST_CLASS != null && parent != null) {
            // If we have a Tabhost, we use an ActivityStack and push the
            // intent there
            intent.setClass(parent, targetClass);
            // The stack key is the current time in milliseconds written as a decimal string, so
            // consecutive pushes get distinct keys unless two land in the same millisecond.
            activityStack.push(new Date().getTime() + "", intent);
        } else {
            // ...but if we don't have a tabhost, we simply start a new activity
            intent.setClass(this, targetClass);
            startActivity(intent);
        }

    }

    /**
     * A list holding exactly one ScreenAction opens that action's target. Any other list,
     * including an empty one, goes to the share dialog, which lists only its ShareActions.
     */
    protected void doAction(ActionList lst) {
        if (lst.getActions().size() == 1
                && lst.getActions().get(0) instanceof ScreenAction) {
            ScreenAction sa = (ScreenAction) lst.getActions().get(0);
            doAction(sa.getTarget());
        } else {
            // we have a navigation bar with several actions
            doShare(lst);
        }
    }

    /**
     * Dispatches a screen that was reached through an action or a forwarded menu. It differs from
     * the list tap in places: a MenuScreen here always starts MenuScreenActivity directly, and an
     * ImageScreen receives a one-element list of URLs instead of the screen.
     */
    public void doAction(Screen targetScreen) {
        // If there is a parent activity, the dialog uses it
        Context context;
        if (getParent() != null) {
            context = getParent();
        } else {
            context = this;
        }
        // The builder is created before the type checks, but only the multi-action ActionScreen
        // branch uses it.
        builder = new AlertDialog.Builder(context);

        // if it is an ActionScreen, then we must do some action depending on
        // what type it is
        if (targetScreen instanceof ActionScreen) {
            ActionScreen actionScreen = (ActionScreen) targetScreen;

            // if we have only one action, we simply fire that one
            if (actionScreen.getActions().size() == 1) {
                // A single action is fired without a dialog. With zero actions, the else branch
                // runs and shows a dialog with no rows.
                doAction(actionScreen.getActions().get(0));
            }

            // ...but in case we have multiple, the user must select which one
            // he wants!
            else {
                // Each action is wrapped in a ListItem so that MenuListAdapter can render it. The
                // dialog index then equals the action's index in getActions().
                actionListItems = new ArrayList<ListItem>();
                actionListAdapter = new MenuListAdapter(acc,
                        R.layout.action_list_item, actionListItems);

                for (Action a : actionScreen.getActions()) {
                    actionListItems.add(new ListItem(a));
                }

                // A null or empty title falls back to the R.string.details text. Example: a title
                // of "" shows the details label.
                String s = targetScreen.getTitle() != null
                        && !targetScreen.getTitle().equals("") ? targetScreen
                        .getTitle() : getResources().getString(R.string.details);

                builder.setTitle(s);
                builder.setAdapter(actionListAdapter,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                // The tapped row index is looked up in actionListItems, and the
                                // chosen action goes back through doAction(Action).
                                doAction(actionListItems.get(item).getAction());
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }

        else if (targetScreen instanceof SettingsScreen) {
            startActivity(new Intent()
                    .setClass(getApplicationContext(), RGCApplication.SETTINGS_CLASS));
        }

        else if (targetScreen instanceof WebScreen) {
            WebScreen webScreen = (WebScreen) targetScreen;
            openURL(webScreen);
        }

        else if (targetScreen instanceof QuizScreen) {
            acc.setNextActivityData(targetScreen);
            startActivity(new Intent(getApplicationContext(),
                    QuizSplashActivity.class));
        }

        else if (targetScreen instanceof PDFScreen) {
            PDFScreen pdfScreen = (PDFScreen) targetScreen;
            openPDF(pdfScreen);
        }

        else if (targetScreen instanceof CommentScreen) {
            final CommentScreen commentScreen = (CommentScreen) targetScreen;
            handleCommentScreen(commentScreen);
        }

        else if (targetScreen instanceof MenuScreen) {
            acc.setNextActivityData(targetScreen);
            startActivity(new Intent(getApplicationContext(),
                    MenuScreenActivity.class));
        }

        else if (targetScreen instanceof BannerTextScreen) {
            acc.setNextActivityData(targetScreen);
            startActivity(new Intent(getApplicationContext(),
                    ExtendedBannerTextScreenActivity.class));
        }

        else if (targetScreen instanceof StartAppScreen) {
            AppHelper.runAppOrGoToMarket(getParent() == null ? this : getParent(),
                    ((StartAppScreen) targetScreen).getPackagename());
        }

        else if (targetScreen instanceof SyncScreen) {
            startActivity(new Intent(this, SyncActivity.class));
        }

        else if (targetScreen instanceof ImageScreen) {
            // ImageScreenActivity is given a list holding the one URL here. The list-tap path in
            // onItemClick hands it the screen object instead.
            List<String> list = new ArrayList<String>(1);
            list.add(((ImageScreen) targetScreen).getUrl());
            acc.setNextActivityData(list);
            startActivity(new Intent(getApplicationContext(),
                    ImageScreenActivity.class));
        }

        else if (targetScreen instanceof POIScreen) {
            POIScreen poiScreen = (POIScreen) targetScreen;
            // This is the same one-versus-many POI choice as in onItemClick, but here the many
            // case stores the screen explicitly, because nothing was stored before.
            if (poiScreen.getPois().size() == 1) {
                acc.setNextActivityData(poiScreen.getPois().get(0));
                makeCustomIntent(new Intent(), (ActivityStack) getParent(),
                        POIDetailsScreenActivity.class);
            } else {
                acc.setNextActivityData(targetScreen);
                makeCustomIntent(new Intent(), (ActivityStack) getParent(),
                        POIScreenListActivity.class);
            }
        }

        else if (targetScreen instanceof QuizStartScreen) {
            startQuizActivity(new Intent(), (ActivityStack) getParent(),
                    (QuizStartScreen) targetScreen);
        }

        else if (RGCApplication.SCREEN_HANDLER == null
                || !RGCApplication.SCREEN_HANDLER.handleScreen(this,
                targetScreen)) {
            // Reached when no branch matched and SCREEN_HANDLER is either missing or returned
            // false. The long toast shows the fully qualified class name of the screen.
            Toast.makeText(
                    getApplicationContext(),
                    "TargetScreen: " + targetScreen.getClass().getName(),
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Asks for a comment and uploads it through UploadService to the "ideas" endpoint. The dialog
     * shows on the parent activity when there is one, else on this page.
     */
    protected void handleCommentScreen(final CommentScreen commentScreen) {
        // The EditText is created with this activity as its context, while the dialog may sit on
        // the parent's window.
        AlertDialog.Builder alert = new AlertDialog.Builder(getParent() == null ? this : getParent());

        alert.setTitle(R.string.comment);

        // Set an EditText view to get user input
        final EditText edit = new EditText(ActionScreenActivity.this);
        edit.setLines(4);
        // Gravity flags are bit masks. TOP is 0x30 and LEFT is 0x03, so their sum 0x33 is the same
        // as combining them with |.
        edit.setGravity(Gravity.TOP + Gravity.LEFT);
        edit.requestFocus();
        alert.setView(edit);

        // Not cancelable, so back or an outside tap does not close it; only Send or Cancel does.
        alert.setCancelable(false);
        alert.setPositiveButton(R.string.send,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String value = edit.getText().toString();
                        edit.setError(null);
                        // Empty input sends nothing, and the dialog still closes below without any
                        // message to the user.
                        if (value.length() > 0) {
                            // doUpload...
                            String url = RGCApplication.WEBSERVICE_URL;
                            int pos = url.lastIndexOf('/');
                            url = url.substring(0, pos + 1) + "ideas";
                            SharedPreferences prefs = getSharedPreferences(
                                    RGCApplication.PREFERENCES, MODE_PRIVATE);

                            Intent serviceIntent = new Intent(ActionScreenActivity.this,
                                    UploadService.class);
                            // A user id that was never stored is sent as "0".
                            int userId = prefs.getInt("userid", 0);
                            // param_names and param_values are parallel arrays matched by index:
                            // client carries the user id, txt carries the comment and cs carries
                            // the commented article's id.
                            serviceIntent
                                    .putExtra(
                                            "param_names",
                                            new String[]{"client", "txt",
                                                    "cs"});
                            serviceIntent
                                    .putExtra(
                                            "param_values",
                                            new String[]{
                                                    userId + "",
                                                    value,
                                                    commentScreen
                                                            .getIdOfCommentedArticle()});
                            UploadService.isComment(true);
                            serviceIntent.putExtra("upload_url", url);
                            startService(serviceIntent);
                        }
                        dialog.cancel();
                    }
                });
        alert.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
        alert.show();
    }



    /**
     * Opens the dialer with the number filled in, and does not place the call itself. Devices
     * without telephony get a short toast instead.
     */
    protected void doPhoneCall(Action action) {
        if (getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_TELEPHONY)) {
            final CallAction phoneAction = (CallAction) action;
            // A plus sign is always prepended. Example: a stored phone "431234" gives
            // "tel:+431234".
            String url = "tel:+" + phoneAction.getPhone();
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));

            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.no_telephony, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Opens a PDF only from its local copy in ExternalResources, never from the network. The open
     * is tracked first. A missing file shows PDFNotFound, a missing viewer shows noAppToOpenPDF,
     * and any other failure, such as a malformed URL, only prints a stack trace.
     */
    protected void openPDF(PDFScreen pdfScreen) {

        try {
            // tracking
            Analyzer.getInstance().openExternal(pdfScreen);

            // getFileForURL maps the PDF's URL to its cache file. That file has to exist already,
            // or the PDFNotFound toast is shown.
            ExternalResources er = ExternalResources.getInstance();
            File file = er.getFileForURL(new URL(pdfScreen.getUrl()));

            if (file.exists()) {
                Uri path = Uri.fromFile(file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(path, "application/pdf");
                // FLAG_ACTIVITY_CLEAR_TOP replaces the intent's flags as a whole, so it is the
                // only flag set on this viewer intent.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(),
                            R.string.noAppToOpenPDF, Toast.LENGTH_SHORT)
                            .show();
                }
            } else
                Toast.makeText(getApplicationContext(), R.string.PDFNotFound,
                        Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows a dialog with the share actions of the given list.
     *
     * @param navbarActions the actions to choose from
     */
    protected void doShare(ActionList navbarActions) {
        // The dialog attaches to the parent's window inside a tab host. Its rows and adapter
        // replace the shared fields, which the click handler below reads.
        builder = new AlertDialog.Builder(
                getParent() == null ? this : getParent());

        actionListItems = new ArrayList<ListItem>();
        actionListAdapter = new MenuListAdapter(acc, R.layout.action_list_item,
                actionListItems);

        // add the share actions
        for (Action a : navbarActions.getActions()) {
            // Non-share actions are dropped, so row indexes count only ShareActions. Example:
            // actions [Call, Share FB, Share Mail] give rows 0 for FB and 1 for Mail.
            if (a instanceof ShareAction) {
                actionListItems.add(new ListItem(a));
            }
        }

        builder.setTitle(R.string.share);
        builder.setAdapter(actionListAdapter,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // The cast holds because only ShareActions were added to this list above.
                        ShareAction shareAction = (ShareAction) actionListItems
                                .get(item).getAction();
                        doShare(shareAction);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Dispatches by platform. Any platform other than Facebook, Twitter or email does nothing.
     * doAction(Action) repeats the same dispatch for ShareAction.
     */
    protected void doShare(final ShareAction shareAction) {
        if (shareAction.getPlatform().equals(SharePlatform.FACEBOOK)) {
            shareOnFacebook(shareAction.getShareItem());
        }

        else if (shareAction.getPlatform().equals(SharePlatform.TWITTER)) {
            shareOnTwitter(shareAction.getShareItem());
        }

        else if (shareAction.getPlatform().equals(SharePlatform.EMAIL)) {
            shareViaMail(shareAction.getShareItem());
        }
    }

    protected void shareViaMail(final ShareItem shareItem) {
        // Three item kinds are handled; any other ShareItem type does nothing. For an image, the
        // spinner is shown and the load task is started before the chooser is built, and the task
        // opens that chooser once the load finishes.
        if (shareItem instanceof ImageShareItem) {
            final ImageShareItem imageShareItem = (ImageShareItem) shareItem;
            try {
                // The spinner is dismissed by LoadGreetingcardTask when it finishes, and the mail
                // chooser below opens only then.
                loadSpinnerDialog = ProgressDialog.show(
                        getParent() == null ? this
                                : getParent(), getString(R.string.wait),
                        getString(R.string.loadingContent), true);

                // The task loads the image into the cache in the background. The attachment is the
                // cached file, so the task opens the chooser that is handed to it below.
                LoadGreetingcardTask task = new LoadGreetingcardTask();
                // The task starts before the chooser below exists. That is fine, because
                // onPostExecute cannot run until this method has returned to the UI thread.
                task.execute(imageShareItem);

                // load the image
                File f = ExternalResources.getInstance().getFileForURL(
                        new URL(imageShareItem.getUrl()));

                final Intent emailIntent = new Intent(
                        android.content.Intent.ACTION_SEND);
                emailIntent.setType("image/jpeg");

                emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                        imageShareItem.getTitle());

                emailIntent.putExtra(Intent.EXTRA_STREAM,
                        Uri.parse("file://" + f.getAbsolutePath()));

                emailIntent.putExtra(Intent.EXTRA_TEXT,
                        getString(R.string.greetingCard4You));

                task.chooser = Intent.createChooser(emailIntent,
                        getText(R.string.sendEmail));
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("RGC GREETINGCARD", "IOException:", e);
            } catch (Exception e) {
                Log.w("RGC GREETINGCARD", "Couldn't send Greetingcard...");
            }
        }

        else if (shareItem instanceof URLShareItem) {
            // A link is mailed as plain body text with the item's title as the subject, and no
            // attachment.
            URLShareItem urlShareItem = (URLShareItem) shareItem;
            final Intent emailIntent = new Intent(
                    android.content.Intent.ACTION_SEND);
            emailIntent.setType("plain/text");
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                    urlShareItem.getTitle());
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                    urlShareItem.getUrl());
            startActivity(Intent.createChooser(emailIntent,
                    getText(R.string.sendEmail)));
        }

        else if (shareItem instanceof TextShareItem) {
            TextShareItem textShareItem = (TextShareItem) shareItem;
            final Intent emailIntent = new Intent(
                    android.content.Intent.ACTION_SEND);
            emailIntent.setType("plain/text");
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                    textShareItem.getTitle());
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                    textShareItem.getText());
            startActivity(Intent.createChooser(emailIntent,
                    getText(R.string.sendEmail)));
        }
    }

    /**
     * Shown by the image-sharing paths and dismissed by LoadGreetingcardTask, so a task must never
     * finish before this field is set. Showing the spinner before execute ensures that.
     */
    ProgressDialog loadSpinnerDialog;

    /** Facebook's login, started by shareOnFacebook, tells its listener only through this. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // facebook stays null until shareOnFacebook has run, so results of other requests pass
        // through untouched.
        if (facebook != null)
            facebook.authorizeCallback(requestCode, resultCode, data);
    }

    protected void shareOnFacebook(final ShareItem shareItem) {
        // A new Facebook instance is created even when the app path below is used, so
        // onActivityResult always has the instance for the latest share.
        facebook = new Facebook(RGCApplication.CLIENT_FACEBOOK_ID);
        boolean hasFacebook = acc.isFacebook();

        // When acc reports Facebook, sharing goes through a system share chooser titled shareFB.
        // Otherwise the SDK login asks for "publish_stream" and posts from a background task.
        if (hasFacebook) {
            if (shareItem instanceof ImageShareItem) {
                final ImageShareItem imageShareItem = (ImageShareItem) shareItem;
                try {
                    loadSpinnerDialog = ProgressDialog
                            .show(getParent() == null ? this
                                    : getParent(), getText(R.string.wait),
                                    getText(R.string.loadingContent), true);

                    LoadGreetingcardTask task = new LoadGreetingcardTask();
                    task.execute(imageShareItem);

                    // load the image
                    File f = ExternalResources.getInstance().getFileForURL(
                            new URL(imageShareItem.getUrl()));

                    final Intent facebookIntent = new Intent(
                            android.content.Intent.ACTION_SEND);
                    facebookIntent.setType("image/jpeg");

                    facebookIntent.putExtra(Intent.EXTRA_SUBJECT,
                            imageShareItem.getTitle());

                    facebookIntent.putExtra(Intent.EXTRA_STREAM,
                            Uri.parse("file://" + f.getAbsolutePath()));

                    facebookIntent.putExtra(Intent.EXTRA_TEXT,
                            getString(R.string.greetingCard4You));

                    task.chooser = Intent.createChooser(facebookIntent,
                            getText(R.string.shareFB));
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("RGC GREETINGCARD", "IOException:", e);
                } catch (Exception e) {
                    Log.w("RGC GREETINGCARD", "Couldn't send Greetingcard...");
                }

            }

            else if (shareItem instanceof URLShareItem) {
                URLShareItem si = (URLShareItem) shareItem;
                final Intent sharingIntent = new Intent(
                        Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, si.getUrl());
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, si.getTitle());
                startActivity(Intent.createChooser(sharingIntent, getText(R.string.shareFB)));
            }

            else if (shareItem instanceof TextShareItem) {
                TextShareItem ti = (TextShareItem) shareItem;
                final Intent sharingIntent = new Intent(
                        Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, ti.getText());
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, ti.getTitle());
                startActivity(Intent.createChooser(sharingIntent, getText(R.string.shareFB)));
            }
        }

        // Facebook WITHOUT FacebookApp

        else {

            if (shareItem instanceof ImageShareItem) {
                final ImageShareItem imageShareItem = (ImageShareItem) shareItem;
                // The dialog listener runs after login. On completion, the returned bundle decides
                // in FacebookUploader whether the upload happens; cancel and errors only show a
                // short toast.
                facebook.authorize(getParent() == null ? this
                        : getParent(), new String[]{"publish_stream"},

                        new Facebook.DialogListener() {
                            @Override
                            public void onComplete(Bundle values) {
                                new FacebookUploader(imageShareItem, values).execute();
                            }

                            @Override
                            public void onCancel() {
                                Toast.makeText(getApplicationContext(),
                                        "Cancel", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFacebookError(FacebookError e) {
                                Toast.makeText(getApplicationContext(),
                                        "FacebookError", Toast.LENGTH_SHORT)
                                        .show();
                            }

                            @Override
                            public void onError(DialogError e) {
                                Toast.makeText(getApplicationContext(),
                                        "DialogError", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });
            }

            else if (shareItem instanceof URLShareItem) {
                final URLShareItem urlShareItem = (URLShareItem) shareItem;
                facebook.authorize(getParent() == null ? this
                        : getParent(), new String[]{"publish_stream"},

                        new Facebook.DialogListener() {
                            @Override
                            public void onComplete(Bundle values) {
                                // A link post uses the title both as description and as message,
                                // and the item's URL as the link.
                                new FacebookPoster(
                                        values,
                                        urlShareItem.getTitle(),
                                        urlShareItem.getTitle(),
                                        urlShareItem
                                                .getUrl())
                                        .execute();
                            }

                            @Override
                            public void onCancel() {
                                Toast.makeText(getApplicationContext(),
                                        "Cancel", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFacebookError(FacebookError e) {
                                Toast.makeText(getApplicationContext(),
                                        "FacebookError", Toast.LENGTH_SHORT)
                                        .show();
                            }

                            @Override
                            public void onError(DialogError e) {
                                Toast.makeText(getApplicationContext(),
                                        "DialogError", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });
            }

            else if (shareItem instanceof TextShareItem) {
                final TextShareItem textShareItem = (TextShareItem) shareItem;
                facebook.authorize(getParent() == null ? this
                        : getParent(), new String[]{"publish_stream"},

                        new Facebook.DialogListener() {
                            @Override
                            public void onComplete(Bundle values) {
                                // A text post uses the title as description, the text as message
                                // and the client website as the link.
                                new FacebookPoster(
                                        values,
                                        textShareItem
                                                .getTitle(),
                                        textShareItem
                                                .getText(),
                                        RGCApplication.CLIENT_WEBSITE)
                                        .execute();
                            }

                            @Override
                            public void onCancel() {
                                Toast.makeText(getApplicationContext(),
                                        "Cancel", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFacebookError(FacebookError e) {
                                Toast.makeText(getApplicationContext(),
                                        "FacebookError", Toast.LENGTH_SHORT)
                                        .show();
                            }

                            @Override
                            public void onError(DialogError e) {
                                Toast.makeText(getApplicationContext(),
                                        "DialogError", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });
            }

        }

    }

    /**
     * Starts the Twitter OAuth flow. It builds the consumer and provider, remembers the item,
     * fetches a request token and opens the authorization page in the browser. The flow finishes
     * in onNewIntent when the CALLBACK URI comes back. Any failure shows the exception's message
     * in a long toast.
     */
    protected void shareOnTwitter(final ShareItem shareItem) {
        Activity activity = this;
        try {
            // Twitter
            httpOauthConsumer = new CommonsHttpOAuthConsumer(
                    CONS_KEY,
                    CONS_SEC);
            // These request token, access token and authorize endpoints are used by
            // retrieveRequestToken here and by retrieveAccessToken in onNewIntent.
            httpOauthprovider = new DefaultOAuthProvider(
                    "https://twitter.com/oauth/request_token",
                    "https://twitter.com/oauth/access_token",
                    "https://twitter.com/oauth/authorize");

            // The item is stored before the browser opens, because onNewIntent reads it after the
            // user returns.
            this.shareItem = shareItem;

            // launch the web browser so the user can approve access
            String authUrl = httpOauthprovider.retrieveRequestToken(
                    httpOauthConsumer, CALLBACK);
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(authUrl));
            // NO_HISTORY keeps the authorization page out of the back stack once the user leaves
            // it.
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            (getParent() == null ? this : getParent()).startActivity(i);
        } catch (Exception e) {
            if (getParent() != null) {
                activity = getParent();
            }
            // The toast uses the parent inside a tab host and this activity otherwise, the same
            // choice as for starting the browser.
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Completes the Twitter share when the browser returns to this activity. The verifier
     * exchanges the request token for an access token, Twitter4J is set up with it, and a
     * URLShareItem is posted. Exceptions are swallowed, so a failure shows nothing.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri uri = intent.getData();
        // Intents that are not the OAuth return are ignored by this handler.
        if (uri != null && uri.toString().startsWith(CALLBACK)) {
            // The verifier comes from the callback's query string, and retrieveAccessToken needs
            // it together with the request token still held by the consumer.
            String verifier = uri.getQueryParameter("oauth_verifier");
            try {
                // this will populate token and token_secret in consumer
                httpOauthprovider.retrieveAccessToken(httpOauthConsumer,
                        verifier);

                // create an Access Token from the consumer's token
                AccessToken a = new AccessToken(httpOauthConsumer.getToken(),
                        httpOauthConsumer.getTokenSecret());

                // initialize Twitter4J
                twitter = new TwitterFactory().getInstance();
                // Twitter4J needs the same consumer key pair as the signpost consumer, plus the
                // access token just obtained.
                twitter.setOAuthConsumer(CONS_KEY, CONS_SEC);
                twitter.setOAuthAccessToken(a);

                if (shareItem != null && shareItem instanceof URLShareItem) {
                    URLShareItem urlShareItem = (URLShareItem) shareItem;
                    String tweet = urlShareItem.getTitle() + ": "
                            + urlShareItem.getUrl();
                    twitter.updateStatus(tweet);
                }

                Toast.makeText(getApplicationContext(), R.string.tweetSent,
                        Toast.LENGTH_SHORT).show();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Decodes an image from a content URI. It returns null when the URI cannot be opened or
     * decoding fails, and the descriptor is closed after decoding.
     */
    public Bitmap readBitmap(Uri selectedImage) {
        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        AssetFileDescriptor fileDescriptor = null;
        try {
            // With a tab host class configured, the parent's content resolver is used. This
            // expects a parent to exist in that setup.
            fileDescriptor = (RGCApplication.TABHOST_CLASS != null ? getParent()
                    : this).getContentResolver().openAssetFileDescriptor(
                    selectedImage, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fileDescriptor != null) {
                try {
                    bm = BitmapFactory.decodeFileDescriptor(
                            fileDescriptor.getFileDescriptor(), null, options);
                    fileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bm;
    }

    /**
     * Fires an action.
     *
     * @param action
     *            the action to fire
     */
    public void doAction(Action action) {
        // Dispatches a single action by its class. Unknown types show "Unknown Action!" and log a
        // warning. ScreenAction handles its own set of target screen types, separately from
        // doAction(Screen).
        if (action instanceof CallAction) {
            doPhoneCall(action);
        }

        else if (action instanceof MailAction) {
            final MailAction mailAction = (MailAction) action;
            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("plain/text");
            // EXTRA_EMAIL takes an array, here holding the one recipient. Subject and body come
            // from the action.
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                    new String[]{mailAction.getTo()});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                    mailAction.getSubject());
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                    mailAction.getText());
            startActivity(Intent.createChooser(emailIntent,
                    getText(R.string.sendEmail)));
        }

        else if (action instanceof WebAction) {
            WebAction webAction = (WebAction) action;
            try {
                // A null or empty URL does nothing. A URL that no app can open shows the
                // invalid_url toast and is logged with the URL.
                if (webAction.getUrl() != null && !webAction.getUrl().isEmpty()) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webAction.getUrl())));
                }
            } catch (ActivityNotFoundException anfe) {
                Toast.makeText(this, R.string.invalid_url, Toast.LENGTH_SHORT).show();
                Log.w("RGC ACTION", "Invalid URL: "+webAction.getUrl(), anfe);
            }
        }

        else if (action instanceof ScreenAction) {
            // The target's class name is logged before dispatch, which also means a null target
            // throws at this point.
            Log.i("RGC ACTION", "TargetScreen: "
                    + ((ScreenAction) action).getTarget().getClass()
                    .getSimpleName());

            if (((ScreenAction) action).getTarget() instanceof PDFScreen) {
                PDFScreen pdfScreen = (PDFScreen) ((ScreenAction) action)
                        .getTarget();
                openPDF(pdfScreen);
            }

            else if (((ScreenAction) action).getTarget() instanceof GoogleMapsPinScreen) {
                List<GoogleMapsPinScreen.Poi> pois = ((GoogleMapsPinScreen) ((ScreenAction) action).getTarget())
                        .getPois();
                GoogleMapsPinScreen.Poi poi = pois.get(0);
                String url = "http://maps.google.com/maps?daddr=" + poi.getLat()
                        + "," + poi.getLon();
                Intent intent = new Intent(
                        android.content.Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }

            else if (((ScreenAction) action).getTarget() instanceof POIScreen) {
                List<POIScreen.Poi> pois = ((POIScreen) ((ScreenAction) action).getTarget())
                        .getPois();
                // The POIScreen case builds the same directions URL from its first POI.
                POIScreen.Poi poi = pois.get(0);
                String url = "http://maps.google.com/maps?daddr=" + poi.getLat()
                        + "," + poi.getLon();
                Intent intent = new Intent(
                        android.content.Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }

            else if (((ScreenAction) action).getTarget() instanceof MapPinScreen) {
                acc.setNextActivityData(((ScreenAction) action).getTarget());
                Intent intent = new Intent();
                ActivityStack activityStack = (ActivityStack) getParent();
                makeCustomIntent(intent, activityStack,
                        MapPinScreenActivity.class);
            }

            else if (((ScreenAction) action).getTarget() instanceof ReservationScreen) {
                acc.setNextActivityData(((ScreenAction) action).getTarget());
                Intent intent = new Intent();
                ActivityStack activityStack = (ActivityStack) getParent();
                makeCustomIntent(intent, activityStack,
                        RGCApplication.RESERVATION_CLASS);
            }

            else if (((ScreenAction) action).getTarget() instanceof WebScreen) {
                WebScreen webScreen = (WebScreen) ((ScreenAction) action)
                        .getTarget();
                openURL(webScreen);

            }

            else if (((ScreenAction) action).getTarget() instanceof BannerTextScreen) {
                acc.setNextActivityData(((ScreenAction) action).getTarget());
                Intent intent = new Intent();
                ActivityStack activityStack = (ActivityStack) getParent();
                makeCustomIntent(intent, activityStack,
                        ExtendedBannerTextScreenActivity.class);
            }

            else if (((ScreenAction) action).getTarget() instanceof SettingsScreen) {
                acc.setNextActivityData("Screen");
                Intent intent = new Intent(this, RGCApplication.SETTINGS_CLASS);
                startActivity(intent);
            }

            else if (((ScreenAction) action).getTarget() instanceof MenuScreen) {
                acc.setNextActivityData(((ScreenAction) action).getTarget());
                Intent intent = new Intent(this,
                        MenuScreenActivity.class);
                startActivity(intent);
            }

            else if (((ScreenAction) action).getTarget() instanceof QuizStartScreen) {
                QuizStartScreen qss = (QuizStartScreen) ((ScreenAction) action)
                        .getTarget();
                startQuizActivity(new Intent(), (ActivityStack) getParent(), qss);
            }

            else if (((ScreenAction) action).getTarget() instanceof QuizRankingActivity.QuizRankingScreen) {
                acc.setNextActivityData(((ScreenAction) action).getTarget());
                startActivity(new Intent(this, QuizRankingActivity.class));

            }

            else if (acc.handleCustomScreen(
                    ((ScreenAction) action).getTarget(), this)) {
                // The custom screen handler has already done the work, so this branch has nothing
                // left to do.
                ;
            }

            else
                Log.e("RGC " + this.getClass().toString() + "REFRESH",
                        "Unknown Screen behind Action!");

        }

        else if (action instanceof ShareAction) {
            if (action instanceof ShareAction) {
                ShareAction shareAction = (ShareAction) action;
                // This is the same platform dispatch as doShare(ShareAction). Platforms other than
                // Facebook, Twitter and email do nothing.
                if (shareAction.getPlatform().equals(SharePlatform.FACEBOOK)) {
                    shareOnFacebook(shareAction.getShareItem());
                }

                else if (shareAction.getPlatform()
                        .equals(SharePlatform.TWITTER)) {
                    shareOnTwitter(shareAction.getShareItem());
                }

                else if (shareAction.getPlatform().equals(SharePlatform.EMAIL)) {
                    shareViaMail(shareAction.getShareItem());
                }
            }
        }

        else if (action instanceof ContactAction) {
            // Creates a phone contact. A raw contact is inserted first, and its id links each data
            // row: phone, display name, structured name, email and photo. The raw contact has to
            // exist first because every data row needs its id.
            ContactAction ca = (ContactAction) action;

            String name = ca.getName();

            // getIcon() is used as a drawable resource id. The decoded bitmap is compressed to
            // JPEG at quality 90 for the photo row.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                    ca.getIcon());
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);

            ContentValues values = new ContentValues();

            // "display_name" is the column name on the RawContacts row, whose inserted URI yields
            // the id parsed below.
            values.put("display_name", name);

            // We use the result to get the ID of the RawContact
            long rawContactId = ContentUris
                    .parseId(getContentResolver().insert(
                            ContactsContract.RawContacts.CONTENT_URI, values));

            // Now we fill the DATA table...
            values.clear();

            // Phone numbers
            values.put(Phone.NUMBER, "+" + ca.getPhone());
            values.put(Phone.TYPE, Phone.TYPE_OTHER);
            // The number is stored with a leading plus and type OTHER, like the dial URI in
            // doPhoneCall.
            values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);

            // We need the RawContact ID
            values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                    rawContactId);

            // Each data row is inserted separately, and values is cleared in between so that
            // columns from one row do not leak into the next.
            getContentResolver().insert(ContactsContract.Data.CONTENT_URI,
                    values);

            values.clear();

            // Add display name

            values.put(ContactsContract.Data.MIMETYPE,
                    ContactsContract.Data.CONTENT_TYPE);
            // DATA1 holds the name for a row typed as Data.CONTENT_TYPE.
            values.put(ContactsContract.Data.DATA1, name);
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            getContentResolver().insert(ContactsContract.Data.CONTENT_URI,
                    values);

            values.clear();

            // Add structured name
            values.put(ContactsContract.Data.MIMETYPE,
                    StructuredName.CONTENT_ITEM_TYPE);
            // The structured-name row carries DISPLAY_NAME, the name shown for the contact.
            values.put(StructuredName.DISPLAY_NAME, name);
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            getContentResolver().insert(ContactsContract.Data.CONTENT_URI,
                    values);

            values.clear();

            // Add Email

            values.put(ContactsContract.Data.MIMETYPE,
                    Email.CONTENT_ITEM_TYPE);
            // The email address goes into Email.DATA of its own row.
            values.put(ContactsContract.CommonDataKinds.Email.DATA,
                    ca.getEmail());
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            getContentResolver().insert(ContactsContract.Data.CONTENT_URI,
                    values);

            values.clear();

            // Add photo
            values.put(ContactsContract.Data.MIMETYPE,
                    Photo.CONTENT_ITEM_TYPE);
            // The JPEG bytes from the icon become the contact photo.
            values.put(ContactsContract.CommonDataKinds.Photo.PHOTO,
                    stream.toByteArray());
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            getContentResolver().insert(ContactsContract.Data.CONTENT_URI,
                    values);

            // The toast text is the createdContact string followed directly by the name.
            Toast.makeText(getApplicationContext(),
                    getText(R.string.createdContact) + name,
                    Toast.LENGTH_SHORT).show();

        }

        else if (action instanceof RefreshAction) {
            RefreshAction ra = (RefreshAction) action;
            try {
                // start synchronization
                Synchronizer synchronizer = new Synchronizer(
                        getApplicationContext(),
                        null,
                        new URL(RGCApplication.WEBSERVICE_URL),
                        RGCApplication.WEBSERVICE_USERNAME,
                        RGCApplication.WEBSERVICE_PASSWORD,
                        ra.getContentId());

                // The default and supported languages are copied from the application settings
                // before synchronizing.
                synchronizer
                        .setDefaultLanguage(RGCApplication.DEFAULT_LANGUAGE);
                synchronizer.getSupportedLanguages().addAll(
                        RGCApplication.SUPPORTED_LANGUAGES);

                // The downloaded content is then looked up by ra.getContentId() in the last sync
                // response.
                synchronizer.synchronize(0);

                // A missing content id gives null. In that case no screen is replaced, the intent
                // keeps this activity's class, and the page is pushed again as it was.
                Content c = synchronizer.getLastSynchResp().getContents()
                        .get(ra.getContentId());
                Screen newScreen = null;

                if (c != null) {
                    // Important: We must retain the action screen!
                    Screen currentScreen = (Screen) acc.getNextActivityData();
                    // The refreshed screen takes over the banner actions of the screen currently
                    // stored in acc, which is expected to be this page's data.
                    newScreen = c.getScreen();
                    newScreen.setBannerActions(currentScreen.getBannerActions());
                    acc.setNextActivityData(newScreen);
                }

                // This page's own intent is reused, and only its class changes when the new screen
                // is a BannerTextScreen.
                Intent i = getIntent();
                if (newScreen instanceof BannerTextScreen) {
                    i.setClass(getParent(),
                            ExtendedBannerTextScreenActivity.class);
                } else {
                    Log.w("RGC " + this.getClass().toString() + "doAction",
                            "Where does this refresh call come from?");
                }

                // The current page is popped and the rebuilt intent is pushed, so the refreshed
                // page replaces this one instead of stacking on it.
                ActivityStack activityStack = (ActivityStack) getParent();
                // Without a stack parent, nothing is reopened and no success toast appears,
                // although the new screen stays stored in acc.
                if (activityStack != null) {
                    activityStack.pop();
                    activityStack.push(new Date().getTime() + "", i);
                    Toast.makeText(getApplicationContext(),
                            R.string.updateSuccessful, Toast.LENGTH_SHORT)
                            .show();
                }

            } catch (Exception e) {
                // Network, parsing and cast failures all end here with only a log entry.
                Log.e("RGC REFRESH", "Error on refresh!", e);
            }
        }

        else if (action instanceof ActivityAction) {
            final ActivityAction aa = (ActivityAction) action;
            // The activity class is taken from the action and started directly, with no
            // handed-over data.
            startActivity(new Intent(this, aa.getActivityClass()));
        }

        else if (action instanceof AddBTSAction) {
            AddBTSAction a = (AddBTSAction) action;
            // The action itself is handed over as data. makeCustomIntent then sets the class to
            // AddBTSActivity on the prepared intent.
            acc.setNextActivityData(a);
            ActivityStack activityStack = (ActivityStack) getParent();
            makeCustomIntent(new Intent(this, AddBTSActivity.class),
                    activityStack, AddBTSActivity.class);
        }

        else {
            Toast.makeText(getApplicationContext(),
                    "Unknown Action!", Toast.LENGTH_SHORT).show();
            Log.w("RGC " + this.getClass().getSimpleName(),
                    "Unknown Action!");
        }
    }

    private void openURL(WebScreen webScreen) {
        // tracking
        Analyzer.getInstance().openExternal(webScreen);

        // The open is tracked before the start. An unresolvable URL throws here, and the caller
        // has to handle that.
        startActivity(new Intent(
                Intent.ACTION_VIEW, Uri
                .parse(webScreen.getUrl()
        )));
    }

    /**
     * Loads the greeting card image into the cache off the UI thread. Once the load is done it
     * dismisses the spinner and opens the chooser, whose attachment is the cached card.
     */
    private class LoadGreetingcardTask extends
            AsyncTask<ImageShareItem, Integer, Drawable> {

        /**
         * Set by the caller after execute: onPostExecute runs on the same UI thread, so only after
         * the caller returns. It stays null when the caller failed before building it.
         */
        Intent chooser;

        @Override
        protected Drawable doInBackground(final ImageShareItem... params) {
            ExternalResources ex = ExternalResources.getInstance();
            // Only the first item is loaded. The call uses the webservice credentials, and the
            // returned drawable goes to onPostExecute.
            return ex.drawableFromCacheOrWeb(params[0].getUrl(),
                    ActionScreenActivity.this.getApplication(),
                    RGCApplication.WEBSERVICE_USERNAME,
                    RGCApplication.WEBSERVICE_PASSWORD);
        }

        @Override
        protected void onPostExecute(final Drawable d) {
            // The spinner is dismissed first, and the mail or share chooser opens only if the
            // caller managed to build it.
            loadSpinnerDialog.dismiss();
            if (chooser != null)
                startActivity(chooser);
        }
    }

    /**
     * Posts a link to the user's Facebook feed after the SDK login. The login bundle decides
     * whether to post, and the outcome is shown as a toast on the UI thread.
     */
    private class FacebookPoster extends AsyncTask<Void, Void, Boolean> {

        private String description;
        private String message;
        private String url;
        private Bundle values;

        private FacebookPoster(Bundle values, final String description,
                               final String message, final String url) {
            this.description = description;
            this.message = message;
            this.url = url;
            this.values = values;
        }

        /**
         * Returns false for an empty login bundle or one with "link_id". Otherwise it requests
         * "me", then posts link, description and message to me/feed, and returns true when the
         * response JSON has an id.
         */
        @Override
        protected Boolean doInBackground(Void... arg0) {
            Boolean b = false;
            if (values.isEmpty()) {
                b = false;
            }

            else if (values.get("link_id") == null) {
                try {
                    String me = facebook.request("me");
                    Log.i("RGC ME", me);

                    Bundle parameters = new Bundle();
                    parameters.putString("link", url);
                    parameters.putString("description", description);
                    parameters.putString("message", message);

                    String response = facebook.request("me/feed", parameters,
                            "POST");
                    JSONObject json = new JSONObject(response);
                    // JSONObject.get throws when "id" is missing, so a response without an id ends
                    // in the catch and returns false.
                    if (json.get("id") != null) {
                        b = true;
                    } else {
                        b = false;
                    }
                } catch (Exception e) {
                    Log.e(this.getClass().getSimpleName(), "", e);
                    b = false;
                }
            }

            else {
                // A bundle with link_id is logged and reported as a failure.
                Log.i("RGC LINKID",
                        "Not Posted: " + values.getString("link_id"));
                b = false;
            }

            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The toast reports success with postedOnFB and any false result with postFailed.
            if (result) {
                Toast.makeText(getApplicationContext(), R.string.postedOnFB,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), R.string.postFailed,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Uploads the greeting card image to Facebook after the SDK login. The task returns nothing,
     * and all feedback comes from FacebookRequestListener.
     */
    private class FacebookUploader extends
            AsyncTask<ImageShareItem, Void, Void> {

        private ImageShareItem imageShareItem;
        private Bundle values;

        private FacebookUploader(final ImageShareItem imageShareItem, Bundle values) {
            this.imageShareItem = imageShareItem;
            this.values = values;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(final ImageShareItem... p) {
            // An empty login bundle or one with "link_id" skips the upload without telling the
            // user.
            if (values.isEmpty() || values.containsKey("link_id")) {
                ;
            }

            else {
                try {
                    String me = facebook.request("me");
                    Log.i("RGC ME", me);

                    // load the image
                    ExternalResources ex = ExternalResources.getInstance();
                    // The drawable is expected to be a BitmapDrawable. Any other type throws, and
                    // the error is only logged.
                    final Bitmap bi = ((BitmapDrawable) (ex.drawableFromCacheOrWeb(
                            imageShareItem.getUrl(),
                            ActionScreenActivity.this
                            .getApplication(),
                            RGCApplication.WEBSERVICE_USERNAME,
                            RGCApplication.WEBSERVICE_PASSWORD)))
                            .getBitmap();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The image is re-encoded as JPEG at full quality 100 before upload.
                    bi.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] data = baos.toByteArray();
                    Bundle params = new Bundle();
                    // Sends a fixed caption and the "photos.upload" method with the JPEG bytes in
                    // "picture".
                    params.putString("caption", "Grusskarte für Sie");
                    params.putString("method", "photos.upload");// method
                    params.putByteArray("picture", data);// place of bitmap

                    AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(
                            facebook);
                    AsyncFacebookRunner.RequestListener listener = new FacebookRequestListener();
                    // The request runs on the runner's own thread, and the listener reports its
                    // result.
                    mAsyncRunner.request(null, params, "POST", listener, null);
                } catch (Exception e) {
                    Log.e(this.getClass().getSimpleName(), "", e);
                }
            }

            return null;
        }

    }

    /**
     * Turns upload results into toasts. Each failure shows postingFailed and completion shows
     * uploadingGreetingCard. Callbacks may arrive off the UI thread, which is why showToast posts
     * through runOnUiThread.
     */
    private class FacebookRequestListener implements AsyncFacebookRunner.RequestListener {

        @Override
        public void onMalformedURLException(final MalformedURLException e,
                                            final Object state) {
            showToast(R.string.postingFailed);
        }

        private void showToast(final int textRid) {
            // Toasts have to be shown on the UI thread, so the toast is posted there.
            runOnUiThread(new Runnable() {
                              public void run() {
                                  Toast.makeText(getApplicationContext(), textRid,
                                          Toast.LENGTH_SHORT).show();
                              }
                          }
            );
        }

        @Override
        public void onIOException(final IOException e, final Object state) {
            showToast(R.string.postingFailed);
        }

        @Override
        public void onFileNotFoundException(final FileNotFoundException e,
                                            final Object state) {
            showToast(R.string.postingFailed);
        }

        @Override
        public void onFacebookError(final FacebookError e, final Object state) {
            showToast(R.string.postingFailed);
        }

        @Override
        public void onComplete(final String response, final Object state) {
            // The raw response is only logged, and completion shows a toast whatever the response
            // contains.
            Log.i("RGC FBUPLOAD", "Response: " + response);
            showToast(R.string.uploadingGreetingCard);
        }

    }

}
