/*
 * Draws the game's main menu as one custom view and turns taps on its parts into Handler messages.
 * Layout happens in phases: onMeasure scales the top, central-circle and bottom images and sums
 * their heights, the first onDraw scales every other image in scaleAll, and the draw after that
 * places them as MainTile objects in fillTileList. From then on each draw paints the tiles plus a
 * ring of marks for the win percentage, a striped rank-progress bar and a timer string. Tiles are
 * found by their type string through getTileByType, and later tiles in the list paint over earlier
 * ones. The title and profile picture must be set before the first draw because scaleAll reads
 * them, and the handler must be set before taps arrive because every hit sends a message through
 * it.
 */
package n.brain.combat.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import n.brain.combat.R;
import n.brain.combat.profile.ProfileImage;

import util.Util1;

public class MainView extends View {

	/**
	 * Each constructor calls init, so the paints exist whether the view is built in code or
	 * inflated from XML, with or without a style attribute.
	 */
	public MainView(Context context) {
		super(context);
		init();
	}

	public MainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MainView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	Paint textPaint,timerPaint;
	Typeface typeface2;
	Paint selectedTextPaint;
	private String firstName, lastName;
	/**
	 * Rank name; scaleAll loads ranks/<titile>.png from assets with it, so it must be set before
	 * the first draw.
	 */
	private String titile;
	/**
	 * Number of lit timer bars, kept within 0..4 by timerChangeDown and timerChangeUp; it selects
	 * one of the timerN4 images.
	 */
	private int currentTimer=4;
	Bitmap topPicScaled;
	Bitmap bigCircleSclaled;
	Bitmap bottomPicScaled;
	Bitmap smallCircleScaled;
	Bitmap profileCircleBitmap;
	Bitmap title;
	Bitmap coin;
	Bitmap playVideo;
	Bitmap timerBitmap;
	Bitmap settingsIconScaled,friendsIconScaled,trainingIconScaled,statisticIconScaled,liderboardIconScaled;
	Bitmap exclamation_mark;
	
	/**
	 * Replaced in scaleAll by a centre-cropped thumbnail sized to the profile frame, so the
	 * picture passed to setProfilePic is not drawn as is.
	 */
	private Bitmap profilePic;
	String selectedTxt = null;
	Path circlePath;
	Paint p,grayPaint,progressPaint,progressGrayPaint;
	/**
	 * Expected as a percentage; it drives both the mark ring and the centre label.
	 */
	private int winPercent;
	private boolean invitation;
	private String timer="";
	
	/**
	 * Percentage of progress stripes to light, read by createProgressPath.
	 */
	private int titleProgress;
	private int numOfCoins=0;
	
	private Handler handler;
	float textSize=24f;
	/**
	 * Stays empty until fillTileList runs; onDraw uses that emptiness to decide whether setup is
	 * still pending.
	 */
	ArrayList<MainTile> mainTileList=new ArrayList<MainTile>();
	ArrayList<Bitmap> iconBitmaps;
	ProfileImage profileImage;
	
	/**
	 * Set by fillTileList; drawing and the partial redraw in setTimer wait for it, while
	 * bitmapsScaled is set earlier by scaleAll.
	 */
	boolean tilesFilled=false;
	boolean bitmapsScaled=false;
	
	/**
	 * inicijalizuje Painte
	 */
	private void init() {
		textPaint = new Paint();

		// Centre alignment lets the percent label be drawn at the circle's centre x.
		textPaint.setTextAlign(Paint.Align.CENTER);


		textPaint.setTextSize(40);

		Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/f3.ttf");
		Typeface typeface1 = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/f1.ttf");
		 typeface2 = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/f4.ttf");

		// A small normal blur softens the edges of the blue text.
		BlurMaskFilter blur = new BlurMaskFilter(2f, BlurMaskFilter.Blur.NORMAL);

		textPaint.setMaskFilter(blur);
		
		textPaint.setTypeface(typeface);
		textPaint.setColor(Color.parseColor("#16b1fe"));

		// The copy keeps size and typeface from textPaint, then colour and an outer-only blur
		// replace the rest; fillTileList uses it as the base for the circle labels.
		selectedTextPaint = new Paint(textPaint);

		selectedTextPaint.setColor(Color.YELLOW);

		BlurMaskFilter blurHighlighted = new BlurMaskFilter(3f,
				BlurMaskFilter.Blur.OUTER);
		selectedTextPaint.setMaskFilter(blurHighlighted);

		selectedTxt = "online";

		// Used for the timer string and also handed to the coin tile for the coin count.
		timerPaint = new Paint();
		
		timerPaint.setTextAlign(Paint.Align.CENTER);

		timerPaint.setColor(Color.YELLOW);

		timerPaint.setTextSize(30);

		timerPaint.setTypeface(typeface1);
		
		
		
		
		// Yellow fill paint for the win-percent marks; the gray and progress paints below are
		// copied from it, so its typeface carries over.
		p = new Paint();
		circlePath=new Path();
		p.setColor(Color.YELLOW);
		p.setStyle(Paint.Style.FILL_AND_STROKE);
		p.setTypeface(typeface2);
		p.setTextAlign(Paint.Align.LEFT);
		
		
		
		
		
		grayPaint=new Paint(p);
		grayPaint.setColor(Color.GRAY);
		grayPaint.setStrokeWidth(2);
		
		progressPaint=new Paint(p);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(3);
		// Copied from progressPaint so only the colour differs between lit and unlit stripes.
		progressGrayPaint=new Paint(progressPaint);
		progressGrayPaint.setColor(Color.GRAY);
	}

