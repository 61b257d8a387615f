/*
 * Declares the Retrofit GET requests the app sends to media servers. They fall into three groups:
 * player_api.php actions that authenticate with username and password query parameters, portal
 * actions that authenticate with Authorization, Referer and Cookie headers, and requests to a
 * complete URL chosen by the caller. Each method returns a Call that does nothing until the caller
 * runs execute or enqueue, after which the body is converted into the declared model type. Among
 * portal requests only the handshake pair lacks an Authorization parameter, so it can be sent
 * before a token is held. The interface keeps no state, so every call must be handed its
 * credentials or header values again.
 */
package com.galvalio.mytvonline.remote;

import com.galvalio.mytvonline.models.CastResponse;
import com.galvalio.mytvonline.models.CatchUpEpgResponse;
import com.galvalio.mytvonline.models.CategoryModel;
import com.galvalio.mytvonline.models.ChannelResponse;
import com.galvalio.mytvonline.models.CmdResponse;
import com.galvalio.mytvonline.models.EPGChannel;
import com.galvalio.mytvonline.models.EPGDateResponse;
import com.galvalio.mytvonline.models.EpisodeItemResponse;
import com.galvalio.mytvonline.models.EpisodeMiddlewareResponse;
import com.galvalio.mytvonline.models.GenreModelResponse;
import com.galvalio.mytvonline.models.InfoSerie;
import com.galvalio.mytvonline.models.LoginResponse;
import com.galvalio.mytvonline.models.MovieInfoResponse;
import com.galvalio.mytvonline.models.MovieModel;
import com.galvalio.mytvonline.models.MovieResponse;
import com.galvalio.mytvonline.models.ProfileResponse;
import com.galvalio.mytvonline.models.RecordResultResponse;
import com.galvalio.mytvonline.models.SeasonMiddlewareResponse;
import com.galvalio.mytvonline.models.SeasonResponse;
import com.galvalio.mytvonline.models.SeriesModel;
import com.galvalio.mytvonline.models.StalkerAccountResponse;
import com.galvalio.mytvonline.models.StalkerEpgResponse;
import com.galvalio.mytvonline.models.StalkerMiddleAccountResponse;
import com.galvalio.mytvonline.models.TMDBEpisodeResponse;
import com.galvalio.mytvonline.models.TMDBResponse;
import com.galvalio.mytvonline.models.TMDBVideoResponse;
import com.galvalio.mytvonline.models.TokenInfoResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * A Retrofit instance generates the implementation at runtime, and its base URL supplies the
 * scheme, host and port. Every annotated path starts with a slash, so it replaces any path the
 * base URL carries: a base URL ending in a subdirectory still resolves to /portal.php or
 * /player_api.php at the host root. Most portal actions are declared twice, once under /portal.php
 * and once, with an _html suffix, under /stalker_portal/server/load.php. The caller picks
 * whichever path its server answers on.
 */
public interface APIService {

    /**
     * Xtream Codes API
     */
    @GET("/player_api.php?")
    Call<LoginResponse> authentication(@Query("username") String userName, @Query("password") String password);

    /**
     * The username and password values are appended after the fixed action=get_live_streams, so
     * both credentials travel in the URL of every request. The body must be a JSON array for the
     * converter to fill a List of EPGChannel.
     */
    @GET("/player_api.php?action=get_live_streams")
    Call<List<EPGChannel>> get_live_streams(@Query("username") String username, @Query("password") String password);

    /**
     * Returns live categories as CategoryModel items. The same model type also holds the VOD and
     * series category lists below, so a field change there affects all three.
     */
    @GET("/player_api.php?action=get_live_categories")
    Call<List<CategoryModel>> get_live_categories(@Query("username") String username, @Query("password") String password);

    /**
     * Fetches the whole VOD catalogue in a single response. Unlike the portal listing calls that
     * take p, there is no page parameter.
     */
    @GET("/player_api.php?action=get_vod_streams")
    Call<List<MovieModel>> get_vod_streams(@Query("username") String userName, @Query("password") String password);

    /**
     * Unlike the list actions, this one needs vod_id. The id is passed as a String and sent
     * exactly as the caller formats it, and the reply is a single MovieInfoResponse object rather
     * than a list.
     */
    @GET("/player_api.php?action=get_vod_info")
    Call<MovieInfoResponse> get_vod_info(@Query("username") String userName, @Query("password") String password, @Query("vod_id") String movie_id);

