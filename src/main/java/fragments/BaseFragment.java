/*
 * Builds each page in onCreateView. A new PnWebView gets a JsBridge registered as "AlraLorNative",
 * receives the arguments bundle as JSON page data, and loads the bundle's url. The fragment
 * remembers whether opening that url paused the anti-addiction check, and onDestroyView resumes it
 * once. onViewCreated sets the activity's shared close button from the bundle, and getNavigator
 * builds a fresh navigator for the container the fragment sits in.
 */
package fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.pn.sdk.wrappWebview.PnWebView;

import alralor.app.PnApplication;
import web.JsBridge;

/**
 * A page of PnMainActivity: a PnWebView with the JsBridge that loads the url of its bundle and
 * gives the page the whole bundle as its page data. While it shows a page that disables the
 * anti-addiction check, the check stays paused. Two bundle flags change how it is left:
 * "interceptBack" (back closes the page host) and "hiddenClose" (the page has no close button).
 */
public class BaseFragment extends Fragment {
    private PnWebView webView;
    private boolean antiAddictionPaused;

    private Bundle args() {
        // A page made without arguments acts as if given an empty bundle, so every flag getter
        // falls back to its default instead of failing.
        return getArguments() == null ? new Bundle() : getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new PnWebView(requireContext());
        webView.addJavascriptInterface(new JsBridge(webView, this), "AlraLorNative");
        // The page data is set before loadUrl, so it is already in place when the loaded page
        // calls getPageData through the bridge.
        webView.setPageData(BundleFactory.toJson(args()).toString());
        String url = args().getString("url");
        // The result is kept so that onDestroyView resumes only a pause this page itself caused.
        antiAddictionPaused = PnApplication.pauseAntiAddictionFor(url);
        webView.loadUrl(url);
        return webView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The close button belongs to the activity, not to this page, so every page that comes
        // into view sets its visibility again; a layout without the button is left unchanged.
        View closeButton = requireActivity().findViewById(com.pn.sdk.R.id.pn_close_button);
        if (closeButton != null) {
            closeButton.setVisibility(isHiddenClose() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The flag is cleared before resuming, so each pause from onCreateView is undone exactly
        // once.
        if (antiAddictionPaused) {
            antiAddictionPaused = false;
            PnApplication.resumeAntiAddiction();
        }
    }

    /** true: back closes the whole page host instead of going back in the page. */
    public boolean interceptBack() {
        return args().getBoolean("interceptBack", false);
    }

    public boolean isHiddenClose() {
        return args().getBoolean("hiddenClose", false);
    }

    public PnWebView getWebView() {
        return webView;
    }

    /** Shows the page again from its original url, after the page above it was closed. */
    public void updateOriginalUrl(String originalUrl) {
        // Does nothing before the view exists or when the url is null or empty.
        if (webView != null && !TextUtils.isEmpty(originalUrl)) {
            webView.loadUrl(originalUrl);
        }
    }

    /** The navigator of the container this page is in; null before the page is added. */
    public FragmentNavigator getNavigator() {
        if (getActivity() == null || !isAdded()) {
            return null;
        }
        // A fragment's id is the view id of the container it was added to, so this finds that
        // FrameLayout; the navigator holds no state beyond the container and the manager.
        FrameLayout container = getActivity().findViewById(getId());
        return new FragmentNavigator(container, getParentFragmentManager());
    }
}
