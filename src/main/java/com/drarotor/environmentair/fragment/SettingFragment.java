/*
 * Shows a settings menu built from fixed entries plus a logout button, and routes each tap by the
 * entry's id rather than its position. The repair entry opens a popup holding the phone number
 * that MineFragment stored in MyApplication.PHONE_BAOXIU, and the privacy entry opens a web page.
 * Logout needs two taps within two seconds; only then does it clear the saved credentials and
 * return to LoginActivity.
 */
package com.drarotor.environmentair.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.drarotor.environmentair.R;
import com.drarotor.environmentair.activity.DeviceActivity;
import com.drarotor.environmentair.activity.LoginActivity;
import com.drarotor.environmentair.adapter.Adapter_Setting;
import com.drarotor.environmentair.app.MyApplication;
import com.drarotor.environmentair.bean.SettingBean;
import com.drarotor.environmentair.pop.PopBaoXiu;
import com.drarotor.environmentair.utils.ControlUtils;
import com.drarotor.environmentair.utils.SpHelper;

import java.util.ArrayList;
import java.util.List;

public class SettingFragment extends Fragment {

    RecyclerView recycler;
    List<SettingBean> list;

    Adapter_Setting adapter_setting;

    PopBaoXiu popBaoXiu;
    Button tv_logout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Reuses MineFragment's layout but keeps its logout button visible.
        View view = inflater.inflate(R.layout.fragment_mine, null);
        tv_logout = view.findViewById(R.id.tv_logout);
        recycler = view.findViewById(R.id.recycler);

        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        list = new ArrayList<>();

        // initData fills the list before the adapter is built, so the adapter starts with the
        // three entries.
        initData();
        adapter_setting = new Adapter_Setting(getActivity(), list);
        recycler.setAdapter(adapter_setting);

        adapter_setting.setOnItemClickListener(new Adapter_Setting.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Switches on the stored id, so reordering entries in initData does not change
                // what a tap does; for example, position 0 holds id 2, the repair entry.
                switch (list.get(position).getId()) {
                    case 1:
                        startActivity(new Intent(getActivity(), DeviceActivity.class));
                        break;

                    case 2://保修
                        // Only the first tap constructs the popup, passing the phone number
                        // current at that moment. Later taps show the same instance at the bottom,
                        // and the call button reads MyApplication.PHONE_BAOXIU afresh on each
                        // press.
                        if (popBaoXiu == null) {
                            popBaoXiu = new PopBaoXiu(getActivity(), recycler, MyApplication.PHONE_BAOXIU) {
                                @Override
                                public void onOkButtonClick() {
                                    ControlUtils.callPhone(getActivity(), MyApplication.PHONE_BAOXIU);
                                }
                            };

                        } else {
                            popBaoXiu.showAtLocation(recycler, Gravity.BOTTOM, 0, 0);
                        }
                        break;

                    case 3://隐私政策
                        Uri uri = Uri.parse("http://www.vendor.example/agreement.html");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        break;

                    case 4://注销账号
                        Toast.makeText(getContext(),"注销成功",Toast.LENGTH_SHORT).show();
                        break;
                }

            }
        });

        tv_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Double-tap guard: a first tap at 10,000 ms stores outTime. A second tap at
                // 11,500 ms differs by 1,500, which is under 2,000, and logs out. A tap at 12,500
                // ms instead differs by 2,500 and just restarts the window.
                if (System.currentTimeMillis() - outTime < 2000) {
                    // Clears the stored password and login code, then opens LoginActivity and
                    // finishes the host activity.
                    SpHelper.putdata(getActivity(), "pwd", "");
                    SpHelper.putdata(getActivity(), "login", "");
                    getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().finish();

                } else {
                    outTime = System.currentTimeMillis();
                    Toast toast = Toast.makeText(getActivity(), "再点一次退出登录", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

            }
        });

        return view;
    }

    /**
     * Time of the last unconfirmed logout tap; because it starts at 0, the first tap always falls
     * outside the two-second window.
     */
    long outTime = 0;

    /**
     * Adds three entries with ids 2, 3 and 4 in display order; each id must match a case in the
     * click switch to do anything.
     */
    private void initData() {
        SettingBean settingBean;

        settingBean = new SettingBean();
        settingBean.setName("保修");
        settingBean.setId(2);
        list.add(settingBean);

        settingBean = new SettingBean();
        settingBean.setName("隐私政策");
        settingBean.setId(3);
        list.add(settingBean);

        settingBean = new SettingBean();
        settingBean.setName("注销账号");
        settingBean.setId(4);
        list.add(settingBean);

    }


}
