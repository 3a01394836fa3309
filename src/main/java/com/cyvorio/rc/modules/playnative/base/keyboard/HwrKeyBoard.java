/*
 * Acts as a handwriting keyboard: a gesture overlay collects a multi-stroke drawing, and each
 * finished gesture is turned into stroke point lists and passed to the native recognizer. The
 * recognizer's result names are joined and delivered to the key-down listener as one string. The
 * constructor first makes sure the recognizer template file exists in storage, copying it from
 * assets if needed, and only then initializes the recognizer and builds the view. mGlist holds the
 * strokes of the last finished gesture and is shared by recognition and by the save and upload
 * methods, so those two produce data only after a gesture has ended. handlingSpecialCharacter is a
 * separate filter that callers can apply to a recognized string for a given keyboard kind.
 */
package com.cyvorio.rc.modules.playnative.base.keyboard;

import android.content.Context;
import android.gesture.GestureOverlayView;
import android.gesture.GestureStroke;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.log.Logger;
import com.solsabex.handwriting.Gesture;
import com.solsabex.handwriting.NativeRecognizer;
import com.solsabex.handwriting.TPoint;
import com.solsabex.handwriting.TResult;
import com.cyvorio.exercise.common.StatisticsLogger;
import com.cyvorio.rc.base.utils.FileUtils2;
import com.cyvorio.rc.base.utils.StorageUtils;
import com.cyvorio.rc.commons.player.keyboard.KeyBoard;
import com.cyvorio.rc.student.pk.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HwrKeyBoard implements KeyBoard {

    /**
     * Keyboard kinds understood by handlingSpecialCharacter; any other value passes results
     * through unchanged.
     */
    private static final int KEYBOARD_COMPARE = 3;
    private static final int KEYBOARD_MATH = 4;
    private static final int KEYBOARD_DIAL = 5;

    private Context mContext;
    private KeyBoard.KeyDownListener mKeyDownListener;
    private RelativeLayout mContainer;
    private ImageView mBackgroundIv;
    private TextView mContentTip;
    private LinearLayout mLinearLayout;
    private GestureOverlayView mGestureOverlayView;
    private NativeRecognizer mRecognizer;

    private OnGestureStartListener mOnGestureStartListener;
    private OnGesturePerformedListener mOnGesturePerformedListener;

    /**
     * Strokes of the most recently ended gesture; rebuilt from scratch on every gesture end and
     * kept until the next one.
     */
    private List<Gesture> mGlist = new ArrayList<>();

    public HwrKeyBoard(Context context) {
        this.mContext = context;
        initRecognizer();
        initView();
    }

    private void initRecognizer() {
        // Copy the bundled recognizer template out of the assets on first use
        if (!StorageUtils.getRecognizerFile().exists()) {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = mContext.getAssets().open("gr/gr.js");
                fos = new FileOutputStream(StorageUtils.getRecognizerFile());
                FileUtils2.copyStream(is, fos);
            } catch (IOException e1) {
                e1.printStackTrace();
                // Deleting the partly written file means the next construction retries the copy
                // instead of initializing from a truncated template.
                StorageUtils.getRecognizerFile().delete();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        mRecognizer = NativeRecognizer.getRecognizer();
        // The recognizer is initialized from the template file's absolute path, so it reads
        // whatever the copy above left on storage.
        mRecognizer.initRecognizer(mContext, StorageUtils.getRecognizerFile().getAbsolutePath());
    }

    private void initView() {
        mLinearLayout = (LinearLayout) View.inflate(mContext, R.layout.homework_hwr_keyboard, null);
        mContainer = (RelativeLayout) mLinearLayout.findViewById(R.id.id_container);
        mBackgroundIv = (ImageView) mContainer.findViewById(R.id.id_background);
        mContentTip = (TextView) mContainer.findViewById(R.id.id_content_tip);

        mGestureOverlayView = (GestureOverlayView) mContainer.findViewById(R.id.gesture);
        // With the multiple stroke type, strokes drawn before the fade offset (1000 ms) runs out
        // accumulate into one gesture, so later strokes join earlier ones.
        mGestureOverlayView.setFadeOffset(1000);
        mGestureOverlayView.setGestureColor(Color.BLACK);
        mGestureOverlayView.setUncertainGestureColor(Color.BLACK);
        mGestureOverlayView.setGestureStrokeType(GestureOverlayView.GESTURE_STROKE_TYPE_MULTIPLE);
        mGestureOverlayView.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
            @Override
            public void onGesturePerformed(GestureOverlayView overlay, android.gesture.Gesture gesture) {
                if (mOnGesturePerformedListener != null) {
                    mOnGesturePerformedListener.OnGesturePerformed();
                }
            }
        });
        mGestureOverlayView.addOnGestureListener(new GestureOverlayView.OnGestureListener() {
            @Override
            public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
                if (mOnGestureStartListener != null) {
                    mOnGestureStartListener.OnGestureStart();
                }
            }

            @Override
            public void onGesture(GestureOverlayView overlay, MotionEvent event) {
            }

            @Override
            public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
                Logger.d("hwr_gesture","onGestureEnded");
                // Rebuilding from the overlay's whole gesture means each recognition sees every
                // stroke drawn so far, not just the newest one.
                mGlist.clear();
                android.gesture.Gesture gesture = overlay.getGesture();
                ArrayList<GestureStroke> strokes = gesture.getStrokes();
                for (GestureStroke gestureStroke : strokes) {
                    Gesture st = new Gesture();
                    // Stroke points are a flat x,y array; for example [10,20,11,22] becomes the
                    // two points (10,20) and (11,22).
                    for (int i = 0; i < gestureStroke.points.length; i += 2 ) {
                        TPoint point = new TPoint(gestureStroke.points[i], gestureStroke.points[i + 1]);
                        st.addPoint(point);
                    }
                    mGlist.add(st);
                }

                // Recognition runs on every gesture end, so the listener may receive a fresh
                // result after each stroke of a multi-stroke character.
                recognizer(mGlist);
            }

            @Override
            public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
            }
        });

    }

    /**
     * Registers the current strokes as a user template labelled name; with no strokes, getJson
     * yields "" and that empty string is what is added.
     */
    public void saveUserGesture(String name) {
        String json = getJson(name);
        Logger.i("hwr_upload", "handWrite:" + json);
        mRecognizer.addUserTemplate(json);
    }

    /**
     * Sends the same JSON as saveUserGesture, but as the "gesture" parameter of a statistics event
     * instead of a recognizer template.
     */
    public void uploadUserGesture(String name) {
        String json = getJson(name);
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("gesture", json);
        Logger.i("hwr_upload", "handWriteUpload:" + json);
        StatisticsLogger.logEvent("hand0", param, false);
    }

    /**
     * Builds {"t": name, "p": [[x1,y1,x2,y2,...], ...]} with one inner array per stroke, skipping
     * strokes that have no points. Returns "" when there are no strokes or the JSON cannot be
     * built.
     */
    private String getJson(String name) {
        if (null != mGlist && mGlist.size() > 0) {
            JSONObject jsonObject = new JSONObject();
            JSONArray array = new JSONArray();
            try {
                jsonObject.put("t", name);
                for (int i = 0; i < mGlist.size(); i ++) {
                    List<TPoint> points = mGlist.get(i).getPoints();
                    if (null != points && points.size() > 0) {
                        JSONArray array1 = new JSONArray();
                        for (int j = 0; j < points.size(); j ++) {
                            array1.put(points.get(j).x);
                            array1.put(points.get(j).y);
                        }
                        array.put(array1);
                    }
                }
                jsonObject.put("p", array);
                return jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Each stroke becomes a flat float array laid out like the overlay's points. The result names
     * are concatenated in order, so results named "1" and "2" reach the listener as "12", and an
     * empty result list sends "".
     */
    private void recognizer(List<Gesture> glist) {
        if (null == glist || glist.isEmpty()) {
            return;
        }

        List<float[]> points = new ArrayList<>();
        for (int i = 0; i < glist.size(); i ++) {
            List<TPoint> ps = glist.get(i).getPoints();
            float[] pointsF = new float[ps.size() * 2];
            for (int j = 0; j < ps.size(); j ++) {
                pointsF[2 * j] = ps.get(j).x;
                pointsF[2 * j + 1] = ps.get(j).y;
            }
            points.add(pointsF);
        }
        StringBuffer stringBuffer = new StringBuffer();
        List<TResult> tResults = mRecognizer.recognizerNative(points);
        for (int i = 0; i < tResults.size(); i ++) {
            stringBuffer.append(tResults.get(i).name);
        }
        if (mKeyDownListener != null) {
            mKeyDownListener.onKeyDown(stringBuffer.toString());
        }
    }

    public void setBackground(int res) {
        mContentTip.setVisibility(View.GONE);
    }

    /**
     * Normalizes recognizer output for a keyboard kind and returns an empty string when the result
     * is not allowed. Kinds 3 and 4 accept exactly one symbol, while kind 5 accepts any run of
     * digits and dots, empty included. Any other keyboardType returns the input unchanged.
     */
    public String handlingSpecialCharacter(String result, int keyboardType) {
        switch (keyboardType) {
            case KEYBOARD_COMPARE:
                // The recognizer can report the ambiguous token "(7|>)", which is resolved here to
                // ">" for comparison input.
                if (result.contains("(7|>)")) {
                    result = result.replaceAll("\\(7\\|>\\)", ">");
                }
                // A result must be exactly one of > < =; for example ">=" is longer than one
                // symbol and is cleared to "".
                if (!result.matches("^[><=]{1}$")) {
                    result = "";
                }
                break;
            case KEYBOARD_MATH:
                // Maps the letter x to the multiplication sign, so a recognized "x" passes the
                // single-operator check below as "×".
                if (result.contains("x")) {
                    result = result.replaceAll("x", "×");
                }
                if (!result.matches("^[+\\-×÷]{1}$")) {
                    result = "";
                }
                break;
            case KEYBOARD_DIAL:
                // The ambiguous tokens resolve toward digits here; for example "(2|z)/." becomes
                // "21.", which passes the digit check.
                if (result.contains("(7|>)")) {
                    result = result.replaceAll("\\(7\\|>\\)","7");
                }
                if (result.contains("(2|z)")) {
                    result = result.replaceAll("\\(2\\|z\\)","2");
                }
                if (result.contains("/")) {
                    result = result.replaceAll("/","1");
                }
                // contains takes a literal single backslash, while replaceAll needs the escaped
                // regex "\\\\" to match that same single character.
                if (result.contains("\\")) {
                    result = result.replaceAll("\\\\","1");
                }
                // The * quantifier lets an empty string pass, so "" stays "" rather than being
                // treated as a rejection.
                if (!result.matches("^[0-9.]*$")) {
                    result = "";
                }
                break;
        }
        return result;
    }

    @Override
    public View getView() {
        return mLinearLayout;
    }

    @Override
    public void setKeyDownListener(KeyDownListener keyDownListener) {
        this.mKeyDownListener = keyDownListener;
    }

    public interface OnGestureStartListener {
        void OnGestureStart();
    }

    public void setOnGestureStartListener(OnGestureStartListener listener) {
        this.mOnGestureStartListener = listener;
    }

    /**
     * Clears the drawing immediately, without the fade animation. mGlist is left as it is, so save
     * and upload still use the last ended gesture.
     */
    public void clearGesture() {
        Logger.d("hwr_gesture","clearGesture");
        mGestureOverlayView.clear(false);
    }

    public interface OnGesturePerformedListener {
        void OnGesturePerformed();
    }

    public void setOnGesturePerformedListener(OnGesturePerformedListener listener) {
        this.mOnGesturePerformedListener = listener;
    }
}
