/*
 * Builds one of eleven kinds of AlertDialog, chosen by which constructor overload is called: each
 * overload stores its callback, a map of display texts and a type code. onCreateDialog reads the
 * title from the map, then switches on the type code to add standard buttons or a custom inflated
 * layout with listeners that call back into the stored callback. Two kinds run timers on a
 * main-thread Handler, one counting down before firing its callback and one closing itself.
 * onDismiss clears the countdown's pending messages, and show swallows exceptions thrown while
 * adding the fragment.
 */
package com.belleria.workout.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belleria.workout.R;
import com.belleria.workout.go.GoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A fragment instance is single-use: its type and callback are fixed by the constructor, and
 * nothing but the constructor sets them.
 */
public class MyDialogFragment extends DialogFragment {

    /**
     * Type codes stored in mDialogType; only the first two are public, the rest are chosen solely
     * by which constructor is called.
     */
    public static final int ONE_BUTTON_DIALOG = 1;
    public static final int TWO_BUTTON_DIALOG = 2;
    private static final int INPUT_DIALOG = 3;
    private static final int MUTICHOICE_LIST_DIALOG = 4;
    private static final int My_WARNING_DIALOG = 5;
    private static final int GO_FUNC_DIALOG = 6;
    private static final int TIMER_COUNTDOWN_DIALOG = 7;
    private static final int COMPLETERATE_DIALOG = 8;
    private static final int GO_ALERT_DIALOG = 9;
    private static final int LOGIN_TP_DIALOG = 10;
    private static final int GO_NODEVICE_DIALOG = 11;


    /**
     * Keys looked up in the caller's property map; a missing key is treated as an empty string for
     * button texts and title, and differently per dialog kind for messages.
     */
    public static final String PROPERTY_TITLE_TEXT = "title_text"; // String
    public static final String PROPERTY_POS_BUTTON_TEXT = "pos_btn_text"; // String
    public static final String PROPERTY_NEG_BUTTON_TEXT = "neg_btn_text"; // String
    public static final String PROPERTY_NUL_BUTTON_TEXT = "nul_btn_text"; // String
    public static final String PROPERTY_MSG_TEXT = "msg_text"; // String
    public static final String PROPERTY_CONTEXT_TEXT1 = "context_text1"; // String
    public static final String PROPERTY_CONTEXT_TEXT2 = "context_text2"; // String
    public static final String PROPERTY_INPUT_DEFAULT_TEXT = "default_text"; // String


    /**
     * Each callback interface pairs with exactly one constructor overload, and its methods are
     * invoked from the matching dialog's button listeners.
     */
    public interface OneBtnDialogCallback {
        void clickButton();
    }

    public interface LoginTPDialogCallback {
        void onLoginTP();
        void onCancel();
    }

    public interface GoAlertDialogCallback {

    }

    public interface GoNoDeviceDialogCallback {
        void clickPositiveButton();
        void clickNegativeButton();
    }

    public interface TwoBtnDialogCallback {
        void clickPositiveButton();
        void clickNegativeButton();
    }

    public interface InputDialogCallback {
        void clickPositiveButton(String text);
        void clickNegativeButton();
    }

    public interface MutiChoiceListDialogCallback {
        void clickPositiveButton(ArrayList<String> selectItemName);
        void clickNegativeButton();
    }

    public interface WarningDialogCallback {
        void clickPositiveButton(boolean b);
    }

    public interface GoFuncDialogCallback {
        void onNext();
        void onIncrease(TextView tvText);
        void onDecrease(TextView tvText);
        void onResume();
        void onSave();
        void onCancel();
    }

    public interface TimerCountdownDialogCallback {
        void onTime();
        void onCancel();
    }

    public interface CompleteRateDialogCallback {
        void onStop();
    }

    /**
     * Only the field for the constructor's callback type is assigned; all others stay null for the
     * fragment's lifetime.
     */
    private OneBtnDialogCallback mOneBtnCallback = null;
    private TwoBtnDialogCallback mTwoBtnCallback = null;
    private InputDialogCallback mInputDialogCallback = null;
    private MutiChoiceListDialogCallback mMutiChoiceListDialogCallback = null;
    private WarningDialogCallback mWarningDialogCallback = null;
    private GoFuncDialogCallback mGoFuncDialogCallback = null;
    private TimerCountdownDialogCallback mTimerCountdownDialogCallback = null;
    private CompleteRateDialogCallback mCompleteRateDialogCallback = null;
    private GoAlertDialogCallback mGoAlertDialogCallback = null;
    private LoginTPDialogCallback mLoginTPDialogCallback = null;
    private GoNoDeviceDialogCallback mGoNoDeviceDialogCallback = null;

