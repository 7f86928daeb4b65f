/*
 * Gson fills err and, under data, the music and picture URL lists from the JSON keys music_url and
 * screen_saver.
 */
package evtaro.wqyt.com.nkjgshow.presenter;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The dealer's screensaver: music and picture URLs.
 */
public class ScreenObj {
    public String err;
    public Data data;

    public static class Data {
        @SerializedName("music_url")
        public ArrayList<String> musicUrl;
        @SerializedName("screen_saver")
        public ArrayList<String> screenSaver;
    }
}