    /**
     * Uses the same credential pattern as get_vod_streams, but each array element maps to
     * SeriesModel.
     */
    @GET("/player_api.php?action=get_series")
    Call<List<SeriesModel>> get_series(@Query("username") String userName, @Query("password") String password);

    /**
     * Adds series_id to the credentials. The reply is one InfoSerie object for that series rather
     * than a list.
     */
    @GET("/player_api.php?action=get_series_info")
    Call<InfoSerie> get_series_info(@Query("username") String userName, @Query("password") String password, @Query("series_id") String series_id);

    /**
     * Uses the same action pattern as get_live_categories with the vod prefix, parsed into the
     * shared CategoryModel list.
     */
    @GET("/player_api.php?action=get_vod_categories")
    Call<List<CategoryModel>> get_vod_categories(@Query("username") String username, @Query("password") String password);

    /**
     * Series counterpart of the category list, also parsed into CategoryModel items.
     */
    @GET("/player_api.php?action=get_series_categories")
    Call<List<CategoryModel>> get_series_categories(@Query("username") String username, @Query("password") String password);

    /**
     * The action actually sent is get_simple_data_table, whatever the method name suggests.
     * stream_id is an int, so Retrofit writes its decimal form: 1234 becomes stream_id=1234 after
     * the credentials.
     */
    @GET("/player_api.php?action=get_simple_data_table")
    Call<CatchUpEpgResponse> get_full_epg(@Query("username") String username, @Query("password") String password, @Query("stream_id") int channelid);


    /**
     * Portal Stalker API
     */
    @GET("/portal.php?type=account_info&action=get_main_info&JsHttpRequest=1-xml")
    Call<StalkerAccountResponse> get_account(@Header("Authorization") String bearer,@Header("Referer") String referer,
                                             @Header("Cookie") String cookie);

    /**
     * Sends the same account action as get_account to the load.php path. The reply maps to
     * StalkerMiddleAccountResponse rather than StalkerAccountResponse, so the two paths are parsed
     * with separate models.
     */
    @GET("/stalker_portal/server/load.php?type=account_info&action=get_main_info&JsHttpRequest=1-xml")
    Call<StalkerMiddleAccountResponse> get_account_html(@Header("Authorization") String bearer,@Header("Referer") String referer,
                                                        @Header("Cookie") String cookie);

    /**
     * Lists live genres. All three headers are sent verbatim, so the caller must build the whole
     * Authorization value; nothing in this interface adds a prefix to it.
     */
    @GET("/portal.php?type=itv&action=get_genres&JsHttpRequest=1-xml")
    Call<GenreModelResponse> get_live_genre(@Header("Authorization") String bearer,@Header("Referer") String referer,
                                            @Header("Cookie") String cookie);

    /**
     * load.php twin of get_live_genre with the same headers, parsed into the same
     * GenreModelResponse.
     */
    @GET("/stalker_portal/server/load.php?type=itv&action=get_genres&JsHttpRequest=1-xml")
    Call<GenreModelResponse> get_live_genre_html(@Header("Authorization") String bearer,@Header("Referer") String referer,
                                                 @Header("Cookie") String cookie);

    /**
     * Requests every channel in one call. force_ch_link_check is part of the fixed query with an
     * empty value, so the caller cannot set it.
     */
    @GET("/portal.php?type=itv&action=get_all_channels&force_ch_link_check=&JsHttpRequest=1-xml")
    Call<ChannelResponse> get_live_channels(@Header("Authorization") String bearer,@Header("Referer") String referer,
                                            @Header("Cookie") String cookie);

    /**
     * load.php twin of get_live_channels, parsed into the same ChannelResponse.
     */
    @GET("/stalker_portal/server/load.php?type=itv&action=get_all_channels&force_ch_link_check=&JsHttpRequest=1-xml")
    Call<ChannelResponse> get_live_channels_html(@Header("Authorization") String bearer,@Header("Referer") String referer,
                                                 @Header("Cookie") String cookie);

