/*
 * Shows the result of one training game and keeps running stats for it. onCreate reads the
 * correct, incorrect and score extras and the game name, then loads the best score, average and
 * game count from a preferences file named after the game. It folds the new score into the average
 * and fills the pie chart and text views. The back button, refresh button and system back each
 * save the stats first, then open OnePlayer or relaunch the game from the class path stored for
 * it.
 */
package n.brain.combat.games.gamesDialog;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.StringTokenizer;

import n.brain.combat.OnePlayer;
import n.brain.combat.R;
import n.brain.combat.database.DbUtility;
import n.brain.combat.model.Game;
import n.brain.combat.myCanvas.PieChart;

public class TrainingScoreActivity extends AppCompatActivity {


    String gameName;
    float averageScore;
    int bestScore;

    int correct;
    int incorrect;
    int currentScore;
    int numOfGames;    // potrebno je cuvati u sharedPreferences

    PieChart pieChart;

    TextView correctTxt, incorrectTxt, currentTxt, bestTxt, averageTxt, gameNameTxt ;

    ImageView back, refresh;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_score);


        correct = getIntent().getIntExtra("correct", 0);
        incorrect = getIntent().getIntExtra("incorrect", 0);
        currentScore = getIntent().getIntExtra("score", 0);
        gameName = getIntent().getStringExtra("gameName");

        // Must run before the average update and before saveSettings, which both use the loaded
        // best score and game count.
        loadSettingsData();

        pieChart = (PieChart) findViewById(R.id.pieChartFinal);
        // Slices are in degrees: 3 correct and 1 incorrect give 75% and 25%, so 270 and 90; the
        // draws slice is always 0.
        pieChart.setWins((int) getCirclePercent(getCorrectPercent()));
        pieChart.setLosses((int) getCirclePercent(getIncorrectPercent()));
        pieChart.setDraws((int) getCirclePercent(0));
        pieChart.setPercentWin(getCorrectPercent());

        correctTxt = (TextView) findViewById(R.id.correctFinal);
        incorrectTxt = (TextView) findViewById(R.id.incorrectFinal);
        currentTxt = (TextView) findViewById(R.id.currentFinal);
        bestTxt = (TextView) findViewById(R.id.bestFinal);
        averageTxt = (TextView) findViewById(R.id.averageFinal);
        gameNameTxt = (TextView) findViewById(R.id.gameNameFinal);

        // Running average over numOfGames + 1 games: an average of 10 over 4 games and a score of
        // 20 give (40 + 20) / 5 = 12. On a game's first result both stored values are 0, so the
        // average equals the score.
        averageScore = (averageScore * numOfGames + currentScore) / (numOfGames + 1);

        correctTxt.setText(""+correct);
        incorrectTxt.setText(""+incorrect);
        currentTxt.setText(""+currentScore);
        bestTxt.setText(""+bestScore);

        averageTxt.setText(""+((int)averageScore));
        gameNameTxt.setText(gameName);

        // A tie with the best also blinks; one animation, fading alpha between 0 and 1 every 300
        // ms forever, is shared by both views.
        if(bestScore <= currentScore){
            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(300); //You can manage the blinking time with this parameter
            anim.setStartOffset(20);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(Animation.INFINITE);
            currentTxt.startAnimation(anim);
            bestTxt.startAnimation(anim);
        }

        back = (ImageView) findViewById(R.id.backBtn);
        refresh = (ImageView) findViewById(R.id.refreshBtn);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings();
                Intent trainingIntent = new Intent(TrainingScoreActivity.this, OnePlayer.class);
                startActivity(trainingIntent);
                TrainingScoreActivity.this.finish();
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings();

                Game game = DbUtility.getGameByTitle(gameName);

                Intent i = new Intent();
                // The stored path must hold at least two "$"-separated tokens, package then class
                // name, or nextToken throws; extra tokens are ignored.
                StringTokenizer tokens = new StringTokenizer(game.getPath(), "$");
                String packageName = tokens.nextToken();
                String className = tokens.nextToken();
                Class c = null;
                try {
                    c = Class.forName(packageName + "." + className);

                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

                i.setClass(getBaseContext(), c);
                startActivity(i);
                TrainingScoreActivity.this.finish();
            }
        });
    }

    private float getCirclePercent(float percent) {

        return (360 * percent) / 100;
    }

    /**
     * Integer division truncates before the float return, so 2 correct of 3 gives 66; with no
     * answers at all it returns 0 instead of dividing by zero.
     */
    private float getCorrectPercent() {

        if (correct == 0 && incorrect == 0)
            return 0;
        return (correct * 100 / (correct + incorrect));
    }

    private float getIncorrectPercent() {

        if (correct == 0 && incorrect == 0)
            return 0;
        return (incorrect * 100 / (correct + incorrect));
    }

    void loadSettingsData() {

        SharedPreferences sp = getSharedPreferences(gameName, MODE_PRIVATE);

        averageScore = sp.getFloat("average", 0);
        numOfGames = sp.getInt("numOfGames", 0);
        bestScore = sp.getInt("best", 0);
    }
    /**
     * The best is written only when beaten outright, and the average already includes this game.
     * The count is written as the loaded value + 1, so a second call in one session rewrites the
     * same values. commit writes synchronously before the next screen starts.
     */
    void saveSettings(){

        SharedPreferences sp = getSharedPreferences(gameName, MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();

        if(currentScore>bestScore)
            spe.putInt("best", currentScore);
        spe.putFloat("average", averageScore);
        spe.putInt("numOfGames", numOfGames+1);
        spe.commit();
    }

    /**
     * Replaces the default back behaviour with the same save-then-open-OnePlayer path as the back
     * button.
     */
    @Override
    public void onBackPressed() {
        saveSettings();

        //go to the one-player screen
        Intent trainingIntent = new Intent(TrainingScoreActivity.this, OnePlayer.class);
        startActivity(trainingIntent);
        TrainingScoreActivity.this.finish();
    }
}
