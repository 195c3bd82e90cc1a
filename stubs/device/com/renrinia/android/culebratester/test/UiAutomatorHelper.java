/*
 * Stand-in for the companion instrumentation (package com.renrinia.android.culebratester.test,
 * installed apart on a real device, where it drives the device with UiAutomator). It binds to
 * UiAutomatorHelperService, registers with MSG_REGISTER_CLIENT and answers each request on the main
 * looper by filling the command's own response and sending it to replyTo. It drives the Robolectric
 * device through Device; moves that device cannot show (swipes, flings, pinches, home, recents,
 * notification, quick settings, orientation, waits) answer OK.
 */
package com.renrinia.android.culebratester.test;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.test.uiautomator.UiObject;
import android.support.test.uiautomator.UiObject2;
import android.support.test.uiautomator.UiScrollable;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.renrinia.android.culebratester.ObjectStore;
import com.renrinia.android.uiautomatorhelper.BySelectorBundle;
import com.renrinia.android.uiautomatorhelper.GenericUiObjectBundle;
import com.renrinia.android.uiautomatorhelper.IUiAutomatorHelperJavascriptInterface;
import com.renrinia.android.uiautomatorhelper.UiAutomatorHelperService;
import com.renrinia.android.uiautomatorhelper.UiObject2Bundle;
import com.renrinia.android.uiautomatorhelper.UiObjectBundle;
import com.renrinia.android.uiautomatorhelper.UiScrollableBundle;
import com.renrinia.android.uiautomatorhelper.UiScrollableChildBundle;
import com.renrinia.android.uiautomatorhelper.UiSelectorBundle;
import com.renrinia.android.uiautomatorhelper.command.CommandResponse;
import com.renrinia.android.uiautomatorhelper.command.SimpleCommandResponse;
import com.renrinia.android.uiautomatorhelper.command.UiAutomatorHelperCommand;
import com.renrinia.android.uiautomatorhelper.command.uidevice.DumpWindowHierarchyCommand;
import com.renrinia.android.uiautomatorhelper.command.uidevice.FindObjectCommand;
import com.renrinia.android.uiautomatorhelper.command.uidevice.TakeScreenshotCommand;
import com.renrinia.android.utils.SelectorUtils;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

public class UiAutomatorHelper extends Handler implements IUiAutomatorHelperJavascriptInterface {
    private final Messenger mMessenger = new Messenger(this);
    private final Messenger mService;
    private final Device mDevice;
    /** Children found in a UiScrollable: each UiObject stands for the view it was found as. */
    private final Map<UiObject, View> mChildren = new IdentityHashMap<>();

    private UiAutomatorHelper(UiAutomatorHelperService service, IBinder binder) {
        super(Looper.getMainLooper());
        mService = new Messenger(binder);
        mDevice = new Device(service);
    }

