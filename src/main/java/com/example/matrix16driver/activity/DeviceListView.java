/*
 * Modal dialog listing paired and discovered devices from adapters the caller supplies. A tap on a
 * row in either list is reported to the registered IDeviceListListener with its position and the
 * list it came from, and any dismissal reports stop. searchStart shows the dialog and blocks
 * outside-touch cancel while a search runs, and searchStop allows it again.
 */
package com.example.matrix16driver.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.example.matrix16driver.IDeviceListListener;
import com.example.matrix16driver.R;

import java.util.Arrays;

public class DeviceListView extends Dialog {
    // Member fields
    private static final String TAG = "DeviceList";
    private IDeviceListListener mIDeviceListListener;
    private ListView mPairedDeviceListView, mAvailableDeviceListView;
    private ImageButton cancelBtn;
    private Context mContext;

    /**
     * Must be called before the dialog is dismissed, because the dismiss handler calls the
     * listener without a null check.
     */
    public void setOnDeviceListListener(IDeviceListListener iDeviceListListener) {
        mIDeviceListListener = iDeviceListListener;
    }

    /**
     * Constructor function, set the adapter and set the callback function
     */
    public DeviceListView(Context context, ArrayAdapter<String> adapterPaired,
                          ArrayAdapter<String> adapterFound) {
        super(context);
        // Has to come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // Remove dialog title bar
        View layoutDlg = View.inflate(context, R.layout.dialog_device_listview, null);
        this.setContentView(layoutDlg); // Set the layout
        Window window = this.getWindow(); // Get the window object
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // Transparent window background
        WindowManager.LayoutParams lp = window.getAttributes(); // Set the dialog size and background darkness
        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The dialog takes 80% of the screen height and 90% of its width; dimAmount 0.8 sets how
        // dark the content behind it gets.
        lp.height = (int) (dm.heightPixels * 0.8);
        lp.width = (int) (dm.widthPixels * 0.9);
        lp.dimAmount = 0.8f;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // Set the dimming
        mContext = context;
        mPairedDeviceListView = layoutDlg.findViewById(R.id.device_paired_list);
        mPairedDeviceListView.setAdapter(adapterPaired);
        // mDeviceClickListener is a field initializer, which runs before this constructor body, so
        // it is already set here; both lists share it.
        mPairedDeviceListView.setOnItemClickListener(mDeviceClickListener);
        mAvailableDeviceListView = layoutDlg.findViewById(R.id.device_available_list);
        mAvailableDeviceListView.setAdapter(adapterFound);
        mAvailableDeviceListView.setOnItemClickListener(mDeviceClickListener);
        cancelBtn = layoutDlg.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // isShowing is already false during this callback, so close does not dismiss a
                // second time.
                close();
                mIDeviceListListener.stop();
            }
        });
    }

    /**
     * When the Item of the device list is clicked, it will be called
     */
    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            try {
                // The parent's id tells which list was tapped: 1 for available, 0 for paired, so
                // tapping the third available row reports (2, 1).
                int listtype = parent.getId() == R.id.device_available_list ? 1 : 0;
                mIDeviceListListener.deviceSelected(position, listtype);
            } catch (Exception exce) {
                Log.e(TAG, Arrays.toString(exce.getStackTrace()));
            }
        }
    };

    /**
     * Search started
     */
    public void searchStart() {
        // Outside taps cannot cancel the dialog while a search is running.
        this.setCanceledOnTouchOutside(false);
        this.show();
    }

    /**
     * Search ended
     */
    public void searchStop() {
        // Does not hide the dialog; it only lets an outside tap dismiss it again, which then also
        // triggers the listener's stop.
        this.setCanceledOnTouchOutside(true);
    }

    /**
     * Close the dialog if it is showing
     */
    public void close() {
        // The guard makes repeated calls harmless.
        if (isShowing())
            this.dismiss();
    }

}
