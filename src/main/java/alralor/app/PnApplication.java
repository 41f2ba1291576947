/*
 * Keeps app-wide static state for the SDK and watches the lifecycle of the application's
 * activities to know when the app is in the foreground. initPnProvider must run first: it stores
 * the Application, loads the bundled config, registers the lifecycle callbacks and records the
 * launcher activity's class name that the callbacks compare against. While the app is in the
 * foreground, a task that repeats every 2 minutes loads an anti-addiction page (when enabled) and
 * an alive page into PnWebViews, and going to the background cancels it. Pages can pause that task
 * through a shared counter, and exitApp finishes the tracked activities and ends the process.
 */
package alralor.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.bytedance.applog.AppLog;
import com.pn.sdk.R;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.wrappWebview.PnWebView;

import app.rewardads.DataHelper;
import app.rewardads.FacebookHelper;

import pn.sdk.PnApi;

import alralor.billing.BillingManager;

import alralor.util.AppUtils;
import alralor.util.LocalStore;
import alralor.util.PnLog;
import alralor.util.ResultCallback;

import web.BackgroundTasks;
import web.JsBridge;

import exit.ExitHelper;

import init.SdkInitializer;

import fragments.BaseFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so one set of state serves the whole process.
 */
public abstract class PnApplication extends Application
{
	/**
	 * Parsed form of alralor/config.json; it stays null if the asset is not valid JSON, so readers
	 * must check for null.
	 */
	public static JSONObject configJson;
	/**
	 * Holds the raw config text under the key "config".
	 */
	public static Map configMap = new HashMap();
	/**
	 * Number of pages that have paused the check and not yet resumed it; the timer is restarted
	 * only when this drops back to 0.
	 */
	private static int disabledPageCount = 0;
	/**
	 * Created without a Looper argument, so posted tasks run on the looper of the thread that
	 * first initialises this class.
	 */
	private static Handler handler = new Handler();
	public static Application application;
	/**
	 * Started minus stopped activities; a value above 0 means the app is in the foreground.
	 */
	private static int startedActivityCount = 0;
	public static boolean isForeground = false;
	// The check pages of the last run, destroyed when the next run replaces them.
	private static PnWebView antiAddictionView;
	private static PnWebView aliveView;

	/**
	 * Each run loads the anti-addiction page if enabled, then the alive page, then reposts itself,
	 * so once posted it repeats every 2 minutes until removeCallbacks cancels it.
	 */
	private static final Runnable antiAddictionTask = new Runnable()
    {
        @Override
        public void run()
        {
            PnLog.debug("AlraLor PnApplication", "执行定时任务");
            if (AppUtils.isAntiAddictionEnabled())
            {
                PnLog.debug("AlraLor PnApplication", "防沉迷检查antiaddiction.html");
                PnWebView webview = new PnWebView(application)
                {
                    @Override
                    public void onPageInit()
                    {

                    }
                };
                // The bridge is exposed to the page's JavaScript under the name AlraLorNative.
                JsBridge jsBridge = new JsBridge(webview, null);
                webview.addJavascriptInterface(jsBridge, "AlraLorNative");
                webview.loadUrl("file:///android_asset/alralor/ui/assets/html/pages/antiaddiction.html");
                // The previous page is destroyed only after the new one has started loading, and
                // the static field keeps the new WebView reachable until the next run.
                if (antiAddictionView != null)
                {
                    antiAddictionView.destroy();
                }
                antiAddictionView = webview;
            }

            // The alive check runs on every tick, even when anti-addiction is disabled.
            PnApplication.runAliveCheck();
            handler.postDelayed(this, 120000); // 2分钟 = 120000毫秒
        }
    };

