/*
 * Lists "New playlist" followed by the stored playlists, and adds the card from the arguments to
 * the one the user picks. A pick that is not the first row updates the playlist's space-separated
 * id string and the song record, then closes the activity. The first row hands the same arguments
 * to AddNewPlaylist and closes this activity.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.dao.Playlist;
import com.obvomex.ObvoMex.dao.Song;
import com.obvomex.ObvoMex.data.DataContext;
import com.obvomex.ObvoMex.ui.activity.AddNewPlaylist;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adds the song of the arguments (a card's bundle) to one of the user's playlists: "New playlist"
 * first (AddNewPlaylist), then the playlists on the device. A playlist that already holds the song
 * is left as it is.
 */
public class ExistingPlaylistFragment extends BaseFragment {

    /**
     * The card read from the arguments; null when there are none, and then picking a playlist does
     * nothing.
     */
    private NewsFeedItem song;
    /**
     * Same order as the adapter rows after the first, so adapter position p maps to index p - 1.
     */
    private List<Playlist> playlists = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments bundle itself is the converted card, not a value stored under a key.
        song = getArguments() != null ? (NewsFeedItem) ConversionHelper.objectFromBundle(getArguments()) : null;
        ListView list = new ListView(getActivity());
        list.setId(R.id.list_playlists);
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Row 0 is the "New playlist" entry. The arguments are passed on so AddNewPlaylist
            // gets the same card.
            if (position == 0) {
                Intent intent = new Intent(getActivity(), AddNewPlaylist.class);
                if (getArguments() != null) intent.putExtras(getArguments());
                startActivity(intent);
                getActivity().finish();
            } else {
                // For example, position 2 is playlists.get(1).
                addToPlaylist(playlists.get(position - 1));
            }
        });
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, and the adapter is rebuilt with the new-playlist row first.
        playlists = AppDelegate.getDataContext().getPlaylists();
        adapter.clear();
        adapter.add(getString(R.string.new_playlist));
        for (Playlist playlist : playlists) adapter.add(playlist.getName());
    }

    private void addToPlaylist(Playlist playlist) {
        if (song == null) return;
        DataContext data = AppDelegate.getDataContext();
        // Song ids are stored in one space-separated string. A null string is treated as empty.
        String ids = playlist.getSongIdArray() != null ? playlist.getSongIdArray().trim() : "";
        // Splitting "" yields [""], so an empty playlist never matches an id. For "a b", adding
        // "c" gives "a b c".
        if (!Arrays.asList(ids.split(" ")).contains(song.getId())) {
            playlist.setSongIdArray(ids.isEmpty() ? song.getId() : ids + " " + song.getId());
            data.updatePlaylist(playlist);
            Song stored = data.getSong(song.getId());
            // The stored song's count goes up by one each time it joins a playlist. A song not yet
            // stored is saved with count 1 and the card as JSON.
            if (stored != null) {
                stored.setCount(stored.getCount() + 1);
                data.insertSongs(stored);
            } else {
                data.insertSongs(new Song(song.getId(), new Gson().toJson(song), false, 1, null, -1, -1, null));
            }
        }
        // The toast shows and the activity closes even when the song was already in the playlist.
        Toast.makeText(getActivity(), getString(R.string.song_added_to_playlist, playlist.getName()), Toast.LENGTH_SHORT).show();
        getActivity().finish();
    }
}
