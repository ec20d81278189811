package com.soltarix.android.nativemenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.soltarix.android.nativemenu.structure.QuickStartGuideActivity;
import com.soltarix.android.utils.ImageCache;
import com.soltarix.android.utils.ToastNotice;
import com.soltarix.android.utils.UrlUtils;

import java.util.ArrayList;

public class InternalManager {

    /**
     * Null until initialize runs, so getInstance, openActivity and RegisterClickListener all need
     * initialize to have been called first.
     */
    private static InternalManager instance;

    /**
     * Context from the first initialize call; used for toasts and for reading UnzipPreferences.
     */
    private Context context;
    private ImageCache imageCache;

    /**
     * Source of every MenuItem lookup and page list, and the target of reload in initStore.
     */
    private MenuLoader dataStore;
    /**
     * manageEvent does nothing at all while this is null.
     */
    private FragmentHost fragmentHost;
    /**
     * Only appevent and appurl events that don't leave through break parse are stored here. It
     * drives the GUI title lookup and refreshCurrent.
     */
    private String lastEvent;

    public static InternalManager getInstance() {
        return instance;
    }

    /**
     * Only the first call builds the instance. Later calls return it and ignore aContext, so the
     * first context is kept.
     */
    public static InternalManager initialize(final Context aContext) {
        if (instance == null) {
            instance = new InternalManager();
            instance.context = aContext;
            instance.imageCache = new ImageCache();
            instance.dataStore = new MenuLoader(aContext);
        }
        return instance;
    }