	/**
	 * 暂停该页面的防沉迷检查
	 *
	 * @param url 页面URL
	 * @return 是否成功暂停该页面的防沉迷检查
	 */
	public static boolean pauseAntiAddictionFor(String url)
	{
		// 检查URL中是否包含关键词 "disable_fcm_dialog"
		if (!TextUtils.isEmpty(url) && url.contains("disable_fcm_dialog"))
		{
			// 如果有 这个关键字, 则暂停防沉迷
			PnLog.debug("AlraLor PnApplication", url + " 包含: disable_fcm_dialog，暂停防沉迷检查。");
			// Counting instead of a flag lets several pages pause at once: two pages give a count
			// of 2, and both must call resumeAntiAddiction before the timer restarts.
			disabledPageCount++;
			PnLog.debug("AlraLor PnApplication", "暂停防沉迷检查的页面数量: " + disabledPageCount);
			stopAntiAddictionTimer();
			return true;
		}
		else
		{
			// 如果没有 这个关键字, 则不暂停防沉迷
			PnLog.debug("AlraLor PnApplication", url + " 不包含: disable_fcm_dialog");
			return false;
		}
	}

	/**
	 * 恢复下防沉迷检查
	 */
	public static void resumeAntiAddiction()
	{
		// Unmatched resumes return here, so the count never goes below 0.
		if (disabledPageCount <= 0)
		{
			PnLog.debug("AlraLor PnApplication", "防沉迷检查有效，不需要重置。" + disabledPageCount);
			return;
		}
		disabledPageCount--;
		if (disabledPageCount <= 0)
		{
			PnLog.debug("AlraLor PnApplication", "不存在禁用防沉迷的页面，恢复防沉迷检查。");
			// This restarts only in the foreground; otherwise the next onActivityStarted posts the
			// task, because the count is now 0.
			restartAntiAddictionTimer();
		}
		else
		{
			PnLog.debug("AlraLor PnApplication", "存在" + disabledPageCount + "个禁用防沉迷的页面，不恢复防沉迷检查。");
		}
	}

	/**
	 * 暂停防沉迷检查定时器
	 */
	private static void stopAntiAddictionTimer()
	{
		if (handler != null)
		{
			PnLog.debug("AlraLor PnApplication", "暂停定时任务");
			// removeCallbacks drops only queued runs of the task.
			handler.removeCallbacks(antiAddictionTask);
		}
	}

	/**
	 * 重启防沉迷检查定时器
	 */
	private static void restartAntiAddictionTimer()
	{
		// The first run after a restart comes 2 minutes later, not immediately.
		if (isForeground && handler != null)
		{
			// 确保当前在前台运行
			PnLog.debug("AlraLor PnApplication", "恢复定时任务");
			// 重启任务
			handler.postDelayed(antiAddictionTask, 120000); // 2分钟 = 120000毫秒
		}
	}

	static void runAliveCheck()
	{
		loadAlivePage();
	}

