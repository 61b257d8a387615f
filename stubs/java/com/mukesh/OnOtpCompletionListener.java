// Stand-in for the OtpView library's completion callback (not served by any registry we reach).
package com.mukesh;

public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}