    /**
     * Pages through the channels of one genre, ordered by number. p selects the page. Because
     * fav=0 and hd=0 are fixed in the path, favourites-only or HD-only filtering cannot be
     * requested through this method.
     */
    @GET("/portal.php?type=itv&action=get_ordered_list&force_ch_link_check=&fav=0&sortby=number&hd=0&JsHttpRequest=1-xml")
    Call<ChannelResponse> get_adult_channel(@Query("genre") String genre,@Query("p") int p,
                                            @Header("Authorization") String bearer,@Header("Referer") String referer,
                                            @Header("Cookie") String cookie);

    /**
     * load.php twin of get_adult_channel, with the same genre, page and header parameters.
     */
    @GET("/stalker_portal/server/load.php?type=itv&action=get_ordered_list&force_ch_link_check=&fav=0&sortby=number&hd=0&JsHttpRequest=1-xml")
    Call<ChannelResponse> get_adult_channel_html(@Query("genre") String genre,@Query("p") int p,
                                                 @Header("Authorization") String bearer,@Header("Referer") String referer,
                                                 @Header("Cookie") String cookie);

    /**
     * Turns a channel cmd string into a link through the itv create_link action. cmd is a query
     * parameter, so Retrofit URL-encodes it; spaces and slashes in the value arrive encoded. The
     * answer comes back in CmdResponse.
     */
    @GET("/portal.php?type=itv&action=create_link&series=&forced_storage=0&disable_ad=0&download=0&force_ch_link_check=0&JsHttpRequest=1-xml")
    Call<CmdResponse> get_cmd_info(@Query("cmd") String cmd,@Header("Authorization") String bearer,@Header("Referer") String referer,
                                   @Header("Cookie") String cookie);

    /**
     * load.php twin of get_cmd_info with identical fixed flags.
     */
    @GET("/stalker_portal/server/load.php?type=itv&action=create_link&series=&forced_storage=0&disable_ad=0&download=0&force_ch_link_check=0&JsHttpRequest=1-xml")
    Call<CmdResponse> get_cmd_info_html(@Query("cmd") String cmd,@Header("Authorization") String bearer,@Header("Referer") String referer,
                                        @Header("Cookie") String cookie);

    /**
     * Reads one page of a channel's programme table for one date. The date is a preformatted
     * String, so its format must match what the server expects. ch_id is the numeric channel id
     * and p is the page.
     */
    @GET("/portal.php?type=epg&action=get_simple_data_table&JsHttpRequest=1-xml")
    Call<StalkerEpgResponse> get_catch_epg(@Query("ch_id") int id, @Query("date") String date, @Query("p") int p,
                                           @Header("Authorization") String bearer,@Header("Referer") String referer,
                                           @Header("Cookie") String cookie);

    /**
     * load.php twin of get_catch_epg, parsed into the same StalkerEpgResponse.
     */
    @GET("/stalker_portal/server/load.php?type=epg&action=get_simple_data_table&JsHttpRequest=1-xml")
    Call<StalkerEpgResponse> get_catch_epg_html(@Query("ch_id") int id, @Query("date") String date, @Query("p") int p,
                                                @Header("Authorization") String bearer,@Header("Referer") String referer,
                                                @Header("Cookie") String cookie);

    /**
     * Uses the same create_link action as get_cmd_info, but with type=tv_archive, so the link is
     * built for the archive type instead of itv. Here forced_storage is sent empty, while
     * get_cmd_info sends 0.
     */
    @GET("/portal.php?type=tv_archive&action=create_link&series=&forced_storage=&disable_ad=0&download=0&force_ch_link_check=0&JsHttpRequest=1-xml")
    Call<CmdResponse> get_catch_url(@Query("cmd") String cmd,@Header("Authorization") String bearer,@Header("Referer") String referer,
                                    @Header("Cookie") String cookie);

    /**
     * load.php twin of get_catch_url with the same fixed flags.
     */
    @GET("/stalker_portal/server/load.php?type=tv_archive&action=create_link&series=&forced_storage=&disable_ad=0&download=0&force_ch_link_check=0&JsHttpRequest=1-xml")
    Call<CmdResponse> get_catch_url_html(@Query("cmd") String cmd,@Header("Authorization") String bearer,@Header("Referer") String referer,
                                         @Header("Cookie") String cookie);

