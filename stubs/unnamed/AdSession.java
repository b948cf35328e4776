// Stand-in for the in-stream ad SDK (an ad service that is not here): y() shows a plain
// placeholder dialog and reports it opened; n() closes it, p() releases the session, v() tells it was released.
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class AdSession {
    private final Context context;
    private final AdSessionListener listener;
    private Dialog dialog;
    private boolean released;

    AdSession(Context context, AdSessionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void y() {
        TextView text = new TextView(context);
        text.setText("In-stream ad");
        text.setBackgroundColor(Color.rgb(0, 188, 212));
        dialog = new Dialog(context);
        dialog.setContentView(text);
        dialog.show();
        listener.h(this);
    }

    public void n() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void p() {
        released = true;
    }

    public boolean v() {
        return released;
    }
}
