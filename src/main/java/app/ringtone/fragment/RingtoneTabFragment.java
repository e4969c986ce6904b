/*
 * Shows one category of songs as a vertical list with light grey dividers inside a tab. The
 * category comes from tabIndex, so setTabIndex must be called before onCreateView. onCreateView
 * builds the adapter from SongRepository and attaches it. onResume clears
 * RingtoneAdapter.currentPath and rebinds every row, and onPause pauses the player that all tabs
 * share.
 */
package app.ringtone.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import application.master.bollywoodsongringtones.com.R;
import application.master.bollywoodsongringtones.com.activity.DefaultRingtoneActivity;

import app.songs.SongRepository;
import app.ringtone.list.RingtoneAdapter;
import app.ringtone.LineDividerDecoration;

public class RingtoneTabFragment extends Fragment {
    SongRepository songRepository;
    int tabIndex = 0;
    public RecyclerView recyclerView;
    public RingtoneAdapter adapter;

    private void setupAdapter() {
        songRepository = new SongRepository(getContext());
        // The host activity must be a DefaultRingtoneActivity or this cast throws. The category
        // key is tabIndex turned into a string, so a tabIndex of 1 queries category "1".
        DefaultRingtoneActivity fragmentActivity = (DefaultRingtoneActivity) getActivity();
        adapter = new RingtoneAdapter(fragmentActivity, songRepository.findByCategory("" + tabIndex));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_genral, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        setupAdapter();
        // The policy is built with no checks enabled and replaces the whole process's VM policy,
        // so it affects every component, not only this fragment.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        recyclerView.setAdapter(adapter);
        LineDividerDecoration lineDividerDecoration = new LineDividerDecoration(Color.LTGRAY, 1.0F);
        recyclerView.addItemDecoration(lineDividerDecoration);
        return view;
    }

    public void setTabIndex(int tabIndex) {

        // Stored one higher than the pager position, so page 0 loads category "1".
        this.tabIndex = tabIndex + 1;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The static path is cleared before notifyDataSetChanged, so every row binds again against
        // an empty current path.
        RingtoneAdapter.currentPath = "";
        adapter.notifyDataSetChanged();
        Log.d("Log", "" + tabIndex);
    }

    @Override
    public void onPause(){
        super.onPause();
        // mediaPlayer is a static of DefaultRingtoneActivity, shared by every tab.
        DefaultRingtoneActivity.mediaPlayer.pause();
    }

}
