/*
 * Drives the control screen for one air conditioner, picked by the MAC of the device passed in the
 * launch bundle, and keeps it in step with the device over the shared socket. User taps, checkbox
 * presses and ring drags become JSON SocketMessageInfo messages, each sent through the
 * single-argument sendAirControl. Device replies arrive in airCallBack and redraw the same widgets
 * through setscreenStatusInfo and setTempSensorInfo. The fields temp, shineitemp and deviceConnect
 * are shared between these paths and a once-a-second polling thread. setResultAir must run before
 * leaving, because it unregisters the callback and the init listener that onCreate installs.
 */
package com.drarotor.environmentair.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarotor.environmentair.R;
import com.drarotor.environmentair.app.MyApplication;
import com.drarotor.environmentair.base.MyBaseActivity;
import com.drarotor.environmentair.bean.ContentBean;
import com.drarotor.environmentair.bean.PopAddDeviceBean;
import com.drarotor.environmentair.bean.ScreenStatusInfoBean;
import com.drarotor.environmentair.bean.TempSensorInfoBean;
import com.drarotor.environmentair.socket.SocketHelper;
import com.drarotor.environmentair.socket.SocketMessageInfo;
import com.drarotor.environmentair.utils.MyCallBack;
import com.drarotor.environmentair.view.CirqueProgressControlView;
import com.drarotor.environmentair.view.FallObject;
import com.drarotor.environmentair.view.FallingView;
import com.drarotor.environmentair.view.MyScrollView;

import java.util.HashMap;
import java.util.Map;

public class AirActivity extends MyBaseActivity implements MyCallBack {
    String TAG = "AirActivity";
    TextView tv_location, tv_temp, tv_set, tv_out, tv_energy_saving, tv_mode, tvENVStatus, tvJDQStatus,
            tv_cu_temp, tv_humidity, tv_pm, tv_cu_ppm, tv_hcho, tv_tvoc,tvDevicesStatus;
    ImageView img_jian, img_jia, timg,ivTJ;
    CirqueProgressControlView controlView;
    LinearLayout ly_control, ly_bg, ly_temp;
    MyScrollView scrollView;

    /**
     * Target temperature in °C, moved in 0.5 steps, and the one value behind the label, the ring
     * position and every SetTemp message.
     */
    float temp = 5;
    /**
     * Ring progress range; progress is temp times two, so 10..70 spans the same 5..35 °C as
     * mintempF and maxtempF.
     */
    int minProgress = 10, maxProgress = 70;
    float mintempF = 5, maxtempF = 35;
    /**
     * Indoor temperature from the environment sensor, starting at 24 until a reading arrives; the
     * mode colouring compares the target temperature with it.
     */
    double shineitemp = 24;
    PopAddDeviceBean info = null;
    CheckBox check_cool, check_hot, check_open, check_daily, check_out, check_energy_saving;
    SocketMessageInfo messageInfoSend = null;
    /**
     * Every outgoing message is addressed with this MAC, and airCallBack drops incoming messages
     * whose MAC differs.
     */
    String MAC = "";
    /**
     * Handles the back arrow, the plus and minus buttons and the two cover labels over away and
     * energy saving.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    setResultAir();
                    finish();
                    break;
                case R.id.img_jia:
                    // The bounds stop at the range ends: from 34.5 one press gives 35.0, and the
                    // next press fails the test and sends nothing.
                    if (temp < maxtempF) {
                        temp += 0.5;
                        setTemp();
                        sendAirControl("SetTemp", temp);
                    }
                    break;
                case R.id.img_jian:
                    if (temp > mintempF) {
                        temp -= 0.5;
                        setTemp();
                        sendAirControl("SetTemp", temp);
                    }
                    break;
                case R.id.tv_out:
                // closeAir shows these labels and openAir hides them, so they only catch taps
                // while the air conditioner is off and answer with a hint to switch it on first.
                case R.id.tv_energy_saving:
                    showToast("请先打开空调");
                    break;
            }
        }
    };

    /**
     * Neutral background colour, used whenever the air conditioner is off or the target gives no
     * heating or cooling effect.
     */
    int colorAir = R.color.colorTextHuiRadio;

    @Override
    protected void onStart() {
        super.onStart();
        // Asks the device for its full state each time the screen becomes visible; the reply comes
        // back as an "init" message in airCallBack.
        initAirData();
    }

