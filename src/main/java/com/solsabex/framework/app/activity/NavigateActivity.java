package com.solsabex.framework.app.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.cyvorio.framework.app.activity.BaseActivity;
import com.solsabex.framework.app.activity.model.UserInfo;
import com.solsabex.framework.app.fragment.BaseDialogFragment;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.BaseApp;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity that hosts the app's pages as a stack of fragments in one container: a shown page
 * goes on top, a finished one leaves, and the back key goes to the top page first and else closes
 * it.
 */
public class NavigateActivity extends BaseActivity {

    private final List<BaseFragment<?>> fragments = new ArrayList<BaseFragment<?>>();
    private FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
    }

    /** The signed-in account, which the framework's services then use. */
    public void setAccountInfo(UserInfo accountInfo) {
        BaseApp.setAccountInfo(accountInfo);
    }

    /**
     * Puts fragment on top of the stack, visible to the user; it is told so once its transaction has
     * run (its views are built), and the page it covers is told at once, unless it is a dialog.
     */
    public void showFragment(final BaseFragment<?> fragment) {
        if (isFinishing() || fragment == null || fragments.contains(fragment)) {
            return;
        }
        BaseFragment<?> covered = getTopFragment();
        fragments.add(fragment);
        getSupportFragmentManager().beginTransaction()
                .add(container.getId(), fragment)
                .runOnCommit(new Runnable() {
                    @Override
                    public void run() {
                        fragment.setVisibleToUser(true);
                    }
                })
                .commitAllowingStateLoss();
        if (covered != null && !(fragment instanceof BaseDialogFragment) && covered.getUIFragmentHelper() != null) {
            covered.getUIFragmentHelper().onVisibilityChanged(false);
        }
    }

    /** Takes fragment off the stack; the page below it is on top again. */
    public void removeFragment(BaseFragment<?> fragment) {
        if (!fragments.remove(fragment)) {
            return;
        }
        if (!isFinishing()) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        BaseFragment<?> top = getTopFragment();
        if (top != null && !(fragment instanceof BaseDialogFragment) && top.getUIFragmentHelper() != null) {
            top.getUIFragmentHelper().onVisibilityChanged(true);
        }
    }

    /** Takes every page above the root (the first page of the stack) off the stack. */
    public void clearFragments() {
        if (fragments.size() < 2) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        List<BaseFragment<?>> above = fragments.subList(1, fragments.size());
        for (BaseFragment<?> f : above) {
            ft.remove(f);
        }
        above.clear();
        if (!isFinishing()) {
            ft.commitAllowingStateLoss();
        }
        if (fragments.get(0).getUIFragmentHelper() != null) {
            fragments.get(0).getUIFragmentHelper().onVisibilityChanged(true);
        }
    }

    private BaseFragment<?> getTopFragment() {
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    /**
     * The back key goes to the top page; when it does not use it, the page closes, unless it is
     * the last one, which leaves the activity to close.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BaseFragment<?> top = getTopFragment();
        if (top != null) {
            if (top.onKeyDown(keyCode, event)) {
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_BACK && fragments.size() > 1) {
                top.finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
