/*
 * Wraps one container view and a fragment manager, and every operation is a transaction on that
 * container's id. Pages are made through the manager's FragmentFactory with the given bundle as
 * arguments. The container's own pages are found by filtering the manager's fragments on that id.
 * show and replace commit asynchronously, while remove and clearAll use commitNow, so their change
 * is done when they return.
 */
package fragments;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows, replaces and removes the pages of one fragment container.
 */
public class FragmentNavigator {
    private final FrameLayout container;
    private final FragmentManager fragmentManager;

    public FragmentNavigator(FrameLayout container, FragmentManager fragmentManager) {
        this.container = container;
        this.fragmentManager = fragmentManager;
    }

    private Fragment create(Class<? extends Fragment> page, Bundle args) {
        // Creating by class name through the FragmentFactory matches how the manager re-creates
        // the page after a configuration change, so the page class needs a public no-argument
        // constructor.
        Fragment fragment = fragmentManager.getFragmentFactory().instantiate(container.getContext().getClassLoader(), page.getName());
        fragment.setArguments(args);
        return fragment;
    }

    /** Adds the page above the others; with addToBackStack, back removes it again. */
    public void show(Class<? extends Fragment> page, Bundle args, boolean addToBackStack) {
        FragmentTransaction transaction = fragmentManager.beginTransaction().add(container.getId(), create(page, args));
        if (addToBackStack) {
            // The back-stack entry is named after the page class.
            transaction.addToBackStack(page.getName());
        }
        transaction.commit();
    }

    /** Puts the page in place of every page of the container. */
    public void replace(Class<? extends Fragment> page, Bundle args) {
        fragmentManager.beginTransaction().replace(container.getId(), create(page, args)).commit();
    }

    private List<Fragment> pages() {
        List<Fragment> pages = new ArrayList<>();
        for (Fragment fragment : fragmentManager.getFragments()) {
            // Fragments of other containers in the same manager are left out, because a fragment's
            // id is the id of the container it was added to.
            if (fragment.getId() == container.getId()) {
                pages.add(fragment);
            }
        }
        return pages;
    }

    public int getCount() {
        return pages().size();
    }

    public void remove(BaseFragment page) {
        fragmentManager.beginTransaction().remove(page).commitNow();
    }

    /** Removes every page and closes the page host. */
    public void clearAll() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment page : pages()) {
            transaction.remove(page);
        }
        // The pages are removed synchronously before the activity finishes, so none is left
        // attached while it closes.
        transaction.commitNow();
        // finish is called only when the container's context is itself an Activity; a wrapped
        // context skips it.
        if (container.getContext() instanceof Activity) {
            ((Activity) container.getContext()).finish();
        }
    }
}
