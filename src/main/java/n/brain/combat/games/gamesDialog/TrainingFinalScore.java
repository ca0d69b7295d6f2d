/*
 * Holds a game name and correct, incorrect and current counts behind getters and setters, and
 * loads six label strings from resources when it is built; its onDraw only defers to View.
 */
package n.brain.combat.games.gamesDialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import n.brain.combat.R;
import n.brain.combat.myCanvas.PieChart;

public class TrainingFinalScore extends View {

    private String nazivIgre;
    private int correctInt,incorrectInt,currentInt;


    /**
     * Field initializers run after the View super constructor returns, so getResources() already
     * works here and all three constructors get the labels without an init call.
     */
    String score = this.getResources().getString(R.string.score);
    String current = this.getResources().getString(R.string.current);
    String best = this.getResources().getString(R.string.best);
    String average = this.getResources().getString(R.string.average);
    String correct = this.getResources().getString(R.string.correct);
    String incorrect = this.getResources().getString(R.string.incorrect);

    PieChart pieChart;

    Bitmap  refresh ,back;

    public TrainingFinalScore(Context context) {
        super(context);
    }

    public TrainingFinalScore(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrainingFinalScore(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    public String getNazivIgre() {
        return nazivIgre;
    }

    public void setNazivIgre(String nazivIgre) {
        this.nazivIgre = nazivIgre;
    }

    public int getCorrectInt() {
        return correctInt;
    }

    public void setCorrectInt(int correctInt) {
        this.correctInt = correctInt;
    }

    public int getIncorrectInt() {
        return incorrectInt;
    }

    public void setIncorrectInt(int incorrectInt) {
        this.incorrectInt = incorrectInt;
    }

    public int getCurrentInt() {
        return currentInt;
    }

    public void setCurrentInt(int currentInt) {
        this.currentInt = currentInt;
    }
}