	private static Application.ActivityLifecycleCallbacks createLifecycleCallbacks()
	{
		return new Application.ActivityLifecycleCallbacks()
		{
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState)
			{
				PnLog.info("AlraLor PnApplication", "监听Activity生命周期>> onActivityCreated: " + activity);
				// Every created activity is tracked so that exitApp can finish it.
				addActivity(activity);
			}

			@Override
			public void onActivityStarted(Activity activity)
			{
				PnLog.info("AlraLor PnApplication", "监听Activity生命周期>> onActivityStarted: " + activity);
				startedActivityCount++;
				// isForeground, not the count, decides a return: it is false only after the last
				// started activity has stopped.
				if (!isForeground)
				{
					PnLog.info("AlraLor PnApplication", "监听Activity生命周期>> App返回前台");
					isForeground = true;
					if (FacebookHelper.isConfigured())
					{
						String currentClassName = activity.getComponentName().getClassName();
						String mainClassName = LocalStore.get("mainClassName", "");
						PnLog.debug("AlraLor PnApplication", "当前类名 = " + currentClassName + " , 默认主页类名 = " + mainClassName);
						// Purchases are queried again only when the launcher activity is the one
						// coming back; mainClassName is empty if initPnProvider could not resolve
						// it, and then nothing matches.
						if (TextUtils.equals(currentClassName, mainClassName))
						{
							// 如果当前页面名称 和 默认主页面名称 相等，则执行查单
							PnLog.debug("AlraLor PnApplication", "监听Activity生命周期>> 重新返回游戏执行一次补单操作!");
							PnApi.delayedQueryPurchases(activity);
						}
					}

					// 重新返回App时启动防沉迷检查定时器
					if (handler != null && disabledPageCount <= 0)
					{
						// The first run comes 2 minutes after returning, unless a page still pauses
						// the check; its resume starts the timer. The alive check below runs at once.
						handler.postDelayed(antiAddictionTask, 120000); // 2分钟 = 120000毫秒
					}
					runAliveCheck();
				}
			}

			@Override
			public void onActivityResumed(Activity activity)
			{
				PnLog.info("AlraLor PnApplication", "监听Activity生命周期>> onActivityResumed: " + activity);
				String currentClassName = activity.getComponentName().getClassName();
				String mainClassName = LocalStore.get("mainClassName", "");
				PnLog.debug("AlraLor PnApplication", "监听Activity生命周期>> 当前页面: " + currentClassName + " App启动页面: " + mainClassName);
				if (TextUtils.equals(currentClassName, mainClassName))
				{
					PnLog.debug("AlraLor PnApplication", "监听Activity生命周期>> 主页面resumed!");
					if (DataHelper.isToutiaoConfigured())
					{
						PnLog.debug("AlraLor PnApplication", "监听Activity生命周期>> has toudiao,AppLog.onResume()");
						// Throwable is caught so that a failure inside AppLog cannot escape the
						// lifecycle callback.
						try
						{
							AppLog.onResume(activity);
						}
						catch (Throwable e)
						{
							e.printStackTrace();
						}
					}
				}
			}

			@Override
			public void onActivityPaused(Activity activity)
			{
				PnLog.info("AlraLor PnApplication", "监听Activity生命周期>> onActivityPaused: " + activity);
				String currentClassName = activity.getComponentName().getClassName();
				String mainClassName = LocalStore.get("mainClassName", "");
				if (currentClassName.equals(mainClassName) && DataHelper.isToutiaoConfigured())
				{
					PnLog.debug("AlraLor PnApplication", "监听Activity生命周期>> has toudiao,AppLog.onPause()");
					try
					{
						AppLog.onPause(activity);
					}
					catch (Throwable e)
					{
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onActivityStopped(Activity activity)
			{
				PnLog.info("AlraLor PnApplication", "监听Activity生命周期>> onActivityStopped: " + activity);
				startedActivityCount--;
				// When the last started activity stops, the app counts as backgrounded.
				if (!hasStartedActivities())
				{
					isForeground = false;
					PnLog.info("AlraLor PnApplication", "监听Activity生命周期>> App退至后台");
					if (!AppUtils.isOverseas())
					{
						// A pending order id is dropped on going to the background, unless
						// isOverseas is true.
						BillingManager.pendingOrderId = "";
					}

					// 退至后台后停止防沉迷检查定时器
					if (handler != null)
					{
						handler.removeCallbacks(antiAddictionTask);
					}
				}
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState)
			{
				PnLog.info("AlraLor PnApplication", "监听Activity生命周期>> onActivitySaveInstanceState: " + activity);
			}

			@Override
			public void onActivityDestroyed(Activity activity)
			{
				PnLog.info("AlraLor PnApplication", "监听Activity生命周期>> onActivityDestroyed: " + activity);

				String currentClassName = activity.getComponentName().getClassName();
				String mainClassName = PnMainActivity.class.getName();
				// Only PnMainActivity is handled here, so the casts below rely on it being an
				// AppCompatActivity.
				if (TextUtils.equals(currentClassName, mainClassName))
				{
					boolean privateEXITFlag = ((PnMainActivity)activity).getEnabled();
					if (privateEXITFlag)
					{
						PnLog.error("AlraLor PnApplication", "监听Activity生命周期>> exitApp! privateEXITFlag:" + true);
						// exitApp ends the process with System.exit, so the fragment check below
						// only runs when the flag is false.
						ExitHelper.onExit(activity);
						exitApp();
					}
					else
					{
						PnLog.debug("AlraLor PnApplication", "监听Activity生命周期>> privateEXITFlag:" + false);
					}

					// 退出防沉迷
					FragmentManager fragmentManager = ((AppCompatActivity)activity).getSupportFragmentManager();
					if (fragmentManager != null)
					{
						// Looks up the fragment currently held in the pn_main_fragments container.
						BaseFragment baseFragment = (BaseFragment)fragmentManager.findFragmentById(R.id.pn_main_fragments);
						if (baseFragment != null && baseFragment.isHiddenClose())
						{
							// 判断防沉迷状态
							String antiAddictionState = AppUtils.getAntiAddictionState();
							// The process ends when the main activity is destroyed while
							// isHiddenClose() is true and the anti-addiction state is
							// "restricted"; any other state leaves it running.
							if (antiAddictionState.equals("restricted"))
							{
								PnLog.warn("AlraLor PnApplication", "监听Activity生命周期>> onActivityDestroyed(),防沉迷状态，退出app！");
								exitApp();
							}
							else
							{
								PnLog.debug("AlraLor PnApplication", "监听Activity生命周期>> onActivityDestroyed(),不是防沉迷状态");
							}
						}
						else if (baseFragment != null)
						{
							PnLog.debug("AlraLor PnApplication", "监听Activity生命周期>> onActivityDestroyed(), baseFragment.isHiddenClose(): " + baseFragment.isHiddenClose());
						}
						else
						{
							PnLog.debug("AlraLor PnApplication", "监听Activity生命周期>> onActivityDestroyed(), baseFragment is null!");
						}
					}
					else
					{
						PnLog.debug("AlraLor PnApplication", "监听Activity生命周期>> fragmentManager is null");
					}
				}

				// Runs for every activity, main or not, unless exitApp has already ended the
				// process.
				removeActivity(activity);
			}
		};
	}

	// 用于跟踪所有Activity的WeakReference列表
	private static ArrayList activityRefs = new ArrayList();

	/**
	 * 检查是否有任何已开始的Activity
	 */
	private static boolean hasStartedActivities()
	{
		return startedActivityCount > 0;
	}

	/**
	 * 添加Activity到引用列表中
	 */
	private static void addActivity(Activity activity)
	{
		if (activity != null)
		{
			WeakReference weakReference = new WeakReference(activity);
			activityRefs.add(weakReference);
		}
	}

	/**
	 * 从引用列表中移除Activity
	 */
	private static void removeActivity(Activity activity)
	{
		// Matches the referent by identity and removes only the first match.
		for (int i = 0, size = activityRefs.size(); i < size; i++)
		{
			WeakReference weakRef = (WeakReference)activityRefs.get(i);
			Activity destroyedActivity = (Activity)weakRef.get();
			if (destroyedActivity == activity)
			{
				activityRefs.remove(weakRef);
				break;
			}
		}
	}

	/**
	 * 安全退出应用程序
	 */
	public static void exitApp()
	{
		PnLog.warn("AlraLor PnApplication", "exitApp()");
		// Cleared references are skipped; activities still alive are finished before
		// System.exit(0) ends the process.
		for (int i = 0, size = activityRefs.size(); i < size; i++)
		{
			WeakReference weakRef = (WeakReference)activityRefs.get(i);
			Activity activity = (Activity)weakRef.get();
			if (activity != null)
			{
				PnLog.warn("AlraLor PnApplication", "exitApp finish(): " + activity.getLocalClassName());
				activity.finish();
			}
		}

		if (activityRefs != null && activityRefs.size() > 0)
		{
			activityRefs.clear();
		}
		System.exit(0);
	}


	public static void initPnProvider(Context context)
	{
		PnLog.debug("AlraLor PnApplication", "initPnProvider...");

		// Precondition: context must be the Application itself, because the cast throws for any
		// other Context.
		application = (Application)context;

		if (!AppUtils.isOverseas())
		{
			DataHelper.initAppsFlyer();
		}

		// The same text goes to configMap, LocalStore and configJson; a parse failure leaves
		// configJson unset while the raw text stays stored.
		String json = AppUtils.readAsset("alralor/config.json");
		configMap.put("config", json);
		LocalStore.put("localConfigJson", json);

		try
		{
			configJson = new JSONObject(json);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		Application.ActivityLifecycleCallbacks lifecycleCallbacks = PnApplication.createLifecycleCallbacks();
		// Registration must come before any activity is created, or earlier activities are missing
		// from activityRefs and from the started count.
		application.registerActivityLifecycleCallbacks(lifecycleCallbacks);

		// OAI开始
		try
		{
			PnLog.debug("AlraLor PnApplication", "初始化oaid");
			// A missing library throws UnsatisfiedLinkError, which falls through to the last
			// catch, so initialisation continues.
			System.loadLibrary("secsdk");
		}
		catch (NoClassDefFoundError e)
		{
			PnLog.error("AlraLor PnApplication", "System.loadLibrary libmsaoaidsec.so not found!");
			e.printStackTrace();
		}
		catch (Exception e)
		{
			PnLog.error("AlraLor PnApplication", "System.loadLibrary libmsaoaidsec.so fail!");
			e.printStackTrace();
		}
		catch (Error error)
		{
			error.printStackTrace();
		}
		// OAI结束

		SdkInitializer.init(application);

		// 获取主页的名称
		try
		{
			// getLaunchIntentForPackage returns null when there is no launcher activity; the
			// resulting NullPointerException is caught and the stored mainClassName is left
			// unchanged.
			String mainClassName = application.getPackageManager().
				getLaunchIntentForPackage(application.getPackageName()).
				getComponent().getClassName();
			if (!TextUtils.isEmpty(mainClassName))
			{
				LocalStore.put("mainClassName", mainClassName);
			}
		}
		catch (Exception e)
		{
			PnLog.error("AlraLor PnApplication", "获取主页面名称发生异常");
			e.printStackTrace();
		}

		// 提前获取设备ID
		if (!AppUtils.isOverseas())
		{
			PnLog.debug("AlraLor PnApplication", "海外包，获取设备ID不受条款影响");
			// The device id is fetched early only when isOverseas is false, and here it is only
			// logged.
			AppUtils.getDeviceId(application, new ResultCallback()
			{
				@Override
				public void onResult(String id)
				{
					PnLog.debug("AlraLor PnApplication", "initPnProvider()>> onDeviceId() id:" + id);
				}
			});

		}
	}

	/**
	 * The page is built inside the Runnable given to BackgroundTasks.execute; as in the timer, the
	 * old aliveView is destroyed after the new page has started loading.
	 */
	private static void loadAlivePage() {
		BackgroundTasks.execute(new Runnable() {
			@Override
			public void run() {
				PnLog.debug("AlraLor PnApplication", "执行alive.html");
				PnWebView webview = new PnWebView(application)
				{
					@Override
					public void onPageInit()
					{

					}
				};
				JsBridge jsBridge = new JsBridge(webview, null);
				webview.addJavascriptInterface(jsBridge, "AlraLorNative");
				webview.loadUrl("file:///android_asset/alralor/ui/assets/html/pages/alive.html");
				if (aliveView != null)
				{
					aliveView.destroy();
				}
				aliveView = webview;
			}
		});
	}
}
