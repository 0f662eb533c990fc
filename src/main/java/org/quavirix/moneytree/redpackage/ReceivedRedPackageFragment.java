/*
 * Shows a vertical list of received red envelopes built from five fixed entries, with no network
 * request. onViewCreated creates the adapter, fills it through insertData, then attaches a
 * divider, a layout manager and the adapter to the RecyclerView. insertData builds each entry with
 * a JSON body whose keys depend on its type: type 1 entries carry a price, type 2 and type 3
 * entries carry an image URL and content text. The adapter is filled before it is attached, so the
 * list shows all entries on first layout.
 */
package org.quavirix.moneytree.redpackage;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.quavirix.moneytree.R;
import org.quavirix.moneytree.entity.ReceivedRedPackageEntity;
import org.quavirix.moneytree.redpackage.adapter.ReceivedRedPackageListAdapter;
import org.quavirix.moneytree.view.RecycleViewDivider;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceivedRedPackageFragment extends Fragment{
    private RecyclerView mListView;

    public static ReceivedRedPackageFragment newInstance(){
        ReceivedRedPackageFragment fragment = new ReceivedRedPackageFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_received_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = view.findViewById(R.id.listview);

        ReceivedRedPackageListAdapter adapter = new ReceivedRedPackageListAdapter();

        // The adapter is filled before being attached, so it needs no later refresh.
        insertData(adapter);

        mListView.addItemDecoration(new RecycleViewDivider(getContext(), 0));
        mListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mListView.setAdapter(adapter);
    }

    /**
     * Each entry is built in its own try block and added only if that block finishes, so a
     * JSONException skips just that entry while the rest are still added.
     */
    private void insertData(ReceivedRedPackageListAdapter adapter){
        List<ReceivedRedPackageEntity> items = new ArrayList<ReceivedRedPackageEntity>();
        ReceivedRedPackageEntity entity = new ReceivedRedPackageEntity();
        entity.setCover("");
        entity.setType(1);   //金额
        JSONObject obj = new JSONObject();
        try {
            // A type 1 body holds a single price, here 0.32203; the title is the app name.
            obj.put("price", 0.32203);
            entity.setBody(obj);
            // getString needs an attached fragment, which holds here because insertData runs from
            // onViewCreated.
            entity.setTitle(getString(R.string.app_name));
            items.add(entity);
        }catch (JSONException e){

        }


        ReceivedRedPackageEntity entity2 = new ReceivedRedPackageEntity();
        entity2.setCover("");
        entity2.setType(1);   //金额
        JSONObject obj2 = new JSONObject();
        try {
            // Same shape as the first entry, with price 0.62203.
            obj2.put("price", 0.62203);
            entity2.setBody(obj2);
            entity2.setTitle(getString(R.string.app_name));
            items.add(entity2);
        }catch (JSONException e){

        }


        ReceivedRedPackageEntity entity3 = new ReceivedRedPackageEntity();
        entity3.setCover("");
        entity3.setType(2);  //AD
        JSONObject obj3 = new JSONObject();
        try {
            // A type 2 body holds an image URL and content text instead of a price; this entry's
            // title is "Delete".
            obj3.put("image", "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1538203768893&di=c4a66ebb8f15222fd1ab409c0056f123&imgtype=0&src=http%3A%2F%2Fpic11.nipic.com%2F20101202%2F5370914_102948093388_2.jpg");
            obj3.put("content", "测试红包");
            entity3.setBody(obj3);
            entity3.setTitle("Delete");
            items.add(entity3);
        }catch (JSONException e){

        }


        ReceivedRedPackageEntity entity4 = new ReceivedRedPackageEntity();
        entity4.setCover("");
        entity4.setType(3);   //AD 广告位
        JSONObject obj4 = new JSONObject();
        try {
            // A type 3 body uses the same image and content keys as type 2, with its own content
            // and title.
            obj4.put("image", "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1538203768893&di=c4a66ebb8f15222fd1ab409c0056f123&imgtype=0&src=http%3A%2F%2Fpic11.nipic.com%2F20101202%2F5370914_102948093388_2.jpg");
            obj4.put("content", "广告位招租广告位招租广告位招租广告位招租");
            entity4.setBody(obj4);
            entity4.setTitle("广告位招租");
            items.add(entity4);
        }catch (JSONException e){

        }


        ReceivedRedPackageEntity entity5 = new ReceivedRedPackageEntity();
        entity5.setCover("");
        entity5.setType(1);   //金额
        JSONObject obj5 = new JSONObject();
        try {
            // Same shape as the first entry, with price 0.22203.
            obj5.put("price", 0.22203);
            entity5.setBody(obj5);
            entity5.setTitle(getString(R.string.app_name));
            items.add(entity5);
        }catch (JSONException e){

        }


        // All five entries, or fewer if any block failed, are handed to the adapter in one call.
        adapter.addDatas(items);

    }
}
