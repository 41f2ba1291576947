/*
 * Hosts the SDK's web-based pages (login, payment, user center, permission, review) as fragments
 * inside one activity, and handles the activity's deep links, permission results and results from
 * third-party sign-in and payment helpers. onCreate reads the intent's "type" extra and either
 * opens a page straight away or leaves it to onResume, which also re-registers the login broadcast
 * receiver on every resume. A URI whose scheme contains "alralor" is treated as a deep link: it
 * either relaunches the app or goes through handleDeeplink, and then the activity finishes. Back
 * presses go to the page's JavaScript first through jsBack, and fall back to nativeBack and
 * handleBack. The passport receiver is held in a field so that the next registration and onDestroy
 * can unregister it.
 */
package com.pn.sdk.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pn.sdk.R;
import com.pn.sdk.wrappWebview.PnWebView;

import app.rewardads.FacebookHelper;
import app.rewardads.GoogleHelper;
import app.rewardads.TencentHelper;

import huawei.HuaweiHelper;
import huawei.HuaweiIapHelper;
import huawei.HuaweiLoginHelper;

import web.BackgroundTasks;
import tasks.JsCallTask;

import exit.ExitHelper;

import base.BaseActivity;
import base.LayoutHelper;

import pn.sdk.PnApi;

import alralor.app.PnApplication;

import alralor.util.AppUtils;
import alralor.util.LocalStore;
import alralor.util.MessageUtil;
import alralor.util.PnLog;

import fragments.BaseFragment;
import fragments.BundleFactory;
import fragments.FragmentNavigator;
import fragments.PermissionFragment;
import fragments.PlainFragment;

