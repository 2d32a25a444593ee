/*
 * Turns an activity's view tree into text for tests: text() walks the decor view depth first,
 * writing each non-empty TextView's text and each WebView's last loaded URL, one per line,
 * indented one space per level; print() also writes it to standard output.
 */
package launch;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import static org.robolectric.Shadows.shadowOf;

/** Prints what an activity's screen shows: each visible text, and each web view's page. */
public final class Screen {
    private Screen() {
    }

    public static String text(Activity activity) {
        StringBuilder out = new StringBuilder("== " + activity.getClass().getName() + "\n");
        walk(activity.getWindow().getDecorView(), out, "");
        return out.toString();
    }

    public static String print(Activity activity) {
        String text = text(activity);
        System.out.println(text);
        return text;
    }

    private static void walk(View view, StringBuilder out, String indent) {
        // A view that isn't VISIBLE returns before its children are walked, so a hidden group
        // leaves out everything it holds.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof WebView) {
            // The URL comes from Robolectric's shadow, since no page is rendered.
            out.append(indent).append("[web] ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(indent).append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) walk(group.getChildAt(i), out, indent + " ");
        }
    }
}
