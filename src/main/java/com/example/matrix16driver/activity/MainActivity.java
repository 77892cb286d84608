/*
 * Main screen of an app that drives a 16x16 LED matrix over Bluetooth. Buttons set a drawing mode
 * on MatrixView, and sendMatrix rotates the grid, packs it into 32 bytes, frames it with
 * CmdManager and sends it through the shared BluetoothManager. The text button opens a dialog, and
 * sendInputData starts a pool thread that renders text into MatrixUtil.matrixData, copies it into
 * the view with printMatrix and sends it, looping while sendChar is true. sendThreadFlag marks
 * that thread as alive, and btnStateReset spins on it. The Chinese/English radio buttons choose
 * the input filter, length limit and font, and the Bluetooth listeners update the connection icon
 * and battery view.
 */
package com.example.matrix16driver.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.example.matrix16driver.CmdManager;
import com.example.matrix16driver.IDeviceListListener;
import com.example.matrix16driver.R;
import com.example.matrix16driver.ScreenData;
import com.example.matrix16driver.SettingDialog;
import com.example.matrix16driver.base.BaseActivity;
import com.example.matrix16driver.bluetooth.BluetoothManager;
import com.example.matrix16driver.bluetooth.IBluetoothDataListener;
import com.example.matrix16driver.core.LocalThreadPools;
import com.example.matrix16driver.core.PriorityRunnable;
import com.example.matrix16driver.core.PriorityType;
import com.example.matrix16driver.utils.FileUtil;
import com.example.matrix16driver.utils.InputFilterMinMax;
import com.example.matrix16driver.utils.MatrixUtil;
import com.example.matrix16driver.utils.Utils;
import com.example.matrix16driver.view.BatteryView;
import com.example.matrix16driver.view.FlowLayoutView;
import com.example.matrix16driver.view.MatrixView;
import com.renvonia.bluetooth.data.BlueToothDeviceInfo;
import com.renvonia.bluetooth.interfaces.IBluetoothListener;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Typing one of these two words into the text dialog shows the voltage panel instead of
     * sending anything; "debug1" also shows the period/delay controls and their send button, while
     * "debug" hides them.
     */
    private final String VOLTAGE_DEBUG_TAG = "debug";
    private final String VOLTAGE_DEBUG_PW_TAG = "debug1";
    /**
     * Directory under external storage where MatrixUtil writes its test.png render; sendInputData
     * calls FileUtil.checkDir on it before starting the send thread.
     */
    private final String savePath = Environment.getExternalStorageDirectory().getPath() + "/DemoVendor/Matrix16/";
    private volatile boolean snakeRun = false; //贪吃蛇模式运行标志
    /**
     * Both flags are volatile because they cross threads: the UI thread clears sendChar to stop
     * the send thread, and the send thread clears sendThreadFlag to release the busy-wait in
     * btnStateReset.
     */
    private volatile boolean sendChar = false;   //发送文本标志
    private volatile boolean sendThreadFlag = false;   //文本发送线程是否运行（线程是否结束）

    private DeviceListView deviceListView;

    /**
     * 调弹端
     */
    private Button pwBtn;
    private EditText periodEdit;
    private EditText delayEdit;
    /**
     * One filter array is shared by the period and delay fields and limits them to 0..0xFFFF, the
     * range of an unsigned 16-bit value.
     */
    private InputFilter[] inputFiltersTD = {new InputFilterMinMax(0, 0xFFFF)};

    /**
     * The three arrays are indexed the same way as initBtns fills them. btnBackgroundSet uses each
     * view's tag as the index, so a view whose tag is 2 gets btnClickResId[2], the checkerboard
     * image.
     */
    private ImageView[] btns = new ImageView[4];
    private int[] btnUnclickResId = new int[4];
    private int[] btnClickResId = new int[4];

    private EditText inputEdit;
    private MatrixView matrixView;
    private TextView batTv;  //电量显示
    private TextView cmdTv;  //状态显示

    private SettingDialog settingDialog;

    private BatteryView batteryView;

    private ImageView aboutBtn;
    private Button gameBtn;

    private Button hiddenBtn; //隐藏电压显示控件

    private FlowLayoutView voltageLayout;

    private RadioButton zhRb, enRb;

    private Typeface defaultTf;  //默认字体
    private Typeface enTypeTf;   //汉字字体（用来显示英文的显示效果）

    private AlertDialog inputDialog;
    private View inputDialogView;

    private CmdManager cmdManager;

    private ImageView connBtn;

    private LinearLayout pwPeriodLayout, pwDelayLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The application keeps the screen metrics; showInputDialog later sizes its dialog from
        // the display width.
        myApplication.screenData = ScreenData.getInstance(this);
        // defaultTf renders Chinese text one character per frame in zhCharLoop; enTypeTf renders
        // the whole English string in one frame in enCharLoop.
        defaultTf = Typeface.createFromAsset(getAssets(), "fonts/msyh14m.ttf");
        enTypeTf = Typeface.createFromAsset(getAssets(), "fonts/DroidSansFallback.ttf");

        cmdManager = new CmdManager();
        initBtns();
        connBtn = findViewById(R.id.conn_btn);
        connBtn.setOnClickListener(this);
        pwPeriodLayout = findViewById(R.id.pw_period_layout);
        pwDelayLayout = findViewById(R.id.pw_delay_layout);
        batteryView = findViewById(R.id.view_battery);
        aboutBtn = findViewById(R.id.about_btn);
        gameBtn = findViewById(R.id.game_btn);
        hiddenBtn = findViewById(R.id.hidden_btn);
        pwBtn = findViewById(R.id.pw_btn);
        zhRb = findViewById(R.id.zh_rb);
        enRb = findViewById(R.id.en_rb);
        batTv = findViewById(R.id.bat_tv);
        cmdTv = findViewById(R.id.cmd_tv);
        // The status text and voltage panel start hidden; only the debug words in sendInputData
        // bring the voltage panel back.
        cmdTv.setVisibility(View.GONE);
        voltageLayout = findViewById(R.id.voltage_layout_group);
        voltageLayout.setVisibility(View.GONE);

        aboutBtn.setOnClickListener(this);
        gameBtn.setOnClickListener(this);
        hiddenBtn.setOnClickListener(this);
        pwBtn.setOnClickListener(this);
        zhRb.setOnClickListener(this);
        enRb.setOnClickListener(this);

        inputEdit = findViewById(R.id.input_edit);
        periodEdit = findViewById(R.id.period_edit);
        delayEdit = findViewById(R.id.delay_edit);
        periodEdit.setFilters(inputFiltersTD);
        delayEdit.setFilters(inputFiltersTD);

        inputEdit.addTextChangedListener(inputWatcher);

        matrixView = findViewById(R.id.matrix_view);
        matrixView.setTouch(true);
        // The settings dialog gets the same CmdManager, so both build frames the same way.
        settingDialog = new SettingDialog(this, myApplication, cmdManager);

        // initBluetooth must run first, because initDeviceDialog reads the device list adapters
        // from myApplication.bluetoothManager. zhEnInputSwitch then installs the filter that
        // matches the radio button checked at start.
        initBluetooth();
        initDeviceDialog();
        zhEnInputSwitch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown stops the view's animation, finishes every activity, stops Bluetooth data
        // processing and closes the thread pool, then ends the process with System.exit.
        matrixView.modeSet(MatrixView.Mode.STOP);
        removeALLActivity();
        myApplication.bluetoothManager.stopDataProcess();
        LocalThreadPools.getInstance().close();
        System.exit(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_layout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // The first switch only handles the language radio buttons. Their ids match no case in the
        // second switch, so a radio click does nothing more.
        switch (v.getId()) {
            case R.id.en_rb:
            case R.id.zh_rb:
                zhEnInputSwitch();
                break;
        }
        switch (v.getId()) {
            case R.id.setting_btn:  //设置
                btnBackgroundSet(R.id.setting_btn);
                if (settingDialog != null) {
                    settingDialog.showDialog(matrixView);
                }
                break;
            case R.id.light_btn: //全亮或清屏
                // The light button toggles. The first press lights every point and highlights the
                // button; the next press clears the grid and un-highlights all buttons. Either way
                // the resulting grid is sent.
                if (matrixView.getMode() != MatrixView.Mode.LIGHT_ALL) {
                    btnBackgroundSet(R.id.light_btn);
                    matrixView.modeSet(MatrixView.Mode.LIGHT_ALL);
                } else {
                    btnStateReset(R.id.light_btn);
                    matrixView.modeSet(MatrixView.Mode.CLEAR_ALL);
                }
                sendMatrix();
                break;
            case R.id.chess_btn:
                btnBackgroundSet(R.id.chess_btn);
                matrixView.modeSet(MatrixView.Mode.CHESS);
                sendMatrix();
                break;
            case R.id.send_btn: //发送
                // Text mode and snake mode don't run together, so the snake stops before a send
                // starts.
                if (snakeRun) {
                    matrixView.modeSet(MatrixView.Mode.SNAKE_STOP);
                    snakeRun = false;
                }
                // The send button toggles. A second press clears sendChar, which ends the send
                // thread's loop, and returns without showing the dialog. sendChar is set again only
                // after btnBackgroundSet has waited for that thread to end.
                if (sendChar == false) {
                    btnBackgroundSet(R.id.send_btn);
                    sendChar = true;
                    showInputDialog();
                } else {
                    sendChar = false;
                    return;
                }
                break;
            case R.id.about_btn:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.game_btn: //贪吃蛇模式
                // The snake toggle only changes the view's mode and sends no frame from here.
                if (snakeRun == false) {
                    matrixView.modeSet(MatrixView.Mode.SNAKE_START);
                } else {
                    matrixView.modeSet(MatrixView.Mode.SNAKE_STOP);
                }
                snakeRun = !snakeRun;
                break;
            case R.id.hidden_btn:  //隐藏 电压显示控件
                hiddenVoltageLayout();
                break;
            case R.id.pw_btn: //调弹控件
                sendPwParams();
                break;
            case R.id.conn_btn:
                // The connect button moves through three states: turn the adapter on, start a scan
                // when on but not connected, or close the connection when connected.
                if (!myApplication.bluetoothManager.isEnable()) {
                    myApplication.bluetoothManager.enableBlueTooth();
                } else if (!myApplication.bluetoothManager.isConnect()) {
                    myApplication.bluetoothManager.searchBlueTooth();
                } else {
                    myApplication.bluetoothManager.closeDevice(true);
                    System.out.println("断开中...");
                }
        }
    }

    private void initBtns() {
        btns[0] = findViewById(R.id.setting_btn);
        btns[1] = findViewById(R.id.light_btn);
        btns[2] = findViewById(R.id.chess_btn);
        btns[3] = findViewById(R.id.send_btn);
        btnClickResId[0] = R.drawable.btn_settings_s;
        btnClickResId[1] = R.drawable.btn_allon_s;
        btnClickResId[2] = R.drawable.btn_checkerboard_s;
        btnClickResId[3] = R.drawable.btn_character_s;
        btnUnclickResId[0] = R.drawable.btn_settings;
        btnUnclickResId[1] = R.drawable.btn_allon;
        btnUnclickResId[2] = R.drawable.btn_checkerboard;
        btnUnclickResId[3] = R.drawable.btn_character;
        for (ImageView btn : btns) {
            btn.setOnClickListener(this);
        }
    }

    /**
     * Resets all four button images, clears sendChar unless the send button itself is being set,
     * then spins on the UI thread until the send thread clears sendThreadFlag. zhCharLoop checks
     * sendChar before each character, so the wait lasts about one 1-second sleep plus one render.
     */
    private void btnStateReset(int resId) {
        for (int i = 0; i < btnUnclickResId.length; i++) {
            btns[i].setImageResource(btnUnclickResId[i]);
        }
        if (resId != R.id.send_btn && sendChar) {
            sendChar = false;
        }
        while (sendThreadFlag) ; //等待文本发送线程结束
    }

    private void btnBackgroundSet(int resId) {
        btnStateReset(resId);
        ImageView view = findViewById(resId);
        // The tag must parse as an int from 0 to 3. Any other tag throws here, before the image is
        // set.
        int tag = Integer.parseInt(view.getTag().toString());
        view.setImageResource(btnClickResId[tag]);
    }

    /**
     * Copies the flat, row-major MatrixUtil.matrixData into the view with 16 entries per row; for
     * example, index 37 goes to row 2, column 5.
     */
    private void printMatrix() {
        int i = 0;
        for (byte b : MatrixUtil.matrixData) {
            int row = i / 16, col = i % 16;
            matrixView.setPoints(row, col, b);
            i++;
        }
    }

    /**
     * Rotates the grid 90 degrees clockwise: rotate[j][15 - i] = points[i][j], so the top-left
     * point (0,0) lands at the top-right rotate[0][15].
     */
    private void sendMatrix() {
        byte[][] points = matrixView.getPoints();
        byte[][] rotate = new byte[16][16];
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 16; j++) {
                rotate[j][15 - i] = points[i][j];
            }
        }
        // 32 bytes are needed, two per rotated row for its 16 points.
        byte[] matrix = new byte[32];
        int i = 0;
        for (byte[] row : rotate) {
            byte[] bytes = new byte[2];
            for (int j = 0; j < row.length; j++) {
                // Bit j is taken from column 15 - j. It goes to byte j/8, at bit 7 - j%8. Each
                // point must be 0 or 1, so that the OR sets only its own bit.
                int k = j >> 3; // j >> 3; j / 8
                bytes[k] |= row[row.length - j - 1] << 7 - j % 8;
            }
            // Storing bytes[1] first means column c of a row ends up in matrix[2i + c/8] at bit
            // c%8, low bit first. For example, column 10 of rotated row 3 becomes matrix[7], bit
            // 2.
            matrix[i << 1] = bytes[1];
            matrix[(i << 1) + 1] = bytes[0];
            i++;
        }
        // The packed grid is wrapped in a data frame before it is sent.
        byte[] cmd = cmdManager.getFrameData(CmdManager.CmdFunc.data, matrix);
        System.out.println(Utils.bytesToHex(cmd));
        myApplication.bluetoothManager.sendDataBytes(cmd);
    }

    /**
     * 发送调弹行视控件设置的参数
     */
    private void sendPwParams() {
        try {
            String period = periodEdit.getText().toString();
            String delay = delayEdit.getText().toString();
            int periodInput, delayInput;
            periodInput = Integer.parseInt(period);
            delayInput = Integer.parseInt(delay);
            // The period must be at least twice the delay. Period 100 with delay 60 is rejected
            // (100 < 120), and with delay 50 it is accepted. An empty field makes parseInt throw,
            // and that exception's message is shown as a toast.
            if (periodInput < delayInput * 2) {
                Toast.makeText(myApplication, "Input error!", Toast.LENGTH_LONG).show();
                return;
            }
            byte[] params = cmdManager.getPwParams(periodInput, delayInput);
            byte[] cmd = cmdManager.getFrameData(CmdManager.CmdFunc.pw, params);
            System.out.println(Utils.bytesToHex(cmd));
            myApplication.bluetoothManager.sendDataBytes(cmd);
        } catch (Exception e) {
            Toast.makeText(myApplication, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void hiddenVoltageLayout() {
        voltageLayout.setVisibility(View.GONE);
    }

    private void displayVoltageLayout() {
        voltageLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 设置输入框过滤模式为中英文切换
     */
    private void zhEnInputSwitch() {
        // A language switch clears the field and zeroes the shared render buffer, so no glyph from
        // the other mode stays in it.
        inputEdit.setText("");
        Arrays.fill(MatrixUtil.matrixData, (byte) 0);
        if (zhRb.isChecked()) {
            inputEdit.setFilters(new InputFilter[]{zhTypeFilter});   //中文输入过滤
        } else {
            inputEdit.setFilters(new InputFilter[]{enTypeFilter});   //英文输入过滤
        }
    }

    /**
     * 输入框字符数量限制及字符切换检测
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Up to 10 characters in Chinese mode and 4 in English. setText fires this watcher
            // again, but the new length is within the limit, so it doesn't loop. The cursor is
            // then moved to the end.
            int limitLen = zhRb.isChecked() ? 10 : 4;
            if (s.length() > limitLen) {
                inputEdit.setText(s.subSequence(0, limitLen).toString()); //设置光标在最后
                inputEdit.setSelection(inputEdit.getText().toString().length());
            }
        }
    };

    /**
     * 汉字过滤模式
     */
    private InputFilter zhTypeFilter = new InputFilter() {
        // Accepts an insertion only if every character is something other than an ASCII letter;
        // returning "" drops the insertion, and null keeps it. A deletion passes a zero-length
        // source, so replacing it with "" changes nothing. These filters and the watcher only
        // apply to the main-screen input_edit, not to the dialog's input_et.
        Pattern pattern = Pattern.compile("[^a-zA-Z]+");
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher matcher = pattern.matcher(source.toString());
            if (!matcher.matches()) {
                return "";
            }
            return null;
        }
    };

    /**
     * 英文过滤模式
     */
    private InputFilter enTypeFilter = new InputFilter() {
        // Drops any insertion that contains a character in U+4E00..U+9FA5, the CJK Unified
        // Ideographs block.
        Pattern pattern = Pattern.compile("[^\u4e00-\u9fa5]+");
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher matcher = pattern.matcher(source.toString());
            if (!matcher.matches()) {
                return "";
            }
            return null;
        }
    };

    /**
     * Renders, shows and sends one character at a time, pausing 1 second after each. sendChar is
     * checked before every character, so "你好" gives two frames about a second apart, and then the
     * send thread's outer loop starts the text again.
     */
    private void zhCharLoop(String text) {
        for (int i = 0; i < text.length() && sendChar; i++) {
            String c = String.valueOf(text.charAt(i));
            MatrixUtil.createTxtBitmap(savePath + "test.png", c, defaultTf, true);
            printMatrix();
            sendMatrix();
            try {
                Thread.sleep(1000);   //延时1秒
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Renders the whole string into one frame and sends it without a pause, so the send thread's
     * outer loop resends it back to back until sendChar is cleared.
     */
    private void enCharLoop(String text) {
        MatrixUtil.createTxtBitmap(savePath + "test.png", text, enTypeTf, false);
        printMatrix();
        sendMatrix();
    }

    /**
     * The dialog is built once and reused. Each call restyles its window to be transparent and 90%
     * of the display width (1080 px gives 972), then sets the button listeners again. The local
     * inputEdit refers to the dialog's field and hides the screen field.
     */
    private void showInputDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        if (inputDialog == null) {
            inputDialogView = inflater.inflate(R.layout.dialog_input_view, null);
            inputDialog = new AlertDialog.Builder(this)
                    .setView(inputDialogView)
                    .show();
        } else if (!inputDialog.isShowing()) {
            inputDialog.show();
        }
        Window dialogWindow = inputDialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (0.9 * myApplication.screenData.getDisplayWidth());
        dialogWindow.setAttributes(lp);
        ImageView okBtn = inputDialogView.findViewById(R.id.ok_btn);
        Button cancelBtn = inputDialogView.findViewById(R.id.cancel_btn);
        final EditText inputEdit = inputDialogView.findViewById(R.id.input_et);
        inputEdit.setFocusable(true);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before sending; the send itself runs on the pool thread.
                inputDialog.dismiss();
                sendInputData(inputEdit.getText().toString());
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputDialog.dismiss();
                // Cancel clears sendChar and then resets all button images, which also waits for
                // any send thread to finish.
                sendChar = false;
                btnStateReset(R.id.send_btn);
            }
        });
    }

    private void sendInputData(final String input) {
        // Empty input and the two debug words just clear sendChar, so no thread is started.
        if (TextUtils.isEmpty(input)) {
            sendChar = false;
            return;
        } else if (VOLTAGE_DEBUG_TAG.equals(input)) {
            pwPeriodLayout.setVisibility(View.GONE);
            pwDelayLayout.setVisibility(View.GONE);
            pwBtn.setVisibility(View.GONE);
            displayVoltageLayout();
            sendChar = false;
            return;
        } else if (VOLTAGE_DEBUG_PW_TAG.equals(input)) {
            pwPeriodLayout.setVisibility(View.VISIBLE);
            pwDelayLayout.setVisibility(View.VISIBLE);
            pwBtn.setVisibility(View.VISIBLE);
            displayVoltageLayout();
            sendChar = false;
            return;
        }
        // Highlights the send button again. sendChar is still true here, and btnStateReset does
        // not clear it for send_btn.
        btnBackgroundSet(R.id.send_btn);
        FileUtil.checkDir(savePath);
        PriorityRunnable runnable = new PriorityRunnable(PriorityType.NORMAL, new Runnable() {
            @Override
            public void run() {
                // Raised inside the task, so btnStateReset's wait only covers a task that has
                // already started.
                sendThreadFlag = true;  //线程运行
                // Repeats the whole text until sendChar is cleared by a second send press, by
                // Cancel, or by any other highlighted button through btnStateReset.
                while (MainActivity.this.sendChar) {
                    if (zhRb.isChecked()) {
                        zhCharLoop(input);
                    } else {
                        enCharLoop(input);
                    }
                }
                // sendChar is cleared before sendThreadFlag, so when the busy-wait is released the
                // old loop is already over.
                sendChar = false;
                sendThreadFlag = false; //线程结束
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("停止发送");
                    }
                });
            }
        });
        LocalThreadPools.getInstance().getExecutorService().execute(runnable);
    }

    private IBluetoothListener bluetoothListener = new IBluetoothListener() {

        @Override
        public void overDiscovery() {
            // When a scan ends, the list's search indicator is stopped only if the list is on
            // screen.
            if (deviceListView.isShowing()) {
                deviceListView.searchStop();
            }
        }

        @Override
        public void onDiscovery() {

            if (deviceListView != null) {
                deviceListView.searchStart();
            }
        }

        @Override
        public void onConn(BlueToothDeviceInfo bTDevice) {
        }

        @Override
        public void connSuccess(BlueToothDeviceInfo bTDevice) {
            Toast.makeText(myApplication, "The connection was successful", Toast.LENGTH_LONG).show();
            connBtn.setImageResource(R.drawable.icon_bluetooth_on);
            // Receiving starts only after a connection succeeds; disConn stops it again.
            myApplication.bluetoothManager.revDataProcess();
        }

        @Override
        public void connFailed(BlueToothDeviceInfo bTDevice) {
            Toast.makeText(myApplication, "Connection failed", Toast.LENGTH_LONG).show();
            connBtn.setImageResource(R.drawable.icon_bluetooth_off);
        }

        @Override
        public void disConn() {
            // A disconnect while the data worker isn't running returns early, with no toast or
            // icon change.
            if (!myApplication.bluetoothManager.isWorkRun()) {
                return;
            }
            myApplication.bluetoothManager.stopDataProcess();
            Toast.makeText(myApplication, "Connection dropped", Toast.LENGTH_LONG).show();
            connBtn.setImageResource(R.drawable.icon_bluetooth_off);
        }

        @Override
        public void connectTimeout(BlueToothDeviceInfo bTDevice) {
            Toast.makeText(myApplication, "Connection timed out", Toast.LENGTH_LONG).show();
            connBtn.setImageResource(R.drawable.icon_bluetooth_off);
        }

        @Override
        public void reConnect(BlueToothDeviceInfo bTDevice) {
            Toast.makeText(myApplication, "Connect retrying", Toast.LENGTH_LONG).show();
        }

        @Override
        public void request() {

        }

        @Override
        public void slaveError() {

        }

    };

    private IBluetoothDataListener bluetoothDataListener = new IBluetoothDataListener() {
        @Override
        public void updateBat(final int bat) {

            System.out.printf("Bat: %s%n", bat);
            // Battery level changes are applied to the view on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    batteryView.setPower(bat);
                }
            });
        }
    };

    private void initBluetooth() {
        // If the application already holds a manager, this returns early, so this activity's
        // listeners are not registered on it again.
        if (myApplication.bluetoothManager != null) {
            Log.w(TAG, "蓝牙已完成初始化");
            return;
        }
        BluetoothManager.Builder builder = new BluetoothManager.Builder(this);
        // The connect timeout is 10 * 60 * 1000 = 600000 ms, which is ten minutes. The UUID is the
        // Bluetooth Serial Port Profile UUID, and the application's address filter limits which
        // devices are accepted.
        builder.setConnectTimeout(10 * 60 * 1000L);
        builder.setUUID("00001101-0000-1000-8000-00805F9B34FB");
        builder.setAddrFilter(myApplication.deviceAddrFilter);
        builder.setListener(bluetoothListener);

        myApplication.bluetoothManager = BluetoothManager.getInstance();
        myApplication.bluetoothManager.init(builder);
        myApplication.bluetoothManager.setDataListener(bluetoothDataListener);
        myApplication.bluetoothManager.enableBlueTooth();
    }

    private void initDeviceDialog() {
        // The list shows the manager's paired and available device adapters. Picking an entry
        // connects by its position and list type and then closes the list; stop ends the scan.
        deviceListView = new DeviceListView(
                this, myApplication.bluetoothManager.getbTPairedDeviceAdapter(),
                myApplication.bluetoothManager.getbTAvailableDeviceAdapter());
        deviceListView.setOnDeviceListListener(new IDeviceListListener() {
            @Override
            public void deviceSelected(int position, int listtype) {
                myApplication.bluetoothManager.connectDevice(position, listtype);
                deviceListView.close();
            }

            @Override
            public void stop() {
                if (myApplication.bluetoothManager != null) {
                    myApplication.bluetoothManager.stopSearchBlueTooth();
                }
            }
        });
    }
}
