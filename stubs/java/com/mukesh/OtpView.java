// Stand-in for the OtpView library (not served by any registry we reach): an EditText that takes at most item-count
// characters and calls the completion listener once that many are entered; the per-digit boxes are not drawn.
package com.mukesh;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class OtpView extends AppCompatEditText {

    private int itemCount = 4;
    private OnOtpCompletionListener completionListener;

    public OtpView(Context context) {
        super(context);
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OtpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setItemCount(int count) {
        itemCount = count;
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(count)});
    }

    public void setOtpCompletionListener(OnOtpCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // the super constructor calls this before the fields are set, hence the null check
        if (completionListener != null && text.length() == itemCount) {
            completionListener.onOtpCompleted(text.toString());
        }
    }
}