    /**
     * Starts a recording on channel ch_id covering start_ts to stop_ts and writing to file. The
     * long timestamps go out as plain decimal numbers. internal_id, deferred, program_id and
     * program_real_id are fixed in the path.
     */
    @GET("/portal.php?type=remote_pvr&action=start_record_on_stb&internal_id=1&deferred=1&program_id=0&program_real_id=&JsHttpRequest=1-xml")
    Call<RecordResultResponse> get_record_result(@Query("ch_id") int id, @Query("file") String file, @Query("start_ts") long start_ts, @Query("stop_ts") long stop_ts,
                                                 @Header("Authorization") String bearer,@Header("Referer") String referer,
                                                 @Header("Cookie") String cookie);

    /**
     * load.php twin of get_record_result with the same channel, file and time range parameters.
     */
    @GET("/stalker_portal/server/load.php?type=remote_pvr&action=start_record_on_stb&internal_id=1&deferred=1&program_id=0&program_real_id=&JsHttpRequest=1-xml")
    Call<RecordResultResponse> get_record_result_html(@Query("ch_id") int id, @Query("file") String file, @Query("start_ts") long start_ts, @Query("stop_ts") long stop_ts,
                                                      @Header("Authorization") String bearer,@Header("Referer") String referer,
                                                      @Header("Cookie") String cookie);

    /**
     * Requests a link through the itv create_link action with for_pvr set in the fixed query, so
     * the caller cannot change that flag per call.
     */
    @GET("/portal.php?type=itv&action=create_link&for_pvr=1&JsHttpRequest=1-xml")
    Call<CmdResponse> get_record_url(@Query("cmd") String cmd,@Header("Authorization") String bearer,@Header("Referer") String referer,
                                     @Header("Cookie") String cookie);

    /**
     * load.php counterpart of get_record_url, taking the same cmd and header parameters and
     * returning CmdResponse.
     */
    @GET("/stalker_portal/server/load.php?type=itv&action=create_link&for_pvr=0&JsHttpRequest=1-xml")
    Call<CmdResponse> get_record_url_html(@Query("cmd") String cmd,@Header("Authorization") String bearer,@Header("Referer") String referer,
                                          @Header("Cookie") String cookie);

    /**
     * Stops the recording identified by the integer rec_id. The reply reuses RecordResultResponse,
     * the same model the start request returns.
     */
    @GET("/portal.php?type=remote_pvr&action=stop_record_on_stb&JsHttpRequest=1-xml")
    Call<RecordResultResponse> get_stop_record(@Query("rec_id") int rec_id,@Header("Authorization") String bearer,@Header("Referer") String referer,
                                               @Header("Cookie") String cookie);

    /**
     * load.php twin of get_stop_record.
     */
    @GET("/stalker_portal/server/load.php?type=remote_pvr&action=stop_record_on_stb&JsHttpRequest=1-xml")
    Call<RecordResultResponse> get_stop_record_html(@Query("rec_id") int rec_id,@Header("Authorization") String bearer,@Header("Referer") String referer,
                                                    @Header("Cookie") String cookie);

    /**
     * Asks for VOD genres across every category alias, because cat_alias is fixed to *. The result
     * shares GenreModelResponse with the category, letter and year lists.
     */
    @GET("/portal.php?type=vod&action=get_genres_by_category_alias&cat_alias=*&JsHttpRequest=1-xml")
    Call<GenreModelResponse> get_vod_by_genre(@Header("Authorization") String bearer,@Header("Referer") String referer,
                                              @Header("Cookie") String cookie);

    /**
     * load.php twin of get_vod_by_genre.
     */
    @GET("/stalker_portal/server/load.php?type=vod&action=get_genres_by_category_alias&cat_alias=*&JsHttpRequest=1-xml")
    Call<GenreModelResponse> get_vod_by_genre_html(@Header("Authorization") String bearer,@Header("Referer") String referer,
                                                   @Header("Cookie") String cookie);

    /**
     * Fetches VOD categories through the get_categories action, parsed into the same
     * GenreModelResponse used for genres.
     */
    @GET("/portal.php?type=vod&action=get_categories&JsHttpRequest=1-xml")
    Call<GenreModelResponse> get_vod_genre(@Header("Authorization") String bearer,@Header("Referer") String referer,
                                           @Header("Cookie") String cookie);

    /**
     * load.php twin of get_vod_genre.
     */
    @GET("/stalker_portal/server/load.php?type=vod&action=get_categories&JsHttpRequest=1-xml")
    Call<GenreModelResponse> get_vod_genre_html(@Header("Authorization") String bearer,@Header("Referer") String referer,
                                                @Header("Cookie") String cookie);