    /**
     * -1 means the no-argument constructor was used, which onCreate relies on to detect a
     * framework-recreated instance.
     */
    private int mDialogType = -1;
    /**
     * Starts as an empty map so that lookups in the countdown dialog, whose constructor supplies
     * no map, return null rather than failing.
     */
    private HashMap<String, String> mProperties = new HashMap<String, String>();
    private CharSequence[] mListItem = null;
    private ArrayList<String> mSelectedItems = new ArrayList();
    private List<Integer> mPics = null;
    private String NullString;
    private int i = 0;

    /**
     * Needed by the framework to re-instantiate the fragment; an instance built this way has no
     * type and closes itself in onCreate when restored.
     */
    public MyDialogFragment() {
    }

    /**
     * The caller's map is stored by reference, not copied, and no callback is set, so the positive
     * button just closes the dialog.
     */
    public MyDialogFragment(HashMap hashMap) {
        mProperties = hashMap;
        mDialogType = ONE_BUTTON_DIALOG;
    }

    public MyDialogFragment(TwoBtnDialogCallback callback, HashMap hashMap) {
        mTwoBtnCallback = callback;
        mProperties = hashMap;
        mDialogType = TWO_BUTTON_DIALOG;
    }

    public MyDialogFragment(OneBtnDialogCallback callback, HashMap hashMap) {
        mOneBtnCallback = callback;
        mProperties = hashMap;
        mDialogType = ONE_BUTTON_DIALOG;
    }

    public MyDialogFragment(LoginTPDialogCallback callback, HashMap hashMap) {
        mLoginTPDialogCallback = callback;
        mProperties = hashMap;
        mDialogType = LOGIN_TP_DIALOG;
    }

    public MyDialogFragment(GoAlertDialogCallback callback, HashMap hashMap) {
        mGoAlertDialogCallback = callback;
        mProperties = hashMap;
        mDialogType = GO_ALERT_DIALOG;
    }

    public MyDialogFragment(GoNoDeviceDialogCallback callback, HashMap hashMap) {
        mGoNoDeviceDialogCallback = callback;
        mProperties = hashMap;
        mDialogType = GO_NODEVICE_DIALOG;
    }

    public MyDialogFragment(InputDialogCallback callback, HashMap hashMap) {
        mInputDialogCallback = callback;
        mProperties = hashMap;
        mDialogType = INPUT_DIALOG;
    }

    public MyDialogFragment(MutiChoiceListDialogCallback callback, HashMap hashMap, CharSequence[] listItem) {
        mMutiChoiceListDialogCallback = callback;
        mProperties = hashMap;
        mDialogType = MUTICHOICE_LIST_DIALOG;
        mListItem = listItem;
    }

    public MyDialogFragment(WarningDialogCallback callback, HashMap hashMap) {
        mWarningDialogCallback = callback;
        mProperties = hashMap;
        mDialogType = My_WARNING_DIALOG;
    }

    public MyDialogFragment(GoFuncDialogCallback callback, HashMap hashMap) {
        mGoFuncDialogCallback = callback;
        mProperties = hashMap;
        mDialogType = GO_FUNC_DIALOG;
    }

    /**
     * No property map is given here, so the title lookup finds nothing and the countdown dialog
     * has an empty title.
     */
    public MyDialogFragment(TimerCountdownDialogCallback callback, int countdownsec) {
        mTimerCountdownDialogCallback = callback;
        mTimerSec = countdownsec;
        mDialogType = TIMER_COUNTDOWN_DIALOG;
    }

    public MyDialogFragment(CompleteRateDialogCallback callback, HashMap hashMap) {
        mCompleteRateDialogCallback = callback;
        mProperties = hashMap;
        mDialogType = COMPLETERATE_DIALOG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a rotation or a restore the system recreates a shown dialog with the no-argument
        // constructor, which loses its type, texts and callbacks, so that copy closes itself.
        if (savedInstanceState != null && mDialogType == -1) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A missing title becomes "", so every dialog kind gets a title row even when the caller
        // sets none.
        String title = mProperties.get(PROPERTY_TITLE_TEXT);
        title = title == null ? "" : title;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title);

