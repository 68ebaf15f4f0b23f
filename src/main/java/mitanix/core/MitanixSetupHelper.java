/*
 * Configures the ChatManager2 singleton for a user and styles its theme. setupMitanix reads the
 * domain and API secret from the manifest meta-data, then sets the identity, push type,
 * authentication JSON and thread flag on the instance before scheduling a refresh.
 * buildCustomisation turns a map of colour strings into a CustomisationConfig, filling in a
 * default for each missing key, and applyColors parses those strings into a ThemeConfig, so it
 * needs a config that buildCustomisation has already filled. The logging helpers prefix tags with
 * "TRuntime." and only log when Android allows that tag's level.
 */
package mitanix.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.BaseBundle;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.chat2.ChatManager2;
import app.chat2.ThemeConfig;
import app.mitanix.CustomisationConfig;
import app.subtitle.FcmTaskListener;

public abstract class MitanixSetupHelper {
    /**
     * The map supplies userId, an optional userName and an optional token, and every entry is
     * copied into the authentication JSON. It returns null only when building that JSON fails.
     */
    public static ChatManager2 setupMitanix(Context context, Map map, boolean threadEnabled) {
        String domain = "";
        String apiSecret = "";
        try {
            // The key and the domain are read from the application's manifest meta-data.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128);
            BaseBundle bundle = applicationInfo.metaData;
            Iterator iterator = bundle.keySet().iterator();
            while (iterator.hasNext()) {
                Log.d("TEST", iterator.next() + " is a key in the bundle");
            }
            Log.d("TEST", "Mitanix Domain " + bundle.getString("flutter.mitanix.domain"));
            Log.d("TEST", "Mitanix Key set: " + (bundle.getString("flutter.mitanix.key") != null));
            String key = bundle.getString("flutter.mitanix.key");
            // A missing key becomes an empty string, so setApiSecret never receives null from this
            // path.
            if (key == null) {
                key = "";
            }
            apiSecret = key;
            String domainValue = bundle.getString("flutter.mitanix.domain");
            if (domainValue != null) {
                domain = domainValue;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // setup(context) runs before getInstance, and the domain and secret are set on the
        // instance it returns.
        ChatManager2.setup(context);
        ChatManager2 chatManager = ChatManager2.getInstance();
        chatManager.setDomainName(domain);
        chatManager.setApiSecret(apiSecret);
        String pushType = "fcm".toLowerCase();
        if (!pushType.equals("fcm") && !pushType.equals("hms")) {
            throw new IllegalArgumentException("Rc: Invalid push notification service name (must be fcm or hms).");
        }
        ChatManager2.pushType = pushType;
        chatManager.debug = true;
        Object userName = map.get("userName");
        Object userId = map.get("userId");
        // userName falls back to userId, so the map {userId: "u1"} gives the name "u1". Both
        // values are cast to String, so a non-String value throws ClassCastException.
        chatManager.setUserName((String) (userName == null ? userId : userName));
        chatManager.setUserName((String) (userName == null ? userId : userName));
        chatManager.setUserId((String) userId);
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new FcmTaskListener(4));
        Log.i("OMitanix", "Calling setupMitanix::" + domain + " " + userName + " -- " + userId + " -- " + threadEnabled);
        final JSONObject authInfo = new JSONObject();
        try {
            // JSONObject.put can throw JSONException, for example on a non-finite Double. By then
            // the domain, secret and user fields are already set on the singleton, and the method
            // returns null.
            for (String key : (Set<String>) map.keySet()) {
                authInfo.put(key, map.get(key));
            }
            if (map.containsKey("token")) {
                Object token = map.get("token");
                // The token is stored as its toString form, so an Integer 42 becomes "42". A key
                // that is present but null gives setApiKey(null).
                chatManager.setApiKey(token != null ? token.toString() : null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        chatManager.authenticationInfo = authInfo;
        ChatManager2.checkKeys("authenticationInfo", authInfo);
        // The stored JWT is cleared and a refresh is marked pending before scheduleRefresh runs
        // with the new authentication info.
        chatManager.jwt = null;
        chatManager.pendingRefresh = true;
        JSONObject currentAuthInfo = chatManager.authenticationInfo;
        if (currentAuthInfo != null) {
            currentAuthInfo.toString();
        }
        chatManager.scheduleRefresh();
        ChatManager2.threadEnabled = threadEnabled;
        return chatManager;
    }

    /**
     * String.format runs only when the tag is loggable at level 3 (DEBUG), so its cost is skipped
     * when debug logging is off.
     */
    public static void logDebug(String str, String str2, Object obj2) {
        String tag = getLogTag(str);
        if (Log.isLoggable(tag, 3)) {
            Log.d(tag, String.format(str2, obj2));
        }
    }

    /**
     * Below API 26 the tag is cut to 23 characters. "TRuntime." takes 9, so "SchedulerConfig" (15)
     * gives 24 characters, cut to "TRuntime.SchedulerConfi".
     */
    public static String getLogTag(String str) {
        if (Build.VERSION.SDK_INT >= 26) {
            return "TRuntime.".concat(str);
        }
        String concat = "TRuntime.".concat(str);
        return concat.length() > 23 ? concat.substring(0, 23) : concat;
    }

    /**
     * Level 6 is Log.ERROR, and the exception's stack trace is logged with the message.
     */
    public static void logError(String s, String s1, Exception ex) {
        String tag = getLogTag(s);
        if (Log.isLoggable(tag, 6)) {
            Log.e(tag, s1, ex);
        }
    }

    /**
     * Each field gets the ARGB int that Color.parseColor returns, and a string it cannot parse
     * throws IllegalArgumentException partway through. The callback runs only after all thirteen
     * fields are assigned, so it sees the full set.
     */
    public static void applyColors(ThemeConfig themeConfig, CustomisationConfig customisationConfig) {
        themeConfig.colorDivider = Color.parseColor(customisationConfig.backgroundColor);
        themeConfig.colorHighlight = Color.parseColor(customisationConfig.inputbarBackground);
        themeConfig.checkedIconTint = Color.parseColor(customisationConfig.userMessageBackground);
        themeConfig.iconPaddingStart = Color.parseColor(customisationConfig.userMessageColor);
        themeConfig.uncheckedIconTint = Color.parseColor(customisationConfig.agentMessageBackground);
        themeConfig.alphaDisabled = Color.parseColor(customisationConfig.agentMessageColor);
        themeConfig.iconPaddingBottom = Color.parseColor(customisationConfig.agentNameColor);
        themeConfig.minHeight = Color.parseColor(customisationConfig.agentTimeColor);
        themeConfig.pressedIconTint = Color.parseColor(customisationConfig.systemMessageBackground);
        themeConfig.iconPaddingEnd = Color.parseColor(customisationConfig.systemMessageColor);
        themeConfig.iconPaddingTop = Color.parseColor(customisationConfig.welcomeMessageColor);
        themeConfig.maxLines = Color.parseColor(customisationConfig.dateTextColor);
        themeConfig.minTouchSize = Color.parseColor(customisationConfig.hourTextColor);
        Runnable runnable = themeConfig.callback;
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * A key that is absent or mapped to null takes the default, so an empty map gives
     * backgroundColor "#EAEAEA". A present value is cast to String and throws ClassCastException
     * if it is anything else.
     */
    public static CustomisationConfig buildCustomisation(Map map) {
        // Defaults used when a key is missing from the map.
        String bg = (String) (map.get("bg") != null ? map.get("bg") : "#EAEAEA");
        String inputbg = (String) (map.get("inputBg") != null ? map.get("inputBg") : "#FEFEFE");
        String usermsgbg = (String) (map.get("userMessageBg") != null ? map.get("userMessageBg") : "#E8EE88");
        String usermsgc = (String) (map.get("userMessageColor") != null ? map.get("userMessageColor") : "#000000");
        String agentmsgbg = (String) (map.get("agentMessageBg") != null ? map.get("agentMessageBg") : "#565656");
        String agentmsgc = (String) (map.get("agentMessageColor") != null ? map.get("agentMessageColor") : "#FFFFFF");
        String agentnamec = (String) (map.get("agentNameColor") != null ? map.get("agentNameColor") : "#000000");
        String agenttimec = (String) (map.get("agentTimeColor") != null ? map.get("agentTimeColor") : "#000000");
        String systemmsgbg = (String) (map.get("systemMessageBg") != null ? map.get("systemMessageBg") : "#000000");
        String systemmsgc = (String) (map.get("systemMessageColor") != null ? map.get("systemMessageColor") : "#FFFFFF");
        String welcplmessc = (String) (map.get("welcomeMessageColor") != null ? map.get("welcomeMessageColor") : "#EE0000");
        String datec = (String) (map.get("dateTextColor") != null ? map.get("dateTextColor") : "#222222");
        String hourc = (String) (map.get("hourTextColor") != null ? map.get("hourTextColor") : "#222222");

        CustomisationConfig customConf = new CustomisationConfig();
        customConf.inputbarBackground = inputbg;
        customConf.agentMessageBackground = agentmsgbg;
        customConf.agentMessageColor = agentmsgc;
        customConf.agentNameColor = agentnamec;
        customConf.agentTimeColor = agenttimec;
        customConf.dateTextColor = datec;
        customConf.hourTextColor = hourc;
        customConf.systemMessageBackground = systemmsgbg;
        customConf.systemMessageColor = systemmsgc;
        customConf.userMessageBackground = usermsgbg;
        customConf.userMessageColor = usermsgc;
        customConf.welcomeMessageColor = welcplmessc;
        customConf.backgroundColor = bg;
        System.out.println("Customisation:: " + customConf);
        return customConf;
    }
}