    boolean isopen = false;
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // only react to user presses, not to programmatic setChecked calls
            if (buttonView.isPressed()) {
                // Each checkbox's tag holds the intent name sent for it; check_out and
                // check_energy_saving replace it with "Normal" when unchecked.
                String intent = (String) buttonView.getTag();
                switch (buttonView.getId()) {
                    case R.id.check_open:
                        if (isChecked) {
                            isopen = true;
                            controlView.setCandraw(true, 4);
                            openAir();

                        } else {
                            closeAir();
                        }
                        break;
                    case R.id.check_cool:
                        // Plus and minus only work while cooling or heating is checked, and
                        // sendAirControl keeps this setting when it re-enables the controls.
                        img_jia.setEnabled(isChecked);
                        img_jian.setEnabled(isChecked);
                        if (isChecked) {
                            // Cooling and heating exclude each other; this programmatic uncheck is
                            // not pressed, so the listener sends nothing for it.
                            check_hot.setChecked(false);
                            setTemp();
                        } else {
                            // With neither mode left, the panel shows the neutral look with the
                            // leaf decoration and an empty mode label.
                            controlAir(colorAir, R.mipmap.controller_air, R.mipmap.info_background_air, R.mipmap.leaf, "");
                        }
                        break;
                    case R.id.check_hot:
                        img_jia.setEnabled(isChecked);
                        img_jian.setEnabled(isChecked);
                        if (isChecked) {
                            check_cool.setChecked(false);
                            setTemp();
                        } else {
                            controlAir(colorAir, R.mipmap.controller_air, R.mipmap.info_background_air, R.mipmap.leaf, "");
                        }
                        break;
                    case R.id.check_out:
                        controlView.setCandraw(!isChecked, 1);
                        if (isChecked) {
                            check_daily.setChecked(false);
                            check_energy_saving.setChecked(false);
                        } else {
                            check_daily.setChecked(true);
                            // Unchecking away returns the panel to daily mode, and the message
                            // sent is "Normal" with isOpen false rather than the away intent.
                            intent = "Normal";
                        }
                        Log.e("tag", "========controlView.isCandraw()===>" + controlView.isCandraw());
                        break;
                    case R.id.check_energy_saving:
                        controlView.setCandraw(!isChecked, 2);
                        if (isChecked) {
                            check_daily.setChecked(false);
                            check_out.setChecked(false);
                        } else {
                            check_daily.setChecked(true);
                            intent = "Normal";
                        }

                        Log.e("tag", "========controlView.isCandraw()===>" + controlView.isCandraw());
                        break;
                    case R.id.check_daily:
                        // Daily only acts when checked; unchecking it by hand sends its intent
                        // with false and leaves the other modes unchanged.
                        if (isChecked) {
                            check_out.setChecked(false);
                            check_energy_saving.setChecked(false);
                            controlView.setCandraw(true, 0);
                        }
                        break;
                }
                // Exactly one message per user press, carrying the checkbox's new state as isOpen.
                sendAirControl(intent, isChecked);
            }
        }
    };
    Animation rotate = null;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_air);
        // Registers for device messages; setResultAir removes the registration again.
        MainActivity.addCallBack(this);
        tv_location = findViewById(R.id.tv_location);
        // The launching screen must supply a bundle named "bundle" holding "info", and the MAC and
        // location both come from it.
        info = (PopAddDeviceBean) getIntent().getBundleExtra("bundle").getSerializable("info");
        Log.e(TAG, "onCreate: info== " + gson.toJson(info));
        MAC = info.getMac();

        tv_location.setText(info.getLocation());

        tvENVStatus = findViewById(R.id.tvENVStatus);
        tvJDQStatus = findViewById(R.id.tvJDQStatus);
        ivTJ=findViewById(R.id.ivTJ);
        tvDevicesStatus=findViewById(R.id.tvDevicesStatus);
        fallingView = findViewById(R.id.fallingView);
        controlView = findViewById(R.id.cirqueProgressControlView);
        controlView.setIsAnim(false);
        scrollView = findViewById(R.id.scrollView);
        ly_control = findViewById(R.id.ly_control);
        ly_bg = findViewById(R.id.ly_bg);
        ly_temp = findViewById(R.id.ly_temp);
        check_cool = findViewById(R.id.check_cool);
        check_hot = findViewById(R.id.check_hot);
        check_open = findViewById(R.id.check_open);
        check_daily = findViewById(R.id.check_daily);
        check_out = findViewById(R.id.check_out);
        check_energy_saving = findViewById(R.id.check_energy_saving);
        tv_out = findViewById(R.id.tv_out);
        tv_energy_saving = findViewById(R.id.tv_energy_saving);
        tv_temp = findViewById(R.id.tv_temp);
        tv_set = findViewById(R.id.tv_set);
        tv_mode = findViewById(R.id.tv_mode);
        img_jian = findViewById(R.id.img_jian);
        img_jia = findViewById(R.id.img_jia);
        timg = findViewById(R.id.timg);
        tv_cu_temp = findViewById(R.id.tv_cu_temp);
        tv_humidity = findViewById(R.id.tv_humidity);
        tv_pm = findViewById(R.id.tv_pm);
        tv_cu_ppm = findViewById(R.id.tv_cu_ppm);
        tv_hcho = findViewById(R.id.tv_hcho);
        tv_tvoc = findViewById(R.id.tv_tvoc);


        controlView.setNestedScrollingEnabled(false);
        // Sets the ring to 10..70, so every drag position maps to half a degree.
        controlView.setProgressRange(minProgress, maxProgress);
        check_cool.setOnCheckedChangeListener(checkedChangeListener);
        check_hot.setOnCheckedChangeListener(checkedChangeListener);
        check_open.setOnCheckedChangeListener(checkedChangeListener);
        check_out.setOnCheckedChangeListener(checkedChangeListener);
        check_daily.setOnCheckedChangeListener(checkedChangeListener);
        check_energy_saving.setOnCheckedChangeListener(checkedChangeListener);
        controlView.setOnCirqueProgressChangeListener(new CirqueProgressControlView.OnCirqueProgressChangeListener() {
            @Override
            public void onChange(int startProgress, int endProgress, int progress) {
                // Progress becomes °C by halving, e.g. progress 47 gives 23.5.
                temp = progress / 2F;
                Log.e(TAG, "onChange: " + progress + "\n" + temp);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_temp.setText(temp + "℃");
                        // While dragging, only the colours follow the finger; nothing is sent yet.
                        setcontrolViewforOnchange();
                    }
                });

            }

            @Override
            public void onChangeEnd(int startProgress, int endProgress, int progress) {
                temp = progress / 2F;
                Log.e(TAG, "onChangeEnd: " + temp);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_temp.setText(temp + "℃");
                        setcontrolView();
                        // Only releasing the ring sends SetTemp, so a drag produces one message
                        // instead of one per step.
                        sendAirControl("SetTemp", temp);
                    }
                });

            }
        });


        ivTJ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a SoftReBoot request with no content; it goes through the same send path,
                // so the control lock and the failure toast apply to it too.
                SocketMessageInfo info=new SocketMessageInfo();
                info.setMac(MAC);
                info.setIntent("SoftReBoot");
                info.setUserId(MyApplication.userId);
                sendAirControl(gson.toJson(info));
            }
        });

        findViewById(R.id.back).setOnClickListener(clickListener);
        img_jia.setOnClickListener(clickListener);
        img_jian.setOnClickListener(clickListener);
        tv_out.setOnClickListener(clickListener);
        tv_energy_saving.setOnClickListener(clickListener);


        // refresh the device connection status once a second
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // ends once the activity is destroyed
                    while (!isDestroyed()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (deviceConnect) {
                                    tvDevicesStatus.setVisibility(View.GONE);
                                } else {
                                    tvDevicesStatus.setVisibility(View.VISIBLE);
                                }

                                // deviceConnect is written by airCallBack on the UI thread, so
                                // reading it inside this posted runnable stays on that thread.
                                setCanClick(deviceConnect);

                            }
                        });
                        // The loop checks isDestroyed once per second, so the thread ends within
                        // about a second after the activity is destroyed.
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();


        // SocketHelper holds a single listener field, so this replaces any earlier one; whenever
        // the socket starts initialising, the device state is requested again.
        SocketHelper.getInstance().onInitBegin = new SocketHelper.OnInitListener() {
            @Override
            public void initBegin() {
                initAirData();
            }
        };
    }

    /**
     * Locks or unlocks the controls to match the connection flag, and lets the ring be dragged
     * only when connected, switched on and in daily mode.
     */
    private void setCanClick(boolean deviceConnect) {
        check_cool.setClickable(deviceConnect);
        check_hot.setClickable(deviceConnect);
        check_energy_saving.setClickable(deviceConnect);
        check_out.setClickable(deviceConnect);
        check_open.setClickable(deviceConnect);
        img_jian.setClickable(deviceConnect);
        img_jia.setClickable(deviceConnect);
        // away, energy-saving and air off keep the ring locked
        controlView.setCandraw(deviceConnect && check_open.isChecked() && !check_out.isChecked()
                && !check_energy_saving.isChecked(), 10);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        // The back key returns the same result as the back arrow before the default key handling
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResultAir();
        }
        return super.onKeyDown(keyCode, event);

    }


    /**
     * Repaints the whole mode look: background, ring handle, temperature panel and mode label, and
     * it replaces the falling decorations.
     */
    private void controlAir(int bg, int controller, int temp_color, int fallResource, String m) {
        ly_bg.setBackgroundResource(bg);
        controlView.setDragBitmapRes(controller);
        ly_temp.setBackgroundResource(temp_color);
        fallingView.clear();
        tv_mode.setText(m);
        // A resource of 0 leaves the falling view empty, as closeAir uses for the off state.
        if (fallResource != 0)
            initFallingView(fallResource);
    }

    /**
     * Switches every mode control at once; sendAirControl calls it to block and then release input
     * around a send.
     */
    private void setenable(boolean is) {
        try {
            check_hot.setEnabled(is);
            check_cool.setEnabled(is);
            check_open.setEnabled(is);
            check_out.setEnabled(is);
            check_daily.setEnabled(is);
            check_energy_saving.setEnabled(is);
            img_jian.setEnabled(is);
            img_jia.setEnabled(is);
        } catch (Exception e) {
            Log.e(TAG, "setenable: ", e);
        }

    }

    /**
     * Lighter repaint that changes only the colours and ring handle, leaving the decorations and
     * mode label as they were.
     */
    private void controlAir(int bg, int controller, int temp_color) {
        ly_bg.setBackgroundResource(bg);
        controlView.setDragBitmapRes(controller);
        ly_temp.setBackgroundResource(temp_color);
    }

    /**
     * Applies the ring colour the device reports; any other colour string keeps the current look,
     * and an exception such as a missing colour is swallowed.
     */
    private void setControlViewByPad(ScreenStatusInfoBean screenStatusInfo) {
        try {
            if (screenStatusInfo.getRingColor().equals("#2793ff")) {
                controlAir(R.color.colorBlue, R.mipmap.controller_cooling, R.mipmap.info_background_cooling);
            } else if (screenStatusInfo.getRingColor().equals("#eb4f39")) {
                controlAir(R.color.colorHot, R.mipmap.controller_heating, R.mipmap.info_background_heating);
            } else if (screenStatusInfo.getRingColor().equals("#7E7D7D")) {
                controlAir(colorAir, R.mipmap.controller_air, R.mipmap.info_background_air);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Drag preview of setcontrolView without decorations; here a target equal to the indoor
     * temperature counts as neutral in either mode, e.g. heating to exactly 24 with 24 indoors.
     */
    private void setcontrolViewforOnchange() {
        if (check_hot.isChecked()) {
            if (temp <= shineitemp) {
                controlAir(colorAir, R.mipmap.controller_air, R.mipmap.info_background_air);
            } else {
                controlAir(R.color.colorHot, R.mipmap.controller_heating, R.mipmap.info_background_heating);
            }
        } else if (check_cool.isChecked()) {
            if (temp >= shineitemp) {
                controlAir(colorAir, R.mipmap.controller_air, R.mipmap.info_background_air);
            } else {
                controlAir(R.color.colorBlue, R.mipmap.controller_cooling, R.mipmap.info_background_cooling);
            }
        }
    }

    /**
     * Puts every widget into the off state; all the setChecked calls are programmatic, so the
     * checkbox listener sends nothing for them.
     */
    private void closeAir() {
        isopen = false;

        check_open.setChecked(false);
        // Clearing cooling and heating before setTemp means setcontrolView matches neither mode
        // and the off look set below stays.
        check_cool.setChecked(false);
        check_hot.setChecked(false);
        tv_out.setVisibility(View.VISIBLE);
        tv_energy_saving.setVisibility(View.VISIBLE);
        controlAir(colorAir, R.mipmap.controller, R.mipmap.info_background_turnoff, 0, "");
        // setTemp still moves the ring to temp, and the temperature text it writes is replaced
        // just below with the off label.
        setTemp();
        img_jia.setVisibility(View.GONE);
        img_jian.setVisibility(View.GONE);
        ly_control.setVisibility(View.GONE);
        timg.setVisibility(View.GONE);
        timg.clearAnimation();
        tv_temp.setText("未开启");
        tv_set.setText("请先开启设备再进行操作");
        ly_bg.setBackgroundResource(colorAir);
        fallingView.clear();

        check_daily.setChecked(false);
        check_out.setChecked(false);
        check_energy_saving.setChecked(false);

        // The mode checkboxes stay disabled until openAir enables them again.
        check_daily.setEnabled(false);
        check_out.setEnabled(false);
        check_energy_saving.setEnabled(false);
        controlView.setCandraw(false, 3);


    }

    /**
     * Shows the controls for the on state; callers set the cooling and heating checks first,
     * because the setTemp call here picks the mode look from them.
     */
    private void openAir() {
        setTemp();
        tv_set.setText("设置温度");
        check_daily.setEnabled(true);
        check_out.setEnabled(true);
        check_energy_saving.setEnabled(true);
        tv_out.setVisibility(View.GONE);
        tv_energy_saving.setVisibility(View.GONE);
        img_jia.setVisibility(View.VISIBLE);
        img_jian.setVisibility(View.VISIBLE);
        timg.setVisibility(View.VISIBLE);
        ly_control.setVisibility(View.VISIBLE);

        // A new rotate animation is loaded on each call and replaces the one running on timg.
        rotate = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        rotate.setInterpolator(new LinearInterpolator());
        timg.startAnimation(rotate);
    }


    /**
     * Pushes temp to the label, the ring and the mode colours together, so they never disagree
     * after a change.
     */
    private void setTemp() {
        tv_temp.setText(temp + "℃");
        // temp only moves in 0.5 steps, so doubling and truncating is exact: 23.5 gives progress
        // 47.
        controlView.setProgress((int) (temp * 2));
        setcontrolView();
    }

    /**
     * Picks the mode look from the target and the indoor temperature. Heating shows the heating
     * look only when the target is at least the indoor temperature, e.g. 26 against 24, and
     * cooling only when the target is at most the indoor temperature; otherwise the neutral leaf
     * look appears with the mode label.
     */
    private void setcontrolView() {
        if (check_hot.isChecked()) {
            if (temp < shineitemp) {
                controlAir(colorAir, R.mipmap.controller_air, R.mipmap.info_background_air, R.mipmap.leaf, "制热模式");
            } else {
                controlAir(R.color.colorHot, R.mipmap.controller_heating, R.mipmap.info_background_heating, R.mipmap.sunlight, "制热模式");
            }
        } else if (check_cool.isChecked()) {
            if (temp > shineitemp) {
                controlAir(colorAir, R.mipmap.controller_air, R.mipmap.info_background_air, R.mipmap.leaf, "制冷模式");
            } else {
                controlAir(R.color.colorBlue, R.mipmap.controller_cooling, R.mipmap.info_background_cooling, R.mipmap.snowflake, "制冷模式");
            }
        }
    }


    FallingView fallingView;

    /**
     * Builds one falling decoration from the drawable; controlAir clears the view before calling
     * this, so decorations never pile up.
     */
    private void initFallingView(int img) {
        FallObject.Builder builder = new FallObject.Builder(getResources().getDrawable(img));
        FallObject fallObject = builder
                .setSpeed(3, true)
                .setSize(80, 80, true)
                .setWind(5, true)
                .build();
        fallingView.addFallObject(fallObject, 10);
    }


    /**
     * Tests the touch against the view's window rectangle: a view at (100, 200) sized 300×300
     * covers 100..400 by 200..500, so a touch at (150, 250) is inside.
     */
    private boolean isTouchInView(View v, MotionEvent event) {
        int[] leftTop = {0, 0};
        v.getLocationInWindow(leftTop);
        int left = leftTop[0];
        int top = leftTop[1];
        int bottom = top + v.getHeight();
        int right = left + v.getWidth();
        float x = event.getX();
        float y = event.getY();
        Rect rect = new Rect(left, top, right, bottom);
        return rect.contains((int) x, (int) y);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Each touch tells the scroll view whether it started on the ring, before normal dispatch
        // goes on.
        scrollView.setControlViewTouch(isTouchInView(controlView, event));
        return super.dispatchTouchEvent(event);
    }

    //返回上一个Activity的
    protected void setResultAir() {
        // While off the panel has no target temperature, so the device keeps its own.
        if (check_open.isChecked())
            info.setTemp(temp + "");
        // Reports "0" for on and "1" for off, the same encoding setscreenStatusInfo reads from the
        // device.
        info.setSwitchStatus(check_open.isChecked() ? "0" : "1");
        setResult(RESULT_OK, new Intent().putExtra("info", info));
        // Removing the callback and the init listener here is the teardown for what onCreate
        // registered.
        MainActivity.removeCallBack(this);
        SocketHelper.getInstance().onInitBegin = null;
    }

    boolean deviceConnect = true;

    /**
     * Receives raw socket text, parses it on the UI thread, and routes it by intent; any parse or
     * data error is logged and the message dropped.
     */
    @Override
    public void airCallBack(final Object object) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SocketMessageInfo info = gson.fromJson((String) object, SocketMessageInfo.class);
                    // Messages for other devices are ignored.
                    if (MAC.equals(info.getMac())) {
                        if ("init".equals(info.getIntent())) {
                            // For "init", the content is itself a JSON string, parsed a second
                            // time into the full device state.
                            ContentBean contentBean = gson.fromJson((String) info.getContent(), ContentBean.class);
                            ScreenStatusInfoBean screenStatusInfo = contentBean.getData().getScreenStatusInfo();
                            TempSensorInfoBean tempSensorInfo = contentBean.getData().getTempSensorInfo();
                            // The indoor temperature is stored before the screen state is applied,
                            // so the mode colours chosen there compare against the new reading.
                            shineitemp = tempSensorInfo.getTemp();
                            setscreenStatusInfo(screenStatusInfo);
                            setTempSensorInfo(tempSensorInfo);
                            // A connect value of "2" marks the device as disconnected; any other
                            // value counts as connected.
                            if ("2".equals(contentBean.getData().getConnect())) {
                                deviceConnect = false;
                            } else {
                                deviceConnect = true;
                            }
                        } else if ("ControlStatus".equals(info.getIntent())) {
                            // The content is turned back into JSON and parsed into the bean; any
                            // status or sensor message also marks the device as connected.
                            ScreenStatusInfoBean screenStatusInfo = gson.fromJson(gson.toJson(info.getContent()), ScreenStatusInfoBean.class);
                            setscreenStatusInfo(screenStatusInfo);
                            deviceConnect = true;
                        } else if ("EnvironmentalDetector".equals(info.getIntent())) {
                            TempSensorInfoBean tempSensorInfo = gson.fromJson(gson.toJson(info.getContent()), TempSensorInfoBean.class);
                            setTempSensorInfo(tempSensorInfo);
                            shineitemp = tempSensorInfo.getTemp();
                            deviceConnect = true;
                        }else if ("Disconnect".equals(info.getIntent())) {
                            deviceConnect=false;
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "airCallBack: Exception....", e);
                }

            }
        });
    }

    /**
     * Mirrors the device state onto the screen: the relay and sensor warnings, the on or off
     * state, the target temperature, the cooling and heating checks, the ring colour and the mode.
     */
    private void setscreenStatusInfo(ScreenStatusInfoBean screenStatusInfo) {
        if (screenStatusInfo.isJDQConnect()) {
            tvJDQStatus.setVisibility(View.GONE);
        } else {
            tvJDQStatus.setVisibility(View.VISIBLE);
        }
        if (screenStatusInfo.isENVConnect()) {
            tvENVStatus.setVisibility(View.GONE);
        } else {
            tvENVStatus.setVisibility(View.VISIBLE);
        }
        // Switch status "0" means on; any other value goes through closeAir.
        if ("0".equals(screenStatusInfo.getSwitchStatus())) {
            check_open.setChecked(true);
            // A temperature that isn't a number throws here, and airCallBack's catch drops the
            // rest of the update.
            temp = Float.parseFloat(screenStatusInfo.getTemp());
            // Status "1" means the mode is off, so any other value checks it.
            check_cool.setChecked(!"1".equals(screenStatusInfo.getCryogenStatus()));
            check_hot.setChecked(!"1".equals(screenStatusInfo.getHeatingStatus()));
            openAir();
            // Runs after openAir so the device's own ring colour overrides the colours computed
            // from the local temperatures.
            setControlViewByPad(screenStatusInfo);
            // Mode 0 is daily, 1 is away and 2 is energy saving; any other number leaves the mode
            // checkboxes as they are.
            int modelStatus = Integer.parseInt(screenStatusInfo.getModelStatus());
            if (modelStatus == 0) {
                check_daily.setChecked(true);
                check_energy_saving.setChecked(false);
                check_out.setChecked(false);
                controlView.setCandraw(true, 7);
            } else if (modelStatus == 1) {
                controlView.setCandraw(false, 5);
                check_daily.setChecked(false);
                check_energy_saving.setChecked(false);
                check_out.setChecked(true);
            } else if (modelStatus == 2) {
                controlView.setCandraw(false, 6);
                check_daily.setChecked(false);
                check_energy_saving.setChecked(true);
                check_out.setChecked(false);
            }
        } else {
            closeAir();

        }
    }

    /**
     * Fills the sensor readouts with their units and refreshes the indoor temperature; a failure
     * is logged and leaves the labels already set.
     */
    private void setTempSensorInfo(TempSensorInfoBean tempSensorInfo) {
        try {
            tv_cu_temp.setText(tempSensorInfo.getTemp() + "℃");
            tv_humidity.setText(tempSensorInfo.getHumidity() + "%");
            tv_pm.setText(tempSensorInfo.getpM25() + "μg/m³");
            tv_cu_ppm.setText(tempSensorInfo.getcO2() + "ppm");
            tv_hcho.setText(tempSensorInfo.getFormaldehyde() + "mg/m³");
            tv_tvoc.setText(tempSensorInfo.getTvoc()  + "mg/m³");
            shineitemp = tempSensorInfo.getTemp();
        } catch (Exception e) {
            Log.e(TAG, "run: ", e);
        }
    }

    /**
     * Requests the full device state as a type "1" "init" message; the result of the send is not
     * checked.
     */
    private void initAirData() {
        SocketMessageInfo messageInfo = new SocketMessageInfo();
        messageInfo.setMac(MAC);
        messageInfo.setUserId(MyApplication.userId);
        messageInfo.setType("1");
        messageInfo.setIntent("init");

        SocketHelper.getInstance().send(gson.toJson(messageInfo));
    }

    /**
     * Sends a switch change with the content as a JSON string, e.g. {"isOpen":true}.
     */
    private void sendAirControl(String intent, boolean isOpen) {

        SocketMessageInfo messageInfo = new SocketMessageInfo();
        messageInfo.setMac(MAC);
        Map<String, Object> map = new HashMap<>();
        map.put("isOpen", isOpen);
        messageInfo.setContent(gson.toJson(map));
        messageInfo.setIntent(intent);
        messageInfo.setUserId(MyApplication.userId);
        sendAirControl(gson.toJson(messageInfo));
    }

    /**
     * Sends a temperature with the content as a JSON string, e.g. {"temp":23.5}; the float temp is
     * widened to double.
     */
    private void sendAirControl(String intent, double temp) {

        SocketMessageInfo messageInfo = new SocketMessageInfo();
        messageInfo.setMac(MAC);
        Map<String, Object> map = new HashMap<>();
        map.put("temp", temp);
        messageInfo.setContent(gson.toJson(map));
        messageInfo.setIntent(intent);
        messageInfo.setUserId(MyApplication.userId);
        sendAirControl(gson.toJson(messageInfo));
    }


    /**
     * Common send path; a failed send shows a network toast, and any exception is swallowed.
     */
    private void sendAirControl(String s) {

        try {
            if (check_open.isChecked()) {
                // plus and minus keep the state cool/hot gave them
                boolean jia = img_jia.isEnabled(), jian = img_jian.isEnabled();
                // While switched on, all controls are disabled and re-enabled around a 100 ms
                // sleep on the calling thread; plus and minus then get back their saved states.
                setenable(false);
                Thread.sleep(100);
                setenable(true);
                img_jia.setEnabled(jia);
                img_jian.setEnabled(jian);
                // SocketHelper.send reports failure through its return value, and either branch
                // shows the same toast when it returns false.
                if (!SocketHelper.getInstance().send(s)) {
                    showToast("发送失败，请检查网络");
                }
            } else {
                if (!SocketHelper.getInstance().send(s)) {
                    showToast("发送失败，请检查网络");
                }
            }

            // A send is still attempted while disconnected; only a log line records it.
            if (!deviceConnect)
                Log.i("tag", "当前触控屏网络连接不稳定");
        } catch (Exception e) {

        }

    }
}
