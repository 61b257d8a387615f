/*
 * Shows a full-screen dialog with the details of a recording (channel, file name, device path,
 * start and end time, planned duration) and lets the user stop it or change its planned length
 * with the D-pad. newInstance stores the values in fields, onCreateView inflates the layout and
 * fills the labels, and initView wires the click, focus and key listeners. Stopping and every
 * duration step are reported through the listener, so setOnStopButtonClickListener has to be
 * called before the user can act. The stored context supplies the highlight colours.
 */
package com.galvalio.mytvonline.dialogfragment;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.utils.Function;
import com.galvalio.mytvonline.utils.Utils;

public class RecordingInfoDlgFragment extends DialogFragment {

    TextView txt_recording_name, txt_duration, txt_channel, txt_start_time, txt_end_time, txt_length, txt_device, txt_name, txt_stop, str_duration;
    ImageView image_stop, image_left, image_right, image_clock;
    ConstraintLayout ly_stop, ly_duration;

    String channelName;
    String fileName;
    long length;
    long startTime;
    String devicePath;
    Context context;

    OnStopButtonClickListener mListener;

    public RecordingInfoDlgFragment() {}

    /**
     * The values are put straight into fields, not into an arguments Bundle, so only an instance
     * built here carries them.
     */
    public static RecordingInfoDlgFragment newInstance(Context context, String channelName, String fileName, long startTime, long length, String devicePath) {
        RecordingInfoDlgFragment dialog = new RecordingInfoDlgFragment();
        dialog.context = context;
        dialog.channelName = channelName;
        dialog.fileName = fileName;
        dialog.startTime = startTime;
        dialog.length = length;
        dialog.devicePath = devicePath;

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle has to run before the dialog is created, which is why it sits in onCreate and
        // not in onCreateView.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record_info, container);

        initView(view);

        txt_recording_name.setText("Recording - " + channelName);
        txt_channel.setText(channelName);
        txt_name.setText(fileName);
        txt_device.setText("USB Drive(" + devicePath + ")");
        txt_start_time.setText(Function.getDate(startTime, "MM/dd/yyyy, HH:mm"));
        // The end time is always startTime plus length, the same formula the key handler uses, so
        // the label stays in step when the duration changes.
        txt_end_time.setText(Function.getDate(startTime + length, "MM/dd/yyyy, HH:mm"));

        // The length is cast to int for the formatter. The key handler keeps it between 180 and
        // 7200, which fits easily.
        txt_duration.setText(Utils.getRecordingTotalLength((int)length));

        return view;
    }

    private void initView(View view) {
        txt_recording_name = (TextView) view.findViewById(R.id.txt_recording_name);
        txt_duration = (TextView) view.findViewById(R.id.txt_duration);
        txt_channel = (TextView) view.findViewById(R.id.txt_channel);
        txt_start_time = (TextView) view.findViewById(R.id.txt_start_time);
        txt_end_time = (TextView) view.findViewById(R.id.txt_end_time);
        txt_length = (TextView) view.findViewById(R.id.txt_length);
        txt_device = (TextView) view.findViewById(R.id.txt_device);
        txt_name = (TextView) view.findViewById(R.id.txt_name);
        image_stop = (ImageView) view.findViewById(R.id.image_stop);
        txt_stop = (TextView) view.findViewById(R.id.txt_stop);
        str_duration = (TextView) view.findViewById(R.id.str_duration);
        image_left = (ImageView) view.findViewById(R.id.image_left);
        image_right = (ImageView) view.findViewById(R.id.image_right);
        image_clock = (ImageView) view.findViewById(R.id.image_clock);
        ly_stop = (ConstraintLayout) view.findViewById(R.id.ly_stop);
        ly_duration = (ConstraintLayout) view.findViewById(R.id.ly_duration);

        // The dialog dismisses itself first and then tells the listener to stop the recording.
        ly_stop.setOnClickListener(v -> {
            dismiss();
            mListener.onStopClick();
        });

        // Focus listeners show D-pad focus by switching icons and text between black when focused
        // and text_color otherwise.
        ly_stop.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus){
                image_stop.setColorFilter(context.getResources().getColor(R.color.black));
                txt_stop.setTextColor(context.getResources().getColor(R.color.black));
            }else{
                image_stop.setColorFilter(context.getResources().getColor(R.color.text_color));
                txt_stop.setTextColor(context.getResources().getColor(R.color.text_color));
            }
        });

        ly_duration.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus){
                image_clock.setColorFilter(context.getResources().getColor(R.color.black));
                str_duration.setTextColor(context.getResources().getColor(R.color.black));
                image_left.setColorFilter(context.getResources().getColor(R.color.black));
                image_right.setColorFilter(context.getResources().getColor(R.color.black));
                txt_duration.setTextColor(context.getResources().getColor(R.color.black));
            }else{
                image_clock.setColorFilter(context.getResources().getColor(R.color.text_color));
                str_duration.setTextColor(context.getResources().getColor(R.color.text_color));
                image_left.setColorFilter(context.getResources().getColor(R.color.text_color));
                image_right.setColorFilter(context.getResources().getColor(R.color.text_color));
                txt_duration.setTextColor(context.getResources().getColor(R.color.text_color));
            }
        });

        // getDialog() is not null here because a DialogFragment creates its dialog before
        // onCreateView. The dialog-level key listener catches left and right presses before they
        // can move focus.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN){
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
                    if (ly_duration.hasFocus()){
                        // Each press moves the length by one step of 60, bounded by 180 and 7200.
                        // For example, 240 drops to 180, and a further press at 180 changes
                        // nothing.
                        if (length > 3 * 60){
                            length -= 60;
                            txt_duration.setText(Utils.getRecordingTotalLength((int)length));
                            txt_end_time.setText(Function.getDate(startTime + length, "MM/dd/yyyy, HH:mm"));
                            // The listener gets the change (-60 or +60), not the new total, so the
                            // receiver must add it to its own value.
                            mListener.onSendDuration(-60);
                        }
                        // The key is consumed even when the limit stops the change, so left never
                        // moves focus away from the duration row.
                        return true;
                    }
                }else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
                    if (ly_duration.hasFocus()){
                        if (length < 120 * 60){
                            length += 60;
                            txt_duration.setText(Utils.getRecordingTotalLength((int)length));
                            txt_end_time.setText(Function.getDate(startTime + length, "MM/dd/yyyy, HH:mm"));
                            mListener.onSendDuration(60);
                        }
                        return true;
                    }
                }
            }
            // Other keys, and left or right while the duration row lacks focus, fall through to
            // normal dialog handling.
            return false;
        });
    }

    /**
     * txt_length is only bound in initView, so this may be called only after the view has been
     * created.
     */
    public void setRecordedTime(int recordedTime){
        txt_length.setText(Utils.convertSecToHour(recordedTime));
    }

    public void setOnStopButtonClickListener(OnStopButtonClickListener listener){
        mListener = listener;
    }

    /**
     * A single callback carries both the stop request and the duration steps from this dialog to
     * its owner.
     */
    public interface OnStopButtonClickListener{
        public void onStopClick();
        public void onSendDuration(int duration);
    }
}