    /**
     * Main VOD listing. Each filter becomes a query pair appended after the fixed zeros for
     * movie_id, season_id, episode_id and row. Retrofit leaves out a query pair whose value is
     * null, so passing null for abc, genre, years or search drops that filter. The int parameters
     * are always sent, for example fav=0&hd=0&not_ended=0&p=2.
     */
    @GET("/portal.php?type=vod&action=get_ordered_list&movie_id=0&season_id=0&episode_id=0&row=0&JsHttpRequest=1-xml")
    Call<MovieResponse> get_movie_models(@Query("category") String category,
                                         @Query("sortby") String sortby,
                                         @Query("fav") int fav,
                                         @Query("hd") int hd,
                                         @Query("not_ended") int not_ended,
                                         @Query("abc") String abc,
                                         @Query("genre") String genre,
                                         @Query("years") String years,
                                         @Query("search") String search,
                                         @Query("p") int p,
                                         @Header("Authorization") String bearer,@Header("Referer") String referer,
                                         @Header("Cookie") String cookie);

    /**
     * load.php counterpart of get_movie_models, taking the same filters and page number and parsed
     * into MovieResponse.
     */
    @GET("/stalker_portal/server/load.php?type=vod&action=get_ordered_list&movie_id=0&season_id=0&episode_id=0&row=0&fav=0&hd=0&not_ended=0&JsHttpRequest=1-xml")
    Call<MovieResponse> get_movie_models_html(@Query("category") String category,
                                              @Query("sortby") String sortby,
                                              @Query("fav") int fav,
                                              @Query("hd") int hd,
                                              @Query("not_ended") int not_ended,
                                              @Query("abc") String abc,
                                              @Query("genre") String genre,
                                              @Query("years") String years,
                                              @Query("search") String search,
                                              @Query("p") int p,
                                              @Header("Authorization") String bearer,@Header("Referer") String referer,
                                              @Header("Cookie") String cookie);

    /**
     * Builds a VOD play link from cmd. Only type and action are in the fixed query, with cmd
     * appended after them, unlike the longer fixed flag lists of the itv and series create_link
     * requests.
     */
    @GET("/portal.php?type=vod&action=create_link")
    Call<CmdResponse> get_movie_cmd(@Query("cmd") String cmd,@Header("Authorization") String bearer,@Header("Referer") String referer,
                                    @Header("Cookie") String cookie);

    /**
     * load.php twin of get_movie_cmd with the same short fixed query.
     */
    @GET("/stalker_portal/server/load.php?type=vod&action=create_link")
    Call<CmdResponse> get_movie_cmd_html(@Query("cmd") String cmd,@Header("Authorization") String bearer,@Header("Referer") String referer,
                                         @Header("Cookie") String cookie);

    /**
     * Series version of get_vod_by_genre, with cat_alias fixed to *, so genres are not narrowed by
     * alias.
     */
    @GET("/portal.php?type=series&action=get_genres_by_category_alias&cat_alias=*&JsHttpRequest=1-xml")
    Call<GenreModelResponse> get_series_by_genre(@Header("Authorization") String bearer,@Header("Referer") String referer,
                                                 @Header("Cookie") String cookie);

    /**
     * load.php twin of get_series_by_genre.
     */
    @GET("/stalker_portal/server/load.php?type=series&action=get_genres_by_category_alias&cat_alias=*&JsHttpRequest=1-xml")
    Call<GenreModelResponse> get_series_by_genre_html(@Header("Authorization") String bearer,@Header("Referer") String referer,
                                                      @Header("Cookie") String cookie);

    /**
     * Series categories through get_categories, parsed into GenreModelResponse like the VOD
     * version.
     */
    @GET("/portal.php?type=series&action=get_categories&JsHttpRequest=1-xml")
    Call<GenreModelResponse> get_series_genre(@Header("Authorization") String bearer,@Header("Referer") String referer,
                                              @Header("Cookie") String cookie);

    /**
     * load.php twin of get_series_genre.
     */
    @GET("/stalker_portal/server/load.php?type=series&action=get_categories&JsHttpRequest=1-xml")
    Call<GenreModelResponse> get_series_genre_html(@Header("Authorization") String bearer,@Header("Referer") String referer,
                                                   @Header("Cookie") String cookie);

