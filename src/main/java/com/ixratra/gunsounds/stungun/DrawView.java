/*
 * Draws animated lightning bolts on a full-screen view, with sound and vibration while a finger is
 * down. A touch listener records the touch point and starts or stops a looping sound and a
 * repeating vibration. A handler started in initialize invalidates the view every 30 ms. On each
 * pass onDraw regenerates and draws eight bolts from fixed and random screen-edge points to the
 * touch point, plus four bolts along the screen edges when that option is on. Each Lightning
 * builds a sorted run of points on its base line and pushes each point sideways by a bounded
 * random amount. The bolts share the outer class's paints, corner points and nodeCount.
 */
package com.ixratra.gunsounds.stungun;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ixratra.gunsounds.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class DrawView extends View {
    private boolean debug = true;
    private String tag = DrawView.class.getSimpleName();
    private Activity activity;

    /**
     * Two white stroke paints for the bright core line; draw sets both to the same width on every
     * call.
     */
    private Paint[] linePaints = new Paint[2];
    private Paint redPaint = new Paint(), redCorePaint = new Paint();
    private Paint glowPaint = new Paint(), innerGlowPaint = new Paint();

    private Vibrator vibrator;
    private boolean touching;

    /**
     * Reused for the whole life of the view; every corner bolt holds this same object as its
     * second endpoint, so touch moves reach the bolts without a new setEndpoints call.
     */
    private Point touchPoint = new Point();
    /**
     * Slots 0-3 are the screen corners and are shared with the border bolts. Slots 4-7 are moved
     * to fresh random edge points on every bolt generation.
     */
    private Point[] corners = new Point[8];
    /**
     * Shared by every Lightning: it sizes a bolt's node arrays when the bolt is built, and
     * generate resets and then shrinks it per bolt, so it is only valid for the bolt that was
     * generated last.
     */
    private int nodeCount = 40;

    /**
     * One bolt per corner slot, aimed at the touch point.
     */
    private Lightning[] lightnings = new Lightning[corners.length];
    private Lightning[] borderLightnings = new Lightning[4];

    /**
     * Vibrator pattern: no delay, 10 ms on, 100 ms off; with repeat index 1 it buzzes for 10 ms
     * every 110 ms until cancelled.
     */
    final long[] vibrationPattern = { 0, 10, 100 };

    public String color;
    /** The glow colour that updatePaints picked from color. */
    private int glowColor = Color.argb(119, 166, 227, 255);
    public boolean vibrationEnabled, soundEnabled, bordersEffect;

    public SoundPool soundPool;
    /**
     * streamId is kept from ACTION_DOWN so that ACTION_UP or ACTION_CANCEL can stop that same
     * looping stream.
     */
    public int soundId, streamId;

    public OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (debug) {
                Log.e(tag, "onTouch - " + event.getAction());
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touching = true;
                    touchPoint.x = (int) event.getX();
                    touchPoint.y = (int) event.getY();
                    if (vibrationEnabled) {
                        // Repeat index 1 restarts the pattern at its 10 ms pulse, so the vibration
                        // runs until vibrator.cancel() on release.
                        vibrator.vibrate(vibrationPattern, 1);
                    }
                    if (soundEnabled) {
                        // Loop count -1 repeats the sound until soundPool.stop is called with this
                        // stream id.
                        streamId = soundPool.play(soundId, 1, 1, 0, -1, 1);
                        if (debug) {
                            Log.e(tag, "play, streamId - " + streamId);
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchPoint.x = (int) event.getX();
                    touchPoint.y = (int) event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touching = false;
                    if (vibrationEnabled) vibrator.cancel();
                    if (soundEnabled) {
                        if (debug) {
                            Log.e(tag, "stop, streamId - " + streamId);
                        }
                        soundPool.stop(streamId);
                    }
                    break;
                default:
                    // Other actions are consumed without a redraw
                    return true;
            }

            // Redraws at once so the bolts appear or vanish on touch and release without waiting
            // for the 30 ms timer.
            invalidate();
            return true;
        }
    };

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initCorners() {
        if (debug) {
            Log.e(tag, "initCorners");
        }

        // Subtracted from DisplaySize.height so the bottom corners sit higher by the status bar
        // height; it is 0 when the system dimension is not found.
        int statusBarHeight = getStatusBarHeight();

        // Both passes write the same four positions, filling slots 0-3 and 4-7 with separate Point
        // objects; slots 4-7 are only starting values, since placeEdgeCorners overwrites them.
        for (int i = 0; i < 2; i++) {
            // The -1 and +1 x offsets make the left and right edges differ by 1 in x, so generate
            // takes its near-vertical branch for them. With |dx| at least 1, the slope never
            // divides by zero.
            corners[4 * i    ] = new Point(-1,                                               -1);
            corners[4 * i + 1] = new Point(DisplaySize.width,                                 0);
            corners[4 * i + 2] = new Point(DisplaySize.width + 1,   DisplaySize.height -statusBarHeight);
            corners[4 * i + 3] = new Point(0,                       DisplaySize.height -statusBarHeight);
        }
    }

    private void initLightnings() {
        if (debug) {
            Log.e(tag, "initLightnings");
        }

        for (int i = 0; i < corners.length; i++) {
            // The (100, 100) endpoint is only a placeholder: onDraw calls setEndpoints with the
            // touch point before every draw.
            lightnings[i] = new Lightning(corners[i], new Point(100, 100));
        }

        // The border bolts hold the same Point objects as corners 0-3, which placeEdgeCorners
        // never moves, so these edges stay fixed.
        borderLightnings[0] = new Lightning(corners[0], corners[1]);
        borderLightnings[1] = new Lightning(corners[1], corners[2]);
        borderLightnings[2] = new Lightning(corners[2], corners[3]);
        borderLightnings[3] = new Lightning(corners[3], corners[0]);

        // Offsets are never negative, so the sign picks the side. Traced through computeOffsets,
        // forward = false on the bottom (2→3) and left (3→0) edges pushes those bolts up and
        // right, into the screen, as the top and right bolts are pushed down and left.
        borderLightnings[2].forward = false;
        borderLightnings[3].forward = false;

        for(Lightning lightning : borderLightnings) {
            lightning.bordered = true;
            lightning.outerLimit = 100;
        }
    }

    private void initPaints() {
        if (debug) {
            Log.e(tag, "initPaints");
        }

        for (int i = 0; i < 2; i++) {
            linePaints[i] = new Paint();
            linePaints[i].setColor(Color.WHITE);
            linePaints[i].setStyle(Paint.Style.STROKE);
        }
        linePaints[1].setStrokeWidth(3);

        // Fetched here because the touch listener calls vibrate and cancel on it; this needs
        // activity to be set first.
        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

        redPaint.setColor(Color.RED);
        redCorePaint.setStrokeWidth(10);
        redCorePaint.setColor(Color.RED);
        glowPaint.setColor(Color.argb(119, 166, 227, 255));
        // These widths only hold until the first Lightning.draw, which sets both glow widths on
        // every call.
        glowPaint.setStrokeWidth(30);
        glowPaint.setDither(true);
        glowPaint.setStyle(Paint.Style.STROKE);
        glowPaint.setStrokeJoin(Paint.Join.ROUND);
        glowPaint.setStrokeCap(Paint.Cap.ROUND);
        glowPaint.setPathEffect( new CornerPathEffect(25) );
        glowPaint.setMaskFilter(new BlurMaskFilter(30, BlurMaskFilter.Blur.NORMAL));
        innerGlowPaint.setColor(Color.argb(119, 166, 227, 255));
        innerGlowPaint.setStrokeWidth(10);
        innerGlowPaint.setDither(true);
        innerGlowPaint.setStyle(Paint.Style.STROKE);
        innerGlowPaint.setStrokeJoin(Paint.Join.ROUND);
        innerGlowPaint.setStrokeCap(Paint.Cap.ROUND);
        innerGlowPaint.setPathEffect( new CornerPathEffect(25) );
        innerGlowPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));
    }

    /**
     * Looks up the platform dimension "status_bar_height" in the "android" package; getIdentifier
     * returns 0 when it is missing, and the result stays 0.
     */
    public int getStatusBarHeight() {
        if (debug) {
            Log.e(tag, "getStatusBarHeight");
        }
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        if (debug) {
            Log.e(tag, "statusBarHeight - " + result);
        }
        return result;
    }

    public void initialize(Context context) {
        // The view must be inflated by an Activity: the cast throws otherwise, and later steps
        // need runOnUiThread, isDestroyed and getSystemService.
        this.activity = (Activity) context;
        // Corners must exist before initLightnings, which stores references to them; initPaints
        // must run before it too, because initLightnings reads no paints but the listener needs
        // the vibrator.
        initCorners();
        initPaints();
        initLightnings();

        // Redraw every 30 ms until the activity is destroyed
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built inside runOnUiThread so the handler is bound to the UI thread's looper and
                // invalidate runs on that thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                        // Reposts itself every 30 ms, about 33 redraws a second, and stops once
                        // the activity is destroyed.
                        if (!activity.isDestroyed())
                            handler.postDelayed(this, 30);
                    }
                }, 30);
            }
        });

        // A pool of one stream plays the single looping sound that the touch listener starts and
        // stops.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        soundId = soundPool.load(context, R.raw.fallout, 1);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Every call regenerates every visible bolt with new random shapes, which gives the
        // flicker between frames.
        if (touching) {
            for (int i = 0; i < corners.length; i++) {
                // Setting the endpoints again restores corners[i] and the touch point before
                // generate, which moves slots 4-7 in place.
                lightnings[i].setEndpoints(corners[i], touchPoint);
                lightnings[i].draw(canvas);
            }
        }

        if (bordersEffect) {
            for (Lightning lightning : borderLightnings) {
                lightning.draw(canvas);
            }
        }
    }

    public void updatePaints() {
        if (debug) {
            Log.e(tag, "updatePaints");
        }

        Log.e(tag, "color - " + color);

        // Maps the stored name to a glow colour: "red", "green" and "orange" get their own tone,
        // and any other value, including the default "blue", keeps the pale blue. this.color must
        // be set first, as updateSettings does.
        int color = Color.argb(119, 166, 227, 255);
        if (this.color.equals("red")) {
            color = Color.argb(119, 255, 111, 111);
        } else if (this.color.equals("green")) {
            color = Color.argb(119, 172, 255, 166);
        } else if (this.color.equals("orange")) {
            color = Color.argb(119, 255, 144, 37);
        }

        linePaints[0].setColor(Color.WHITE);
        linePaints[1].setColor(Color.WHITE);
        // Kept separately because Lightning.draw sets the glow paints' colour on every bolt and
        // reads glowColor to decide whether a custom colour overrides its random tones.
        glowColor = color;
        glowPaint.setColor(color);
        innerGlowPaint.setColor(color);
    }

    public void updateSettings(boolean vibrationEnabled, boolean soundEnabled) {
        Log.e(tag, "updateSettings");

        // Colour and the border option come from the shared preferences, with "blue" and false as
        // defaults; vibration and sound come from the caller.
        SharedPreferences sharedPref = activity.getSharedPreferences(activity.getString(R.string.preference_name), Context.MODE_PRIVATE);
        this.color = sharedPref.getString(activity.getString(R.string.preference_color), "blue");
        this.bordersEffect = sharedPref.getBoolean(activity.getString(R.string.preference_borders_effect), false);

        this.vibrationEnabled = vibrationEnabled;
        this.soundEnabled = soundEnabled;

        updatePaints();
    }

    private class Lightning
    {
        /**
         * nodes hold points on the straight base line; displayNodes hold the same points after the
         * sideways offset, which is the shape that gets drawn.
         */
        Point[] nodes = new Point[nodeCount];
        Point[] displayNodes = new Point[nodeCount];
        /**
         * Holds references, not copies, so moving the touch point or corner slots 4-7 moves this
         * bolt's ends.
         */
        Point[] endpoints = new Point[2];
        Path path = new Path();

        boolean forward = true;
        boolean bordered = false;

        /**
         * Most offset allowed away from the base line: outerLimit applies in the middle half of
         * the bolt and innerLimit near both ends.
         */
        int outerLimit, innerLimit;

        private Lightning(Point p1, Point p2) {
            if (debug) {
                Log.e(tag, "Lightning");
            }
            if (p1.x == p2.x && debug) {
                Log.e(tag, "Points should not has equal x");
            }
            endpoints[0] = p1;
            endpoints[1] = p2;
            // The first bolt is created while nodeCount is 40 and gets 40-slot arrays; this reset
            // makes each later bolt's arrays 20 long, which still holds the at most 20 nodes that
            // generate makes.
            nodeCount = 20;

            // This reads bordered while it still holds its initializer value, so initLightnings
            // sets the border bolts' limit when it marks them.
            outerLimit = bordered ? 100 : 300;
            innerLimit = 20;
        }

        /**
         * Returns up to nodeCount distinct, sorted x values spanning the two endpoints, and
         * shrinks the shared nodeCount to how many are left. Example: x from 100 to 400 gives 100,
         * 18 random values in [100, 400) and 400; after duplicates are removed, nodeCount is 20 or
         * less.
         */
        private ArrayList<Integer> randomXs(Point p1, Point p2) {
            int segLen = Math.abs(p1.x - p2.x);
            ArrayList<Integer> xlist = new ArrayList<>();
            xlist.add(Math.min(p1.x, p2.x));
            for (int i = 1; i < nodeCount - 1; i++) {
                int x = (int) (xlist.get(0) + Math.random() * segLen);
                xlist.add(x);
            }
            xlist.add(Math.max(p1.x, p2.x));
            // Duplicate x values would give zero-length segments; unique drops them, and the
            // HashSet loses the order, so the list is sorted again.
            xlist = unique(xlist);
            Collections.sort(xlist);
            nodeCount = xlist.size();
            return xlist;
        }

        /**
         * Same as randomXs along y; when both y values are equal every value is the same, so one
         * node is left.
         */
        private ArrayList<Integer> randomYs(Point p1, Point p2) {
            int segLen = Math.abs(p1.y - p2.y);
            ArrayList<Integer> ylist = new ArrayList<>();
            ylist.add(Math.min(p1.y, p2.y));
            for (int i = 1; i < nodeCount - 1; i++) {
                int y = (int) (ylist.get(0) + Math.random() * segLen);
                ylist.add(y);
            }
            ylist.add(Math.max(p1.y, p2.y));
            ylist = unique(ylist);
            Collections.sort(ylist);
            nodeCount = ylist.size();
            return ylist;
        }

        private double distance(Point p1, Point p2) {
            return Math.sqrt(Math.pow(p1.x-p2.x, 2) + Math.pow(p1.y-p2.y, 2));
        }

        /**
         * Draws a random x in [0, width) and tries again until it differs from the touch x, so an
         * edge point never shares the touch point's x.
         */
        private int randomX() {
            int res;
            do {
                res = (int) (Math.random() * DisplaySize.width);
            } while (touchPoint.x == res);
            return res;
        }

        private int randomY() {
            int res;
            do {
                res = (int) (Math.random() * DisplaySize.height);
            } while (touchPoint.y == res);
            return res;
        }

        private void generate() {
            // Resets nodeCount because the last bolt's deduplication may have lowered it. A bolt
            // whose ends differ by less than 5 in x is sampled along y, which keeps interpolateY
            // from dividing by a zero or tiny x difference.
            nodeCount = 20;
            placeEdgeCorners();
            if (Math.abs(endpoints[0].x - endpoints[1].x) < 5) {
                ArrayList<Integer> ys = randomYs(endpoints[0], endpoints[1]);
                interpolateX(ys, endpoints[0], endpoints[1]);
                computeOffsets(endpoints[0], endpoints[1]);
            }else{
                ArrayList<Integer> xs = randomXs(endpoints[0], endpoints[1]);
                interpolateY(xs, endpoints[0], endpoints[1]);
                computeOffsets(endpoints[0], endpoints[1]);
            }
        }

        // Corners 4-7 get a random point on each screen edge
        private void placeEdgeCorners() {
            // Moves the shared Point objects in place, so the corner bolts 4-7 that hold them get
            // new edge endpoints in this very call; this runs for border bolts too.
            corners[4].x = 0;
            corners[4].y = randomY();
            corners[5].x = randomX();
            corners[5].y = 0;
            corners[6].x = DisplaySize.width;
            corners[6].y = randomY();
            corners[7].x = randomX();
            corners[7].y = DisplaySize.height;
        }

        private ArrayList<Integer> unique(ArrayList<Integer> list) {
            ArrayList<Integer> res = new ArrayList<>();
            Set<Integer> set = new HashSet<>();
            set.clear();
            set.addAll(list);
            res.addAll(set);
            return res;
        }

        /**
         * Puts each node on the straight line through p1 and p2, using integer arithmetic.
         * Example: p1 (0, 0), p2 (400, 200) and x 100 give y = 100 * 200 / 400 = 50.
         */
        private void interpolateY(ArrayList<Integer> x, Point p1, Point p2) {
            for (int i = 0; i < nodeCount; i++) {
                nodes[i] = new Point();
                nodes[i].x = x.get(i);
                nodes[i].y = (nodes[i].x - p1.x) * (p2.y - p1.y) / (p2.x - p1.x) + p1.y;
            }
        }

        /**
         * Same line, solved for x from each sampled y.
         */
        private void interpolateX(ArrayList<Integer> y, Point p1, Point p2) {
            for (int i = 0; i < nodeCount; i++) {
                nodes[i] = new Point();
                nodes[i].y = y.get(i);
                // Equal y ends leave a single node, which stays at p1's x.
                nodes[i].x = p2.y == p1.y ? p1.x : (nodes[i].y - p1.y) * (p2.x - p1.x) / (p2.y - p1.y) + p1.x;
                Log.e(tag, "nodes - [" + nodes[i].x + ", " + nodes[i].y + "]");
            }
        }

        private void computeOffsets(Point p1, Point p2) {
            // Angle of the direction at right angles to the base line; a horizontal line (dy 0)
            // gives exactly π/2.
            double perpendicularAngle = Math.atan((double)(p2.y - p1.y) / (double)(p2.x - p1.x)) + Math.PI/2;
            double shiftCurrent = 0;
            double segLen;

            for (int i = 0; i < nodeCount; i++) {
                // The first and last nodes get no offset, so the bolt starts and ends exactly on
                // its endpoints.
                if (i == 0 || i == nodeCount - 1) {
                    shiftCurrent = 0;
                } else {
                    // Only nodes strictly between nodeCount/4 and 3*nodeCount/4 may reach
                    // outerLimit; with 20 nodes that is indices 6 to 14.
                    if (i > nodeCount / 4 && i < nodeCount * 3 / 4) {
                        segLen = distance(nodes[i], nodes[i - 1]);
                        shiftCurrent = randomOffset(shiftCurrent, segLen, true);
                    } else {
                        segLen = distance(nodes[i], nodes[i - 1]);
                        shiftCurrent = randomOffset(shiftCurrent, segLen, false);
                    }
                }
                displayNodes[i] = new Point();
                // For a horizontal base line the offset goes straight along y, with forward
                // choosing up or down.
                if (perpendicularAngle % (Math.PI/2) == 0)
                {
                    displayNodes[i].x = nodes[i].x;
                    displayNodes[i].y = (int) (nodes[i].y + (forward ? 1 : -1) * shiftCurrent);
                }
                else if (perpendicularAngle % Math.PI == 0)
                {
                    displayNodes[i].x = nodes[i].y;
                    displayNodes[i].y = (int) (nodes[i].x + shiftCurrent);
                }
                else
                {
                    // General case: the offset is split along the perpendicular by cos and sin,
                    // and each part is truncated to int.
                    displayNodes[i].x = nodes[i].x + (forward ? 1 : -1) * (int) (shiftCurrent * Math.cos(perpendicularAngle));
                    displayNodes[i].y = nodes[i].y + (forward ? 1 : -1) * (int) (shiftCurrent * Math.sin(perpendicularAngle));
                }
            }
        }

        /**
         * Picks the next offset so it changes by at most segLen from the last one (tan(π/4) = 1),
         * which keeps each jag within 45° of the base line, and clamps it to [0, limit]. Example:
         * previous 10, segLen 15, inner limit 20 give a range of [0, 20).
         */
        private double randomOffset(double shiftPrev, double segLen, boolean outer) {
            Log.e(tag, "shiftCurrent - " + shiftPrev + ", " + segLen);
            double angle = Math.PI/4;
            double left = Math.max(shiftPrev - segLen * Math.tan(angle), 0.0);
            double right = Math.min(shiftPrev + segLen * Math.tan(angle), outer ? outerLimit : innerLimit);
            Log.e(tag, "edges - " + left + ", " + right);
            return left + (right - left) * Math.random();
        }

        /**
         * Regenerates the shape and picks one of 7 looks per call. Choices 0, 5 and 6 keep the
         * base blue, and any stored colour other than blue is kept by all; 3 is thinnest and 5 is
         * medium.
         */
        public void draw(Canvas canvas) {
            generate();
            // The path is kept on the bolt and reused, so it must be empty here; rewind at the end
            // of draw makes sure of that.
            path.moveTo(displayNodes[0].x, displayNodes[0].y);
            for (int i = 0; i < nodeCount; i++) {
                path.lineTo(displayNodes[i].x, displayNodes[i].y);
            }

            // A draw from 0 to 6 picks both the tone and the width for this bolt only.
            Random r = new Random();
            int color = r.nextInt(7);

            int c = Color.argb(119, 166, 227, 255);
            if (color == 1){
                c = Color.argb(119, 198, 236, 254);
            }else if (color == 2){
                c = Color.argb(119, 248, 248, 239);
            }else if (color == 3){
                c = Color.argb(119, 201, 218, 252);
            }else if (color == 4){
                c = Color.argb(119, 227, 244, 251);
            }
            // These tones vary the default blue only; a stored red, green or orange stays.
            if (glowColor != Color.argb(119, 166, 227, 255)) {
                c = glowColor;
            }

            // The glow paints are shared by all bolts, so each bolt sets colour and width just
            // before its own drawPath.
            glowPaint.setColor(c);
            innerGlowPaint.setColor(c);

            if (color == 3){
                glowPaint.setStrokeWidth(4);
                innerGlowPaint.setStrokeWidth(2);
                linePaints[0].setStrokeWidth(1);
                linePaints[1].setStrokeWidth(1);
            }else if (color == 5){
                glowPaint.setStrokeWidth(6);
                innerGlowPaint.setStrokeWidth(3);
                linePaints[0].setStrokeWidth(1.5f);
                linePaints[1].setStrokeWidth(1.5f);
            }else{
                glowPaint.setStrokeWidth(9);
                innerGlowPaint.setStrokeWidth(4);
                linePaints[0].setStrokeWidth(2);
                linePaints[1].setStrokeWidth(2);
            }


            // Three passes: a wide blurred glow, a narrower blurred glow, then a sharp white line
            // on top.
            canvas.drawPath(path, glowPaint);
            canvas.drawPath(path, innerGlowPaint);
            canvas.drawPath(path, linePaints[(int) (Math.random() * 2)]);

            // Clears the path but keeps its memory for the next frame's bolt.
            path.rewind();
        }

        /**
         * Stores the given Point references as they are; later changes to those points change this
         * bolt.
         */
        public void setEndpoints(Point p1, Point p2) {
            endpoints[0] = p1;
            endpoints[1] = p2;
        }
    }
}