	/**
	 * skalira gornju, centralnu i donju bitmapu da bi izracunala ukupnu dimenziju view-a
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		
		// Width is taken as given whatever the measure mode; the height is derived from it.
		final int width=MeasureSpec.getSize(widthMeasureSpec);
		
		// These three bitmaps are decoded and scaled again on every measure pass, and scaleAll and
		// fillTileList size everything else from them, so measuring must happen before any draw.
		topPicScaled=scaleDown(BitmapFactory.decodeResource(
				getResources(),R.mipmap.kvadratgore), width, true);
		// The central circle is fitted into 6/7 of the scaled top image width; for a 1080 px top
		// image that is 1080-154 = 926 px.
		bigCircleSclaled=scaleDown(BitmapFactory.decodeResource(
				getResources(),R.mipmap.centralnikrug2), topPicScaled.getWidth()
				-topPicScaled.getWidth()/7, true);
		bottomPicScaled=scaleDown(BitmapFactory.decodeResource(
				getResources(),R.mipmap.bottommain), width, true);
		
		// Stacks the top, circle and bottom images and adds 30 px.
		final int height=topPicScaled.getHeight()+bigCircleSclaled.getHeight()+bottomPicScaled.getHeight()+30;
		
		setMeasuredDimension(width, height);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		
		// Setup is spread over draws: the first pass scales and invalidates, and the next builds
		// the tiles; both read getWidth and getHeight, which are only known after layout.
		if(mainTileList.size()==0){
			if(bitmapsScaled){
				fillTileList();
			}else{
				scaleAll(getWidth(),getHeight());
				
			}
		}
		if(tilesFilled){
			
			
			for(int i=0;i<mainTileList.size();i++){
				
				// icon1 is the friends icon, second in iconBitmaps, so the invitation badge is
				// pushed onto it on every frame and follows setInvitation.
				if(mainTileList.get(i).getTypeOfTile().equals("icon1")){
					mainTileList.get(i).setInvitation(invitation);
					mainTileList.get(i).setInvitationBitmap(exclamation_mark);
				}
				
				mainTileList.get(i).draw(canvas);
			}
			
			MainTile m=getTileByType("bigPic");
			
			// The ring radius is 3/8 of the circle bitmap width, inside its edge; for a 926 px
			// bitmap that is (926-231)/2 = 347 px.
			circlePath.reset();
			circlePath.addCircle(m.getL()+m.getBitmap().getWidth()/2,
					m.getT()+m.getBitmap().getHeight()/2,(m.getBitmap().getWidth()-m.getBitmap().getWidth()/4)/2,  Path.Direction.CW);
	
			// One thirteenth of the circle width serves as the mark size and as the offset of the
			// marks from the path.
			grayPaint.setTextSize(m.getBitmap().getWidth()/13);
			
			p.setTextSize(m.getBitmap().getWidth()/13);
			
			
			PathMeasure pathMeasure = new PathMeasure(circlePath,true);
		
			// Gray background: getTextByPercent(100) gives 80 marks laid from the path start.
			canvas.drawTextOnPath(getTextByPercent(100), circlePath, 0,m.getBitmap().getWidth()/13, grayPaint);
			
			// Yellow marks for winPercent+1 start three quarters along the path; above 25 a second
			// run of winPercent-25 marks starts at the path start. For winPercent 60 that is 48
			// marks from the 3/4 point and 28 from the start.
			canvas.drawTextOnPath(getTextByPercent(winPercent+1), circlePath, (3*pathMeasure.getLength()/4),m.getBitmap().getWidth()/13, p);

			if(winPercent>25){
				canvas.drawTextOnPath(getTextByPercent(winPercent-25), circlePath, (0*pathMeasure.getLength()),m.getBitmap().getWidth()/13, p);
			}
			
			textPaint.setTextSize(m.getBitmap().getWidth()/10);
			
		
			// The label sits at the circle's centre x, one third down the circle bitmap.
			canvas.drawText(" "+winPercent+"%", m.getL()+m.getBitmap().getWidth()/2,m.getT()+m.getBitmap().getHeight()/3-10, textPaint);
			
			
			// Gray stripes go first so the yellow progress stripes paint over them.
			canvas.drawPath(createProcessGrayPath(), progressGrayPaint);
			canvas.drawPath(createProgressPath(titleProgress), progressPaint);
			
		// The timer text baseline is one "29:59" text height plus 5 px below two thirds of the
		// view height; timerTop keeps it so setTimer can redraw only that area.
		canvas.drawText(timer, getWidth()/2, getHeight()*2/3+Util1.getTextHeight("29:59", timerPaint)+5, timerPaint);
		timerTop=(int) (getHeight()*2/3+Util1.getTextHeight("29:59", timerPaint)+5);
		}
		
	}
	int timerTop;
	/**
	 * klikom na ekran otvara tekst sa određenog kruga
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int evt = event.getAction();
		
		switch (evt) {
		case MotionEvent.ACTION_UP:
			
			// The loop does not stop at the first hit, but of the two overlapping "profile" tiles
			// only the first sends its message.
			for(int i=0;i<mainTileList.size();i++){
				// Several tiles can contain the same point, such as the big circle and the top
				// image, and each one that matches is handled.
				if(mainTileList.get(i).containTile((int)event.getX(), (int)event.getY())){
					if(mainTileList.get(i).getTypeOfTile().equals("icon0")||
						mainTileList.get(i).getTypeOfTile().equals("icon1")||
						mainTileList.get(i).getTypeOfTile().equals("icon2")||
						mainTileList.get(i).getTypeOfTile().equals("icon3")||
						mainTileList.get(i).getTypeOfTile().equals("icon4")){
						// The type string is sent so the receiver can tell which of icon0 to icon4
						// was tapped.
						handler.obtainMessage(Main2Activity.ICON_CLICK, mainTileList.get(i).getTypeOfTile()).sendToTarget();
					}else if(mainTileList.get(i).getTypeOfTile().equals("smallPic")){
						// Copies the chosen mode text onto the big circle, so a later tap on its
						// centre sends that mode, and the redraw shows it.
						getTileByType("bigPic").setText(mainTileList.get(i).getText());
						
						handler.obtainMessage(Main2Activity.SMALLCIRCLE_CLICK, mainTileList.get(i).getText()).sendToTarget();
						invalidate();
					}else if(mainTileList.get(i).getTypeOfTile().equals("bigPic")){
						
						// Only a 40 px square around the circle centre counts, and only once a
						// small circle has given it text; the centre x is the view's centre and
						// the centre y comes from the tile's top.
						int bigCircleMiddleX=getWidth()/2;
						if(bigCircleMiddleX-20<=(int)event.getX()&&(int)event.getX()<=bigCircleMiddleX+20){
						
							int top=mainTileList.get(i).getT();
							
							int bigCircleMiddleY=top+mainTileList.get(i).getBitmap().getHeight()/2;
							
							if(bigCircleMiddleY-20<=(int)event.getY()&&
								(int)event.getY()<=mainTileList.get(i).getT()+mainTileList.get(i).getBitmap().getHeight()/2+20
								&&mainTileList.get(i).getText()!=null){
								handler.obtainMessage(Main2Activity.BIGCIRCLE_CLICK, mainTileList.get(i).getText()).sendToTarget();

							}
						}

					}else if(mainTileList.get(i).getTypeOfTile().equals("profile")){
						handler.obtainMessage(Main2Activity.PROFILE_CLICK, mainTileList.get(i).getText()).sendToTarget();
						break;
					}else if(mainTileList.get(i).getTypeOfTile().equals("rank")){
						handler.obtainMessage(Main2Activity.TITLE_CLICK, mainTileList.get(i).getText()).sendToTarget();
					}
					else if(mainTileList.get(i).getTypeOfTile().equals("playVideo")){
						handler.obtainMessage(Main2Activity.PLAY_VIDEO_CLICK).sendToTarget();
					}else if(mainTileList.get(i).getTypeOfTile().equals("coin")){
						handler.obtainMessage(Main2Activity.COINS_CLICK).sendToTarget();
					}

				}
			}
		
			
			break;
		}
		
		
		// Returning true consumes every event, which keeps the view receiving ACTION_UP after
		// ACTION_DOWN.
		return true;
	}
	
	/**
	 * skalira sve bitmape na pravu velicinu koja je zavisna od velicine ekrana
	 * @param width
	 * @param height
	 */
	private void scaleAll(int width,int height){
		
			// Small circles fit within big circle width / 2.8 and the profile frame within width /
			// 2.5; for 926 px that is about 330 and 370 px.
			smallCircleScaled=scaleDown(BitmapFactory.decodeResource(
					getResources(),R.mipmap.malikrug), bigCircleSclaled.getWidth()/2.8f, true);
			
			profileCircleBitmap=scaleDown(BitmapFactory.decodeResource(
					getResources(),R.mipmap.bc3), bigCircleSclaled.getWidth()/2.5f, true);
			
			// Five icons share the bottom strip, each fitted into a fifth of its width less 30 px,
			// e.g. 1080/5-30 = 186.
			int iconWith=bottomPicScaled.getWidth()/5-30;
		
			title=scaleDown(Util1.getBitmapFromAsset(getContext(),"ranks/"+getTitile()+".png"),
					topPicScaled.getHeight()/2,true);
			
			// Crops the profile picture to the frame size less 25 and 30 px so the frame border
			// shows around it; profilePic must already be set.
			profilePic=ThumbnailUtils.extractThumbnail(profilePic, profileCircleBitmap.getWidth()-25, profileCircleBitmap.getHeight()-30);
			
			// Coin and play images are sized from the rank image height, a third and a half of it.
			coin=scaleDown(BitmapFactory.decodeResource(getResources(), R.mipmap.coin),title.getHeight()/3,true);
		
			playVideo=scaleDown(BitmapFactory.decodeResource(getResources(), R.mipmap.play),title.getHeight()/2,true);
			
			settingsIconScaled=scaleDown(BitmapFactory.decodeResource(getResources(), R.mipmap.settings),iconWith,true);
			friendsIconScaled=scaleDown(BitmapFactory.decodeResource(getResources(), R.mipmap.friends),iconWith,true);
			trainingIconScaled=scaleDown(BitmapFactory.decodeResource(getResources(), R.mipmap.training),iconWith,true);
			statisticIconScaled=scaleDown(BitmapFactory.decodeResource(getResources(), R.mipmap.statistic),iconWith,true);
			liderboardIconScaled=scaleDown(BitmapFactory.decodeResource(getResources(), R.mipmap.liderboard),iconWith,true);
			
					
			// The badge is a fifth of the icon size.
			exclamation_mark=scaleDown(BitmapFactory.decodeResource(getResources(), R.mipmap.exclamationmark),iconWith/5,true);
		
			// Built from currentTimer; a value outside 0..4 leaves timerBitmap as it was, null on
			// the first run.
			timerBitmap=timerChange();
			
			
			
			// This order fixes icon0 to icon4 as training, friends, leaderboard, statistic and
			// settings; the touch and badge code rely on these indices.
			iconBitmaps=new ArrayList<Bitmap>();
			
			iconBitmaps.add(trainingIconScaled);
			iconBitmaps.add(friendsIconScaled);
			iconBitmaps.add(liderboardIconScaled);
			iconBitmaps.add(statisticIconScaled);
			iconBitmaps.add(settingsIconScaled);
			
			
			Log.d("#######", "SCALED");
			
			
			// Marks phase one done; the invalidate makes the next onDraw build the tiles.
			bitmapsScaled=true;
			invalidate();
	}
	
