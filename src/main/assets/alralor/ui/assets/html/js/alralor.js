// The SDK's pages: each reads its page data from the native bridge "AlraLorNative", shows it, calls
// the bridge for its native steps, and answers back navigation by handing back to the native back.
var AlraLor = {
  data: {},
  start: function (onData) {
    try {
      AlraLor.data = JSON.parse(AlraLorNative.getPageData() || '{}');
    } catch (e) {
      AlraLor.data = {};
    }
    var view = document.getElementById('data');
    if (view) {
      view.textContent = JSON.stringify(AlraLor.data, null, 2);
    }
    if (onData) {
      onData(AlraLor.data);
    }
  },
  // the sign-in answer of the SDK's server ends here
  loginFinished: function (jwt, loginType) {
    AlraLorNative.finishLogin(jwt, loginType);
  },
  proceeBackNavigation: function () {
    AlraLorNative.nativeBack();
  }
};
