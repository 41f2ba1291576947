package app.rewardads;

/**
 * 登录回调
 *
 */
public interface LoginListener {

    /**
     * 登陆结束
     *
     * @param loginResult 登陆结果
     * @param openID 用户编号
     * @param token 登录凭证（Google登录时为idToken）
     * @param email 用户邮箱（Google登录时）
     * @param errMsg 错误
     */
    void onLoginResult(boolean loginResult, String openID, String token, String email, String errMsg);

}