	/**
	 * dodaje sve tile u listu da bi lakse rasporedila i crtala ih
	 */
	private void fillTileList(){
		Log.d("#######", "fillTileList");
		// Circle labels use a size of one sixth of the small circle width, the big circle's 2 px
		// more, and both keep the yellow outer glow.
		Paint smallPaint=new Paint(selectedTextPaint);
		smallPaint.setTextSize(smallCircleScaled.getWidth()/6);
		
		Paint bigPaint=new Paint(selectedTextPaint);
		bigPaint.setTextSize((smallCircleScaled.getWidth()/6)+2);
		
		MainTile topTile=new MainTile(getContext());
		topTile.setBitmap(topPicScaled);
		topTile.setL(0);
		topTile.setR(topPicScaled.getWidth()+5);
		topTile.setT(0);
		topTile.setB(topPicScaled.getWidth()+5);
		topTile.setTypeOfTile("topPic");
		
		MainTile bigCircle=new MainTile(getContext());
		bigCircle.setBitmap(bigCircleSclaled);
		// Centred horizontally, as half the top tile's right edge minus half the circle width, and
		// starting at two thirds of the top image height so it overlaps that image.
		bigCircle.setL(topTile.getR()/2-bigCircleSclaled.getWidth()/2);
		bigCircle.setR(bigCircleSclaled.getWidth()/6+bigCircleSclaled.getWidth());
		bigCircle.setT(topPicScaled.getHeight()*2/3);
		bigCircle.setB(topPicScaled.getHeight()*2/3+bigCircleSclaled.getWidth());
		bigCircle.setTypeOfTile("bigPic");
		bigCircle.setPaint(bigPaint);
		
		MainTile smallCircle1=new MainTile(getContext());
		smallCircle1.setBitmap(smallCircleScaled);
		smallCircle1.setL(5);
		smallCircle1.setR(topPicScaled.getWidth()/6+smallCircleScaled.getWidth());
		// Both small circles sit below the big circle's area, raised by a quarter of its height so
		// they overlap its lower part.
		smallCircle1.setT(topPicScaled.getHeight()*2/3+bigCircleSclaled.getWidth()-bigCircleSclaled.getHeight()/4+smallCircleScaled.getHeight()/7);
		smallCircle1.setB(bigCircleSclaled.getHeight()+100+smallCircleScaled.getHeight());
		smallCircle1.setPaint(smallPaint);
		// "bluetooth" and "online" are what a tap on each circle sends and copies to the big
		// circle.
		smallCircle1.setText("bluetooth");
		smallCircle1.setTypeOfTile("smallPic");
		
		MainTile smallCircle2=new MainTile(getContext());
		smallCircle2.setBitmap(smallCircleScaled);
		// The second small circle is flush with the view's right edge.
		smallCircle2.setL(getWidth()-smallCircleScaled.getWidth());
		smallCircle2.setR(topPicScaled.getWidth()-topPicScaled.getWidth()/4+smallCircleScaled.getWidth());
		smallCircle2.setT(topPicScaled.getHeight()*2/3+bigCircleSclaled.getWidth()-bigCircleSclaled.getHeight()/4+smallCircleScaled.getHeight()/7);
		smallCircle2.setB(bigCircleSclaled.getHeight()+100+smallCircleScaled.getHeight());
		smallCircle2.setPaint(smallPaint);
		smallCircle2.setText("online");
		smallCircle2.setTypeOfTile("smallPic");
		
		MainTile bottomTile=new MainTile(getContext());
		bottomTile.setBitmap(bottomPicScaled);
		bottomTile.setL(0);
		bottomTile.setR(getWidth());
		// Anchored to the view's bottom, so it follows the measured height.
		bottomTile.setT(getHeight()-bottomPicScaled.getHeight());
		bottomTile.setB(getHeight());
		bottomTile.setTypeOfTile("bottomPic");
		
		MainTile titleTIle=new MainTile(getContext());
		titleTIle.setBitmap(title);
		// The rank image ends 1/8 of the top width in from the right, which keeps it left of the
		// progress stripes that begin 1/9 in.
		titleTIle.setL(topPicScaled.getWidth()-topPicScaled.getWidth()/8-title.getWidth());
		titleTIle.setR(topPicScaled.getWidth()-topPicScaled.getWidth()/8);
		titleTIle.setT(20);
		titleTIle.setB(title.getHeight()+20);
		titleTIle.setTypeOfTile("rank");
		
		MainTile profilePicTile=new MainTile(getContext());
		// Clipped by Util1.getclip and added before the frame tile, so the frame paints over it;
		// both carry the type "profile".
		profilePicTile.setBitmap(Util1.getclip(getProfilePic()));
		profilePicTile.setL(20);
		profilePicTile.setR(smallCircleScaled.getWidth()+20);
		profilePicTile.setT(20);
		profilePicTile.setB(smallCircleScaled.getHeight()+20);
		profilePicTile.setTypeOfTile("profile");
		
		MainTile profileCircle=new MainTile(getContext());
		profileCircle.setBitmap(profileCircleBitmap);
		profileCircle.setL(5);
		profileCircle.setR(profileCircleBitmap.getWidth()+5);
		profileCircle.setT(5);
		profileCircle.setB(profileCircleBitmap.getHeight()+5);
		profileCircle.setTypeOfTile("profile");
		
		MainTile timer1=new MainTile(getContext());
		timer1.setBitmap(timerBitmap);
		// Placed from the first small circle's left edge and just below the big circle's top.
		timer1.setL(smallCircle1.getL()+(int)(smallCircle1.getBitmap().getWidth()/3.5));
		timer1.setR(0);
		timer1.setT(bigCircle.getT()+10);
		timer1.setB(bigCircleSclaled.getHeight()+100+smallCircleScaled.getHeight());
		timer1.setPaint(smallPaint);
		timer1.setTypeOfTile("timer1");
		
		MainTile coinTile=new MainTile(getContext());
		coinTile.setBitmap(coin);
		coinTile.setL(getWidth()/2-coin.getWidth()/2);
		coinTile.setR(getWidth()/2+coin.getWidth()/2+15);
		coinTile.setT(30);
		coinTile.setB(coin.getHeight()+30);
		coinTile.setTypeOfTile("coin");
		coinTile.setPaint(timerPaint);
		// Starts with the current count; setNumOfCoins updates this text later.
		coinTile.setText(""+getNumOfCoins());
		
		MainTile playTile=new MainTile(getContext());
		playTile.setBitmap(playVideo);
		playTile.setL(getWidth()/2-playVideo.getWidth()/2);
		playTile.setR(getWidth()/2+playVideo.getWidth()/2);
		playTile.setT(bigCircle.getB()+20);
		playTile.setB(bigCircle.getB()+20+playVideo.getHeight());
		playTile.setTypeOfTile("playVideo");
		playTile.setPaint(smallPaint);
		playTile.setText("play for free!");
		
		// Add order is paint order: the top image first and the icons last, on top.
		mainTileList.add(topTile);
		mainTileList.add(bigCircle);
		mainTileList.add(smallCircle1);
		mainTileList.add(smallCircle2);
		mainTileList.add(bottomTile);
		mainTileList.add(titleTIle);
		mainTileList.add(profilePicTile);
		mainTileList.add(profileCircle);
		mainTileList.add(timer1);
		mainTileList.add(coinTile);
		mainTileList.add(playTile);
		
		
		
		for(int i=0;i<iconBitmaps.size();i++){
			MainTile icon=new MainTile(getContext());
			icon.setBitmap(iconBitmaps.get(i));
			
			// Equal gaps: five icons and six gaps fill the width; at 1080 px with 186 px icons
			// each gap is 25, so lefts are 25, 236, 447, 658 and 869.
			int spaceBetween=(getWidth()-iconBitmaps.get(i).getWidth()*5)/6;
			int icoLeft=spaceBetween+iconBitmaps.get(i).getWidth()*i+spaceBetween*i;
			icon.setL(icoLeft);
			icon.setR(iconBitmaps.get(i).getWidth()+icoLeft);
			
			// Each icon is centred vertically on the bottom image.
			icon.setT(bottomTile.getT()+bottomTile.getBitmap().getHeight()/2-iconBitmaps.get(i).getHeight()/2);
			icon.setB(icon.getT()+iconBitmaps.get(i).getHeight());
			icon.setTypeOfTile("icon"+i);
			
			mainTileList.add(icon);
		}
		Log.d("#######", "tiles filled");
		
		
		tilesFilled=true;
		invalidate();
	}
	
