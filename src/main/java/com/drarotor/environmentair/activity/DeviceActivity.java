/*
 * Keeps a list of device entries, stored as one JSON array under the "devices" preference key, and
 * shows it in a RecyclerView where the user can add, delete or edit entries. Each change edits the
 * in-memory list, refreshes the adapter and writes the whole list back as JSON, so the stored copy
 * follows the list. Editing goes through AirActivity: the tapped index is kept in cuPosition, and
 * when that screen returns RESULT_OK with an "info" extra, the entry at that index is replaced.
 */
package com.drarotor.environmentair.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarotor.environmentair.R;
import com.drarotor.environmentair.adapter.Adapter_AddDevice;
import com.drarotor.environmentair.base.MyBaseActivity;
import com.drarotor.environmentair.bean.PopAddDeviceBean;
import com.drarotor.environmentair.pop.PopAddDevice;
import com.drarotor.environmentair.pop.PopDelDevice;
import com.drarotor.environmentair.utils.SpHelper;

import java.util.ArrayList;
import java.util.List;

public class DeviceActivity extends MyBaseActivity {

    RecyclerView recycler;

    /**
     * The same list instance is handed to the adapter, so changes made here show up on screen
     * after notifyDataSetChanged.
     */
    List<PopAddDeviceBean> list;
    Adapter_AddDevice adapter_addDevice;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_add:
                    addDevice();
                    break;
                case R.id.back:
                    finish();
                    break;
            }
        }
    };
    /**
     * Index of the entry last opened in AirActivity; onActivityResult reads it to know which entry
     * to replace.
     */
    private int cuPosition=0;
    private int REQUESTCODE=100;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(context));
        list = new ArrayList<>();
        String devices = SpHelper.getString(context, "devices");
        // When nothing has been stored yet, Gson yields null for the missing string, so the null
        // check below leaves the list empty instead of failing.
        List<PopAddDeviceBean> listCache = new Gson().fromJson(devices, new TypeToken<List<PopAddDeviceBean>>() {
        }.getType());
        if (listCache != null)
            list.addAll(listCache);
        adapter_addDevice = new Adapter_AddDevice(context, list, true);
        recycler.setAdapter(adapter_addDevice);
        adapter_addDevice.setOnItemClickListener(new Adapter_AddDevice.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                cuPosition=position;
                Bundle bundle=new Bundle();
                // The entry goes out under the key "info", the same key onActivityResult reads the
                // edited entry back from.
                bundle.putSerializable("info",list.get(position));
                jumpTo(AirActivity.class,bundle,REQUESTCODE);
            }

            @Override
            public void onAddClick() {
                addDevice();

            }

            @Override
            public void onDelClick(int position) {
                popDelDevice = new PopDelDevice(context, recycler, list.get(position).getLocation()) {
                    @Override
                    public void onOkButtonClick() {
                        // Removes at the position captured when the delete was requested, then
                        // saves the shortened list.
                        list.remove(position);
                        adapter_addDevice.notifyDataSetChanged();
                        SpHelper.putdata(context, "devices", new Gson().toJson(list));
                        popDelDevice.dismiss();
                    }
                };
            }
        });
        findViewById(R.id.tv_add).setOnClickListener(clickListener);
        findViewById(R.id.back).setOnClickListener(clickListener);
    }
    private void addDevice() {
        popAddDevice = new PopAddDevice(this, recycler) {
            @Override
            public void onOkButtonClick(PopAddDeviceBean popAddDeviceBean) {
                // A new entry is always appended at the end and saved before the adapter is
                // refreshed.
                list.add(popAddDeviceBean);
                SpHelper.putdata(context, "devices", new Gson().toJson(list));
                adapter_addDevice.notifyDataSetChanged();
                popAddDevice.dismiss();
            }
        };
    }

    PopAddDevice popAddDevice;
    PopDelDevice popDelDevice;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit, or any other request code, leaves the list and storage unchanged.
        if (resultCode==RESULT_OK&&requestCode==REQUESTCODE)
        {
           // Removing and then inserting at the same index keeps the order: with three entries and
           // cuPosition 1, the edited entry stays second.
           list.remove(cuPosition);
           list.add(cuPosition, (PopAddDeviceBean) data.getSerializableExtra("info"));
           adapter_addDevice.notifyDataSetChanged();
            SpHelper.putdata(context, "devices", new Gson().toJson(list));
        }
    }
}