    /**
     * Series listing with the same filter parameters as get_movie_models, but with type=series and
     * without row in the fixed query. It is parsed into MovieResponse too, so movies and series
     * share one list model.
     */
    @GET("/portal.php?type=series&action=get_ordered_list&movie_id=0&season_id=0&episode_id=0&JsHttpRequest=1-xml")
    Call<MovieResponse> get_series_models(@Query("category") String category,
                                          @Query("sortby") String sortby,
                                          @Query("fav") int fav,
                                          @Query("hd") int hd,
                                          @Query("not_ended") int not_ended,
                                          @Query("abc") String abc,
                                          @Query("genre") String genre,
                                          @Query("years") String years,
                                          @Query("search") String search,
                                          @Query("p") int p,
                                          @Header("Authorization") String bearer,@Header("Referer") String referer,
                                          @Header("Cookie") String cookie);

    /**
     * load.php twin of get_series_models, with the same filters, page and headers.
     */
    @GET("/stalker_portal/server/load.php?type=series&action=get_ordered_list&movie_id=0&season_id=0&episode_id=0&JsHttpRequest=1-xml")
    Call<MovieResponse> get_series_models_html(@Query("category") String category,
                                               @Query("sortby") String sortby,
                                               @Query("fav") int fav,
                                               @Query("hd") int hd,
                                               @Query("not_ended") int not_ended,
                                               @Query("abc") String abc,
                                               @Query("genre") String genre,
                                               @Query("years") String years,
                                               @Query("search") String search,
                                               @Query("p") int p,
                                               @Header("Authorization") String bearer,@Header("Referer") String referer,
                                               @Header("Cookie") String cookie);



    /**
     * Fetches the items under one movie_id and category with type=vod and sortby=name. The page is
     * always 1 because p=1 is fixed in the path, so the result holds only the first page as
     * SeasonMiddlewareResponse.
     */
    @GET("/portal.php?type=vod&action=get_ordered_list&season_id=0&episode_id=0&row=0&fav=0&sortby=name&hd=0&not_ended=0&p=1&JsHttpRequest=1-xml")
    Call<SeasonMiddlewareResponse> get_season_middleware(@Query("movie_id") String movie_id, @Query("category") String category,
                                                          @Header("Authorization") String bearer,@Header("Referer") String referer,
                                                          @Header("Cookie") String cookie);

    /**
     * load.php twin of get_season_middleware, also fixed to page 1.
     */
    @GET("/stalker_portal/server/load.php?type=vod&action=get_ordered_list&season_id=0&episode_id=0&row=0&fav=0&sortby=name&hd=0&not_ended=0&p=1&JsHttpRequest=1-xml")
    Call<SeasonMiddlewareResponse> get_season_middleware_html(@Query("movie_id") String movie_id, @Query("category") String category,
                                                               @Header("Authorization") String bearer,@Header("Referer") String referer,
                                                               @Header("Cookie") String cookie);

    /**
     * Lists the seasons under movie_id with type=series, sorted by added and paged through p.
     * Compare get_season_middleware, which uses type=vod, sorts by name and always asks for page
     * 1.
     */
    @GET("/portal.php?type=series&action=get_ordered_list&season_id=0&episode_id=0&fav=0&sortby=added&hd=0&not_ended=0&JsHttpRequest=1-xml")
    Call<SeasonResponse> get_season_models(@Query("movie_id") String movie_id, @Query("category") String category, @Query("p") int p,
                                           @Header("Authorization") String bearer,@Header("Referer") String referer,
                                           @Header("Cookie") String cookie);

    /**
     * load.php twin of get_season_models with the same paging.
     */
    @GET("/stalker_portal/server/load.php?type=series&action=get_ordered_list&season_id=0&episode_id=0&fav=0&sortby=added&hd=0&not_ended=0&JsHttpRequest=1-xml")
    Call<SeasonResponse> get_season_models_html(@Query("movie_id") String movie_id, @Query("category") String category, @Query("p") int p,
                                                @Header("Authorization") String bearer,@Header("Referer") String referer,
                                                @Header("Cookie") String cookie);