	/**
	 * izvlaci MainTile iz liste po tipu
	 * @param type tip MainTile
	 * @return
	 */
	private MainTile getTileByType(String type){
		// A linear scan that keeps the last match, so of the two profile tiles the frame is
		// returned; null when no tile has the type, as before fillTileList.
		MainTile m=null;
		
		for(int i=0;i<mainTileList.size();i++){
			if(mainTileList.get(i).getTypeOfTile().equals(type)){
				m=mainTileList.get(i);
			}
		}
		
		return m;
	}
	
	/**
	 * menja jedan bar na timeru
	 */
	public void timerChangeDown(){
		
		// Picks the image for one bar fewer than now (4 shows timer34, down to 1 showing timer04),
		// then decrements; at 0 only the redraw happens. The tiles must be built, because the
		// timer1 tile is updated here.
		if(getCurrentTimer()==4){
			timerBitmap = scaleDown(
					BitmapFactory.decodeResource(getResources(), R.mipmap.timer34),
					bigCircleSclaled.getWidth() - 20, true);
		}else if(getCurrentTimer()==3){
			timerBitmap = scaleDown(
					BitmapFactory.decodeResource(getResources(), R.mipmap.timer24),
					bigCircleSclaled.getWidth() - 20, true);
		}else if(getCurrentTimer()==2){
			timerBitmap = scaleDown(
					BitmapFactory.decodeResource(getResources(), R.mipmap.timer14),
					bigCircleSclaled.getWidth() - 20, true);
		}else if(getCurrentTimer()==1){
			timerBitmap = scaleDown(
					BitmapFactory.decodeResource(getResources(), R.mipmap.timer04),
					bigCircleSclaled.getWidth() - 20, true);
		}
		
		if(getCurrentTimer()>0){
			setCurrentTimer(getCurrentTimer()-1);
			getTileByType("timer1").setBitmap(timerBitmap);
		}

		invalidate();
	}
	/**
	 * menja jedan bar na timeru
	 */
	public void timerChangeUp(){
		
		// Mirrors timerChangeDown: it picks the image for one bar more and counts up to 4; at 4
		// the current image is set again.
		if(getCurrentTimer()==0){
			timerBitmap = scaleDown(
					BitmapFactory.decodeResource(getResources(), R.mipmap.timer14),
					bigCircleSclaled.getWidth() - 20, true);
		}
		else if(getCurrentTimer()==1){
			timerBitmap = scaleDown(
					BitmapFactory.decodeResource(getResources(), R.mipmap.timer24),
					bigCircleSclaled.getWidth() - 20, true);
		}
		else if(getCurrentTimer()==2){
			timerBitmap = scaleDown(
					BitmapFactory.decodeResource(getResources(), R.mipmap.timer34),
					bigCircleSclaled.getWidth() - 20, true);
		}
		else if(getCurrentTimer()==3){
			timerBitmap = scaleDown(
					BitmapFactory.decodeResource(getResources(), R.mipmap.timer44),
					bigCircleSclaled.getWidth() - 20, true);
		}
		
		if(getCurrentTimer()<4){
			setCurrentTimer(getCurrentTimer()+1);
			
		}
		
		getTileByType("timer1").setBitmap(timerBitmap);
			
		invalidate();
		}

