/*
 * Builds the settings screen for the trigger and control buttons, loads each current value from
 * PersistenceManager, and writes back only the values the user changed when Save is pressed.
 * onCreate inflates the content and footer stubs, attaches a banner ad, then binds each slider
 * through NumericalSettingHelper, which maps a SeekBar's zero-based progress onto a min..max range
 * and keeps the starting value so isChanged can compare against it. Colour swatches, the check box
 * and the radio buttons keep paired Old/New ints, and their listeners update only New. Save adds
 * the flags from the three save methods into one number and broadcasts it locally with command 4
 * before finishing, while Cancel broadcasts command 3 with no data.
 */
package ca.dalvelor.handysoftkeys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import ca.dalvelor.handysoftkeys.PersistenceManager.I;
import ca.dalvelor.handysoftkeys.PersistenceManager.S;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * this class show the settings screen and also save the setting to the {@link ca.dalvelor.handysoftkeys.PersistenceManager}
 * the setting screen includes all 3 types of settings: Trigger button settings, Control button settings, and Executables control button.
 * it's basically dealing with how to show these widgets, and how to attach event handlers on them
 */
public class SettingsActivity extends Activity {
    /**
     * tag used in debug
     */
    private static final String TAG = "SettingsActivity";
    /**
     * Executable manager object
     */
    ExecutableManager em;
    /**
     * default keys and priority keys
     */
    String[] defaultKeys, priorityKeys;
    /**
     * 2-d array of the imageviews for the 6 buttons
     */
    ImageView[][] imageKeys = new ImageView[2][3];
    /**
     * Used both to read the starting values in onCreate and to write changed values in the save
     * methods.
     */
    PersistenceManager pm;
    Global gl;
    /**
     * Old is the stored colour at start and New the latest pick; a save method writes New only
     * when the two differ.
     */
    int controlButtonColourNew, controlButtonColourOld, triggerButtonColourNew, triggerButtonColourOld;
    /**
     * Both stay null until onCreate looks them up, which is why the alpha callbacks check them for
     * null before use.
     */
    BorderedRectangle triggerButtonColour = null, controlButtonColour = null;
    CheckBox controlButtonBackKeyCheck;
    /**
     * Stored as 1 for checked and 0 for unchecked, matching the persisted int.
     */
    int controlButtonBackKeyCheckNew, controlButtonBackKeyCheckOld;
    RadioButton stay, stayNo, ddEnabled;
    /**
     * controlButtonStayNew is set by the Yes radio button and also reset to 0 whenever the control
     * fade-off slider moves.
     */
    int controlButtonStayNew, controlButtonStayOld, ddNew, ddOld;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shared singletons, fetched first because every widget below is seeded from pm or sized
        // from gl.
        gl = Global.getInstance(this);
        pm = PersistenceManager.getInstance(this);
        em = ExecutableManager.getInstance();

        // Snapshot of the three stored key strings that saveKeySettings later compares back
        // against the stored values.
        defaultKeys = new String[]{
                pm.getStr(S._defaultKey1),
                pm.getStr(S._defaultKey2),
                pm.getStr(S._defaultKey3)
        };
        // New and Old start equal, so leaving a colour untouched produces no change flag on save.
        triggerButtonColourNew = triggerButtonColourOld = pm.getInt(I._triggerColor);
        controlButtonColourNew = controlButtonColourOld = pm.getInt(I._controlColor);

        setContentView(R.layout.settings_view);

        // The content stub must be inflated before the findViewById calls below, since the
        // settings widgets live in that layout.
        ViewStub stub = findViewById(R.id.settingsContent);
        stub.setLayoutResource(R.layout.settings_content);
        stub.inflate();

        ViewStub footer = findViewById(R.id.settingsFooter);
        footer.setLayoutResource(R.layout.settings_footer);
        footer.inflate();

        //ads
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // The banner is added to the viewAd container, which comes from the inflated layouts.
        LinearLayout layout = findViewById(R.id.viewAd);
        layout.addView(adView);