    /**
     * Opens a mail chooser with a fixed subject and body. With no mail app installed it shows a
     * short toast instead, and it returns true either way.
     */
    private static boolean shareApp(Activity aCurrentActivity) {
        String tmpBody = "Check out this application: <ANDROID STORE>";
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Check out this application");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, tmpBody);
        try {
            aCurrentActivity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(aCurrentActivity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }

        return true;
    }

    /**
     * Starts an ACTION_VIEW intent in a new task. Any exception from startActivity is caught, and
     * the method returns true whether or not a page opened.
     */
    public static boolean openBrowser(Activity aCurrentActivity, final Uri aURL) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, aURL);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            aCurrentActivity.startActivity(i);
        } catch (Exception ex) {
            StringBuilder sb = new StringBuilder();
            sb.append("Impossible open ");
            sb.append(aURL);
            sb.append(", this page is not managed in IKMenuOperation.openBrowser(Activity aActivity, Uri aURL)");
        }
        return true;
    }

    public static boolean openUrl(Activity activity, final String url) {
        if ("storefooterurl://ACC".equals(url))
            openBrowser(activity, Uri.parse(UrlUtils.buildAccountUrl("")));
        else if ("storefooterurl://APP".equals(url))
            openBrowser(activity, Uri.parse(UrlUtils.buildAppShopUrl("")));
        else if (url != null)
            openBrowser(activity, Uri.parse(url));
        return true;
    }

    private static void buy(Activity activity, final String url) {
        Uri uri = Uri.parse(url);
        NativeMenu.getEventsApi().buy(activity, uri.getAuthority());
    }

    /**
     * Does nothing when no intent is produced, for example when no bridge is set. The title extra
     * is set only when a menu item for url exists.
     */
    private static void openActivity(Activity activity, String url) {
        Intent intent = NativeMenu.getEventsApi().createIntent(activity, url);
        if (intent != null) {
            // Reads the static instance, so initialize must have run before this helper is used.
            MenuItem pageInfo = instance.getPageInfo(url);
            if (pageInfo != null) {
                intent.putExtra("TITLE", pageInfo.title);
            }
            activity.startActivity(intent);
        }
    }

    /**
     * Bitmaps are cached under aKey, which is also the source given to decodeSampledBitmap, so only the
     * first call for a key decodes.
     */
    public final Bitmap loadBitmap(String aKey, final int aWidth, final int aHeight) {
        // The cache is read again after the put, so the caller receives whatever the cache now
        // holds for aKey.
        if (imageCache.getBitmap(aKey) == null) {
            imageCache.putBitmap(aKey, ImageCache.decodeSampledBitmap(aKey, aWidth, aHeight));
        }

        return imageCache.getBitmap(aKey);
    }

    public final void setFragmentHost(FragmentHost aHost) {
        fragmentHost = aHost;
    }

    public final void registerEventListener(DataChangeListener aEventListener) {
        dataStore.setListener(aEventListener);
    }

    /**
     * Dispatches first by URI scheme, compared without case, then by the whole event string. The
     * parse label lets the dialog, share, restore and activity branches skip the lastEvent update
     * while still reaching the GUI update at the end. Only an unknown scheme returns before that
     * update. Browser and buy schemes also leave lastEvent as it was, so the GUI keeps the earlier
     * page's title.
     */
    public final void manageEvent(final String eventCode) {
        if (fragmentHost == null) return;

        String message;

        // parse
        parse:
        if (eventCode != null) {
            Uri uri = Uri.parse(eventCode);
            if (uri != null) {
                String scheme = uri.getScheme();
                String authority = uri.getAuthority();

                // Strings lacking a scheme or an authority, such as appevent:home, skip every
                // branch and only refresh the GUI from the current lastEvent.
                if (scheme != null && authority != null) {
                    if ("appevent".equalsIgnoreCase(scheme)) {
                        if (fragmentHost != null) {
                            if ("appevent://home".equalsIgnoreCase(eventCode)) {
                                fragmentHost.changeFragment(eventCode);
                            } else if ("appevent://closebrowser".equalsIgnoreCase(eventCode)) {
                                // Finishes the host activity, but the event is still recorded and
                                // the GUI update below still runs.
                                fragmentHost.getActivity().finish();
                            } else if ("appevent://account".equalsIgnoreCase(eventCode)) {
                                fragmentHost.changeFragment(eventCode);
                            } else if ("appevent://restoreinapp".equalsIgnoreCase(eventCode)) {
                                // Restore goes through the events API to the bridge's onResume;
                                // with no bridge it does nothing.
                                NativeMenu.getEventsApi().restorePurchases(fragmentHost.getActivity());
                                break parse;
                            } else if ("appevent://helpmenu".equalsIgnoreCase(eventCode)) {
                                fragmentHost.changeFragment(eventCode);
                            } else if ("appevent://usermanual".equalsIgnoreCase(eventCode)) {
                                UnzipPreferences tmpPrefs = new UnzipPreferences(context);
                                if (tmpPrefs.getUsername() == null) {
                                    // Show an Alert Dialog with 2 buttons
                                    Activity tmpActivity = fragmentHost.getActivity();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(tmpActivity);
                                    builder.setMessage("Please register the app in order to view the User Manual");
                                    builder.setPositiveButton("Register", new RegisterClickListener());
                                    builder.setNegativeButton("Cancel", new CancelClickListener());
                                    // Show the dialog
                                    builder.show();
                                    break parse;
                                } else {
                                    fragmentHost.changeFragment(eventCode);
                                }
                            } else if ("appevent://help".equalsIgnoreCase(eventCode)) {
                                Activity tmpActivity = fragmentHost.getActivity();
                                MenuItem pageInfo = instance.getPageInfo(eventCode);
                                Intent intent = new Intent(tmpActivity, QuickStartGuideActivity.class);
                                if (pageInfo != null) {
                                    Bundle tmpBundle = new Bundle();
                                    tmpBundle.putString("TITLE", pageInfo.title);
                                    intent.putExtras(tmpBundle);
                                }
                                tmpActivity.startActivity(intent);
                                // these entries open their own activity and leave the last event unchanged
                                break parse;
                            } else if ("appevent://debug".equalsIgnoreCase(eventCode)) {
                                openActivity(fragmentHost.getActivity(), eventCode);
                                break parse;
                            } else if ("appevent://settings".equalsIgnoreCase(eventCode)) {
                                openActivity(fragmentHost.getActivity(), eventCode);
                                break parse;
                            } else if ("appevent://rateapp".equalsIgnoreCase(eventCode)) {
                                // Show an Alert Dialog with 2 buttons
                                Activity tmpActivity = fragmentHost.getActivity();
                                AlertDialog.Builder builder = new AlertDialog.Builder(tmpActivity);

                                builder.setMessage("We really appreciate you taking time to rate or review this App. Thank you!");
                                builder.setPositiveButton("Rate / Review", new RateClickListener(tmpActivity));
                                builder.setNegativeButton("Close", new CloseClickListener());

                                // Show the dialog
                                builder.show();
                                break parse;
                            } else if ("appevent://tellafriend".equalsIgnoreCase(eventCode)) {
                                shareApp(fragmentHost.getActivity());
                                break parse;
                            } else if (eventCode != null && eventCode.contains(
                                    "appevent://store-category")) {
                                fragmentHost.changeFragment(eventCode);
                            } else {
                                // Unknown appevent strings show a toast but fall through, so they
                                // still become lastEvent.
                                message = "IKMenuInternalManager: appevent not managed: " + eventCode;
                                message = "AppEvent not managed: " + eventCode;
                                ToastNotice.show(context, message);
                            }
                            // Dialog, share and restore actions leave it above (break parse), so a
                            // reload does not show them again.
                            lastEvent = eventCode;
                        }
                    }
                    else if ("appurl".equalsIgnoreCase(scheme)) {
                        // Only three appurl pages change the fragment, yet every appurl event,
                        // matched or not, is stored as lastEvent.
                        if ("appurl://store.html".equalsIgnoreCase(eventCode)) {
                            fragmentHost.changeFragment(eventCode);
                        } else if ("appurl://store-songs.html".equalsIgnoreCase(eventCode)) {
                            fragmentHost.changeFragment(eventCode);
                        } else if ("appurl://Credits.html".equalsIgnoreCase(eventCode)) {
                            fragmentHost.changeFragment(eventCode);
                        }

                        lastEvent = eventCode;
                    }
                    ////////////////////////////// OPEN URL ////////////////////////////////
                    else if ("browser".equalsIgnoreCase(scheme)) {
                        // All five web-style schemes hand the whole event string to openUrl and
                        // leave lastEvent untouched.
                        openUrl(fragmentHost.getActivity(), eventCode);
                    } else if ("browsers".equalsIgnoreCase(scheme)) {
                        openUrl(fragmentHost.getActivity(), eventCode);
                    } else if ("url".equalsIgnoreCase(scheme)) {
                        openUrl(fragmentHost.getActivity(), eventCode);
                    } else if ("http".equalsIgnoreCase(scheme)) {
                        openUrl(fragmentHost.getActivity(), eventCode);
                    } else if ("https".equalsIgnoreCase(scheme)) {
                        openUrl(fragmentHost.getActivity(), eventCode);
                    } else if ("storefooterurl".equalsIgnoreCase(scheme)) {
                        // Other storefooterurl strings match neither branch and open nothing.
                        if ("storefooterurl://ACC".equalsIgnoreCase(eventCode)) {
                            openUrl(fragmentHost.getActivity(), eventCode);
                        } else if ("storefooterurl://APP".equalsIgnoreCase(eventCode)) {
                            openUrl(fragmentHost.getActivity(), eventCode);
                        }
                    } ////////////////////////////// BUY //////////////////////////////
                    else if ("buyevent".equalsIgnoreCase(scheme)) {
                        // Both buy schemes pass the event's authority as the purchase code.
                        buy(fragmentHost.getActivity(), eventCode);
                    } else if ("nullbuyevent".equalsIgnoreCase(scheme)) {
                        buy(fragmentHost.getActivity(), eventCode);
                    } else {
                        // Unknown schemes show a toast and return, so this is the one path that
                        // skips the GUI update.
                        message = "IKMenuInternalManager: scheme event not found: " + scheme;
                        message = "Scheme event not found: " + eventCode;
                        ToastNotice.show(context, message);
                        return;
                    }
                }
            }
        }
        // Update the GUI only if the MenuItem of the last event exists
        final MenuItem pageInfo = getPageInfo(lastEvent);

        if (pageInfo != null) {
            fragmentHost.updateGUI(pageInfo.action, pageInfo.title);
        }
    }

    public final String getLastEvent() {
        return lastEvent;
    }

    public final void initStore(Context aContext) {
        dataStore.reload(aContext);
    }

    public final void openByName(String aEntryPoint) {
        String event = null;
        if ("OPENGMSONGBROWSER".equalsIgnoreCase(aEntryPoint)) {
            event = "appurl://store-songs.html";
        } else if ("OPENREG".equalsIgnoreCase(aEntryPoint)) {
            event = "appevent://account";
        } else if ("OPENTOOLS".equalsIgnoreCase(aEntryPoint)) {
            event = "appevent://settings";
        } else if ("OPENSHOP".equalsIgnoreCase(aEntryPoint)) {
            event = "appurl://store.html";
        } else if ("OPENQUICKUSERMANUAL".equalsIgnoreCase(aEntryPoint)) {
            event = "appevent://help";
        } else if ("OPENHOME".equalsIgnoreCase(aEntryPoint)) {
            event = "appevent://home";
        } else {
            event = aEntryPoint;
        }
        manageEvent(event);
    }

    /**
     * Looks up a MenuItem by its action string; every caller treats a null result as no page.
     */
    public final MenuItem getPageInfo(final String aAction) {
        return dataStore.findItemByAction(aAction);
    }

    /**
     * Re-dispatches the parent action of the last event's item, so the parent usually becomes
     * lastEvent and the host shows it. When no item matches, nothing is dispatched.
     */
    public final void refreshCurrent() {
        String refresh = this.getLastEvent();
        MenuItem code = this.getPageInfo(refresh);
        if (code != null) {
            instance.manageEvent(code.parentAction);
        } else {
            StringBuilder err = new StringBuilder();
            err.append(refresh);
            err.append(" code not found!!!");
        }

    }

    /**
     * Footer items straight from the MenuLoader, as a raw ArrayList.
     */
    public final ArrayList getAllPages() {
        return dataStore.getFooterItems();
    }

    /**
     * Items of one category, straight from the MenuLoader.
     */
    public final ArrayList getPagesFor(String aCategory) {
        return dataStore.getItemsForCategory(aCategory);
    }

}