	/***
	 * menja timer na osnovu terenutne vrednosti timera
	 * @param currentTimer
	 */
	public void timerChange(int currentTimer) {
		
		// Sets the count directly and shows timerN4 for N in 0..4; other values keep the previous
		// image. The tile check lets it run before the tiles exist, but the big circle must
		// already be measured.
		setCurrentTimer(currentTimer);
		Log.d("##########", "timerChange");
		
		if (currentTimer == 0) {
			timerBitmap = scaleDown(
					BitmapFactory.decodeResource(getResources(), R.mipmap.timer04),
					bigCircleSclaled.getWidth() - 20, true);
		} else if (currentTimer == 1) {
			timerBitmap = scaleDown(
					BitmapFactory.decodeResource(getResources(), R.mipmap.timer14),
					bigCircleSclaled.getWidth() - 20, true);
		} else if (currentTimer == 2) {
			timerBitmap = scaleDown(
					BitmapFactory.decodeResource(getResources(), R.mipmap.timer24),
					bigCircleSclaled.getWidth() - 20, true);
		} else if (currentTimer == 3) {
			timerBitmap = scaleDown(
					BitmapFactory.decodeResource(getResources(), R.mipmap.timer34),
					bigCircleSclaled.getWidth() - 20, true);
		} else if (currentTimer == 4) {
			timerBitmap = scaleDown(
					BitmapFactory.decodeResource(getResources(), R.mipmap.timer44),
					bigCircleSclaled.getWidth() - 20, true);
		}
		if(getTileByType("timer1")!=null){
			getTileByType("timer1").setBitmap(timerBitmap);
		}
		
		invalidate();
		
	}
	
