/*
 * Host activity for the push-notification dialog. onCreate hands its intent extras as arguments to
 * a non-cancelable NotificationDialogFragment, and the fragment calls back through DialogListener.
 * The positive button starts LFSActivity before finishing, and the negative button just finishes.
 */
package com.norlanex.lfs.push_notification;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.norlanex.lfs.LFSActivity;

public class NotificationDialogActivity extends Activity implements NotificationDialogFragment.DialogListener {
    private static final String TAG = NotificationDialogActivity.class.getSimpleName();

    @Override
    public void onClickPositiveButton(DialogFragment dialog) {
        Log.d(TAG, "[ notification dialog activity ] on click positive button.");
        Intent intent = new Intent(this, LFSActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        // ダイアログを表示していたActivityを終了
        finish();
    }

    @Override
    public void onClickNegativeButton(DialogFragment dialog) {
        Log.d(TAG, "[ notification dialog activity ] on click negative button.");
        // ダイアログを表示していたActivityを終了
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "[ notification dialog activity ] on create.");

        // On recreation the FragmentManager restores the retained fragment, so returning here
        // avoids adding a second dialog.
        if(savedInstanceState != null) {
            return;
        }

        Bundle bundle = getIntent().getExtras();
        // Without extras there is nothing to show, so the activity closes at once.
        if(bundle == null) {
            Log.d(TAG, "[ notification dialog activity ] savedInstanceState is null.");
            finish();
            return;
        }

        String title = bundle.getString("title");
        String text  = bundle.getString("text");

        Log.d(TAG, "[ notification dialog activity ] title:" + title + " text:" + text);
        DialogFragment newFragment = new NotificationDialogFragment();
        newFragment.setArguments(bundle);
        // Not cancelable, so back presses and outside taps do nothing; only the two buttons end
        // the activity.
        newFragment.setCancelable(false);
        newFragment.show(getFragmentManager(), "notification");

    }
}