    /**
     * Narrows a vod listing to one season by movie_id and season_id, with episode_id fixed at 0
     * and paging through p. The result is parsed into EpisodeMiddlewareResponse.
     */
    @GET("/portal.php?type=vod&action=get_ordered_list&episode_id=0&row=0&fav=0&sortby=name&hd=0&not_ended=0&JsHttpRequest=1-xml")
    Call<EpisodeMiddlewareResponse> get_episode_middleware(@Query("movie_id") String movie_id, @Query("season_id") String season_id,
                                                                 @Query("category") String category, @Query("p") int p,
                                                                 @Header("Authorization") String bearer,@Header("Referer") String referer,
                                                                 @Header("Cookie") String cookie);

    /**
     * load.php twin of get_episode_middleware with the same parameters.
     */
    @GET("/stalker_portal/server/load.php?type=vod&action=get_ordered_list&episode_id=0&row=0&fav=0&sortby=name&hd=0&not_ended=0&JsHttpRequest=1-xml")
    Call<EpisodeMiddlewareResponse> get_episode_middleware_html(@Query("movie_id") String movie_id, @Query("season_id") String season_id,
                                                                      @Query("category") String category, @Query("p") int p,
                                                                      @Header("Authorization") String bearer,@Header("Referer") String referer,
                                                                      @Header("Cookie") String cookie);

    /**
     * Goes one level below get_episode_middleware: movie_id, season_id and episode_id together
     * select one entry, with page 1 fixed. The reply is read as EpisodeItemResponse.
     */
    @GET("/stalker_portal/server/load.php?type=vod&action=get_ordered_list&fav=0&sortby=name&hd=0&not_ended=0&p=1&JsHttpRequest=1-xml")
    Call<EpisodeItemResponse> get_episode_item(@Query("movie_id") String movie_id,
                                               @Query("season_id") String season_id,
                                               @Query("episode_id") String episode_id,
                                               @Query("category") String category,
                                               @Header("Authorization") String bearer,@Header("Referer") String referer,
                                               @Header("Cookie") String cookie);

    /**
     * Builds a play link for an episode. series is an int here, so Retrofit sends its decimal
     * form: 3 becomes series=3 next to the encoded cmd.
     */
    @GET("/portal.php?type=vod&action=create_link&forced_storage=0&disable_ad=0&download=0&force_ch_link_check=0&JsHttpRequest=1-xml")
    Call<CmdResponse> get_series_cmd(@Query("cmd") String cmd, @Query("series") int series,
                                     @Header("Authorization") String bearer,@Header("Referer") String referer,
                                     @Header("Cookie") String cookie);

    /**
     * load.php counterpart of get_series_cmd. Its series parameter is a String, so the caller
     * supplies the formatted value, and a null omits series from the query.
     */
    @GET("/stalker_portal/server/load.php?type=vod&action=create_link&forced_storage=0&disable_ad=0&download=0&force_ch_link_check=0&JsHttpRequest=1-xml")
    Call<CmdResponse> get_series_cmd_html(@Query("cmd") String cmd, @Query("series") String series,
                                          @Header("Authorization") String bearer,@Header("Referer") String referer,
                                          @Header("Cookie") String cookie);

    /**
     * Fetches the get_abc list for VOD into GenreModelResponse, the same model as the genre and
     * year lists.
     */
    @GET("/portal.php?type=vod&action=get_abc&JsHttpRequest=1-xml")
    Call<GenreModelResponse> get_vod_abc(@Header("Authorization") String bearer,@Header("Referer") String referer,
                                         @Header("Cookie") String cookie);

    /**
     * load.php twin of get_vod_abc.
     */
    @GET("/stalker_portal/server/load.php?type=vod&action=get_abc&JsHttpRequest=1-xml")
    Call<GenreModelResponse> get_vod_abc_html(@Header("Authorization") String bearer,@Header("Referer") String referer,
                                              @Header("Cookie") String cookie);

    /**
     * Fetches the VOD year list with category fixed to *, so the years are not narrowed to one
     * category.
     */
    @GET("/portal.php?type=vod&action=get_years&category=*&JsHttpRequest=1-xml")
    Call<GenreModelResponse> get_vod_year(@Header("Authorization") String bearer,@Header("Referer") String referer,
                                          @Header("Cookie") String cookie);

    /**
     * load.php twin of get_vod_year.
     */
    @GET("/stalker_portal/server/load.php?type=vod&action=get_years&category=*&JsHttpRequest=1-xml")
    Call<GenreModelResponse> get_vod_year_html(@Header("Authorization") String bearer,@Header("Referer") String referer,
                                               @Header("Cookie") String cookie);