    /**
     * Binds to the service, as the instrumentation does, and registers as its client.
     */
    public static UiAutomatorHelper register(UiAutomatorHelperService service, Intent intent) throws RemoteException {
        final UiAutomatorHelper helper = new UiAutomatorHelper(service, service.onBind(intent));
        final Message register = Message.obtain(null, UiAutomatorHelperService.MSG_REGISTER_CLIENT);
        register.replyTo = helper.mMessenger;
        register.obj = helper;
        helper.mService.send(register);
        return helper;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.replyTo == null) {
            // the probe that only checks whether the instrumentation can be reached
            return;
        }
        final UiAutomatorHelperCommand command = (UiAutomatorHelperCommand) msg.obj;
        final CommandResponse response = command.getCommandResponse();
        try {
            execute(msg.what, msg.getData(), response);
            response.setStatus(CommandResponse.Status.OK);
        } catch (RuntimeException | java.io.IOException e) {
            response.setStatus(CommandResponse.Status.ERROR);
            response.setErrorMessage(e.getMessage() != null ? e.getMessage() : e.toString());
        }
        try {
            msg.replyTo.send(response.getMessage());
            if (msg.what == UiAutomatorHelperService.MSG_QUIT_CLIENT) {
                final Message unregister = Message.obtain(null, UiAutomatorHelperService.MSG_UNREGISTER_CLIENT);
                unregister.replyTo = mMessenger;
                mService.send(unregister);
            }
        } catch (RemoteException e) {
            // the server is gone
        }
    }

    private void execute(int what, Bundle data, CommandResponse response) throws java.io.IOException {
        final int oid = data.getInt("oid", -1);
        switch (what) {
            case UiAutomatorHelperService.MSG_SET_TEXT:
                asTextView(resolve(oid)).setText(data.getString("text"));
                break;
            case UiAutomatorHelperService.MSG_CLICK:
            // A click that waits for a new window is only performed here, with no wait after it,
            // whereas UiAutomator's clickAndWaitForNewWindow also waits for a window update and
            // reports whether one came.
            case UiAutomatorHelperService.MSG_CLICK_AND_WAIT:
            case UiAutomatorHelperService.MSG_LONG_CLICK:
                final boolean longClick = what == UiAutomatorHelperService.MSG_LONG_CLICK;
                // Given coordinates instead of an oid, this stub looks for a view at that point
                // and calls its performClick or performLongClick, whereas UiAutomator's
                // UiDevice.click(x, y) injects a tap at the point whatever lies there; when no
                // view is found here nothing is pressed, yet the reply still says OK.
                final View view = oid != -1 ? resolve(oid)
                        : mDevice.findAt(mDevice.getRoot(), data.getInt("x"), data.getInt("y"), longClick);
                if (view != null) {
                    if (longClick) {
                        view.performLongClick();
                    } else {
                        view.performClick();
                    }
                }
                break;
            case UiAutomatorHelperService.MSG_TAKE_SCREENSHOT:
                final TakeScreenshotCommand.CommandResponse screenshot = (TakeScreenshotCommand.CommandResponse) response;
                final String file = data.getString(TakeScreenshotCommand.ARG_FILE_NAME);
                mDevice.takeScreenshot(file, data.getFloat(TakeScreenshotCommand.ARG_SCALE), data.getInt(TakeScreenshotCommand.ARG_QUALITY));
                screenshot.setFileName(file);
                screenshot.setRecordScriptOnly(data.getBoolean(TakeScreenshotCommand.ARG_RECORD));
                break;
            case UiAutomatorHelperService.MSG_FIND_OBJECT:
                findObject(data, (FindObjectCommand.CommandResponse) response);
                break;
            case UiAutomatorHelperService.MSG_DUMP_WINDOW_HIERARCHY:
                final DumpWindowHierarchyCommand.CommandResponse dump = (DumpWindowHierarchyCommand.CommandResponse) response;
                final String format = data.getString(DumpWindowHierarchyCommand.ARG_FORMAT);
                dump.setFormat(format);
                mDevice.dumpWindowHierarchy(data.getString(DumpWindowHierarchyCommand.ARG_FILE_NAME), format);
                dump.setFileName(data.getString(DumpWindowHierarchyCommand.ARG_FILE_NAME));
                break;
            case UiAutomatorHelperService.MSG_PRESS_BACK:
                mDevice.pressBack();
                break;
            case UiAutomatorHelperService.MSG_PRESS_KEY_CODE:
                mDevice.pressKeyCode(data.getInt("keyCode"), data.getInt("metaState"));
                break;
            case UiAutomatorHelperService.MSG_GET_DISPLAY_SIZE_DP:
                final DisplayMetrics metrics = new DisplayMetrics();
                mDevice.getDisplay().getRealMetrics(metrics);
                simple(response).putResponseInt("displaySizeDpX", Math.round(metrics.widthPixels / metrics.density));
                simple(response).putResponseInt("displaySizeDpY", Math.round(metrics.heightPixels / metrics.density));
                break;
            case UiAutomatorHelperService.MSG_GET_DISPLAY_HEIGHT:
                simple(response).putResponseInt("displayHeight", mDevice.getDisplaySize().y);
                break;
            case UiAutomatorHelperService.MSG_GET_DISPLAY_WIDTH:
                simple(response).putResponseInt("displayWidth", mDevice.getDisplaySize().x);
                break;
            case UiAutomatorHelperService.MSG_GET_DISPLAY_ROTATION:
                simple(response).putResponseInt("displayRotation", mDevice.getDisplay().getRotation());
                break;
            case UiAutomatorHelperService.MSG_IS_NATURAL_ORIENTATION:
                final int rotation = mDevice.getDisplay().getRotation();
                simple(response).putResponseBoolean("isNaturalOrientation", rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180);
                break;
            case UiAutomatorHelperService.MSG_GET_CURRENT_PACKAGE_NAME:
                simple(response).putResponseString("currentPackageName", mDevice.getResumedActivity().getPackageName());
                break;
            case UiAutomatorHelperService.MSG_GET_PRODUCT_NAME:
                simple(response).putResponseString("productName", Build.PRODUCT);
                break;
            case UiAutomatorHelperService.MSG_GET_TEXT:
                final String text = Device.getText(resolve(oid));
                simple(response).putResponseString("text", text != null ? text : "");
                break;
            case UiAutomatorHelperService.MSG_IS_CHECKED:
                final View checkable = resolve(oid);
                simple(response).putResponseBoolean("checked", checkable instanceof Checkable && ((Checkable) checkable).isChecked());
                break;
            case UiAutomatorHelperService.MSG_UI_SCROLLABLE_NEW:
                final UiSelectorBundle selector = SelectorUtils.uiSelectorBundleFromString(data.getString("uiSelector"));
                final View scrollable = findOrFail(selector.mUiSelector.getCriteria(), selector.getEncodedSelectorStr());
                putNewObject(response, new UiScrollableBundle(new UiScrollable(selector.mUiSelector), selector), scrollable);
                break;
            case UiAutomatorHelperService.MSG_UI_SCROLLABLE_GET_CHILD_BY_TEXT:
                getChild(oid, data, "text", UiScrollableChildBundle.ChildSelectorType.CHILD_SELECTOR_TEXT, response);
                break;
            case UiAutomatorHelperService.MSG_UI_SCROLLABLE_GET_CHILD_BY_DESCRIPTION:
                getChild(oid, data, "contentDescription", UiScrollableChildBundle.ChildSelectorType.CHILD_SELECTOR_CONTENT_DESCRIPTION, response);
                break;
            case UiAutomatorHelperService.MSG_UI_SCROLLABLE_SET_AS_VERTICAL_LIST:
                scrollableBundle(oid).setAsVerticalList();
                break;
            case UiAutomatorHelperService.MSG_UI_SCROLLABLE_SET_AS_HORIZONTAL_LIST:
                scrollableBundle(oid).setAsHorizontalList();
                break;
            default:
                // quit, swipes, flings, pinches, home, recents, notification, quick settings,
                // orientation, waits, enumerating children, the last traversed text (none here)
                // and tests are answered OK
                break;
        }
    }

    private void findObject(Bundle data, FindObjectCommand.CommandResponse response) {
        final String uiSelector = data.getString(FindObjectCommand.ARG_UI_SELECTOR);
        final String bySelector = data.getString(FindObjectCommand.ARG_BY_SELECTOR);
        final View view;
        final int oid;
        if (uiSelector != null) {
            final UiSelectorBundle bundle = SelectorUtils.uiSelectorBundleFromString(uiSelector);
            view = findOrFail(bundle.mUiSelector.getCriteria(), uiSelector);
            oid = ObjectStore.getInstance().put(new UiObjectBundle(new UiObject(bundle.mUiSelector), bundle));
        } else if (bySelector != null) {
            final BySelectorBundle bundle = SelectorUtils.bySelectorBundleFromString(bySelector);
            view = findOrFail(bundle.mBySelector.getCriteria(), bySelector);
            oid = ObjectStore.getInstance().put(new UiObject2Bundle(new UiObject2(view), bundle));
        } else {
            throw new IllegalArgumentException("Neither uiSelector nor bySelector was given");
        }
        response.setOid(oid);
        response.setClassName(Device.getClassName(view));
    }

    private void getChild(int oid, Bundle data, String key, int type, CommandResponse response) {
        final UiScrollableBundle scrollable = scrollableBundle(oid);
        final View container = resolve(oid);
        final UiSelectorBundle childSelector = SelectorUtils.uiSelectorBundleFromString(data.getString("uiSelector"));
        final String value = data.getString(key);
        final View child = mDevice.findChild(container, childSelector.mUiSelector.getCriteria(),
                Collections.singletonMap(type == UiScrollableChildBundle.ChildSelectorType.CHILD_SELECTOR_TEXT ? "text" : "desc", value));
        if (child == null) {
            throw new IllegalStateException("UiObjectNotFoundException: child " + childSelector.getEncodedSelectorStr() + " with " + key + " " + value);
        }
        final UiObject uiObject = new UiObject(childSelector.mUiSelector);
        mChildren.put(uiObject, child);
        putNewObject(response, new UiScrollableChildBundle(uiObject, scrollable, type, childSelector, value,
                data.getBoolean("allowScrollSearch")), child);
    }

    private static void putNewObject(CommandResponse response, Object bundle, View view) {
        simple(response).putResponseInt("oid", ObjectStore.getInstance().put(bundle));
        simple(response).putResponseString("className", Device.getClassName(view));
    }

    private View findOrFail(Map<String, String> criteria, String encodedSelector) {
        final View view = mDevice.find(mDevice.getRoot(), criteria);
        if (view == null) {
            throw new IllegalStateException("UiObjectNotFoundException: " + encodedSelector);
        }
        return view;
    }

    /**
     * @return the view the stored object stands for
     */
    private View resolve(int oid) {
        final Object object = ObjectStore.getInstance().get(oid);
        if (!(object instanceof GenericUiObjectBundle)) {
            throw new IllegalArgumentException("Object with oid=" + oid + " not found");
        }
        final Object uiObject = ((GenericUiObjectBundle) object).getGenericUiObject();
        if (uiObject instanceof UiObject2) {
            return ((UiObject2) uiObject).getView();
        }
        final View child = mChildren.get(uiObject);
        if (child != null) {
            return child;
        }
        final UiObject found = (UiObject) uiObject;
        return findOrFail(found.getSelector().getCriteria(), found.getSelector().toString());
    }

    private static UiScrollableBundle scrollableBundle(int oid) {
        final Object object = ObjectStore.getInstance().get(oid);
        if (!(object instanceof UiScrollableBundle)) {
            throw new IllegalArgumentException("Object with oid=" + oid + " is not a UiScrollable");
        }
        return (UiScrollableBundle) object;
    }

    private static TextView asTextView(View view) {
        if (!(view instanceof TextView)) {
            throw new IllegalArgumentException(Device.getClassName(view) + " holds no text");
        }
        return (TextView) view;
    }

    private static SimpleCommandResponse simple(CommandResponse response) {
        return (SimpleCommandResponse) response;
    }
}