        // Load ads into Banner Ads
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Each save method writes its changed values to pm before the broadcast goes out.
        Button saveButton = findViewById(R.id.dialog_save);
        saveButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intentCall = new Intent("ca.dalvelor.handysoftkeys.CALLBACKTOSERVICE");
                        intentCall.putExtra("COMMAND", 4);
                        // The flags 16, 32 and 64 are distinct bits, so their sum works as a mask;
                        // changing only a trigger width and the control colour sends 16 + 0 + 32 =
                        // 48.
                        intentCall.putExtra("DATA", saveTriggerSettings() + saveControlSettings() + saveKeySettings());
                        LocalBroadcastManager.getInstance(SettingsActivity.this).sendBroadcast(intentCall);
                        // The activity closes right after the broadcast, so nothing here handles
                        // the reply.
                        finish();
                    }
                });


        Button cancelButton = findViewById(R.id.dialog_cancel);
        cancelButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intentCall = new Intent("ca.dalvelor.handysoftkeys.CALLBACKTOSERVICE");
                        // Cancel writes nothing to pm, so every pending New value and slider
                        // position is simply dropped.
                        intentCall.putExtra("COMMAND", 3);
                        LocalBroadcastManager.getInstance(SettingsActivity.this).sendBroadcast(intentCall);
                        finish();
                    }
                });

        TextView title1 = findViewById(R.id.triggerButtonWidthDescription);
        SeekBar seekBar1 = findViewById(R.id.triggerButtonWidthSeek);
        // Width runs from 5 to 55, so the SeekBar gets a max of 50 and a stored 60 is shown as 55.
        triggerButtonWidth = new NumericalSettingHelper(title1, seekBar1, pm.getInt(I._triggerWidth), 5, 55);

        TextView title2 = findViewById(R.id.triggerButtonHeightDescription);
        SeekBar seekBar2 = findViewById(R.id.triggerButtonHeightSeek);
        // Height runs from 5 up to twice gl.minRadius.
        triggerButtonHeight = new NumericalSettingHelper(title2, seekBar2, pm.getInt(I._triggerHeight), 5, gl.minRadius * 2);

        TextView title3 = findViewById(R.id.triggerButtonTransparencyDescription);
        SeekBar seekBar3 = findViewById(R.id.triggerButtonTransparencySeek);
        // Transparency runs from 0 to 255 and is applied directly as the preview's alpha.
        triggerButtonTransparency = new NumericalSettingHelper(title3, seekBar3, pm.getInt(I._triggerTransparency), 0, 255);
        AfterAction afa = new AfterAction() {
            @Override
            public void perform(NumericalSettingHelper nsh) {
                // Runs after the helper has written its percent label, so the two end values get a
                // word label instead of 0% or 100%.
                if (nsh.getValue() == 0) nsh.text.setText("[ invisible ]");
                if (nsh.getValue() == 255) nsh.text.setText("[ opaque ]");
                if (triggerButtonColour != null) triggerButtonColour.setAlpha(nsh.getValue());
            }
        };
        triggerButtonTransparency.setAfterAction(afa);
        // Called once by hand so the label matches the loaded value; triggerButtonColour is still
        // null at this point, which the null check above covers.
        afa.perform(triggerButtonTransparency);

        TextView title4 = findViewById(R.id.triggerButtonFadeOffSpeedDescription);
        SeekBar seekBar4 = findViewById(R.id.triggerButtonFadeOffSpeedSeek);
        // Fade-off speed for the trigger ranges from 0 to 1600.
        triggerButtonFadeOffSpeed = new NumericalSettingHelper(title4, seekBar4, pm.getInt(I._triggerFadeOffSpeed), 0, 1600);

        triggerButtonColour = findViewById(R.id.triggerButtonColour);
        triggerButtonColour.setMainColor(triggerButtonColourNew);
        // The preview starts with the loaded transparency, and the callback above keeps it in step
        // afterwards.
        triggerButtonColour.setAlpha(triggerButtonTransparency.getValue());
        triggerButtonColour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the pending New colour; its callback updates the preview and
                // New but leaves Old, so save still detects the change.
                new ColorPickerDialog(
                        SettingsActivity.this,
                        new ColorPickerDialog.OnColorChangedListener() {

                            @Override
                            public void colorChanged(int color) {
                                triggerButtonColour.setMainColor(color);
                                triggerButtonColourNew = color;
                            }
                        },
                        triggerButtonColourNew).show();
            }
        });

        TextView tv1 = findViewById(R.id.triggerButtonSyncColor);
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the control button's pending colour, not its stored one, onto the trigger
                // button.
                triggerButtonColour.setMainColor(controlButtonColourNew);
                triggerButtonColourNew = controlButtonColourNew;
            }
        });
        // The whole text is underlined to mark it as clickable.
        SpannableString content = new SpannableString(tv1.getText());
        content.setSpan(new UnderlineSpan(), 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv1.setText(content);

        TextView title5 = findViewById(R.id.controlButtonSizeDescription);
        SeekBar seekBar5 = findViewById(R.id.controlButtonSizeSeek);
        // Control size is limited to the range from gl.minRadius to gl.maxRadius.
        controlButtonSize = new NumericalSettingHelper(title5, seekBar5, pm.getInt(I._controlSize), gl.minRadius, gl.maxRadius);

        TextView title6 = findViewById(R.id.controlButtonTransparencyDescription);
        SeekBar seekBar6 = findViewById(R.id.controlButtonTransparencySeek);
        // The range is 55 to 255, so the control button can never be fully transparent and 0% on
        // its label means alpha 55.
        controlButtonTransparency = new NumericalSettingHelper(title6, seekBar6, pm.getInt(I._controlTransparency), 255 - 200, 255);
        controlButtonTransparency.setAfterAction(new AfterAction() {
            @Override
            public void perform(NumericalSettingHelper nsh) {
                if (controlButtonColour != null)
                    controlButtonColour.setAlpha(nsh.getValue());
            }
        });

        TextView title7 = findViewById(R.id.controlButtonFadeOffSpeedDescription);
        SeekBar seekBar7 = findViewById(R.id.controlButtonFadeOffSpeedSeek);
        controlButtonFadeOffSpeed = new NumericalSettingHelper(title7, seekBar7, pm.getInt(I._controlFadeOffSpeed), 100, 1600);
        // Moving the control fade-off slider switches the stay-permanently choice to No and clears
        // controlButtonStayNew.
        controlButtonFadeOffSpeed.setAfterAction(new AfterAction() {
            @Override
            public void perform(NumericalSettingHelper nsh) {
                // stay is looked up further down in onCreate, so this check covers any call before
                // that assignment.
                if (stay != null) {
                    stay.setChecked(false);
                    stayNo.setChecked(true);
                }
                controlButtonStayNew = 0;
            }
        });


        controlButtonColour = findViewById(R.id.controlButtonColour);
        controlButtonColour.setMainColor(controlButtonColourNew);
        controlButtonColour.setAlpha(controlButtonTransparency.getValue());
        // Uses the listener field declared at the end of the class, which opens the same kind of
        // picker for the control colour.
        controlButtonColour.setOnClickListener(controlColorListener);

        TextView tv2 = findViewById(R.id.controlButtonSyncColor);
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlButtonColour.setMainColor(triggerButtonColourNew);
                controlButtonColourNew = triggerButtonColourNew;
            }
        });
        SpannableString content2 = new SpannableString(tv2.getText());
        content2.setSpan(new UnderlineSpan(), 0, content2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv2.setText(content2);

        // Starts from the stored flag, and its listener keeps controlButtonBackKeyCheckNew as 1 or
        // 0.
        CheckBox controlButtonBackKeyCheck = findViewById(R.id.controlButtonBackKeyCheck);
        controlButtonBackKeyCheckOld = pm.getInt(I._controlKeepNormalAfterBackKeyPressed);
        controlButtonBackKeyCheckNew = controlButtonBackKeyCheckOld;
        controlButtonBackKeyCheck.setChecked(controlButtonBackKeyCheckNew == 1);
        controlButtonBackKeyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                controlButtonBackKeyCheckNew = isChecked ? 1 : 0;
            }
        });

        // Only the Yes button carries a listener; controlButtonStayNew tracks its checked state as
        // 1 or 0.
        stay = findViewById(R.id.controlButtonStayYes);
        controlButtonStayOld = pm.getInt(I._controlStayPermanently);
        controlButtonStayNew = controlButtonStayOld;
        stay.setChecked(controlButtonStayNew == 1);
        stay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                controlButtonStayNew = isChecked ? 1 : 0;
            }
        });
        stayNo = findViewById(R.id.controlButtonStayNo);

        // Drag-and-drop uses the same Old/New pattern as the other switches.
        ddEnabled = findViewById(R.id.dragDropEnabled);
        ddOld = pm.getInt(I._dragDropEnabled);
        ddNew = ddOld;
        ddEnabled.setChecked(ddNew==1);
        ddEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ddNew = isChecked ? 1 : 0;
            }
        });
    }

    /**
     * save key settings
     *
     * @return 64 if something has actually changed, 0 if nothing changed
     */
    private int saveKeySettings() {
        // Each of the three keys is compared with its stored string and written when it differs;
        // several changes still give 64, not a sum.
        int result = 0;
        if (!defaultKeys[0].equals(pm.getStr(S._defaultKey1))) {
            result = 64;
            pm.setStr(S._defaultKey1, defaultKeys[0]);
        }
        if (!defaultKeys[1].equals(pm.getStr(S._defaultKey2))) {
            result = 64;
            pm.setStr(S._defaultKey2, defaultKeys[1]);
        }
        if (!defaultKeys[2].equals(pm.getStr(S._defaultKey3))) {
            result = 64;
            pm.setStr(S._defaultKey3, defaultKeys[2]);
        }
        return result;
    }

    /**
     * save control button settings
     *
     * @return 32 if something actually changed, 0 if nothing changed
     */
    private int saveControlSettings() {
        // Any changed control value, colour or switch sets the result to 32 and writes only that
        // value.
        int result = 0;
        if (controlButtonSize.isChanged()) {
            result = 32;
            pm.setInt(I._controlSize, controlButtonSize.getValue());
        }
        if (controlButtonTransparency.isChanged()) {
            result = 32;
            pm.setInt(I._controlTransparency, controlButtonTransparency.getValue());
        }
        if (controlButtonFadeOffSpeed.isChanged()) {
            result = 32;
            pm.setInt(I._controlFadeOffSpeed, controlButtonFadeOffSpeed.getValue());
        }
        if (controlButtonColourNew != controlButtonColourOld) {
            result = 32;
            pm.setInt(I._controlColor, controlButtonColourNew);
        }

        if (controlButtonBackKeyCheckNew != controlButtonBackKeyCheckOld) {
            result = 32;
            pm.setInt(I._controlKeepNormalAfterBackKeyPressed, controlButtonBackKeyCheckNew);
        }
        if (controlButtonStayNew != controlButtonStayOld) {
            result = 32;
            pm.setInt(I._controlStayPermanently, controlButtonStayNew);
        }

        // A drag-and-drop change is written but leaves result untouched, so on its own it yields 0
        // here.
        if (ddNew != ddOld) {
            pm.setInt(I._dragDropEnabled, ddNew);
        }

        return result;
    }

    /**
     * save trigger button settings
     *
     * @return 16 if something actually changed, or 0 if nothing changed
     */
    private int saveTriggerSettings() {
        // Any changed trigger slider or colour sets the result to 16 and writes only that value.
        int result = 0;
        if (triggerButtonWidth.isChanged()) {
            result = 16;
            pm.setInt(I._triggerWidth, triggerButtonWidth.getValue());
        }
        if (triggerButtonHeight.isChanged()) {
            result = 16;
            pm.setInt(I._triggerHeight, triggerButtonHeight.getValue());
        }
        if (triggerButtonTransparency.isChanged()) {
            result = 16;
            pm.setInt(I._triggerTransparency, triggerButtonTransparency.getValue());
        }
        if (triggerButtonFadeOffSpeed.isChanged()) {
            result = 16;
            pm.setInt(I._triggerFadeOffSpeed, triggerButtonFadeOffSpeed.getValue());
        }
        if (triggerButtonColourNew != triggerButtonColourOld) {
            result = 16;
            pm.setInt(I._triggerColor, triggerButtonColourNew);
        }
        return result;
    }

    /**
     * Inflates the main menu; returning true lets it be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * show the about dialog
     *
     * @param item about menu is clicked
     */
    public void openAbout(MenuItem item) {
        // Opens the about dialog on top of this activity.
        new AboutDialog(SettingsActivity.this).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // adView is set in onCreate, so the check covers a resume before that assignment.
        if (adView != null)
            adView.resume();
    }

    /**
     * pause the ad view
     */
    @Override
    public void onPause() {
        // The ad is paused before the superclass call, the reverse of the order in onResume.
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The ad view is destroyed before the activity finishes its own teardown.
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }

    /**
     * the adViews
     */
    private AdView adView;


    /**
     * A basic implementation of OnSeekBarChangeListener to avoid having to
     * implement unimplemented methods
     *
     * @see android.widget.SeekBar.OnSeekBarChangeListener
     */
    abstract class OnSeekBarChangeAdapter
            implements SeekBar.OnSeekBarChangeListener {
        /**
         * The tracking callbacks are left empty so that subclasses only need to implement
         * onProgressChanged.
         */
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // nothing to do here
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // nothing to do here
        }
    }

    /**
     * The seven sliders are created in onCreate and read by saveTriggerSettings and
     * saveControlSettings.
     */
    NumericalSettingHelper triggerButtonWidth, triggerButtonHeight, triggerButtonTransparency,
        triggerButtonFadeOffSpeed, controlButtonSize, controlButtonTransparency, controlButtonFadeOffSpeed;

    /**
     * Ties one label and one SeekBar to an integer range, shows progress as a percent and reports
     * whether the value moved from its start.
     */
    class NumericalSettingHelper {
        TextView text;
        SeekBar bar;
        AfterAction afterAction;
        /**
         * old is the clamped starting value; min and max bound the range that getValue returns.
         */
        int old, min, max;

        NumericalSettingHelper(TextView text, SeekBar bar) {
            // Falls back to a start of 50 within the range 0 to 100.
            this(text, bar, 50);
        }

        public NumericalSettingHelper(TextView text, SeekBar bar, int old) {
            this(text, bar, old, 0, 100);
        }

        public NumericalSettingHelper(TextView text, SeekBar bar, int old, int min, int max) {
            this.text = text;
            this.bar = bar;
            this.old = old;
            this.min = min;
            this.max = max;
            // A stored value out of range is clamped, for example 70 with range 5 to 55 becomes
            // 55; if the slider is not moved, isChanged stays false and the stored 70 is not
            // rewritten.
            if (this.old < min) this.old = min;
            if (this.old > max) this.old = max;
            // SeekBar progress always starts at 0, so the range is shifted down by min; for 5 to
            // 55 with old 30, max becomes 50 and progress 25.
            bar.setMax(max - min);
            bar.setProgress(this.old - min);
            text.setText("[ " + getPercent() + "% ]");
            // The listener is attached after setProgress, so the initial position does not trigger
            // the label update or the after-action.
            bar.setOnSeekBarChangeListener(new OnSeekBarChangeAdapter() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    NumericalSettingHelper.this.text.setText("[ " + getPercent() + "% ]");
                    // The after-action is optional and runs after the percent label, so it can
                    // override the label text.
                    if (afterAction != null) afterAction.perform(NumericalSettingHelper.this);
                }
            });
        }

        public boolean isChanged() {
            // Compares against the clamped starting value, not the raw stored one.
            return old != getValue();
        }

        public int getValue() {
            // Undoes the shift, for example progress 25 with min 5 gives 30.
            return bar.getProgress() + min;
        }

        private int getPercent() {
            // Integer division truncates, for example progress 25 of max 50 gives 50 and progress
            // 1 of 3 gives 33.
            return bar.getProgress() * 100 / bar.getMax();
        }

        public void setAfterAction(AfterAction afa) {
            // Only one after-action is kept, and a later call replaces the earlier one.
            this.afterAction = afa;
        }
    }

    /**
     * A callback hook that runs after each slider change, letting one screen element react to
     * another.
     */
    interface AfterAction {
        void perform(NumericalSettingHelper nsh);
    }

    /**
     * Created with the activity, before onCreate; it only reads controlButtonColour when clicked,
     * and onCreate has assigned that field by then.
     */
    View.OnClickListener controlColorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new ColorPickerDialog(
                    SettingsActivity.this,
                    new ColorPickerDialog.OnColorChangedListener() {
                        @Override
                        public void colorChanged(int color) {
                            controlButtonColourNew = color;
                            controlButtonColour.setMainColor(color);
                        }
                    },
                    controlButtonColourNew).show();
        }
    };
}
