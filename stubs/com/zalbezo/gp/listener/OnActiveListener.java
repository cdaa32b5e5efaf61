/* Stand-in for the publisher SDK's listener for its server's switches (not rebuilt here). */
package com.zalbezo.gp.listener;

public interface OnActiveListener {

    void onSuccess(boolean isFbShow, boolean isMorePayShow, boolean isFbEffectShow, boolean isEvalShow);
}
