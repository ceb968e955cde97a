/*
 * Debounces filtering. Each keystroke cancels the pending message and posts a new one, and only a
 * message that survives the delay runs the real AutoCompleteTextView filtering on the main thread.
 */
package sk.zalmezo.emp.autocomplete;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * Asks for suggestions only after typing pauses, so a lookup is not made for every key.
 */
public class DelayAutoCompleteTextView extends AutoCompleteTextView {
    /**
     * Milliseconds of quiet before filtering starts; keys typed 200 ms apart keep postponing it.
     */
    public static final int DELAY = 500;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            DelayAutoCompleteTextView.super.performFiltering((CharSequence) message.obj, message.arg1);
        }
    };

    public DelayAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        handler.removeMessages(0);
        handler.sendMessageDelayed(handler.obtainMessage(0, keyCode, 0, text), DELAY);
    }
}