	/**
	 * menja timer na osnovu terenutne vrednosti timera
	 */
	private Bitmap timerChange() {
		
		// Same mapping without changing currentTimer; scaleAll uses it for the timer tile's first
		// image.
		if (currentTimer == 0) {
			timerBitmap = scaleDown(
					BitmapFactory.decodeResource(getResources(), R.mipmap.timer04),
					bigCircleSclaled.getWidth() - 20, true);
		} else if (currentTimer == 1) {
			timerBitmap = scaleDown(
					BitmapFactory.decodeResource(getResources(), R.mipmap.timer14),
					bigCircleSclaled.getWidth() - 20, true);
		} else if (currentTimer == 2) {
			timerBitmap = scaleDown(
					BitmapFactory.decodeResource(getResources(), R.mipmap.timer24),
					bigCircleSclaled.getWidth() - 20, true);
		} else if (currentTimer == 3) {
			timerBitmap = scaleDown(
					BitmapFactory.decodeResource(getResources(), R.mipmap.timer34),
					bigCircleSclaled.getWidth() - 20, true);
		} else if (currentTimer == 4) {
			timerBitmap = scaleDown(
					BitmapFactory.decodeResource(getResources(), R.mipmap.timer44),
					bigCircleSclaled.getWidth() - 20, true);
		}
		
		return timerBitmap;
		
	}
	
