/*
 * Runs WebViewActivity under Robolectric as a manual probe. Extras come from system properties,
 * the views named in tap are clicked in order, and the resulting screen state is printed rather
 * than asserted.
 */
package com.brasanix.base.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

/** Opens WebViewActivity with extras from system properties, taps -Dtap's views, prints the screen. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityLauncher {

    @Test
    public void launch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        // Only these property names are read. adPosition, topicId and IsActivitionTopic are parsed
        // to int, long and boolean, so -DtopicId=abc fails with NumberFormatException before the
        // activity starts. The rest pass as strings.
        for (String name : new String[] {"webViewUrl", "webTitle", "webType", "adPosition", "topicId", "IsActivitionTopic"}) {
            String value = System.getProperty(name);
            if (value != null) {
                switch (name) {
                    case "adPosition": intent.putExtra(name, Integer.parseInt(value)); break;
                    case "topicId": intent.putExtra(name, Long.parseLong(value)); break;
                    case "IsActivitionTopic": intent.putExtra(name, Boolean.parseBoolean(value)); break;
                    default: intent.putExtra(name, value);
                }
            }
        }
        // setup() takes the activity through create, start and resume, so the taps below reach a
        // fully shown screen.
        Activity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // tap holds comma-separated view id names, e.g. -Dtap=mc_forum_more_btn,mc_forum_copy_url
        // opens the menu and then copies. Blank entries are skipped.
        for (String name : System.getProperty("tap", "").split(",")) {
            if (!name.trim().isEmpty()) {
                activity.findViewById(id(activity, name.trim())).performClick();
            }
        }
        TextView title = activity.findViewById(id(activity, "mc_forum_webview_title_text"));
        WebView web = activity.findViewById(id(activity, "mc_forum_webview_browser"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        System.out.println("title:     " + title.getText());
        System.out.println("loaded:    " + shadowOf(web).getLastLoadedUrl());
        System.out.println("toast:     " + ShadowToast.getTextOfLatestToast());
        System.out.println("clipboard: " + clipboard.getText());
        // getNextStartedActivity removes the queued intent and prints null when nothing was
        // started.
        System.out.println("started:   " + shadowOf(activity).getNextStartedActivity());
        System.out.println("finishing: " + activity.isFinishing());
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
