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
  // a provider's answer to AlraLorNative.signIn: {loginType, result, openId, token, email, error};
  // the page hands it to the SDK's sign-in server, whose answer ends in loginFinished
  onSignIn: function (answer) {
    var view = document.getElementById('signin');
    if (view) {
      view.textContent = JSON.stringify(answer, null, 2);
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
