/*
 * Finds or attaches the headless LifecycleManagerFragment for a platform FragmentManager, through
 * one process-wide instance. The fragment add is committed asynchronously, so findFragmentByTag
 * can miss a fragment that was just added. The pending map covers that gap, and a message posted
 * to the main-thread handler removes the map entry when the main looper processes it.
 * handleMessage is that handler's callback and logs a warning when the expected entry is already
 * gone.
 */
package com.netease.cm.core.lifecycle;

import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.netease.cm.core.log.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class LifecycleFragmentRetriever implements Handler.Callback{

    /**
     * Created eagerly, so its main-looper handler exists as soon as the class loads.
     */
    private static final LifecycleFragmentRetriever INSTANCE = new LifecycleFragmentRetriever();

    /** Pending adds of lifecycle fragments, keyed by fragment manager. */
    final Map<FragmentManager, LifecycleManagerFragment> fragmentsByManager = new HashMap<>();
    /** Pending adds keyed by support fragment manager. */
    final Map<androidx.fragment.app.FragmentManager, Object> supportFragments = new HashMap<>();

    /** Message ids for the main thread handler that clears the pending adds. */
    private static final int ID_REMOVE_FRAGMENT_MANAGER = 1;
    static final int ID_REMOVE_SUPPORT_FRAGMENT_MANAGER = 2;
    /**
     * Bound to the main looper with this object as callback, so removal messages run on the main
     * thread whichever thread posts them.
     */
    private final Handler handler;

    LifecycleFragmentRetriever(){
        handler = new Handler(Looper.getMainLooper(), this);
    }

    public static LifecycleFragmentRetriever getInstance(){
        return INSTANCE;
    }

    @Override
    public boolean handleMessage(Message message) {
        Object removed = null;
        Object key = null;
        boolean handled = true;
        // message.what selects the map to clear; message.obj must be the matching manager type, or
        // the cast throws ClassCastException.
        switch (message.what) {
            case ID_REMOVE_FRAGMENT_MANAGER:
                android.app.FragmentManager fm = (android.app.FragmentManager) message.obj;
                key = fm;
                removed = fragmentsByManager.remove(fm);
                break;
            case ID_REMOVE_SUPPORT_FRAGMENT_MANAGER:
                androidx.fragment.app.FragmentManager supportFm = (androidx.fragment.app.FragmentManager) message.obj;
                key = supportFm;
                removed = supportFragments.remove(supportFm);
                break;
            // Unknown ids return false, so the Handler falls back to its own handleMessage.
            default:
                handled = false;
                break;
        }
        // A missing entry is only logged; the message still counts as handled.
        if (handled && removed == null) {
            LogUtil.warn("RMRetriever", "Failed to remove expected request manager fragment, manager: " + key);
        }
        return handled;
    }

    /**
     * Looks up in three steps: the fragment attached under the package-name tag, then the pending
     * map, then a new fragment that is recorded, added with commitAllowingStateLoss, and scheduled
     * for removal from the map.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    LifecycleManagerFragment getOrCreateFragment(final android.app.FragmentManager fm) {
        LifecycleManagerFragment current = (LifecycleManagerFragment) fm.findFragmentByTag("com.netease.cm.core.lifecycle");
        if (current == null) {
            current = fragmentsByManager.get(fm);
            if (current == null) {
                current = new LifecycleManagerFragment();
                // Recording before the commit lets a second call made before the transaction runs
                // find this fragment, instead of adding a duplicate.
                fragmentsByManager.put(fm, current);
                fm.beginTransaction().add(current, "com.netease.cm.core.lifecycle").commitAllowingStateLoss();

                handler.obtainMessage(ID_REMOVE_FRAGMENT_MANAGER, fm).sendToTarget();
            }
        }
        return current;
    }
}
