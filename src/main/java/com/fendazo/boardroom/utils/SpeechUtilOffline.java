package com.fendazo.boardroom.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Locale;

/**
 * Speaks through the device's TextToSpeech engine. Each play replaces what is being spoken; when
 * an utterance ends (spoken, or failed) the listener's onPlayEnd gets its id on the main thread.
 * An utterance cut off by stop or by the next play does not end that way.
 */
public class SpeechUtilOffline {
    public interface OnSpeekListener {
        void onPlayEnd(int id);
    }

    private TextToSpeech tts;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile OnSpeekListener listener;
    private boolean initDone;
    private boolean ready;
    // The last text asked for before the engine was ready; spoken once it is.
    private String pendingText;
    private int pendingId;

    public SpeechUtilOffline(Context context) {
        tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                synchronized (SpeechUtilOffline.this) {
                    initDone = true;
                    ready = status == TextToSpeech.SUCCESS;
                    if (ready) {
                        // Every text the screens speak is Chinese.
                        tts.setLanguage(Locale.CHINA);
                    }
                    if (pendingText != null) {
                        speak(pendingText, pendingId);
                        pendingText = null;
                    }
                }
            }
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                playEnd(Integer.parseInt(utteranceId));
            }

            @Override
            public void onError(String utteranceId) {
                playEnd(Integer.parseInt(utteranceId));
            }
        });
    }

    public synchronized void play(String text, int id) {
        if (!initDone) {
            pendingText = text;
            pendingId = id;
            return;
        }
        speak(text, id);
    }

    public synchronized void stop() {
        pendingText = null;
        tts.stop();
    }

    public void setOnSpeekListener(OnSpeekListener listener) {
        this.listener = listener;
    }

    private void speak(String text, int id) {
        HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf(id));
        // With no engine, or a text the engine refuses, the utterance ends at once, so a caller
        // waiting for its end goes on.
        if (!ready || tts.speak(text, TextToSpeech.QUEUE_FLUSH, params) != TextToSpeech.SUCCESS) {
            playEnd(id);
        }
    }

    private void playEnd(final int id) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnSpeekListener l = listener;
                if (l != null) {
                    l.onPlayEnd(id);
                }
            }
        });
    }
}