    /**
     * Series version of the get_abc request, parsed into GenreModelResponse.
     */
    @GET("/portal.php?type=series&action=get_abc&JsHttpRequest=1-xml")
    Call<GenreModelResponse> get_series_abc(@Header("Authorization") String bearer,@Header("Referer") String referer,
                                            @Header("Cookie") String cookie);

    /**
     * load.php twin of get_series_abc.
     */
    @GET("/stalker_portal/server/load.php?type=series&action=get_abc&JsHttpRequest=1-xml")
    Call<GenreModelResponse> get_series_abc_html(@Header("Authorization") String bearer,@Header("Referer") String referer,
                                                 @Header("Cookie") String cookie);

    /**
     * Series year list, also with category fixed to *.
     */
    @GET("/portal.php?type=series&action=get_years&category=*&JsHttpRequest=1-xml")
    Call<GenreModelResponse> get_series_year(@Header("Authorization") String bearer,@Header("Referer") String referer,
                                             @Header("Cookie") String cookie);

    /**
     * load.php twin of get_series_year.
     */
    @GET("/stalker_portal/server/load.php?type=series&action=get_years&category=*&JsHttpRequest=1-xml")
    Call<GenreModelResponse> get_series_year_html(@Header("Authorization") String bearer,@Header("Referer") String referer,
                                                  @Header("Cookie") String cookie);

    /**
     * Handshake request. token is sent empty in the fixed query and no Authorization header is
     * declared, so only Referer and Cookie travel with it. The reply is parsed into
     * TokenInfoResponse.
     */
    @GET("/portal.php?action=handshake&type=stb&token=&JsHttpRequest=1-xml")
    Call<TokenInfoResponse> get_token_info(@Header("Referer") String referer,
                                           @Header("Cookie") String cookie);

    /**
     * load.php twin of get_token_info, likewise declared without an Authorization parameter.
     */
    @GET("/stalker_portal/server/load.php?action=handshake&type=stb&token=&JsHttpRequest=1-xml")
    Call<TokenInfoResponse> get_token_info_html(@Header("Referer") String referer,
                                                @Header("Cookie") String cookie);

    /**
     * Fetches the stb profile. Like the listing calls, it needs the complete Authorization value
     * alongside Referer and Cookie.
     */
    @GET("/portal.php?type=stb&action=get_profile&JsHttpRequest=1-xml")
    Call<ProfileResponse> get_profile(@Header("Authorization") String bearer,@Header("Referer") String referer,
                                      @Header("Cookie") String cookie);

    /**
     * load.php twin of get_profile.
     */
    @GET("/stalker_portal/server/load.php?type=stb&action=get_profile&JsHttpRequest=1-xml")
    Call<ProfileResponse> get_profile_html(@Header("Authorization") String bearer,@Header("Referer") String referer,
                                           @Header("Cookie") String cookie);

    /**
     * Reads the get_week EPG date list into EPGDateResponse. get_catch_epg, by contrast, takes one
     * date String per request.
     */
    @GET("/portal.php?type=epg&action=get_week&JsHttpRequest=1-xml")
    Call<EPGDateResponse> get_epg_date(@Header("Authorization") String bearer, @Header("Referer") String referer,
                                       @Header("Cookie") String cookie);

    /**
     * load.php twin of get_epg_date.
     */
    @GET("/stalker_portal/server/load.php?type=epg&action=get_week&JsHttpRequest=1-xml")
    Call<EPGDateResponse> get_epg_date_html(@Header("Authorization") String bearer,@Header("Referer") String referer,
                                            @Header("Cookie") String cookie);


    /**
     * Requests to a full URL given by the caller
     */
    @GET
    Call<TMDBResponse> getRSS(@Url String dynamic_url);

    @GET
    Call<CastResponse> getCastModels(@Url String dynamic_url);

    /**
     * Same dynamic-URL pattern as getCastModels. The caller builds the whole address, including
     * any query string, and the body is read as TMDBEpisodeResponse.
     */
    @GET
    Call<TMDBEpisodeResponse> getTmdbEpisodeModels(@Url String dynamic_url);

    /**
     * Dynamic-URL request whose body is read as TMDBVideoResponse. Nothing is added to the URL the
     * caller passes.
     */
    @GET
    Call<TMDBVideoResponse> getTmdbVideoModels(@Url String dynamic_url);

}
