/*
 * Popup form for six voltage values. On confirm it parses them, packs them with two zero slots
 * into CmdManager's 32-byte voltage payload, frames that with the voltage command and sends it
 * through the application's Bluetooth manager. Showing the popup dims the host activity to half
 * alpha, and each close path shown restores full alpha. Parse or send errors appear as a toast
 * instead of propagating.
 */
package com.example.matrix16driver;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.example.matrix16driver.utils.DecimalWatcher;
import com.example.matrix16driver.utils.DisplayUtil;
import com.example.matrix16driver.utils.InputFilterMinMax;
import com.example.matrix16driver.utils.Utils;

public class SettingDialog extends PopupWindow {
    private EditText vonEdit;
    private EditText voffEdit;
    private EditText vddEdit;
    private EditText vssEdit;
    private EditText vhEdit;
    private EditText vlEdit;
    private ImageView closeBtn;
    private ImageView voltageBtn;
    /**
     * One watcher instance is shared by all six fields.
     */
    private DecimalWatcher decimalWatcher = new DecimalWatcher(-1, 3);
    private CmdManager cmdManager;
    private MyApplication myApplication;
    /**
     * Range limits: ±10 for the vh and vl fields, ±15 for the other four.
     */
    private InputFilter[] inputFilter10 = {new InputFilterMinMax(-10f, 10f)};
    private InputFilter[] inputFilter15 = {new InputFilterMinMax(-15f, 15f)};
    private Activity activity;

    private Context context;

    public SettingDialog(Context context, MyApplication myApplication, CmdManager cmdManager) {
        super(context);
        // The context must be an Activity or this cast fails; the activity is needed to change the
        // window background alpha.
        activity = (Activity) context;
        this.context = context;
        this.cmdManager = cmdManager;
        this.myApplication = myApplication;
        setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.radio_dialog_bg));
        // The popup spans 90% of the display width; being focusable and outside-touchable lets a
        // tap outside dismiss it.
        setWidth((int) (ScreenData.getInstance(activity).getDisplayWidth() * 0.9));
        setOutsideTouchable(true);
        setFocusable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_setting, null, false);
        setContentView(view);
        initView(view);
    }

    private void initView(View view) {
        vonEdit = view.findViewById(R.id.von_edit);
        voffEdit = view.findViewById(R.id.voff_edit);
        vddEdit = view.findViewById(R.id.vdd_edit);
        vssEdit = view.findViewById(R.id.vss_edit);
        vhEdit = view.findViewById(R.id.vh_edit);
        vlEdit = view.findViewById(R.id.vl_edit);
        vonEdit.setFilters(inputFilter15);
        voffEdit.setFilters(inputFilter15);
        vddEdit.setFilters(inputFilter15);
        vssEdit.setFilters(inputFilter15);

        vhEdit.setFilters(inputFilter10);
        vlEdit.setFilters(inputFilter10);
        vonEdit.addTextChangedListener(decimalWatcher);
        voffEdit.addTextChangedListener(decimalWatcher);
        vddEdit.addTextChangedListener(decimalWatcher);
        vssEdit.addTextChangedListener(decimalWatcher);
        vhEdit.addTextChangedListener(decimalWatcher);
        vlEdit.addTextChangedListener(decimalWatcher);
        closeBtn = view.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDialog();
            }
        });
        voltageBtn = view.findViewById(R.id.voltage_btn);
        voltageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes even when sending failed, after the toast has been queued.
                sendVoltage();
                closeDialog();
            }
        });
        // Covers dismissals that bypass closeDialog, such as an outside tap, so the dim does not
        // stay behind.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                DisplayUtil.setBgAlpha(activity, 1f);
            }
        });
    }

    private void sendVoltage() {
        // An empty or malformed field throws NumberFormatException into the catch, so nothing is
        // sent unless all six fields parse.
        try {
            float von = Float.parseFloat(vonEdit.getText().toString());
            float voff = Float.parseFloat(voffEdit.getText().toString());
            float vdd = Float.parseFloat(vddEdit.getText().toString());
            float vss = Float.parseFloat(vssEdit.getText().toString());
            float vh = Float.parseFloat(vhEdit.getText().toString());
            float vl = Float.parseFloat(vlEdit.getText().toString());
            // Eight slots fill the 32-byte payload, and the last two are sent as zero; the framed
            // command is 2 + 32 + 2 = 36 bytes.
            float[] voltageParams = new float[]{von, voff, vdd, vss, vh, vl, 0f, 0f};
            byte[] voltageData = cmdManager.getVoltage(voltageParams);
            byte[] cmd = cmdManager.getFrameData(CmdManager.CmdFunc.voltage, voltageData);
            System.out.println(Utils.bytesToHex(cmd));
            myApplication.bluetoothManager.sendDataBytes(cmd);
        } catch (Exception e) {
            Toast.makeText(myApplication, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void showDialog(View view) {
        // Dims first so the background is already faded when the popup appears centered over the
        // view's window.
        DisplayUtil.setBgAlpha(activity, 0.5f);
        showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    public void closeDialog() {
        dismiss();
        // dismiss already fires the dismiss listener, which sets this same alpha.
        DisplayUtil.setBgAlpha(activity, 1f);
    }
}
