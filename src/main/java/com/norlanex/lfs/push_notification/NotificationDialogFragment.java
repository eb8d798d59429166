/*
 * Alert-dialog fragment that shows the "title" and "text" arguments, the app icon, and buttons
 * labeled by "positive" and "negative". The host activity must implement DialogListener: onAttach
 * casts it and onDetach clears it. Each button calls the matching listener method when one is
 * attached, then dismisses the fragment. The instance is retained across configuration changes,
 * and onDestroyView keeps that retained dialog open through rotation.
 */
package com.norlanex.lfs.push_notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

public class NotificationDialogFragment extends DialogFragment {
    private static final String TAG = NotificationDialogFragment.class.getSimpleName();

    /**
     * Implemented by the host activity; both methods receive this fragment.
     */
    public interface DialogListener {
        public void onClickPositiveButton(DialogFragment dialog);
        public void onClickNegativeButton(DialogFragment dialog);
    }

    /**
     * Set in onAttach and cleared in onDetach, so it is null only while the fragment is detached.
     */
    private DialogListener mListener;

    @Override
    /**
     * このFragmentを保持するActivityを、DialogのCallbackインターフェースとして認識
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "[ notification dialog fragment ] on attach.");

        try {
            // Rethrowing with the activity's name makes a host without the interface fail at
            // attach time rather than at the first click.
            mListener = (DialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement DialogListener");
        }
    }

    @Override
    /** Fragmentの初期化処理を行う */
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        Log.d(TAG, "[ notification dialog fragment ] on Create.");

        // orientation毎でActivityが再生成されても表示を保持
        setRetainInstance(true);
    }

    @Override
    /** AlertDialogを生成して返す。Dialogイベントを処理するためcallbackを行う */
    public Dialog onCreateDialog(Bundle saveInstanceState) {
        // セットされたButtonのラベルと表示メッセージを取得
        Bundle bundle = getArguments();
        if(bundle == null) {
            Log.d(TAG, "[ notification dialog fragment ] arguments is null.");
        }
        // These come from the arguments NotificationDialogActivity set; GCMIntentService fills in
        // defaults for the two button labels.
        String title = bundle.getString("title");
        String text  = bundle.getString("text");
        Log.d(TAG, "[ notification dialog fragment ] on create dialog. title:" + title + " text:" + text);

        // AlertDialogの生成
        String positive = bundle.getString("positive");
        String negative = bundle.getString("negative");
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(text)
                .setIcon(getActivity().getApplicationInfo().icon)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A click arriving after detach finds no listener and only dismisses.
                        if (mListener != null) {
                            mListener.onClickPositiveButton(NotificationDialogFragment.this);
                        }
                        // Dismissal follows the callback, which may already have finished the host
                        // activity.
                        NotificationDialogFragment.this.dismiss();
                    }
                })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            mListener.onClickNegativeButton(NotificationDialogFragment.this);
                        }
                        NotificationDialogFragment.this.dismiss();
                    }
                })
                .create();
    }

    /**
     * On rotation the retained fragment keeps its dialog open: the old dialog closes without
     * posting its dismiss message, which would otherwise dismiss the fragment.
     */
    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    /**
     * FragmentがActivityから切り離されるときに呼び出される Delegateからの参照をクリアする
     */
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "[ notification dialog fragment ] on Detach.");
        // Dropping the reference keeps a destroyed activity from being held or called.
        mListener = null;
    }
}
