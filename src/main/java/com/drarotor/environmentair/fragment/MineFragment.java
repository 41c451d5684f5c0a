/*
 * Shows the user's device list and keeps it in step with the server, local preferences and the
 * per-device screen. onResume asks HttpHelper for the devices of MyApplication.userId, and
 * entering a new login code asks again by that code. Both replies reach the shared handler tagged
 * DEVICES, which refills the list and then requests the repair phone for the first device under
 * GETPHONE. Tapping a row opens AirActivity for a result and remembers the row in cuPosition, so
 * onActivityResult can swap in the edited bean. Adding a device or getting an edited one back
 * writes the whole list as JSON to the "devices" preference.
 */
package com.drarotor.environmentair.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.drarotor.environmentair.R;
import com.drarotor.environmentair.activity.AirActivity;
import com.drarotor.environmentair.activity.LoginActivity;
import com.drarotor.environmentair.adapter.Adapter_AddDevice;
import com.drarotor.environmentair.app.MyApplication;
import com.drarotor.environmentair.bean.DevicesBean;
import com.drarotor.environmentair.bean.PopAddDeviceBean;
import com.drarotor.environmentair.http.HttpHelper;
import com.drarotor.environmentair.http.MycommonCallback;
import com.drarotor.environmentair.pop.EditLoginCodePop;
import com.drarotor.environmentair.pop.PopAddDevice;
import com.drarotor.environmentair.utils.SpHelper;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends Fragment {

    /**
     * Request code passed to startActivityForResult; onActivityResult acts only on a result that
     * carries this code together with RESULT_OK.
     */
    private final int REQUESTCODE = 100;

    RecyclerView recycler;
    List<PopAddDeviceBean> list;

    Adapter_AddDevice adapter_addDevice;
    PopAddDevice popAddDevice;
    /**
     * Index of the last tapped row, kept between startActivityForResult and onActivityResult so
     * that the returned bean replaces that same row.
     */
    int cuPosition = 0;
    /**
     * Tags passed to HttpHelper and matched against msg.arg1 in the handler, which is how the
     * device-list reply is told apart from the phone reply.
     */
    private final int DEVICES = 11;
    private final int GETPHONE = 12;
    TextView tvLoginCode;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // fragment_mine is shared with SettingFragment; this screen hides that layout's logout
        // button.
        View view = inflater.inflate(R.layout.fragment_mine, null);
        view.findViewById(R.id.tv_logout).setVisibility(View.GONE);
        recycler = view.findViewById(R.id.recycler);
        tvLoginCode = view.findViewById(R.id.tvLoginCode);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter shares this one list instance, so later code changes it in place and calls
        // notifyDataSetChanged instead of replacing it.
        list = new ArrayList<>();

        adapter_addDevice = new Adapter_AddDevice(getActivity(), list, true);
        recycler.setAdapter(adapter_addDevice);

        adapter_addDevice.setOnItemClickListener(new Adapter_AddDevice.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                cuPosition = position;
                Bundle bundle = new Bundle();
                // The bean travels in a Bundle under "info", and onActivityResult reads the edited
                // bean back from the same key.
                bundle.putSerializable("info", list.get(position));
                Intent intent = new Intent(getActivity(), AirActivity.class);
                intent.putExtra("bundle", bundle);
                startActivityForResult(intent, REQUESTCODE);
            }

            @Override
            public void onAddClick() {
                // The first tap builds the popup, whose constructor shows it; later taps show the
                // same instance again, with its callback.
                if (popAddDevice == null) {
                    popAddDevice = new PopAddDevice(getActivity(), recycler) {
                        @Override
                        public void onOkButtonClick(PopAddDeviceBean bean) {
                            // Appends the new bean, saves the whole list as JSON under "devices",
                            // then refreshes the rows and closes the popup.
                            list.add(bean);
                            SpHelper.putdata(getActivity(), "devices", new Gson().toJson(list));
                            adapter_addDevice.notifyDataSetChanged();
                            popAddDevice.dismiss();
                        }
                    };

                } else {
                    popAddDevice.showAtLocation(recycler, Gravity.BOTTOM, 0, 0);
                }

            }

            @Override
            public void onDelClick(int position) {
                list.remove(position);
                adapter_addDevice.notifyDataSetChanged();
            }
        });
        // Loads the saved login code into the shared MyApplication.login before the label text
        // below is built from it.
        MyApplication.login = SpHelper.getString(getContext(), "login");
        pop = new EditLoginCodePop(getContext());
        pop.setListener(new EditLoginCodePop.OnBtnClickListener() {
            @Override
            public void clickOk(@NotNull String code) {
                // Stores the code both globally and in preferences, then reloads devices by that
                // code with the DEVICES tag, so the reply refills the list through the same
                // handler branch that onResume uses.
                MyApplication.login = code;
                SpHelper.putdata(getActivity(), "login", code);
                HttpHelper.selectByCondition(handler, getActivity(), MyApplication.login, DEVICES);
                tvLoginCode.setText("当前登录码：" + code + "(点击切换)");
                pop.dismiss();
            }
        });
        tvLoginCode.setText("当前登录码：" + MyApplication.login + "(点击切换)");
        tvLoginCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.showPopupWindow();
            }
        });
        return view;
    }

    EditLoginCodePop pop;

    public MineFragment() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what carries the outcome (HTTP_OK or HTTP_FALSE) and msg.arg1 carries the
            // request tag; on HTTP_OK, msg.obj is the response body as a string.
            switch (msg.what) {
                case MycommonCallback.HTTP_OK:
                    String body = (String) msg.obj;
                    Log.e("tag", "handleMessage: " + body);
                    switch (msg.arg1) {
                        case DEVICES: {//获取设备列表

                            try {
                                DevicesBean devicesBean = new Gson().fromJson(body, DevicesBean.class);
                                String status = devicesBean.getStatus();
                                // Status "0" replaces the list contents with the server data. The
                                // phone request uses only the first device's MAC and is skipped
                                // when the list comes back empty.
                                if ("0".equals(status)) {
                                    list.clear();
                                    list.addAll(devicesBean.getData());
                                    adapter_addDevice.notifyDataSetChanged();
                                    if (!list.isEmpty())
                                        HttpHelper.getPhoneByMac(handler, getActivity(), list.get(0).getMac(), GETPHONE);
                                } else {
                                    Toast.makeText(getActivity(), devicesBean.getMsg(), Toast.LENGTH_SHORT).show();
                                    // Status "-10000" clears the stored password and login code,
                                    // opens LoginActivity and finishes the host activity; any
                                    // other non-zero status only shows the server message.
                                    if ("-10000".equals(status)) {

                                        SpHelper.putdata(getActivity(), "pwd", "");
                                        SpHelper.putdata(getActivity(), "login", "");
                                        getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                                        getActivity().finish();

                                    }
                                }

                            } catch (Exception e) {
                                // Exceptions thrown while parsing or handling the reply are only
                                // logged.
                                Log.e("tag", "handleMessage: ", e);
                            }
                        }

                        break;

                        case GETPHONE: {//获取维修电话
                            try {
                                JSONObject jsonObject = new JSONObject(body);
                                // The "data" field becomes the global repair phone that
                                // SettingFragment's repair popup reads; optString does not throw
                                // when the field is missing.
                                MyApplication.PHONE_BAOXIU = jsonObject.optString("data");
                            } catch (JSONException e) {
                                Log.e("tag", "===JSONException===>", e);
                            }

                        }
                        break;
                    }

                    break;

                case MycommonCallback.HTTP_FALSE:
                    // A network failure shows the same toast whichever request tag failed.
                    Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from AirActivity or any other screen reloads the
        // list from the server by user id.
        HttpHelper.selectByLoginId(handler, getActivity(), MyApplication.userId, DEVICES);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUESTCODE) {
            // Replaces the row at cuPosition with the returned bean, then saves the whole list as
            // JSON under "devices".
            list.remove(cuPosition);
            list.add(cuPosition, (PopAddDeviceBean) data.getSerializableExtra("info"));
            adapter_addDevice.notifyDataSetChanged();
            SpHelper.putdata(getActivity(), "devices", new Gson().toJson(list));
        }
    }


}
