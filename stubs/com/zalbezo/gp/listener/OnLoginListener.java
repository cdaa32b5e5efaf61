/* Stand-in for the publisher SDK's sign-in listener (not rebuilt here). */
package com.zalbezo.gp.listener;

public interface OnLoginListener {

    void onLoginSuccessful(String sdkUid);

    void onLoginFailed(String reason);
}
