package com.galvalio.mytvonline.apps;

import android.content.Context;

import com.galvalio.mytvonline.models.EPGChannel;
import com.galvalio.mytvonline.models.LiveChannelWithEpgModel;
import com.galvalio.mytvonline.models.PlayListModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GetRealmModelsTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        GetRealmModels.realm = null;
        for (PlayListModel model : GetRealmModels.getPlayListModels(context))
            GetRealmModels.deleteModelFromRealm(context, model);
        GetRealmModels.realm.executeTransaction(realm -> realm.where(EPGChannel.class).findAll().deleteAllFromRealm());
        Constants.xxx_category_id = "-1000";
    }

    private static PlayListModel playlist(String name, String domain, boolean isStalker) {
        PlayListModel model = new PlayListModel();
        model.setName(name);
        model.setDomain(domain);
        model.setIs_stalker(isStalker);
        return model;
    }

    private static List<String> names(List<PlayListModel> models) {
        List<String> names = new ArrayList<>();
        for (PlayListModel model : models)
            names.add(model.getName());
        return names;
    }

    @Test
    public void playlistsAreAddedEditedMarkedLastDeletedAndSavedToTheFile() throws Exception {
        GetRealmModels.addModelToRealm(context, playlist("Home", "http://a.example", true));
        GetRealmModels.addModelToRealm(context, playlist("Office", "http://b.example", true));
        GetRealmModels.addModelToRealm(context, playlist("Xtream", "http://c.example", false));
        assertEquals(Arrays.asList("Home", "Office"), names(GetRealmModels.getIndividualPlaylists(context, true)));
        assertEquals(Arrays.asList("Xtream"), names(GetRealmModels.getIndividualPlaylists(context, false)));
        assertTrue(GetRealmModels.getCheckPlaylistName(context, "Home"));
        assertFalse(GetRealmModels.getCheckPlaylistName(context, "home2"));

        GetRealmModels.editModelInRealm(context, "Office", playlist("Office", "http://moved.example", true));
        assertEquals("http://moved.example", GetRealmModels.getIndividualPlaylists(context, true).get(1).getDomain());

        assertNull(GetRealmModels.getLastPlayListModel(context));
        GetRealmModels.checkLastModelInRealm(context, playlist("Office", "", true));
        GetRealmModels.checkLastModelInRealm(context, playlist("Home", "", true));
        assertEquals("Home", GetRealmModels.getLastPlayListModel(context).getName());

        GetRealmModels.deleteModelFromRealm(context, GetRealmModels.getIndividualPlaylists(context, false).get(0));
        assertEquals(Arrays.asList("Home", "Office"), names(GetRealmModels.getPlayListModels(context)));

        GetRealmModels.saveToFile(context);
        String json = new String(Files.readAllBytes(new File(context.getExternalFilesDir(null), GetRealmModels.play_list).toPath()), StandardCharsets.UTF_8);
        assertTrue(json, json.contains("\"name\":\"Office\"") && json.contains("http://moved.example") && !json.contains("Xtream"));

        GetRealmModels.deleteModelFromRealm(context, GetRealmModels.getPlayListModels(context).get(0));
        GetRealmModels.getPlaylistModelsFromDevice(context);
        assertEquals(Arrays.asList("Home", "Office"), names(GetRealmModels.getPlayListModels(context)));
        assertEquals("Home", GetRealmModels.getLastPlayListModel(context).getName());
    }

    private static EPGChannel channel(int num, String name, String categoryId) {
        EPGChannel channel = new EPGChannel();
        channel.setNum(num);
        channel.setStream_id(100 + num);
        channel.setName(name);
        channel.setCategory_id(categoryId);
        return channel;
    }

    private static List<String> channelNames(List<LiveChannelWithEpgModel> models) {
        List<String> names = new ArrayList<>();
        for (LiveChannelWithEpgModel model : models)
            names.add(model.getLiveTVModel().getName());
        return names;
    }

    @Test
    public void liveChannelsAreListedByCategoryFavouriteLockAndSearch() {
        List<EPGChannel> channels = Arrays.asList(channel(1, "BBC News", "1"), channel(2, "CNN", "1"),
                channel(3, "Sport One", "2"), channel(4, "Night XXX", "9"));
        GetRealmModels.realm.executeTransaction(realm -> realm.insertOrUpdate(channels));
        Constants.xxx_category_id = "9";

        assertEquals(Arrays.asList("BBC News", "CNN"), channelNames(GetRealmModels.getLiveChannelByCategory(context, "1")));
        assertEquals(Arrays.asList("BBC News", "CNN", "Sport One"), channelNames(GetRealmModels.getLiveChannelByCategory(context, Constants.all_id)));

        GetRealmModels.setFavoriteChannel(context, "CNN", true);
        GetRealmModels.setLockChannel(context, channel(3, "Sport One", "2"), true);
        assertEquals(Arrays.asList("CNN"), channelNames(GetRealmModels.getLiveChannelByCategory(context, Constants.fav_id)));
        assertEquals(Arrays.asList("Sport One"), channelNames(GetRealmModels.getLiveChannelByCategory(context, Constants.lock_id)));
        GetRealmModels.setFavoriteChannel(context, "CNN", false);
        assertTrue(GetRealmModels.getFavChannelNames(context).isEmpty());

        assertEquals(Arrays.asList("BBC News"), channelNames(GetRealmModels.getSearchChannels(context, "NEWS")));
        assertEquals(Arrays.asList("Sport One"), channelNames(GetRealmModels.getSearchChannelByCategory(context, "2", "ONE")));
        assertEquals(1, GetRealmModels.getSearchChannelPosition(context, "CNN", "1"));
        assertEquals("CNN", GetRealmModels.getChannelByNumber(context, 2).getName());
    }
}
