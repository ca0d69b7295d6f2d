/*
 * Feeds a list with rows that each show one bitmap. getCount follows the titles list, and getView
 * puts the bitmap at the same position into the row's one_player_img view, inflating
 * one_player_row only when no recycled row is passed in.
 */
package n.brain.combat.myCanvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import n.brain.combat.R;

public class OnePlayerAdapter extends BaseAdapter {
    Context context;
    ArrayList<String> titles;
    ArrayList<Bitmap> images;
    ImageView img;

    /**
     * The lists are kept by reference; images needs at least as many entries as titles, or getView
     * fails for the later positions.
     */
    public OnePlayerAdapter(ArrayList<String> titles, ArrayList<Bitmap> images, Context context) {
        this.context = context;
        this.titles = titles;
        this.images = images;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    /**
     * Rows are not backed by item objects or ids: getItem always gives null and getItemId always
     * gives 0.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = convertView;
        if (rowView == null) {
            rowView = new View(context);

            rowView = inflater.inflate(R.layout.one_player_row, null);
            img = (ImageView) rowView.findViewById(R.id.one_player_img);
            img.setImageBitmap(images.get(position));
            img.setAdjustViewBounds(true);
            img.setTag(position);
            Log.d("##", "convertView==null");
            Log.d("##", "position:" + " " + position);
        } else {
            rowView = convertView;
            Log.d("##", "convertView!=null");
            Log.d("##", "position:" + " " + position);
            // use the image of the recycled row, not the last inflated one
            img = (ImageView) rowView.findViewById(R.id.one_player_img);
            img.setImageBitmap(images.get(position));

        }
        return rowView;
    }
}
