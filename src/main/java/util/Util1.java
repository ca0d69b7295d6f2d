/*
 * Static helpers for bitmaps, text measuring and dates. Four of them (decodeFile,
 * getBitmapFromAsset, getclip, scaleDown) only forward to static methods of views and activities,
 * so callers such as ProfileImage reach that code through this class. The rest do their work here
 * with the Android graphics and java.text classes.
 */
package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import n.brain.combat.bluetooth.btView.GamesGridView;
import n.brain.combat.bluetooth.btView.ImageAndPickedGamesVIew;
import n.brain.combat.main.Main2Activity;
import n.brain.combat.main.MainView;
import n.brain.combat.model.Game;

/**
 * Static bitmap, text and date helpers shared by the views and activities.
 */
public class Util1 {

    /**
     * PNG bytes of the bitmap, as sent to the opponent.
     */
    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    public static Bitmap decodeFile(InputStream in) {
        return Main2Activity.decodeFile(in);
    }

    public static Bitmap getBitmapFromAsset(Context context, String filePath) {
        return GamesGridView.getBitmapFromAsset(context, filePath);
    }

    /**
     * Today as "dd-MMM-yyyy", the form DbUtility parses back.
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("dd-MMM-yyyy").format(new Date());
    }

    /**
     * Formats the moment with the given SimpleDateFormat pattern, in the default time zone and
     * locale.
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return new SimpleDateFormat(dateFormat).format(calendar.getTime());
    }

    /**
     * First longest non-null string wins on ties; an empty or all-null array gives "".
     */
    public static String getLongestStr(String[] strings) {
        String longest = "";
        for (int i = 0; i < strings.length; i++) {
            if (strings[i] != null && strings[i].length() > longest.length())
                longest = strings[i];
        }
        return longest;
    }

    /**
     * Same rule over the game names: the first longest name wins, and an empty list gives "".
     */
    public static String getLongestStr(ArrayList<Game> games) {
        String longest = "";
        for (int i = 0; i < games.size(); i++) {
            if (games.get(i).getName().length() > longest.length())
                longest = games.get(i).getName();
        }
        return longest;
    }

    /**
     * Height of the tight bounds of these characters, not the font's line height, so "ace"
     * measures less than "Ag".
     */
    public static float getTextHeight(String text, Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }

    public static Bitmap getclip(Bitmap bitmap) {
        return ImageAndPickedGamesVIew.getclip(bitmap);
    }

    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        return MainView.scaleDown(realImage, maxImageSize, filter);
    }

    /**
     * Scales so the width equals the given width, keeping the aspect ratio. A 400x100 image with
     * width 800 becomes 800x200.
     */
    public static Bitmap scaleWidth(Bitmap realImage, float width, boolean filter) {
        float ratio = width / realImage.getWidth();
        int height = Math.round(ratio * realImage.getHeight());
        // The width is rounded here and the height above, so a float width such as 100.6 gives 101
        // pixels.
        return Bitmap.createScaledBitmap(realImage, Math.round(width), height, filter);
    }

    /**
     * Sets the text size so that text measures desiredWidth wide in this paint; returns the paint.
     */
    public static Paint setTextSizeForWidth(Paint paint, float desiredWidth, String text) {
        // Measures at a fixed size, then scales linearly: text 240 wide at size 48 with
        // desiredWidth 120 gets size 24. Empty text measures 0 and keeps size 48.
        final float testTextSize = 48f;
        paint.setTextSize(testTextSize);
        float width = paint.measureText(text);
        if (width > 0)
            paint.setTextSize(testTextSize * desiredWidth / width);
        return paint;
    }
}
