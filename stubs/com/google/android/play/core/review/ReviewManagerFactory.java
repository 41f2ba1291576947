// Stand-in for Play in-app review's ReviewManagerFactory. The served review library cannot reach a
// Play Store under Robolectric (every flow fails with PLAY_STORE_NOT_FOUND), so this factory hands
// on to the library's own FakeReviewManager, which runs the flow locally. It is put on the class
// path before the served library. See README "Stand-ins".
package com.google.android.play.core.review;

import android.content.Context;

import com.google.android.play.core.review.testing.FakeReviewManager;

public class ReviewManagerFactory {

    public static ReviewManager create(Context context) {
        return new FakeReviewManager(context);
    }
}
