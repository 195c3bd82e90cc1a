/*
 * Stand-in for UiAutomator's UiObject2 (not served by the registries): bound to one view on the
 * screen; once that view is gone (detached), using it throws StaleObjectException.
 */
package android.support.test.uiautomator;

import android.content.res.Resources;
import android.view.View;

public class UiObject2 {
    private final View mView;

    public UiObject2(View view) {
        mView = view;
    }

    /**
     * @return the view, while it is on the screen
     * @throws StaleObjectException once it is gone
     */
    public View getView() {
        if (!mView.isAttachedToWindow()) {
            throw new StaleObjectException();
        }
        return mView;
    }

    public String getResourceName() {
        final View view = getView();
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "UiObject2{" + mView.getClass().getName() + "}";
    }
}