import dialog.DialogHelper;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PnMainActivity extends BaseActivity {

  /**
   * Container view for every FragmentNavigator built here; its id is also the one
   * refreshOriginalUrl and the close button use to find the current fragment.
   */
  FrameLayout fragmentContainer;

  RelativeLayout contentLayout;
  Button backButton;
  Button closeButton;
  /**
   * Plain flag with a getter and setter; nothing in this class reads it.
   */
  private boolean enabled = false;

  /**
   * Permissions the user has denied while the system still offered a rationale, kept for the life
   * of this activity instance; onRequestPermissionsResult checks it to tell a repeat denial from a
   * first one.
   */
  private List deniedPermissions = new ArrayList();

  public boolean getEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * Records the left safe inset of a display cutout in LocalStore under "safeInsetLeft", and only
   * when AppUtils.getOrientation returns 0. The work is posted to the decor view because root
   * window insets are only available once the view is attached. Below API 23 nothing happens, and
   * between API 23 and 27 the insets are read but no cutout query is made, so no value is stored.
   */
  private void logNotchHeight() {
    try {
      if (AppUtils.getOrientation(PnMainActivity.this) != 0) {
        PnLog.debug("AlraLor PnMainActivity", "竖屏不需要获取刘海高度");
        return;
      }
      final View decorView = getWindow().getDecorView();
      decorView.post(new Runnable() {
        @Override
        public void run() {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowInsets windowInsets = decorView.getRootWindowInsets();
            if (windowInsets != null) {
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout != null) {
                  // No bounding rects means no cutout, so no value is stored and any earlier value
                  // stays as it was.
                  List<Rect> rects = displayCutout.getBoundingRects();
                  if (rects == null || rects.size() == 0) {
                    PnLog.debug("AlraLor PnMainActivity", "rects==null || rects.size()==0,不是缺口屏");
                  } else {
                    int  safeInsetLeft = displayCutout.getSafeInsetLeft();
                    LocalStore.put("safeInsetLeft",safeInsetLeft);
                    PnLog.debug("AlraLor PnMainActivity", "获得刘海高度：" + safeInsetLeft);
                  }
                } else {
                  PnLog.debug("AlraLor PnMainActivity", "没获得刘海高度：0");
                }
              }
            } else {
              PnLog.debug("AlraLor PnMainActivity", "未获得刘海高度：0");
            }
          }
        }
      });
    } catch (Exception e) {
      PnLog.debug("AlraLor PnMainActivity", "获取刘海高度发生异常：0");
      e.printStackTrace();
    }

  }

  /**
   * Every back press, including the on-screen back button, goes to JavaScript first; the default
   * behaviour is reached only through nativeBack.
   */
  @Override public void onBackPressed() {
    jsBack();
  }

  /**
   * Shows a BaseFragment built from the intent's bundle; several onCreate page types share this
   * path and differ only in what the bundle holds.
   */
  private void openPage(Bundle bundle) {
    FragmentManager fm = getSupportFragmentManager();
    FragmentNavigator navigator = new FragmentNavigator(fragmentContainer, fm);
    navigator.show(BaseFragment.class, bundle, false);
  }

  @Override protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  // 默认的显示登录 Fragment 方法
  private void showLoginFragment() {
    PnLog.verbose("AlraLor PnMainActivity", "LoginFragment()");
    Bundle bundle = BundleFactory.createDefault();
    FragmentManager fm = getSupportFragmentManager();
    FragmentNavigator navigator = new FragmentNavigator(fragmentContainer, fm);
    navigator.show(BaseFragment.class, bundle, false);
  }

  /**
   * 处理返回逻辑。
   * <p>
   * 返回true：已处理（关闭页面，或webview返回上一级）。
   * 返回false：未处理，交给原生返回。
   */
  private boolean handleBack() {
    List<Fragment> fragments = getSupportFragmentManager().getFragments();
    if (fragments != null && fragments.size() > 0) {
      Fragment currentFragmet = fragments.get(fragments.size() - 1);
      if (currentFragmet != null && currentFragmet.isVisible() && currentFragmet instanceof BaseFragment) {

        // The check compares exact class names, so a subclass of PlainFragment does not take this
        // branch.
        if (TextUtils.equals(currentFragmet.getClass().getName(), PlainFragment.class.getName())) {
          AppUtils.closeActivity(this);
          return true;
        }

        PnLog.debug("AlraLor PnMainActivity",
            "处理返回操作>> onKeyDown: currentFragmet: " + currentFragmet.getClass().getName());
        BaseFragment baseFragment = (BaseFragment) currentFragmet;

        if (baseFragment.interceptBack()) {
          AppUtils.closeActivity(this);
          return true;
        }

        PnWebView pnWebView = baseFragment.getWebView();
        // A step of -2 needs at least two history entries behind the current page. For example,
        // with history [A, B, C] at C it goes back to B, but with [A, B] at B it does not go back
        // and the fragment-count check below runs instead.
        if (pnWebView.canGoBackOrForward(-2)) {
          PnLog.debug("AlraLor PnMainActivity",
              "处理返回操作>> pnWebView canGoBackOrForward(-2): " + pnWebView.canGoBackOrForward(-2));

          pnWebView.goBack();

          PnLog.debug("AlraLor PnMainActivity",
              "处理返回操作>> pnWebView canGoBackOrForward(-2): " + pnWebView.canGoBackOrForward(-2));
          return true;
        } else {
          PnLog.debug("AlraLor PnMainActivity", "处理返回操作>> " + "pnWebView can not GoBack!");
        }

        if (getSupportFragmentManager().getBackStackEntryCount() == 1 || fragments.size() == 1) {
          PnLog.debug("AlraLor PnMainActivity",
              "处理返回操作>> " + "pnWebView can not GoBack , last one fragment,finish!");
          finish();
        }
      }
      // A top fragment that is not a BaseFragment and is not visible finishes its host activity.
      // The method still returns false.
      if (currentFragmet != null
          && !(currentFragmet instanceof BaseFragment)
          && !currentFragmet.isVisible()) {
        currentFragmet.getActivity().finish();
      }
    }
    return false;
  }



  /**
   * 判断deeplink是否只需唤起app（不含需要处理的参数）。
   */
  private boolean shouldLaunchApp(String url) {
    if (TextUtils.isEmpty(url)) {
      PnLog.debug("AlraLor PnMainActivity", "唤起app...");
      return true;
    }
    if (!url.contains("action") && !url.contains("productIdentifier")
        && !url.contains("authorizeIntent")) {
      PnLog.debug("AlraLor PnMainActivity", "唤起app.");
      return true;
    }
    PnLog.debug("AlraLor PnMainActivity", "不需要唤起app...");
    return false;
  }

  /**
   * 处理deeplink：充值或授权跳转。
   */
  public static void handleDeeplink(String deeplink) {

    PnLog.debug("AlraLor PnMainActivity", "解析deeplink...");
    if (TextUtils.isEmpty(deeplink)) {
      PnLog.warn("AlraLor PnMainActivity" , "解析deeplink>> " + "uri is empty,return");
      return;
    }

    // This is the same substring gate as shouldLaunchApp, so onCreate only calls this method for
    // URLs that pass it.
    if (!deeplink.contains("action") && !deeplink.contains("productIdentifier")
        && !deeplink.contains("authorizeIntent")) {
      PnLog.warn("AlraLor PnMainActivity", "解析deeplink>> " + "uri不符合要求");
      return;
    }
    Uri uri = Uri.parse(deeplink);

    String action = uri.getQueryParameter("action");
    PnLog.debug("AlraLor PnMainActivity", "解析deeplink>> " + "action= " + action);

    // Note that the action value is "purchaseIntent" while the gate above tests for
    // "productIdentifier"; a purchase link must carry that parameter name or the word "action" to
    // get this far.
    if (TextUtils.equals(action, "purchaseIntent")) {
      // 发送充值广播
      String productId = uri.getQueryParameter("productIdentifier");
      PnLog.debug("AlraLor PnMainActivity", "解析deeplink>> " + "发送充值广播， productid: " + productId);
      Intent intent = new Intent("AlraLorRequestPaymentNotification");
      intent.putExtra("productid", productId);
      PnApplication.application.sendBroadcast(intent);
    } else if (TextUtils.equals(action, "authorizeIntent")) {
      String urlExtra = uri.getQueryParameter("url");
      PnLog.debug("AlraLor PnMainActivity", "解析deeplink>> " + "authorizeIntent,url: " + urlExtra);
      if (PnApi.isLoggedIn()) {
        String jwt = LocalStore.get("jwt", "");
        // The URL check comes after reading the jwt but before any host parsing, so an empty "url"
        // parameter never reaches URI parsing.
        if (urlExtra == null || urlExtra.isEmpty()) {
          PnLog.error("AlraLor PnMainActivity", "解析deeplink>> " + "url is empty,please check service config!");
          return;
        }
        // The token goes only to a host that config.json's authorize_hosts lists.
        String host = null;
        try {
          host = new URI(urlExtra).getHost();
        } catch (URISyntaxException e) {
          e.printStackTrace();
        }
        // A URISyntaxException leaves host null, so a malformed URL is refused here as well. The
        // host is lower-cased with Locale.ROOT, so mixed-case hosts match the list.
        if (host == null || !AppUtils.isListed("authorize_hosts", host.toLowerCase(Locale.ROOT))) {
          PnLog.error("AlraLor PnMainActivity", "解析deeplink>> " + "url host is not in authorize_hosts, no jwt sent: " + urlExtra);
          return;
        }
        StringBuffer stringBuffer = new StringBuffer(urlExtra);
        if (!urlExtra.contains("?")) {
          PnLog.debug("AlraLor PnMainActivity", "解析deeplink>> " + "url canot contains '?' ");
          stringBuffer.append("?");
        }
        stringBuffer.append("&");
        stringBuffer.append("jwt=");
        stringBuffer.append(jwt);
        PnLog.debug("AlraLor PnMainActivity", "解析deeplink>> " + "authorizeIntent append jwt: " + urlExtra);

        AppUtils.openUrl(PnApplication.application, stringBuffer.toString(), true);

      } else {
        PnLog.info("AlraLor PnMainActivity", "解析deeplink>> " + "未登录，给出提示");
        MessageUtil.showWebToast("ERROR_NOT_LOGIN");

        // 尝试记录，一旦登录结束后，重新打开。
        PnApplication.configMap.put("authorizeIntent", deeplink);
        PnLog.debug("AlraLor PnMainActivity", "记录deeplink链接，登录完成附带jwt后跳转." + deeplink);
      }

    }

  }

  /**
   * The one receiver currently registered for "AlraLorPassportNotification"; it is replaced on
   * each onResume and released in onDestroy.
   */
  private BroadcastReceiver passportReceiver;
  /**
   * Unregistering the previous receiver first keeps exactly one registered, even though onResume
   * calls this on every resume without a matching unregister in onPause.
   */
  private void registerPassportReceiver(BroadcastReceiver receiver){
    // 先注销上一次注册的接收器，避免重复注册
    if (passportReceiver != null) {
      unregisterReceiver(passportReceiver);
    }
    passportReceiver = receiver;
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("AlraLorPassportNotification");
    PnLog.debug("AlraLor PnMainActivity", "注册广播接收器");
    registerReceiver(passportReceiver, intentFilter);
  }

  /**
   * The "extra" value "bind" shows the page over the current one; any other value, including null,
   * replaces the current page.
   */
  private void showEmailLoginFragment() {
    PnLog.verbose("AlraLor PnMainActivity", "requestEmailLoginFragment");
    Bundle bundle = BundleFactory.fromEmailLogin(getIntent());

    String extra = getIntent().getStringExtra("extra");
    FragmentManager fm = getSupportFragmentManager();
    FragmentNavigator navigator = new FragmentNavigator(fragmentContainer, fm);
    if (!TextUtils.equals(extra, "bind")) {
      PnLog.debug("AlraLor PnMainActivity", "requestEmailLoginFragment,replaceFramment");
      navigator.replace(BaseFragment.class, bundle);
    } else {
      PnLog.debug("AlraLor PnMainActivity", "requestEmailLoginFragment,show");
      navigator.show(BaseFragment.class, bundle, false);
    }

  }

  /**
   * Unlike the other pages, this one passes true as the navigator's third argument.
   */
  private void showPermissionFragment() {
    PnLog.verbose("AlraLor PnMainActivity", "requestPermissionFragment()");
    Bundle bundle = BundleFactory.fromPermission(getIntent());
    FragmentManager fm = getSupportFragmentManager();
    FragmentNavigator navigator = new FragmentNavigator(fragmentContainer, fm);
    navigator.show(PermissionFragment.class, bundle, true);
  }

  private void showSmsLoginFragment() {
    PnLog.verbose("AlraLor PnMainActivity", "requestLoginFragment");
    Bundle bundle = BundleFactory.fromLogin(getIntent());
    String extra = getIntent().getStringExtra("extra");
    FragmentManager fm = getSupportFragmentManager();
    FragmentNavigator navigator = new FragmentNavigator(fragmentContainer, fm);
    if (!TextUtils.equals(extra, "bind")) {
      navigator.replace(BaseFragment.class, bundle);
    } else {
      navigator.show(BaseFragment.class, bundle, false);
    }
  }

  /**
   * 刷新fragment原始地址，用于关闭页面时刷新之前的浏览器地址。
   */
  private void refreshOriginalUrl() {

    PnLog.debug("AlraLor PnMainActivity",  "判读是否显示关闭按钮...");

    Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.pn_main_fragments);
    if (currentFragment == null) {
      PnLog.debug("AlraLor PnMainActivity",  "currentFragment is null , return");
      return;
    }

    PnLog.debug("AlraLor PnMainActivity",  "当前fragment，currentFragment：" + currentFragment.toString());

    if (currentFragment instanceof BaseFragment) {
      BaseFragment mBaseFragment = (BaseFragment) currentFragment;

      if (mBaseFragment.getWebView() != null) {
        String originalUrl = mBaseFragment.getWebView().getOriginalUrl();
        PnLog.debug("AlraLor PnMainActivity",  "当前fragment，originalUrl：" + originalUrl);
        mBaseFragment.updateOriginalUrl(originalUrl);
      } else {
        PnLog.debug("AlraLor PnMainActivity",  "mBaseFragment.getPnWebview() is null");
      }

    }
  }
  /**
   * The field lookups and button listeners must come before the intent dispatch below, because
   * every branch there returns early. The fragment callbacks are registered before any page is
   * shown, so they see the first fragment too.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.pn_main);

    fragmentContainer = findViewById(R.id.pn_main_fragments);

    // 返回按钮与关闭按钮
    contentLayout = findViewById(R.id.pn_main_content);
    backButton = findViewById(R.id.pn_back_button);
    closeButton = findViewById(R.id.pn_close_button);

    logNotchHeight();

    if (AppUtils.getOrientation(this) == 0) {
      PnLog.debug("AlraLor PnMainActivity", "输入框页面自适应高度");
      // Layout adjustment for the input pages is applied under the same orientation condition that
      // logNotchHeight uses.
      LayoutHelper.adjustLayout(PnMainActivity.this);
    }

    if (backButton != null) {
      backButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          PnLog.debug("AlraLor PnMainActivity", "点击返回按钮");
          // Goes through the overridden onBackPressed, and so through the JavaScript back handler.
          onBackPressed();
        }
      });
    }

    if (closeButton != null) {
      closeButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // A hidden button can still receive a click sent from code, so the visibility is checked
          // again here.
          if (v.getVisibility() != View.VISIBLE) {
            PnLog.debug("AlraLor PnMainActivity",  "不显示关闭按钮。");
            return;
          }

          // The removal runs through BackgroundTasks. When the navigator has no fragments left,
          // clearAll closes everything; otherwise the page now on top refreshes its original URL.
          // If the fragment has no navigator, nothing is removed.
          BackgroundTasks.execute(new Runnable() {
            @Override public void run() {
              Fragment curFragment = getSupportFragmentManager().findFragmentById(R.id.pn_main_fragments);
              if (curFragment == null) {
                PnLog.error("AlraLor PnMainActivity", "curFragment is null , return!");
                return;
              }

              if (!(curFragment instanceof BaseFragment)) {
                PnLog.error("AlraLor PnMainActivity", "curFragment is not BaseFragment , return!");
                return;
              }

              BaseFragment mBaseFragment = (BaseFragment) curFragment;

              PnLog.debug("AlraLor PnMainActivity", "closeBtn , close start...");
              FragmentNavigator navigator = mBaseFragment.getNavigator();
              if (navigator != null) {
                PnLog.verbose("AlraLor PnMainActivity", "closeBtn , 关闭 Fragment: " + mBaseFragment + "before, fragments num:" + navigator.getCount());
                navigator.remove(mBaseFragment);
                PnLog.verbose("AlraLor PnMainActivity", "closeBtn , after, fragments num:" + navigator.getCount());
                if (navigator.getCount() == 0) {
                  PnLog.debug("AlraLor PnMainActivity", "closeBtn , close 关闭页面");
                  navigator.clearAll();
                } else {
                  refreshOriginalUrl();
                }
              }
              PnLog.debug("AlraLor PnMainActivity", "closeBtn , close end.");
            }
          });

        }
      });
    }

    registerFragmentCallbacks();

    // 根据 type 字段决定打开的页面
    Intent intent = getIntent();
    if (intent != null) {
      String result = intent.getStringExtra("type");
      Bundle bundle = intent.getBundleExtra("bundle");

      PnLog.debug("AlraLor PnMainActivity", "打开页面类型：" + result);

      // Each branch returns, so showLoginFragment at the end runs only for an unknown or missing
      // type that also has no "alralor" deep link.
      if (TextUtils.equals(result, "payment")) {
        // 充值中心入口
        openPage(bundle);
        return;
      } else if (TextUtils.equals(result, "userCenter")
          || TextUtils.equals(result, "bugReport")) {
        // 用户中心入口
        openPage(bundle);
        return;
      } else if (TextUtils.equals(result, "openService")) {
        // 打开特定页面
        openPage(bundle);
        return;
      } else if (TextUtils.equals(result, "storereview")) {
        // 打开商店评论页面
        Bundle reviewBundle = new Bundle();
        // This type ignores the intent's bundle and always opens the bundled store-review page.
        reviewBundle.putString("url", "file:///android_asset/alralor/ui/assets/html/pages/storereview.html");
         openPage(reviewBundle);
        return;
      } else if (TextUtils.equals(result, "appreview")) {
        // 填写评论
        openPage(bundle);
        return;
      } else if (TextUtils.equals(result, "requestLogin")) {
        // 显示登录页面
        openPage(bundle);
        return;
      } else if (TextUtils.equals(result, "requestSmsLogin")) {
        // 在 onResume 中处理
        return;
      } else if (TextUtils.equals(result, "requestEmailLogin")) {
        // 在 onResume 中处理
        return;
      } else if (TextUtils.equals(result, "permisssion")) {
        // 在 onResume 中处理
        return;
      } else if (TextUtils.equals(result, "openUrl")) {
        openPage(bundle);
        return;
      }

      String dataString = intent.getDataString();
      PnLog.debug("AlraLor PnMainActivity", "dataString: " + dataString);
      Uri uri = intent.getData();
      if (uri != null) {

        String scheme = uri.getScheme();
        PnLog.debug("AlraLor PnMainActivity", "scheme: " + scheme + "  host："+  uri.getHost());
        // The scheme is matched by substring, so any scheme containing "alralor" is treated as
        // this SDK's deep link.
        if (scheme != null && scheme.contains("alralor")) {
          PnLog.debug("AlraLor PnMainActivity", "start launchIntent by deeplink!");

          if (shouldLaunchApp(uri.toString())) {
            // 判断是否启动app
            Intent launchIntent =
                getPackageManager().getLaunchIntentForPackage(getPackageName());
            // If the package has no launch intent, getLaunchIntentForPackage returns null and
            // startActivity is then called with null.
            startActivity(launchIntent);
            return;
          } else {
            String extra = uri.toString();
            // An authorize link while logged out brings the app forward first, and handleDeeplink
            // then stores the link for after login.
            if (!TextUtils.isEmpty(extra) && extra.contains("authorizeIntent") && !PnApi.isLoggedIn()) {
              PnLog.debug("AlraLor PnMainActivity", "authorizeIntent,未登录,唤起应用");
              // 未登录时唤起app
              Intent launchIntent =
                  getPackageManager().getLaunchIntentForPackage(getPackageName());
              startActivity(launchIntent);
            }

            // handle deeplink page
            String deeplink = uri.toString();
            handleDeeplink(deeplink);
          }
          // A deep-link visit never shows a page of its own; the activity closes once the link has
          // been dispatched.
          finish();
          return;
        }
      }

    }

    //展示登录页面
    showLoginFragment();
  }


  /**
   * Forwards every result to each sign-in and payment helper, and each helper decides by request
   * code whether the result is its own. Google and Facebook always receive it; Tencent only when
   * it is configured, and the Huawei login and payment helpers only when shouldUseHuawei() is
   * true.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    PnLog.debug("AlraLor PnMainActivity",
        String.format(Locale.CHINA, "onActivityResult(%s , %s)", requestCode, resultCode));

    GoogleHelper.onActivityResult(this, requestCode, resultCode, data);

    if (TencentHelper.isConfigured()) {
      TencentHelper.onActivityResult(requestCode, resultCode, data);
    }
    FacebookHelper.getInstance().onActivityResult(requestCode, resultCode, data);

    if (HuaweiHelper.shouldUseHuawei()) {
      HuaweiLoginHelper.getInstance(PnMainActivity.this).onActivityResult(requestCode, resultCode, data);

      // 支付回调
       HuaweiIapHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
  }

  /**
   * setIntent makes the later onResume read the new "type" and "extra" values, since onResume
   * follows onNewIntent. onCreate's dispatch does not run again for a reused instance.
   */
  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    PnLog.warnAlways("AlraLor PnMainActivity", "onNewIntent()");

    if (intent != null) {
      String result = intent.getStringExtra("type");
      String extra = intent.getStringExtra("extra");
      PnLog.debug("AlraLor PnMainActivity",
          "onNewIntent result: " + result + " extra: " + extra);
      setIntent(intent);
    }

  }


  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    PnLog.debug("AlraLor PnMainActivity",  "接受权限请求结果：");

    if (requestCode == 50001) {

      // 只处理 permissions[0]
      if (permissions == null || permissions.length == 0) {
        PnLog.error("AlraLor PnMainActivity", "您收到空的权限数组，视为取消。");
        return;
      }

      if (grantResults == null || grantResults.length == 0) {
        PnLog.error("AlraLor PnMainActivity", "您收到空的结果数组，视为取消。");
        return;
      }

      // A denial is sorted into two cases. With a rationale shown, it is recorded in
      // deniedPermissions and PnApi as denied, and the raw result is reported. Without a
      // rationale, if it was denied before here or PnApi already reports it denied, it is reported
      // as 100, marked prohibited, and the method returns. A first denial without a rationale is
      // recorded as denied and the raw result is reported. Below API 23 nothing is recorded.
      if (grantResults[0] == PackageManager.PERMISSION_DENIED) {

        boolean shouldShowRequestPermissionRationale = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          // 如果第一次拒绝，则此处返回true。
          // 请求权限被拒绝
          shouldShowRequestPermissionRationale =
              shouldShowRequestPermissionRationale(permissions[0]);
          if (shouldShowRequestPermissionRationale) {
            PnLog.debug("AlraLor PnMainActivity", "请求权限被拒绝");
            deniedPermissions.add(permissions[0]);
          }
          // 自行维护被拒绝过的权限集合

          boolean isPermanentlyDenied = PnApi.getInstance().isPermissionDenied(permissions[0]);
          if (!shouldShowRequestPermissionRationale && (deniedPermissions.contains(permissions[0])
              || isPermanentlyDenied)) {
            PnLog.debug("AlraLor PnMainActivity", "已经禁止权限");

            PnApi.getInstance().onPermissionResult(permissions[0], 100);
            PnApi.getInstance().addProhibitedPermission(permissions[0]);
            return;
          } else {
            PnApi.getInstance().addDeniedPermission(permissions[0]);
          }
        }

        PnLog.debug("AlraLor PnMainActivity", "是否禁止，是否允许显示系统授权UI " + shouldShowRequestPermissionRationale);
      }

      // 回调当前权限的结果
      PnApi.getInstance().onPermissionResult(permissions[0], grantResults[0]);
    }
  }


  @Override protected void onResume() {
    super.onResume();
    // The receiver shows the passport notice at most once across launches. The LocalStore flag
    // "request_notification_over" is set right after the first showing, and the notice needs
    // ExitHelper.getInstance() to be non-null.
    registerPassportReceiver(new BroadcastReceiver() {
      @Override public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.equals(action, "AlraLorPassportNotification")) {
          PnLog.debug("AlraLor PnMainActivity", "PnMainActivity接收到登录广播");
          if (ExitHelper.getInstance() != null
              && !LocalStore.get("request_notification_over", false)) {
            AppUtils.showPassportNotice(PnMainActivity.this);
            LocalStore.put("request_notification_over", true);
          }
        }
      }
    });

    // 根据 type 打开授权或登录页面
    Intent intent = getIntent();
    if (intent != null) {
      String result = intent.getStringExtra("type");

      // The type value is spelled "permisssion", the same as in onCreate. Both spellings must stay
      // in step, and the caller must also set "extra" to "sdk".
      if (TextUtils.equals(result, "permisssion")
          && TextUtils.equals("sdk", intent.getStringExtra("extra"))) {
        // 授权页面
        showPermissionFragment();
        // Clearing "extra" stops later resumes from showing the permission page again for the same
        // intent.
        intent.putExtra("extra", "");// 展示过后，置空
        return;
      }

      // These branches leave the intent as it is, so every resume with the same type calls the
      // matching show method again.
      if (TextUtils.equals(result, "requestSmsLogin")) {
        showSmsLoginFragment();
      }

      if (TextUtils.equals(result, "requestEmailLogin")) {
        showEmailLoginFragment();
      }
    }
  }

  /**
   * Runs on the UI thread, so it can be called from any thread. Nothing happens while a dialog is
   * showing. When handleBack returns false, the Activity's default back runs through super;
   * calling this class's onBackPressed instead would go back into jsBack.
   */
  public void nativeBack() {
    PnLog.debug("AlraLor PnMainActivity",  "开始执行原生返回按钮事件");
    runOnUiThread(new Runnable() {
      @Override public void run() {
        if (!DialogHelper.isDialogShowing(PnMainActivity.this) && !handleBack()) {
          PnMainActivity.super.onBackPressed();
        }
      }
    });
  }

  /**
   * 通知JS处理返回按钮事件，没有可见的BaseFragment时执行原生返回。
   */
  public void jsBack() {
    PnLog.debug("AlraLor PnMainActivity",  "点击返回按钮，通知JS处理返回按钮事件");
    // 获取全部的fragment
    List<Fragment> fragments = getSupportFragmentManager().getFragments();
    if (fragments != null && fragments.size() != 0) {
      for (int i = fragments.size() -1; i >= 0; i--) {
        Fragment fragment = fragments.get(i);
        if (fragment != null && fragment.isVisible() && fragment instanceof BaseFragment) {
          BaseFragment  mBaseFragment = (BaseFragment) fragment;
          PnWebView pnWebview = mBaseFragment.getWebView();

          PnLog.warn("AlraLor PnMainActivity",  "JS处理返回事件callJs>> javascript:AlraLor.proceeBackNavigation()");
          BackgroundTasks.execute(new JsCallTask(pnWebview, "javascript:AlraLor.proceeBackNavigation()"));

          return;
        }
      }
      PnLog.debug("AlraLor PnMainActivity",  "页面中不存在BaseFragment，执行原生返回按钮事件");
      nativeBack();
      return;
    }

    PnLog.debug("AlraLor PnMainActivity",  "页面中不存在fragments，执行原生返回按钮事件");
    nativeBack();
  }

  /**
   * 监听 fragment 的生命周期
   */
  private void registerFragmentCallbacks() {
    FragmentManager fm = getSupportFragmentManager();
    fm.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {

      @Override public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
        super.onFragmentAttached(fm, f, context);
        PnLog.info("AlraLor PnMainActivity", "监听Fragment生命周期>> onFragmentAttached()  " + f.toString());
      }

      @Override public void onFragmentActivityCreated(FragmentManager fm, Fragment f,
          Bundle savedInstanceState) {
        super.onFragmentActivityCreated(fm, f, savedInstanceState);
        PnLog.info("AlraLor PnMainActivity", "监听Fragment生命周期>> onFragmentActivityCreated()  " + f.toString());
      }

      @Override public void onFragmentStarted(FragmentManager fm, Fragment f) {
        super.onFragmentStarted(fm, f);
        PnLog.info("AlraLor PnMainActivity", "监听Fragment生命周期>> onFragmentStarted()  " + f.toString());
      }

      @Override public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v,
          Bundle savedInstanceState) {
        super.onFragmentViewCreated(fm, f, v, savedInstanceState);
        PnLog.info("AlraLor PnMainActivity", "监听Fragment生命周期>> onFragmentViewCreated()  " + f.toString());
      }

      @Override public void onFragmentPreCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
        super.onFragmentPreCreated(fm, f, savedInstanceState);
        PnLog.info("AlraLor PnMainActivity", "监听Fragment生命周期>> onFragmentPreCreated()  " + f.toString());
      }

      @Override public void onFragmentPreAttached(FragmentManager fm, Fragment f,
          Context context) {
        super.onFragmentPreAttached(fm, f, context);
        PnLog.info("AlraLor PnMainActivity", "监听Fragment生命周期>> onFragmentPreAttached()  " + f.toString());
      }

      @Override public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
        super.onFragmentCreated(fm, f, savedInstanceState);
        PnLog.info("AlraLor PnMainActivity", "监听Fragment生命周期>> onFragmentCreated()  " + f.toString());
      }

      @Override public void onFragmentResumed(FragmentManager fm, Fragment f) {
        super.onFragmentResumed(fm, f);
        PnLog.info("AlraLor PnMainActivity", "监听Fragment生命周期>> onFragmentResumed()  " + f.toString());
      }

      @Override public void onFragmentPaused(FragmentManager fm, Fragment f) {
        super.onFragmentPaused(fm, f);
        PnLog.info("AlraLor PnMainActivity", "监听Fragment生命周期>> onFragmentPaused()  " + f.toString());
      }

      @Override public void onFragmentStopped(FragmentManager fm, Fragment f) {
        super.onFragmentStopped(fm, f);
        PnLog.info("AlraLor PnMainActivity", "监听Fragment生命周期>> onFragmentStopped()  " + f.toString());
      }

      @Override public void onFragmentSaveInstanceState(FragmentManager fm, Fragment f,
          Bundle outState) {
        super.onFragmentSaveInstanceState(fm, f, outState);
        PnLog.info("AlraLor PnMainActivity", "监听Fragment生命周期>> onFragmentSaveInstanceState()  " + f.toString());
      }

      @Override public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
        super.onFragmentViewDestroyed(fm, f);
        PnLog.info("AlraLor PnMainActivity", "监听Fragment生命周期>> onFragmentViewDestroyed()  " + f.toString());

        refreshOriginalUrl();
      }

      @Override public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
        super.onFragmentDestroyed(fm, f);
        PnLog.info("AlraLor PnMainActivity", "监听Fragment生命周期>> onFragmentDestroyed()  " + f.toString());
      }

      @Override public void onFragmentDetached(FragmentManager fm, Fragment f) {
        super.onFragmentDetached(fm, f);
        PnLog.info("AlraLor PnMainActivity", "监听Fragment生命周期>> onFragmentDetached()  " + f.toString());
      }
    }, true);
  }

  /**
   * Releases the receiver that onResume last registered; without this, the receiver would stay
   * registered past the activity's lifetime.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (passportReceiver != null){
      PnLog.debug("AlraLor PnMainActivity",  "取消注册广播接收器");
      unregisterReceiver(passportReceiver);
    }
  }
}
