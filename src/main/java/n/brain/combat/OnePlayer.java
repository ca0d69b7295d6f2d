/*
 * Lists games from the content provider in a grid, with one picture per game loaded from the
 * assets. The games, images and titles lists are filled in the same order, so a grid position
 * picks its game by index. Tapping a cell shows a spinner and opens the activity named by that
 * game's stored path. onStart hides the spinner again when this screen comes back into view. Back
 * returns to Main2Activity and closes this screen.
 */
package n.brain.combat;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.StringTokenizer;

import n.brain.combat.database.DbUtility;
import n.brain.combat.database.MyContentProvider;
import n.brain.combat.main.Main2Activity;
import n.brain.combat.model.Game;
import n.brain.combat.myCanvas.OnePlayerAdapter;

import util.Util1;

public class OnePlayer extends Activity {

    GridView gridView;
    OnePlayerAdapter adapter;
    ArrayList<String> titles;
    /**
     * Filled in onCreate with one bitmap per game, in the same order as games.
     */
    ArrayList<Bitmap> images = new ArrayList<>();
    ArrayList<Game> games;
    ProgressBar loading;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_player);

        gridView = (GridView)findViewById(R.id.one_player_grid);
        loading = (ProgressBar)findViewById(R.id.loadingTraining);
        // A multiply colour filter recolours the spinner's indeterminate drawable.
        loading.getIndeterminateDrawable().setColorFilter(0xffffff00, PorterDuff.Mode.MULTIPLY);

        String[] projection = {
                "_id",
                "name",
                "img_name",
                "path",
                "time"};

        // Columns requested from the games table; DbUtility.getAllGames turns the cursor rows into
        // Game objects.
        Cursor cursor=getContentResolver().query(MyContentProvider.CONTENT_URI2, projection, null, null, null);
        DbUtility dbUtility = new DbUtility();
        games = DbUtility.getAllGames(cursor);

        for(int i=0; i<games.size(); i++){
            // The asset path is built as games/<imgName>.png, so each game needs a matching PNG
            // under assets/games.
            images.add(Util1.getBitmapFromAsset(this, "games/"+games.get(i).getImgName()+".png"));
        }

        // Titles come from the same games list, so titles, images and games line up by index for
        // the adapter.
        titles = dbUtility.getAllGamesTitles(games);

        adapter = new OnePlayerAdapter(titles, images, this);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // The spinner stays visible until onStart runs on the return to this activity.
                loading.setVisibility(View.VISIBLE);
                Intent i = new Intent();
                Class c = null;

                // path is stored as "package$className"
                StringTokenizer tokens = new StringTokenizer(games.get(position).getPath(), "$");
                // Example: path "a.b$Game" gives package "a.b" and class "Game", which are loaded
                // as "a.b.Game". A path without "$" makes the second nextToken throw
                // NoSuchElementException.
                String packageName = tokens.nextToken();
                String className = tokens.nextToken();
                try {
                    c = Class.forName(packageName+"."+className);
                } catch (ClassNotFoundException e) {
                    // A missing class is only printed, and c is left null.
                    e.printStackTrace();
                }
                i.setClass(getBaseContext(), c);
                startActivity(i);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("##########", "onStart");
        // Hides the spinner that a grid tap showed before leaving.
        loading.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("##########", "onResume");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_one_player, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here and does nothing else.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, Main2Activity.class);
        // CLEAR_TOP removes any activities above an existing Main2Activity in the task, and
        // finish() removes this screen.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }
}