        // For type -1 no case matches and the result is a dialog showing only the title.
        switch (mDialogType) {
            case ONE_BUTTON_DIALOG:
                String posText = mProperties.get(PROPERTY_POS_BUTTON_TEXT);
                posText = posText == null ? "" : posText;
                builder.setPositiveButton(posText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The one-button callback may be null, as with the map-only constructor;
                        // then the button just closes the dialog.
                        if (mOneBtnCallback != null) {
                            mOneBtnCallback.clickButton();
                        }
                    }
                });
                String msg = mProperties.get(PROPERTY_MSG_TEXT);
                // The message area is added only for a non-empty message, so an empty string
                // yields a dialog with no message body.
                if (msg != null && !msg.equals(""))
                    builder.setMessage(msg);

                break;
            case TWO_BUTTON_DIALOG:
                posText = mProperties.get(PROPERTY_POS_BUTTON_TEXT);
                posText = posText == null ? "" : posText;
                builder.setPositiveButton(posText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mTwoBtnCallback.clickPositiveButton();

                    }
                });
                String negText = mProperties.get(PROPERTY_NEG_BUTTON_TEXT);
                negText = negText == null ? "" : negText;
                builder.setNegativeButton(negText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mTwoBtnCallback.clickNegativeButton();

                    }
                });
                String msg2 = mProperties.get(PROPERTY_MSG_TEXT);
                if (msg2 != null && !msg2.equals(""))
                    builder.setMessage(msg2);
                break;

            case INPUT_DIALOG:
                setInputDialog(builder);
                break;
            case MUTICHOICE_LIST_DIALOG:

                setMutiChoiceListDialog(builder);
                break;

            case My_WARNING_DIALOG:
                setMyWarningDialog(builder);
                break;
            case GO_FUNC_DIALOG:
                // The six custom-layout kinds discard the first builder and rebuild with
                // R.style.AlertDialogStyle, reapplying the same title.
                builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle).setTitle(title);
                setGoFuncDialog(builder);
                break;
            case TIMER_COUNTDOWN_DIALOG:
                builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle).setTitle(title);
                setTimerCountdownDialog(builder);
                break;
            case COMPLETERATE_DIALOG:
                builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle).setTitle(title);
                setCompleteRateDialog(builder);
                break;
            case GO_ALERT_DIALOG:
                builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle).setTitle(title);
                setGoAlertDialog(builder);
                break;
            case LOGIN_TP_DIALOG:
                builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle).setTitle(title);
                setLoginTPDialog(builder);
                break;
            case GO_NODEVICE_DIALOG:
                builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle).setTitle(title);
                setGoNoDeviceDialog(builder);
                break;
        }
        return builder.create();
    }

    private void setInputDialog(AlertDialog.Builder builder) {
        // Inflated with no parent because AlertDialog.Builder.setView attaches the view itself.
        @SuppressLint("InflateParams") View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_edit, null);
        String posText = mProperties.get(PROPERTY_POS_BUTTON_TEXT);
        posText = posText == null ? "" : posText;
        String negText = mProperties.get(PROPERTY_NEG_BUTTON_TEXT);
        negText = negText == null ? "" : negText;
        String defaultText = mProperties.get(PROPERTY_INPUT_DEFAULT_TEXT);
        final EditText edit = (EditText)view.findViewById(R.id.etText);
        // The default text must be present in the map; the cursor is then placed after its last
        // character, e.g. length 5 puts it at index 5.
        edit.setText(defaultText);
        edit.setSelection(defaultText.length());

        builder.setView(view)
               .setPositiveButton(posText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mInputDialogCallback.clickPositiveButton(edit.getText().toString());

                    }
               })
               .setNegativeButton(negText, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       mInputDialogCallback.clickNegativeButton();
                   }
               });
    }

    private void setMutiChoiceListDialog(AlertDialog.Builder builder) {
        String posText = mProperties.get(PROPERTY_POS_BUTTON_TEXT);
        posText = posText == null ? "" : posText;
        String negText = mProperties.get(PROPERTY_NEG_BUTTON_TEXT);
        negText = negText == null ? "" : negText;

        builder.setPositiveButton(posText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mSelectedItems.size() > 0) {
                    // With nothing checked the callback is skipped, but the AlertDialog still
                    // closes, so the caller hears nothing in that case.
                    mMutiChoiceListDialogCallback.clickPositiveButton(mSelectedItems);
                }
            }
        })
                .setNegativeButton(negText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mMutiChoiceListDialogCallback.clickNegativeButton();

                    }
                })
                .setMultiChoiceItems(mListItem, null, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if (isChecked) {
                            // Items must be String instances because of these casts; on uncheck,
                            // remove drops the first equal string, so two items with the same text
                            // share one entry's fate.
                            mSelectedItems.add((String) mListItem[which]);
                        } else if (mSelectedItems.contains((String) mListItem[which])) {
                            mSelectedItems.remove((String) mListItem[which]);
                        }
                    }
                });

    }

    private void setMyWarningDialog(AlertDialog.Builder builder) {
        @SuppressLint("InflateParams") View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_warning, null);
        final CheckBox cbRemindAgian = (CheckBox) v.findViewById(R.id.cbRemindAgian);
        String posText = mProperties.get(PROPERTY_POS_BUTTON_TEXT);
        posText = posText == null ? "" : posText;

        builder.setView(v)
                .setPositiveButton(posText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reports true when the checkbox is left unchecked and false when it is
                        // checked.
                        mWarningDialogCallback.clickPositiveButton(!cbRemindAgian.isChecked());
                    }
                });

    }

    private void setGoFuncDialog(AlertDialog.Builder builder) {
        @SuppressLint("InflateParams")
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_gofunc, null);
        ImageButton btnResume = (ImageButton) v.findViewById(R.id.imgbtnResume);
        ImageButton btnSave = (ImageButton) v.findViewById(R.id.imgbtnSave);
        ImageButton btnCancel = (ImageButton) v.findViewById(R.id.imgbtnCancel);
        ImageButton btnNextStep = (ImageButton) v.findViewById(R.id.imgbtnNextStep);
        // Hidden by default and shown only for the Plan branch below.
        btnNextStep.setVisibility(View.GONE);

        if (mProperties.containsKey("GoType") &&
                GoActivity.GoType.valueOf(mProperties.get("GoType")) == GoActivity.GoType.Plan) {
            btnNextStep.setVisibility(View.VISIBLE);
            btnNextStep.setEnabled(true);
            if (mProperties.containsKey("NextTrainingTargetData")) {
                // A value of exactly "0" keeps the next-step button visible but disabled; any
                // other value or a missing key leaves it enabled.
                if (mProperties.get("NextTrainingTargetData").contentEquals("0")) {
                    btnNextStep.setEnabled(false);
                }
            }
        }

        // Buttons in a custom view do not close an AlertDialog on their own, so each listener
        // dismisses after its callback; the allowing-state-loss variant avoids an exception if the
        // activity has already saved its state.
        btnResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGoFuncDialogCallback.onResume();
                dismissAllowingStateLoss();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGoFuncDialogCallback.onSave();
                dismissAllowingStateLoss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGoFuncDialogCallback.onCancel();
                dismissAllowingStateLoss();
            }
        });

        btnNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGoFuncDialogCallback.onNext();
                dismissAllowingStateLoss();
            }
        });

        builder.setView(v);
    }

    /**
     * The constructor overwrites this default; it is only used if set before onCreateDialog runs.
     */
    private int mTimerSec = 10; // default
    /**
     * Kept in a field so the cancel button and onDismiss can remove pending countdown messages.
     */
    private Handler mCountdownHandler = null;
    private void setTimerCountdownDialog(AlertDialog.Builder builder) {
        @SuppressLint("InflateParams") View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_timer_countdown, null);
        final TextView tvText = (TextView) v.findViewById(R.id.tvText);
        ImageButton btnCancel = (ImageButton) v.findViewById(R.id.imgbtnCancel);
        // Shows the full count immediately; the first tick one second later shows one less.
        tvText.setText("" + mTimerSec);

        // Each message carries the number to display in arg1 and schedules the next with arg1 - 1
        // one second later; with mTimerSec = 10 the screen shows 10, 9, ..., 0, and the -1 message
        // arrives eleven seconds after opening.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int countsec = msg.arg1;
                // -1 is the end marker: the callback fires and no further message is scheduled.
                if (countsec == -1) {
                    mTimerCountdownDialogCallback.onTime();
                    try {
                        // Dismissing can throw here because this runs from a delayed message,
                        // possibly after the fragment has left its activity.
                        dismissAllowingStateLoss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    tvText.setText("" + countsec);
                    Message msg2 = new Message();
                    msg2.arg1 = countsec - 1;
                    sendMessageDelayed(msg2, 1000);
                }
            }
        };

        mCountdownHandler = handler;
        Message msg = new Message();
        // Starts the chain one step below the displayed value, so mTimerSec = 0 goes straight to
        // the -1 end marker after one second.
        msg.arg1 = mTimerSec - 1;
        handler.sendMessageDelayed(msg, 1000);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing messages first prevents onTime from also firing after the user has
                // cancelled.
                mCountdownHandler.removeCallbacksAndMessages(null);
                mTimerCountdownDialogCallback.onCancel();
                dismissAllowingStateLoss();
            }
        });

        builder.setView(v);
    }

    private void setGoAlertDialog(AlertDialog.Builder builder) {
        @SuppressLint("InflateParams") View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_go_alert, null);
        TextView tvMessage = (TextView)v.findViewById(R.id.tvText);
        TextView tvContext2 = (TextView)v.findViewById(R.id.tv_context2);
        TextView tvContext3 = (TextView)v.findViewById(R.id.tv_context3);
        tvMessage.setText(mProperties.get(PROPERTY_MSG_TEXT));

        String context2 = mProperties.get(PROPERTY_CONTEXT_TEXT1);
        String context3 = mProperties.get(PROPERTY_CONTEXT_TEXT2);
        // Each context line is hidden when its key is absent, so the layout collapses instead of
        // showing an empty row.
        tvContext2.setVisibility(context2 == null ? View.GONE : View.VISIBLE);
        tvContext3.setVisibility(context3 == null ? View.GONE : View.VISIBLE);
        tvContext2.setText(context2 == null ? "" : context2);
        tvContext3.setText(context3 == null ? "" : context3);


        // 自動消失
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                dismissAllowingStateLoss();
            }
        };

        // The message carries no data; any delivered message only dismisses the dialog.
        Message msg = new Message();
        handler.sendMessageDelayed(msg, 5000);

        builder.setView(v);
    }



    private void setCompleteRateDialog(AlertDialog.Builder builder) {
        @SuppressLint("InflateParams") View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_completerate, null);
        TextView tvMessage = (TextView)v.findViewById(R.id.tvText);
        ImageButton btnStop = (ImageButton)v.findViewById(R.id.imgbtnStop);
        // A missing message key passes null to setText, leaving the text view empty.
        tvMessage.setText(mProperties.get(PROPERTY_MSG_TEXT));

        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCompleteRateDialogCallback.onStop();
                dismissAllowingStateLoss();
            }
        });

        builder.setView(v);
    }

    private void setLoginTPDialog(AlertDialog.Builder builder) {
        @SuppressLint("InflateParams") View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_login_tp, null);
        TextView tvText = (TextView)v.findViewById(R.id.tvText);
        ImageButton btnIcon = (ImageButton)v.findViewById(R.id.imgbtnIcon);
        // This button, found by id imgbtn, reports onCancel, while the icon button above reports
        // onLoginTP.
        Button btnLogin = (Button) v.findViewById(R.id.imgbtn);

        btnIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoginTPDialogCallback.onLoginTP();
                dismissAllowingStateLoss();
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoginTPDialogCallback.onCancel();
                dismissAllowingStateLoss();
            }
        });

        builder.setView(v);
    }


    private void setGoNoDeviceDialog(AlertDialog.Builder builder) {
        @SuppressLint("InflateParams") View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_go_nodevice, null);
        Button btnOk  = (Button)v.findViewById(R.id.btnOK);
        Button btnCancel  = (Button)v.findViewById(R.id.btnCancel);

        // Unlike most custom-layout kinds, these listeners tolerate a null callback and still
        // close the dialog.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mGoNoDeviceDialogCallback!=null) {
                    mGoNoDeviceDialogCallback.clickPositiveButton();
                }
                dismissAllowingStateLoss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mGoNoDeviceDialogCallback!=null) {
                    mGoNoDeviceDialogCallback.clickNegativeButton();
                }

                dismissAllowingStateLoss();
            }
        });

        builder.setView(v);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stops a running countdown so onTime cannot fire after the dialog closes by any path;
        // other dialog kinds leave this field null.
        if (mCountdownHandler != null) {
            mCountdownHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Exceptions from adding the fragment, such as the IllegalStateException the framework
        // throws after the activity has saved state, are printed and the dialog is simply not
        // shown.
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
