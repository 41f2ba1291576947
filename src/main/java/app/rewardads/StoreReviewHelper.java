package app.rewardads;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import alralor.app.PnApplication;
import alralor.util.MessageUtil;
import alralor.util.PnLog;

public abstract class StoreReviewHelper {
    public static void requestReview(final Activity activity) {
        // The manager uses the application context; only launchReviewFlow needs the activity.
        final ReviewManager manager = ReviewManagerFactory.create(PnApplication.application);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                // If the review info cannot be obtained, nothing is shown to the user.
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> flowTask) {
                            // isComplete holds for every finished task, so the STOREVIEW_ALERT
                            // toast also follows a failed flow.
                            if (flowTask.isSuccessful() ||  flowTask.isComplete()) {
                                // The flow has finished. The API does not indicate whether the user
                                // reviewed or not, or even whether the review dialog was shown. Thus, no
                                // matter the result, we continue our app flow.
                                PnLog.debug("AlraLor StoreReviewHelper", "评分结束");
                                // 【评分】 完成评分后提示（需要其中语言配置）
                                MessageUtil.showWebToast("STOREVIEW_ALERT");
                            } else {
                                if (flowTask.getException() != null) {
                                    // There was some problem, log or handle the error code.
                                    PnLog.error("AlraLor StoreReviewHelper", "评分异常：" + flowTask.getException().toString());
                                    MessageUtil.showToast(flowTask.getException().getMessage());
                                }
                            }
                        }
                    });

                }
            }
        });
    }
}