	/**
	 * pravi tekst od crtica " I" ciji broj zavisi od procenta, za crtanje duz kruga
	 * @param percent
	 * @return
	 */
	private String getTextByPercent(int percent){
		// 80 marks stand for 100 percent, with integer division: 100 gives 80, 50 gives 40 and 1
		// gives 0; zero or negative input gives an empty string.
		int wantedNum=percent*80/100;
		String text="";
		for(int i=0;i<wantedNum;i++){
			text+=" I";
		}
		
		return text;
	}
	
	/**
	 * crta sivu liniju kao pozadinu procesa
	 * @return
	 */
	private Path createProcessGrayPath(){
		// One horizontal stripe every 5 px from y 10 downward, from 1/9 of the top image width in
		// from its right edge to 10 px from it; a 420 px tall image gives 80 stripes from y 10 to
		// 405.
		Path p=new Path();
		int offs=5;
		int h=topPicScaled.getHeight()-20;
		int startX=topPicScaled.getWidth()-topPicScaled.getWidth()/9;
		int endX=topPicScaled.getWidth()-10;
		int startY=10;
		int endY=10;
	
		
		for(int i=0;i<h/offs;i++){
			p.moveTo(startX, startY);
			p.lineTo(endX, endY);
			startY+=offs;
			endY+=offs;
		}

		return p;
	}
	
