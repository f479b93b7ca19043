/*
 * Headless platform fragment that forwards its onStart, onStop and onDestroy to a
 * LifecycleDispatcher, which notifies registered listeners. On attach it asks the retriever for
 * the activity's root lifecycle fragment. If that root is another instance, this fragment
 * registers as its child, and it unregisters on detach. A fragment that is itself the root gets
 * itself back and adds no child.
 */
package com.netease.cm.core.lifecycle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;

import com.netease.cm.core.lifecycle.observer.Observer;

import java.util.HashSet;

public class LifecycleManagerFragment extends Fragment {

    private final LifecycleDispatcher dispatcher;

    private final Observer observer;

    private final HashSet<LifecycleManagerFragment> childFragments;

    private LifecycleManagerFragment parent;

    /**
     * Takes the dispatcher from the caller; the public no-argument constructor, which the
     * framework needs to re-create fragments, supplies a fresh one.
     */
    @SuppressLint("ValidFragment")
    LifecycleManagerFragment(LifecycleDispatcher dispatcher) {
        this.observer = new EmptyObserver();
        this.childFragments = new HashSet<>();

        this.dispatcher = dispatcher;
    }

    public LifecycleManagerFragment() {
        this(new LifecycleDispatcher());
    }

    private void addChild(LifecycleManagerFragment fragment){
        childFragments.add(fragment);
    }

    private void removeChild(LifecycleManagerFragment fragment){
        childFragments.remove(fragment);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        LifecycleFragmentRetriever retriever = LifecycleFragmentRetriever.getInstance();

        // This call may itself add a root fragment to the activity's manager if none exists yet.
        parent = retriever.getOrCreateFragment(getActivity().getFragmentManager());
        if (parent != this){
            parent.addChild(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // parent stays null if onAttach never set it; clearing it stops a detached fragment from
        // keeping a reference to its former root.
        if (parent != null){
            parent.removeChild(this);
            parent = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        dispatcher.start();
    }

    @Override
    public void onStop() {
        super.onStop();

        dispatcher.stop();
    }

    @Override
    public void onDestroy() {
        // Listeners hear about destruction before super.onDestroy runs, whereas onStart and onStop
        // call super first.
        dispatcher.destroy();
        super.onDestroy();
    }

    private class EmptyObserver implements Observer {
    }
}
