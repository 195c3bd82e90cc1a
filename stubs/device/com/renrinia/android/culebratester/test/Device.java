/*
 * Part of the instrumentation stand-in: the device it drives is the Robolectric device. It finds
 * views of the resumed activity by selector, acts on them, reads the display and writes the
 * screen as a PNG and the view tree as XML or JSON. Call it on the main looper.
 */
package com.renrinia.android.culebratester.test;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.test.uiautomator.UiObject2;
import android.util.JsonWriter;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.xmlpull.v1.XmlSerializer;

import android.util.Xml;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Collection;
import java.util.Map;

/**
 * Selectors reach find, findChild and matches as criteria maps: a view matches only if every key's
 * value equals what it shows, an unknown key throws IllegalArgumentException, and an empty map
 * matches the first shown view. find checks a view before its children, while findChild skips the
 * container itself. findAt walks children from last to first, so the child drawn on top wins. Both
 * dump formats take their attributes from properties, with index as the view's place among its
 * siblings. Methods that reach the screen go through getResumedActivity and fail when no activity
 * is resumed.
 */
public class Device {
    private final Context mContext;

    public Device(Context context) {
        mContext = context;
    }

    /**
     * @throws IllegalStateException when no activity is on the screen
     */
    public Activity getResumedActivity() {
        final Collection<Activity> resumed = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED);
        if (resumed.isEmpty()) {
            throw new IllegalStateException("No activity is on the screen");
        }
        return resumed.iterator().next();
    }

    public View getRoot() {
        return getResumedActivity().getWindow().getDecorView();
    }

    public Display getDisplay() {
        return ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    public Point getDisplaySize() {
        final Point size = new Point();
        getDisplay().getRealSize(size);
        return size;
    }

    /**
     * Finds the first shown view, depth first, that meets every criterion: text, desc, res,
     * clazz (the class accessibility reports) and package.
     *
     * @return the view, or null when none does
     */
    public View find(View root, Map<String, String> criteria) {
        if (root.isShown() && matches(root, criteria)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                final View found = find(group.getChildAt(i), criteria);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private boolean matches(View view, Map<String, String> criteria) {
        for (Map.Entry<String, String> criterion : criteria.entrySet()) {
            final String value = criterion.getValue();
            final String actual;
            switch (criterion.getKey()) {
                case "text":
                    actual = getText(view);
                    break;
                case "desc":
                    actual = view.getContentDescription() == null ? null : view.getContentDescription().toString();
                    break;
                case "res":
                    actual = getResourceName(view);
                    break;
                case "clazz":
                    actual = getClassName(view);
                    break;
                case "package":
                    actual = view.getContext().getPackageName();
                    break;
                default:
                    throw new IllegalArgumentException("Unknown selector key: " + criterion.getKey());
            }
            if (!value.equals(actual)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Finds, below the container, the first view that meets the criteria and holds, itself or
     * below it, a view that meets the content criteria.
     */
    public View findChild(View container, Map<String, String> criteria, Map<String, String> content) {
        if (container instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) container;
            for (int i = 0; i < group.getChildCount(); i++) {
                final View child = group.getChildAt(i);
                if (child.isShown() && matches(child, criteria) && find(child, content) != null) {
                    return child;
                }
                final View found = findChild(child, criteria, content);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String getText(View view) {
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    public static String getClassName(View view) {
        return view.getAccessibilityClassName().toString();
    }

    public static String getResourceName(View view) {
        return new UiObject2(view).getResourceName();
    }

    /**
     * Finds the deepest shown view whose bounds on the screen hold the point and that takes clicks
     * (or long clicks).
     */
    public View findAt(View view, int x, int y, boolean longClick) {
        if (!view.isShown() || !getBounds(view).contains(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                final View found = findAt(group.getChildAt(i), x, y, longClick);
                if (found != null) {
                    return found;
                }
            }
        }
        return (longClick ? view.isLongClickable() : view.isClickable()) ? view : null;
    }

    public static Rect getBounds(View view) {
        final int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    public void pressBack() {
        getResumedActivity().onBackPressed();
    }

    public void pressKeyCode(int keyCode, int metaState) {
        final Activity activity = getResumedActivity();
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, metaState));
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0, metaState));
    }

    /**
     * Draws the screen and writes it, scaled, as a PNG.
     */
    public void takeScreenshot(String file, float scale, int quality) throws IOException {
        final Point size = getDisplaySize();
        final Bitmap screen = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
        getRoot().draw(new Canvas(screen));
        final Bitmap scaled = Bitmap.createScaledBitmap(screen, Math.max(1, Math.round(size.x * scale)),
                Math.max(1, Math.round(size.y * scale)), true);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!scaled.compress(Bitmap.CompressFormat.PNG, quality, out)) {
                throw new IOException("Cannot write " + file);
            }
        }
    }

    /**
     * Writes the view tree of the screen as XML or JSON.
     */
    public void dumpWindowHierarchy(String file, String format) throws IOException {
        try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            if ("XML".equals(format)) {
                final XmlSerializer xml = Xml.newSerializer();
                xml.setOutput(out);
                xml.startDocument("UTF-8", true);
                xml.startTag("", "hierarchy");
                xml.attribute("", "rotation", String.valueOf(getDisplay().getRotation()));
                dumpXml(xml, getRoot(), 0);
                xml.endTag("", "hierarchy");
                xml.endDocument();
            } else if ("JSON".equals(format)) {
                final JsonWriter json = new JsonWriter(out);
                dumpJson(json, getRoot(), 0);
                json.flush();
            } else {
                throw new IllegalArgumentException("Unknown format " + format);
            }
        }
    }

    private static String[][] properties(View view, int index) {
        final Rect bounds = getBounds(view);
        final String text = getText(view);
        final String resourceName = getResourceName(view);
        final CharSequence desc = view.getContentDescription();
        return new String[][]{
                {"index", String.valueOf(index)},
                {"text", text == null ? "" : text},
                {"resource-id", resourceName == null ? "" : resourceName},
                {"class", getClassName(view)},
                {"package", view.getContext().getPackageName()},
                {"content-desc", desc == null ? "" : desc.toString()},
                {"checkable", String.valueOf(view instanceof Checkable)},
                {"checked", String.valueOf(view instanceof Checkable && ((Checkable) view).isChecked())},
                {"clickable", String.valueOf(view.isClickable())},
                {"enabled", String.valueOf(view.isEnabled())},
                {"focused", String.valueOf(view.isFocused())},
                {"long-clickable", String.valueOf(view.isLongClickable())},
                {"bounds", "[" + bounds.left + "," + bounds.top + "][" + bounds.right + "," + bounds.bottom + "]"},
        };
    }

    private static void dumpXml(XmlSerializer xml, View view, int index) throws IOException {
        xml.startTag("", "node");
        for (String[] property : properties(view, index)) {
            xml.attribute("", property[0], property[1]);
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dumpXml(xml, group.getChildAt(i), i);
            }
        }
        xml.endTag("", "node");
    }

    private static void dumpJson(JsonWriter json, View view, int index) throws IOException {
        json.beginObject();
        for (String[] property : properties(view, index)) {
            json.name(property[0]).value(property[1]);
        }
        json.name("children").beginArray();
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dumpJson(json, group.getChildAt(i), i);
            }
        }
        json.endArray();
        json.endObject();
    }
}