	/**
	 * crta liniju procesa ovisnu od procenta napretka
	 * @param percent
	 * @return
	 */
	private Path createProgressPath(int percent){
		
		// The same stripes built from the bottom up, starting at height-15, with percent of the
		// stripe count lit; a 420 px image starts on the gray path's last stripe at 405, and 50
		// percent lights 40 stripes up to y 210.
		Path p=new Path();
		
		int offs=5;
		int h=topPicScaled.getHeight()-20;
		int l=h/offs;
		int pL=l*percent/100;
		int startX=topPicScaled.getWidth()-topPicScaled.getWidth()/9;
		int endX=topPicScaled.getWidth()-10;
		int startY=topPicScaled.getHeight()-15;
		
		for(int i=0;i<pL;i++){
			p.moveTo(startX, startY);
			p.lineTo(endX, startY);
			
			startY-=offs;
		}
		
		
		return p;
	}
	
	/**
	 * skalira bitmape
	 * @param realImage
	 * @param maxImageSize
	 * @param filter
	 * @return
	 */
	public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
			boolean filter) {
		// Fits the image into a square of maxImageSize while keeping its aspect ratio: 800x400
		// with 200 gives a ratio of 0.25 and 200x100. A ratio above 1 enlarges, and filter selects
		// bilinear filtering.
		float ratio = Math.min(maxImageSize / realImage.getWidth(),
				maxImageSize / realImage.getHeight());
		int width = Math.round(ratio * realImage.getWidth());
		int height = Math.round(ratio * realImage.getHeight());

		return Bitmap.createScaledBitmap(realImage, width, height,
				filter);
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	
	public String getTitile() {
		return titile;
	}

	public void setTitile(String titile) {
		this.titile = titile;
	}

	public Bitmap getProfilePic() {

		return profilePic;
	}

	public void setProfilePic(Bitmap profilePic) {
		// Only logs missing inputs and stores the picture anyway; call it before the first draw,
		// because scaleAll crops the stored picture then.
		if (profilePic == null) {
			Log.d("##########", "prof pic je null");
		} else if (smallCircleScaled == null) {
			Log.d("##########", "circle pic je null");
		}

		this.profilePic = profilePic;
	}

	/**
	 * Overrides View.getHandler to return the handler from setHandler, which onTouchEvent posts
	 * to.
	 */
	@Override
	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public int getWinPercent() {
		return winPercent;
	}

	public void setWinPercent(int winPercent) {
		this.winPercent = winPercent;
		invalidate();
	}

	public boolean isInvitation() {
		return invitation;
	}

	/**
	 * Takes effect on the next draw, which copies the flag onto the icon1 tile.
	 */
	public void setInvitation(boolean invitation) {
		this.invitation = invitation;
		invalidate();
	}

	public int getCurrentTimer() {
		return currentTimer;
	}

	/**
	 * Stores only, with no image change or redraw; timerChange(int) does both.
	 */
	public void setCurrentTimer(int currentTimer) {
		this.currentTimer = currentTimer;
	}

	public String getTimer() {
		return timer;
	}

	/**
	 * Redraws only a 100 px square around the big circle's centre x and timerTop; before the tiles
	 * exist it just stores the text, which the first full draw shows.
	 */
	public void setTimer(String timer) {
		this.timer = timer;
		
		if(tilesFilled&&bitmapsScaled){
			int left=getTileByType("bigPic").getL();
			
			int midX=left+(getTileByType("bigPic").getBitmap().getWidth()/2);
			invalidate(midX-50, timerTop-50, midX+50, timerTop+50);
		}
	}

	public int getTitleProgress() {
		return titleProgress;
	}

	public void setTitleProgress(int titleProgress) {
		
		
		// Read as a percentage of the stripe count by createProgressPath.
		this.titleProgress = titleProgress;
		invalidate();
		
	}

	public int getNumOfCoins() {
		return numOfCoins;
	}

	public void setNumOfCoins(int numOfCoins) {
		this.numOfCoins = numOfCoins;
		// Before the tiles exist the count is only stored, and fillTileList picks it up.
		if(getTileByType("coin")!=null)
			getTileByType("coin").setText(""+numOfCoins);
		invalidate();
	}
	
}
